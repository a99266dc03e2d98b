package com.welrilio.wfx.launch;

/**
 * Settings of the splash screen: the skip countdown (in seconds) used when the skip and the
 * "remove ads" buttons sit together.
 */
public class SplashConfig {

    public static int skipCountDown = 5;

    private SplashConfig() {
    }
}
