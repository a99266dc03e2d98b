package com.galtenor.kxqp.user;

import static com.galtenor.kxqp.HostApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

/**
 * Login with a phone number and the SMS code the backend stand-in sent, through LoginActivity and
 * UserAccountUtil; and the refusals: an empty number, a wrong code, a code already used.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13800138000";
    private BackendServer server;
    private Application app;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPhoneAndTheCodeTheServerSentLogIn() throws Exception {
        requestCode(PHONE);
        String code = server.codeSentTo(PHONE);
        type(R.id.login_code_input, code);
        activity.findViewById(R.id.login_submit).performClick();

        waitFor(activity::isFinishing);
        SharedPreferences user = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertTrue(user.getBoolean(CommonData.USER_STATUS, false));
        assertEquals(PHONE, user.getString("USER_NAME", ""));
        assertEquals(PHONE, user.getString(CommonData.USER_PHONENUMBER, ""));
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received(BackendServer.LOGIN).get(0).contains("\"pwd\":\"" + code + "\""));
    }

    @Test
    public void aWrongCodeIsRefusedWithTheCodesMessage() throws Exception {
        requestCode(PHONE);
        String wrong = server.codeSentTo(PHONE).equals("000000") ? "111111" : "000000";
        type(R.id.login_code_input, wrong);
        activity.findViewById(R.id.login_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.user_get_code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(server.received(BackendServer.LOGIN).isEmpty());
    }

    @Test
    public void anEmptyNumberIsRefusedBeforeAnyRequest() {
        activity.findViewById(R.id.login_get_code).performClick();
        activity.findViewById(R.id.login_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.user_input_phone_number), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received(BackendServer.IDENTIFY_CODE).isEmpty());
        assertTrue(server.received(BackendServer.LOGIN).isEmpty());
    }

    @Test
    public void aCodeOnceUsedDoesNotLogInAgain() throws Exception {
        requestCode(PHONE);
        String code = server.codeSentTo(PHONE);
        type(R.id.login_code_input, code);
        activity.findViewById(R.id.login_submit).performClick();
        waitFor(activity::isFinishing);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.login_phone_input)).setText(PHONE);
        ((EditText) again.findViewById(R.id.login_code_input)).setText(code);
        again.findViewById(R.id.login_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.user_get_code_has_died), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received(BackendServer.LOGIN).size());
    }

    @Test
    public void aCodeTheServerDidNotIssueIsRefusedByIt() throws Exception {
        // The app's own check passes (the code is kept as if received); the server's does not.
        app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE).edit()
                .putString("MSG_CODE_" + PHONE, "123456")
                .putLong("MSG_TIME_" + PHONE, System.currentTimeMillis()).commit();
        type(R.id.login_phone_input, PHONE);
        type(R.id.login_code_input, "123456");
        activity.findViewById(R.id.login_submit).performClick();

        String refused = app.getString(R.string.check_account_pwd);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
                .getBoolean(CommonData.USER_STATUS, false));
    }

    /** Types the phone and asks for a code; returns once the app has kept the code it got. */
    private void requestCode(String phone) throws Exception {
        type(R.id.login_phone_input, phone);
        activity.findViewById(R.id.login_get_code).performClick();
        SharedPreferences codes = app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        waitFor(() -> codes.getString("MSG_CODE_" + phone, null));
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
