package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.welrilio.wfx.app.AppListUtil;
import com.welrilio.wfx.app.PackageInfoStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of one clone (package in a space) that goes with the activation-path statistics
 * events: whether it is installed in the clone engine or only shown as an icon, and its apk path.
 */
public class AppStatParams {
    /** Neither installed in the space nor in its app list. */
    public static final int STATE_NONE = 0;
    /** Installed in the space by the clone engine. */
    public static final int STATE_INSTALLED = 1;
    /** In the space's app list as an icon, not installed yet. */
    public static final int STATE_ICON_ONLY = 2;

    private static AppStatParams instance;

    private final Context context;

    private AppStatParams(Context context) {
        this.context = context;
    }

    public static synchronized AppStatParams getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AppStatParams(app);
        }
        return instance;
    }

    /** STATE_INSTALLED, STATE_ICON_ONLY or STATE_NONE for pkg in space uid. */
    public int getState(int uid, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return STATE_NONE;
        }
        ApplicationInfo info = PackageInfoStore.FakeLocationProvider.getInstance().getApplicationInfo(uid, pkg, 0);
        if (info != null) {
            return STATE_INSTALLED;
        }
        AppListUtil appListUtil = AppListUtil.getInstance();
        appListUtil.init(context);
        if (appListUtil.existsInAppList(pkg, -1, 0, uid)) {
            return STATE_ICON_ONLY;
        }
        return STATE_NONE;
    }

    /** The clone's state as JSON text: pkg, uid, state and apk path. */
    public static String getStatParams(Context context, String pkg, int uid) {
        JSONObject json = new JSONObject();
        try {
            json.put("pkg", pkg);
            json.put("uid", uid);
            json.put("state", getInstance(context).getState(uid, pkg));
            json.put("path", getPathResolver(context).resolvePath(uid, pkg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Same as getStatParams. */
    public static String of(Context context, String pkg, int uid) {
        return getStatParams(context, pkg, uid);
    }

    public static PathResolver getPathResolver(Context context) {
        return new PathResolver();
    }

    /** Finds the apk a clone was installed from. */
    public static class PathResolver {

        /** The apk path the clone engine holds for pkg in space uid, or "" when not installed. */
        public String resolvePath(int uid, String pkg) {
            if (TextUtils.isEmpty(pkg)) {
                return "";
            }
            ApplicationInfo info = PackageInfoStore.FakeLocationProvider.getInstance().getApplicationInfo(uid, pkg, 0);
            if (info == null || info.sourceDir == null) {
                return "";
            }
            return info.sourceDir;
        }
    }
}
