/*
 * Stand-in for the clone engine (the virtual-space host the app reaches through
 * com.galtenor.dualaid.*). The real engine is a whole program and is not rebuilt here.
 */
package com.galtenor.dualaid.wra;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Clone engine stand-in: keeps each space's (user id's) installed packages in a JSON file under the
 * app's files dir and starts a clone through the package's own launch intent on this device.
 */
public class PMW {

    private static final String TAG = "PMW";
    private static final String STORE_FILE = "clone_engine.json";

    /** installPackage: installed. */
    public static final int INSTALL_SUCCEEDED = 1;
    /** installPackage: the apk or package could not be read. */
    public static final int INSTALL_FAILED = -1;
    /** startActivity: the activity was started. */
    public static final int START_SUCCESS = 0;
    /** startActivity: the package has no activity for the intent, or starting it failed. */
    public static final int START_FAILED = -1;
    /** startActivity: the package is not installed in that space (PlatSdk installs and retries). */
    public static final int START_NOT_INSTALLED = -100;

    private static PMW instance;

    private Context context;
    private JSONObject store;
    /** "uid:pkg" of packages started through the engine and not stopped since. */
    private final Set<String> running = new LinkedHashSet<>();

    private PMW() {
    }

    public static synchronized PMW getInstance() {
        if (instance == null) {
            instance = new PMW();
        }
        return instance;
    }

    // ---- service life cycle ----

    public synchronized void init(Application application, Application host) {
        useContext(application != null ? application : host);
        ensureContext();
    }

    public synchronized void init() {
        ensureContext();
    }

    public synchronized void start(Application application) {
        if (context == null) {
            useContext(application);
        }
        ensureContext();
    }

    public synchronized void waitForServiceReady() {
        ensureContext();
    }

    public boolean isServiceReady() {
        return ensureContext() != null;
    }

    public void connectService(ServiceConnection connection) {
        Context ctx = ensureContext();
        if (connection != null && ctx != null) {
            connection.onServiceConnected(new ComponentName(ctx.getPackageName(), PMW.class.getName()), new Binder());
        }
    }

    // ---- users (spaces) ----

    /** Creates the lowest free space id above 0 and returns it. */
    public synchronized int createVirtualUser() {
        JSONObject users = users();
        int id = 1;
        while (users.has(String.valueOf(id))) {
            id++;
        }
        user(id);
        save();
        return id;
    }

    public synchronized List<Integer> getUserIds() {
        List<Integer> ids = new ArrayList<>();
        Iterator<String> keys = users().keys();
        while (keys.hasNext()) {
            ids.add(Integer.valueOf(keys.next()));
        }
        Collections.sort(ids);
        return ids;
    }

    public synchronized boolean setUserState(int uid, int state) {
        if (!users().has(String.valueOf(uid))) {
            return false;
        }
        put(user(uid), "state", state);
        save();
        return true;
    }

    public synchronized boolean setDeviceInfo(int uid, Map<String, String> info) {
        JSONObject user = user(uid);
        JSONObject device = user.optJSONObject("deviceInfo");
        if (device == null) {
            device = new JSONObject();
            put(user, "deviceInfo", device);
        }
        if (info != null) {
            for (Map.Entry<String, String> e : info.entrySet()) {
                put(device, e.getKey(), e.getValue());
            }
        }
        save();
        return true;
    }

    // ---- packages ----

