/*
 * Tests the Tatabao list and one day's entries, built on the HomeFeedTest and ArticleTest helpers.
 * openDay goes from the feed's first row to the list of days, then from one day to its entries.
 * Without an account, an entry's like and comment buttons start LoginActivity and share opens a
 * ShareDialog. When signed in, the like label switches between 点赞 and 取赞 only when the server
 * answers; making named endpoints fail shows that a failed answer leaves the label as it was. The
 * texts and ids checked are the fixed data the server returns.
 */
package cc.garsatec.www;

import static cc.garsatec.www.AppTestSupport.idleFor;
import static cc.garsatec.www.AppTestSupport.visibleText;
import static cc.garsatec.www.AppTestSupport.waitFor;
import static cc.garsatec.www.AppTestSupport.waitForApiCalls;
import static cc.garsatec.www.ArticleTest.footer;
import static cc.garsatec.www.ArticleTest.refreshFailing;
import static cc.garsatec.www.ArticleTest.rowCount;
import static cc.garsatec.www.ArticleTest.textIsNot;
import static cc.garsatec.www.HomeFeedTest.list;
import static cc.garsatec.www.HomeFeedTest.openFeed;
import static cc.garsatec.www.HomeFeedTest.row;
import static cc.garsatec.www.HomeFeedTest.shown;
import static cc.garsatec.www.HomeFeedTest.signIn;
import static cc.garsatec.www.HomeFeedTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.garsatec.www.activity.CommentActivity;
import cc.garsatec.www.activity.LoginActivity;
import cc.garsatec.www.activity.MainActivity;
import cc.garsatec.www.dialog.ShareDialog;
import cc.garsatec.www.fragment.NavigationBarFragment;
import cc.garsatec.www.fragment.TatabaoDetailFragment;
import cc.garsatec.www.fragment.TatabaoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Tatabao list and a day's entries. */
@RunWith(RobolectricTestRunner.class)
public class TatabaoTest {

    @Test
    public void listOpensTheDayWhoseEntriesSendLikeAndCommentToLoginWithoutAccount() throws Exception {
        MainActivity main = openFeed();
        ListView entries = openDay(main, 1);
        // visibleText joins each shown TextView with " | ", so the header must start with the
        // day's number and end with the month and title; whatever lies between is not checked.
        String header = visibleText(entries.getChildAt(0));
        assertTrue(header, header.startsWith("29 | ") && header.endsWith(" | 2024.06 | 好好吃早餐"));
        assertTrue(visibleText(row(entries, 0)).startsWith("1 | 五分钟燕麦 | 点赞"));
        assertTrue(visibleText(row(entries, 1)).startsWith("2 | 豆浆油条 | 点赞"));
        ((NavigationBarFragment) shown(main)).setSubtitle(0);
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.subtitle).getVisibility());

        View entry = row(entries, 1);
        // This test never calls signIn, so like and comment each start LoginActivity; since
        // getNextStartedActivity consumes the intent, the second check sees the comment button's
        // own start.
        entry.findViewById(R.id.btn_good).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        entry.findViewById(R.id.btn_comment).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Sharing needs no account and opens its dialog at once.
        entry.findViewById(R.id.btn_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.getLatestDialog().dismiss();
        // Back pops the detail, and after 100 ms of looper time the list is shown again;
        // refreshFailing then checks the list's refresh while get_tataBao_list fails.
        main.onBackPressed();
        idleFor(100);
        assertTrue(shown(main) instanceof TatabaoListFragment);
        refreshFailing(list(shown(main).getView()), "get_tataBao_list");
    }

    @Test
    public void signedInEntryLikesUnlikesAndOpensItsComments() throws Exception {
        signIn();
        MainActivity main = openFeed();
        // Server errors on the liked states, then a like, then an unlike change nothing.
        AppTestSupport.failEndpoints("is_praise_article", "add_praise_article");
        // The test relies on each failEndpoints call setting the whole failing list: from 801 only
        // del_praise_article fails, and from 808 none does.
        ListView entries = openDay(main, 3);
        View entry = row(entries, 0);
        final TextView good = (TextView) entry.findViewById(R.id.btn_good_text);
        entry.findViewById(R.id.btn_good).performClick();
        // Where the label must stay the same, waiting for it to change would time out;
        // waitForApiCalls instead waits until no call is queued or running and the looper is idle.
        waitForApiCalls();
        assertEquals("点赞", good.getText().toString());
        AppTestSupport.failEndpoints("del_praise_article");
        entry.findViewById(R.id.btn_good).performClick();
        // With add_praise_article now answering, the like goes through and the label turns to 取赞.
        waitFor(textIsNot(good, "点赞"));
        assertEquals("取赞", good.getText().toString());
        entry.findViewById(R.id.btn_good).performClick();
        waitForApiCalls();
        // The failed unlike leaves 取赞; once no endpoint fails, the same tap gives 点赞 back.
        assertEquals("取赞", good.getText().toString());
        AppTestSupport.failEndpoints();
        entry.findViewById(R.id.btn_good).performClick();
        waitFor(textIsNot(good, "取赞"));
        assertEquals("点赞", good.getText().toString());

        entry.findViewById(R.id.btn_comment).performClick();
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        // The comment screen gets the entry's article id 2007 and the signed-in user's id 1 as
        // string extras.
        assertEquals("2007", comments.getStringExtra(CommentActivity.EXTRA_CHANNEL_ARTICLE_ID));
        assertEquals("1", comments.getStringExtra(CommentActivity.EXTRA_USER_ID));
    }

    /** Opens the Tatabao list from the feed's first row, checks it, taps day n and waits for its entries. */
    private static ListView openDay(MainActivity main, int n) throws Exception {
        // The feed's first row opens the Tatabao list; the days arrive with the network answer, so
        // the row count is awaited before rows are read.
        row(list(main.getWindow().getDecorView()), 0).performClick();
        idleFor(100);
        ListView days = list(shown(main).getView());
        waitFor(rowCount(days, 5));
        assertTrue(visibleText(row(days, 0)).contains("周末去哪儿"));
        // The footer's 没有更多了 marks the five days as the whole list; n is the row index tapRow
        // taps.
        assertEquals("没有更多了", footer(days));
        tapRow(days, n);
        assertTrue(shown(main) instanceof TatabaoDetailFragment);
        ListView entries = list(shown(main).getView());
        // Two entries are awaited before returning, so callers can use rows 0 and 1 at once.
        waitFor(rowCount(entries, 2));
        return entries;
    }
}
