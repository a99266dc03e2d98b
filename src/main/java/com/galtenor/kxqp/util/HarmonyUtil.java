package com.galtenor.kxqp.util;

import android.text.TextUtils;

import com.galtenor.kxqp.VersionManager;

/**
 * Tells whether the device runs HarmonyOS and which version.
 */
public class HarmonyUtil {

    private static Boolean harmony;

    private HarmonyUtil() {
    }

    public static boolean isHarmony() {
        if (harmony == null) {
            boolean result = false;
            try {
                Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
                Object brand = buildEx.getMethod("getOsBrand").invoke(null);
                result = "harmony".equalsIgnoreCase(String.valueOf(brand));
            } catch (Throwable ignored) {
            }
            harmony = result;
        }
        return harmony;
    }

    /** The HarmonyOS version ("2.0.0" ...), or "" on other systems. */
    public static String getVersion() {
        if (!isHarmony()) {
            return "";
        }
        String version = VersionManager.getSystemProperty("hw_sc.build.platform.version");
        return TextUtils.isEmpty(version) ? "" : version;
    }
}
