package com.android.app.download.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welrilio.wfx.R;

/**
 * Shows the progress of a running download ("正在下载，请稍候…" and a bar with the percentage).
 */
public class DownloadingDialog extends BaseDownloadDialog {

    private final ProgressBar progressBar;
    private int progress;

    public DownloadingDialog(Context context) {
        super(context);
        titleView.setText(R.string.download_app_ing);
        hideButtons();
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        contentFrame.removeView(contentView);
        column.addView(contentView);
        column.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentFrame.addView(column);
        int bottom = (int) (20 * context.getResources().getDisplayMetrics().density);
        contentFrame.setPadding(0, 0, 0, bottom);
        showProgress();
    }

    /** Shows progress out of max (as a percentage). */
    public void setProgress(int progress, int max) {
        this.progress = max > 0 ? (int) Math.max(0, Math.min(100, progress * 100L / max)) : 0;
        showProgress();
    }

    /** The percentage shown last (0 before any progress). */
    public int getDownloadProgress() {
        return progress;
    }

    private void showProgress() {
        progressBar.setProgress(progress);
        contentView.setText(getContext().getString(R.string.downloading_progress, progress));
    }

    @Override
    public String getDialogName() {
        return "下载中弹窗";
    }
}
