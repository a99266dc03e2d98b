package com.welrilio.wfx.launch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells an activity when the user presses home or opens the recent apps while it is registered
 * (the system's "close system dialogs" broadcast with reason homekey, recentapps or fs_gesture).
 */
public class HomeKeyWatcher {

    private static final String TAG = "HomeKeyWatcher";

    private static final Map<Activity, BroadcastReceiver> RECEIVERS = new HashMap<>();

    private HomeKeyWatcher() {
    }

    /** onHome runs on the main thread at each home or recent-apps press until unregister. */
    public static void register(Activity activity, Runnable onHome) {
        unregister(activity);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    return;
                }
                String reason = intent.getStringExtra("reason");
                Log.d(TAG, "onReceive: reason = " + reason);
                if (TextUtils.equals(reason, "homekey") || TextUtils.equals(reason, "recentapps")
                        || TextUtils.equals(reason, "fs_gesture")) {
                    onHome.run();
                }
            }
        };
        try {
            activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            RECEIVERS.put(activity, receiver);
        } catch (Exception e) {
            Log.e(TAG, "register: " + e);
        }
    }

    public static void unregister(Activity activity) {
        BroadcastReceiver receiver = RECEIVERS.remove(activity);
        if (receiver != null) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.e(TAG, "unregister: " + e);
            }
        }
    }
}
