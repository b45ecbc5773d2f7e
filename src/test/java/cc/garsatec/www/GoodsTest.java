/*
 * Exercises the Good stuff tab of MainActivity, the goods detail screens and the goods search with
 * Robolectric against the test API server. Each test builds its own activities. The helpers find
 * views by walking the view tree, wait on polled conditions, drive the pull-to-refresh lists by
 * hand and feed bridge calls into the page's WebView. Sign-up goes through the register screen and
 * leaves a default account, which later screens read to add userID to page URLs and to allow
 * collect. Several helpers are package-visible so that CommunityTest can reuse them.
 */
package cc.garsatec.www;

import static cc.garsatec.www.AppTestSupport.visibleText;
import static cc.garsatec.www.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import cc.garsatec.www.activity.GoodSttufDetailActivity;
import cc.garsatec.www.activity.GoodSttufDetailWithBottomBarActivity;
import cc.garsatec.www.activity.LoginActivity;
import cc.garsatec.www.activity.MainActivity;
import cc.garsatec.www.activity.RegisterActivity;
import cc.garsatec.www.activity.SearchGoodsActivity;
import cc.garsatec.www.dialog.ShareDialog;
import cc.garsatec.www.fragment.GoodSttufCategoryDetailFragment;
import cc.garsatec.www.fragment.GoodSttufFragment;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.BaseGoodsItem;
import cc.garsatec.www.network.model.Channel;
import cc.garsatec.www.network.model.LatestGoodsItem;

import com.google.gson.Gson;
import com.gzsll.bridge.WVJBWebView;
import com.gzsll.bridge.WVJBX5WebView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;


