package com.android.push.core;

import android.app.Activity;
import android.content.Context;

/**
 * What the app does with push events: a registration's result, and a click on a push message.
 */
public interface PushCallback {

    void onRegisterResult(Context context, PushResult result);

    void onNotificationClick(Activity activity, PushPayload payload);
}
