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
 * Shows a {@link SingleDialogModel}: its title, its message (links open in the web page) and
 * its confirm and cancel buttons.
 */
public class SingleDialogPresenter extends DialogPresenter {

    public SingleDialogPresenter(CommonActivity activity) {
        super(activity);
    }

    @Override
    public Dialog createDialog(DialogModel dialogModel) {
        final SingleDialogModel model = (SingleDialogModel) dialogModel;
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(model.getTitle())
                .setMessage(model.buildMessage())
                .setPositiveButton(model.getConfirmText(), null)
                .setNegativeButton(model.cancelTextRes, null)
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
