package com.galtenor.kxqp.user;

import static com.galtenor.kxqp.HostApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.kxqp.ui.view.WheelView;
import com.galtenor.kxqp.util.CommonData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Editing the signed-in user's profile in UserInfoTaskActivity, opened from the account page:
 * sex, birthday, city and job picked in the screen's dialogs are saved on the server for the
 * user's rid and then in the app's USERINFO preferences; a save the server refuses stores nothing
 * locally.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    private static final String PHONE = "13800138000";
    private static final String CHOICES = "{\"address\":[{\"pid\":\"44\",\"area\":\"广东\",\"city\":["
            + "{\"cid\":\"4401\",\"cname\":\"广州\"},{\"cid\":\"4403\",\"cname\":\"深圳\"}]},"
            + "{\"pid\":\"11\",\"area\":\"北京\",\"city\":[{\"cid\":\"1101\",\"cname\":\"北京\"}]}],"
            + "\"job\":[{\"id\":\"1\",\"jname\":\"学生\"},{\"id\":\"2\",\"jname\":\"教师\"}]}";
    private BackendServer server;
    private Application app;
    private SharedPreferences user;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.putConfig(BackendServer.USER_INFO_CONFIG, CHOICES);
        app = RuntimeEnvironment.getApplication();
        user = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theEditedProfileIsSavedOnTheServerAndInThePrefs() throws Exception {
        int rid = server.addUser(PHONE);
        UserInfoTaskActivity activity = editProfile(rid);

        waitFor(activity::isFinishing);
        JsonObject saved = JsonParser.parseString(server.profileOf(rid)).getAsJsonObject();
        assertEquals(2, saved.get("sex").getAsInt());
        assertEquals("2001年3月9日", saved.get("birthday").getAsString());
        assertEquals("1101", saved.get("cid").getAsString());
        assertEquals("北京", saved.get("province").getAsString());
        assertEquals("2", saved.get("jid").getAsString());
        assertEquals(2, user.getInt(CommonData.USER_SEX, 0));
        assertEquals("2001年3月9日", user.getString(CommonData.USER_BIRTHDAY, ""));
        assertEquals("北京", user.getString(CommonData.USER_PROVINCE, ""));
        assertEquals("北京", user.getString(CommonData.USER_CITY, ""));
        assertEquals("教师", user.getString(CommonData.USER_JOB, ""));
        assertEquals(app.getString(R.string.save_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaveTheServerRefusesStoresNothingLocally() throws Exception {
        int rid = server.addUser(PHONE);
        UserInfoTaskActivity activity = editProfile(rid + 1);

        waitFor(activity::isFinishing);
        assertEquals(1, server.received(BackendServer.USER_INFO).size());
        assertNull(server.profileOf(rid + 1));
        assertFalse(user.contains(CommonData.USER_SEX));
        assertFalse(user.contains(CommonData.USER_JOB));
        assertEquals(app.getString(R.string.server_exception), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Signs in as rid, opens the profile editor from the account page, picks woman, 2001-03-09,
     * the first province and city on the wheels and the second job, and commits.
     */
    private UserInfoTaskActivity editProfile(int rid) throws Exception {
        user.edit().putString("USER_NAME", PHONE).putInt("USER_ID", rid)
                .putString(CommonData.USER_PHONENUMBER, PHONE)
                .putBoolean(CommonData.USER_STATUS, true).commit();
        UserInfoEditActivity account = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        account.findViewById(R.id.user_edit_profile_row).performClick();
        UserInfoTaskActivity activity = Robolectric.buildActivity(UserInfoTaskActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.rl_user_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_woman).performClick();

        activity.findViewById(R.id.rl_user_birthday).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(2001, 2, 9);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The first tap fetches the choice lists; the dialog opens once they are there.
        pick(activity, R.id.rl_user_city, 0);
        pick(activity, R.id.rl_user_job, 1);
        activity.findViewById(R.id.tv_commit).performClick();
        return activity;
    }

    /** Taps the row until its wheel dialog opens, turns its last wheel to index and confirms. */
    private static void pick(UserInfoTaskActivity activity, int row, int index) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        AlertDialog dialog = waitFor(() -> {
            activity.findViewById(row).performClick();
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != before && latest instanceof AlertDialog ? (AlertDialog) latest : null;
        });
        List<WheelView> wheels = new ArrayList<>();
        collectWheels(dialog.getWindow().getDecorView(), wheels);
        wheels.get(wheels.size() - 1).setValue(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectWheels(View view, List<WheelView> wheels) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }
}
