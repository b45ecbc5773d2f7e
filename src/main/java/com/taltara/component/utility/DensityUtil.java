package com.taltara.component.utility;

import android.content.res.Resources;

/**
 * Unit conversions. No Context is needed, so the methods can run from static initializers. The
 * class cannot be instantiated.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    /**
     * Converts dp to px with the screen density of the system resources, rounded to the nearest
     * pixel.
     *
     * @param dp The value in density-independent pixels.
     * @return The value in pixels.
     */
    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
