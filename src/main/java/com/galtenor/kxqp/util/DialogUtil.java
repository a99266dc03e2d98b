package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;

import com.welrilio.wfx.app.launch.AlertDialogBuilder;

/**
 * Makes the app's confirm dialog for the kxqp pages and shows or closes any dialog.
 */
public class DialogUtil {

    private DialogUtil() {
    }

    /** Button taps; the dialog is passed so the handler can dismiss it. */
    public interface OnDialogClickListener extends AlertDialogBuilder.DialogClickListener {
    }

    /**
     * A confirm dialog showing {@code message}, not yet shown. With {@code singleButton}, or an
     * empty {@code leftText}, only the right button is shown.
     */
    public static Dialog createDialog(Context context, String message, boolean singleButton, String leftText,
                                      String rightText, OnDialogClickListener listener) {
        return new AlertDialogBuilder.DialogBuilder()
                .setContent(message)
                .setSingleButton(singleButton)
                .setLeftText(leftText)
                .setRightText(rightText)
                .setClickListener(listener)
                .build(context);
    }

    /** Shows {@code dialog} unless it is already showing. */
    public static void show(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Closes {@code dialog} if it is showing. */
    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Describes a confirm dialog; {@link #build(Context)} makes it. */
    public static class Builder {
        private final AlertDialogBuilder.DialogBuilder builder = new AlertDialogBuilder.DialogBuilder();

        /** The message. */
        public Builder setMessage(String message) {
            builder.setContent(message);
            return this;
        }

        /** Shows only the right button. */
        public Builder setSingleButton(boolean singleButton) {
            builder.setSingleButton(singleButton);
            return this;
        }

        public Builder setRightText(String rightText) {
            builder.setRightText(rightText);
            return this;
        }

        public Builder setListener(OnDialogClickListener listener) {
            builder.setClickListener(listener);
            return this;
        }

        /** Makes the dialog; it is not shown yet. */
        public Dialog build(Context context) {
            return builder.build(context);
        }
    }
}
