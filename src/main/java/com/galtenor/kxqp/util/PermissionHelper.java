package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Log;

import com.galtenor.kxqp.GameUtilBuild;
import com.welrilio.wfx.launch.SpHelper;

/**
 * Permission checks the app makes before privacy-sensitive reads, and the hand-off of a
 * runtime-permission result to whoever asked for it.
 */
public class PermissionHelper {

    private static final String TAG = "PermissionHelper";
    /** The permission some ROMs require before the list of installed apps may be read. */
    private static final String GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";
    private static final String PREFS = "permission_file";

    /** Receives the result of the pending runtime-permission request; cleared after use. */
    public static Callback callback;

    /** Result of a runtime-permission request. */
    public interface Callback {
        void onGranted();

        void onDenied();
    }

    /**
     * Whether the installed-apps list may be read: the user has agreed to the privacy terms and,
     * on a ROM that defines the installed-apps permission, it is granted.
     */
    public static boolean checkPermission(Context context) {
        if (context == null || !GameUtilBuild.isUserAgree(context)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PermissionInfo info = pm.getPermissionInfo(GET_INSTALLED_APPS, 0);
            if (info != null) {
                return context.checkSelfPermission(GET_INSTALLED_APPS) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The ROM has no such permission: consent alone is enough.
        }
        return true;
    }

    /** Records each permission the user denied ("permission_file"/"denied_<permission>"). */
    public static void handleDenied(Context context, String[] permissions, int[] grantResults, int requestCode) {
        if (context == null || permissions == null || grantResults == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                SpHelper.putBoolean(context, PREFS, "denied_" + permissions[i], true);
                Log.d(TAG, "handleDenied: " + permissions[i] + ", requestCode = " + requestCode);
            }
        }
    }
}
