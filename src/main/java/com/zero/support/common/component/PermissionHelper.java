package com.zero.support.common.component;

import android.content.Context;
import android.os.Build;

/**
 * Checks of the permissions the app asks for.
 */
public class PermissionHelper {

    private PermissionHelper() {
    }

    /** Whether the app may install packages (always so before Android 8). */
    public static boolean checkHasAppInstallPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }
}
