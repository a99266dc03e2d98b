package com.welrilio.wfx.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

/**
 * Readies the process for an ad SDK that renders in a WebView: outside the main process the
 * WebView gets a data directory of its own (required from Android 9 when several processes use
 * WebView).
 */
public class SdkInitHelper {

    private static final String TAG = "SdkInitHelper";
    private static final SdkInitHelper INSTANCE = new SdkInitHelper();

    private boolean prepared;

    public static SdkInitHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void prepare(Context context) {
        if (prepared) {
            return;
        }
        prepared = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        String process = Application.getProcessName();
        if (process == null || process.equals(context.getPackageName())) {
            return;
        }
        try {
            WebView.setDataDirectorySuffix(process.replace(':', '_'));
        } catch (IllegalStateException e) {
            Log.d(TAG, "prepare: WebView already in use in " + process);
        }
    }
}
