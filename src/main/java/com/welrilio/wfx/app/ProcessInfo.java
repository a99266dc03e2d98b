package com.welrilio.wfx.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Names of the running process: the full process name, whether it is the app's main process, and
 * the library (jar) name a process or jar name stands for.
 */
public class ProcessInfo {

    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return readCmdlineProcessName();
    }

    private static String readCmdlineProcessName() {
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            while (end < len && buf[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buf, 0, end, "UTF-8") : null;
        } catch (IOException e) {
            return null;
        }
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
