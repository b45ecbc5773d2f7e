// Stand-in for Bugly (com.tencent.bugly), a crash-reporting service whose real SDK sends reports to its
// maker's servers: it only keeps what it is initialised with and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static Context sContext;
    private static String sAppId;
    private static boolean sDebug;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        sContext = context;
        sAppId = appId;
        sDebug = debug;
    }
}
