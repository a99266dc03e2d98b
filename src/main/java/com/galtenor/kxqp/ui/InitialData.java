package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.DexClassLoader;

import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.ClassLoaderHelper;
import com.galtenor.kxqp.util.ReflectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The list of cloned apps, read per space (uid) from the clone engine. Each app keeps one
 * GaltenorAppInfo for the life of the process, so state set on it by callers stays with it.
 * Also loads the ad, push and pay SDK jars the app gets at run time (kept in app_adjar/): a jar
 * that is not on disk is missing, one that is gets loaded through a DexClassLoader that
 * ClassLoaderHelper and ReflectUtil then look classes up with.
 */
public class InitialData {

    private static final String TAG = "InitialData";
    private static InitialData instance;

    private final Context context;
    /** "uid:pkg" -> info of every app seen installed, dropped again once uninstalled. */
    private final Map<String, GaltenorAppInfo> infos = new HashMap<>();

    private InitialData(Context appContext) {
        this.context = appContext;
    }

    /** One instance per application (a new application, as in each Robolectric test, gets a new one). */
    public static synchronized InitialData getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new InitialData(app);
        }
        return instance;
    }

    /** Apps of the given type (-1: the user's clones, 1: platform entries) in space 0. */
    public ArrayList<GaltenorAppInfo> getAppList(int type) {
        return getAppList(type, 0);
    }

    /** Apps of the given type in space uid; a new list each call. */
    public synchronized ArrayList<GaltenorAppInfo> getAppList(int type, int uid) {
        ArrayList<GaltenorAppInfo> list = new ArrayList<>();
        for (GaltenorAppInfo info : refresh(uid)) {
            if (info.appType == type) {
                list.add(info);
            }
        }
        return list;
    }

    /** Same as getAppList(type, uid). */
    public ArrayList<GaltenorAppInfo> getAppListByUid(int type, int uid) {
        return getAppList(type, uid);
    }

    /** Apps of the given type in every space. */
    public synchronized ArrayList<GaltenorAppInfo> getAppListByType(int type) {
        ArrayList<GaltenorAppInfo> list = new ArrayList<>();
        for (int uid : PMW.getInstance().getUserIds()) {
            list.addAll(getAppList(type, uid));
        }
        return list;
    }

    /** The user's cloned apps in space 0 (callers add the other spaces themselves). */
    public ArrayList<GaltenorAppInfo> getAllApps() {
        return getAppList(-1, 0);
    }

    /** The user's cloned apps in every space, the targets a share can go to. */
    public ArrayList<GaltenorAppInfo> getShareAppList() {
        return getAppListByType(-1);
    }

    /** The app of the given type installed in space uid under pkg, or null. */
    public synchronized GaltenorAppInfo getAppInfo(int type, int uid, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        for (GaltenorAppInfo info : getAppList(type, uid)) {
            if (pkg.equals(info.getAppPackageName())) {
                return info;
            }
        }
        return null;
    }

    /** Brings the infos of space uid in line with the engine and returns them in engine order. */
    private List<GaltenorAppInfo> refresh(int uid) {
        List<PackageInfo> installed = PMW.getInstance().getInstalledPackages(uid, 0);
        List<GaltenorAppInfo> result = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        for (PackageInfo pi : installed) {
            String key = uid + ":" + pi.packageName;
            keys.add(key);
            String path = pi.applicationInfo != null ? pi.applicationInfo.sourceDir : null;
            GaltenorAppInfo info = infos.get(key);
            if (info == null) {
                info = newInfo(uid, pi, path);
                infos.put(key, info);
            } else if (path != null && !path.equals(info.getPath())) {
                info.setPath(path);
            }
            result.add(info);
        }
        String prefix = uid + ":";
        Iterator<String> it = infos.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (key.startsWith(prefix) && !keys.contains(key)) {
                it.remove();
            }
        }
        return result;
    }

    private GaltenorAppInfo newInfo(int uid, PackageInfo pi, String path) {
        String pkg = pi.packageName;
        ApplicationInfo ai = pi.applicationInfo;
        String name = ai != null && ai.nonLocalizedLabel != null ? ai.nonLocalizedLabel.toString() : pkg;
        GaltenorAppInfo info = new GaltenorAppInfo(context, pkg, name, loadIcon(ai), null, path,
                "0", "5", String.valueOf((name + pkg).hashCode()), apkSize(path));
        info.setUid(uid);
        info.setDownloadStatus(1);
        return info;
    }

    private static long apkSize(String path) {
        return path != null ? new File(path).length() : 0L;
    }

    /** The package's icon as a bitmap, or null when it cannot be read. */
    private Bitmap loadIcon(ApplicationInfo ai) {
        if (ai == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            Drawable d = pm.getApplicationIcon(ai);
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
                return ((BitmapDrawable) d).getBitmap();
            }
            int w = Math.max(1, d.getIntrinsicWidth());
            int h = Math.max(1, d.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, w, h);
            d.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            Log.w(TAG, "no icon for " + ai.packageName, e);
            return null;
        }
    }

    // ---- run-time SDK jars ----

    /** Enabled ad jars that LoadAdJarTask found missing at its last scan. */
    public static int missingJarCount;

    private static final String JAR_DIR = "adjar";
    private static final String DEX_DIR = "adjar_dex";

    /** Loaded jars in load order: name -> file. */
    private static final Map<String, File> loadedJars = new LinkedHashMap<>();
    /** Modification time of each loaded jar's file when it was loaded. */
    private static final Map<String, Long> loadedJarTimes = new HashMap<>();
    /** The loader the jar loader delegates to (the app's own). */
    private static ClassLoader baseClassLoader;

    /**
     * Where the jar named jarName is kept: app_adjar/&lt;jarName&gt;.jar, or
     * &lt;jarName&gt;_&lt;version&gt;.jar for a given version.
     */
    public static String getJarPath(Context context, String jarName, String version) {
        File dir = context.getDir(JAR_DIR, Context.MODE_PRIVATE);
        String fileName = TextUtils.isEmpty(version) ? jarName + ".jar" : jarName + "_" + version + ".jar";
        return new File(dir, fileName).getAbsolutePath();
    }

    /** Whether the jar named jarName is on disk. */
    public static boolean hasJar(Context context, String jarName) {
        return !TextUtils.isEmpty(jarName) && new File(getJarPath(context, jarName, null)).isFile();
    }

    /** Whether the jar on disk changed since this process loaded it. */
    public static boolean needReloadJar(Context context, String jarName) {
        if (TextUtils.isEmpty(jarName)) {
            return false;
        }
        Long loadedTime;
        synchronized (loadedJars) {
            loadedTime = loadedJarTimes.get(jarName);
        }
        if (loadedTime == null) {
            return false;
        }
        File file = new File(getJarPath(context, jarName, null));
        return file.isFile() && file.lastModified() != loadedTime;
    }

    /**
     * Loads the jar (a jar name, or a jar file's path) unless className can already be loaded.
     *
     * @return whether className can be loaded afterwards; false when the jar is missing
     */
    public boolean loadDynamicJar(String jar, String className) {
        if (!TextUtils.isEmpty(className) && ClassLoaderHelper.loadClass(className) != null) {
            return true;
        }
        if (TextUtils.isEmpty(jar)) {
            return false;
        }
        File file = new File(jar);
        String name = jar;
        if (!file.isAbsolute()) {
            file = new File(getJarPath(context, jar, null));
        } else {
            name = file.getName();
        }
        if (!file.isFile()) {
            Log.d(TAG, "loadDynamicJar: missing " + file);
            return false;
        }
        loadJarFile(name, file);
        return TextUtils.isEmpty(className) || ClassLoaderHelper.loadClass(className) != null;
    }

    /**
     * Loads the jar named jarName again from disk (after it changed); onReloaded, if given, runs
     * afterwards, whether or not the jar could be loaded.
     */
    public void reloadJar(Context context, String jarName, String className, Runnable onReloaded) {
        File file = new File(getJarPath(context, jarName, null));
        if (file.isFile()) {
            loadJarFile(jarName, file);
            Log.d(TAG, "reloadJar: " + jarName + ", " + className + " loads: "
                    + (TextUtils.isEmpty(className) || ClassLoaderHelper.loadClass(className) != null));
        } else {
            Log.d(TAG, "reloadJar: missing " + file);
        }
        if (onReloaded != null) {
            onReloaded.run();
        }
    }

    /** Puts file on the jar loader: one DexClassLoader over every loaded jar, on the app's loader. */
    private void loadJarFile(String name, File file) {
        synchronized (loadedJars) {
            if (baseClassLoader == null) {
                baseClassLoader = ClassLoaderHelper.classLoader != null
                        ? ClassLoaderHelper.classLoader : InitialData.class.getClassLoader();
            }
            loadedJars.put(name, file);
            loadedJarTimes.put(name, file.lastModified());
            StringBuilder path = new StringBuilder();
            for (File jarFile : loadedJars.values()) {
                if (path.length() > 0) {
                    path.append(File.pathSeparator);
                }
                path.append(jarFile.getAbsolutePath());
            }
            File dexDir = context.getDir(DEX_DIR, Context.MODE_PRIVATE);
            ClassLoader loader = new DexClassLoader(path.toString(), dexDir.getAbsolutePath(), null,
                    baseClassLoader);
            ClassLoaderHelper.classLoader = loader;
            ReflectUtil.classLoader = loader;
            Log.d(TAG, "loadJarFile: " + name + " from " + file);
        }
    }
}
