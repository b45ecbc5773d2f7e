/*
 * Stand-in for the X5 web SDK (com.tencent.smtt): the SDK's set-up entry. There is no X5 core
 * here, so, as the SDK does when its core is absent, the X5 WebView falls back to the system
 * android.webkit.WebView and there is nothing to prepare.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    /** Callback for the end of set-up; the app passes none. */
    public interface PreInitCallback {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        // No X5 core to load: every X5 WebView uses the system WebView.
    }
}
