package com.quadatix.middleware.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;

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
        return LocalDialogPresenter.withLinksAndButtons(new AlertDialog.Builder(getContext())
                .setTitle(model.getTitle())
                .setMessage(model.buildMessage())
                .setPositiveButton(model.getConfirmText(), null)
                .setNegativeButton(model.getCancelText(), null)
                .setCancelable(model.isDismissible())
                .create(), model);
    }
}
