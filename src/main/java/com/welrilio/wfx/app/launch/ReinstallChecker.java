package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.ToolUtil;

import java.io.File;

/**
 * Decides whether a login app (WeChat, QQ, Taobao) should be (re)imported into a space from the
 * copy installed on this device.
 */
public class ReinstallChecker {

    private static final String TAG = "ReinstallChecker";

    /**
     * True when the device's installed apk of pkg at apkPath exists and is that package, so an
     * import from it can go ahead; false when there is nothing usable to import.
     */
    public static boolean checkNeedReinstall(Context context, String pkg, String apkPath) {
        if (context == null || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(apkPath)) {
            return false;
        }
        File apk = new File(apkPath);
        if (!apk.exists()) {
            return false;
        }
        if (apk.isDirectory()) {
            // A split install: its base.apk names the package.
            apk = new File(apk, "base.apk");
        }
        PackageInfo info = ToolUtil.getPackageInfoOf(context, apk.getAbsolutePath());
        boolean need = info != null && pkg.equals(info.packageName);
        Log.d(TAG, "checkNeedReinstall: " + pkg + ", " + apkPath + " = " + need);
        return need;
    }
}
