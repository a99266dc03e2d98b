package com.android.app;

import android.os.Build;

/**
 * Facts about the phone the app runs on.
 */
public class PhoneInfo {

    private PhoneInfo() {
    }

    /** The ABIs of the current device: its primary one and the secondary one of the other width. */
    public static class Current {

        private Current() {
        }

        /** The device's preferred ABI, e.g. "arm64-v8a". */
        public static String getPrimary() {
            String[] abis = Build.SUPPORTED_ABIS;
            return abis != null && abis.length > 0 ? abis[0] : "";
        }

        /**
         * The first supported ABI of the other width than the primary one (e.g. "armeabi-v7a" on
         * a 64-bit phone); empty when the device has only one width.
         */
        public static String getSecondary() {
            String primary = getPrimary();
            String[] others = primary.contains("64") ? Build.SUPPORTED_32_BIT_ABIS : Build.SUPPORTED_64_BIT_ABIS;
            return others != null && others.length > 0 ? others[0] : "";
        }
    }
}
