package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.dualaid.wra.PMW;
import com.welrilio.wfx.app.ApkInstaller;
import com.welrilio.wfx.app.GameUtil;

/**
 * Updates a cloned app from the newer copy installed on the device: reinstalls that apk in every
 * space that holds a clone of the package. Runs on the calling thread.
 */
public final class ApkUpdater {

    private static final String TAG = "ApkUpdater";

    private ApkUpdater() {
    }

    /**
     * @param silent install without the install dialog
     * @return whether every clone of the package was updated
     */
    public static boolean update(Context context, String pkg, boolean silent) {
        String apkPath = GameUtil.getInstalledApkPath(context, pkg);
        if (TextUtils.isEmpty(apkPath)) {
            Log.w(TAG, "update: " + pkg + " is not installed on the device");
            return false;
        }
        boolean ok = true;
        for (int uid : PMW.getInstance().getUserIds()) {
            if (PMW.getInstance().getPackageInfo(uid, pkg, 0) == null) {
                continue;
            }
            boolean updated = new ApkInstaller.InstallRequestBuilder()
                    .setApkPath(apkPath)
                    .setUid(uid)
                    .setUpdate(true)
                    .setSilent(silent)
                    .execute(context);
            Log.d(TAG, "update: " + pkg + ", uid = " + uid + " = " + updated);
            ok &= updated;
        }
        return ok;
    }
}