    /**
     * Installs into space uid from an apk path or from the package name of an app installed on
     * this device. Returns INSTALL_SUCCEEDED (positive) or INSTALL_FAILED.
     */
    public synchronized int installPackage(int uid, String apkPathOrPkg, int flags) {
        Context ctx = ensureContext();
        if (ctx == null || apkPathOrPkg == null || apkPathOrPkg.length() == 0) {
            return INSTALL_FAILED;
        }
        PackageManager pm = ctx.getPackageManager();
        PackageInfo info = null;
        String path = null;
        if (new File(apkPathOrPkg).isFile()) {
            path = apkPathOrPkg;
            info = pm.getPackageArchiveInfo(path, 0);
            if (info != null && info.applicationInfo != null) {
                info.applicationInfo.sourceDir = path;
                info.applicationInfo.publicSourceDir = path;
            }
        } else {
            try {
                info = pm.getPackageInfo(apkPathOrPkg, 0);
                path = info.applicationInfo != null ? info.applicationInfo.sourceDir : null;
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
        }
        if (info == null || info.packageName == null) {
            Log.w(TAG, "installPackage: cannot read " + apkPathOrPkg);
            return INSTALL_FAILED;
        }
        String label = info.packageName;
        if (info.applicationInfo != null) {
            try {
                CharSequence cs = info.applicationInfo.loadLabel(pm);
                if (cs != null && cs.length() > 0) {
                    label = cs.toString();
                }
            } catch (Exception e) {
                // label stays the package name
            }
        }
        JSONObject old = packages().optJSONObject(key(uid, info.packageName));
        JSONObject record = old != null ? old : new JSONObject();
        put(record, "uid", uid);
        put(record, "pkg", info.packageName);
        put(record, "path", path);
        put(record, "label", label);
        put(record, "versionCode", info.versionCode);
        put(record, "versionName", info.versionName);
        put(packages(), key(uid, info.packageName), record);
        user(uid);
        save();
        return INSTALL_SUCCEEDED;
    }

    /** Returns 1 when the package was removed from space uid, -1 when it was not installed there. */
    public synchronized int uninstallPackage(int uid, String pkg, int flags) {
        running.remove(key(uid, pkg));
        if (packages().remove(key(uid, pkg)) == null) {
            return -1;
        }
        save();
        return 1;
    }

    /** Packages installed in space uid (InitialData lists the cloned apps from it). */
    public synchronized List<PackageInfo> getInstalledPackages(int uid, int flags) {
        List<PackageInfo> list = new ArrayList<>();
        Iterator<String> keys = packages().keys();
        while (keys.hasNext()) {
            JSONObject record = packages().optJSONObject(keys.next());
            if (record != null && record.optInt("uid", -1) == uid) {
                list.add(toPackageInfo(record));
            }
        }
        return list;
    }

    public synchronized PackageInfo getPackageInfo(int uid, String pkg, int flags) {
        JSONObject record = record(uid, pkg);
        return record != null ? toPackageInfo(record) : null;
    }

    public synchronized ApplicationInfo getApplicationInfo(int uid, String pkg, int flags) {
        JSONObject record = record(uid, pkg);
        return record != null ? toApplicationInfo(record) : null;
    }

    public synchronized String[] getIncompatiblePackages(int uid, String pkg) {
        JSONObject record = record(uid, pkg);
        return record != null ? toArray(record.optJSONArray("incompatible")) : null;
    }

    public synchronized boolean setIncompatiblePackages(int uid, String pkg, String[] packages) {
        return putArray(uid, pkg, "incompatible", packages);
    }

    public synchronized boolean setExternalDirs(int uid, String pkg, String[] dirs) {
        return putArray(uid, pkg, "externalDirs", dirs);
    }

    public synchronized boolean setPackageFlag(int uid, String pkg, long flag, boolean enable) {
        return setFlag(uid, pkg, "packageFlags", flag, enable);
    }

    public synchronized boolean setActivityFlag(int uid, String pkg, long flag, boolean enable) {
        return setFlag(uid, pkg, "activityFlags", flag, enable);
    }

    /** The stand-in does not inject plugins into clones; always INSTALL_FAILED. */
    public int installPlugin(int uid, String pkg, String pluginPath, int flags) {
        return INSTALL_FAILED;
    }

    /** The stand-in carries no Google services: 0. */
    public int getGmsStatus() {
        return 0;
    }

    /** Stores the requested speed mode; returns true once stored. */
    public synchronized boolean switchMode(int mode) {
        put(root(), "mode", mode);
        save();
        return true;
    }

    public synchronized void setNotificationStatus(int status) {
        put(root(), "notificationStatus", status);
        save();
    }

    /** The stand-in sets no memory or CPU limits on the packages it starts. */
    public void setResourceLimit(int uid, String pkg, boolean remove, double memoryLimit, double cpuLimit) {
    }

    // ---- running ----

    /**
     * Starts the package named by the intent (package or component) as installed on this device:
     * a launcher intent becomes the package's own launch intent. Returns START_SUCCESS, or
     * START_NOT_INSTALLED when the package is not in space uid, or START_FAILED.
     */
    public int startActivity(int uid, Intent intent) {
        Context ctx = ensureContext();
        String pkg = packageOf(intent);
        synchronized (this) {
            if (ctx == null || pkg == null || record(uid, pkg) == null) {
                return START_NOT_INSTALLED;
            }
        }
        Intent launch;
        if (intent.getComponent() == null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            launch = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch == null) {
                Log.w(TAG, "startActivity: no launch intent for " + pkg);
                return START_FAILED;
            }
        } else {
            launch = new Intent(intent);
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(launch);
        } catch (Exception e) {
            Log.w(TAG, "startActivity: " + pkg + " failed", e);
            return START_FAILED;
        }
        synchronized (this) {
            running.add(key(uid, pkg));
        }
        return START_SUCCESS;
    }

