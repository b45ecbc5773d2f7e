package com.taltara.component.utility;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Static helpers about the app's package and the system's services. The class cannot be
 * instantiated.
 */
public final class SysUtil {
    /**
     * The app's FileProvider, as declared in its manifest. ImageUtil repeats this authority as a
     * literal.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "cc.garsatec.www.fileProvider";

    private SysUtil() {
    }

    /**
     * Gives the app's version code from the PackageManager.
     *
     * @param context {@link Context} of the app.
     * @return The version code, or 0 if the package is not found.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Gives the app's version name from the PackageManager.
     *
     * @param context {@link Context} of the app.
     * @return The version name, or "" if the package is not found.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Puts the text on the clipboard as plain text.
     *
     * @param context {@link Context} to use.
     * @param text    The text to copy.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Tells whether a package is installed.
     *
     * @param context     {@link Context} to use.
     * @param packageName The package's name.
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the system installer for an APK file. The file is handed over as a content:// URI of
     * the app's FileProvider with a read grant, so it may lie in the app's private folders (the
     * provider's paths must cover it).
     *
     * @param context {@link Context} to start the installer from.
     * @param apk     The APK file.
     */
    public static void installApk(Context context, File apk) {
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
