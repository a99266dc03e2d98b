package com.galtenor.kxqp.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.welrilio.wfx.R;
import com.welrilio.wfx.launch.LockAppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Resetting the 4-digit app-lock password: the old one is checked, the new one is stored where
 * the lock asks for it at the next locked launch; a wrong old one and an unchanged new one are
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretPwdResetTest {
    private static final String USER = "13800138000";
    private Application app;
    private SecretPwdResetActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The lock keeps the first prefs object it saw in a static; each test has a new app.
        ReflectionHelpers.setStaticField(LockAppManager.class, "instance", null);
        app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit().putString("USER_NAME", USER).commit();
        app.getSharedPreferences("lock_app", Context.MODE_PRIVATE).edit().putString("lockPass_" + USER, "1234").commit();
        activity = Robolectric.buildActivity(SecretPwdResetActivity.class).setup().get();
    }

    @Test
    public void theOldPasswordIsCheckedAndTheNewOneIsAskedForAtTheNextLock() {
        type(R.id.edit_old_pwd, "1111");
        activity.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.user_pwd_be_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.step2_layout).getVisibility());

        type(R.id.edit_old_pwd, "1234");
        activity.findViewById(R.id.send).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step2_layout).getVisibility());
        type(R.id.new_pwd_input, "5678");
        type(R.id.new_pwd_confirm, "5678");
        activity.findViewById(R.id.btn_confirm_new_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.user_pwd_success_reset), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("5678", LockAppManager.getInstance().getLockPassword(app));
    }

    @Test
    public void aNewPasswordEqualToTheOldIsRefused() {
        type(R.id.edit_old_pwd, "1234");
        activity.findViewById(R.id.send).performClick();
        type(R.id.new_pwd_input, "1234");
        type(R.id.new_pwd_confirm, "1234");
        activity.findViewById(R.id.btn_confirm_new_pwd).performClick();

        assertEquals(app.getString(R.string.user_pwd_reset_sample), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("1234", LockAppManager.getInstance().getLockPassword(app));
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
