package com.android.app.download.dialog;

import android.content.Context;
import android.view.View;

import com.welrilio.wfx.R;

/**
 * Tells that an app could not be downloaded now, with one "确定" button.
 */
public class DownloadConfirmDialog extends BaseDownloadDialog {

    private View.OnClickListener onConfirmClick;

    public DownloadConfirmDialog(Context context, String appName) {
        super(context);
        titleView.setText(R.string.download_failed_title);
        contentView.setText(context.getString(R.string.download_failed_content, appName));
        useSingleButton();
        rightButton.setText(R.string.dialog_sure);
        rightButton.setOnClickListener(v -> {
            dismiss();
            if (onConfirmClick != null) {
                onConfirmClick.onClick(v);
            }
        });
    }

    /** Run when "确定" is tapped (after the dialog closed). */
    public void setOnConfirmClick(View.OnClickListener listener) {
        this.onConfirmClick = listener;
    }

    @Override
    public String getDialogName() {
        return "下载失败弹窗";
    }

    /** The name of the button in the statistics. */
    public String getViewName() {
        return "确定";
    }
}
