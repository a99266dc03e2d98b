package com.welrilio.wfx.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;

/**
 * The server address setting: {@link #refresh()} applies the current base-URL setting (system
 * property {@link CommonData#BASE_URL_PROPERTY}) to CommonData's URLs before a request is built.
 */
public class ServerConfig {

    private static final String TAG = "ServerConfig";
    private static ServerConfig instance;

    private ServerConfig() {
    }

    public static synchronized ServerConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    /**
     * Points CommonData at the base URL the setting names when it differs from the one in use; with
     * no setting, the base URL in use (default or set at run time) stays.
     */
    public synchronized void refresh() {
        String setting = null;
        try {
            setting = System.getProperty(CommonData.BASE_URL_PROPERTY);
        } catch (SecurityException e) {
            Log.w(TAG, "refresh: " + e.getMessage());
        }
        if (TextUtils.isEmpty(setting)) {
            return;
        }
        String base = setting.trim().endsWith("/") ? setting.trim() : setting.trim() + "/";
        if (!TextUtils.equals(base, CommonData.getBaseUrl())) {
            Log.d(TAG, "refresh: base url " + CommonData.getBaseUrl() + " -> " + base);
            CommonData.setBaseUrl(base);
        }
    }
}
