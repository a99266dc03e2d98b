package com.galtenor.kxqp.util;

import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

/**
 * What this device's platform allows the app to do.
 */
public class PlatformUtil {

    private PlatformUtil() {
    }

    /**
     * Whether apps can be downloaded and installed into the clone engine here: the device has an
     * ARM ABI the engine runs on.
     */
    public static boolean isSupported() {
        return !DualaidApkInfo.isUnsupportedAbi();
    }
}
