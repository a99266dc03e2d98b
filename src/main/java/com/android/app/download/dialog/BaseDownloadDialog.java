package com.android.app.download.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrilio.wfx.R;
import com.welrilio.wfx.app.launch.AlertDialogBuilder;

/**
 * The look the download dialogs share: the app's alert layout with a title, a message and one or
 * two buttons. Each dialog has a name for the dialog statistics.
 */
abstract class BaseDownloadDialog extends Dialog {

    protected final TextView titleView;
    protected final TextView contentView;
    protected final TextView leftButton;
    protected final TextView rightButton;
    protected final ViewGroup contentFrame;

    BaseDownloadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_alert_builder, null);
        titleView = root.findViewById(R.id.alert_title);
        contentView = root.findViewById(R.id.alert_content);
        contentFrame = root.findViewById(R.id.alert_content_frame);
        leftButton = root.findViewById(R.id.alert_left);
        rightButton = root.findViewById(R.id.alert_right);
        root.findViewById(R.id.alert_close).setVisibility(View.GONE);
        root.findViewById(R.id.alert_check).setVisibility(View.GONE);
        setContentView(root);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            AlertDialogBuilder.adjustWindow(context, lp);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /** Shows only the right button (no left button and no divider). */
    protected void useSingleButton() {
        leftButton.setVisibility(View.GONE);
        findViewById(R.id.alert_button_divider).setVisibility(View.GONE);
    }

    /** Hides both buttons. */
    protected void hideButtons() {
        findViewById(R.id.alert_buttons).setVisibility(View.GONE);
    }

    /** The dialog's name in the dialog statistics. */
    public abstract String getDialogName();
}
