package com.android.app.download.dialog;

import android.content.Context;
import android.view.View;

import com.welrilio.wfx.R;

/**
 * Warns that a download would use mobile data: "始终允许" (positive) and "仅本次" (negative) both
 * go on downloading; closing the dialog cancels.
 */
public class MobileNetworkDialog extends BaseDownloadDialog {

    public MobileNetworkDialog(Context context) {
        super(context);
        titleView.setText(R.string.mobile_network_title);
        contentView.setText(R.string.mobile_download_content);
        leftButton.setText(R.string.mobile_network_once);
        rightButton.setText(R.string.mobile_network_always);
        setCanceledOnTouchOutside(true);
    }

    /** Run after the dialog closed: positive on "始终允许", negative on "仅本次". */
    public void setOnClickListeners(View.OnClickListener positive, View.OnClickListener negative) {
        rightButton.setOnClickListener(v -> {
            dismiss();
            if (positive != null) {
                positive.onClick(v);
            }
        });
        leftButton.setOnClickListener(v -> {
            dismiss();
            if (negative != null) {
                negative.onClick(v);
            }
        });
    }

    @Override
    public String getDialogName() {
        return "移动网络下载弹窗";
    }
}
