package com.android.app.content.avds.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Local record of ads: the winning ad of each slot's last round, and how often each ad was shown.
 */
public class AdCacheUtil {

    private static final String PREF_FILE = "ad_cache";

    private final SharedPreferences prefs;

    public AdCacheUtil(Context context) {
        prefs = prefs(context);
    }

    /** Keeps ad as the last winner of the slot (type "splash"/"banner"/"insert", position pos). */
    public void save(String type, String pos, JSONObject ad) {
        prefs.edit().putString("last_" + type + "_" + pos, ad == null ? "" : ad.toString()).apply();
    }

    /** Counts one show of the platform's ad. */
    public static void recordShow(Context context, String adPlat, String adId) {
        SharedPreferences prefs = prefs(context);
        String key = "show_" + adPlat + "_" + adId;
        prefs.edit()
                .putInt(key, prefs.getInt(key, 0) + 1)
                .putLong(key + "_time", System.currentTimeMillis())
                .apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
}
