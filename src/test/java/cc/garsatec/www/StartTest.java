/*
 * Checks the app's start under Robolectric. The launcher entry must be Welcome, and after three
 * seconds Welcome opens either the splash guide or MainActivity, depending on the skip flag in the
 * Realm Settings object. The guide's enter button sets that flag. Delays are driven by idleFor on
 * the main looper's clock, so the three seconds are pinned to the 100 ms step rather than waited
 * in real time.
 */
package cc.garsatec.www;

import static cc.garsatec.www.AppTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.garsatec.www.activity.MainActivity;
import cc.garsatec.www.activity.SplashScreenActivity;
import cc.garsatec.www.activity.Welcome;
import cc.garsatec.www.database.model.Settings;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start (Welcome) and the splash guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsSplashGuideAfterThreeSeconds() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Resolving a launcher intent within the app's own package checks that the manifest makes
        // Welcome the entry point, not merely that Welcome can be built.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(Welcome.class.getName(), launcher.activityInfo.name);

        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        // Back during the wait must neither finish Welcome nor cut the delay short: at 2900 ms
        // nothing has started, and the next 100 ms step (3000 ms in all) starts the guide and
        // finishes Welcome.
        welcome.onBackPressed();
        idleFor(2900);
        assertFalse(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        idleFor(100);
        assertEquals(SplashScreenActivity.class.getName(), nextScreen(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void splashGuideShowsEnterOnLastPageAndStoresTheFlag() {
        SplashScreenActivity guide = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        View enter = guide.findViewById(R.id.enter_button);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, enter.getVisibility());
        // Pages 1, 2, 3, then back to 2 and on to 3 again, so the button must hide again on
        // leaving the last page, not merely appear once; each change gets 500 ms of looper time
        // before the check.
        for (int page : new int[] {1, 2, 3, 2, 3}) {
            pager.setCurrentItem(page);
            idleFor(500);
            assertEquals("page " + page, page == 3 ? View.VISIBLE : View.INVISIBLE, enter.getVisibility());
        }

        // Back on the guide is swallowed, so the enter button is the way on.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());

        enter.performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(guide));
        assertTrue(guide.isFinishing());
        // Each getDefaultInstance is paired with close.
        Realm realm = Realm.getDefaultInstance();
        assertTrue(realm.where(Settings.class).findFirst().isSkipSplashScreen());
        realm.close();
    }

    /** Welcome's routing: the guide while the flag is unset, MainActivity once it is set. */
    @Test
    public void welcomeRoutesOnTheSkipFlag() {
        storeSkipFlag(false);
        assertEquals(SplashScreenActivity.class.getName(), welcomeRoutesTo());
        storeSkipFlag(true);
        assertEquals(MainActivity.class.getName(), welcomeRoutesTo());
    }

    /**
     * copyToRealmOrUpdate requires a primary key, so this fresh Settings, with only the flag set,
     * overwrites the stored object and returns its other fields to their defaults.
     */
    private static void storeSkipFlag(boolean skip) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Settings settings = new Settings();
        settings.setSkipSplashScreen(skip);
        realm.copyToRealmOrUpdate(settings);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 3000 ms is the delay the first test pins down, so by then Welcome has started its route.
     */
    private static String welcomeRoutesTo() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        idleFor(3000);
        return nextScreen(welcome);
    }

    /**
     * getNextStartedActivity consumes the intent it returns and gives null when nothing was
     * started, which makes this throw NullPointerException.
     */
    private static String nextScreen(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }
}
