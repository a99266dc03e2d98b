package com.galtenor.kxqp.ui;

import static com.galtenor.kxqp.HostApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.android.app.ui.MessageSettingActivity;
import com.galtenor.kxqp.SharePreferredActivity;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.pay.share.ShareForRegister;
import com.galtenor.kxqp.stream.JrttContentActivity;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.user.SecretPwdResetActivity;
import com.galtenor.kxqp.user.UserCannelationAcountActivity;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's options menu opens each of the app's pages and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachItemOpensItsPageOrDialog() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = waitFor(() -> shadowOf(home).getOptionsMenu());
        assertTrue("signed out: sign-in is offered", menu.findItem(R.id.menu_login).isVisible());

        int[] items = {R.id.menu_login, R.id.menu_privacy_setting, R.id.menu_speed_mode,
                R.id.menu_style_setting, R.id.menu_task_white_list, R.id.menu_ranking, R.id.menu_news,
                R.id.menu_message_setting, R.id.menu_customer_center, R.id.menu_contact,
                R.id.menu_share_app, R.id.menu_invite_code, R.id.menu_lock_password,
                R.id.menu_cancel_account};
        Class<?>[] pages = {LoginActivity.class, PrivacySettingActivity.class, SpeedModeActivity.class,
                StyleSettingActivity.class, TaskManagerWhiteListActivity.class, ContainActivity.class,
                JrttContentActivity.class, MessageSettingActivity.class, CustomerConsultActivity.class,
                ContactActivity.class, SharePreferredActivity.class, ShareForRegister.class,
                SecretPwdResetActivity.class, UserCannelationAcountActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(menu.performIdentifierAction(items[i], 0));
            assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(menu.performIdentifierAction(R.id.menu_vip, 0));
        assertEquals(GameUtil.getVipIntent(home).getComponent(), shadowOf(home).getNextStartedActivity().getComponent());

        assertTrue(menu.performIdentifierAction(R.id.menu_free_trial, 0));
        waitFor(() -> server.received(BackendServer.FREE_TRIAL).size() == 1);
        // The app and phone info dialog: DiagnosticsPageTest opens it from this menu.
    }
}
