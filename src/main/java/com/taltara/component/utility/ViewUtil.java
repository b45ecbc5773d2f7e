package com.taltara.component.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Static helpers for the system bars around a window. The class cannot be instantiated.
 */
public final class ViewUtil {
    private ViewUtil() {
    }

    /**
     * Hides the navigation keys. From API 19 the window is immersive and sticky: a swipe shows
     * the keys for a moment, then they hide again.
     *
     * @param window The window to hide them from.
     */
    public static void hideVirtualKey(Window window) {
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Makes the status bar translucent (API 19 and up), so the content is laid out under it.
     *
     * @param activity The activity whose window is changed.
     */
    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Gives the status bar's height in pixels, from the system's status_bar_height dimension.
     *
     * @param context {@link Context} to use.
     * @return The height, or 0 if the system does not tell it.
     */
    public static int getStatusHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
