/*
 * Passes the scroll changes of a HorizontalScrollView to one listener at a time. Setting another
 * listener replaces the previous one.
 */
package cc.garsatec.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports every scroll change to a listener.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {
    private ScrollViewListener mScrollViewListener;

    /**
     * This is the only constructor, so creating the view needs an AttributeSet, as XML inflation
     * supplies.
     */
    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param scrollViewListener null stops the reports
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // Super runs first so scrolling behaves as usual. The listener then gets the new and old
        // offsets, e.g. x 120 and oldX 100 after a 20-pixel scroll.
        super.onScrollChanged(x, y, oldX, oldY);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY);
    }
}
