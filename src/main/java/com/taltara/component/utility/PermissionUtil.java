package com.taltara.component.utility;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers. The class cannot be instantiated.
 */
public final class PermissionUtil {
    private PermissionUtil() {
    }

    /**
     * Tells whether all the permissions are granted. If some are not, they are requested with
     * requestCode, and the answer arrives in the activity's onRequestPermissionsResult.
     *
     * @param activity    Activity that asks, and receives the result.
     * @param permissions The permissions needed.
     * @param requestCode The code passed back to onRequestPermissionsResult.
     * @return true if all are granted already; false if a request was started.
     */
    public static boolean hasPermission(Activity activity, String[] permissions, int requestCode) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        // Only the missing ones are asked for; the granted ones would not show a dialog anyway.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        return false;
    }

    /**
     * Tells whether every result of a permission request is {@link PackageManager#PERMISSION_GRANTED}.
     * An empty result (the request was interrupted) counts as not granted.
     *
     * @param grantResults The results given to onRequestPermissionsResult.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
