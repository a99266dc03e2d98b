package com.galtenor.kxqp.pay.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.kxqp.HostApps;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.CommonData;
import com.welrilio.wfx.R;
import com.welrilio.wfx.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering an inviter's share code: the server takes another user's code once and refuses the
 * rest; a code shorter than 6 is refused and cleared before any request, and a user who is not
 * logged in is sent to the login screen first.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareForRegisterTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aCodeShorterThanSixIsRefused() {
        app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putBoolean(CommonData.USER_STATUS, true).commit();
        ShareForRegister activity = Robolectric.buildActivity(ShareForRegister.class).setup().get();
        EditText code = activity.findViewById(R.id.share_edit_code);
        code.setText("12345");
        activity.findViewById(R.id.share_sure_but).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.shared_toast_edit_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("", code.getText().toString());
        assertFalse(app.getSharedPreferences("alipay", Context.MODE_PRIVATE).getBoolean("share_is_input", false));
    }

    @Test
    public void anotherUsersCodeIsAcceptedOnceAndWrongCodesAreRefused() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            int me = server.addUser("13800000000");
            int friend = server.addUser("13900000000");
            app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit().putString("USER_NAME", "13800000000")
                    .putInt("USER_ID", me).putBoolean(CommonData.USER_STATUS, true).commit();
            ShareForRegister activity = Robolectric.buildActivity(ShareForRegister.class).setup().get();

            assertEquals(app.getString(R.string.shared_toast_code_2), submit(activity, "NOSUCH"));
            assertEquals(app.getString(R.string.shared_toast_code_4), submit(activity, server.shareCodeOf(me)));
            assertEquals(app.getString(R.string.shared_toast_code_1), submit(activity, server.shareCodeOf(friend)));
            assertEquals(app.getString(R.string.share_register_but_succ),
                    ((TextView) activity.findViewById(R.id.share_sure_but)).getText().toString());

            // After a reinstall the phone has forgotten it; the server has not.
            app.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit().clear().commit();
            ShareForRegister again = Robolectric.buildActivity(ShareForRegister.class).setup().get();
            assertEquals(app.getString(R.string.shared_toast_code_3), submit(again, server.shareCodeOf(friend)));
        } finally {
            server.stop();
        }
    }

    /** Enters the code and sends it; returns the toast once the answer is shown. */
    private static String submit(ShareForRegister activity, String code) throws Exception {
        ((EditText) activity.findViewById(R.id.share_edit_code)).setText(code);
        activity.findViewById(R.id.share_sure_but).performClick();
        View progress = activity.findViewById(R.id.progress_layout);
        HostApps.waitFor(() -> progress.getVisibility() == View.GONE);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aUserNotLoggedInIsSentToLogIn() {
        ShareForRegister activity = Robolectric.buildActivity(ShareForRegister.class).setup().get();
        ((EditText) activity.findViewById(R.id.share_edit_code)).setText("123456");
        activity.findViewById(R.id.share_sure_but).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.login_tip), ShadowToast.getTextOfLatestToast());
    }
}
