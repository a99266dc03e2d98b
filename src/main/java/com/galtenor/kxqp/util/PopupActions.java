package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Shows and dismisses popups safely: prepare names the screen a popup belongs to, and nothing is
 * shown over a screen that is finishing.
 */
public class PopupActions {
    private static final String TAG = "PopupActions";
    private static WeakReference<Context> owner = new WeakReference<>(null);

    /** Listener handed along with a popup; callers override what they need. */
    public interface PopupListener {
    }

    /** Names the screen the next popup is shown on. */
    public static void prepare(Context context) {
        owner = new WeakReference<>(context);
    }

    /** Shows the dialog unless it is showing already or its screen is finishing. */
    public static void show(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = owner.get();
        if (context == null) {
            context = dialog.getContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            Log.d(TAG, "show: screen is finishing, " + context);
            return;
        }
        try {
            dialog.show();
        } catch (RuntimeException e) {
            Log.e(TAG, "show: " + e.getMessage());
        }
    }

    /** Dismisses the dialog if it is showing; a window already gone is ignored. */
    public static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            Log.e(TAG, "dismiss: " + e.getMessage());
        }
    }
}
