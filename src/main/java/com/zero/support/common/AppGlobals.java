package com.zero.support.common;

import android.app.Application;

import com.welrilio.wfx.launch.ContextHolder;

/**
 * The running application, for code that has no context at hand.
 */
public class AppGlobals {

    private AppGlobals() {
    }

    public static Application getApplication() {
        return ContextHolder.getApplication();
    }
}
