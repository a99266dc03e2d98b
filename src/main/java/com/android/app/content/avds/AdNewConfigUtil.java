package com.android.app.content.avds;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.launch.SpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Pulls the ad config from the server ({@code <base>ad/config}) and saves it where the ad layer
 * reads it:
 * <pre>
 * {"slots": {"splash_main": {"tag": "t", "ty": "v1", "pull_type": "max", "sdk": [ads], "api": [ads]},
 *            "banner_main": {...}, "insert_main": {...}},
 *  "factories": [{"con": "17", "jf": "factory class", "jn": "jar name"}],
 *  "banner_interval": {"pauseInterval": 20},
 *  "no_ad_btn": {"&lt;splash position&gt;": {"splashPos", "btnStyle", "btnStr", ...}},
 *  "switcher": {"sl_1time": 30, "sl_1minInterTime": 5, ...}}
 * </pre>
 * An ad is {@code {"id", "adPlat", "adId", "price", "logicPlat", "is_now", "adData": {...}}}.
 * Slots go to the "adConfig" preferences (key "ad_slots"), the factory table to
 * {@link FactoryData}, the "remove ads" buttons to "no_ad_btn_config" (read by {@link AdConfigUtil}),
 * and the switcher numbers to the "adSwitcher" preferences. Also keeps the
 * device's last known location for ad requests.
 */
public class AdNewConfigUtil {

    private static final String TAG = "AdNewConfigUtil";
    public static final String PREF_FILE = "adConfig";
    public static final String KEY_SLOTS = "ad_slots";
    public static final String KEY_LOCATION = "location";

    public static final AdNewConfigUtil INSTANCE = new AdNewConfigUtil();

    private AdNewConfigUtil() {
    }

    public static String getConfigUrl() {
        return CommonData.getBaseUrl() + "ad/config";
    }

    /** Asks the server for the ad config; a reply replaces the saved config. */
    public static void loadAdConfig() {
        final Context context = ContextHolder.getContext();
        if (context == null) {
            Log.e(TAG, "loadAdConfig: no context");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("pkg", context.getPackageName());
            body.put("deviceId", PhoneInfoUser.getDeviceId(context));
            String location = SpHelper.getString(context, PREF_FILE, KEY_LOCATION, "");
            if (!TextUtils.isEmpty(location)) {
                body.put("location", location);
            }
        } catch (Exception e) {
            Log.e(TAG, "loadAdConfig: " + e);
        }
        OkNetUtil.getInstance().post(getConfigUrl(), body.toString(), new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                saveAdConfig(context, response);
            }

            @Override
            public void onFailed(String info) {
                Log.d(TAG, "loadAdConfig onFailed: " + info);
            }
        });
    }

    /** Saves a server reply; a reply that is not an ad config is ignored. */
    static void saveAdConfig(Context context, String response) {
        JSONObject config;
        try {
            config = new JSONObject(response);
        } catch (Exception e) {
            Log.e(TAG, "saveAdConfig: not a config: " + e);
            return;
        }
        if (!config.has("slots") && !config.has("factories") && !config.has("banner_interval")
                && !config.has("no_ad_btn") && !config.has("switcher")) {
            Log.e(TAG, "saveAdConfig: not a config");
            return;
        }
        JSONObject slots = config.optJSONObject("slots");
        SpHelper.putString(context, PREF_FILE, KEY_SLOTS, slots == null ? "" : slots.toString());
        JSONArray factories = config.optJSONArray("factories");
        SpHelper.putString(context, FactoryData.PREF_FILE, FactoryData.KEY_FACTORIES,
                factories == null ? "" : factories.toString());
        FactoryData.getFactoryData(true, context);
        JSONObject bannerInterval = config.optJSONObject("banner_interval");
        SpHelper.putString(context, PREF_FILE, "banner_interval",
                bannerInterval == null ? "" : bannerInterval.toString());
        JSONObject noAdBtn = config.optJSONObject("no_ad_btn");
        SpHelper.putString(context, PREF_FILE, "no_ad_btn_config", noAdBtn == null ? "" : noAdBtn.toString());
        JSONObject switcher = config.optJSONObject("switcher");
        if (switcher != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(InitFactory.ADSP_NAME, Context.MODE_PRIVATE).edit();
            Iterator<String> keys = switcher.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                editor.putInt(key, switcher.optInt(key));
            }
            editor.apply();
        }
        Log.d(TAG, "saveAdConfig: slots = " + (slots == null ? 0 : slots.length())
                + ", factories = " + (factories == null ? 0 : factories.length()));
    }

    /**
     * Saves the device's last known coarse location ("latitude,longitude") when location access
     * is granted; without force a saved location is kept.
     */
    public void getLocationInfo(Context context, boolean force) {
        if (!force && !TextUtils.isEmpty(SpHelper.getString(context, PREF_FILE, KEY_LOCATION, ""))) {
            return;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "getLocationInfo: no permission");
            return;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return;
            }
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                SpHelper.putString(context, PREF_FILE, KEY_LOCATION,
                        location.getLatitude() + "," + location.getLongitude());
            }
        } catch (SecurityException e) {
            Log.e(TAG, "getLocationInfo: " + e);
        }
    }
}
