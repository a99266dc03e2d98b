package com.galtenor.kxqp.user;

import static com.galtenor.kxqp.HostApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * BoundEmailActivity with the backend stand-in. Its email format check is a hidden (blanked)
 * pattern that no email matches, so binding an email is refused before any request. Unbinding the
 * bound email goes through: the code the server mailed to it confirms it, and the server and the
 * app then no longer hold the email.
 */
@RunWith(RobolectricTestRunner.class)
public class BoundEmailTest {
    private static final String EMAIL = "me@example.com";
    private static final String PHONE = "13800138000";
    private BackendServer server;
    private Application app;
    private SharedPreferences user;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        user = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bindingAnEmailIsRefusedBeforeAnyRequest() {
        BoundEmailActivity activity = signedInScreen(server.addUser(PHONE), "");
        ((EditText) activity.findViewById(R.id.et_input_email)).setText(EMAIL);
        activity.findViewById(R.id.tv_get_identify_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.email_format_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received(BackendServer.EMAIL_IDENTIFY_CODE).isEmpty());
        assertNull(server.ridOf(EMAIL));
    }

    @Test
    public void theMailedCodeUnbindsTheEmail() throws Exception {
        int rid = server.addUser(PHONE);
        server.bindAccount(EMAIL, rid);
        BoundEmailActivity activity = signedInScreen(rid, EMAIL);
        activity.findViewById(R.id.tv_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        SharedPreferences codes = app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        waitFor(() -> codes.getString("MSG_CODE_" + EMAIL, null));
        ((EditText) activity.findViewById(R.id.et_input_identify_code)).setText(server.codeSentTo(EMAIL));
        activity.findViewById(R.id.tv_sure).performClick();

        waitFor(activity::isFinishing);
        assertNull(server.ridOf(EMAIL));
        assertEquals(Integer.valueOf(rid), server.ridOf(PHONE));
        assertEquals("", user.getString(CommonData.USER_EMAIL, null));
        assertEquals(app.getString(R.string.msg_unbound_success), ShadowToast.getTextOfLatestToast());
    }

    private BoundEmailActivity signedInScreen(int rid, String email) {
        user.edit().putString("USER_NAME", PHONE).putInt("USER_ID", rid)
                .putBoolean(CommonData.USER_STATUS, true).putString(CommonData.USER_EMAIL, email).commit();
        return Robolectric.buildActivity(BoundEmailActivity.class).setup().get();
    }
}
