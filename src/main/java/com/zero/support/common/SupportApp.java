package com.zero.support.common;

import android.app.Application;
import android.util.Log;

/**
 * Start of the support library: records the application once, before the library's helpers run.
 */
public class SupportApp {

    private static volatile Application application;

    private SupportApp() {
    }

    /** Records {@code app}; later calls keep the first one. */
    public static synchronized void init(Application app) {
        if (application != null || app == null) {
            return;
        }
        application = app;
        Log.d("SupportApp", "init: " + app.getPackageName());
    }
}
