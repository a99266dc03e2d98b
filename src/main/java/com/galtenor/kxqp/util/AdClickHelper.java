package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.example.bytedancebi.BiEventBuilder;
import com.galtenor.kxqp.info.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad-click attribution: remembers the ad clicks (count, last time) and reports the conversions
 * that follow them - the first activation once the OAID is known, sign-up and payment - to
 * analytics, each carrying the click info.
 */
public class AdClickHelper {

    private static final String TAG = "AdClickHelper";
    private static final String PREFS = "ad_click_info";
    private static final String KEY_COUNT = "click_count";
    private static final String KEY_LAST = "last_click_time";
    private static final String KEY_ACTIVATED = "activate_reported";

    private static volatile boolean initialized;
    private static volatile boolean oaidReady;

    /** Told when a conversion has been reported; gets the payload sent. */
    public interface PushCallback {
        void onSuccess(String data);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Starts attribution for this launch; the activation goes out once the OAID is ready. */
    public static void init(Context context) {
        initialized = true;
        reportActivation(context);
    }

    /** The OAID lookup finished (with or without an id). */
    public static void onOaidReady(Context context) {
        oaidReady = true;
        reportActivation(context);
    }

    private static synchronized void reportActivation(Context context) {
        if (!initialized || !oaidReady || context == null) {
            return;
        }
        SharedPreferences sp = prefs(context);
        if (sp.getBoolean(KEY_ACTIVATED, false)) {
            return;
        }
        BiEventBuilder.create()
                .put("da_token", getPushToken(context))
                .put("da_click_info", getClickInfo(context))
                .send("da_ad_activate");
        sp.edit().putBoolean(KEY_ACTIVATED, true).apply();
    }

    /** Records one click on an ad. */
    public static void onAdClick(Context context) {
        SharedPreferences sp = prefs(context);
        sp.edit().putInt(KEY_COUNT, sp.getInt(KEY_COUNT, 0) + 1)
                .putLong(KEY_LAST, System.currentTimeMillis()).apply();
    }

    /** {"count":n,"lastTime":ms} of the recorded clicks; "" when there was none. */
    public static String getClickInfo(Context context) {
        SharedPreferences sp = prefs(context);
        int count = sp.getInt(KEY_COUNT, 0);
        if (count == 0) {
            return "";
        }
        JSONObject info = new JSONObject();
        try {
            info.put("count", count);
            info.put("lastTime", sp.getLong(KEY_LAST, 0));
        } catch (JSONException e) {
            Log.w(TAG, "getClickInfo", e);
        }
        return info.toString();
    }

    /** The device token conversions are attributed to: the OAID, else the Android id. */
    public static String getPushToken(Context context) {
        String oaid = DeviceInfo.getOaid(context);
        return TextUtils.isEmpty(oaid) ? DeviceInfo.queryAid(context) : oaid;
    }

    /** The payload of a payment conversion of the given pay type. */
    public static String buildPayAction(Context context, String payType) {
        return action(context, "pay", "type", payType);
    }

    /** Reports a payment conversion built by {@link #buildPayAction}. */
    public static void pushPayAction(Context context, String data, PushCallback callback) {
        push(data, callback);
    }

    /** Reports the sign-up conversion of the device with the given token. */
    public static void registerPush(Context context, String token, PushCallback callback) {
        push(action(context, "register", "token", token), callback);
    }

    private static String action(Context context, String action, String key, String value) {
        JSONObject data = new JSONObject();
        try {
            data.put("action", action);
            data.put(key, value);
            data.put("clickInfo", getClickInfo(context));
            data.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.w(TAG, "action: " + action, e);
        }
        return data.toString();
    }

    private static void push(String data, PushCallback callback) {
        BiEventBuilder.create().put("da_action", data).send("da_ad_convert");
        if (callback != null) {
            callback.onSuccess(data);
        }
    }
}
