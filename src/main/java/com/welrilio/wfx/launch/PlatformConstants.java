package com.welrilio.wfx.launch;

/**
 * Constant values shared by the launch screens.
 */
public class PlatformConstants {

    /** The "from" extra of a clone launch that comes from a tap on the app's notification. */
    public static final String SPLASH_FROM = "notification";
}
