package com.welrilio.wfx.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.ToolUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds an app imported from the device (a login app a clone asks for) to a space's app list and
 * writes its details there; the lists are the ones AppListUtil keeps for every space.
 */
public class AssistantConfigManager {

    private static final String TAG = "AssistantConfigManager";

    /** Set while the home list waits for an import to finish; the waiting dialog closes then. */
    public static volatile boolean pendingRefresh = false;

    private static AssistantConfigManager instance;

    private Context context;

    private AssistantConfigManager() {
    }

    public static synchronized AssistantConfigManager getInstance() {
        if (instance == null) {
            instance = new AssistantConfigManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppListUtil.getInstance().init(this.context);
        AppConfigManager.getInstance().init(this.context);
    }

    /**
     * Puts pkg into the app list of space uid (kept if already there) and returns its entry as a
     * RecommendGame; null when pkg is empty or init has not run.
     */
    public synchronized RecommendGame addLocalPkgToCfg(String pkg, int uid) {
        if (TextUtils.isEmpty(pkg) || context == null) {
            return null;
        }
        AppListUtil.getInstance().addLocal(pkg, uid);
        String name = ToolUtil.getAppLabelOf(context, pkg);
        Log.d(TAG, "addLocalPkgToCfg: " + pkg + ", " + uid + ", " + name);
        return new RecommendGame(pkg, TextUtils.isEmpty(name) ? pkg : name, 0, 0, uid);
    }

    /**
     * Sets the type and engine of pkg's entry in the app list of space uid. False when pkg has no
     * entry there or the list could not be written.
     */
    public synchronized boolean setAppStatus(String pkg, int type, int engine, int uid) {
        if (TextUtils.isEmpty(pkg) || context == null) {
            return false;
        }
        Map<String, String> values = new HashMap<>();
        values.put("type", String.valueOf(type));
        values.put("engine", String.valueOf(engine));
        AppListUtil lists = AppListUtil.getInstance();
        return lists.editAppListFileDetail("", pkg, values, lists.getListFile(uid), false);
    }

    /**
     * Writes info into pkg's entry of the list file cfgKey ({@link #getCfgKey}); gameId is stored
     * when not empty, and a missing entry is added only when create is set. True when written.
     */
    public boolean saveAppInfo(String gameId, String pkg, Map<String, String> info, String cfgKey,
                               boolean create) {
        if (TextUtils.isEmpty(cfgKey)) {
            return false;
        }
        return AppListUtil.getInstance().editAppListFileDetail(gameId, pkg, info, new File(cfgKey), create);
    }

    /** The app list file of space uid, as a path. */
    public String getCfgKey(int uid) {
        return AppListUtil.getInstance().getListFile(uid).getAbsolutePath();
    }
}
