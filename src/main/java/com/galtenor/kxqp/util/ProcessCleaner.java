package com.galtenor.kxqp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.galtenor.kxqp.PlatSdk;
import com.welrilio.wfx.app.GameUtil;

import java.util.List;

/**
 * Before the app's process exits: stops the clones running in every space and ends the app's
 * other processes, so nothing of the old run is left behind.
 */
public class ProcessCleaner {

    private static final String TAG = "ProcessCleaner";

    private ProcessCleaner() {
    }

    public static void cleanup(Context context) {
        if (context == null) {
            return;
        }
        if (GameUtil.isVmLoaded()) {
            PlatSdk.forceStopAllProcesses(context);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes == null) {
            return;
        }
        int myPid = Process.myPid();
        int myUid = Process.myUid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid != myPid && info.uid == myUid) {
                Log.d(TAG, "cleanup: kill " + info.processName + " (" + info.pid + ")");
                Process.killProcess(info.pid);
            }
        }
    }
}
