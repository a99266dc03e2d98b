package com.welrilio.wfx.launch;

import android.content.Context;
import android.text.TextUtils;

/**
 * Which installed packages stay out of the app inventory sent to the server.
 */
public class PkgFilter {

    private PkgFilter() {
    }

    /**
     * True for packages that cannot be cloned: this app and its 32/64-bit assistant
     * ({@code <package>.b32/.b64}), and apps without a launcher entry.
     */
    public static boolean isFiltered(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return true;
        }
        if (pkg.startsWith(context.getPackageName())) {
            return true;
        }
        try {
            return context.getPackageManager().getLaunchIntentForPackage(pkg) == null;
        } catch (RuntimeException e) {
            return true;
        }
    }
}
