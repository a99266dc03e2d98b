package com.welrilio.wfx.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galtenor.kxqp.util.ThreadUtil;

/**
 * The download component ("<package>.action.downloadcomp"): started at launch, on network
 * changes (extra "checkPeriod") and on update requests (extra "type"), it pulls the server's
 * config and data updates in the background, at most as often as the upload throttle allows.
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    public static final String ACTION_SUFFIX = ".action.downloadcomp";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent != null ? intent.getAction() : null;
        boolean checkPeriod = intent != null && intent.getBooleanExtra("checkPeriod", false);
        int type = intent != null ? intent.getIntExtra("type", -1) : -1;
        Log.d(TAG, "onStartCommand: " + action + ", checkPeriod = " + checkPeriod + ", type = " + type);
        if (action != null && !action.equals(getPackageName() + ACTION_SUFFIX)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        ThreadUtil.runAsync(() -> checkUpdates(startId));
        return START_NOT_STICKY;
    }

    private void checkUpdates(int startId) {
        try {
            boolean ok = VersionManagerExtend.pullConfigWithOptions(getApplicationContext(), false, false, true);
            Log.d(TAG, "checkUpdates: " + ok);
        } catch (Exception e) {
            Log.e(TAG, "checkUpdates: " + e);
        }
        stopSelf(startId);
    }
}
