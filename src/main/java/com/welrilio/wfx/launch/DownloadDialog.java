/*
 * Shows a custom progress dialog for a download. Options is a chained builder that collects the
 * message, cancel flag, max and starting progress, and its create() method inflates the layout and
 * sizes the window. show() copies those options onto the views before displaying. updateProgress()
 * moves the bar against the stored max. dismiss() closes the dialog and drops it, so each instance
 * displays once.
 */
package com.welrilio.wfx.launch;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtenor.kxqp.ui.DownProgress;
import com.welrilio.wfx.R;

public class DownloadDialog {

    private TextView titleView;
    private TextView hintView;
    private DownProgress progressBar;
    private TextView progressText;
    private Dialog dialog;
    private Options options;

    /**
     * Instances come only from Options.create, which also builds the dialog, so the view fields
     * are set before any public method runs.
     */
    private DownloadDialog() {
    }

    public void show() {
        try {
            // Does nothing if the dialog is already visible, or if dismiss has already cleared it.
            if (dialog != null && !dialog.isShowing()) {
                if (options != null) {
                    // The title view keeps its default download_app_ing text unless a non-empty
                    // title is present.
                    if (!TextUtils.isEmpty(options.getTitle())) {
                        titleView.setText(options.getTitle());
                    }
                    if (!TextUtils.isEmpty(options.getMessage())) {
                        hintView.setText(options.getMessage());
                    }
                    // Runs even with an untouched Options, where max and progress are both 0.
                    progressBar.setProgress(options.max, options.progress);
                    dialog.setCanceledOnTouchOutside(options.isCanceledOnTouchOutside());
                    dialog.setCancelable(options.isCancelable());
                }
                dialog.show();
            }
        } catch (Exception e) {
            // Any failure while showing is printed and swallowed, so callers never see it.
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                // Clearing the reference makes this instance single-use: a later show() finds the
                // dialog null and returns without showing.
                dialog = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateProgress(int progress) {
        if (progressBar != null) {
            // Uses the max held in Options, so after setMax(100), a call to updateProgress(40)
            // draws 40 of 100.
            progressBar.setProgress(options.getMax(), progress);
        }
    }

    /**
     * Inflates the layout and finds the views, then stores the dialog and options in this instance
     * for show() and updateProgress().
     */
    private Dialog createDialog(Context context, Options options) {
        Dialog dialog = new CustomDialog(context, R.style.pop_custom_dialog_theme);
        View mView = LayoutInflater.from(context).inflate(R.layout.download_dialog_for_arm, null);
        dialog.setContentView(mView);

        progressBar = mView.findViewById(R.id.downPrg);
        progressBar.setBgBlueDrawable(context);
        progressText = mView.findViewById(R.id.down_text);
        titleView = mView.findViewById(R.id.tv_title);
        titleView.setText(R.string.download_app_ing);
        hintView = mView.findViewById(R.id.bottom_hint);

        Window mWindow = dialog.getWindow();
        mWindow.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Width is set before DialogBuilder.adjustLayoutParams, so that helper sees MATCH_PARENT.
        // Height and gravity are set after it, so they override anything it writes to those two
        // fields.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        DialogBuilder.adjustLayoutParams(context, lp);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        mWindow.setAttributes(lp);


        this.dialog = dialog;
        this.options = options;
        return dialog;
    }

    /**
     * Every setter returns this so that calls can be chained. The title and canceledOnTouchOutside
     * fields have getters but no setter here, so they stay null and false.
     */
    public static class Options {
        private String title;
        private String message;
        private boolean canceledOnTouchOutside;
        private boolean cancelable;
        private int max;
        private int progress;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public boolean isCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public int getMax() {
            return max;
        }

        public Options setMessage(String message) {
            this.message = message;
            return this;
        }

        public Options setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Options setMax(int max) {
            this.max = max;
            return this;
        }

        public Options setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        /**
         * Builds the dialog at once using this Options object, so later setter calls on it still
         * change what show() and updateProgress() read.
         */
        public DownloadDialog create(Context context) {
            DownloadDialog downloadDialog = new DownloadDialog();
            downloadDialog.createDialog(context, this);
            return downloadDialog;
        }
    }
}
