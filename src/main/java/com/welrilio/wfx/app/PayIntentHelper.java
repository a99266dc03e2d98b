package com.welrilio.wfx.app;

import android.app.Activity;
import android.content.Intent;

/**
 * The intent of the pay (VIP) screen that the "remove ads" buttons open.
 */
public class PayIntentHelper {

    private PayIntentHelper() {
    }

    public static Intent getPayIntent(Activity activity) {
        return GameUtil.getVipIntent(activity);
    }
}
