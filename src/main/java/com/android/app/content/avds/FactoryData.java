package com.android.app.content.avds;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welrilio.wfx.launch.SpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The server's platform-to-factory table from the ad config: each entry maps a platform number
 * ("con") to the factory class ("jf") and the ad jar that holds it ("jn").
 */
public class FactoryData {

    private static final String TAG = "FactoryData";
    /** Preference file and key the ad config's "factories" array is saved under. */
    public static final String PREF_FILE = "adConfig";
    public static final String KEY_FACTORIES = "factory_data";

    private static ArrayList<HashMap<String, String>> cache;

    /**
     * @param reload read the saved table again instead of the copy read before
     */
    public static synchronized ArrayList<HashMap<String, String>> getFactoryData(boolean reload, Context context) {
        if (cache != null && !reload) {
            return cache;
        }
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        String json = SpHelper.getString(context, PREF_FILE, KEY_FACTORIES, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (o == null) {
                        continue;
                    }
                    HashMap<String, String> m = new HashMap<>();
                    m.put("con", o.optString("con"));
                    m.put("jf", o.optString("jf"));
                    m.put("jn", o.optString("jn"));
                    list.add(m);
                }
            } catch (Exception e) {
                Log.e(TAG, "getFactoryData: bad factory table " + e);
            }
        }
        cache = list;
        return list;
    }
}
