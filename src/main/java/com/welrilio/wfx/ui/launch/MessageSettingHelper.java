package com.welrilio.wfx.ui.launch;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;

import com.galtenor.kxqp.util.IntentUtil;
import com.welrilio.wfx.R;

/**
 * The message settings page's actions: the system notification settings of the app, and the
 * steps that keep messages coming when the app is closed.
 */
public class MessageSettingHelper {

    /** Opens the app's notification settings (its details page where those can't be opened). */
    public static void openSystemMessageSetting(Context context) {
        try {
            context.startActivity(IntentUtil.getNotificationSettingIntent(context.getPackageName()));
        } catch (ActivityNotFoundException e) {
            context.startActivity(IntentUtil.getAppDetailIntent(context.getPackageName()));
        }
    }

    /** Shows how to let the app's messages through when it is closed. */
    public static void showMessageSettingCourse(Context context) {
        String appName = context.getString(R.string.app_name);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.when_app_is_close, appName))
                .setMessage(context.getString(R.string.message_setting_course_content, appName))
                .setPositiveButton(R.string.message_setting_course_ok, null)
                .show();
    }
}
