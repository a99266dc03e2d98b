package com.welrilio.wfx.launch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.model.VipRightDialogInfo;

/**
 * Prepares what the VIP-rights pay dialog is shown with and hands it to the caller on the main
 * thread, where the caller shows the dialog.
 */
public class VipRightsPopup {

    /** Gets the dialog's info. */
    public interface Callback {
        void onResult(VipRightDialogInfo info);
    }

    public static void show(Context context, final Callback callback) {
        if (context == null || callback == null) {
            return;
        }
        final VipRightDialogInfo info = new VipRightDialogInfo();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResult(info);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(info));
        }
    }
}
