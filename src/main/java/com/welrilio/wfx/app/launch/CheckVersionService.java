package com.welrilio.wfx.app.launch;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.launch.PendingLaunchInfo;
import com.welrilio.wfx.launch.VersionChecker;

/**
 * Runs the start-up version check off the launcher. With the action
 * {@code <pkg>.action_main_process_check_version} it asks the server; when a newer version is to
 * be offered it records "hasNewVersion_<current version>" in "process_check_version" and brings
 * the launcher back with from=update and the offer in "fromCkService". Started without that
 * action (the launcher took the offer), it clears the record.
 */
public class CheckVersionService extends Service {

    private static final String TAG = "CheckVersionService";
    private static final String PREFS = "process_check_version";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (TextUtils.equals(action, getPackageName() + ".action_main_process_check_version")) {
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkVersion();
                    } catch (Exception e) {
                        Log.e(TAG, "checkVersion: " + e.getMessage());
                    }
                    stopSelf(startId);
                }
            });
        } else {
            setPending(false);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void checkVersion() {
        VersionChecker checker = VersionChecker.getInstance(this);
        boolean hasNew = checker.checkNewVersion(this, false);
        PendingLaunchInfo info = checker.getUpdateInfo();
        Log.d(TAG, "checkVersion: hasNew = " + hasNew + ", " + info);
        Bundle offer = null;
        if (hasNew && info != null) {
            // Stores the offer's MD5 and names for the dialog and the download.
            checker.parseServerConfig(this, false);
            String showDialog = info.getShowDialog();
            boolean forced = TextUtils.equals(showDialog, "3");
            boolean offered = TextUtils.equals(showDialog, "2")
                    && !checker.isVersionChecked(this, info.getVersionName());
            if (forced || offered) {
                offer = toBundle(info);
            }
        }
        setPending(offer != null);
        if (offer != null) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch == null) {
                Log.w(TAG, "checkVersion: no launcher activity");
                return;
            }
            launch.putExtra("from", "update");
            launch.putExtra("fromCkService", offer);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch);
        }
    }

    /** The offer in the form VersionChecker.handleVersionResult reads. */
    private static Bundle toBundle(PendingLaunchInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString("serverVersionCode", info.getVersionCode());
        if (!TextUtils.isEmpty(info.getShowDialog())) {
            bundle.putString("showDialog", info.getShowDialog());
        }
        String size = info.getSize();
        if (!TextUtils.isEmpty(size)) {
            try {
                bundle.putFloat("size", Integer.parseInt(size));
            } catch (NumberFormatException e) {
                Log.w(TAG, "toBundle: size " + size);
            }
        }
        if (!TextUtils.isEmpty(info.getDownloadUrl())) {
            bundle.putString("url", info.getDownloadUrl());
        }
        if (!TextUtils.isEmpty(info.getVersionName())) {
            bundle.putString("verName", info.getVersionName());
        }
        if (!TextUtils.isEmpty(info.getContent())) {
            bundle.putString("content", info.getContent());
        }
        bundle.putInt("targetUpdate", info.getTargetUpdate());
        bundle.putInt("targetId", info.getTargetId());
        return bundle;
    }

    @SuppressWarnings("deprecation")
    private void setPending(boolean pending) {
        int current = VersionChecker.getInstance(this).getCurrentVersion();
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        prefs.edit().putBoolean("hasNewVersion_" + current, pending).apply();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
