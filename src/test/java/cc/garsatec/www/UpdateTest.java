package cc.garsatec.www;

import static cc.garsatec.www.AppTestSupport.waitFor;
import static cc.garsatec.www.AppTestSupport.waitForApiCalls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import cc.garsatec.www.activity.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Job 4: the update check on MainActivity's start, against the stand-in (server version 1050, the app's 1040,
 * stubs/update.apk signed with a throw-away key).
 *
 * Robolectric cannot read an archive's signatures (its PackageManager parses APKs through native zip code it
 * lacks, and returns null), so each test declares for the download's path what the archive holds: the signer
 * read from stubs/update.apk with the JDK's JarFile. The app's own signature is then set the same, or to another.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final File SERVED_APK = new File("stubs/update.apk");

    private Application mApp;
    private ShadowPackageManager mPackages;
    private File mDownload;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useApiServer();
        mApp = RuntimeEnvironment.getApplication();
        mPackages = shadowOf(mApp.getPackageManager());
        mDownload = new File(mApp.getCacheDir(), "Garsatec.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = mApp.getPackageName();
        archive.signatures = new Signature[] {signerOf(SERVED_APK)};
        mPackages.setPackageArchiveInfo(mDownload.getAbsolutePath(), archive);
    }

    @Test
    public void updateNowDownloadsWithProgressAndInstallsAnApkSignedLikeTheApp() throws Exception {
        // FileProvider keeps each authority's folders in a static cache, which outlives this test's data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        appInfo().signatures = new Signature[] {signerOf(SERVED_APK)};
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = waitForUpdateDialog();
        assertEquals("修复了一些问题，首页更流畅。Fixes and a smoother home page.",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        assertEquals("已下载100%", updateNow(dialog));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://cc.garsatec.www.fileProvider/cache/Garsatec.apk", install.getData().toString());
        assertArrayEquals(Files.readAllBytes(SERVED_APK.toPath()), Files.readAllBytes(mDownload.toPath()));
    }

    @Test
    public void apkSignedWithAnotherKeyIsDeletedNotInstalled() throws Exception {
        appInfo().signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        updateNow(waitForUpdateDialog());
        assertFalse(mDownload.exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The dialog shows only for a server version above the app's; "not now" closes it. */
    @Test
    public void updateDialogOnlyForAVersionAboveTheAppsAndNotNowClosesIt() throws Exception {
        appInfo().versionCode = 1050;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForApiCalls();
        assertNull(ShadowDialog.getLatestDialog());

        appInfo().versionCode = 1049;
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = waitForUpdateDialog();
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertFalse(mDownload.exists());
    }

    /** An update check that the server fails shows no dialog and leaves the app running. */
    @Test
    public void failedUpdateCheckShowsNothing() throws Exception {
        AppTestSupport.failEndpoints("apk_last_modify.config");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForApiCalls();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());
    }

    private PackageInfo appInfo() {
        return mPackages.getInternalMutablePackageInfo(mApp.getPackageName());
    }

    private static Dialog waitForUpdateDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps "update now" and runs the main looper one task at a time, as HttpFileDownloader's thread posts its
     * progress and its end to it, until the progress dialog closes. Returns the last text of the progress
     * notification seen, which must be gone at the end.
     */
    private String updateNow(Dialog dialog) throws Exception {
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String text = null;
        long end = System.currentTimeMillis() + 15000;
        while (progress.isShowing()) {
            assertTrue("timed out downloading", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(10);
                continue;
            }
            looper.runOneTask();
            Notification shown = shadowOf(notifications).getNotification("update", 0);
            if (shown != null) {
                text = shown.extras.getString(Notification.EXTRA_TEXT);
            }
        }
        assertNull(shadowOf(notifications).getNotification("update", 0));
        return text;
    }

    /** The certificate that signed the APK's manifest, read (and verified) by the JDK. */
    private static Signature signerOf(File apk) throws Exception {
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(manifest)) {
                while (in.read(new byte[4096]) >= 0) {
                    // A jar entry's signers are known once it was read to its end.
                }
            }
            return new Signature(manifest.getCertificates()[0].getEncoded());
        }
    }
}
