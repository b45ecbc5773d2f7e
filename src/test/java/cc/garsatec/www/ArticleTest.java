/*
 * Tests article category pages, the video category, the article detail and comments, under
 * Robolectric against the server chosen by AppTestSupport, reusing HomeFeedTest's feed helpers.
 * Network answers are delivered on the main looper, so every check that depends on the server
 * waits through waitFor or waitForApiCalls. failEndpoints makes named endpoints answer 500, and
 * each test that uses it checks that the screen keeps its state. The helpers at the end read the
 * channel pager, a list's footer text and its row count, and drive the list's scroll listener to
 * start the next page.
 */
package cc.garsatec.www;

import static cc.garsatec.www.AppTestSupport.idleFor;
import static cc.garsatec.www.AppTestSupport.startNext;
import static cc.garsatec.www.AppTestSupport.visibleText;
import static cc.garsatec.www.AppTestSupport.waitFor;
import static cc.garsatec.www.AppTestSupport.waitForApiCalls;
import static cc.garsatec.www.HomeFeedTest.list;
import static cc.garsatec.www.HomeFeedTest.openFeed;
import static cc.garsatec.www.HomeFeedTest.row;
import static cc.garsatec.www.HomeFeedTest.rows;
import static cc.garsatec.www.HomeFeedTest.shown;
import static cc.garsatec.www.HomeFeedTest.signIn;
import static cc.garsatec.www.HomeFeedTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.garsatec.www.activity.ArticleDetailActivity;
import cc.garsatec.www.activity.CommentActivity;
import cc.garsatec.www.activity.LoginActivity;
import cc.garsatec.www.activity.MainActivity;
import cc.garsatec.www.dialog.ShareDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.tencent.smtt.sdk.WebView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Article channels, the article detail and comments. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @Test
    public void channelListPagesTenAtATimeUntilNoMoreAndOpensTheArticle() throws Exception {
        MainActivity main = openFeed();
        // The grid in row 1 of the home feed opens the category whose six channel tabs are checked
        // below.
        View grid = row(list(main.getWindow().getDecorView()), 1).findViewById(R.id.grid1);
        // Left before its channels come, the category takes their late answer quietly.
        grid.performClick();
        // The transaction is run now so the back press really removes the category before its
        // channel request is answered.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // The late channel answer arrives and its callback runs with the category gone; the test
        // goes on only if that does not throw.
        waitForApiCalls();
        grid.performClick();
        final ListView articles = channelList(main, 0);
        assertEquals("创意 | 摄影 | 趣味 | 手工 | 艺术 | 插画", tabTitles(main));
        // The first page brings ten rows.
        waitFor(rowCount(articles, 10));
        assertEquals("上拉加载更多", footer(articles));
        assertTrue(visibleText(row(articles, 0)).startsWith("纸杯做的城市"));
        // The failed refresh keeps the ten rows, and failures are cleared afterwards so the next
        // page can load.
        refreshFailing(articles, "get_articles_num");

        scrollToEnd(articles);
        // The footer changes to its loading text at once, before the second page is answered.
        assertEquals("正在加载…", footer(articles));
        // The second page adds three rows (10 + 3 = 13), after which the footer shows its end
        // text.
        waitFor(rowCount(articles, 13));
        assertEquals("没有更多了", footer(articles));
        scrollToEnd(articles);
        // A scroll past the end now starts no request: half a second later the count is still 13
        // and the footer unchanged.
        idleFor(500);
        assertEquals(13, rows(articles).getCount());
        assertEquals("没有更多了", footer(articles));

        // Row 12 is the last one; its intent carries that article's id as extra_id.
        tapRow(articles, 12);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1013", detail.getStringExtra("extra_id"));
    }

    @Test
    public void videoCategoryFirstTabListsLatestVideosByDay() throws Exception {
        MainActivity main = openFeed();
        // Row 4 of the home feed opens the video category, whose first tab lists videos grouped by
        // day.
        row(list(main.getWindow().getDecorView()), 4).performClick();
        ListView videos = channelList(main, 0);
        waitFor(rowCount(videos, 4));
        String day = visibleText(row(videos, 0));
        assertTrue(day, day.contains("30") && day.contains("2024.06") && day.contains("一周好片")
                && day.contains("咖啡拉花 | 414"));
        assertEquals("没有更多了", footer(videos));
        // The second child of day row 1 opens video 3007.
        row(videos, 1).findViewById(R.id.child_item_2).performClick();
        assertEquals("3007", shadowOf(main).getNextStartedActivity().getStringExtra("extra_id"));
        // A day of four videos shows three; a day of two, in a row that showed three, shows two.
        assertTrue(visibleText(row(videos, 2)).endsWith("河岸 | 477 | 天台 | 484"));
        day = visibleText(row(videos, 3));
        assertTrue(day, day.endsWith("厨房日记 | 煎蛋 | 498 | 面条 | 505"));
        refreshFailing(videos, "get_new_video");
    }

    @Test
    public void detailWithoutAccountLoadsThePageAndSendsLikeAndCommentToLogin() throws Exception {
        MainActivity main = openFeed();
        // Without signIn the detail's page address carries only the article id; the signed-in test
        // expects a userID as well.
        ArticleDetailActivity.actionActicleDetail(main, "2", "1", "1001", null, "纸杯做的城市", "d");
        Activity detail = startNext(main);
        assertEquals("https://app.news-site.example/ios/article_detail?id=1001",
                ((WebView) detail.findViewById(R.id.webView)).getUrl());
        detail.findViewById(R.id.btn_good).performClick();
        // getNextStartedActivity consumes each started intent, so the next check sees only the one
        // the comment button starts.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.btn_comment).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.btn_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signedInDetailLikesUnlikesAndCommentsAfterBlankInputIsRefused() throws Exception {
        // Signing in comes before openFeed so every screen after it sees the account.
        signIn();
        MainActivity main = openFeed();
        ArticleDetailActivity.actionActicleDetail(main, "2", "2", "1015", null, "雨夜的霓虹", "d");
        Activity detail = startNext(main);
        assertEquals("https://app.news-site.example/ios/article_detail?id=1015&userID=1",
                ((WebView) detail.findViewById(R.id.webView)).getUrl());
        final TextView good = (TextView) detail.findViewById(R.id.btn_good_text);
        // Half a second lets the initial like-state request answer; the button then shows its
        // unliked text.
        idleFor(500);
        assertEquals("点赞", good.getText().toString());
        detail.findViewById(R.id.btn_good).performClick();
        // The text flips only when the server has answered, so each click is followed by a wait
        // for the new text.
        waitFor(textIsNot(good, "点赞"));
        assertEquals("取赞", good.getText().toString());
        detail.findViewById(R.id.btn_good).performClick();
        waitFor(textIsNot(good, "取赞"));
        assertEquals("点赞", good.getText().toString());

        detail.findViewById(R.id.btn_comment).performClick();
        final Activity comments = startNext(detail);
        assertTrue(comments instanceof CommentActivity);
        final TextView title = (TextView) comments.findViewById(R.id.title);
        // The title is the bare label until the comment count has loaded.
        waitFor(textIsNot(title, "评论"));
        // substring(3) drops the three-character prefix "评论 ", so a title of "评论 5" gives 5.
        int count = Integer.parseInt(title.getText().toString().substring(3));
        EditText input = (EditText) comments.findViewById(R.id.input);
        // Both empty and whitespace-only input are refused with a toast, and the input is left as
        // typed.
        for (String blank : new String[] {"", "   "}) {
            input.setText(blank);
            comments.findViewById(R.id.send_button).performClick();
            assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
            assertEquals(blank, input.getText().toString());
        }
        input.setText("雨夜真美");
        comments.findViewById(R.id.send_button).performClick();
        // The input is cleared as soon as the comment is sent, before the server answers.
        assertEquals("", input.getText().toString());
        waitFor(textIsNot(title, "评论 " + count));
        assertEquals("评论 " + (count + 1), title.getText().toString());
        ListView list = list(comments.getWindow().getDecorView());
        // The new comment sits one past the old last data row, after the headers; with 1 header
        // and 5 comments it is position 6.
        int last = list.getHeaderViewsCount() + count;
        assertTrue(list.getFirstVisiblePosition() <= last && last <= list.getLastVisiblePosition());
        // ListView children are only the rows on screen, so the child index is the position minus
        // the first visible one.
        assertTrue(visibleText(list.getChildAt(last - list.getFirstVisiblePosition())).endsWith("雨夜真美"));
    }

    /** Failed like, unlike and comment requests leave the button as it was and give the comment back. */
    @Test
    public void detailAndCommentsKeepTheirStateWhenTheServerFails() throws Exception {
        signIn();
        MainActivity main = openFeed();
        // Failing both the like-state check and the like request leaves the button unliked.
        AppTestSupport.failEndpoints("is_praise_article", "add_praise_article");
        ArticleDetailActivity.actionActicleDetail(main, "2", "2", "1014", null, "灯塔", "d");
        Activity detail = startNext(main);
        TextView good = (TextView) detail.findViewById(R.id.btn_good_text);
        detail.findViewById(R.id.btn_good).performClick();
        AppTestSupport.waitForApiCalls();
        assertEquals("点赞", good.getText().toString());
        // From here the test expects a like to succeed, while the unlike and the comment fail.
        AppTestSupport.failEndpoints("del_praise_article", "add_article_comments");
        detail.findViewById(R.id.btn_good).performClick();
        waitFor(textIsNot(good, "点赞"));
        detail.findViewById(R.id.btn_good).performClick();
        AppTestSupport.waitForApiCalls();
        assertEquals("取赞", good.getText().toString());

        detail.findViewById(R.id.btn_comment).performClick();
        Activity comments = startNext(detail);
        EditText input = (EditText) comments.findViewById(R.id.input);
        input.setText("灯塔真亮");
        comments.findViewById(R.id.send_button).performClick();
        AppTestSupport.waitForApiCalls();
        assertEquals("灯塔真亮", input.getText().toString());
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
    }

    /** The list of page n of the channel pages MainActivity now shows, once the channels came. */
    static ListView channelList(MainActivity main, final int n) throws Exception {
        // Letting the looper run shows the category fragment before its view is read.
        idleFor(100);
        final ViewPager pager = (ViewPager) shown(main).getView().findViewById(R.id.viewPager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager gets its adapter only once the channels have arrived.
                return pager.getAdapter() != null;
            }
        });
        assertEquals(n, pager.getCurrentItem());
        // getPage(n) is the fragment of page n, and its list is searched inside that fragment's
        // view.
        return list(((FragmentPagerItemAdapter) pager.getAdapter()).getPage(n).getView());
    }

    /** Refreshes the pull-to-refresh list while the endpoint answers 500: the refresh ends, the rows stay. */
    static void refreshFailing(ListView list, String endpoint) throws Exception {
        // The list's grandparent is the pull-to-refresh view that wraps it.
        final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) list.getParent().getParent();
        int count = rows(list).getCount();
        AppTestSupport.failEndpoints(endpoint);
        ptr.setRefreshing(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ptr.isRefreshing();
            }
        });
        assertEquals(count, rows(list).getCount());
        // With no names every endpoint answers again, so later requests in the test succeed.
        AppTestSupport.failEndpoints();
    }

    static String tabTitles(MainActivity main) {
        ViewPager pager = (ViewPager) shown(main).getView().findViewById(R.id.viewPager);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.append(i > 0 ? " | " : "").append(pager.getAdapter().getPageTitle(i));
        }
        return titles.toString();
    }

    static Callable<Boolean> rowCount(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).getCount() == count;
            }
        };
    }

    static Callable<Boolean> textIsNot(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text.equals(view.getText().toString());
            }
        };
    }

    /** The footer's shown text (the footer is the row after the last data row). */
    static String footer(ListView list) {
        // The footer comes right after the data rows, so with 10 rows it is row 10.
        return visibleText(row(list, rows(list).getCount()));
    }

    /** Scrolls to the list's end and lets the scroll come to rest, as a fling does. */
    static void scrollToEnd(ListView list) {
        // Fetching the footer row brings the list to its end, and the wrapping pull-to-refresh
        // view, which is the scroll listener, then gets the idle state a finished fling would
        // send.
        row(list, rows(list).getCount());
        ((AbsListView.OnScrollListener) list.getParent().getParent())
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
