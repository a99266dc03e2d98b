package com.welrilio.wfx.infocenter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.welrilio.wfx.app.launch.AlertDialogBuilder;

/**
 * The message-centre pages' dialogs: a dialog around a caller's layout, and a message dialog with a
 * negative (left) and a positive (right) button.
 */
public class CommonDialog {

    private CommonDialog() {
    }

    /** A dialog showing {@code layoutId}, not yet shown; the caller wires its views. */
    public static Dialog create(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            AlertDialogBuilder.adjustWindow(context, lp);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    /** Same as {@link #create(Context, int)}. */
    public static Dialog createDialog(Context context, int layoutId) {
        return create(context, layoutId);
    }

    /** Describes a message dialog; the listener's left is the negative button, its right the positive. */
    public static class DialogBuilder {
        private String message;
        private String negativeText;
        private String positiveText;
        private AlertDialogBuilder.DialogClickListener listener;

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public DialogBuilder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public DialogBuilder setListener(AlertDialogBuilder.DialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** Makes the dialog; it is not shown yet. */
        public Dialog build(Context context) {
            return new AlertDialogBuilder.DialogBuilder()
                    .setContent(message)
                    .setLeftText(negativeText)
                    .setRightText(positiveText)
                    .setClickListener(listener)
                    .setCancelable(false)
                    .build(context);
        }
    }
}
