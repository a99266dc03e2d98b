package com.galtenor.kxqp.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Intents that open this app's pages in the system settings.
 */
public class IntentUtil {

    /** The app's details page, where its permissions can be switched on. */
    public static Intent getAppDetailIntent(String pkg) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The app's notification settings (its details page before Android 8). */
    public static Intent getNotificationSettingIntent(String pkg) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return getAppDetailIntent(pkg);
        }
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
