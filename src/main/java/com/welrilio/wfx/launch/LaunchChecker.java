package com.welrilio.wfx.launch;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.galtenor.kxqp.util.ToolUtil;
import com.welrilio.wfx.ads.launch.AdSdkHelper;

/**
 * The gate a shortcut launch passes before the clone is started inside the host: a clone that the
 * producer has made into a stand-alone app, installed on the device, is entered through that app.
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
}
