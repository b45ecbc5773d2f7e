/*
 * Drives the community tab of a Robolectric-built MainActivity against the test API server. It
 * feeds the web channels' bridge calls (like, comment, share) straight into the page's JavaScript
 * interface, then pages through the comics list and clicks its buttons. openCommunity must run
 * first, since it sets mMain and mPages, which the channel lookup, the list waits and the
 * started-activity checks all read. pageCall delivers one call and lets posted work run. told
 * polls the last script the app evaluated in the page, so a test can wait for an answer or rule
 * one out. Sign-up, list waiting and scrolling are borrowed from GoodsTest.
 */
package cc.garsatec.www;

import static cc.garsatec.www.AppTestSupport.visibleText;
import static cc.garsatec.www.AppTestSupport.waitFor;
import static cc.garsatec.www.AppTestSupport.waitForApiCalls;
import static cc.garsatec.www.ArticleTest.refreshFailing;
import static cc.garsatec.www.GoodsTest.firstView;
import static cc.garsatec.www.GoodsTest.list;
import static cc.garsatec.www.GoodsTest.scrollToEnd;
import static cc.garsatec.www.GoodsTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import cc.garsatec.www.activity.CommentActivity;
import cc.garsatec.www.activity.LoginActivity;
import cc.garsatec.www.activity.MainActivity;
import cc.garsatec.www.dialog.ShareDialog;
import cc.garsatec.www.fragment.CommunityFragment;
import cc.garsatec.www.network.ApiController;

