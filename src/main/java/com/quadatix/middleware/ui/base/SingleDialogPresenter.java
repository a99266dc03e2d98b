package com.quadatix.middleware.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;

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
        return LocalDialogPresenter.withLinksAndButtons(new AlertDialog.Builder(getContext())
                .setTitle(model.getTitle())
                .setMessage(model.buildMessage())
                .setPositiveButton(model.getConfirmText(), null)
                .setNegativeButton(model.cancelTextRes, null)
                .create(), model);
    }
}
