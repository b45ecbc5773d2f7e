/*
 * Drives MainActivity's four tabs against the in-process API server. It first waits for a dialog
 * to show and closes it with its cancel button. Each tab is then tapped in turn, and the test
 * checks that its fragment is visible with the expected title while every other fragment in
 * fragment_root is hidden. The home tab comes last, so switching back to it from another tab is
 * covered before the two-press exit is checked.
 */
package cc.garsatec.www;

import static cc.garsatec.www.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cc.garsatec.www.activity.MainActivity;
import cc.garsatec.www.fragment.CommunityFragment;
import cc.garsatec.www.fragment.GoodSttufFragment;
import cc.garsatec.www.fragment.HomePageFragment;
import cc.garsatec.www.fragment.MineFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The four tabs, and back on MainActivity (HomeFeedTest pops pushed screens with back). */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Test
    public void tabsShowTheirFragmentsAndBackTwiceExits() throws Exception {
        // The HTTP proxy settings route the app's requests to the server; the looper is then run
        // until the dialog is showing.
        AppTestSupport.useApiServer();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog update = ShadowDialog.getLatestDialog();
                return update != null && update.isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();

        // Each call taps the tab, then checks visibility, title and that the others in the
        // container are hidden.
        assertShown(main, GoodSttufFragment.class, R.id.tab_good_sttuf, "良品");
        assertShown(main, CommunityFragment.class, R.id.tab_community, "社区");
        assertShown(main, MineFragment.class, R.id.tab_mine, "我的");
        assertShown(main, HomePageFragment.class, R.id.tab_home_page, "Garsatec");

        // The first back only shows the toast and keeps the activity; the second one finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出阿里塔", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Another fragment passes if it is the shown one, sits in a container other than
     * fragment_root, or is hidden, so fragments outside the tab container cannot fail the check.
     */
    private static <T extends Fragment> T assertShown(MainActivity main, Class<T> type, int tab, String title) {
        main.findViewById(tab).performClick();
        T shown = find(main, type);
        assertTrue(type.getSimpleName(), shown.isVisible());
        assertEquals(title, title(shown));
        for (Fragment other : main.getSupportFragmentManager().getFragments()) {
            assertTrue(other == shown || other.getId() != R.id.fragment_root || other.isHidden());
        }
        return shown;
    }

    /**
     * Gives the first fragment of that class among those the support manager holds, or fails
     * naming the class when the tab added none.
     */
    private static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Reads the R.id.title TextView inside the fragment's own view, so each tab's fragment must
     * have one.
     */
    private static String title(Fragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.title)).getText().toString();
    }
}
