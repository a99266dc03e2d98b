package com.excean.permissions.core;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission checks. "android.permission.NOTIFICATION_SERVICE" stands for the user's
 * notification switch of this app; any other name is a runtime permission.
 */
public class PermissionUtils {

    public static final String NOTIFICATION = "android.permission.NOTIFICATION_SERVICE";

    public static boolean isGranted(Context context, String permission) {
        if (NOTIFICATION.equals(permission)) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
