/*
 * Lets one tab layout serve every page. SmartTabLayout calls createTabView once per page, and each
 * call inflates a fresh copy, fills its TextView with the adapter's title and applies the shared
 * colours.
 */
package cc.garsatec.www.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * Builds SmartTabLayout tabs from a layout: the page title goes into the given TextView, coloured
 * with the given colour-state list (SmartTabLayout marks the current tab selected).
 */
public class CustomTabProvider implements SmartTabLayout.TabProvider {
    private final LayoutInflater mInflater;
    private final int mLayoutResId;
    private final int mTextViewId;
    private final ColorStateList mTextColor;

    public CustomTabProvider(Context context, @LayoutRes int layoutResId, @IdRes int textViewId, ColorStateList textColor) {
        mInflater = LayoutInflater.from(context);
        mLayoutResId = layoutResId;
        mTextViewId = textViewId;
        mTextColor = textColor;
    }

    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
        // Inflated without attaching, so SmartTabLayout adds the view itself. The container still
        // supplies the layout params.
        View tabView = mInflater.inflate(mLayoutResId, container, false);
        // The layout must hold a TextView with this id, or the cast or setText fails.
        TextView titleView = (TextView) tabView.findViewById(mTextViewId);
        titleView.setText(adapter.getPageTitle(position));
        // A null colour list keeps the layout's own text colour.
        if (mTextColor != null) {
            titleView.setTextColor(mTextColor);
        }
        return tabView;
    }
}
