package com.android.adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.android.app.content.avds.AdNewConfigUtil;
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
}
