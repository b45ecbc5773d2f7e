/*
 * Puts a subclass's page under a shared navigation bar. onCreateView inflates the bar layout once,
 * caches the title, subtitle, four icon buttons, divider and content container, then asks the
 * subclass's onBindView for its page and places it in the container. Every setter and getter works
 * on those cached fields, so they must be called after onCreateView; before that the fields are
 * null. Both subtitle setters also show or hide the subtitle depending on whether there is text.
 */
package cc.garsatec.www.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garsatec.www.R;

/**
 * 带导航栏的Fragment基类
 */
public abstract class NavigationBarFragment extends BaseFragment {

    private LinearLayout mRootLayout;
    private TextView mTitleView;
    private TextView mSubtitleView;
    private ImageView mLeftButton1;
    private ImageView mLeftButton2;
    private ImageView mRightButton1;
    private ImageView mRightButton2;
    private View mNavigationBar;
    private View mToolbarDividerHorizontal;
    private FrameLayout mContentRoot;

    /**
     * Subclasses return their page view here; it is called once, on the first onCreateView, and a
     * null result leaves the container as the layout defined it.
     */
    public abstract View onBindView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root and its content are built only on the first call; later calls return the same
        // tree, so the content is never rebuilt while this instance lives.
        if (mRootLayout == null) {
            mRootLayout = (LinearLayout) inflater.inflate(R.layout.activity_navigationbar, container, false);

            // 加载导航条上的控件
            mTitleView = (TextView) mRootLayout.findViewById(R.id.title);
            mSubtitleView = (TextView) mRootLayout.findViewById(R.id.subtitle);
            mLeftButton1 = (ImageView) mRootLayout.findViewById(R.id.left_button1);
            mLeftButton2 = (ImageView) mRootLayout.findViewById(R.id.left_button2);
            mRightButton1 = (ImageView) mRootLayout.findViewById(R.id.right_button_1);
            mRightButton2 = (ImageView) mRootLayout.findViewById(R.id.right_button_2);
            mContentRoot = (FrameLayout) mRootLayout.findViewById(R.id.content_root);
            mNavigationBar = mRootLayout.findViewById(R.id.toolbar);
            mToolbarDividerHorizontal = mRootLayout.findViewById(R.id.toolbar_divider_horizontal);

            View contentView = onBindView(inflater, container, savedInstanceState);
            if (contentView != null) {
                // Removes every child of the container but the last, then puts the content at
                // index 0, so that last layout child is drawn above the page. Example: with layout
                // children A, B and C, A and B are removed and the content goes in before C.
                while (mContentRoot.getChildCount() > 1) {
                    mContentRoot.removeViewAt(0);
                }
                mContentRoot.addView(contentView, 0);
            }

        }

