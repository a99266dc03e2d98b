package com.quadatix.middleware.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.zero.support.common.component.CommonActivity;
import com.zero.support.common.component.DialogModel;
import com.zero.support.common.component.DialogPresenter;

/**
 * Shows a {@link SimpleDialogModel}: its title, its message (links open in the web page) and
 * its confirm and cancel buttons; only a dismissible one closes on back or an outside tap.
 */
public class SimpleDialogPresenter extends DialogPresenter {

    public SimpleDialogPresenter(CommonActivity activity) {
        super(activity);
    }

    @Override
    public Dialog createDialog(DialogModel dialogModel) {
        final SimpleDialogModel model = (SimpleDialogModel) dialogModel;
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(model.getTitle())
                .setMessage(model.buildMessage())
                .setPositiveButton(model.getConfirmText(), null)
                .setNegativeButton(model.getCancelText(), null)
                .setCancelable(model.isDismissible())
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                TextView message = dialog.findViewById(android.R.id.message);
                if (message != null) {
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                }
                // The model's listeners decide when the dialog closes (DialogResult.dismiss).
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        v -> model.onClick(v, DialogInterface.BUTTON_POSITIVE));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                        v -> model.onClick(v, DialogInterface.BUTTON_NEGATIVE));
            }
        });
        return dialog;
    }
}
