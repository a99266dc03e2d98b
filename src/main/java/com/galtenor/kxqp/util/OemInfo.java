package com.galtenor.kxqp.util;

import android.content.Context;
import android.os.Build;

/**
 * The maker behind a device sold under another brand (see PhoneInfoUser.hasOem).
 */
public class OemInfo {

    private OemInfo() {
    }

    /** The device's manufacturer, which differs from its brand on OEM-built devices. */
    public static String getOem(Context context) {
        return Build.MANUFACTURER;
    }
}
