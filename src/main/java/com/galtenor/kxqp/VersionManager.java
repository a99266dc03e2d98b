package com.galtenor.kxqp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.VersionManagerExtend;
import com.welrilio.wfx.launch.ContextHolder;

/**
 * Keeps the app's resource roots (game_res), its channel and the record of app starts, and asks
 * the download component for resource updates.
 */
public class VersionManager {

    private static final String TAG = "VersionManager";
    private static final String START_PREFS = "app_start_record";
    private static final String CHANNEL_META = "MainChId";

    /** How apps are being started; passed along with each recorded start. */
    public static int startType = 0;

    private static volatile VersionManager instance;

    private Context context;
    private String channel;

    private VersionManager() {
    }

    public static VersionManager getInstance() {
        if (instance == null) {
            synchronized (VersionManager.class) {
                if (instance == null) {
                    instance = new VersionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Root that holds "game_res": the app's data dir, or with {@code isLuTao} the app's outer
     * (external or hidden) data dir. Both end with '/'.
     */
    public static String getResPath(Context context, boolean isLuTao) {
        return isLuTao ? GameUtil.getDataDir(context) : GameUtil.getAppDataDir(context);
    }

    /** A system property, or "" when it is not set. */
    public static String getSystemProperty(String key) {
        return VersionManagerExtend.getSystemProperty(key);
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** The resource root in use ("game_res" lives under it), ending with '/'. */
    public String getResourcePath() {
        Context ctx = getContext();
        return ctx == null ? "" : getResPath(ctx, false);
    }

    /** Reads the app's main channel id from its "MainChId" meta-data ("0" when absent). */
    public void loadChannel(Context context) {
        init(context);
        int channelId = 0;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                channelId = meta.getInt(CHANNEL_META, 0);
            }
        } catch (Exception e) {
            Log.w(TAG, "loadChannel: " + e);
        }
        channel = String.valueOf(channelId);
    }

    public String getChannel() {
        if (channel == null) {
            Context ctx = getContext();
            if (ctx != null) {
                loadChannel(ctx);
            }
        }
        return channel == null ? "0" : channel;
    }

    /** Counts one start of {@code key} (a package, or "package/versionName") and keeps its time and start type. */
    public void recordStart(String key, int type) {
        Context ctx = getContext();
        if (ctx == null || key == null) {
            return;
        }
        SharedPreferences sp = ctx.getSharedPreferences(START_PREFS, Context.MODE_PRIVATE);
        sp.edit().putInt("count_" + key, sp.getInt("count_" + key, 0) + 1)
                .putLong("time_" + key, System.currentTimeMillis())
                .putInt("type_" + key, type)
                .apply();
        Log.d(TAG, "recordStart: " + key + ", type = " + type);
    }

    /** Asks the download component to check for resource updates of the given type. */
    public void requestUpdate(int type) {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(ctx.getPackageName() + ".action.downloadcomp");
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("type", type);
        VersionManagerExtend.startServiceSafely(ctx, intent);
    }

    private Context getContext() {
        if (context == null) {
            init(ContextHolder.getContext());
        }
        return context;
    }
}
