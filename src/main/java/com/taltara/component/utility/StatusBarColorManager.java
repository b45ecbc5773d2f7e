package com.taltara.component.utility;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours an activity's status bar. It keeps nothing but the activity, so a new one may be made
 * each time the colour changes.
 */
public class StatusBarColorManager {
    private final Activity mActivity;

    public StatusBarColorManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Sets the status bar's colour. The window draws the bar's background itself, which needs
     * API 21; on older versions nothing changes.
     *
     * @param color The colour (ARGB).
     */
    public void setStatusBarColor(@ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = mActivity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
