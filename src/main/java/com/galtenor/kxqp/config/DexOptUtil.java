package com.galtenor.kxqp.config;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Whether an APK has already been compiled ahead of time: dex2oat output next to it in
 * oat/&lt;isa&gt;/&lt;name&gt;.odex (or .vdex).
 */
public class DexOptUtil {

    private DexOptUtil() {
    }

    public static boolean hasDex2oat(Context context, File apk) {
        if (apk == null || apk.getParentFile() == null) {
            return false;
        }
        String name = apk.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File oatDir = new File(apk.getParentFile(), "oat" + File.separator + instructionSet());
        return new File(oatDir, base + ".odex").exists() || new File(oatDir, base + ".vdex").exists();
    }

    private static String instructionSet() {
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0
                ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
        if (abi == null) {
            return "arm";
        }
        if (abi.startsWith("arm64")) {
            return "arm64";
        }
        if (abi.startsWith("armeabi")) {
            return "arm";
        }
        return abi; // x86, x86_64
    }
}
