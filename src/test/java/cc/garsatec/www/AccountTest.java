/*
 * Robolectric tests of the account flow: the Mine tab rows, phone login and registration, social
 * sign-in, sign-out, and how signing in or out reloads the pages that show user data. Each test
 * first calls AppTestSupport.useApiServer, and uses http to create users on the server or to read
 * back what the app sent there. The signed-in user is the Realm Account row whose isDefault is
 * true; defaultAccount reads it, while storeAccount and signOut write it directly to skip the
 * login screen. Clicks that reach the server finish later, so results are awaited through
 * waitFor-based helpers such as assertOpened and assertToast instead of being checked at once.
 */
package cc.garsatec.www;

import static cc.garsatec.www.AppTestSupport.startNext;
import static cc.garsatec.www.AppTestSupport.visibleText;
import static cc.garsatec.www.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.garsatec.www.activity.AboutUsActivity;
import cc.garsatec.www.activity.CollectionActivity;
import cc.garsatec.www.activity.CooperationActivity;
import cc.garsatec.www.activity.LoginActivity;
import cc.garsatec.www.activity.MainActivity;
import cc.garsatec.www.activity.PersonalInfoActivity;
import cc.garsatec.www.activity.RegisterActivity;
import cc.garsatec.www.activity.WebViewActivity;
import cc.garsatec.www.activity.WechatPublicActivity;
import cc.garsatec.www.database.model.Account;
import cc.garsatec.www.fragment.ComicFragment;
import cc.garsatec.www.fragment.CommunityWebViewFragment;
import cc.garsatec.www.fragment.TatabaoDetailFragment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab, Login, Register and the login-state broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Called before every test; the server calls made by the app and by http below rely on
        // this setup.
        AppTestSupport.useApiServer();
    }

    @Test
    public void mineShowsLoginPromptOrAccountAndItsRowsOpenTheirScreens() throws Exception {
        // With no default account, the header shows the login prompt, the exit button is hidden
        // and the rows that need a user lead to LoginActivity.
        MainActivity main = mineTab(Robolectric.buildActivity(MainActivity.class).setup());
        assertEquals("您还没有", text(main, R.id.nickname));
        assertEquals(View.GONE, main.findViewById(R.id.exit_button).getVisibility());
        assertOpens(main, R.id.mine_header_layout, LoginActivity.class);
        assertOpens(main, R.id.mine_collection_layout, LoginActivity.class);
        assertOpens(main, R.id.mine_wechat_public_layout, WechatPublicActivity.class);
        assertOpens(main, R.id.mine_about_layout, AboutUsActivity.class);
        assertOpens(main, R.id.mine_cooperation_layout, CooperationActivity.class);
        // A long press on the About row only shows the version as a toast; the null from
        // getNextStartedActivity proves nothing was opened.
        main.findViewById(R.id.mine_about_layout).performLongClick();
        assertEquals("当前版本: v" + BuildConfig.VERSION_NAME, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The official website row opens the web view screen on the site.
        main.findViewById(R.id.mine_official_website_layout).performClick();
        WebViewActivity web = startNext(main);
        assertEquals("http://www.brand.example",
                ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.webView)).getUrl());

        // The stored account has no nickname, so the header falls back to its phone, and the
        // header and collection rows now open the user's own screens.
        storeAccount("7001", "13900007001", "");
        main = mineTab(Robolectric.buildActivity(MainActivity.class).setup());
        assertEquals("13900007001", text(main, R.id.nickname));
        assertOpens(main, R.id.mine_header_layout, PersonalInfoActivity.class);
        assertOpens(main, R.id.mine_collection_layout, CollectionActivity.class);
        // Exiting asks for confirmation first; confirming clears the default flag and starts
        // MainActivity again.
        main.findViewById(R.id.exit_button).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(exit.getWindow().getDecorView()).contains("退出 星途"));
        exit.findViewById(R.id.ok_button).performClick();
        assertNull(defaultAccount());
        // The row stays, no longer the default one.
        assertEquals("7001", Realm.getDefaultInstance().where(Account.class).findAll().get(0).getId());
        assertOpened(main, MainActivity.class);
    }

    @Test
    public void phoneLoginStoresAccountAndProfileAndReturnsToMain() throws Exception {
        // register answers the new user's id, and update_user sets the profile only on the server,
        // so the nickname and the percent-encoded constellation reach Realm only if login fetches
        // the profile.
        String phone = freshPhone();
        String id = http("register?cellphone=" + phone + "&password=pw1");
        http("update_user?id=" + id + "&nickname=Lin&xingzuo=%E7%8B%AE%E5%AD%90%E5%BA%A7");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, phone, "pw1");
        Account account = defaultAccount();
        assertEquals(id, account.getId());
        assertEquals(phone, account.getPhone());
        assertEquals("Lin", account.getNickname());
        assertEquals("狮子座", account.getConstellation());
    }

    @Test
    public void loginAndRegisterAnswersAndInputChecks() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty phone, then an empty password, are each refused with their own toast.
        assertToast(login, R.id.login_button, "", "x", "请输入手机号码");
        assertToast(login, R.id.login_button, "13900000001", "", "请输入密码");
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With the active network removed the app reports no network; the saved NetworkInfo is put
        // back so later requests go out.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertToast(login, R.id.login_button, "13900000001", "x", "网络不可用");
        shadowOf(cm).setActiveNetworkInfo(network);
        // The server answers -1 for an unknown user.
        assertToast(login, R.id.login_button, freshPhone(), "x", "用户不存在");

        login.findViewById(R.id.register_button).performClick();
        RegisterActivity register = startNext(login);
        // -1 again: the phone is taken.
        assertToast(register, R.id.register_button, "13800000000", "x", "注册失败");
        // A server error refuses it the same way.
        AppTestSupport.failEndpoints("register");
        assertToast(register, R.id.register_button, freshPhone(), "x", "注册失败");
        // Neither refusal stored an account or left the register screen.
        assertNull(defaultAccount());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registerCreatesTheOnlyDefaultAccount() throws Exception {
        // An account is already default, so registering must clear its flag: exactly one default
        // row is expected afterwards.
        storeAccount("7002", "13900007002", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_button).performClick();
        RegisterActivity register = startNext(login);
        String phone = freshPhone();
        type(register, phone, "pw2");
        register.findViewById(R.id.register_button).performClick();
        assertOpened(register, MainActivity.class);
        Account account = defaultAccount();
        assertEquals(phone, account.getPhone());
        assertEquals(1, Realm.getDefaultInstance().where(Account.class).equalTo("isDefault", true).findAll().size());
        // Logging in on the server with the new credentials returns the id the app stored, showing
        // the registration reached the server.
        assertEquals(account.getId(), http("login?cellphone=" + phone + "&password=pw2"));
    }

    @Test
    public void qqWechatAndWeiboSignInCreateOrFindTheUserAndKeepItsUid() throws Exception {
        // The three arrays line up by index: platform name, its button, and the thirdType the app
        // stores and the server looks users up by.
        String[] names = {QQ.NAME, Wechat.NAME, SinaWeibo.NAME};
        int[] buttons = {R.id.login_qq, R.id.login_weixin, R.id.login_weibo};
        String[] types = {"1", "2", "0"};
        for (int i = 0; i < names.length; i++) {
            // nanoTime makes the uid new on each run, so the first sign-in meets a uid the server
            // has not seen.
            String uid = "uid-" + names[i] + "-" + System.nanoTime();
            Platform platform = ShareSDK.getPlatform(names[i]);
            // The app takes uid, nickname, icon and gender from the platform's store, so these
            // puts decide what it sends.
            platform.getDb().put("userID", uid);
            platform.getDb().put("nickname", "Nick" + i);
            platform.getDb().put("icon", "http://img.example/nick" + i + ".png");
            platform.getDb().put("gender", "1");
            // The first sign-in creates the user, the second finds it by uid and type.
            for (int time = 0; time < 2; time++) {
                LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
                login.findViewById(buttons[i]).performClick();
                assertOpened(login, MainActivity.class);
                Account account = defaultAccount();
                assertEquals(uid, account.getUid());
                assertEquals(types[i], account.getThirdType());
                assertEquals("Nick" + i, account.getNickname());
                // check_user finds the same id by uid and type, so the second round must reuse
                // that user rather than create another.
                assertEquals(account.getId(), http("check_user?uid=" + uid + "&thirdType=" + types[i]));
                // Clearing the default flag lets the next round, and the next platform, start
                // signed out.
                signOut();
            }
        }
        // With no identity put, the sign-in reports an error and nothing opens.
        ShareSDK.getPlatform(QQ.NAME).getDb().put("userID", null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_qq).performClick();
        AppTestSupport.idleFor(1000);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(defaultAccount());
    }

    /** A server error on any sign-in call closes the progress and keeps the login screen. */
    @Test
    public void signInCallsThatTheServerFailsKeepTheLoginScreen() throws Exception {
        String[] failing = {"login", "get_user_info", "check_user", "update_user"};
        for (int i = 0; i < failing.length; i++) {
            AppTestSupport.failEndpoints(failing[i]);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // login and get_user_info are reached by a phone login, check_user and update_user
            // only by social sign-in, hence the split at i < 2.
            if (i < 2) {
                type(login, "13800000000", "123456");
                login.findViewById(R.id.login_button).performClick();
            } else {
                // A fresh uid each round keeps users from earlier rounds from being found.
                ShareSDK.getPlatform(QQ.NAME).getDb().put("userID", "uid-failing-" + System.nanoTime());
                login.findViewById(R.id.login_qq).performClick();
            }
            // The progress dialog closing marks the end of the failed call; only then does finding
            // no started activity mean anything.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !ShadowDialog.getLatestDialog().isShowing();
                }
            });
            // The endpoint name is the failure message, telling which round broke.
            assertNull(failing[i], shadowOf(login).getNextStartedActivity());
        }
    }

    /** A letter gender code signs in all the same, and the platform's data (its token) is not printed. */
    @Test
    public void socialSignInWithALetterGenderPrintsNoToken() throws Exception {
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.getDb().put("userID", "uid-letter-" + System.nanoTime());
        // A letter rather than a digit; the stored gender is expected to come out as 0.
        qq.getDb().put("gender", "m");
        qq.getDb().put("token", "token-of-the-platform");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured for the whole sign-in and restored in finally, even if an
        // assertion fails, so later output is not swallowed.
        System.setOut(new PrintStream(printed, true));
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.login_qq).performClick();
            assertOpened(login, MainActivity.class);
        } finally {
            System.setOut(out);
        }
        assertEquals(0, defaultAccount().getGender());
        assertFalse(printed.toString().contains("token-of-the-platform"));
    }

    /** The bar of the account screens: subtitle id 0 hides the subtitle; an added view goes over the page. */
    @Test
    public void navigationBarSubtitleAndAddedContentView() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.setSubtitle(R.string.app_name);
        assertEquals(View.VISIBLE, login.findViewById(R.id.subtitle).getVisibility());
        login.setSubtitle(0);
        assertEquals(View.GONE, login.findViewById(R.id.subtitle).getVisibility());
        View overlay = new View(login);
        login.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // Both the overlay and the page's own phone field stay attached, so addContentView adds
        // beside the layout rather than replacing it.
        assertTrue(overlay.isAttachedToWindow());
        assertTrue(login.findViewById(R.id.phone).isAttachedToWindow());
    }

    @Test
    public void signingInAndOutReloadsTatabaoCommunityAndComicWithTheUser() throws Exception {
        String phone = freshPhone();
        final String id = http("register?cellphone=" + phone + "&password=pw3");
        // Two articles are praised on the server before the app loads, so the pages can switch
        // labels once this user signs in.
        http("add_praise_article?id=" + id + "&channel_articleID=1057");
        http("add_praise_article?id=" + id + "&channel_articleID=2001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        // The Tatabao day page, pushed on the home tab as TatabaoListFragment pushes it.
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment home = fm.getFragments().get(0);
        final TatabaoDetailFragment tatabao = TatabaoDetailFragment.newInstance("2024-06-30 08:00:00", "周末去哪儿");
        fm.beginTransaction().add(R.id.fragment_root, tatabao).hide(home).commitNow();
        main.addFragmentStack(0, home, tatabao);
        main.findViewById(R.id.tab_community).performClick();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        // Moving the pager to item 3 and idling gives the community's child fragments time to be
        // created before child looks them up.
        AppTestSupport.idleFor(500);
        final Fragment community = child(fm.getFragments().get(2), CommunityWebViewFragment.class);
        final Fragment comic = child(fm.getFragments().get(2), ComicFragment.class);
        waitFor(shows(comic, "点赞", true));
        // Signed out, the community URL ends with an empty userID.
        assertEquals("http://app.community-site.example/ios/shequ_list?channel_ID=34&userID=", url(community));

        mineTab(controller).findViewById(R.id.mine_header_layout).performClick();
        LoginActivity login = startNext(main);
        // Only singleTask brings the sign-in's start of MainActivity to this instance's onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                main.getPackageManager().getActivityInfo(main.getComponentName(), 0).launchMode);
        // The intent signIn returns is delivered to the existing MainActivity as onNewIntent,
        // which must reload the pages with the new user's id.
        controller.newIntent(signIn(login, phone, "pw3"));
        AppTestSupport.idleFor(100);
        assertEquals("http://app.community-site.example/ios/shequ_list?channel_ID=34&userID=" + id, url(community));
        main.findViewById(R.id.tab_community).performClick();
        waitFor(shows(comic, "取赞", true));
        main.findViewById(R.id.tab_home_page).performClick();
        waitFor(shows(tatabao, "取赞", true));

        mineTab(controller).findViewById(R.id.exit_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // Sign-out also starts MainActivity; delivering that intent the same way reloads with an
        // empty userID, and the praised label must go away.
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        AppTestSupport.idleFor(100);
        assertEquals("http://app.community-site.example/ios/shequ_list?channel_ID=34&userID=", url(community));
        main.findViewById(R.id.tab_community).performClick();
        waitFor(shows(comic, "取赞", false));
    }

    // ---- helpers ----

    static String http(String path) throws Exception {
        try (InputStream in = new URL("http://api.store.example/ios/" + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // reply; an empty reply throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static String freshPhone() {
        // Pads the remainder to nine digits after 15: 1234567 gives 15001234567, an 11-digit
        // number unlikely to be registered already.
        return "15" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    static Account defaultAccount() {
        // findFirst gives null when no row is default, which the tests assert after refused or
        // failed sign-ins.
        return Realm.getDefaultInstance().where(Account.class).equalTo("isDefault", true).findFirst();
    }

    static void storeAccount(String id, String phone, String uid) {
        Account account = new Account();
        account.setId(id);
        account.setPhone(phone);
        account.setUid(uid);
        account.setDefault(true);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Realm writes need the open transaction; OrUpdate replaces an existing row with the same
        // primary key instead of failing.
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    private static void signOut() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Throws NullPointerException if no account is default, so it is only called after a
        // sign-in succeeded.
        defaultAccount().setDefault(false);
        realm.commitTransaction();
    }

    private static MainActivity mineTab(ActivityController<MainActivity> controller) {
        controller.get().findViewById(R.id.tab_mine).performClick();
        // A short idle lets the tab change settle before callers look up the Mine views.
        AppTestSupport.idleFor(100);
        return controller.get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
    }

    private static Intent signIn(LoginActivity login, String phone, String password) throws Exception {
        type(login, phone, password);
        login.findViewById(R.id.login_button).performClick();
        // The intent is returned so a caller can deliver it to a running MainActivity with
        // newIntent.
        return assertOpened(login, MainActivity.class);
    }

    private static void assertOpens(Activity from, int row, Class<?> screen) {
        from.findViewById(row).performClick();
        // Only for screens opened at once, without a server round-trip; assertOpened waits
        // instead.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits until the activity has started the screen, and gives its intent. */
    private static Intent assertOpened(final Activity from, Class<?> screen) throws Exception {
        // A one-element array lets the anonymous Callable hand the intent back, since it can
        // capture only final locals.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static void assertToast(Activity activity, int button, String phone, String password, final String toast)
            throws Exception {
        // Reset so a toast from an earlier check is not taken for this one; the wait ends on the
        // first toast shown.
        ShadowToast.reset();
        type(activity, phone, password);
        activity.findViewById(button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static Fragment child(Fragment parent, Class<?> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // Fails the test naming the missing type rather than returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Callable<Boolean> shows(final Fragment fragment, final String text, final boolean shown) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Comparing with shown lets one helper wait either for a label to appear or for it
                // to disappear.
                return visibleText(fragment.getView()).contains(text) == shown;
            }
        };
    }

    private static String url(Fragment community) {
        // Its shadow reports the last URL loaded into the first android WebView under the
        // community page.
        return shadowOf(find(community.getView(), android.webkit.WebView.class, null, 0)).getLastLoadedUrl();
    }

    /** The n-th view of the type (with the text, if given) under the root. */
    static <T extends View> T find(View root, Class<T> type, String text, int n) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View view : all) {
            // n counts down over matches only, so n = 1 skips the first match and returns the
            // second; a text filter casts to TextView, so text must be null for other types.
            if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())) && n-- == 0) {
                return type.cast(view);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }

    private static void collect(View view, List<View> all) {
        // Depth-first, parent before its children, which fixes the order n counts in.
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
