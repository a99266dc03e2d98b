package com.welrilio.wfx.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.android.app.content.avds.AdTestSupport;
import com.galtenor.kxqp.AppWork;
import com.welrilio.wfx.R;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The free VIP trial the server grants is on until its end time, then off. */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialTest {
    private BackendServer server;
    private Application app;
    private Activity page;
    private final List<Integer> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ContextHolder.class, "application", null);
        ReflectionHelpers.setStaticField(FreeTrialChecker.class, "instance", null);
        ReflectionHelpers.setStaticField(FreeTrialUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(FreeVipDialogManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PhoneInfoUser.class, "aid", null);
        VipStatusHelper.resetCache();
        // The phone's Android id, which the app sends as the device's aid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        ReflectionHelpers.setStaticField(PhoneInfoUser.class, "aid", null);
    }

    /** The "try 3-day VIP" request, run until its loading dialog has closed with a toast. */
    private int askForTrial() throws Exception {
        int before = answers.size();
        FreeVipDialogManager.getInstance().openTryThreeDayVip(page, answers::add);
        AdTestSupport.idleUntil(() -> answers.size() > before);
        AppWork.settleFor(1);
        return answers.get(before);
    }

    @Test
    public void grantedTrialIsVipUntilItsEndAndIsNotGrantedAgain() throws Exception {
        server.setTrialSeconds(2);

        assertEquals(FreeVipRequest.STATUS_GRANTED, askForTrial());
        assertEquals(app.getString(R.string.get_vip_success), ShadowToast.getTextOfLatestToast());
        assertTrue(PayUtil.isTrialVip(app));
        assertEquals(1, server.received(BackendServer.FREE_TRIAL).size());
        assertTrue(server.received(BackendServer.FREE_TRIAL).get(0).contains("\"type\":\"free\""));

        long end = SpHelper.getLong(app, "alipay", "trial_endTime", 0L);
        while (System.currentTimeMillis() / 1000 < end) {
            Thread.sleep(100);
        }
        boolean[] checked = new boolean[1];
        boolean[] expired = new boolean[1];
        FreeTrialUtil.getInstance(app).checkAllFreeTimeout(new AppLockChecker.FreeTrialCallback() {
            @Override
            public void onVipTrialExpired() {
                expired[0] = true;
            }

            @Override
            public void onVipTrialChecked(boolean before, boolean after) {
                checked[0] = true;
            }
        });
        AdTestSupport.idleUntil(() -> checked[0]);
        assertTrue("the expiry check ended the trial", expired[0]);
        assertFalse(FreeTrialChecker.getInstance(app).isVipTrial());
        assertFalse(PayUtil.isTrialVip(app));

        assertEquals(FreeVipRequest.STATUS_NOT_GRANTED, askForTrial());
        assertEquals(app.getString(R.string.free_trial_toast_2), ShadowToast.getTextOfLatestToast());
        assertFalse(PayUtil.isTrialVip(app));
    }
}
