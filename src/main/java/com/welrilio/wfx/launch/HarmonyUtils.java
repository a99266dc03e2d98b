package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.galtenor.kxqp.util.HarmonyUtil;

/**
 * HarmonyOS facts for requests and diagnostics (OS name and version, over HarmonyUtil), and
 * whether an installed package is shipped as HarmonyOS .hap modules rather than plain apks.
 */
public class HarmonyUtils {

    /** "harmony" on HarmonyOS, otherwise "android". */
    public static String getOsName() {
        return HarmonyUtil.isHarmony() ? "harmony" : "android";
    }

    /** OS name and version for the diagnostics text, e.g. "harmony 2.0.0" or "android 12". */
    public static String getOsInfo() {
        if (HarmonyUtil.isHarmony()) {
            return "harmony " + HarmonyUtil.getVersion();
        }
        return "android " + Build.VERSION.RELEASE;
    }

    /** Whether pkg is installed from HarmonyOS .hap modules (only possible on HarmonyOS). */
    public static boolean isHarmonyApp(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg) || !HarmonyUtil.isHarmony()) {
            return false;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkg, 0);
            if (ai.sourceDir != null && ai.sourceDir.endsWith(".hap")) {
                return true;
            }
            if (ai.splitSourceDirs != null) {
                for (String split : ai.splitSourceDirs) {
                    if (split != null && split.endsWith(".hap")) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }
}
