package com.welrilio.wfx.app.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welrilio.wfx.R;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.launch.VipStatusHelper;

/**
 * The "become a VIP" prompt in front of member-only features: whether the user may go on, and the
 * dialog that leads to the VIP page.
 */
public class VipDialogHelper {

    private static final String TAG = "VipDialogHelper";

    /** The user's answer to the VIP dialog. */
    public interface Callback {
        /** confirmed: the user chose to open the VIP page. */
        void onResult(boolean confirmed);
    }

    /**
     * True when the user is a VIP and may use the feature. Otherwise the VIP dialog is offered
     * (when context is a live activity) and false is returned.
     */
    public static boolean canShowDialog(Context context, Callback callback) {
        if (context == null) {
            return false;
        }
        if (VipStatusHelper.isVip(context)) {
            return true;
        }
        showDialog(context, 0, true, callback);
        return false;
    }

    /**
     * Shows the VIP dialog of the given type on context when it is a live activity; "去开通" opens
     * the VIP page. Without an activity nothing is shown.
     */
    public static void showDialog(Context context, int type, boolean cancelable, final Callback callback) {
        if (!(context instanceof Activity) || !ContextHolder.isValidContext(context)) {
            Log.d(TAG, "showDialog: no activity to show type " + type + " on");
            return;
        }
        final Activity activity = (Activity) context;
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.vip_dialog_title)
                .setMessage(R.string.vip_dialog_content)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.vip_dialog_confirm, (dialog, which) -> {
                    Intent intent = GameUtil.getVipIntent(activity);
                    activity.startActivity(intent);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                })
                .setNegativeButton(R.string.vip_dialog_cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                })
                .show());
    }
}
