package com.welrilio.wfx.app;

/**
 * Process-wide UI flags shared between the home grid, its animations, the launch screens and the
 * key receivers.
 */
public class AppState {

    /** An ad (splash, interstitial or banner popup) is on screen over the home grid. */
    public static volatile boolean adShowing = false;

    /** The home key was pressed since the flag was last read. */
    public static volatile boolean homeKeyPressed = false;

    /** The "opening app" animation is running. */
    public static volatile boolean launchAnimating = false;

    /** Home grid mode: 0 normal, other values while the grid is being edited. */
    public static volatile int mode = 0;

    /** The recommend/app popup animation is showing over the grid. */
    public static volatile boolean recommendShowing = false;

    /** A clone launch is starting while the clone engine is still loading. */
    public static volatile boolean starting = false;

    /** The content stream should be refreshed the next time the home screen comes back. */
    public static volatile boolean streamRefresh = false;
}
