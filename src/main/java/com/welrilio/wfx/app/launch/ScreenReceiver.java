package com.welrilio.wfx.app.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hears the screen turning on and off while the launcher is up; it only logs them.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ScreenReceiver", "onReceive: " + (intent != null ? intent.getAction() : null));
    }
}
