package com.galtenor.kxqp.ui.activate;

import android.content.Context;

import com.galtenor.dualaid.common.SpM;

/**
 * Whether a package has been activated: the platform counts as activated once a clone was
 * started successfully through it.
 */
public class ActivateUtil {

    private static final String SP_FILE = "activate_info";

    private ActivateUtil() {
    }

    public static boolean isActivated(Context context, String pkg) {
        return SpM.getBoolean(context, SP_FILE, "activated_" + pkg, false);
    }

    public static void setActivated(Context context, String pkg, boolean activated) {
        SpM.putBoolean(context, SP_FILE, "activated_" + pkg, activated);
    }
}
