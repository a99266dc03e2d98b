package com.galtenor.kxqp;

import android.os.Build;
import android.os.Process;

/**
 * One-line description of the device and process the app runs in, for log lines.
 */
public class BuildInfo {

    private BuildInfo() {
    }

    /** For example "Xiaomi/M2012K11AC, sdk=30, abi=arm64-v8a, 64bit=true". */
    public static String describe() {
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0
                ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
        boolean is64Bit = Build.VERSION.SDK_INT >= 23 ? Process.is64Bit()
                : System.getProperty("os.arch", "").contains("64");
        return Build.MANUFACTURER + "/" + Build.MODEL
                + ", sdk=" + Build.VERSION.SDK_INT
                + ", abi=" + abi
                + ", 64bit=" + is64Bit;
    }
}
