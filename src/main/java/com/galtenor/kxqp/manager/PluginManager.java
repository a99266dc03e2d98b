package com.galtenor.kxqp.manager;

import android.content.Context;
import android.util.Log;

import com.galtenor.dualaid.common.SpM;
import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.util.CommonData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The WeChat plugin the platform installs into WeChat clones: where it is kept, fetching it from
 * the CDN, whether it is switched off, and the guard that keeps it out of a WeChat space.
 */
public class PluginManager {

    private static final String TAG = "PluginManager";
    private static final String PLUGIN_DIR = "plugin";
    private static final String PLUGIN_FILE = "wx_plugin.apk";

    private PluginManager() {
    }

    /**
     * Whether the plugin must be kept out of {@code pkg} in space {@code uid}
     * ("app_info"/"plugin_guard_&lt;pkg&gt;_&lt;uid&gt;").
     */
    public static boolean shouldGuard(Context context, int uid, String pkg) {
        return context != null && SpM.getBoolean(context, "app_info", "plugin_guard_" + pkg + "_" + uid, false);
    }

    /** Stops {@code pkg} in space {@code uid} so it runs again without the plugin, and notes when. */
    public static void applyGuard(Context context, String pkg, int uid) {
        Log.d(TAG, "applyGuard: " + pkg + ", " + uid);
        PMW.getInstance().forceStopPackage(uid, pkg);
        SpM.putLong(context, "app_info", "plugin_guard_time_" + pkg + "_" + uid, System.currentTimeMillis());
    }

    /** Whether the plugin is switched off for good ("app_info"/"app_plugin_disable"). */
    public static boolean isDisabled(Context context) {
        return SpM.getBoolean(context, "app_info", "app_plugin_disable", false);
    }

    public static String getPluginPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + PLUGIN_DIR + File.separator + PLUGIN_FILE;
    }

    public static boolean pluginExists(Context context) {
        File file = new File(getPluginPath(context));
        return file.isFile() && file.length() > 0;
    }

    /** Fetches the plugin from the CDN into {@link #getPluginPath}; blocks until done. */
    public static void downloadPlugin(Context context) {
        String url = CommonData.cdnServerHostUrlSsl + "plugin/" + PLUGIN_FILE;
        File target = new File(getPluginPath(context));
        File tmp = new File(target.getAbsolutePath() + ".tmp");
        target.getParentFile().mkdirs();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.d(TAG, "downloadPlugin: " + url + " -> " + response.code());
                return;
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            if (target.exists()) {
                target.delete();
            }
            Log.d(TAG, "downloadPlugin: saved " + tmp.renameTo(target));
        } catch (Exception e) {
            Log.w(TAG, "downloadPlugin: " + url, e);
            tmp.delete();
        }
    }
}