import com.gzsll.bridge.WVJBWebView;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The community tab's three web channels and its comics. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Bridge payloads as the page's script sends them, with %s taking the article id. The id key
     * differs per action (articleID, channelArticleID, channel_articalID), so the keys are kept
     * exactly as written.
     */
    private static final String LIKE = "{\"action\":\"like\",\"data\":{\"articleID\":\"%s\"}}";
    private static final String COMMENT = "{\"action\":\"comment\",\"data\":{\"channelArticleID\":\"%s\"}}";
    private static final String SHARE = "{\"action\":\"share\",\"data\":{\"optionType\":1,\"shareType\":\"page\","
            + "\"channel_articalID\":\"%s\",\"articleJSON\":{\"title\":\"外卖与雨天\"}}}";

    /**
     * Set by openCommunity and read by every helper after it, so each test opens the community tab
     * before anything else.
     */
    private MainActivity mMain;
    private FragmentPagerItemAdapter mPages;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useApiServer();
    }

    @Test
    public void webChannelsAndComicsAnswerLikeCommentShare() throws Exception {
        // Signing up first puts the user's id into the channel URL and lets like, comment and
        // share go ahead rather than asking for a login, unlike the signed-out test below.
        String userId = signUp();
        openCommunity();
        // The second web channel loads with the user's id and answers the page's calls.
        WebView page = webChannel(1);
        assertEquals("http://app.community-site.example/ios/shequ_list?channel_ID=35&userID=" + userId,
                shadowOf(page).getLastLoadedUrl());
        // Server errors on the like status, then the like, then (below) the unlike tell the page nothing.
        AppTestSupport.failEndpoints("is_praise_article");
        pageCall(page, String.format(LIKE, "1053"));
        waitForApiCalls();
        AppTestSupport.failEndpoints("add_praise_article");
        pageCall(page, String.format(LIKE, "1053"));
        waitForApiCalls();
        // told checks only the last evaluated script, so no callLike may have been sent after
        // either failed request.
        assertFalse(told(page, "callLike").call());
        // With no endpoint failing, the third like goes through and the page gets flag 1.
        AppTestSupport.failEndpoints();
        pageCall(page, String.format(LIKE, "1053"));
        waitFor(told(page, "\"callLike\", {\"flag\":1}"));
        // Reads the liked state from the server itself, so the check does not rest on what the app
        // shows.
        assertEquals("000000", ApiController.getApi().isLikedArticle(userId, "1053").execute().body().string());
        AppTestSupport.failEndpoints("del_praise_article");
        pageCall(page, String.format(LIKE, "1053"));
        waitForApiCalls();
        // Only the flag is matched, because after a failed unlike the last script is still the
        // earlier callLike with flag 1.
        assertFalse(told(page, "\"flag\":0").call());
        AppTestSupport.failEndpoints();
        pageCall(page, String.format(COMMENT, "1053"));
        // Comment starts CommentActivity without a server round trip, so the started intent can be
        // read at once.
        Intent comment = shadowOf(mMain).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("1053", comment.getStringExtra(CommentActivity.EXTRA_CHANNEL_ARTICLE_ID));
        assertEquals(userId, comment.getStringExtra(CommentActivity.EXTRA_USER_ID));
        pageCall(page, String.format(SHARE, "1053"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        // Comics: 10, then 11 at the end; like, comment and share on a comic.
        // A failed refresh keeps them; failed liked states and a failed like leave a comic unliked.
        final ListView comics = (ListView) list(mPages, 3, 10);
        refreshFailing(comics, "get_articles_num");
        AppTestSupport.failEndpoints("is_praise_article", "add_praise_article");
        scrollToEnd(mPages.getPage(3));
        list(mPages, 3, 11);
        // Header rows come first, so headers + 10 is the eleventh comic, the one the second page
        // added; the comment check below shows its id is 1377.
        final int row = comics.getHeaderViewsCount() + 10;
        // The row view is fetched anew for every check rather than kept, so each check sees the
        // adapter's current state for that item.
        comics.getAdapter().getView(row, null, comics).findViewById(R.id.btn_good).performClick();
        waitForApiCalls();
        assertTrue(visibleText(comics.getAdapter().getView(row, null, comics)).contains("点赞"));
        AppTestSupport.failEndpoints("del_praise_article");
        comics.getAdapter().getView(row, null, comics).findViewById(R.id.btn_good).performClick();
        // Only del_praise_article fails now, so this like succeeds and the row switches to 取赞.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleText(comics.getAdapter().getView(row, null, comics)).contains("取赞");
            }
        });
        assertEquals("000000", ApiController.getApi().isLikedArticle(userId, "1377").execute().body().string());
        // This click is an unlike while del_praise_article still fails, so the row must stay at
        // 取赞.
        comics.getAdapter().getView(row, null, comics).findViewById(R.id.btn_good).performClick();
        waitForApiCalls();
        assertTrue(visibleText(comics.getAdapter().getView(row, null, comics)).contains("取赞"));
        AppTestSupport.failEndpoints();
        comics.getAdapter().getView(row, null, comics).findViewById(R.id.btn_comment).performClick();
        assertEquals("1377", shadowOf(mMain).getNextStartedActivity().getStringExtra(CommentActivity.EXTRA_CHANNEL_ARTICLE_ID));
        comics.getAdapter().getView(row, null, comics).findViewById(R.id.btn_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void signedOutTheBridgesLikeCommentAndShareAskForALogin() throws Exception {
        // No signUp here, so there is no default account and the URL ends with an empty userID.
        openCommunity();
        WebView page = webChannel(0);
        assertEquals("http://app.community-site.example/ios/shequ_list?channel_ID=34&userID=",
                shadowOf(page).getLastLoadedUrl());
        // Every action must start LoginActivity; the payload is passed as the assertion message,
        // so a failure names the action that broke.
        for (String call : new String[]{LIKE, COMMENT, SHARE}) {
            pageCall(page, String.format(call, "1051"));
            Intent next = shadowOf(mMain).getNextStartedActivity();
            assertEquals(call, LoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    private void openCommunity() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.tab_community).performClick();
        // Clicking the tab shows CommunityFragment; its ViewPager adapter then gives each channel
        // page by index.
        CommunityFragment community = GoodsTest.fragment(mMain, CommunityFragment.class);
        mPages = (FragmentPagerItemAdapter) ((ViewPager) firstView(community.getView(), ViewPager.class)).getAdapter();
    }

    /** Waits until the web channel has loaded its page, and returns its web view. */
    private WebView webChannel(final int index) throws Exception {
        // A page fragment can be null before the pager creates it, so the wait also requires a
        // WVJBWebView that has loaded some URL.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment page = mPages.getPage(index);
                View web = page == null ? null : firstView(page.getView(), WVJBWebView.class);
                return web != null && shadowOf((WebView) web).getLastLoadedUrl() != null;
            }
        });
        return (WebView) firstView(mPages.getPage(index).getView(), WVJBWebView.class);
    }

    /** A call of the page's script to the app's handler, as the bridge makes it. */
    private static void pageCall(WebView page, String json) {
        ((WVJBWebView.WVJBInterface) shadowOf(page).getJavascriptInterface("WVJBInterface"))
                .handle("AppNativeHandler", json, null);
        // Lets work posted by the handler, such as starting an activity or showing a dialog, run
        // before the caller checks for it.
        AppTestSupport.idleFor(0);
    }

    private static Callable<Boolean> told(final WebView page, final String script) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Null until the app has evaluated any script in this page.
                String js = shadowOf(page).getLastEvaluatedJavascript();
                return js != null && js.contains(script);
            }
        };
    }
}
