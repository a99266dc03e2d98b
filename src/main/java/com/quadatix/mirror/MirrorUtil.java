/*
 * Utility helpers for the clone feature: human-readable sizes, request URL tagging, device
 * identity, device info JSON, byte XOR with Base64, and the package black list. syncBlackList
 * posts channel and locale parameters, encrypted by EncryptUtil, and parses the XML reply. It
 * writes the list's "pl" attribute to the "black_list" key of the "appsConfig" preferences and
 * pushes it into MirrorManager.blackList. isInBlackList later reads that same key, so the server
 * list, once fetched, replaces the built-in default list. A device ID is cached in a static field
 * and in the "user_phone_info" preferences.
 */
package com.quadatix.mirror;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.android.packagehelper.PackageManagerHelper;
import com.galtenor.kxqp.util.OkNetUtil;
import com.quadatix.middleware.ChannelInfo;
import com.zero.support.common.Global;
import com.zero.support.common.util.Constants;
import com.android.crypto.util.EncryptUtil;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MirrorUtil {
    private static final String TAG = "mirror_Util";

    /**
     * Uses integer division and strict greater-than, so 1536 gives "1KB", 2047 gives "1KB", and
     * exactly 1048576 gives "1024KB" rather than "1MB".
     */
    public static String formatSize(long size) {
        if (size > 1024 * 1024) {
            return (size / 1024 / 1024) + "MB";
        } else if (size > 1024) {
            return (size / 1024) + "KB";
        } else {
            return size + "B";
        }
    }

    //请求地址带上supportType参数
    public static String withSupportType(String url) {
        // Appends a fixed supportType query to the given URL, starting with "?".
        return url + "?supportType=202207";
    }

    /**
     * Memory copy of the device ID shared by every getDeviceId call; it stays unset until a
     * non-empty value has been found.
     */
    private static String cachedId;

    public static void syncBlackList() {

        final Context context = Global.getContext();
        String url = withSupportType("https://bus.service.example/recommbwlist.php");
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("chid", ChannelInfo.getInstance().chid);
        params.put("subchid", ChannelInfo.getInstance().subChid);
        params.put("vc", ChannelInfo.getInstance().versionCode);
        params.put("vn", ChannelInfo.getInstance().versionName);
        params.put("firstVer", ChannelInfo.getInstance().firstVersion);
        params.put("fv", "1");
        params.put("uid", 1);
        params.put("pkg", context.getPackageName());
        params.put("language", Locale.getDefault().getLanguage());
        params.put("country", Locale.getDefault().getCountry());
        params.put("issl", "0");
        params.put("supportBlackList", 1);
        params.put("noAppList", 1);
        try {
            // Base64.DEFAULT wraps long output and adds a trailing newline, so the "pl" value ends
            // with a line break.
            params.put("pl", Base64.encodeToString(context.getPackageName().getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "UnsupportedEncodingException");
        }
        JSONObject jsonObject = mapToJson(params);
        Log.d(TAG, "queryAppList: mapToJson = " + jsonObject);
        // The JSON body is sent encrypted as a single string, not as form fields.
        String sc = EncryptUtil.encrypt(jsonObject.toString());
        Log.d(TAG, "queryAppList: " + sc);
        OkNetUtil.getInstance().post(url, sc, new OkNetUtil.Callback() {

            @Override
            public void onSuccess(final String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        Log.d(TAG, "onResponse: " + response);
                        ByteArrayInputStream in = null;
                        // A reply made only of whitespace leaves the input stream null.
                        if (!response.trim().equals("")) {
                            in = new ByteArrayInputStream(response.getBytes());
                        }
                        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
                        parser.setInput(in, "UTF-8");               //设置输入流 并指明编码方式
                        int eventType = parser.getEventType();
                        // "appsConfig" is the same preferences file that isInBlackList reads, so
                        // the value stored here takes effect on its next call.
                        SharedPreferences sp = Global.getPreferences("appsConfig");
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            String nodeName = "";
                            switch (eventType) {
                                case XmlPullParser.START_DOCUMENT:
                                    break;
                                case XmlPullParser.START_TAG:
                                    nodeName = parser.getName();
                                    // Only "bbl" tags are read; if several appear, each overwrites
                                    // the stored value, so the last one wins.
                                    if ("bbl".equals(parser.getName())) {
                                        String pl = parser.getAttributeValue(null, "pl");
                                        Log.d(TAG, "queryAppList black_list:" + pl);
                                        if (!TextUtils.isEmpty(pl)) {
                                            // An empty or absent "pl" removes the key, which sends
                                            // isInBlackList back to the built-in default list.
                                            sp.edit().putString("black_list", pl).apply();
                                        } else {
                                            sp.edit().remove("black_list").apply();
                                        }
                                        // The in-memory list is updated with the same value, even
                                        // when it is null or empty.
                                        MirrorManager.blackList.update(pl);
                                    }
                                    break;

                            }
                            eventType = parser.next();
                        }
                        if (null != in) {
                            in.close();
                        }
                    }
                } catch (Exception e) {
                    // Any parse or I/O failure is only printed, leaving the previously stored list
                    // in place.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "onFailure: " + error);
            }
        });
    }

    /**
     * Returns null for a null map; a key whose put throws is skipped and the rest are still
     * copied.
     */
    public static JSONObject mapToJson(Map<String, Object> map) {
        if (map != null) {
            JSONObject jsonObject = new JSONObject();
            for (String key : map.keySet()) {
                try {
                    jsonObject.put(key, map.get(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        }
        return null;
    }

    /**
     * Looks in three places in order: the static cache, the "aid" preference, then the Android ID
     * setting. Only a non-empty ID is saved to preferences, so an empty lookup is retried on the
     * next call.
     */
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        cachedId = Global.getPreferences("user_phone_info").getString("aid", "");
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        cachedId = Settings.System.getString(Global.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(cachedId)) {
            Global.getPreferences("user_phone_info").edit().putString("aid", cachedId).apply();
        }
        return cachedId;
    }

    public static boolean isInBlackList(String packageName) {
        // A null package name counts as black-listed.
        if (packageName == null) {
            return true;
        }

        String result = Global.getPreferences("appsConfig").getString("black_list", null);
        Log.d(TAG, "inBlackList: " + result);
        // With no stored list, matching is exact against the built-in default list.
        if (result == null) {
            String[] defaultBlackList = Constants.DEFAULT_BLACK_LIST;
            for (String s : defaultBlackList) {
                if (packageName.equals(s)) {
                    return true;
                }
            }
        } else {
            // A stored list is semicolon separated and matched by substring. For example,
            // "com.foo;com.bar" matches "com.foo.game" because it contains "com.foo".
            String[] strings = result.split(";");
            for (String s : strings) {
                if (packageName.contains(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 when the package is not found or the lookup throws.
     */
    public static int getVersionCode(Context context, String pkg) {
        try {
            PackageInfo info = PackageManagerHelper.getCachedPackageInfo(context, pkg);
            return info != null ? info.versionCode : 0;
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Each Build field is lowercased, and a single space stands in when it is empty or reading it
     * fails. An exception while filling the object stops the remaining puts, but the partly filled
     * object is still returned.
     */
    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject param = new JSONObject();
        try {
            String pkg = context.getPackageName();
            String brand;
            try {
                brand = !TextUtils.isEmpty(Build.BRAND) ? Build.BRAND.toLowerCase() : " ";
            } catch (Exception e) {
                brand = " ";
                e.printStackTrace();
            }
            String model;
            try {
                model = !TextUtils.isEmpty(Build.MODEL) ? Build.MODEL.toLowerCase() : " ";
            } catch (Exception e) {
                model = " ";
                e.printStackTrace();
            }
            String manufacturer;
            try {
                manufacturer = !TextUtils.isEmpty(Build.MANUFACTURER) ? Build.MANUFACTURER.toLowerCase() : " ";
            } catch (Exception e) {
                manufacturer = " ";
                e.printStackTrace();
            }
            String product;
            try {
                product = !TextUtils.isEmpty(Build.PRODUCT) ? Build.PRODUCT.toLowerCase() : " ";
            } catch (Exception e) {
                product = " ";
                e.printStackTrace();
            }
            // The channel IDs are sent twice, under apkmainch/apksubch and under chid/subchid.
            String chid = ChannelInfo.getInstance().chid;
            String subchid = ChannelInfo.getInstance().subChid;
            param.put("pkgName", pkg);
            param.put("vc", ChannelInfo.getInstance().versionCode);
            param.put("vn", ChannelInfo.getInstance().versionName);
            param.put("brand", brand);
            param.put("manufacturer", manufacturer);
            param.put("model", model);
            param.put("product", product);
            param.put("apkmainch", chid);
            param.put("apksubch", subchid);
            param.put("chid", chid);
            param.put("subchid", subchid);
            param.put("uid", 1); //固定传入1
            // andid and aid carry the same value; the second call is answered from the cache if
            // the first found an ID.
            param.put("andid", getDeviceId());
            param.put("aid", getDeviceId());
            param.put("sdkInt", Build.VERSION.RELEASE);
            param.put("release", Build.VERSION.SDK_INT);
            param.put("issl", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Each data byte is XORed with every key byte in turn, so the result equals XORing with the
     * XOR of all key bytes. For example, key "ab" (0x61 and 0x62) XORs every byte with 0x03.
     * Returns null if encoding fails, for example on a null argument.
     */
    public static String xorEncode(String data, String key) {
        try {
            byte[] k = key.getBytes("utf-8");
            byte[] d = data.getBytes("utf-8");
            for (byte loop : k) {// 遍历key秘钥
                for (int i = 0; i < d.length; i++) {// 跟每一个byte异或运算
                    d[i] ^= loop;
                }
            }
            String result = Base64.encodeToString(d, Base64.DEFAULT);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