import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The Good stuff tabs, the goods pages' actions and the goods search. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useApiServer();
    }

    @Test
    public void goodStuffTabsListTheirGoodsPageAndOpenTheirPages() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_good_sttuf).performClick();
        // The pager's adapter gives each page fragment by index: 0 new, 1 category, 2 show, 3
        // album, 4 nearby, 5 shop, as the sections below use them.
        ViewPager pager = (ViewPager) firstView(goodStuff(main).getView(), ViewPager.class);
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) pager.getAdapter();

        // New: a grid of 30, then the other 6 at the end; a tap opens the bottom-bar detail.
        AbsListView grid = list(pages, 0, 30);
        // A grid has no header rows, so position 0 is the first goods item.
        assertTrue(visibleText(grid.getAdapter().getView(0, null, grid)).contains("本月推荐礼盒"));
        scrollToEnd(pages.getPage(0));
        list(pages, 0, 36);
        // performItemClick is given no view, position 1 and id 1; the started detail carries the
        // second item, id 102.
        grid.performItemClick(null, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodSttufDetailWithBottomBarActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("良品 | 电子", detail.getStringExtra(GoodSttufDetailWithBottomBarActivity.EXTRA_TITLE));
        assertEquals("102", ((BaseGoodsItem) detail.getSerializableExtra(
                GoodSttufDetailWithBottomBarActivity.EXTRA_BASE_GOODS_ITEM)).getId());

        // Show: 10, then 12; a tap opens the bottom-bar detail of that goods.
        ListView show = (ListView) list(pages, 2, 10);
        scrollToEnd(pages.getPage(2));
        list(pages, 2, 12);
        // Show is a ListView with header rows, so the header count is added; headers + 11 is the
        // twelfth item, which came with the second page.
        show.performItemClick(null, show.getHeaderViewsCount() + 11, 11);
        detail = shadowOf(main).getNextStartedActivity();
        assertEquals("良品 | 秀场", detail.getStringExtra(GoodSttufDetailWithBottomBarActivity.EXTRA_TITLE));
        assertEquals("134", ((BaseGoodsItem) detail.getSerializableExtra(
                GoodSttufDetailWithBottomBarActivity.EXTRA_BASE_GOODS_ITEM)).getId());

        // Album: its rows show; the picture opens the album page, a thumbnail its goods page.
        ListView albums = (ListView) list(pages, 3, 3);
        View row = albums.getAdapter().getView(albums.getHeaderViewsCount(), null, albums);
        assertTrue(visibleText(row).contains("夏日清单"));
        row.findViewById(R.id.picture).performClick();
        // The expected URLs are compared exactly, the double slash included.
        assertDetail(shadowOf(main).getNextStartedActivity(), "http://app.goods.example//ios/album_detail?id=1", "良品 | 专辑");
        ((ViewGroup) row.findViewById(R.id.child_layout)).getChildAt(1).performClick();
        assertDetail(shadowOf(main).getNextStartedActivity(), "http://app.example/ios/goods_detail?id=124", "良品 | 专辑");

        // Nearby: a grid of albums; a tap opens the album page.
        AbsListView nearby = list(pages, 4, 4);
        assertTrue(visibleText(nearby.getAdapter().getView(0, null, nearby)).contains("城东周末市集"));
        nearby.performItemClick(null, 1, 1);
        assertDetail(shadowOf(main).getNextStartedActivity(), "http://app.goods.example/ios/album_detail?id=12", "良品 | 周边");

        // Shop: rows of shops; a goods cell opens its page.
        ListView shops = (ListView) list(pages, 5, 4);
        // The third shop row, past the header rows.
        row = shops.getAdapter().getView(shops.getHeaderViewsCount() + 2, null, shops);
        assertTrue(visibleText(row).contains("咖啡角"));
        row.findViewById(R.id.grid1).performClick();
        assertDetail(shadowOf(main).getNextStartedActivity(), "http://app.example/ios/goods_detail?id=131", "良品 | 店铺");

        // Category: the channels of category 5; a tap pushes the channel's goods page.
        AbsListView channels = list(pages, 1, 12);
        assertTrue(visibleText(channels.getAdapter().getView(1, null, channels)).contains("电子"));
        // A category tap starts no activity: it adds a GoodSttufCategoryDetailFragment to
        // MainActivity, which must be visible while the Good stuff fragment is hidden.
        channels.performItemClick(null, 1, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment(main, GoodSttufCategoryDetailFragment.class) != null;
            }
        });
        Fragment channelPage = fragment(main, GoodSttufCategoryDetailFragment.class);
        assertTrue(channelPage.isVisible());
        assertTrue(goodStuff(main).isHidden());
        assertEquals("http://app.goods.example/ios/goods_list?channel_ID=21",
                shadowOf((WVJBWebView) firstView(channelPage.getView(), WVJBWebView.class)).getLastLoadedUrl());
    }

    @Test
    public void listsKeepTheirItemsWhenARefreshGetsAnError() throws Exception {
        FragmentPagerItemAdapter pages = pages();
        // Each list first holds its full first page; after the three endpoints fail and the pages
        // refresh, the same counts show the old items were kept.
        list(pages, 2, 10);
        list(pages, 3, 3);
        list(pages, 4, 4);
        AppTestSupport.failEndpoints("get_xiuchang_data", "goods_album_list", "nearby_album_list");
        // Returns only once none of the six pages is still refreshing.
        refreshAndWait(pages, 2, 3, 4);
        list(pages, 2, 10);
        list(pages, 3, 3);
        list(pages, 4, 4);
    }

    @Test
    public void reachingTheEndDuringARefreshLoadsNoPageTwice() throws Exception {
        FragmentPagerItemAdapter pages = pages();
        list(pages, 0, 30);
        list(pages, 2, 10);
        for (int i : new int[] {0, 2}) {
            // A refresh is started and the list is then scrolled to its end while that refresh
            // runs; if the end scroll also loaded a page, the counts below would exceed 30 and 10.
            ptr(pages.getPage(i)).setRefreshing(true);
            scrollToEnd(pages.getPage(i));
        }
        // Gives any load the end scroll may have started time to finish before the refresh is
        // awaited.
        Thread.sleep(500);
        refreshAndWait(pages);
        list(pages, 0, 30);
        list(pages, 2, 10);
    }

    @Test
    public void aChannelWithoutIconOrColourStillShows() throws Exception {
        FragmentPagerItemAdapter pages = pages();
        AbsListView channels = list(pages, 1, 12);
        ((Channel[]) field(channels.getAdapter(), "mChannels"))[0] = new Gson().fromJson(
                "{\"ID\":\"26\",\"channel_name\":\"玩具\"}", Channel.class);
        assertTrue(visibleText(channels.getAdapter().getView(0, null, channels)).contains("玩具"));
        AbsListView grid = list(pages, 0, 30);
        ((List<LatestGoodsItem>) field(pages.getPage(0), "mLatestGoodsList")).set(0, new Gson().fromJson(
                "{\"channel_ID\":\"26\",\"title\":\"积木\"}", LatestGoodsItem.class));
        assertTrue(visibleText(grid.getAdapter().getView(0, null, grid)).contains("积木"));
    }

    @Test
    public void aShopRowReusedForAShopWithFewerGoodsDropsTheOldPictures() throws Exception {
        ListView shops = (ListView) list(pages(), 5, 4);
        // Row 0 is the first shop; the wait below makes sure its fourth picture has loaded before
        // the view is reused.
        final View row = HomeFeedTest.row(shops, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) row.findViewById(R.id.picture4)).getDrawable() != null;
            }
        });
        // Rebinds that same view to the third shop as a recycled convertView; picture3 and
        // picture4 must come out empty.
        shops.getAdapter().getView(shops.getHeaderViewsCount() + 2, row, shops);
        assertNull(((ImageView) row.findViewById(R.id.picture3)).getDrawable());
        assertNull(((ImageView) row.findViewById(R.id.picture4)).getDrawable());
    }

    @Test
    public void goodsPageActionsFromTheCategoryPage() throws Exception {
        String userId = signUp();
        // Gives the buy click a browser app to start.
        installBrowser();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_good_sttuf).performClick();
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) ((ViewPager) firstView(goodStuff(main).getView(),
                ViewPager.class)).getAdapter();
        list(pages, 1, 12).performItemClick(null, 1, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment(main, GoodSttufCategoryDetailFragment.class) != null;
            }
        });
        // The channel page selects a goods: its detail opens, titled with the channel.
        WebView channelPage = (WebView) firstView(fragment(main, GoodSttufCategoryDetailFragment.class).getView(), WebView.class);
        ((WVJBWebView.WVJBInterface) shadowOf(channelPage).getJavascriptInterface("WVJBInterface"))
                .handle("selectGoodCallback", "{\"ID\":\"114\",\"buy_link\":\"http://shop.example/item?id=114\"}", null);
        AppTestSupport.idleFor(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("良品 | 电子", intent.getStringExtra(GoodSttufDetailWithBottomBarActivity.EXTRA_TITLE));
        // Built from the intent the channel page started, so it carries the same extras.
        final GoodSttufDetailWithBottomBarActivity detail = Robolectric.buildActivity(
                GoodSttufDetailWithBottomBarActivity.class, intent).setup().get();
        // Signed in, the page URL gets the user's id appended.
        assertEquals("http://app.example/ios/goods_detail?id=114&userID=" + userId, pageView(detail).getUrl());
        // Collect: the server's collection gets it, the bar and the page are told.
        waitFor(collectText(detail, "收藏"));
        detail.findViewById(R.id.btn_collect).performClick();
        waitFor(collectText(detail, "已收藏"));
        // Checked on the server, not only on the bar.
        assertEquals("000000", ApiController.getApi().isCollectGoods(userId, "114").execute().body().string());
        assertTrue(shadowOf(pageView(detail)).getLastEvaluatedJavascript().contains("\"callCollect\", {\"flag\":1,\"goodsID\":\"114\"}"));
        // Opened again, the bar shows the server's state.
        GoodSttufDetailWithBottomBarActivity again = Robolectric.buildActivity(
                GoodSttufDetailWithBottomBarActivity.class, intent).setup().get();
        waitFor(collectText(again, "已收藏"));
        // Buy opens the browser on the buy link; share opens the share dialog.
        detail.findViewById(R.id.btn_buy).performClick();
        assertEquals("http://shop.example/item?id=114", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.btn_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void goodsPageBridgeCallsToggleTheCollection() throws Exception {
        installBrowser();
        String url = "http://app.example/ios/goods_detail?id=125";
        // Signed out, collect asks for a login first.
        GoodSttufDetailActivity page = openGoodsPage(url);
        // No account exists yet in this test, so collect must start LoginActivity.
        pageCall(page, "goodsCollectCallBack", "{\"ID\":\"125\"}");
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        String userId = signUp();
        // Reopened after sign-up, so the page is built with the new account.
        page = openGoodsPage(url);
        pageCall(page, "goodsBuyCallBack", "{\"buy_link\":\"http://shop.example/item?id=125\"}");
        assertEquals("http://shop.example/item?id=125", shadowOf(page).getNextStartedActivity().getDataString());
        // Not collected yet: collect adds it and tells the page flag 1; collected: removes it, flag 0.
        pageCall(page, "goodsCollectCallBack", "{\"ID\":\"125\"}");
        // Each toggle is checked both in the script sent to the page and on the server.
        waitFor(pageTold(page, "{\"flag\":1,\"goodsID\":\"125\"}"));
        assertEquals("000000", ApiController.getApi().isCollectGoods(userId, "125").execute().body().string());
        pageCall(page, "goodsCollectCallBack", "{\"ID\":\"125\"}");
        waitFor(pageTold(page, "{\"flag\":0,\"goodsID\":\"125\"}"));
        assertEquals("-1", ApiController.getApi().isCollectGoods(userId, "125").execute().body().string());
        pageCall(page, "goodsShareCallBack", "{\"title\":\"桌面绿植\"}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    /** With no app named a browser and no known browser, buy opens the link in the app that handles it. */
    @Test
    public void buyOpensTheLinkInAHandlerNotNamedBrowser() throws Exception {
        installLinkHandler(new ComponentName("org.example.reader", "org.example.reader.LinkActivity"));
        GoodSttufDetailActivity page = openGoodsPage("http://app.example/ios/goods_detail?id=125");
        pageCall(page, "goodsBuyCallBack", "{\"buy_link\":\"http://shop.example/item?id=125\"}");
        // The buy link must still be started as a view intent and resolve to this handler.
        assertEquals("http://shop.example/item?id=125", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void signedInUserIdGoesBeforeTheFragment() throws Exception {
        String album = "http://app.goods.example//ios/album_detail?id=1";
        // Signed out, the URL is loaded as given.
        assertEquals(album + "#top", pageView(openGoodsPage(album + "#top")).getUrl());
        String userId = signUp();
        // Signed in, &userID=<id> goes before the first '#': album#top becomes
        // album&userID=<id>#top. The album URL already has ?id=1, so the id is joined with '&'.
        assertEquals(album + "&userID=" + userId + "#top", pageView(openGoodsPage(album + "#top")).getUrl());
        assertEquals(album + "&userID=" + userId, pageView(openGoodsPage(album)).getUrl());
        // An empty fragment '#' is kept, and for #top#2 only the first '#' splits the URL.
        assertEquals(album + "&userID=" + userId + "#", pageView(openGoodsPage(album + "#")).getUrl());
        assertEquals(album + "&userID=" + userId + "#top#2", pageView(openGoodsPage(album + "#top#2")).getUrl());
    }

    @Test
    public void searchListsMatchingGoodsAndOpensOne() throws Exception {
        final SearchGoodsActivity search = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        final EditText input = (EditText) search.findViewById(R.id.search_input);
        // An empty query shows a toast and opens no dialog.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索关键词不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        input.setText("咖啡");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView results = (ListView) search.findViewById(R.id.listView);
        // Results arrive asynchronously; 咖啡 matches two goods.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getCount() == 2;
            }
        });
        assertTrue(visibleText(results.getAdapter().getView(1, null, results)).contains("手冲咖啡壶"));
        // The first result opens the bottom-bar detail of goods 112, titled with its channel.
        results.performItemClick(null, 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals("良品 | 美食", detail.getStringExtra(GoodSttufDetailWithBottomBarActivity.EXTRA_TITLE));
        assertEquals("112", ((BaseGoodsItem) detail.getSerializableExtra(
                GoodSttufDetailWithBottomBarActivity.EXTRA_BASE_GOODS_ITEM)).getId());
    }

    /** Failed channel and collect requests leave the search and both goods pages open, the goods not collected. */
    @Test
    public void goodsScreensKeepTheirStateWhenTheServerFails() throws Exception {
        signUp();
        // get_channels and is_like_goods fail from the start, so the search and the first detail
        // screen open while those calls fail.
        AppTestSupport.failEndpoints("get_channels", "is_like_goods");
        SearchGoodsActivity search = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.search_input);
        input.setText("咖啡");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.waitForApiCalls();
        ((ListView) search.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // The detail screen started by the first search result.
        Activity detail = AppTestSupport.startNext(search);
        GoodSttufDetailActivity page = openGoodsPage("http://app.example/ios/goods_detail?id=126");
        // Each round fails one endpoint, first the collected-state query and then the add; after a
        // collect on both screens, the bar must still read 收藏.
        for (String failing : new String[] {"is_like_goods", "add_like_goods"}) {
            AppTestSupport.failEndpoints(failing);
            detail.findViewById(R.id.btn_collect).performClick();
            pageCall(page, "goodsCollectCallBack", "{\"ID\":\"126\"}");
            AppTestSupport.waitForApiCalls();
            assertTrue(collectText(detail, "收藏").call());
        }
    }

    // ---- helpers ----

    /** Registers a new account through the app's register screen; it becomes the default account. Returns its id. */
    static String signUp() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.phone)).setText(String.format("15%09d", System.nanoTime() % 1000000000L));
        ((EditText) register.findViewById(R.id.password)).setText("secret");
        register.findViewById(R.id.register_button).performClick();
        // Registration finishes asynchronously; the wait ends once AccountTest sees a default
        // account, whose id is returned.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountTest.defaultAccount() != null;
            }
        });
        return AccountTest.defaultAccount().getId();
    }

    /** A browser app on the device, which IntentUtil.openBrowser looks for. */
    static void installBrowser() throws Exception {
        installLinkHandler(new ComponentName("org.example.browser", "org.example.browser.BrowserActivity"));
    }

    /** An app on the device that opens http links. */
    static void installLinkHandler(ComponentName browser) throws Exception {
        // Registers the activity and gives it an ACTION_VIEW filter with the DEFAULT category and
        // the http scheme, which an implicit view intent for an http link is resolved against.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, filter);
    }

    private static GoodSttufDetailActivity openGoodsPage(String url) {
        // Every page opened here has the title 良品; the tests vary only the URL and the sign-in
        // state.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodSttufDetailActivity.class)
                .putExtra(GoodSttufDetailActivity.EXTRA_URL, url).putExtra(GoodSttufDetailActivity.EXTRA_TITLE, "良品");
        return Robolectric.buildActivity(GoodSttufDetailActivity.class, intent).setup().get();
    }

    /** The system WebView that shows the screen's page (inside the X5 view). */
    static WebView pageView(Activity screen) {
        // R.id.webView is the X5 view; the system WebView inside it is found by type, so shadowOf
        // can read what it loaded and evaluated.
        return (WebView) firstView(screen.findViewById(R.id.webView), WebView.class);
    }

    /** A bridge call from the page, as its script makes it. */
    static void pageCall(Activity screen, String handler, String json) {
        ((WVJBX5WebView.WVJBInterface) shadowOf(pageView(screen)).getJavascriptInterface("WVJBInterface"))
                .handle(handler, json, null);
        AppTestSupport.idleFor(0);
    }

    private static Callable<Boolean> pageTold(final Activity screen, final String data) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String js = shadowOf(pageView(screen)).getLastEvaluatedJavascript();
                // Matches the callCollect call together with its data, for example
                // {"flag":1,"goodsID":"125"}.
                return js != null && js.contains("\"callCollect\", " + data);
            }
        };
    }

    private static Callable<Boolean> collectText(final Activity screen, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compared for exact equality, so 收藏 does not also match 已收藏.
                return text.equals(((TextView) screen.findViewById(R.id.btn_collect_text)).getText().toString());
            }
        };
    }

    static void assertDetail(Intent intent, String url, String title) {
        // Album, nearby and shop taps must open the plain detail activity with the given URL and
        // title, not the bottom-bar one.
        assertEquals(GoodSttufDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(GoodSttufDetailActivity.EXTRA_URL));
        assertEquals(title, intent.getStringExtra(GoodSttufDetailActivity.EXTRA_TITLE));
    }

    /** The Good stuff tab's pages, the tab opened in a new MainActivity. */
    private static FragmentPagerItemAdapter pages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_good_sttuf).performClick();
        return (FragmentPagerItemAdapter) ((ViewPager) firstView(goodStuff(main).getView(), ViewPager.class)).getAdapter();
    }

    private static PullToRefreshAdapterViewBase<?> ptr(Fragment page) {
        // The first pull-to-refresh view in the page's tree.
        return (PullToRefreshAdapterViewBase<?>) firstView(page.getView(), PullToRefreshAdapterViewBase.class);
    }

    /** Starts a refresh of the pages at the given indexes, then waits until no page refreshes. */
    private static void refreshAndWait(final FragmentPagerItemAdapter pages, int... indexes) throws Exception {
        for (int i : indexes) {
            // setRefreshing(true) starts a refresh as a pull would, so the list reloads its first
            // page.
            ptr(pages.getPage(i)).setRefreshing(true);
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Keeps waiting while the list of any of the six pages is still refreshing.
                for (int i = 0; i < 6; i++) {
                    if (ptr(pages.getPage(i)) != null && ptr(pages.getPage(i)).isRefreshing()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, so the field must be declared
        // there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static GoodSttufFragment goodStuff(MainActivity main) {
        return fragment(main, GoodSttufFragment.class);
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // The first fragment of the type among the activity's fragments, or null if there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Waits until the page's list holds the given number of items, and returns the list. */
    static AbsListView list(final FragmentPagerItemAdapter pages, final int index, final int count) throws Exception {
        // The item count is taken from the unwrapped adapter, so header and footer rows are not
        // counted: a show list with headers still reads 10.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment page = pages.getPage(index);
                AbsListView list = page == null ? null : (AbsListView) firstView(page.getView(), AbsListView.class);
                // getCount() is what the list itself was told of, the adapter's count what it holds.
                return list != null && list.getAdapter() != null && items(list) == count
                        && list.getCount() == list.getAdapter().getCount();
            }
        });
        return (AbsListView) firstView(pages.getPage(index).getView(), AbsListView.class);
    }

    private static int items(AbsListView list) {
        Adapter adapter = list.getAdapter();
        // A list with header or footer rows wraps its adapter in a WrapperListAdapter; unwrapping
        // gives the items alone.
        return (adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter).getCount();
    }

    /** Scrolls the page's pull-to-refresh list to its end, as a finger would, and lets it rest there. */
    static void scrollToEnd(Fragment page) {
        PullToRefreshAdapterViewBase<?> ptr = ptr(page);
        AbsListView list = (AbsListView) ptr.getRefreshableView();
        // The count includes any header and footer rows, so the reported scroll covers the whole
        // list.
        int n = list.getAdapter().getCount();
        // Reports first visible item 0 with visible count and total count both n, so the last item
        // counts as visible; for n = 30 the arguments are 0, 30, 30.
        ptr.onScroll(list, 0, n, n);
        // Then reports the scroll as idle, as when a finger lifts.
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static View firstView(View view, Class<?> type) {
        // Depth-first and pre-order: the view itself is tested first, then each child's subtree in
        // order, so the first match in layout order wins; null if nothing matches.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
