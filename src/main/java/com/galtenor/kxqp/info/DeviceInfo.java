package com.galtenor.kxqp.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.welrilio.wfx.launch.SpHelper;

/**
 * Basic device facts over android.os.Build and system services: model, brand, SDK level,
 * network state, Android id and the OAID the app stored.
 */
public class DeviceInfo {

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    /** Whether a network connection is up. */
    public static boolean checkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The Android id; empty when it cannot be read. */
    public static String queryAid(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The OAID saved once the OAID SDK answered; empty until then. */
    public static String getOaid(Context context) {
        return SpHelper.getString(context, "user_phone_info", "phone_oaid", "");
    }
}
