/*
 * Exercises screens reached from the Mine tab, collections and the QR code page, plus the share
 * dialog of the article detail screen, against the test API server; setUp selects that server
 * before each test. Accounts are registered and given liked goods over HTTP through AccountTest
 * helpers. They are then stored on the device, so activities see a signed-in user. Navigation goes
 * through real taps, and startNext returns the activity a tap launched. Dialogs, toasts, the
 * clipboard and permission results are read or driven through Robolectric shadows.
 */
package cc.garsatec.www;

import static cc.garsatec.www.AccountTest.freshPhone;
import static cc.garsatec.www.AccountTest.http;
import static cc.garsatec.www.AccountTest.storeAccount;
import static cc.garsatec.www.AppTestSupport.startNext;
import static cc.garsatec.www.AppTestSupport.visibleText;
import static cc.garsatec.www.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import cc.garsatec.www.activity.ArticleDetailActivity;
import cc.garsatec.www.activity.CollectionActivity;
import cc.garsatec.www.activity.GoodSttufDetailWithBottomBarActivity;
import cc.garsatec.www.activity.MainActivity;
import cc.garsatec.www.activity.WechatPublicActivity;

import cn.sharesdk.ShareUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Collections, WeChat public and Share. */
@RunWith(RobolectricTestRunner.class)
public class MinePagesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useApiServer();
    }

    @Test
    public void collectionsListTheAccountsGoodsAndOpenTheirDetail() throws Exception {
        // register answers with the new account's id, which then tags the two liked goods, 101
        // first and then 102.
        String id = http("register?cellphone=" + freshPhone() + "&password=pw");
        http("add_like_goods?id=" + id + "&goodsID=101");
        http("add_like_goods?id=" + id + "&goodsID=102");
        storeAccount(id, "13900009001", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.mine_collection_layout).performClick();
        final CollectionActivity collection = startNext(main);
        final ListView list = ((PullToRefreshListView) collection.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The wait checks both the titles and their order on screen.
        waitFor(shown(collection, "蓝牙小音箱 | ", "本月推荐礼盒"));
        // The tap below checks a detail title built from channel names, so the channel map must
        // already hold key "21".
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CollectionActivity.CHANNEL_NAME_MAP.containsKey("21");
            }
        });

        // The latest collected comes first.
        int first = list.getHeaderViewsCount();
        // The item click is sent straight to the first data position with id 0.
        list.performItemClick(list.getChildAt(first), first, 0);
        Intent detail = shadowOf(collection).getNextStartedActivity();
        assertEquals(GoodSttufDetailWithBottomBarActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("良品 | 电子", detail.getStringExtra("extra_title"));

        // A third good is liked on the server, and setRefreshing(true) starts a reload. The new
        // title must then come before the one that used to be first.
        http("add_like_goods?id=" + id + "&goodsID=103");
        ((PullToRefreshListView) collection.findViewById(R.id.pull_refresh_list)).setRefreshing(true);
        waitFor(shown(collection, "牛皮笔记本 | ", "蓝牙小音箱"));
    }

    @Test
    public void collectionsStayOpenWhenTheChannelsFail() throws Exception {
        // Only get_channels fails here. The collection screen must keep running after the pending
        // calls end.
        AppTestSupport.failEndpoints("get_channels");
        storeAccount(http("register?cellphone=" + freshPhone() + "&password=pw"), "13900009002", null);
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        AppTestSupport.waitForApiCalls();
        assertFalse(collection.isFinishing());
    }

    @Test
    public void wechatPublicSavesTheQrCodeOnceStorageIsGranted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.mine_wechat_public_layout).performClick();
        WechatPublicActivity wechat = startNext(main);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Denying the permission first means the long press below asks for it instead of saving.
        shadowOf(wechat.getApplication()).denyPermissions(storage);
        askToSave(wechat);
        // The activity's result method is called by hand with the request code the shadow
        // recorded, in the same way as later in this test.
        wechat.onRequestPermissionsResult(shadowOf(wechat).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(wechat.getString(R.string.rationale_message_sdcard)));
        // A refusal shows the rationale dialog and writes no qr_code.png in the external cache.
        File saved = new File(wechat.getExternalCacheDir(), "qr_code.png");
        assertFalse(saved.exists());

        askToSave(wechat);
        shadowOf(wechat.getApplication()).grantPermissions(storage);
        wechat.onRequestPermissionsResult(shadowOf(wechat).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The save runs off the UI thread, so the test waits for the toast before reading the
        // file.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("二维码已保存到 " + wechat.getExternalCacheDir().getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void shareDialogSharesThroughThePlatformOrCopiesTheLink() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleDetailActivity.actionActicleDetail(host, "1", "1", "1001", "http://img.example/p.png", "Title", "Desc");
        ArticleDetailActivity article = startNext(host);
        // The link the dialog copies has to be the URL loaded in the article's web view.
        String page = ((com.tencent.smtt.sdk.WebView) article.findViewById(R.id.webView)).getUrl();

        article.findViewById(R.id.btn_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.share_link).performClick();
        assertEquals(page, ((ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("成功复制到剪切板", ShadowToast.getTextOfLatestToast());
        // Copying the link also closes the share dialog.
        assertFalse(share.isShowing());

        article.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        // The loop keeps the last ACProgressFlower among the shown dialogs. If there is none,
        // progress stays null and the next line throws.
        Dialog progress = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            progress = shown instanceof ACProgressFlower ? shown : progress;
        }
        assertTrue(progress.isShowing());
        // The share stand-in reports the share done, which closes the progress.
        AppTestSupport.idleFor(100);
        assertFalse(progress.isShowing());

        // ShareUtil is called directly. The listener copies the platform name and the result map,
        // and the assertions check that the map holds the share type, title, text and image URL
        // that were passed in.
        final HashMap<String, Object> shared = new HashMap<>();
        ShareUtil.shareToWeixin(Platform.SHARE_WEBPAGE, "T", "X", "http://img.example/t.png", new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                shared.put("platform", platform.getName());
                shared.putAll(result);
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        AppTestSupport.idleFor(100);
        assertEquals(Wechat.NAME, shared.get("platform"));
        assertEquals(Platform.SHARE_WEBPAGE, shared.get("shareType"));
        assertEquals("T", shared.get("title"));
        assertEquals("X", shared.get("text"));
        assertEquals("http://img.example/t.png", shared.get("imageUrl"));
    }

    /**
     * A long press on the QR image opens a confirm dialog with the save prompt, and its ok button
     * starts the save.
     */
    private static void askToSave(WechatPublicActivity wechat) {
        wechat.findViewById(R.id.imageView).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(ask.getWindow().getDecorView()).contains("是否保存二维码到本地？"));
        ask.findViewById(R.id.ok_button).performClick();
    }

    /** The screen shows the first text followed (somewhere later) by the second. */
    private static Callable<Boolean> shown(final Activity activity, final String first, final String then) {
        // The second search starts where the first text begins, not where it ends. For example, in
        // "A | B", first "A | " and then "B" gives indexOf("B", 0) = 4 > 0, which is true.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = visibleText(activity.getWindow().getDecorView());
                return shown.contains(first) && shown.indexOf(then, shown.indexOf(first)) > 0;
            }
        };
    }
}
