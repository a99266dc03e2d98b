package com.zero.support.common.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrilio.wfx.R;
import com.welrilio.wfx.app.launch.AlertDialogBuilder;

/**
 * The app's plain dialog. Subclasses set their own content in onCreate; {@link Builder} makes the
 * titled dialog with a caller's content view, a "don't remind" box and left/right buttons
 * (tv_right is the right button, cb_noToast the box).
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
    }

    /** Button taps; the dialog is passed so the handler can dismiss it. */
    public interface OnButtonClickListener {
        void onClickRight(Dialog dialog);

        void onClickLeft(Dialog dialog);
    }

    /** Describes a titled dialog; {@link #build(Context)} makes it. */
    public static class Builder {
        private CharSequence title;
        private View contentView;
        private boolean showLeftButton = true;
        private boolean showCheckBox;
        private String rightText;
        private int rightButtonBackground;
        private OnButtonClickListener clickListener;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** The view shown under the title; its layout params are kept. */
        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setShowLeftButton(boolean showLeftButton) {
            this.showLeftButton = showLeftButton;
            return this;
        }

        /** Shows the "don't remind" check box above the buttons. */
        public Builder setShowCheckBox(boolean showCheckBox) {
            this.showCheckBox = showCheckBox;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        /** Drawable resource drawn behind the right button. */
        public Builder setRightButtonBackground(int drawableRes) {
            this.rightButtonBackground = drawableRes;
            return this;
        }

        /** Without a listener either button just dismisses the dialog. */
        public Builder setClickListener(OnButtonClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /** Makes the dialog; it is not shown yet. */
        public CommonDialog build(Context context) {
            final CommonDialog dialog = new CommonDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View root = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);

            TextView titleView = root.findViewById(R.id.common_dialog_title);
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

            if (contentView != null) {
                ViewGroup frame = root.findViewById(R.id.common_dialog_content);
                frame.addView(contentView);
            }

            root.findViewById(R.id.cb_noToast).setVisibility(showCheckBox ? View.VISIBLE : View.GONE);

            TextView leftView = root.findViewById(R.id.common_dialog_left);
            leftView.setVisibility(showLeftButton ? View.VISIBLE : View.GONE);
            leftView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onClickLeft(dialog);
                } else {
                    dialog.dismiss();
                }
            });

            TextView rightView = root.findViewById(R.id.tv_right);
            if (!TextUtils.isEmpty(rightText)) {
                rightView.setText(rightText);
            }
            if (rightButtonBackground != 0) {
                rightView.setBackgroundResource(rightButtonBackground);
            }
            rightView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onClickRight(dialog);
                } else {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(root);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            AlertDialogBuilder.adjustWindow(context, lp);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            return dialog;
        }
    }
}
