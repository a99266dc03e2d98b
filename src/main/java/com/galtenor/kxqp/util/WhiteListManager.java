package com.galtenor.kxqp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.dualaid.common.SpM;
import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The task-manager white list: clones ("pkg_uid") the user keeps running in the background.
 * When the white list is on, starting a clone stops the other running clones not on it.
 */
public class WhiteListManager {

    private static final String TAG = "WhiteListManager";
    private static final String SP_FILE = "task_white_list";
    private static final String KEY_LIST = "white_list";

    private static volatile WhiteListManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private WhiteListManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }

    public static WhiteListManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WhiteListManager.class) {
                if (instance == null) {
                    Context app = context.getApplicationContext();
                    instance = new WhiteListManager(app != null ? app : context);
                }
            }
        }
        return instance;
    }

    /** The white-listed clones as "pkg_uid". */
    public synchronized List<String> getWhiteList() {
        List<String> keys = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.optString(i));
            }
        } catch (JSONException e) {
            Log.w(TAG, "getWhiteList: " + e);
        }
        return keys;
    }

    /** Replaces the white list with these clones. */
    public synchronized void saveWhiteList(List<GaltenorAppInfo> apps) {
        JSONArray array = new JSONArray();
        if (apps != null) {
            for (GaltenorAppInfo info : apps) {
                if (info != null) {
                    array.put(info.getAppPackageName() + "_" + info.getUid());
                }
            }
        }
        prefs.edit().putString(KEY_LIST, array.toString()).apply();
    }

    /**
     * Before {@code pkg} starts in space {@code uid}: goes through the running clones
     * ({@code runningKeys} as "pkg_uid", or when null those the engine reports in every space)
     * and, with {@code stopOthers}, stops each one other than the starting clone, sparing the
     * white-listed ones when {@code keepWhiteListed}. Returns the keys stopped.
     */
    public List<String> check(List<String> runningKeys, String pkg, int uid, boolean stopOthers, boolean keepWhiteListed) {
        List<String> stopped = new ArrayList<>();
        List<String> running = runningKeys != null ? runningKeys : collectRunning();
        List<String> whiteList = getWhiteList();
        String self = pkg + "_" + uid;
        for (String key : running) {
            if (TextUtils.equals(key, self) || (keepWhiteListed && whiteList.contains(key))) {
                continue;
            }
            int pos = key.lastIndexOf('_');
            if (pos <= 0 || !stopOthers) {
                continue;
            }
            try {
                int otherUid = Integer.parseInt(key.substring(pos + 1));
                PMW.getInstance().forceStopPackage(otherUid, key.substring(0, pos));
                stopped.add(key);
            } catch (NumberFormatException ignored) {
            }
        }
        Log.d(TAG, "check: " + self + ", stopped = " + stopped);
        return stopped;
    }

    /**
     * Whether {@code pkg} was authorised to log in through the login app whose APK is at
     * {@code srcPath} (kept as "login_auth"/"authorized_&lt;pkg&gt;").
     */
    public static boolean isAuthorized(Context context, String pkg, String srcPath) {
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(srcPath) || !new File(srcPath).exists()) {
            return false;
        }
        return TextUtils.equals(SpM.getString(context, "login_auth", "authorized_" + pkg, ""), srcPath);
    }

    private List<String> collectRunning() {
        Set<String> keys = new LinkedHashSet<>();
        int max = PlatSdk.getMaxSpaceNum(context);
        for (int space = 0; space <= max; space++) {
            List<ActivityManager.RunningAppProcessInfo> processes = PMW.getInstance().getRunningAppProcesses(space);
            if (processes == null) {
                continue;
            }
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info == null || TextUtils.isEmpty(info.processName)) {
                    continue;
                }
                String name = info.processName;
                int colon = name.indexOf(':');
                keys.add((colon > 0 ? name.substring(0, colon) : name) + "_" + space);
            }
        }
        return new ArrayList<>(keys);
    }
}
