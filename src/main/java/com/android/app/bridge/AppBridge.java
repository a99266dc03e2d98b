package com.android.app.bridge;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.app.AppConstants;

/**
 * Bridge from a launch to the clone engine and the home screen: lets the engine prepare a clone
 * before it starts, and tells the app grid to reload.
 */
public class AppBridge {
    private static final String TAG = "AppBridge";
    private static volatile AppBridge instance;

    private final Context context;

    private AppBridge(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static AppBridge getInstance(Context context) {
        if (instance == null) {
            synchronized (AppBridge.class) {
                if (instance == null) {
                    instance = new AppBridge(context);
                }
            }
        }
        return instance;
    }

    /** Lets the engine get the clone of pkg in space uid ready, off the main thread. */
    public void prepareApp(final int uid, final String pkg) {
        ThreadUtil.runOnWorker(() -> {
            boolean prepared = PMW.getInstance().preStart(uid, pkg, 0, null);
            Log.d(TAG, "prepareApp: " + uid + ", " + pkg + ", " + prepared);
        });
    }

    /**
     * Tells the app grid to reload: position is the item to refresh (-1 for all); payload, when
     * a package name, names the app.
     */
    public void notifyAdapter(int position, Object payload) {
        Intent intent = new Intent(context.getPackageName() + AppConstants.ACTION_SUFFIX);
        intent.setPackage(context.getPackageName());
        intent.putExtra("position", position);
        if (payload instanceof String) {
            intent.putExtra("pkg", (String) payload);
        }
        context.sendBroadcast(intent);
    }
}
