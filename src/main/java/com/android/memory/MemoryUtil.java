package com.android.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory the app's own processes use.
 */
public class MemoryUtil {

    private MemoryUtil() {
    }

    /**
     * Bytes (total PSS) used by the processes of the main package (the package itself and its
     * ":name" processes); this process alone when the list of running processes is not readable.
     */
    public static long getMainMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        String pkg = context.getPackageName();
        List<Integer> pids = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                String name = process.processName;
                if (name != null && (name.equals(pkg) || name.startsWith(pkg + ":"))) {
                    pids.add(process.pid);
                }
            }
        }
        if (pids.isEmpty()) {
            pids.add(Process.myPid());
        }
        int[] pidArray = new int[pids.size()];
        for (int i = 0; i < pidArray.length; i++) {
            pidArray[i] = pids.get(i);
        }
        long totalKb = 0;
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pidArray);
        if (infos != null) {
            for (Debug.MemoryInfo info : infos) {
                if (info != null) {
                    totalKb += info.getTotalPss();
                }
            }
        }
        return totalKb * 1024;
    }
}
