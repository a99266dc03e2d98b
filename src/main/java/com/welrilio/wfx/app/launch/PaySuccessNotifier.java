package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the rest of the app that a payment went through, by a broadcast kept inside the app's own
 * package (ACTION_PAY_SUCCESS).
 */
public class PaySuccessNotifier {

    public static final String ACTION_PAY_SUCCESS = "com.welrilio.wfx.action.PAY_SUCCESS";

    private static final PaySuccessNotifier INSTANCE = new PaySuccessNotifier();

    private PaySuccessNotifier() {
    }

    public static PaySuccessNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyPaySuccess(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_PAY_SUCCESS);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
