package com.android.app.alone;

import android.app.Activity;
import android.app.Dialog;

import com.galtenor.kxqp.util.StringResUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.launch.AlertDialogBuilder;

/**
 * Dialogs of the stand-alone app mode; here the prompt to upgrade a stand-alone app that is too
 * old for this version.
 */
public class StubActivity {

    private StubActivity() {
    }

    /**
     * Asks to upgrade the stand-alone app label. "Upgrade" runs onUpgrade; "continue" runs
     * onContinue, which is not offered when force is set. message replaces the default text when
     * not null.
     */
    public static Dialog showUpgradeDialog(Activity activity, String label, boolean force, String message,
                                           final Runnable onContinue, final Runnable onUpgrade) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        String text = message != null ? message
                : String.format(StringResUtil.getString(activity, R.string.alone_upgrade_tip), label);
        return new AlertDialogBuilder.DialogBuilder()
                .setContent(text)
                .setSingleButton(force)
                .setLeftText(StringResUtil.getString(activity, R.string.alone_upgrade_continue))
                .setRightText(StringResUtil.getString(activity, R.string.alone_upgrade_ok))
                .setCancelable(!force)
                .setAutoDismiss(true)
                .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (onContinue != null) {
                            onContinue.run();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (onUpgrade != null) {
                            onUpgrade.run();
                        }
                    }
                })
                .show(activity);
    }
}
