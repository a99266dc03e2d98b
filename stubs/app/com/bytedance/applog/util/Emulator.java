// Stand-in for the ByteDance analytics SDK (com.bytedance.applog), which is not served: a plain
// local replacement with only the members the app calls.
package com.bytedance.applog.util;

import android.os.Build;

/**
 * Tells from the build properties whether the app runs on an emulator.
 */
public final class Emulator {

    private Emulator() {
    }

    /** True when the fingerprint, model, hardware or product names a known emulator. */
    public static boolean isEmulator() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        String manufacturer = lower(Build.MANUFACTURER);
        return fingerprint.startsWith("generic")
                || fingerprint.contains("emulator")
                || fingerprint.contains("vbox")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || model.contains("google_sdk")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("vbox86")
                || product.startsWith("sdk")
                || product.contains("emulator")
                || product.contains("simulator")
                || manufacturer.contains("genymotion");
    }

    /** The device model name. */
    public static String getModel() {
        return Build.MODEL;
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase();
    }
}
