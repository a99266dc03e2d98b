package com.galtenor.kxqp.ui;

import static com.galtenor.kxqp.HostApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.welrilio.wfx.R;
import com.welrilio.wfx.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home's sign-in check on resume (user/loginStatus through LoginStatusCallback): an expired
 * VIP is asked to renew once, an account signed in on another device is signed out with a notice,
 * an account the server no longer has is signed out with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSignInCheckTest {
    private static final String PHONE = "13800138000";
    private final Application app = RuntimeEnvironment.getApplication();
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
    public void anExpiredVipIsAskedToRenewOnce() throws Exception {
        ActivityController<MainActivity> home = signedInHome(server.recordVip(PHONE, 4, "0"));
        Dialog renew = waitFor(ShadowDialog::getLatestDialog);
        assertEquals(app.getString(R.string.vip_has_due_time), message(renew));
        renew.findViewById(R.id.alert_left).performClick();

        home.pause().resume();
        waitFor(() -> server.received(BackendServer.LOGIN_STATUS).size() == 2);
        // The answer reaches the main thread shortly after the server has the request.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertSame(renew, ShadowDialog.getLatestDialog());
        assertFalse(renew.isShowing());
    }

    /** The check stores the VIP end date the server holds. */
    @Test
    public void theCheckKeepsTheServersVipEndDate() throws Exception {
        signedInHome(server.recordVip(PHONE, 1, "1893499200"));
        waitFor(() -> "1893499200".equals(app.getSharedPreferences("alipay", 0).getString("vip_validity_time", null)));
    }

    @Test
    public void anAccountSignedInOnAnotherDeviceIsSignedOutWithANotice() throws Exception {
        signedInHome(server.recordLogin(PHONE, "another-phone"));
        Dialog offline = waitFor(ShadowDialog::getLatestDialog);
        assertEquals(app.getString(R.string.force_off_line), message(offline));
        assertTrue(offline.isShowing());
        assertFalse(user().getBoolean(CommonData.USER_STATUS, true));
    }

    @Test
    public void anAccountTheServerNoLongerHasIsSignedOut() throws Exception {
        signedInHome(server.addUser(PHONE) + 1);
        waitFor(() -> !user().getBoolean(CommonData.USER_STATUS, true));
        assertEquals(app.getString(R.string.can_not_find_current_useing_account), ShadowToast.getTextOfLatestToast());
        assertEquals("no_username", user().getString("USER_NAME", ""));
    }

    private SharedPreferences user() {
        return app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    private ActivityController<MainActivity> signedInHome(int rid) {
        user().edit().putString("USER_NAME", PHONE).putInt("USER_ID", rid)
                .putBoolean(CommonData.USER_STATUS, true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alert_content)).getText().toString();
    }
}
