/*
 * Stand-in for the clone engine (the virtual-space host the app reaches through
 * com.galtenor.dualaid.*). The real engine is a whole program and is not rebuilt here.
 */
package com.galtenor.dualaid.uuu.info;

import android.os.Build;

/**
 * Clone engine stand-in: the engine's build switches and the device brand.
 */
public class BuildFlags {

    /** Engine features on; set by PlatSdk.initProcess. */
    public static boolean enabled;
    /** Engine debug output; set by PlatSdk.initProcess. */
    public static boolean debug;

    private BuildFlags() {
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
