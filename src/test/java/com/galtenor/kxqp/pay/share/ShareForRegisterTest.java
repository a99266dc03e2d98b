package com.galtenor.kxqp.pay.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.CommonData;
import com.welrilio.wfx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering an inviter's share code: a code shorter than 6 is refused and cleared before any
 * request, and a user who is not logged in is sent to the login screen first.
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
    public void aUserNotLoggedInIsSentToLogIn() {
        ShareForRegister activity = Robolectric.buildActivity(ShareForRegister.class).setup().get();
        ((EditText) activity.findViewById(R.id.share_edit_code)).setText("123456");
        activity.findViewById(R.id.share_sure_but).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.login_tip), ShadowToast.getTextOfLatestToast());
    }
}
