package com.welrilio.wfx.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.launch.ContextHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's resource root ("game_res") with its list of recommended apps, and the per-space app
 * lists (through AppListUtil).
 */
public class AppConfigManager {

    private static final String TAG = "AppConfigManager";
    private static final String CONFIG_DIR = "game_res/3rd/config/";
    private static final String RECOMMEND_FILE = "recommend.cfg";

    private static AppConfigManager instance;

    private Context context;
    private String dirName = "";

    private AppConfigManager() {
    }

    public static synchronized AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    /** Takes the application context and names the resource folder after the app's package. */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.dirName = this.context.getPackageName();
    }

    /** Name of the hidden resource folder ("." + name); "" until init has run. */
    public synchronized String getDirName() {
        return dirName;
    }

    /**
     * The resource root that holds "game_res", ending with '/'. Before init the application
     * context from ContextHolder is used; "" when there is none.
     */
    public String getBasePath() {
        if (this.context == null) {
            init(ContextHolder.getAppContext());
        }
        Context ctx = this.context;
        return ctx == null ? "" : GameUtil.getDataDir(ctx);
    }

    /** Where a copy of the package's installed apk is kept. */
    public String getFilePath(String pkg) {
        return getBasePath() + "game_res/3rd/packages/" + pkg + File.separator + "base.apk";
    }

    // ---- app lists (kept by AppListUtil) ----

    /** The app list file of space uid, as a path. */
    public String getUidKey(int uid) {
        AppListUtil lists = AppListUtil.getInstance();
        lists.init(context);
        return lists.getListFile(uid).getAbsolutePath();
    }

    /** Whether pkg is in the app list of space uid; type -1 matches any type. */
    public boolean existsInAppList(String pkg, int type, int engine, int uid) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        AppListUtil lists = AppListUtil.getInstance();
        lists.init(context);
        return lists.existsInAppList(pkg, type, engine, uid);
    }

    /**
     * Writes items into pkg's entry of the list file key ({@link #getUidKey}); gameId is stored
     * when not empty, and a missing entry is added only when create is set. True when written.
     */
    public boolean editAppListDetail(String gameId, String pkg, Map<String, String> items,
                                     String key, boolean create) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        AppListUtil lists = AppListUtil.getInstance();
        lists.init(context);
        return lists.editAppListFileDetail(gameId, pkg, items, new File(key), create);
    }

    /** Whether pkg is installed in space uid and not yet in that space's app list. */
    public boolean canCache(Context context, String pkg, int uid) {
        init(context);
        return !TextUtils.isEmpty(pkg)
                && PMW.getInstance().getPackageInfo(uid, pkg, 0) != null
                && !existsInAppList(pkg, -1, 0, uid);
    }

    /** Adds pkg, as installed in space uid, to that space's app list. */
    public boolean cacheApp(Context context, String pkg, int uid) {
        return cacheAppWithBelong(context, pkg, uid, null);
    }

    /**
     * Adds pkg to the app list of space uid with its installed apk path, recording the engine
     * package it belongs to when belong is given.
     */
    public boolean cacheAppWithBelong(Context context, String pkg, int uid, String belong) {
        init(context);
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        AppListUtil lists = AppListUtil.getInstance();
        lists.init(this.context);
        lists.addLocal(pkg, uid);
        ApplicationInfo ai = PMW.getInstance().getApplicationInfo(uid, pkg, 0);
        Map<String, String> items = new HashMap<>();
        items.put("savepath", ai != null && ai.sourceDir != null ? ai.sourceDir : "");
        items.put("dstatus", "1");
        if (!TextUtils.isEmpty(belong)) {
            items.put("belong", belong);
        }
        boolean ok = lists.editAppListFileDetail("", pkg, items, lists.getListFile(uid), true);
        Log.d(TAG, "cacheApp: " + pkg + ", " + uid + ", belong = " + belong + ", " + ok);
        return ok;
    }

    // ---- recommended apps ----

    /** The recommended entry of pkg for space uid, or null. */
    public synchronized RecommendGame findRecommend(String pkg, int uid) {
        JSONArray array = readRecommends();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && TextUtils.equals(pkg, o.optString("pkgName")) && o.optInt("uid", 0) == uid) {
                return new RecommendGame(o.optString("pkgName"), o.optString("name"),
                        o.optInt("category", 0), o.optInt("status", 0), o.optInt("uid", 0));
            }
        }
        return null;
    }

    /** Drops the recommended entry of the game's package and space from the list. */
    public synchronized void removeRecommend(RecommendGame game) {
        if (game == null) {
            return;
        }
        JSONArray array = readRecommends();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && TextUtils.equals(game.pkgName, o.optString("pkgName"))
                    && o.optInt("uid", 0) == game.uid) {
                continue;
            }
            kept.put(o);
        }
        writeText(new File(getBasePath() + CONFIG_DIR + RECOMMEND_FILE), kept.toString());
    }

    // ---- trial ----

    /**
     * Tells the user that the multi-login trial is on: a toast after delayMs, long when
     * durationMs is long enough for one.
     */
    public void showTrialDialog(int delayMs, final int durationMs) {
        final Context ctx = this.context;
        if (ctx == null) {
            return;
        }
        ThreadUtil.postDelayed(() -> ToastUtil.showToast(ctx, R.string.trial_multi_login_started,
                durationMs >= 3500), Math.max(0, delayMs));
    }

    // ---- files ----

    private JSONArray readRecommends() {
        String text = FileUtil.readFile(getBasePath() + CONFIG_DIR + RECOMMEND_FILE);
        if (TextUtils.isEmpty(text)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            Log.w(TAG, "readRecommends: bad file", e);
            return new JSONArray();
        }
    }

    private static boolean writeText(File file, String text) {
        if (!file.isAbsolute()) {
            // No resource root yet (no context): nothing is written.
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write: " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
