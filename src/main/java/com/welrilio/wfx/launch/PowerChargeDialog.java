package com.welrilio.wfx.launch;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.welrilio.wfx.R;
import com.welrilio.wfx.app.launch.AlertDialogBuilder;

/**
 * Asks the user once to allow high background power use for the app (vivo) and opens the app's
 * settings page; either answer then runs PowerChargeGuide's callback.
 */
public class PowerChargeDialog {
    /** Prefs file and key of the "guide shown" flag (read through AppListHelper.getFlag). */
    private static final String SP_FILE = "sp_permisson";
    private static final String SP_KEY = "power_charge";

    /** Shows the guide unless it was shown before or the activity is gone; true when shown. */
    public static boolean showIfNeeded(final FragmentActivity activity) {
        if (!ActivityUtil.isUsable(activity) || AppListHelper.getFlag(activity, SP_FILE, SP_KEY)) {
            return false;
        }
        String content = activity.getString(R.string.power_charge_content, activity.getString(R.string.app_name));
        Dialog dialog = new AlertDialogBuilder.DialogBuilder()
                .setTitle(activity.getString(R.string.power_charge_title))
                .setContent(content)
                .setShowButtons(true)
                .setLeftText(activity.getString(R.string.power_charge_skip))
                .setRightText(activity.getString(R.string.power_charge_go))
                .setCancelable(false)
                .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                        PowerChargeGuide.done();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PowerChargeGuide.done();
                    }
                }).build(activity);
        if (dialog == null) {
            return false;
        }
        SpHelper.putBoolean(activity, SP_FILE, SP_KEY, true);
        dialog.show();
        return true;
    }
}
