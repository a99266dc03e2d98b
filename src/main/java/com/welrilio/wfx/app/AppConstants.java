package com.welrilio.wfx.app;

/**
 * Names shared by the home screen and its overlays: the broadcast that asks the home screen to
 * reload its grid, and the type extra it carries.
 */
public final class AppConstants {

    /** Appended to the package name: the home screen reloads its grid on this broadcast. */
    public static final String ACTION_SUFFIX = ".action.refresh.app";
    /** "type" extra of that broadcast when the recommended apps changed. */
    public static final int BROADCAST_TYPE = 1;

    private AppConstants() {
    }
}
