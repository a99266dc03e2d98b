package com.welrilio.wfx.app.launch;

import android.content.Context;

import com.welrilio.wfx.launch.ActivityReadyHelper;

/**
 * Work done when the launcher sends the user straight to the home screen.
 */
public class MainEntryHelper {

    private MainEntryHelper() {
    }

    /** Starts the clone engine early so the home screen's clones can be listed and opened at once. */
    public static void onEnterMain(Context context) {
        ActivityReadyHelper.preload(context);
    }
}
