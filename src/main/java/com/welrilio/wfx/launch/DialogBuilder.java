package com.welrilio.wfx.launch;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrilio.wfx.R;
import com.welrilio.wfx.app.launch.AlertDialogBuilder;

/**
 * Builds the app's confirm dialog (message, left and right buttons) and plain dialogs from a
 * layout. The confirm dialog itself is {@link AlertDialogBuilder}'s; this is the call form the
 * launch and account code use.
 */
public class DialogBuilder {

    private DialogBuilder() {
    }

    /** Button taps; also accepted wherever an {@link AlertDialogBuilder.DialogClickListener} is. */
    public interface DialogClickListener extends AlertDialogBuilder.DialogClickListener {
    }

    /** Check box changes; also accepted wherever an {@link AlertDialogBuilder.CheckedChangeListener} is. */
    public interface CheckedChangeListener extends AlertDialogBuilder.CheckedChangeListener {
    }

    /**
     * A confirm dialog showing {@code message}, not yet shown. With {@code singleButton}, or an
     * empty {@code leftText}, only the right button is shown.
     */
    public static Dialog create(Context context, String message, boolean singleButton, String leftText,
                                String rightText, DialogClickListener listener) {
        return new AlertDialogBuilder.DialogBuilder()
                .setContent(message)
                .setSingleButton(singleButton)
                .setLeftText(leftText)
                .setRightText(rightText)
                .setClickListener(listener)
                .build(context);
    }

    /** A plain dialog whose content is the layout {@code layoutId}, not yet shown. */
    public static Dialog create(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        adjustLayoutParams(context, lp);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        return dialog;
    }

    /** Sets a dialog window's width to the confirm dialog's width. */
    public static void adjustLayoutParams(Context context, WindowManager.LayoutParams lp) {
        AlertDialogBuilder.adjustWindow(context, lp);
    }

    /** Describes a confirm dialog; {@link #build(Context)} makes it. */
    public static class Builder {
        private String title;
        private boolean showTitle = true;
        private CharSequence content;
        private boolean showMessage = true;
        private int contentColorRes;
        private boolean showCheckBox;
        private CheckedChangeListener checkedChangeListener;
        private String leftText;
        private String rightText;
        private boolean closable;
        private boolean forceUpdate;
        private DialogClickListener listener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Whether the title row is shown. */
        public Builder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        /** The message. */
        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        /** Whether the message is shown. */
        public Builder setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
            return this;
        }

        /** Colour resource for the message text. */
        public Builder setContentColor(int colorRes) {
            this.contentColorRes = colorRes;
            return this;
        }

        public Builder setShowCheckBox(boolean showCheckBox) {
            this.showCheckBox = showCheckBox;
            return this;
        }

        public Builder setOnCheckedChangeListener(CheckedChangeListener listener) {
            this.checkedChangeListener = listener;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        /** Shows a close button that only dismisses the dialog, without calling the listener. */
        public Builder setClosable(boolean closable) {
            this.closable = closable;
            return this;
        }

        /** A forced update offers no left ("later") button. */
        public Builder setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public Builder setListener(DialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** Makes the dialog; it is not shown yet. */
        @SuppressWarnings("deprecation")
        public Dialog build(Context context) {
            Dialog dialog = new AlertDialogBuilder.DialogBuilder()
                    .setTitle(showTitle ? title : null)
                    .setContent(showMessage ? content : null)
                    .setShowCheckBox(showCheckBox)
                    .setCheckedChangeListener(checkedChangeListener)
                    .setLeftText(forceUpdate ? null : leftText)
                    .setRightText(rightText)
                    .setShowClose(closable)
                    .setClickListener(listener)
                    .build(context);
            if (contentColorRes != 0) {
                TextView contentView = dialog.findViewById(R.id.alert_content);
                contentView.setTextColor(context.getResources().getColor(contentColorRes));
            }
            return dialog;
        }
    }
}
