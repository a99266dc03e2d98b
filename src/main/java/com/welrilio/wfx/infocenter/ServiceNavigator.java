package com.welrilio.wfx.infocenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.dualaid.common.SpM;
import com.welrilio.wfx.customer.FeedbackActivity2;

/**
 * Takes the user to online customer service: the chat page configured in preferences
 * "customer_service_info", key "to_chat_url" (an http(s) URL), opened in WebViewActivity2; with
 * no such page configured, the in-app feedback form instead.
 */
public class ServiceNavigator {

    static final String PREFS_FILE = "customer_service_info";
    static final String KEY_CHAT_URL = "to_chat_url";

    private static volatile String chatUrl;

    private ServiceNavigator() {
    }

    /** Reads the configured chat page, so a later {@link #navigate(Context)} needs no lookup. */
    public static void prepare(Context context) {
        chatUrl = SpM.getString(context, PREFS_FILE, KEY_CHAT_URL, "");
    }

    /** Opens the chat page, or the feedback form when none is configured. */
    public static void navigate(Context context) {
        String url = chatUrl;
        if (url == null) {
            prepare(context);
            url = chatUrl;
        }
        Intent intent;
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            intent = new Intent(context, WebViewActivity2.class);
            intent.putExtra(WebViewActivity2.EXTRA_URL, url);
            intent.putExtra(WebViewActivity2.EXTRA_FROM, "customer_service");
        } else {
            intent = new Intent(context, FeedbackActivity2.class);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
