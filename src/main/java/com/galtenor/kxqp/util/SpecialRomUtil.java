package com.galtenor.kxqp.util;

/**
 * Systems on which an app installed on the device cannot be cloned from its own apk (HarmonyOS
 * may ship it as .hap modules), so it has to come from a copy this app keeps.
 */
public class SpecialRomUtil {

    public static boolean isSpecialRom() {
        return HarmonyUtil.isHarmony();
    }
}
