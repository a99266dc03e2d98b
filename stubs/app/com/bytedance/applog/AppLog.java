// Stand-in for the ByteDance analytics SDK (com.bytedance.applog), which is not served: a plain
// local replacement with only the members the app calls. It sends nothing over the network; each
// event, header field and profile field it receives is written to logcat with Log.i under the tag
// "AppLog", where a test can read it (Robolectric's ShadowLog).
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the analytics SDK stand-in: takes the config, keeps the custom header and user
 * profile fields, logs each event with its parameters and the header, and hands the locally kept
 * device id, install id and ssid to the registered {@link IDataObserver}s.
 */
public final class AppLog {

    private static final String TAG = "AppLog";
    private static final String PREFS = "applog_stand_in";

    private static final Object LOCK = new Object();
    private static final List<IDataObserver> OBSERVERS = new CopyOnWriteArrayList<>();
    private static final JSONObject CUSTOM_HEADER = new JSONObject();
    private static final JSONObject PROFILE = new JSONObject();

    private static InitConfig config;
    private static boolean encryptAndCompress;
    private static String did = "";
    private static String iid = "";
    private static String ssid = "";
    private static String userUniqueId;

    private AppLog() {
    }

    /** Whether uploads would be compressed and encrypted with the config's encryptor. */
    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        init(context, initConfig, null);
    }

    /**
     * Keeps the config and loads the ids stored for this install (made on first use), then tells
     * the observers registered so far that they are loaded.
     */
    public static void init(Context context, InitConfig initConfig, Activity activity) {
        synchronized (LOCK) {
            config = initConfig;
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            did = loadId(sp, "did");
            iid = loadId(sp, "iid");
            ssid = loadId(sp, "ssid");
        }
        sdkLog("init: " + initConfig + ", activity=" + activity + ", encryptAndCompress="
                + encryptAndCompress + ", did=" + did + ", iid=" + iid + ", ssid=" + ssid);
        for (IDataObserver observer : OBSERVERS) {
            observer.onIdLoaded(did, iid, ssid);
        }
    }

    private static String loadId(SharedPreferences sp, String key) {
        String id = sp.getString(key, null);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(key, id).apply();
        }
        return id;
    }

    /** Registers an observer; if the ids are already loaded it is told at once. */
    public static void addDataObserver(IDataObserver observer) {
        if (observer == null) {
            return;
        }
        OBSERVERS.add(observer);
        boolean loaded;
        synchronized (LOCK) {
            loaded = config != null;
        }
        if (loaded) {
            observer.onIdLoaded(did, iid, ssid);
        }
    }

    /** Device id; empty before init. */
    public static String getDid() {
        return did;
    }

    /** Install id; empty before init. */
    public static String getIid() {
        return iid;
    }

    /** Ssid; empty before init. */
    public static String getSsid() {
        return ssid;
    }

    /** Adds the given fields to the header sent with every event. */
    public static void setHeaderInfo(Map<String, Object> custom) {
        if (custom == null) {
            return;
        }
        synchronized (LOCK) {
            for (Map.Entry<String, Object> entry : custom.entrySet()) {
                putQuietly(CUSTOM_HEADER, entry.getKey(), entry.getValue());
            }
        }
        Log.i(TAG, "setHeaderInfo: " + custom);
    }

    /** Sets user profile fields. */
    public static void profileSet(JSONObject profile) {
        if (profile == null) {
            return;
        }
        synchronized (LOCK) {
            Iterator<String> keys = profile.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                putQuietly(PROFILE, key, profile.opt(key));
            }
        }
        Log.i(TAG, "profileSet: " + profile);
    }

    /** Sets the user's unique id; null clears it. */
    public static void setUserUniqueID(String id) {
        synchronized (LOCK) {
            userUniqueId = id;
        }
        Log.i(TAG, "setUserUniqueID: " + id);
    }

    /** Takes one event with its parameters and logs it together with the current header. */
    public static void onEventV3(String event, JSONObject params) {
        String header;
        synchronized (LOCK) {
            header = CUSTOM_HEADER.toString();
        }
        Log.i(TAG, "onEventV3: " + event + " " + (params == null ? "{}" : params.toString())
                + " header=" + header);
    }

    /**
     * The header events are sent with: app id, channel, ids, user unique id and the custom
     * fields; null before init.
     */
    public static JSONObject getHeader() {
        synchronized (LOCK) {
            if (config == null) {
                return null;
            }
            JSONObject header = new JSONObject();
            putQuietly(header, "aid", config.getAid());
            putQuietly(header, "channel", config.getChannel());
            putQuietly(header, "device_id", did);
            putQuietly(header, "install_id", iid);
            putQuietly(header, "ssid", ssid);
            putQuietly(header, "user_unique_id", userUniqueId);
            putQuietly(header, "custom", copy(CUSTOM_HEADER));
            return header;
        }
    }

    private static JSONObject copy(JSONObject source) {
        try {
            return new JSONObject(source.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void putQuietly(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "put " + key + " failed: " + e.getMessage());
        }
    }

    /** SDK messages go to the app's logger when it set one, else to logcat. */
    private static void sdkLog(String message) {
        InitConfig current = config;
        if (current != null && current.getLogger() != null) {
            current.getLogger().log(message, null);
        } else {
            Log.i(TAG, message);
        }
    }
}
