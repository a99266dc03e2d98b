package com.welrilio.wfx.app.launch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welrilio.wfx.app.VersionManagerExtend;

/**
 * Start-up work for a launch that enters through a home-screen shortcut instead of the launcher:
 * the app's init service is started once per process, as the launcher screen would.
 */
public class ShortcutInitializer {

    private static final String INIT_ACTION = "com.galtenor.kxqp.action.init";
    private static final String INIT_SERVICE = "com.galtenor.kxqp.SmtServService";
    private static boolean started;

    public static synchronized void init(Context context) {
        if (context == null || started) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(INIT_ACTION);
        intent.setComponent(new ComponentName(app.getPackageName(), INIT_SERVICE));
        VersionManagerExtend.startServiceSafely(app, intent);
        started = true;
    }
}