        return mRootLayout;
    }

    /**
     * 设置导航栏标题
     *
     * @param title 导航栏标题内容
     */
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    /**
     * 设置导航栏标题
     *
     * @param titleId 导航栏标题内容
     */
    public void setTitle(@StringRes int titleId) {
        mTitleView.setText(titleId);
    }

    /**
     * 设置导航栏副标题
     *
     * @param subtitle 导航栏副标题内容
     */
    public void setSubtitle(CharSequence subtitle) {
        mSubtitleView.setText(subtitle);
        // Null or empty text hides the subtitle with GONE, so it takes no room; any other text
        // makes it visible.
        mSubtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置导航栏副标题
     *
     * @param subtitleId 导航栏副标题内容
     */
    public void setSubtitle(@StringRes int subtitleId) {
        // A non-positive id names no text and hides the subtitle view.
        if (subtitleId > 0) {
            mSubtitleView.setText(subtitleId);
        }
        mSubtitleView.setVisibility(subtitleId <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置标题颜色
     *
     * @param color 标题文字颜色
     */
    public void setTitleColor(@ColorInt int color) {
        mTitleView.setTextColor(color);
    }

    /**
     * 设置子标题颜色
     *
     * @param color 子标题文字颜色
     */
    public void setSubtitleColor(@ColorInt int color) {
        mSubtitleView.setTextColor(color);
    }

    /**
     * 设置导航栏左侧按钮1
     *
     * @param drawable 图标
     */
    public void setLeftButton1(Drawable drawable, View.OnClickListener l) {
        // Each button setter replaces both the icon and any earlier click listener on that button.
        mLeftButton1.setImageDrawable(drawable);
        mLeftButton1.setOnClickListener(l);
    }

    /**
     * 设置导航栏左侧按钮1
     *
     * @param drawableId 图标
     */
    public void setLeftButton1(@DrawableRes int drawableId, View.OnClickListener l) {
        mLeftButton1.setImageResource(drawableId);
        mLeftButton1.setOnClickListener(l);
    }

    /**
     * 设置导航栏左侧按钮2
     *
     * @param drawable 图标
     */
    public void setLeftButton2(Drawable drawable, View.OnClickListener l) {
        mLeftButton2.setImageDrawable(drawable);
        mLeftButton2.setOnClickListener(l);
    }

    /**
     * 设置导航栏左侧按钮2
     *
     * @param drawableId 图标
     */
    public void setLeftButton2(@DrawableRes int drawableId, View.OnClickListener l) {
        mLeftButton2.setImageResource(drawableId);
        mLeftButton2.setOnClickListener(l);
    }

    /**
     * 设置导航栏右侧按钮1
     *
     * @param drawable 图标
     */
    public void setRightButton1(Drawable drawable, View.OnClickListener l) {
        mRightButton1.setImageDrawable(drawable);
        mRightButton1.setOnClickListener(l);
    }

    /**
     * 设置导航栏右侧按钮1
     *
     * @param drawableId 图标
     */
    public void setRightButton1(@DrawableRes int drawableId, View.OnClickListener l) {
        mRightButton1.setImageResource(drawableId);
        mRightButton1.setOnClickListener(l);
    }

    /**
     * 设置导航栏右侧按钮2
     *
     * @param drawable 图标
     */
    public void setRightButton2(Drawable drawable, View.OnClickListener l) {
        mRightButton2.setImageDrawable(drawable);
        mRightButton2.setOnClickListener(l);
    }

    /**
     * 设置导航栏右侧按钮2
     *
     * @param drawableId 图标
     */
    public void setRightButton2(@DrawableRes int drawableId, View.OnClickListener l) {
        mRightButton2.setImageResource(drawableId);
        mRightButton2.setOnClickListener(l);
    }

    /**
     * 设置导航栏背景
     *
     * @param d 背景
     */
    public void setNavigationBarBackground(Drawable d) {
        // setBackground exists only from API level 16 (JELLY_BEAN); older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNavigationBar.setBackground(d);
        } else {
            mNavigationBar.setBackgroundDrawable(d);
        }
    }

    /**
     * 设置导航栏背景色
     *
     * @param color 颜色
     */
    public void setNavigationBarBackgroundColor(@ColorInt int color) {
        // This, setNavigationBarBackground and setNavigationBarBackgroundResource all replace the
        // bar's one background, so the last call wins.
        mNavigationBar.setBackgroundColor(color);
    }

    /**
     * 设置导航栏背景
     *
     * @param resId 背景
     */
    public void setNavigationBarBackgroundResource(@DrawableRes int resId) {
        mNavigationBar.setBackgroundResource(resId);
    }

    /**
     * 是否显示导航栏底部横向分隔线
     *
     * @param show true显示，false不显示
     */
    public void setShowToolbarDividerHorizontal(boolean show) {
        // GONE rather than INVISIBLE, so a hidden divider takes no space under the bar.
        mToolbarDividerHorizontal.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取导航栏控件
     *
     * @return 导航栏控件
     */
    public View getNavigationBar() {
        // The getters return the cached views, so callers can change properties the setters do not
        // cover, such as visibility; each is null until onCreateView runs.
        return mNavigationBar;
    }

    /**
     * 获取导航栏左侧按钮1
     *
     * @return 按钮
     */
    public ImageView getLeftButton1() {
        return mLeftButton1;
    }

    /**
     * 获取导航栏左侧按钮2
     *
     * @return 按钮
     */
    public ImageView getLeftButton2() {
        return mLeftButton2;
    }

    /**
     * 获取导航栏右侧按钮1
     *
     * @return 按钮
     */
    public ImageView getRightButton1() {
        return mRightButton1;
    }

    /**
     * 获取导航栏右侧按钮2
     *
     * @return 按钮
     */
    public ImageView getRightButton2() {
        return mRightButton2;
    }
}
