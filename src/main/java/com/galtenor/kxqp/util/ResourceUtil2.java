package com.galtenor.kxqp.util;

import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * View ids by name, and letting a window draw into the display cutout.
 */
public class ResourceUtil2 {

    private ResourceUtil2() {
    }

    /** The id of the view id resource called {@code name}, 0 if there is none. */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** Lets the window's content reach into the display cutout on the short edges (Android 9 on). */
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
    }
}
