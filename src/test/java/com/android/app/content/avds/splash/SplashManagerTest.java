package com.android.app.content.avds.splash;

import static com.android.app.content.avds.AdTestSupport.ad;
import static com.android.app.content.avds.AdTestSupport.factory;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.android.app.content.avds.AdTestSupport;
import com.welrilio.wfx.launch.VipStatusHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashManagerTest {

    private static final long MINUTE = 60_000L;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AdTestSupport.freshProcess();
    }

    /** A pulled config: a main-screen splash slot, every 30 minutes, at least 5 minutes apart. */
    private void pullConfig(String extraSwitcher) {
        AdTestSupport.pullAdConfig(context, "{\"slots\":{\"splash_main\":{\"tag\":\"t1\",\"ty\":\"v1\","
                + "\"pull_type\":\"max\",\"sdk\":[" + ad(17, "s17", 30) + "]}},"
                + "\"factories\":[" + factory(17) + "],"
                + "\"switcher\":{\"sl_1time\":30,\"sl_1minInterTime\":5" + extraSwitcher + "}}");
    }

    /** The splash show times SplashActivity keeps. */
    private SharedPreferences showTimes() {
        return context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
    }

    @Test
    public void dueAtColdStart_notForAdFreeUser_notInsideTheInterval() {
        pullConfig("");
        SplashManager.addLaunchStatus();
        assertTrue(SplashManager.isColdStart());
        assertTrue("cold start with an ad config", SplashManager.getInstance().canShowSplash(context));

        VipStatusHelper.setVipType(context, 5);
        assertFalse("ad-free member", SplashManager.getInstance().checkTimeIsOk(context, 1));
        VipStatusHelper.setVipType(context, 0);
        assertTrue(SplashManager.getInstance().checkTimeIsOk(context, 1));

        long now = System.currentTimeMillis();
        showTimes().edit().putLong("lasttime", now).putLong("main_splash_lasttime", now).commit();
        assertFalse("shown just now, 30 minute interval", SplashManager.getInstance().checkTimeIsOk(context, 1));
    }

    @Test
    public void expiredMembershipGetsTheSplashAgain() {
        pullConfig("");
        VipStatusHelper.setVipType(context, 4);
        assertTrue(SplashManager.getInstance().checkTimeIsOk(context, 1));
    }

    @Test
    public void mainSplashKeepsItsMinimumGapToAHomeSplash() {
        pullConfig("");
        showTimes().edit()
                .putLong("home_splash_lasttime", System.currentTimeMillis() - 2 * MINUTE).commit();
        assertFalse("home splash 2 minutes ago, 5 minute gap", SplashManager.getInstance().checkTimeIsOk(context, 1));
        showTimes().edit()
                .putLong("home_splash_lasttime", System.currentTimeMillis() - 6 * MINUTE).commit();
        assertTrue("home splash 6 minutes ago", SplashManager.getInstance().checkTimeIsOk(context, 1));
    }

    @Test
    public void newUserGetsNoSplashDuringTheConfiguredHours() {
        pullConfig(",\"nu_1\":24");
        PackageInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        info.firstInstallTime = System.currentTimeMillis() - 60 * MINUTE;
        assertFalse("installed an hour ago, 24 new-user hours", SplashManager.getInstance().checkTimeIsOk(context, 1));
    }
}
