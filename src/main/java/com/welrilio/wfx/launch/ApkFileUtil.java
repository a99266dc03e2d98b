package com.welrilio.wfx.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.launch.Arm64Manager;
import com.welrilio.wfx.app.launch.DeviceUtil2;

import java.io.File;

/**
 * Puts the apk a clone is installed from into this app's own storage.
 */
public class ApkFileUtil {
    private static final String TAG = "ApkFileUtil";

    /**
     * Copies the device's installed apk of pkg (a split install as its folder) to the inner apk
     * path of pkg and records it as the current inner apk. Returns whether the copy was made.
     */
    public static boolean prepareApk(Context context, String pkg, boolean overwrite) {
        String src = GameUtil.getInstalledApkPath(context, pkg);
        if (TextUtils.isEmpty(src) || !new File(src).exists()) {
            Log.d(TAG, "prepareApk: no installed apk of " + pkg);
            return false;
        }
        String dst = Arm64Manager.getInnerApkPath(context, pkg);
        if (new File(src).isDirectory() && dst.endsWith(".apk")) {
            dst = new File(dst).getParent();
        } else if (new File(src).isFile() && new File(dst).isDirectory()) {
            dst = new File(dst, "base.apk").getAbsolutePath();
        }
        boolean copied = DeviceUtil2.copyApk(context, src, dst, overwrite);
        Log.d(TAG, "prepareApk: " + src + " -> " + dst + ", " + copied);
        if (copied) {
            Arm64Manager.setLastInnerApkPath(context, pkg, dst);
            Arm64Manager.setLastInnerApkVersion(context, pkg, GameUtil.getApkVersionCode(context, dst));
        }
        return copied;
    }
}
