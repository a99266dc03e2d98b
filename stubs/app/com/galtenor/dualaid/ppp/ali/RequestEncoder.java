/*
 * Stand-in for the clone engine (the virtual-space host the app reaches through
 * com.galtenor.dualaid.*). The real engine is a whole program and is not rebuilt here.
 */
package com.galtenor.dualaid.ppp.ali;

import android.content.Context;

/**
 * Clone engine stand-in: the engine's server switches for sharing into clone spaces and for the
 * space-number mark on clone icons. The stand-in has no server switches: space sharing stays off
 * here (the VIP right in VvvM still opens it) and the mark is shown.
 */
public class RequestEncoder {

    private RequestEncoder() {
    }

    /** The engine's switch that opens sharing into spaces for everyone: off in the stand-in. */
    public static boolean isSpaceShareOpen(Context context) {
        return false;
    }

    /** The engine's per-channel grant of sharing into spaces: none in the stand-in. */
    public static boolean isSpaceShareAllowed(Context context) {
        return false;
    }

    /** Whether clone icons carry their space number: always in the stand-in. */
    public static boolean isUidMarkShown(Context context) {
        return true;
    }
}
