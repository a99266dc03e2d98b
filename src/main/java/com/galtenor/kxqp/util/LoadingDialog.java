package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welrilio.wfx.R;

import java.lang.ref.WeakReference;

/**
 * A small modal "please wait" dialog with a spinner and a message. {@link #getInstance()} gives
 * the shared one, {@link #create()} a separate one; either is tied to a page with
 * {@link #init(Context)} or {@link #show(Context)}. Calls from other threads run on the main thread.
 */
public class LoadingDialog {

    private static LoadingDialog instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Context> contextRef;
    private Dialog dialog;
    private TextView messageView;

    /** The shared loading dialog. */
    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    /** A new loading dialog of its own. */
    public static LoadingDialog create() {
        return new LoadingDialog();
    }

    /** Ties the dialog to {@code context}; a dialog open on an earlier page is closed. */
    public void init(Context context) {
        runOnMain(() -> {
            Context current = contextRef == null ? null : contextRef.get();
            if (current != context) {
                closeDialog();
                dialog = null;
                messageView = null;
                contextRef = new WeakReference<>(context);
            }
        });
    }

    /** Ties the dialog to {@code context} and shows it with the default message. */
    public void show(Context context) {
        init(context);
        runOnMain(() -> openDialog(0));
    }

    /** Shows the dialog with the string {@code messageRes} on the page given to {@link #init(Context)}. */
    public void show(int messageRes) {
        runOnMain(() -> openDialog(messageRes));
    }

    /** Changes the message, shown or not. */
    public void setMessage(int messageRes) {
        runOnMain(() -> {
            if (messageView != null) {
                messageView.setText(messageRes);
            }
        });
    }

    /** Whether the dialog is on screen. */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Closes the dialog if it is open. */
    public void dismiss() {
        runOnMain(this::closeDialog);
    }

    private void openDialog(int messageRes) {
        Context context = contextRef == null ? null : contextRef.get();
        if (context == null) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View root = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
            messageView = root.findViewById(R.id.loading_message);
            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (messageRes != 0) {
            messageView.setText(messageRes);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
