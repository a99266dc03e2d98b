package com.welrilio.wfx.launch;

import static com.android.app.content.avds.AdTestSupport.ad;
import static com.android.app.content.avds.AdTestSupport.factory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.android.app.content.avds.AdTestSupport;
import com.galtenor.kxqp.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PullSplashOrInsertAdTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicBoolean jumped = new AtomicBoolean();
    private MainActivity main;

    @Before
    public void setUp() {
        AdTestSupport.freshProcess();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The home-return slots of a pulled config; splashInterval -1 turns the home splash off. */
    private void pullHomeConfig(String slots, int splashInterval) {
        AdTestSupport.pullAdConfig(context, "{\"slots\":{" + slots + "},"
                + "\"factories\":[" + factory(17) + "],"
                + "\"switcher\":{\"sl_4time\":" + splashInterval + ",\"interstitial_4time\":0}}");
    }

    private Intent returnFromClone() {
        SplashActivity.pullSplashOrInsertAd(main, 4, () -> jumped.set(true));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeReturnStartsTheSplashOnlyWhenAnAdIsDue() {
        pullHomeConfig("\"splash_home\":{\"tag\":\"t\",\"sdk\":[" + ad(17, "h17", 30) + "]}", 0);

        Intent intent = returnFromClone();
        assertNotNull("home splash due", intent);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("position", -1));
        assertEquals("home", intent.getStringExtra("from"));
        assertFalse(intent.hasExtra("interstitial_position"));
        assertFalse(jumped.get());

        VipStatusHelper.setVipType(context, 5);
        assertNull("ad-free member", returnFromClone());
        assertFalse(jumped.get());
    }

    @Test
    public void dueInterstitialAloneStartsTheSplashScreenAfterTheCallersJump() {
        pullHomeConfig("\"insert_home\":{\"tag\":\"t\",\"sdk\":[" + ad(17, "i17", 30) + "]}", -1);

        Intent intent = returnFromClone();
        assertNotNull("interstitial due", intent);
        assertEquals(4, intent.getIntExtra("interstitial_position", -1));
        assertFalse("home splash is off", intent.hasExtra("position"));
        assertTrue(jumped.get());
    }
}
