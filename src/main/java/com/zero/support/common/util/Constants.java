package com.zero.support.common.util;

/**
 * Fixed values of the support library.
 */
public class Constants {

    /**
     * Packages that may not be cloned while no black list has been synced from the server: the
     * app itself and the system's own installer and settings.
     */
    public static final String[] DEFAULT_BLACK_LIST = {
            "com.welrilio.wfx",
            "com.android.settings",
            "com.android.packageinstaller",
            "com.google.android.packageinstaller",
    };

    private Constants() {
    }
}
