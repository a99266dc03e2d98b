package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells tablets from phones by the screen-size class of the device configuration.
 */
public class DeviceTypeHelper {

    /** True for large and extra-large screens. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
