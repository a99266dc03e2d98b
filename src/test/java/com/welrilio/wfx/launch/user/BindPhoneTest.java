package com.welrilio.wfx.launch.user;

import static com.galtenor.kxqp.HostApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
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
 * Binding a phone to the signed-in user through BoundPhoneActivity with the SMS code the backend
 * stand-in sent: the server then knows the phone as that user's; a phone that is another user's
 * is refused and the local account is left as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
    private static final String ACCOUNT = "me@example.com";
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
    public void theSentCodeBindsThePhoneToTheUser() throws Exception {
        int rid = server.addUser(ACCOUNT);
        BoundPhoneActivity activity = signedInScreen(rid);
        bind(activity);

        waitFor(activity::isFinishing);
        assertEquals(Integer.valueOf(rid), server.ridOf(PHONE));
        assertEquals(PHONE, user.getString(CommonData.USER_PHONENUMBER, ""));
        assertEquals(PHONE, user.getString("USER_NAME", ""));
        assertEquals(app.getString(R.string.user_bound_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhoneThatIsAnotherUsersIsRefused() throws Exception {
        int other = server.addUser(PHONE);
        BoundPhoneActivity activity = signedInScreen(server.addUser(ACCOUNT));
        bind(activity);

        String refused = app.getString(R.string.user_phone_has_bound_other);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(Integer.valueOf(other), server.ridOf(PHONE));
        assertEquals(ACCOUNT, user.getString("USER_NAME", ""));
        assertTrue(user.getString(CommonData.USER_PHONENUMBER, "").isEmpty());
    }

    @Test
    public void aNumberChangedWhileTheCodeIsOnItsWayIsNotBoundWithThatCode() throws Exception {
        String changed = "13900139000";
        BoundPhoneActivity activity = signedInScreen(server.addUser(ACCOUNT));
        EditText phone = activity.findViewById(R.id.et_input_phone_number);
        phone.setText(PHONE);
        activity.findViewById(R.id.tv_get_indentify_code).performClick();
        phone.setText(changed);
        SharedPreferences codes = app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        waitFor(() -> !codes.getAll().isEmpty());
        ((EditText) activity.findViewById(R.id.et_input_identify_code)).setText(server.codeSentTo(PHONE));
        activity.findViewById(R.id.tv_bound_phone_num).performClick();

        assertEquals(app.getString(R.string.user_get_code_error), ShadowToast.getTextOfLatestToast());
        assertNull(server.ridOf(changed));
    }

    private BoundPhoneActivity signedInScreen(int rid) {
        user.edit().putString("USER_NAME", ACCOUNT).putInt("USER_ID", rid)
                .putBoolean(CommonData.USER_STATUS, true).commit();
        return Robolectric.buildActivity(BoundPhoneActivity.class).setup().get();
    }

    /** Types the phone, asks for a code, types the code the server sent, and submits. */
    private void bind(BoundPhoneActivity activity) throws Exception {
        ((EditText) activity.findViewById(R.id.et_input_phone_number)).setText(PHONE);
        activity.findViewById(R.id.tv_get_indentify_code).performClick();
        SharedPreferences codes = app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        waitFor(() -> codes.getString("MSG_CODE_" + PHONE, null));
        ((EditText) activity.findViewById(R.id.et_input_identify_code)).setText(server.codeSentTo(PHONE));
        activity.findViewById(R.id.tv_bound_phone_num).performClick();
    }
}
