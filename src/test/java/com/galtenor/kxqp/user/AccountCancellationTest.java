package com.galtenor.kxqp.user;

import static com.galtenor.kxqp.HostApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LoadingDialog;
import com.welrilio.wfx.R;
import com.welrilio.wfx.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Cancelling the signed-in account through UserCannelationAcountActivity (opened from the home's
 * menu): the backend stand-in removes the user and the home signs the user out on the phone; a wrong password is refused before any request; a user the server does not
 * know is not cancelled and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCancellationTest {
    private static final String PHONE = "13800138000";
    private static final String PWD = "secret1";
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theRightPasswordCancelsTheAccountOnTheServerAndTheHomeSignsOut() throws Exception {
        signIn(server.addUser(PHONE));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(home).getOptionsMenu()).performIdentifierAction(R.id.menu_cancel_account, 0);
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        UserCannelationAcountActivity activity =
                Robolectric.buildActivity(UserCannelationAcountActivity.class, opened).setup().get();
        confirm(activity, PWD);

        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(server.hasUser(PHONE));
        assertEquals(app.getString(R.string.cancellation_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received(BackendServer.CANCELLATION).get(0).contains("\"pwd\":\"" + PWD + "\""));

        shadowOf(home).receiveResult(opened, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        SharedPreferences user = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertFalse(user.getBoolean(CommonData.USER_STATUS, true));
        assertEquals("no_username", user.getString("USER_NAME", ""));
        assertEquals("", user.getString("USER_P002", null));
    }

    @Test
    public void aWrongPasswordIsRefusedBeforeAnyRequest() {
        UserCannelationAcountActivity activity = signedInScreen(server.addUser(PHONE));
        confirm(activity, "wrong12");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.user_pwd_be_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(server.received(BackendServer.CANCELLATION).isEmpty());
        assertTrue(server.hasUser(PHONE));
    }

    @Test
    public void anAccountTheServerDoesNotKnowStaysOpen() throws Exception {
        int rid = server.addUser(PHONE);
        UserCannelationAcountActivity activity = signedInScreen(rid + 1);
        confirm(activity, PWD);

        waitFor(() -> !LoadingDialog.getInstance().isShowing());
        assertEquals(1, server.received(BackendServer.CANCELLATION).size());
        assertFalse(activity.isFinishing());
        assertTrue(server.hasUser(PHONE));
    }

    private void signIn(int rid) {
        app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", PHONE).putString("USER_P002", PWD).putInt("USER_ID", rid)
                .putString(CommonData.USER_PHONENUMBER, PHONE)
                .putBoolean(CommonData.USER_STATUS, true).commit();
    }

    private UserCannelationAcountActivity signedInScreen(int rid) {
        signIn(rid);
        return Robolectric.buildActivity(UserCannelationAcountActivity.class).setup().get();
    }

    private static void confirm(Activity activity, String password) {
        ((EditText) activity.findViewById(R.id.et_input_password)).setText(password);
        activity.findViewById(R.id.ll_check_box_never_remind).performClick();
        activity.findViewById(R.id.tv_canncelation_button).performClick();
    }
}
