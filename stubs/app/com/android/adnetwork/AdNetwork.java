package com.android.adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.welrilio.wfx.launch.SpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the ad networks (Baidu, GDT, CSJ, Kuaishou, Tanx, JD, Zhuomeng ... SDKs that the
 * app loads at run time from ad jars, which can't be had). It fills a request when the saved ad
 * config lists the requested platform (and ad id) in one of its slots, and answers "no fill"
 * otherwise; the ad itself is a plain coloured placeholder with the word "AD".
 */
final class AdNetwork {

    static final int ERROR_NO_FILL = 20001;

    private AdNetwork() {
    }

    /** Whether a slot of the ad config has the platform's ad. */
    static boolean hasFill(Context context, Map<String, Object> params) {
        if (params == null || params.get("adPlat") == null) {
            return false;
        }
        String adPlat = String.valueOf(params.get("adPlat"));
        Object adId = params.get("adId");
        String slots = SpHelper.getString(context, AdNewConfigUtil.PREF_FILE, AdNewConfigUtil.KEY_SLOTS, "");
        if (TextUtils.isEmpty(slots)) {
            return false;
        }
        try {
            JSONObject all = new JSONObject(slots);
            Iterator<String> keys = all.keys();
            while (keys.hasNext()) {
                JSONObject slot = all.optJSONObject(keys.next());
                if (slot == null) {
                    continue;
                }
                if (listed(slot.optJSONArray("sdk"), adPlat, adId) || listed(slot.optJSONArray("api"), adPlat, adId)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private static boolean listed(JSONArray ads, String adPlat, Object adId) {
        if (ads == null) {
            return false;
        }
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.optJSONObject(i);
            if (ad != null && adPlat.equals(ad.optString("adPlat"))
                    && (adId == null || String.valueOf(adId).equals(ad.optString("adId")))) {
                return true;
            }
        }
        return false;
    }

    /** The event data of an ad: its request settings plus the event's own entries. */
    static Map<String, Object> eventMap(Map<String, Object> params) {
        Map<String, Object> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        return map;
    }

    /** The placeholder ad: a solid colour with the word "AD". */
    static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setTextSize(32);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFF3F51B5);
        return view;
    }

    /** Takes view out of the screen it is in, if any. */
    static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * What the stand-in ads share: the request's settings, the main-thread handler, whether the ad
     * was destroyed, and the callback's report call (sink) its events go to.
     */
    static final class Events {

        /** AvdParallelCallBack.onAdHandle or AvdCallBackImp.onHandle. */
        interface Sink {
            void report(int action, Map<String, Object> map);
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        Map<String, Object> params;
        Sink sink;
        /** A splash or interstitial ad's callback (it also hears the ad's end). */
        AvdParallelCallBack callBack;
        boolean destroyed;

        /** The load of a splash or interstitial ad (see the other load). */
        void load(Context context, Map<String, Object> params, AvdParallelCallBack callBack) {
            this.callBack = callBack;
            load(context, params, callBack::onAdHandle, AvdParallelCallBack.ACTION_REQUEST,
                    AvdParallelCallBack.ACTION_FILLED, AvdParallelCallBack.ACTION_FAILED, "errorCode", "errorMsg");
        }

        /**
         * Answers a load on the main thread unless destroyed by then: request, then filled per
         * {@link AdNetwork#hasFill}, or failed with the no-fill error under codeKey and msgKey.
         */
        void load(Context context, Map<String, Object> params, Sink sink, int request, int filled, int failed,
                  String codeKey, String msgKey) {
            this.params = params;
            this.sink = sink;
            handler.post(() -> {
                if (destroyed) {
                    return;
                }
                report(request);
                if (hasFill(context, params)) {
                    report(filled);
                } else {
                    Map<String, Object> map = eventMap(this.params);
                    map.put(codeKey, ERROR_NO_FILL);
                    map.put(msgKey, "no fill");
                    sink.report(failed, map);
                }
            });
        }

        /** Takes an ad the server chose: filled, on the main thread. */
        void apiLoaded(Map<String, Object> params, Sink sink, int filled) {
            this.params = params;
            this.sink = sink;
            later(filled);
        }

        void report(int action) {
            sink.report(action, eventMap(params));
        }

        /** Reports action on the main thread unless destroyed by then. */
        void later(int action) {
            handler.post(() -> {
                if (!destroyed) {
                    report(action);
                }
            });
        }

        /** The platform number of the request ("adPlat"), 0 when none. */
        int adSource() {
            Object adPlat = params == null ? null : params.get("adPlat");
            try {
                return adPlat == null ? 0 : Integer.parseInt(String.valueOf(adPlat));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        void destroy() {
            destroyed = true;
            handler.removeCallbacksAndMessages(null);
        }
    }
}
