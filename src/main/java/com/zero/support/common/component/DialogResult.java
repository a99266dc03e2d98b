package com.zero.support.common.component;

import android.content.DialogInterface;

/**
 * A button tap on a dialog shown from a {@link DialogModel}: which button, and the way to close
 * the dialog.
 */
public class DialogResult {

    private final DialogModel model;
    private final int which;

    public DialogResult(DialogModel model, int which) {
        this.model = model;
        this.which = which;
    }

    /** The button, as DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE. */
    public int getWhich() {
        return which;
    }

    /** True for the positive (confirm) button. */
    public boolean isConfirmed() {
        return which == DialogInterface.BUTTON_POSITIVE;
    }

    public void dismiss() {
        model.dismiss();
    }
}
