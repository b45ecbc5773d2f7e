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

import com.taltara.component.utility.HttpFileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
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
 * The update check on MainActivity's start, against the stand-in (server version 1050, the app's 1040,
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

    /**
     * The downloader behind the update: canceled midway it fails and keeps no file; cut off midway it fails
     * and keeps no partial file that the next download of that URL would take as complete; neither end leaves
     * it downloading.
     */
    @Test
    public void canceledOrCutDownloadsFailAndKeepNoPartialFile() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        final Outcome canceled = new Outcome();
        HttpFileDownloader downloader = new HttpFileDownloader(mApp, "http://127.0.0.1:" + serve(go, PART, REST) + "/a.apk",
                mApp.getCacheDir().getAbsolutePath(), "a.apk", canceled);
        downloader.download();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return canceled.mProgress > 0;
            }
        });
        downloader.cancel();
        go.countDown();
        assertEquals("failed", canceled.end());
        assertFalse(new File(downloader.getFullPath()).exists());

        String url = "http://127.0.0.1:" + serve(go, PART, "", PART, REST) + "/b.apk";
        Outcome cut = new Outcome();
        downloader = new HttpFileDownloader(mApp, url, mApp.getCacheDir().getAbsolutePath(), null, cut);
        downloader.download();
        assertEquals("failed", cut.end());
        assertFalse(downloader.isDownloading());
        Outcome whole = new Outcome();
        downloader = new HttpFileDownloader(mApp, url, mApp.getCacheDir().getAbsolutePath(), null, whole);
        downloader.download();
        assertEquals("finished", whole.end());
        assertEquals("abcdef", new String(Files.readAllBytes(new File(downloader.getFullPath()).toPath()), "UTF-8"));
    }

    private static final String PART = "HTTP/1.1 200 OK\r\nConnection: close\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n";
    private static final String REST = "3\r\ndef\r\n0\r\n\r\n";

    /**
     * Answers a connection a pair of strings on 127.0.0.1, which the proxy setting leaves alone: sends the
     * first, waits for the latch, sends the second and closes.
     */
    private static int serve(final CountDownLatch go, final String... pairs) throws Exception {
        final ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < pairs.length; i += 2) {
                        try (Socket socket = server.accept()) {
                            BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                            while (!request.readLine().isEmpty()) {
                                // the request's head, up to its blank line
                            }
                            OutputStream out = socket.getOutputStream();
                            out.write(pairs[i].getBytes("UTF-8"));
                            out.flush();
                            go.await();
                            out.write(pairs[i + 1].getBytes("UTF-8"));
                        }
                    }
                    server.close();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }).start();
        return server.getLocalPort();
    }

    /** How a download ended, as its handler was told on the main looper. */
    private static final class Outcome implements HttpFileDownloader.HttpFileDownloaderResponseHandler {
        private int mProgress;
        private String mEnd;

        @Override
        public void onProgressing(long downloaded, long total) {
            mProgress++;
        }

        @Override
        public void onDownloadFinished(File file) {
            mEnd = "finished";
        }

        @Override
        public void onDownloadFailed() {
            mEnd = "failed";
        }

        String end() throws Exception {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mEnd != null;
                }
            });
            return mEnd;
        }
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