    /** Starts the service the intent names in the package's installed copy; null when not started. */
    public ComponentName startService(int uid, Intent intent) {
        Context ctx = ensureContext();
        String pkg = packageOf(intent);
        synchronized (this) {
            if (ctx == null || pkg == null || record(uid, pkg) == null) {
                return null;
            }
        }
        try {
            ComponentName name = ctx.startService(intent);
            if (name != null) {
                synchronized (this) {
                    running.add(key(uid, pkg));
                }
            }
            return name;
        } catch (Exception e) {
            Log.w(TAG, "startService: " + pkg + " failed", e);
            return null;
        }
    }

    /** The stand-in cannot start a package without showing it; nothing is started: false. */
    public boolean preStart(int uid, String pkg, int flags, Intent intent) {
        return false;
    }

    /** Sends the broadcast to each listed package installed in space uid. */
    public void sendBroadcast(int uid, Intent intent, ArrayList<String> packages) {
        Context ctx = ensureContext();
        if (ctx == null || intent == null || packages == null) {
            return;
        }
        for (String pkg : packages) {
            synchronized (this) {
                if (record(uid, pkg) == null) {
                    continue;
                }
            }
            try {
                ctx.sendBroadcast(new Intent(intent).setPackage(pkg));
            } catch (Exception e) {
                Log.w(TAG, "sendBroadcast: " + pkg + " failed", e);
            }
        }
    }

    public synchronized void forceStopPackage(int uid, String pkg) {
        running.remove(key(uid, pkg));
    }

