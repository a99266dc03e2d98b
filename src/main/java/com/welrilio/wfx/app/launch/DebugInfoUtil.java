package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows debug information (which ad is showing and why) as a toast, when debug info is on.
 */
public class DebugInfoUtil {

    public static void show(Context context, String info) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, info, Toast.LENGTH_LONG).show());
    }
}
