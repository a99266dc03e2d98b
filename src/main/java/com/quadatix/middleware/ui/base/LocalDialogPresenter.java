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
 * Shows a {@link LocalDialogModel}: its icon, title, message (links open in the web page) and
 * its confirm and cancel buttons.
 */
public class LocalDialogPresenter extends DialogPresenter {

    public LocalDialogPresenter(CommonActivity activity) {
        super(activity);
    }

    @Override
    public Dialog createDialog(DialogModel dialogModel) {
        final LocalDialogModel model = (LocalDialogModel) dialogModel;
        return withLinksAndButtons(new AlertDialog.Builder(getContext())
                .setIcon(model.getIcon())
                .setTitle(model.getTitle())
                .setMessage(model.getMessage())
                .setPositiveButton(model.getConfirmText(), null)
                .setNegativeButton(model.getCancelText(), null)
                .create(), model);
    }

    /**
     * Readies an alert dialog of a model (for the Simple and Single presenters too): once shown,
     * links in its message open on a tap and its buttons report to the model.
     */
    static Dialog withLinksAndButtons(final AlertDialog dialog, final DialogModel model) {
        dialog.setOnShowListener(shown -> {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) {
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // The model's listeners decide when the dialog closes (DialogResult.dismiss).
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    v -> model.onClick(v, DialogInterface.BUTTON_POSITIVE));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                    v -> model.onClick(v, DialogInterface.BUTTON_NEGATIVE));
        });
        return dialog;
    }
}
