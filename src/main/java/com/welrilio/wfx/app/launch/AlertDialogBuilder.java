package com.welrilio.wfx.app.launch;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welrilio.wfx.R;

/**
 * The app's confirm dialog: optional title and close button, a message, an optional "don't
 * remind" check box and one or two buttons, put together with {@link DialogBuilder}.
 */
public class AlertDialogBuilder {

    /** Share of the screen's shorter side that a dialog window takes. */
    private static final float WIDTH_RATIO = 0.85f;

    private AlertDialogBuilder() {
    }

    /** Button taps; the dialog is passed so the handler can dismiss it. */
    public interface DialogClickListener {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }

    /** Changes of the dialog's check box. */
    public interface CheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    /** Makes the view that shows the message in place of the layout's own text view. */
    public interface ContentViewCreator {
        TextView createContentView();
    }

    /** Builds the dialog that {@code builder} describes. */
    public static Dialog create(Context context, DialogBuilder builder) {
        return builder.build(context);
    }

    /** Sets a dialog window's width to a fixed share of the screen's shorter side. */
    public static void adjustWindow(Context context, WindowManager.LayoutParams lp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        lp.width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * WIDTH_RATIO);
    }

    /** Describes one confirm dialog; {@link #build(Context)} makes it, {@link #show(Context)} also shows it. */
    public static class DialogBuilder {
        private CharSequence title;
        private int titleColorRes;
        private CharSequence content;
        private ContentViewCreator contentViewCreator;
        private String leftText;
        private String rightText;
        private boolean showButtons = true;
        private boolean singleButton;
        private boolean showClose;
        private boolean showCheckBox;
        private String checkText;
        private boolean cancelable = true;
        private boolean autoDismiss;
        private CheckedChangeListener checkedChangeListener;
        private DialogClickListener clickListener;

        /** Title text; no title row when empty. */
        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Colour resource for the title text. */
        public DialogBuilder setTitleColor(int colorRes) {
            this.titleColorRes = colorRes;
            return this;
        }

        /** The message. */
        public DialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        /** Supplies the view that shows the message. */
        public DialogBuilder setContentViewCreator(ContentViewCreator creator) {
            this.contentViewCreator = creator;
            return this;
        }

        /** Left button text; no left button when empty. */
        public DialogBuilder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        /** Right button text; "确定" when empty. */
        public DialogBuilder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        /** Whether the button row is shown at all. */
        public DialogBuilder setShowButtons(boolean showButtons) {
            this.showButtons = showButtons;
            return this;
        }

        /** Shows only the right button. */
        public DialogBuilder setSingleButton(boolean singleButton) {
            this.singleButton = singleButton;
            return this;
        }

        /** Shows a close button in the corner, which only dismisses the dialog. */
        public DialogBuilder setShowClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        /** Shows the check box above the buttons. */
        public DialogBuilder setShowCheckBox(boolean showCheckBox) {
            this.showCheckBox = showCheckBox;
            return this;
        }

        /** Check box text; "不再提醒" when empty. */
        public DialogBuilder setCheckText(String checkText) {
            this.checkText = checkText;
            return this;
        }

        public DialogBuilder setCheckedChangeListener(CheckedChangeListener listener) {
            this.checkedChangeListener = listener;
            return this;
        }

        public DialogBuilder setClickListener(DialogClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        /** Whether back closes the dialog. */
        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Dismisses the dialog on either button before the listener runs. */
        public DialogBuilder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /** Makes the dialog; it is not shown yet. */
        @SuppressWarnings("deprecation")
        public Dialog build(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View root = LayoutInflater.from(context).inflate(R.layout.dialog_alert_builder, null);

            TextView titleView = root.findViewById(R.id.alert_title);
            boolean hasTitle = !TextUtils.isEmpty(title);
            titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            titleView.setText(title);
            if (titleColorRes != 0) {
                titleView.setTextColor(context.getResources().getColor(titleColorRes));
            }

            View closeView = root.findViewById(R.id.alert_close);
            closeView.setVisibility(showClose ? View.VISIBLE : View.GONE);
            closeView.setOnClickListener(v -> dialog.dismiss());

            TextView contentView = root.findViewById(R.id.alert_content);
            if (contentViewCreator != null) {
                TextView created = contentViewCreator.createContentView();
                ViewGroup frame = root.findViewById(R.id.alert_content_frame);
                frame.removeAllViews();
                frame.addView(created, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                contentView = created;
            }
            contentView.setText(content);
            contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

            CheckBox checkBox = root.findViewById(R.id.alert_check);
            checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(checkText)) {
                checkBox.setText(checkText);
            }
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(isChecked);
                }
            });

            root.findViewById(R.id.alert_buttons).setVisibility(showButtons ? View.VISIBLE : View.GONE);
            TextView leftView = root.findViewById(R.id.alert_left);
            boolean hasLeft = !singleButton && !TextUtils.isEmpty(leftText);
            leftView.setVisibility(hasLeft ? View.VISIBLE : View.GONE);
            root.findViewById(R.id.alert_button_divider).setVisibility(hasLeft ? View.VISIBLE : View.GONE);
            leftView.setText(leftText);
            leftView.setOnClickListener(v -> {
                if (autoDismiss || clickListener == null) {
                    dialog.dismiss();
                }
                if (clickListener != null) {
                    clickListener.onClickLeft(dialog);
                }
            });
            TextView rightView = root.findViewById(R.id.alert_right);
            if (!TextUtils.isEmpty(rightText)) {
                rightView.setText(rightText);
            }
            rightView.setOnClickListener(v -> {
                if (autoDismiss || clickListener == null) {
                    dialog.dismiss();
                }
                if (clickListener != null) {
                    clickListener.onClickRight(dialog);
                }
            });

            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            adjustWindow(context, lp);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            return dialog;
        }

        /** Makes the dialog and shows it. */
        public Dialog show(Context context) {
            Dialog dialog = build(context);
            dialog.show();
            return dialog;
        }
    }
}
