package com.welrilio.wfx.app;

import android.app.Application;
import android.content.Context;

/**
 * Names of the running process: the full process name, whether it is the app's main process, and
 * the library (jar) name a process or jar name stands for.
 */
public class ProcessInfo {

    public static String getProcessName() {
        return Application.getProcessName();
    }

    public static String getCurrentProcessName() {
        return getProcessName();
    }

    /** The main process is named after the package; other processes add ":name". */
    public static boolean isMainProcess(Context context) {
        String name = getProcessName();
        return name == null || name.equals(context.getPackageName());
    }

    /** "pkg:wx" and "wx" both stand for the library "wx". */
    public static String getLibName(String processName) {
        if (processName == null) {
            return "";
        }
        int colon = processName.lastIndexOf(':');
        return colon < 0 ? processName : processName.substring(colon + 1);
    }
}
