package com.taltara.component.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers. The class cannot be instantiated.
 */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    /**
     * Tells whether a network is connected, as the {@link ConnectivityManager} reports it.
     *
     * @param context {@link Context} to use.
     * @return true if there is an active network and it is connected.
     */
    public static boolean isNetworkAvaliable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
