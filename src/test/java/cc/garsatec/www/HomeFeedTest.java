/*
 * Drives the home feed in MainActivity under Robolectric: it waits for the server's index to fill
 * the feed, then checks how items are grouped into rows of each view type, taps rows to switch
 * fragments, feeds built answers through the feed's private callback and pulls to refresh. The
 * static helpers are shared with other tests. They find the shown ListView by walking the view
 * tree, read its data adapter past any header wrapper, and scroll until a wanted row has a child
 * view. Every step that posts work is followed by idleFor or waitFor, so the main looper and the
 * replies get to run before anything is asserted.
 */
package cc.garsatec.www;

import static cc.garsatec.www.AppTestSupport.idleFor;
import static cc.garsatec.www.AppTestSupport.visibleText;
import static cc.garsatec.www.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import cc.garsatec.www.activity.LoginActivity;
import cc.garsatec.www.activity.MainActivity;
import cc.garsatec.www.fragment.ArticlePagersFragment;
import cc.garsatec.www.fragment.HomePageFragment;
import cc.garsatec.www.fragment.TatabaoListFragment;
import cc.garsatec.www.network.model.IndexItem;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Callback;
import retrofit2.Response;

/** The home feed, and the helpers the article and Tatabao tests share. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Test
    public void feedRowsFlipAndOpenTheTappedCategory() throws Exception {
        // openFeed returns only once the feed has data rows, so the counts below describe the
        // server's index and not a half-loaded list.
        final MainActivity main = openFeed();
        ListView feed = list(main.getWindow().getDecorView());
        Adapter rows = rows(feed);
        assertEquals(5, rows.getCount());
        // One expected view type per data row; the two type-2 rows are grid rows like the one
        // checked next.
        int[] types = {1, 2, 2, 3, 1};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], rows.getItemViewType(i));
        }
        // In a grid row the cell titles show in order, joined by " | ".
        assertTrue(visibleText(row(feed, 1)).contains("纸杯做的城市 | 清晨的渔港 | 猫咪的十种睡姿"));

        // The grid row holds six ViewFlipper cells, grid1 to grid6, looked up on the second data
        // row.
        final ViewFlipper[] cells = new ViewFlipper[6];
        int[] cellIds = {R.id.grid1, R.id.grid2, R.id.grid3, R.id.grid4, R.id.grid5, R.id.grid6};
        for (int i = 0; i < 6; i++) {
            cells[i] = (ViewFlipper) row(feed, 1).findViewById(cellIds[i]);
        }
        // Nothing here flips a cell, so this wait only ends once some cell has moved off its first
        // child by itself.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ViewFlipper cell : cells) {
                    if (cell.getDisplayedChild() != 0) {
                        return true;
                    }
                }
                return false;
            }
        });

        // A tap on the first row (type 1) opens TatabaoListFragment, and back must restore the
        // feed fragment.
        row(feed, 0).performClick();
        idleFor(100);
        assertTrue(shown(main) instanceof TatabaoListFragment);
        main.onBackPressed();
        idleFor(100);
        assertTrue(shown(main) instanceof HomePageFragment);

        // A tap on one cell of a grid row opens the article pager rather than the whole row's
        // target.
        row(feed, 1).findViewById(R.id.grid3).performClick();
        idleFor(100);
        assertTrue(shown(main) instanceof ArticlePagersFragment);
        ArticleTest.channelList(main, 2);
        main.onBackPressed();
        idleFor(100);
        assertTrue(shown(main) instanceof HomePageFragment);
    }

    @Test
    public void itemsBecomeRowsByRunsAndAPullReloads() throws Exception {
        MainActivity main = openFeed();
        final ListView feed = list(main.getWindow().getDecorView());
        // Fifteen items, t0 to t14. The lone "1" becomes row t0. The six "3"s share one type-2
        // row. The two "1"s at t7 and t8 make a single row showing only "t7". The six "4"s make
        // one type-3 row.
        answer(main, "1", "3", "3", "3", "3", "3", "3", "1", "1", "4", "4", "4", "4", "4", "4");
        Adapter rows = rows(feed);
        assertEquals(4, rows.getCount());
        int[] types = {1, 2, 1, 3};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], rows.getItemViewType(i));
        }
        assertEquals("t0", visibleText(row(feed, 0)));
        assertEquals("t1 | t2 | t3 | t4 | t5 | t6", visibleText(row(feed, 1)));
        assertEquals("t7", visibleText(row(feed, 2)));

        // The pull reloads from the server and replaces the built answer, so the count goes back
        // to the five rows of the first test.
        pull(feed);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(feed).getCount() == 5;
            }
        });
        assertEquals("塔塔报：每天三分钟", visibleText(row(feed, 0)));
    }

    @Test
    public void unknownCategoriesGetNoRowAndShortRunsLeaveCellsEmpty() throws Exception {
        MainActivity main = openFeed();
        ListView feed = list(main.getWindow().getDecorView());
        // Neither "5" item gets a row. The two "2"s share one row, "t1 | t2". The single "4" fills
        // one cell of its row, and the empty cells add no separators, so the row reads "t3".
        answer(main, "5", "2", "2", "4", "5");
        assertEquals(2, rows(feed).getCount());
        assertEquals("t1 | t2", visibleText(row(feed, 0)));
        assertEquals("t3", visibleText(row(feed, 1)));
    }

    /** Hands the shown feed an answer of one item of each given category, titled t0, t1, ... */
    private static void answer(MainActivity main, String... categories) throws Exception {
        // The callback is read by reflection from the shown HomePageFragment, so it depends on
        // that field's name staying "mIndexDataCallback".
        Field field = HomePageFragment.class.getDeclaredField("mIndexDataCallback");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Callback<IndexItem[]> callback = (Callback<IndexItem[]>) field.get(shown(main));
        // For instance, answer(main, "5", "2") builds
        // [{"category_ID":"5","channel_ID":"0","title":"t0"},{"category_ID":"2","channel_ID":"1","title":"t1"}].
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < categories.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"category_ID\":\"").append(categories[i])
                    .append("\",\"channel_ID\":\"").append(i).append("\",\"title\":\"t").append(i).append("\"}");
        }
        // The callback is called with a null Call, so it has to build rows from the response
        // alone; idleFor then lets the posted list update run.
        callback.onResponse(null, Response.success(new Gson().fromJson(json.append("]").toString(), IndexItem[].class)));
        idleFor(100);
    }

    /** Starts MainActivity as the splash guide does and waits for the feed's rows. */
    static MainActivity openFeed() throws Exception {
        // The test server is chosen before the activity is built, so calls made while the activity
        // is set up already go to it.
        AppTestSupport.useApiServer();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView feed = list(main.getWindow().getDecorView());
                // The list or its adapter may still be missing while the feed loads, so each is
                // checked before the row count.
                return feed != null && feed.getAdapter() != null && rows(feed).getCount() > 0;
            }
        });
        return main;
    }

    /** Signs in the seed user through LoginActivity, as a person would. */
    static void signIn() throws Exception {
        AppTestSupport.useApiServer();
        // The phone and password fields are filled and submitted. Sign-in counts as done once
        // LoginActivity starts any next activity.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
    }

    /** The fragment MainActivity now shows. */
    static Fragment shown(MainActivity main) {
        // Returns the first visible fragment in the manager's order, or null when none is visible.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /** The first shown list under the view (a pull-to-refresh list's inner list). */
    static ListView list(View view) {
        // The search is depth-first and skips lists that are not shown, so a hidden list in
        // another tab is never returned.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = list(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when it has headers or footers, so
     * this unwraps it to count and type only data rows.
     */
    static Adapter rows(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    /** The shown view of data row n (headers not counted), scrolled to as a finger would. */
    static View row(ListView list, int n) {
        // For example, with one header row(list, 2) is position 3. If position 1 is first visible,
        // child 2 is returned. The list scrolls half a height at a time, at most 50 steps each
        // way; if the row is still off screen, getChildAt gives null.
        int position = n + list.getHeaderViewsCount();
        for (int i = 0; i < 50 && position > list.getLastVisiblePosition(); i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        for (int i = 0; i < 50 && position < list.getFirstVisiblePosition(); i++) {
            list.scrollListBy(-list.getHeight() / 2);
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps data row n of the list (a tap on a row goes to the list's item click). */
    static void tapRow(ListView list, int n) {
        View row = row(list, n);
        int position = n + list.getHeaderViewsCount();
        // The position passed counts headers, which matches what the list's item click listener
        // receives.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idleFor(100);
    }

    /** Drags the pull-to-refresh list down from its top and lets go. */
    static void pull(ListView list) {
        // The touches go to the list's grandparent, the pull-to-refresh layout, because that
        // layout handles the drag.
        View ptr = (View) list.getParent().getParent();
        // Asking for data row minus the header count means position 0, which scrolls the list to
        // its top so a downward drag can start a pull.
        row(list, -list.getHeaderViewsCount());
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The finger goes down at y 10 and moves to 300 in steps 20 ms apart, a 290-pixel drag,
        // then lifts at 200 ms.
        int[] ys = {10, 40, 60, 200, 300};
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        // The second of idle time lets the release animation finish and the reload request go out.
        idleFor(1000);
    }
}
