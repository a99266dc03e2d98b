package com.welrilio.wfx.app;

/**
 * Fixed feature switches of this build.
 */
public class FeatureConfig {

    private FeatureConfig() {
    }

    /** How the launcher starts in this build. */
    public static class AbiSettings {

        private AbiSettings() {
        }

        /**
         * True in this build: the launcher skips the first-run guide and takes the short path
         * (consent, then the home screen, with the splash when one is due) from the first start.
         */
        public static boolean isEnabled() {
            return true;
        }
    }
}
