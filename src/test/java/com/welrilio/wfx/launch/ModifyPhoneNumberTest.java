package com.welrilio.wfx.launch;

import static com.galtenor.kxqp.HostApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Changing the signed-in user's phone through ModifyPhoneNumberActivity, confirmed with the code
 * the backend stand-in sent to the bound email: a wrong code is refused; with the right one the
 * server moves the user's phone binding and the app keeps the new phone. A phone that is another
 * user's is refused by the server and nothing changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPhoneNumberTest {
    private static final String EMAIL = "me@example.com";
    private static final String OLD_PHONE = "13800138000";
    private static final String NEW_PHONE = "13900139000";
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
    public void theEmailedCodeMovesThePhoneToTheNewNumber() throws Exception {
        int rid = server.addUser(OLD_PHONE);
        ModifyPhoneNumberActivity activity = signedInScreen(rid);
        requestCode(activity);

        enterCode(activity, "000000".equals(server.codeSentTo(EMAIL)) ? "111111" : "000000");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_code_wrong).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_input_phone_num).getVisibility());
        enterCode(activity, server.codeSentTo(EMAIL));
        confirmNewPhone(activity);

        waitFor(activity::isFinishing);
        assertEquals(Integer.valueOf(rid), server.ridOf(NEW_PHONE));
        assertNull(server.ridOf(OLD_PHONE));
        assertEquals(NEW_PHONE, user.getString(CommonData.USER_PHONENUMBER, ""));
        assertEquals(NEW_PHONE, user.getString("USER_NAME", ""));
        assertEquals(app.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhoneThatIsAnotherUsersIsRefused() throws Exception {
        int other = server.addUser(NEW_PHONE);
        int rid = server.addUser(OLD_PHONE);
        ModifyPhoneNumberActivity activity = signedInScreen(rid);
        requestCode(activity);
        enterCode(activity, server.codeSentTo(EMAIL));
        confirmNewPhone(activity);

        waitFor(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(Integer.valueOf(other), server.ridOf(NEW_PHONE));
        assertEquals(Integer.valueOf(rid), server.ridOf(OLD_PHONE));
        assertEquals(OLD_PHONE, user.getString(CommonData.USER_PHONENUMBER, ""));
    }

    @Test
    public void aFailedChangeRequestClosesTheLoadingDialog() throws Exception {
        ModifyPhoneNumberActivity activity = signedInScreen(server.addUser(OLD_PHONE));
        requestCode(activity);
        enterCode(activity, server.codeSentTo(EMAIL));
        server.stop();
        confirmNewPhone(activity);

        String failed = app.getString(R.string.server_exception);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoadingDialog.getInstance().isShowing());
        assertEquals(OLD_PHONE, user.getString(CommonData.USER_PHONENUMBER, ""));
    }

    /** A user signed in with OLD_PHONE and EMAIL bound, on the screen UserInfoEditActivity opens. */
    private ModifyPhoneNumberActivity signedInScreen(int rid) {
        server.bindAccount(EMAIL, rid);
        user.edit().putString("USER_NAME", OLD_PHONE).putInt("USER_ID", rid)
                .putBoolean(CommonData.USER_STATUS, true).putString(CommonData.USER_PHONENUMBER, OLD_PHONE)
                .putString(CommonData.USER_EMAIL, EMAIL).commit();
        Intent intent = new Intent(app, ModifyPhoneNumberActivity.class)
                .putExtra("phone", OLD_PHONE).putExtra("email", EMAIL);
        return Robolectric.buildActivity(ModifyPhoneNumberActivity.class, intent).setup().get();
    }

    private void requestCode(ModifyPhoneNumberActivity activity) throws Exception {
        activity.findViewById(R.id.tv_get_identify_code).performClick();
        SharedPreferences codes = app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        waitFor(() -> codes.getString("MSG_CODE_" + EMAIL, null));
    }

    private static void enterCode(ModifyPhoneNumberActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_input_identify_code)).setText(code);
        activity.findViewById(R.id.tv_sure).performClick();
    }

    /** Types the new phone, submits it and agrees in the confirm dialog. */
    private static void confirmNewPhone(ModifyPhoneNumberActivity activity) {
        ((EditText) activity.findViewById(R.id.et_input_phone_num)).setText(NEW_PHONE);
        activity.findViewById(R.id.tv_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
    }
}
