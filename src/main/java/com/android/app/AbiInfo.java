package com.android.app;

/**
 * The ABI the app asks the server's downloads for.
 */
public class AbiInfo {

    private AbiInfo() {
    }

    /** The device's CPU. */
    public static class Cpu {

        private Cpu() {
        }

        /** The device's preferred ABI, e.g. "arm64-v8a". */
        public static String getAbi() {
            return PhoneInfo.Current.getPrimary();
        }
    }
}
