package com.android.apk;

import android.content.Context;
import android.text.TextUtils;

import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.storage.ApkStorage;

import java.io.File;

/**
 * Reads the apk the app keeps for a cloned package ({@code packages/<pkg>/base.apk}, see
 * ApkStorage) when neither the device nor the clone engine can answer for it.
 */
public class ApkUtil {

    private ApkUtil() {
    }

    /** The versionCode of the package's kept apk; 0 when there is none or it cannot be read. */
    public static int getApkVersionCode(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return 0;
        }
        File apk = new File(ApkStorage.getPkgDir(context, pkg), "base.apk");
        if (!apk.isFile()) {
            return 0;
        }
        int version = GameUtil.getApkVersionCode(context, apk.getAbsolutePath());
        return Math.max(version, 0);
    }
}
