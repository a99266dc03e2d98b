package com.welrilio.wfx.app;

import android.content.Context;

/**
 * Refreshes the app's server state after the account changes: init() takes the context,
 * start() pulls the global config again for the logged-in user (runs on a background thread).
 */
public class AppController {
    private static volatile AppController instance;
    private Context context;

    private AppController() {
    }

    public static AppController getInstance() {
        if (instance == null) {
            synchronized (AppController.class) {
                if (instance == null) {
                    instance = new AppController();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public void start() {
        if (context == null) {
            return;
        }
        VersionManagerExtend.pullConfigDefault(context);
    }
}
