package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.galtenor.kxqp.info.DeviceInfo;
import com.welrilio.wfx.info.PhoneInfoUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Device facts for request bodies (OS and SDK level, model, brand, Android id), with the app's
 * own version and channel lookups ({@link AppVersionUtil}) and the URL {@link Encoder}.
 */
public class CommonUtil {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return DeviceInfo.getModel();
    }

    public static String getBrand() {
        return DeviceInfo.getBrand();
    }

    public static String getManufacturer() {
        return DeviceInfo.getManufacturer();
    }

    /** The Android id; "" when it cannot be read. */
    public static String getAid(Context context) {
        String aid = PhoneInfoUser.getAid(context);
        return aid == null ? "" : aid;
    }

    /** The phone's device id; "" when the app may not read it. */
    public static String getDeviceId(Context context) {
        String id = PhoneInfoUser.getDeviceId(context);
        return id == null ? "" : id;
    }

    /**
     * The app's installed version code, and the channel ids a channel build packs in: such a build
     * adds the class named by {@link #className} with a static {@code getAllInfos(Context)} that
     * returns its key/value infos ("MainChId", "SubChId"), which subclasses load into
     * {@link #allInfos}.
     */
    public static class AppVersionUtil {

        /** Channel infos of a channel build; null until loaded or when the build has none. */
        protected static Map<String, String> allInfos;
        /** Class holding a channel build's infos. */
        protected static String className = "com.welrilio.wfx.ChannelInfos";

        /** versionCode of this app as installed; 0 when the package manager does not know it. */
        public static int getInstalledVersionCode(Context context) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }

        public static int getApkVersion(Context context) {
            return getInstalledVersionCode(context);
        }

        public static int getVersionCode(Context context) {
            return getInstalledVersionCode(context);
        }

        /** "MainChId" of the loaded channel infos; 0 when absent or not a number. */
        public static int getMainChIdFromInfos(Context context) {
            return intInfo("MainChId");
        }

        /** "SubChId" of the loaded channel infos; 0 when absent or not a number. */
        public static int getSubChIdFromInfos(Context context) {
            return intInfo("SubChId");
        }

        private static int intInfo(String key) {
            Map<String, String> infos = allInfos;
            if (infos == null) {
                return 0;
            }
            String value = infos.get(key);
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * URL-encodes the free-text values (model, brand) put into request bodies.
     */
    public static class Encoder {

        /** UTF-8 form encoding; null gives "". */
        public static String encode(String value) {
            if (value == null) {
                return "";
            }
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return value;
            }
        }
    }
}
