package com.quadatix.middleware.ui.base.dialog;

import com.quadatix.middleware.ui.base.SingleDialogModel;
import com.zero.support.common.component.DialogModel;

/**
 * Builds a plain confirm dialog from string resources: the message, the positive (confirm) and
 * the negative (cancel) button texts; the title is the standard one.
 */
public class DialogBuilder {

    private final SingleDialogModel.Builder builder = new SingleDialogModel.Builder();

    public DialogBuilder setMessage(int messageRes) {
        builder.setMessageRes(messageRes);
        return this;
    }

    public DialogBuilder setNegativeText(int textRes) {
        builder.cancelTextRes = textRes;
        return this;
    }

    public DialogBuilder setPositiveText(int textRes) {
        builder.confirmTextRes = textRes;
        return this;
    }

    public DialogModel build() {
        return builder.build();
    }
}
