package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.model.MainPkgInfoBean;
import com.google.gson.Gson;
import com.welrilio.wfx.launch.SpHelper;

/**
 * Sends the user to the download of an app that is not installed: the download address the server
 * gave for the main package, else the app's page in the app market.
 */
public class DownloadUtil {

    private static final String TAG = "DownloadUtil";

    private DownloadUtil() {
    }

    /** Opens the download of package {@code pkg}; false when nothing could open it. */
    public static boolean downloadApp(Context context, String pkg) {
        String url = storedDownloadUrl(context, pkg);
        Uri uri = TextUtils.isEmpty(url) ? Uri.parse("market://details?id=" + pkg) : Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "downloadApp: " + uri, e);
            return false;
        }
    }

    /** The download address of the main package as last pulled from the server, if it is {@code pkg}. */
    private static String storedDownloadUrl(Context context, String pkg) {
        String json = SpHelper.getString(context, "abi_config", "main_pkg_config", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            MainPkgInfoBean.DataBean data = new Gson().fromJson(json, MainPkgInfoBean.class).getData();
            if (data != null && TextUtils.equals(data.getPkgName(), pkg)) {
                return data.getDownload();
            }
        } catch (Exception e) {
            Log.w(TAG, "storedDownloadUrl: " + e.getMessage());
        }
        return null;
    }
}
