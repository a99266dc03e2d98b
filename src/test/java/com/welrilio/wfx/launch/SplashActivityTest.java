package com.welrilio.wfx.launch;

import static com.android.app.content.avds.AdTestSupport.ad;
import static com.android.app.content.avds.AdTestSupport.factory;
import static com.android.app.content.avds.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.app.content.avds.AdTestSupport;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.splash.SplashAdManager;
import com.android.app.content.avds.splash.SplashManager;
import com.android.ui.util.UIHandleUtil;
import com.galtenor.kxqp.ui.MainActivity;
import com.welrilio.wfx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AdTestSupport.freshProcess();
    }

    private void pullSplashConfig(int adPlat) {
        AdTestSupport.pullAdConfig(context, "{\"slots\":{\"splash_main\":{\"tag\":\"t1\",\"ty\":\"v1\","
                + "\"pull_type\":\"max\",\"sdk\":[" + ad(adPlat, "s" + adPlat, 30) + "]}},"
                + "\"factories\":[" + factory(adPlat) + "],"
                + "\"switcher\":{\"sl_1time\":30,\"sl_1minInterTime\":5}}");
    }

    /** The main screen enters the splash the way the app does at start. */
    private SplashActivity enterFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashActivity.enterSplashActivity(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static View shownAd(SplashActivity splash) {
        ViewGroup container = splash.findViewById(R.id.adsRl);
        return container.getChildCount() == 0 ? null : container.getChildAt(0);
    }

    @Test
    public void atStartLoadsShowsCountsDownAndFinishes() throws Exception {
        pullSplashConfig(17);
        SplashActivity splash = enterFromMain();
        idleUntil(() -> shownAd(splash) != null || splash.isFinishing());

        View ad = shownAd(splash);
        assertNotNull("placeholder ad shown", ad);
        assertEquals("AD", ((TextView) ad).getText().toString());
        assertFalse(splash.isFinishing());
        assertFalse("the show is remembered for the interval",
                SplashManager.getInstance().checkTimeIsOk(context, 1));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue("countdown over", splash.isFinishing());
        assertNull("back to the main screen", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aServerReplyThatIsNotAnAdConfigKeepsTheSavedSplash() throws Exception {
        pullSplashConfig(17);
        AdTestSupport.pullAdConfig(context, "{\"code\":500,\"msg\":\"busy\"}");
        SplashActivity splash = enterFromMain();
        idleUntil(() -> shownAd(splash) != null || splash.isFinishing());
        assertNotNull(shownAd(splash));
    }

    @Test
    public void skipButtonOfAPlatformThatHasOneFinishesAtOnce() throws Exception {
        pullSplashConfig(100);
        SplashActivity splash = enterFromMain();
        idleUntil(() -> shownAd(splash) != null || splash.isFinishing());
        assertNotNull(shownAd(splash));

        View skip = splash.findViewById(R.id.tv_jump);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noFillFinishesAtOnce() throws Exception {
        AdTestSupport.pullAdConfig(context, "{\"slots\":{},\"factories\":[" + factory(17) + "]}");
        SplashActivity splash = enterFromMain();
        idleUntil(splash::isFinishing);
        assertTrue(splash.isFinishing());
        assertNull(shownAd(splash));
    }

    @Test
    public void adLoadedInTheLauncherIsShownWhenMainEntersTheSplash() throws Exception {
        pullSplashConfig(17);
        // The launcher loads the main-screen splash with itself as the context.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SplashAvd[] loaded = new SplashAvd[1];
        SplashAdManager.getInstance().loadSplash(launcher, 1, avd -> loaded[0] = avd);
        idleUntil(() -> loaded[0] != null);
        assertNotNull("loaded by the launcher", loaded[0]);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UIHandleUtil.checkNeedShowMainSplash(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the launcher's ad is shown", shownAd(splash));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(splash.isFinishing());
    }
}
