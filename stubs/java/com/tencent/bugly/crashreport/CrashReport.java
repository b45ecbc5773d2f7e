// Stand-in for Bugly (com.tencent.bugly), a crash-reporting service whose real SDK sends reports to its
// maker's servers: it reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