    /** One process per package started in space uid and not stopped since, named by its package. */
    public synchronized List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(int uid) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        String prefix = uid + ":";
        for (String k : running) {
            if (k.startsWith(prefix)) {
                String pkg = k.substring(prefix.length());
                list.add(new ActivityManager.RunningAppProcessInfo(pkg, 0, new String[]{pkg}));
            }
        }
        return list;
    }

    // ---- resolving ----

    /** Activities of this device matching the intent whose package is installed in space uid. */
    public List<ResolveInfo> queryIntentActivities(Context c, int uid, Intent intent) {
        Context ctx = c != null ? c : ensureContext();
        List<ResolveInfo> result = new ArrayList<>();
        if (ctx == null || intent == null) {
            return result;
        }
        List<ResolveInfo> all = ctx.getPackageManager().queryIntentActivities(intent, 0);
        if (all == null) {
            return result;
        }
        for (ResolveInfo info : all) {
            if (info.activityInfo == null) {
                continue;
            }
            String pkg = info.activityInfo.packageName;
            synchronized (this) {
                if (record(uid, pkg) == null) {
                    continue;
                }
            }
            info.resolvePackageName = pkg;
            result.add(info);
        }
        return result;
    }

    public CharSequence loadLabel(int uid, ResolveInfo info) {
        Context ctx = ensureContext();
        return info != null && ctx != null ? info.loadLabel(ctx.getPackageManager()) : null;
    }

    public Drawable loadIcon(int uid, ResolveInfo info) {
        Context ctx = ensureContext();
        return info != null && ctx != null ? info.loadIcon(ctx.getPackageManager()) : null;
    }

    // ---- internals ----

    /**
     * The running application, else the one given to init. A new application (each Robolectric
     * test has its own) drops what was read from the previous one's storage.
     */
    private synchronized Context ensureContext() {
        Context current = null;
        try {
            current = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Log.w(TAG, "no current application", e);
        }
        useContext(current != null ? current : context);
        return context;
    }

    private synchronized void useContext(Context c) {
        if (c != context) {
            context = c;
            store = null;
            running.clear();
        }
    }

    private static String key(int uid, String pkg) {
        return uid + ":" + pkg;
    }

    private static String packageOf(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getPackage() != null) {
            return intent.getPackage();
        }
        return intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
    }

    private JSONObject record(int uid, String pkg) {
        return pkg == null ? null : packages().optJSONObject(key(uid, pkg));
    }

    private PackageInfo toPackageInfo(JSONObject record) {
        PackageInfo info = new PackageInfo();
        info.packageName = record.optString("pkg");
        info.versionCode = record.optInt("versionCode");
        info.versionName = record.optString("versionName", null);
        info.applicationInfo = toApplicationInfo(record);
        return info;
    }

    private ApplicationInfo toApplicationInfo(JSONObject record) {
        ApplicationInfo ai = new ApplicationInfo();
        String pkg = record.optString("pkg");
        int uid = record.optInt("uid");
        ai.packageName = pkg;
        ai.processName = pkg;
        ai.sourceDir = record.optString("path", null);
        ai.publicSourceDir = ai.sourceDir;
        ai.nonLocalizedLabel = record.optString("label", pkg);
        ai.enabled = true;
        Context ctx = ensureContext();
        if (ctx != null) {
            // Same layout as PlatSdk.getGamePluginDir: gameplugins/<pkg> for space 0,
            // gameplugins/<uid>/<pkg> for the others.
            String base = ctx.getApplicationInfo().dataDir + File.separator + "gameplugins" + File.separator;
            ai.dataDir = uid == 0 ? base + pkg : base + uid + File.separator + pkg;
        }
        return ai;
    }

    private boolean putArray(int uid, String pkg, String name, String[] values) {
        JSONObject record = record(uid, pkg);
        if (record == null) {
            return false;
        }
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String v : values) {
                array.put(v);
            }
        }
        put(record, name, array);
        save();
        return true;
    }

    private boolean setFlag(int uid, String pkg, String name, long flag, boolean enable) {
        JSONObject record = record(uid, pkg);
        if (record == null) {
            return false;
        }
        long flags = record.optLong(name, 0L);
        put(record, name, enable ? (flags | flag) : (flags & ~flag));
        save();
        return true;
    }

    private static String[] toArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    private JSONObject users() {
        JSONObject users = root().optJSONObject("users");
        if (users == null) {
            users = new JSONObject();
            put(root(), "users", users);
        }
        if (!users.has("0")) {
            put(users, "0", new JSONObject());
        }
        return users;
    }

    private JSONObject user(int uid) {
        JSONObject users = users();
        JSONObject user = users.optJSONObject(String.valueOf(uid));
        if (user == null) {
            user = new JSONObject();
            put(users, String.valueOf(uid), user);
        }
        return user;
    }

    private JSONObject packages() {
        JSONObject packages = root().optJSONObject("packages");
        if (packages == null) {
            packages = new JSONObject();
            put(root(), "packages", packages);
        }
        return packages;
    }

    private JSONObject root() {
        File file = storeFile();
        if (file == null) {
            return new JSONObject();
        }
        if (store == null) {
            store = new JSONObject();
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] data = new byte[(int) file.length()];
                    int off = 0;
                    int n;
                    while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                        off += n;
                    }
                    store = new JSONObject(new String(data, 0, off, StandardCharsets.UTF_8));
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "cannot read " + file, e);
                }
            }
        }
        return store;
    }

    private void save() {
        File file = storeFile();
        if (file == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(root().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
        }
    }

    private File storeFile() {
        Context ctx = ensureContext();
        return ctx != null ? new File(ctx.getFilesDir(), STORE_FILE) : null;
    }

    private static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(name, e);
        }
    }
}
