/*
 * Cold-starts the app from its manifest launcher entry under Robolectric and prints each screen's
 * class and visible text until the home feed has rows. The API server is chosen first, because the
 * proxy properties it sets must exist before any activity makes a request. Control then passes
 * from screen to screen through startNext, which builds whatever activity the current one started
 * last. The main looper's clock is advanced to deliver delayed starts and network answers.
 */
package cc.garsatec.www;

import static cc.garsatec.www.AppTestSupport.idleFor;
import static cc.garsatec.www.AppTestSupport.startNext;
import static cc.garsatec.www.AppTestSupport.visibleText;
import static cc.garsatec.www.AppTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a person would, from its manifest launcher (App, then the launcher activity), against the
 * API server on -Dapi.port (or one started here), and prints each screen it reaches up to the home feed.
 * Run: mvn -q test -Dtest=AppStartRun -Dapi.port=8080
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartRun {
    @Test
    public void run() throws Exception {
        AppTestSupport.useApiServer();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package restriction makes this resolve only this app's launcher activity, the one a
        // home screen would open.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Activity screen = (Activity) Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        print(screen);
        // Three seconds of looper time lets the launcher screen's delayed start fire, so startNext
        // has an intent to build.
        idleFor(3000);
        screen = startNext(screen);
        print(screen);
        final ViewPager guide = (ViewPager) screen.findViewById(R.id.viewPager);
        if (guide != null) {
            // The guide is shown only when this pager exists; its last page holds the enter button
            // a person would reach.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            screen.findViewById(R.id.enter_button).performClick();
            screen = startNext(screen);
            print(screen);
        }
        final Activity main = screen;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView feed = (ListView) main.findViewById(android.R.id.list);
                // The wrapped adapter's count leaves out header and footer views, so above zero
                // means at least one feed item has arrived.
                return feed != null && feed.getAdapter() != null
                        && ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter().getCount() > 0;
            }
        });
        print(main);
    }

    private static void print(Activity screen) {
        System.out.println("[" + screen.getClass().getSimpleName() + "] "
                + visibleText(screen.getWindow().getDecorView()));
    }
}
