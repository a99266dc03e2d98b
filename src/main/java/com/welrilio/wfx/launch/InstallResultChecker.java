package com.welrilio.wfx.launch;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.ToolUtil;

import java.io.File;

/**
 * Checks that a downloaded or copied apk is in place and really is the expected package.
 */
public class InstallResultChecker {

    /**
     * True when apkPath (an apk, or a folder of split apks holding base.apk) parses as package
     * pkg.
     */
    public static boolean checkInstalled(Context context, String pkg, String apkPath) {
        if (context == null || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(apkPath)) {
            return false;
        }
        File file = new File(apkPath);
        if (file.isDirectory()) {
            file = new File(file, "base.apk");
        }
        if (!file.isFile()) {
            return false;
        }
        return pkg.equals(ToolUtil.getPkgNameOfApk(context, file.getAbsolutePath()));
    }
}
