package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.content.Intent;

/**
 * The app's common data that a (re)loaded ad jar reads: package and version, kept as an intent
 * made once at {@link #init}.
 */
public class CommonIntent {

    private static Intent commonIntent;

    public static synchronized void init(Context context) {
        if (commonIntent != null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("pkg", context.getPackageName());
        try {
            intent.putExtra("versionCode",
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception ignored) {
        }
        commonIntent = intent;
    }

    public static synchronized Intent get() {
        return commonIntent;
    }
}
