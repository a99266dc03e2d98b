package com.welrilio.wfx.launch;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

/**
 * Tells whether a context can still show UI: an activity that is neither finishing nor destroyed,
 * or any non-activity context.
 */
public class ActivityUtil {

    /** Told the outcome of a prompt that may open the app-clone list: open it, or cancelled. */
    public interface OpenListener {
        void onCancel();

        void openAppPackages();
    }

    /** False for null, or for an activity that is finishing or destroyed. */
    public static boolean isUsable(Context context) {
        if (context == null) {
            return false;
        }
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            return Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();
        }
        return true;
    }
}
