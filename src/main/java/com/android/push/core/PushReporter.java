package com.android.push.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Hands push events to the one {@link PushCallback} the app set; events that come while none is
 * set are dropped (logged).
 */
public class PushReporter {

    private static final String TAG = "ZMPush";

    private static volatile PushCallback callback;

    public static void setCallback(PushCallback pushCallback) {
        callback = pushCallback;
    }

    /** A registration's result (token or failure). */
    public static void report(Context context, PushResult result) {
        PushCallback cb = callback;
        if (cb == null) {
            Log.e(TAG, "report: no callback for " + result);
            return;
        }
        cb.onRegisterResult(context, result);
    }

    /** A click on a push message, from the page the click opened. */
    public static void report(Activity activity, PushPayload payload) {
        PushCallback cb = callback;
        if (cb == null) {
            Log.e(TAG, "report: no callback for click " + payload);
            return;
        }
        cb.onNotificationClick(activity, payload);
    }
}
