package com.taltara.component.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Works around Android issue 5497: in a window with a translucent status bar or in full screen,
 * adjustResize does not shrink the content when the soft keyboard shows. This watches the
 * window's visible area and sets the content's height to what the keyboard leaves free.
 */
public class AndroidBug5497Workaround {
    private final View mContentParent;
    private final View mChildOfContent;
    private final ViewGroup.LayoutParams mLayoutParams;
    private final Rect mVisibleFrame = new Rect();
    private final int[] mLocation = new int[2];
    private int mUsableHeightPrevious;

    /**
     * Starts the workaround for the activity. Call it after setContentView.
     *
     * @param activity The activity whose content is resized.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mContentParent = content;
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        // Heights are measured from the content's top on screen, so they are right whether or not
        // the content lies under the status bar.
        mContentParent.getLocationOnScreen(mLocation);
        mChildOfContent.getWindowVisibleDisplayFrame(mVisibleFrame);
        int usableHeightNow = mVisibleFrame.bottom - mLocation[1];
        if (usableHeightNow != mUsableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight() - mLocation[1];
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // The keyboard is showing.
                mLayoutParams.height = usableHeightNow;
            } else {
                mLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            mUsableHeightPrevious = usableHeightNow;
        }
    }
}
