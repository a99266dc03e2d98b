package com.welrilio.wfx.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.galtenor.kxqp.user.LoginActivity;
import com.welrilio.wfx.app.launch.AlertDialogBuilder;

/**
 * Buttons of the "signed in on another device" dialog: cancel closes it, login opens the login screen.
 */
public class OfflineDialogListener implements AlertDialogBuilder.DialogClickListener {

    private final Activity activity;

    public OfflineDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onClickRight(Dialog dialog) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
