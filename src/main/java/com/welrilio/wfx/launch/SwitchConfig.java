package com.welrilio.wfx.launch;

import android.content.Context;

import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

/**
 * Switch that turns off the permission prompts shown before a clone starts: they are off in the
 * pure (ad-free) build.
 */
public class SwitchConfig {

    public static boolean isEnabled(Context context) {
        return DualaidApkInfo.isPureMode();
    }
}
