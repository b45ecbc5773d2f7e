package com.taltara.component.utility;

import android.os.Build;

/**
 * Tells the device's brand. The class cannot be instantiated.
 */
public final class BrandUtil {
    /**
     * The brands the app tells apart. A constant's name is compared with the device's brand,
     * ignoring case.
     */
    public enum BRAND {
        SAMSUNG, XIAOMI, MEIZU
    }

    private BrandUtil() {
    }

    /**
     * Tells whether the device is of the given brand, by {@link Build#BRAND} or
     * {@link Build#MANUFACTURER}.
     *
     * @param brand The brand to check.
     */
    public static boolean checkBrand(BRAND brand) {
        String name = brand.name();
        return name.equalsIgnoreCase(Build.BRAND) || name.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
