package cc.garsatec.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cc.garsatec.www.activity.SplashScreenActivity;
import cc.garsatec.www.activity.Welcome;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsSplashGuideAfterThreeSeconds() {
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
    }
}
