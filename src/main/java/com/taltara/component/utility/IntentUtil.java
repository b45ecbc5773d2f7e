package com.taltara.component.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.List;

/**
 * This class provides utility methods to start activities with {@link Intent}.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class IntentUtil {
    private IntentUtil() {
    }

    /**
     * Start an activity with specific activity class name.
     *
     * @param context        Activity where start the to-be-launched activity.
     * @param activityCls    Activity to be launched.
     * @param <T>            Specific activity class.
     */
    public static <T extends Activity> void startActivity(Context context, Class<T> activityCls) {
        startActivity(context, activityCls, null);
    }

    /**
     * Start an activity with specific activity class name.
     *
     * @param context        Activity where start the to-be-launched activity.
     * @param activityCls    Activity to be launched.
     * @param extras         The extras to be carried to the activity to be launched.
     * @param <T>            Specific activity class.
     */
    public static <T extends Activity> void startActivity(Context context, Class<T> activityCls, Bundle extras) {
        startActivity(context, activityCls, extras, null);
    }

    /**
     * Start an activity with specific activity class name (with options).
     *
     * @param context        Activity where start the to-be-launched activity.
     * @param activityCls    Activity to be launched.
     * @param extras         The extras to be carried to the activity to be launched.
     * @param options        Additional options for how the lunched activity should
     *                       be started. May be null if there are no options. See
     *                       {@link android.app.Activity#startActivity(Intent, Bundle)} for more details.
     * @param <T>            Specific activity class.
     */
    public static <T extends Activity> void startActivity(Context context, Class<T> activityCls, Bundle extras, Bundle options) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity; starting from a
        // non-Activity context this way throws.
        Intent i = new Intent(context, activityCls);
        if (extras != null) {
            i.putExtras(extras);
        }
        // The overload taking options exists only from API 16 (JELLY_BEAN); on older devices the
        // options are dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(i, options);
        } else {
            context.startActivity(i);
        }
    }

    /**
     * Start an activity with specific activity class name.
     *
     * @param context        Activity where start the to-be-launched activity.
     * @param activityCls    Activity to be launched.
     * @param <T>            Specific activity class.
     */
    public static <T extends Activity> void startActivity(Context context, String activityCls) {
        startActivity(context, activityCls, null);
    }

    /**
     * Start an activity with specific activity class name.
     *
     * @param context        Activity where start the to-be-launched activity.
     * @param activityCls    Activity to be launched.
     * @param extras         The extras to be carried to the activity to be launched.
     * @param <T>            Specific activity class.
     */
    public static <T extends Activity> void startActivity(Context context, String activityCls, Bundle extras) {
        startActivity(context, activityCls, extras, null);
    }

    /**
     * Start an activity with specific activity class name (with options).
     *
     * @param context        Context where start the to-be-launched activity.
     * @param activityCls    Activity to be launched.
     * @param extras         The extras to be carried to the activity to be launched.
     * @param options        Additional options for how the lunched activity should
     *                       be started. May be null if there are no options. See
     *                       {@link android.app.Activity#startActivity(Intent, Bundle)} for more details.
     * @param <T>            Specific activity class.
     */
    public static <T extends Activity> void startActivity(Context context, String activityCls, Bundle extras, Bundle options) {
        Intent i = new Intent();
        if (extras != null) {
            i.putExtras(extras);
        }
        // activityCls must be a fully qualified class name, and the component is looked up in the
        // context's own package.
        i.setClassName(context, activityCls);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(i, options);
        } else {
            context.startActivity(i);
        }
    }

    /**
     * Start an activity with specific activity class name, and with requestCode.
     *
     * @param activity       Activity where start the to-be-launched activity.
     * @param activityCls    Activity to be launched.
     * @param requestCode    If >= 0, this code will be returned in
     *                       onActivityResult() when the activity exits.
     * @param <T>            Specific activity class.
     */
    public static <T extends Activity> void startActivityForResult(Activity activity, Class<T> activityCls, int requestCode) {
        startActivityForResult(activity, activityCls, null, requestCode);
    }

    /**
     * Start an activity with specific activity class name, and with requestCode.
     *
     * @param activity       Activity where start the to-be-launched activity.
     * @param activityCls    Activity to be launched.
     * @param extras         The extras to be carried to the activity to be launched.
     * @param requestCode    If >= 0, this code will be returned in
     *                       onActivityResult() when the activity exits.
     * @param <T>            Specific activity class.
     */
    public static <T extends Activity> void startActivityForResult(Activity activity, Class<T> activityCls, Bundle extras, int requestCode) {
        startActivityForResult(activity, activityCls, extras, requestCode, null);
    }

    /**
     * Start an activity with specific activity class name, and with requestCode (with options).
     *
     * @param activity       Activity where start the to-be-launched activity.
     * @param activityCls    Activity to be launched.
     * @param extras         The extras to be carried to the activity to be launched.
     * @param requestCode    If >= 0, this code will be returned in
     *                       onActivityResult() when the activity exits.
     * @param options        Additional options for how the lunched activity should
     *                       be started. May be null if there are no options. See
     *                       {@link android.app.Activity#startActivity(Intent, Bundle)} for more details.
     * @param <T>            Specific activity class.
     */
    public static <T extends Activity> void startActivityForResult(Activity activity, Class<T> activityCls, Bundle extras, int requestCode, Bundle options) {
        Intent i = new Intent(activity, activityCls);
        if (extras != null) {
            i.putExtras(extras);
        }
        // Same API 16 split as startActivity: below it, options are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.startActivityForResult(i, requestCode, options);
        } else {
            activity.startActivityForResult(i, requestCode);
        }
    }

    /**
     * Opens the browser and displays the provided URL.
     *
     * @param context {@link Context} to use.
     * @param url     The URL to display in the browser.
     */
    public static void openBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        PackageManager packageManager = context.getPackageManager();

        // Only activities that accept CATEGORY_DEFAULT for this VIEW intent are listed.
        List<ResolveInfo> browserList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (browserList.size() > 0) {
            for (ResolveInfo resolveInfo : browserList) {
                String packageName = resolveInfo.activityInfo.packageName;
                String name = resolveInfo.activityInfo.name;

                // The first handler whose class name contains "browser", ignoring case, is
                // launched explicitly. NEW_TASK lets a non-Activity context start it.
                if (name.toLowerCase().contains("browser")) {
                    intent.setClassName(packageName, name);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
            }
        }

        // Reached when no listed handler looks like a browser. Three fixed packages are tried in
        // this order; if none is installed, the VIEW intent goes to whichever handler the system picks.
        try {
            if (SysUtil.isApkInstalled(context, "com.android.browser")) {
                openAndroidBrowser(context, url);
            } else if (SysUtil.isApkInstalled(context, "com.UCMobile")) {
                openUCBrowser(context, url);
            } else if (SysUtil.isApkInstalled(context, "org.cyanogenmod.gello.browser")) {
                openCyanogenmodBrowser(context, url);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // A launch failure, for example a package that is present without the expected
            // activity class, falls back to a plain VIEW intent without NEW_TASK and lets the
            // system choose. A second failure is only logged.
            try {
                final Intent view = new Intent(Intent.ACTION_VIEW);
                view.setData(Uri.parse(url));
                context.startActivity(view);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    // Launches a fixed activity class explicitly. Like the two helpers below, it adds no NEW_TASK
    // flag, and a missing class throws to openBrowser's catch.
    private static void openAndroidBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String packageName = "com.android.browser";
        String name = "com.android.browser.BrowserActivity";
        intent.setClassName(packageName, name);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    private static void openUCBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String packageName = "com.UCMobile";
        String name = "com.UCMobile.main.UCMobile";
        intent.setClassName(packageName, name);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    private static void openCyanogenmodBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String packageName = "org.cyanogenmod.gello.browser";
        String name = "org.cyanogenmod.gello.browser.BrowserActivity";
        intent.setClassName(packageName, name);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
}
