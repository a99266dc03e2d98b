package com.welrilio.wfx.launch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.util.ToolUtil;
import com.welrilio.wfx.ads.launch.AdSdkHelper;

/**
 * The gates of a start: the launcher's one-time permission question, and, for a shortcut launch,
 * a clone that the producer has made into a stand-alone app, installed on the device, is entered
 * through that app.
 */
public class LaunchChecker {

    private static final String TAG = "LaunchChecker";

    private LaunchChecker() {
    }

    /**
     * Returns true when it has opened the stand-alone app of the clone of pkg in space uid, so the
     * caller does not start the clone itself; false when there is no such app to enter.
     */
    public static boolean checkNeedEnter(Activity activity, int uid, String pkg) {
        if (activity == null) {
            return false;
        }
        String path = new AdSdkHelper().getLocalPath(pkg, uid);
        if (path == null) {
            return false;
        }
        String alonePkg = ToolUtil.getPkgNameOfApk(activity, path);
        Intent launch = alonePkg == null ? null
                : activity.getPackageManager().getLaunchIntentForPackage(alonePkg);
        Log.d(TAG, "checkNeedEnter: " + pkg + ", uid = " + uid + ", alone = " + alonePkg + ", " + launch);
        if (launch == null) {
            return false;
        }
        try {
            activity.startActivity(launch);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "checkNeedEnter: " + e.getMessage());
            return false;
        }
    }

    /**
     * The launcher's permission step: asks once per install for the phone-state permission (the
     * device identity the app's requests carry). Returns true when the system prompt is put;
     * onContinue then runs on the answer, whichever it is. False when there is nothing to ask.
     */
    public static boolean checkLaunch(Context context, final Runnable onContinue) {
        if (!(context instanceof Activity) || ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (SpHelper.getBoolean(context, "permission_file", "check_once_permission_for_launch", false)) {
            return false;
        }
        SpHelper.putBoolean(context, "permission_file", "check_once_permission_for_launch", true);
        PermissionCallbacks.requestPhonePermission(context, new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                PermissionCallbacks.setRequesting(false);
                onContinue.run();
            }

            @Override
            public void onDenied() {
                PermissionCallbacks.setRequesting(false);
                onContinue.run();
            }
        });
        return true;
    }
}
