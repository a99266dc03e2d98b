/*
 * Keeps download state in two SharedPreferences files and calls the download server. One file maps
 * package names to stored APK paths; the other holds per-package third-party info and the
 * mobile-data consent flag. requestDownloadInfo posts the package, CPU ABI and version 0, parses
 * data.list into DownloadInfo entries and drops invalid ones. reportDownloadToThird posts the
 * third-party info with an action. Both network calls return only after the server responds, so
 * callers keep them off the main thread.
 */
package com.android.app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.AbiInfo;
import com.android.app.download.model.DownloadInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.OkNetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadModel {

    /**
     * This file holds only package-to-APK-path entries; the other values live under APP_INFO.
     */
    private static final String PREFER_NAME = "apk_download_info";
    /**
     * Formatted with the package name, for example "third_info_com.example.app".
     */
    private static final String PRE_KEY_FORMAT = "third_info_%s";
    private static final String PREFER_KEY_MOBILE_NETWORK_ALWAYS = "mobile_network_always_download";
    private static final String APP_INFO = "app_info";

    private Context context;

    /**
     * DownloadHelper passes the application context, so the model does not hold on to a dialog's
     * context.
     */
    public DownloadModel(Context context) {
        this.context = context;
    }

    //保存下载路径
    public void saveDownloadPath(String packageName, String apkPath) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFER_NAME, Context.MODE_PRIVATE);
        // Overwrites any earlier path for the package; apply writes in the background.
        sharedPreferences.edit().putString(packageName, apkPath).apply();
    }

    //保存第三方上报信息
    public void saveThirdInfo(String packageName, String thirdInfo) {
        // Empty values are never stored, so popThirdInfo returns null rather than an empty string.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(thirdInfo)) {
            return;
        }
        String key = String.format(PRE_KEY_FORMAT, packageName);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                APP_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, thirdInfo).apply();
    }

    //取出已保存的第三方上报信息，然后删除
    public String popThirdInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String key = String.format(PRE_KEY_FORMAT, packageName);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                APP_INFO, Context.MODE_PRIVATE);
        String info = sharedPreferences.getString(key, null);
        // The key is removed only when a value exists, which makes a second call for the same
        // package return null.
        if (!TextUtils.isEmpty(info)) {
            sharedPreferences.edit().remove(key).apply();
        }
        return info;
    }

    //始终允许移动网络下载
    public void enableMobileNetworkAlways() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                APP_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(PREFER_KEY_MOBILE_NETWORK_ALWAYS, true).apply();
    }

    //是否允许使用移动网络下载
    public boolean isMobileNetworkAlways() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                APP_INFO, Context.MODE_PRIVATE);
        // False until enableMobileNetworkAlways has run once; nothing here clears it.
        return sharedPreferences.getBoolean(PREFER_KEY_MOBILE_NETWORK_ALWAYS, false);
    }

    //获取下载信息
    public List<DownloadInfo> requestDownloadInfo(String packageName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", packageName);
            jsonObject.put("cpu", AbiInfo.Cpu.getAbi());
            // Version code is always sent as 0.
            jsonObject.put("versionCode", 0);
        } catch (Exception e) {
        }
        String response = OkNetUtil.postJson(
                CommonData.userIconServerHostUrlSsl
                        + "apiservice/app/download",
                jsonObject.toString());
        LogUtil.debug("DownloadModel", "requestDownloadInfo response : " + response);
        // An empty response, such as after a network failure, returns null, which the caller
        // treats as a failed lookup.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        List<DownloadInfo> appList = null;
        try {
            JSONObject responseJsonObj = new JSONObject(response);
            // A missing data or list key makes org.json throw, so that case ends in the catch and
            // returns null.
            JSONObject data = responseJsonObj.getJSONObject("data");
            if (data == null) {
                return null;
            }
            JSONArray jsonArray = data.getJSONArray("list");
            appList = new Gson().fromJson(jsonArray.toString(),
                    new TypeToken<List<DownloadInfo>>() {
                    }.getType());
        } catch (Exception e) {
            Log.d("DownloadModel", "failed in requestDownloadInfo : " + e.getMessage());
        }
        if (appList == null) {
            return null;
        }
        //过滤掉条件不需要的apk
        for (int i = appList.size() - 1; i >= 0; i--) {
            // Walks backwards so that removing index i does not shift entries not yet visited. The
            // result can be an empty list, which the caller handles like null.
            DownloadInfo downloadInfo = appList.get(i);
            if (!downloadInfo.isValid()) {
                appList.remove(i);
            }
        }
        return appList;
    }

    //第三方上报
    public void reportDownloadToThird(String thirdInfo, String action) {
        // Entries without third-party info send nothing.
        if (TextUtils.isEmpty(thirdInfo) || TextUtils.isEmpty(action)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("thirdInfo", thirdInfo);
            jsonObject.put("action", action);
        } catch (Exception e) {
        }
        String response = OkNetUtil.postJson(
                CommonData.userIconServerHostUrlSsl
                        + "apiservice/app/third/info/report",
                jsonObject.toString());
        // The response is only logged; failed reports are not retried.
        Log.d("DownloadModel", "reportDownload2Third response : " + response);
    }
}
