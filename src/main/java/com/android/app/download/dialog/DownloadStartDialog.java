package com.android.app.download.dialog;

import android.content.Context;
import android.view.View;

import com.welrilio.wfx.R;

/**
 * Asks whether to download an app that is not installed yet: "取消" closes, "立即下载" runs the
 * confirm action.
 */
public class DownloadStartDialog extends BaseDownloadDialog {

    private View.OnClickListener onConfirmClick;

    public DownloadStartDialog(Context context) {
        super(context);
        titleView.setText(R.string.download_start_title);
        leftButton.setText(R.string.exit_dialog_no);
        leftButton.setOnClickListener(v -> dismiss());
        rightButton.setText(R.string.arm_app_right_new_button);
        rightButton.setOnClickListener(v -> {
            dismiss();
            if (onConfirmClick != null) {
                onConfirmClick.onClick(v);
            }
        });
    }

    /** Run when "立即下载" is tapped (after the dialog closed). */
    public void setOnConfirmClick(View.OnClickListener listener) {
        this.onConfirmClick = listener;
    }

    /** Names the app in the message. */
    public void setAppName(String appName) {
        contentView.setText(getContext().getString(R.string.download_start_content, appName));
    }

    @Override
    public String getDialogName() {
        return "下载应用弹窗";
    }

    /** The name of the confirm button in the statistics. */
    public String getViewName() {
        return "立即下载";
    }
}
