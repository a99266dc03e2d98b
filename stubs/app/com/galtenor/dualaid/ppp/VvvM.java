/*
 * Stand-in for the clone engine (the virtual-space host the app reaches through
 * com.galtenor.dualaid.*). The real engine is a whole program and is not rebuilt here.
 */
package com.galtenor.dualaid.ppp;

import android.content.Context;

import com.welrilio.wfx.launch.VipStatusHelper;

/**
 * Clone engine stand-in: the engine's VIP and feature switches, answered from the app's own VIP
 * state (VipStatusHelper), which is unpaid unless something sets it.
 */
public class VvvM {

    private VvvM() {
    }

    public static boolean isVip(Context context) {
        return VipStatusHelper.isVip(context);
    }

    /** The stand-in has no server switch for usage reports: the caller's default. */
    public static boolean isReportEnabled(Context context, boolean defaultValue) {
        return defaultValue;
    }

    /** Sharing into clone spaces is a paid right: on for VIP users. */
    public static boolean isSpaceShareEnabled(Context context) {
        return isVip(context);
    }

    /** The stand-in grants no free space sharing outside the VIP right. */
    public static boolean isSpaceShareSupported(Context context) {
        return false;
    }
}
