package com.welrilio.wfx.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.ToolUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.launch.Arm64Manager;
import com.welrilio.wfx.app.storage.ApkStorage;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Installs apps into the clone spaces through PlatSdk and keeps track of what is being installed.
 * One install is described with {@link InstallRequestBuilder}; the singleton knows the pending
 * installs, whether a clone runs, and starts clones after an install.
 */
public class ApkInstaller {

    private static final String TAG = "ApkInstaller";

    /** Package of the most recent install request. */
    public static String installPkg;
    /** Space (uid) of the most recent install request. */
    public static int installUid;

    private static final ApkInstaller INSTANCE = new ApkInstaller();

    /** Set to start the next clone at once, without the "already running" handling; used once. */
    public boolean forceStart;

    /** "pkg_uid" of every install under way. */
    private final Map<String, Boolean> pending = new HashMap<>();
    private volatile boolean installing;
    private volatile String currentPkg;

    private ApkInstaller() {
    }

    public static ApkInstaller getInstance() {
        return INSTANCE;
    }

    // ---- spaces and directories ----

    /** The highest space index the engine has (0 when only the first space exists). */
    public static int getMaxSpaceIndex(Context context) {
        int max = 0;
        List<Integer> ids = PMW.getInstance().getUserIds();
        for (Integer id : ids) {
            if (id != null && id > max) {
                max = id;
            }
        }
        return max;
    }

    /** Same as {@link #getMaxSpaceIndex}. */
    public static int getMaxClientIndex(Context context) {
        return getMaxSpaceIndex(context);
    }

    /** Same as {@link #getMaxSpaceIndex}: the clone spaces are 1 to this number. */
    public static int getCloneCount(Context context) {
        return getMaxSpaceIndex(context);
    }

    /** Same as {@link #getMaxSpaceIndex}. */
    public static int getVmCount(Context context) {
        return getMaxSpaceIndex(context);
    }

    /** The data directory of the clone of pkg in space uid. */
    public static String getDataDir(Context context, String pkg, int uid) {
        return PlatSdk.getGamePluginDir(context, pkg, uid);
    }

    /** Same as {@link #getDataDir}. */
    public static String getAppDataDir(Context context, String pkg, int uid) {
        return getDataDir(context, pkg, uid);
    }

    /** Stops the clone before it is installed over, so its files are not in use. */
    public static void prepareInstall(Context context, GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        if (getInstance().isRunning(appInfo.getAppPackageName(), appInfo.getUid())) {
            PMW.getInstance().forceStopPackage(appInfo.getUid(), appInfo.getAppPackageName());
        }
    }

    // ---- install state ----

    public boolean isInstalling() {
        synchronized (pending) {
            return installing || !pending.isEmpty();
        }
    }

    public void setInstalling(boolean installing) {
        this.installing = installing;
    }

    /** The package the busy flag ({@link #setInstalling}) is about. */
    public void setPkg(String pkg) {
        this.currentPkg = pkg;
    }

    /** True while pkg is being installed into space uid. */
    public boolean isInstalling(String pkg, int uid) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        synchronized (pending) {
            return pending.containsKey(key(pkg, uid)) || (installing && pkg.equals(currentPkg));
        }
    }

    /** True while pkg is being installed into any space. */
    public boolean isInstallingAnySpace(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        synchronized (pending) {
            for (String k : pending.keySet()) {
                if (k.startsWith(pkg + "_")) {
                    return true;
                }
            }
            return installing && pkg.equals(currentPkg);
        }
    }

    /** A copy of the installs under way, keyed "pkg_uid". */
    public Map<String, Boolean> getPending() {
        synchronized (pending) {
            return new HashMap<>(pending);
        }
    }

    /**
     * Forgets installs: all of them and the busy flag when pkg is null, else those of pkg (in
     * space uid when uid is given).
     */
    public void resetPkg(String pkg, String uid) {
        synchronized (pending) {
            if (pkg == null) {
                pending.clear();
                installing = false;
                currentPkg = null;
                return;
            }
            Iterator<String> it = pending.keySet().iterator();
            while (it.hasNext()) {
                String k = it.next();
                if (uid != null ? k.equals(pkg + "_" + uid) : k.startsWith(pkg + "_")) {
                    it.remove();
                }
            }
            if (pkg.equals(currentPkg)) {
                installing = false;
                currentPkg = null;
            }
        }
    }

    private void markPending(String pkg, int uid) {
        synchronized (pending) {
            pending.put(key(pkg, uid), Boolean.TRUE);
        }
    }

    private void clearPending(String pkg, int uid) {
        synchronized (pending) {
            pending.remove(key(pkg, uid));
            if (pkg.equals(currentPkg)) {
                installing = false;
                currentPkg = null;
            }
        }
    }

    private static String key(String pkg, int uid) {
        return pkg + "_" + uid;
    }

    // ---- engine queries ----

    /** True when pkg is not installed in space uid yet. */
    public boolean needsInstall(Context context, String pkg, int uid) {
        return !TextUtils.isEmpty(pkg) && PMW.getInstance().getPackageInfo(uid, pkg, 0) == null;
    }

    /** Whether the clone of pkg in space uid has a running process. */
    public boolean isRunning(String pkg, int uid) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = PMW.getInstance().getRunningAppProcesses(uid);
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p != null && pkg.equals(p.processName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isRunning(Context context, String pkg, int uid) {
        return isRunning(pkg, uid);
    }

    /** Brings the engine up and the app list of space uid in line with it. */
    public void refreshEngine(Context context, int uid) {
        PMW.getInstance().waitForServiceReady();
        if (context != null) {
            InitialData.getInstance(context).getAppList(-1, uid);
        }
    }

    // ---- installs ----

    /**
     * Sets or clears an engine flag on the clone of pkg in space uid (33554432: listed as the
     * user's own app). True when the clone exists.
     */
    public boolean install(Context context, String pkg, int uid, long flag, boolean enable) {
        return PMW.getInstance().setPackageFlag(uid, pkg, flag, enable);
    }

    /** Installs the apk at path into space uid in the background, then starts the clone. */
    public void install(Context context, String path, String pkg, int uid) {
        install(context, path, pkg, uid, false, false);
    }

    /** Installs the apk at path into space uid in the background, then starts the clone. */
    public void install(final Context context, final String path, final String pkg, final int uid,
                        final boolean withPlugin, final boolean ignoreLimit) {
        if (context == null) {
            return;
        }
        final Context app = appContext(context);
        ThreadUtil.runSerial(() -> {
            boolean ok = new InstallRequestBuilder()
                    .setApkPath(path)
                    .setUid(uid)
                    .setWithPlugin(withPlugin)
                    .setIgnoreLimit(ignoreLimit)
                    .setNotify(true)
                    .execute(app);
            Log.d(TAG, "install: " + pkg + ", " + uid + " = " + ok);
            if (ok) {
                startApp(app, installedPath(uid, pkg, path), pkg, uid, withPlugin, ignoreLimit);
            }
        });
    }

    /** Installs the copy of pkg installed on this device into space uid, in the background. */
    public void installApk(Context context, final int uid, final String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        final Context app = appContext(context);
        ThreadUtil.runSerial(() -> {
            String path = GameUtil.getInstalledApkPath(app, pkg);
            boolean ok = new InstallRequestBuilder()
                    .setApkPath(path)
                    .setUid(uid)
                    .setNotify(true)
                    .execute(app);
            Log.d(TAG, "installApk: " + pkg + ", " + uid + " = " + ok);
        });
    }

    /** Records a finished install of pkg at path in space uid on the app's list entry. */
    public void notifyInstalled(Context context, String path, String pkg, int uid) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        clearPending(pkg, uid);
        GaltenorAppInfo info = InitialData.getInstance(context).getAppInfo(-1, uid, pkg);
        if (info != null) {
            if (!TextUtils.isEmpty(path)) {
                info.setPath(path);
            }
            info.setDownloadStatus(1);
        }
        Log.d(TAG, "notifyInstalled: " + pkg + ", " + uid + ", " + path);
    }

    // ---- starting ----

    /** Starts the clone of pkg in space uid (PlatSdk installs it first when needed). */
    public boolean startAppWithPlugin(Context context, String path, String pkg, int uid, boolean withPlugin) {
        return startApp(context, path, pkg, uid, withPlugin, false);
    }

    private boolean startApp(Context context, String path, String pkg, int uid, boolean withPlugin, boolean ignoreLimit) {
        boolean force = forceStart;
        forceStart = false;
        return PlatSdk.getInstance().startAppNew(context, path, pkg, uid, withPlugin, ignoreLimit, !force);
    }

    /** Stops the clone if it runs, so a location set now applies from its next start. */
    public void prepareLocation(Context context, String pkg, int uid) {
        if (isRunning(pkg, uid)) {
            PMW.getInstance().forceStopPackage(uid, pkg);
        }
    }

    /**
     * Turns the fake location on for the clone of pkg in space uid. Non-zero coordinates replace
     * the stored ones; restartApp stops the clone so it picks the location up when started.
     */
    public void startFakeLocation(Context context, String pkg, int uid, boolean restartApp,
                                  double latitude, double longitude) {
        Map<String, String> info = new HashMap<>();
        info.put("location." + pkg + ".enabled", "1");
        if (latitude != 0 || longitude != 0) {
            info.put("location." + pkg + ".latitude", String.valueOf(latitude));
            info.put("location." + pkg + ".longitude", String.valueOf(longitude));
        }
        PMW.getInstance().setDeviceInfo(uid, info);
        if (restartApp) {
            prepareLocation(context, pkg, uid);
        }
    }

    private static String installedPath(int uid, String pkg, String fallback) {
        ApplicationInfo ai = PMW.getInstance().getApplicationInfo(uid, pkg, 0);
        return ai != null && !TextUtils.isEmpty(ai.sourceDir) ? ai.sourceDir : fallback;
    }

    private static Context appContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * One install of an apk into a space. Set the apk and the space, the options, then run it
     * with {@link #execute} (also named {@link #install} and {@link #build}) or in the background
     * with {@link #start}.
     */
    public static class InstallRequestBuilder {

        private String apkPath;
        private int uid;
        private boolean withPlugin;
        private boolean ignoreLimit;
        private boolean replace;
        private boolean repair;
        private boolean skipCheck;
        private boolean notify;
        private boolean toAssistant;
        private boolean retry;
        private boolean silent;
        private boolean showDialog;
        private Boolean fromSdCard;
        private boolean needShortcut;
        private boolean verifyAbi;
        private boolean copyToInner;
        private boolean autoStart;
        private boolean checkSign;

        /** The apk file, or the folder of a split install. */
        public InstallRequestBuilder setApkPath(String apkPath) {
            this.apkPath = apkPath;
            return this;
        }

        /** Same as {@link #setApkPath}. */
        public InstallRequestBuilder setPath(String path) {
            return setApkPath(path);
        }

        /** The space to install into. */
        public InstallRequestBuilder setUid(int uid) {
            this.uid = uid;
            return this;
        }

        /** Same as {@link #setUid}. */
        public InstallRequestBuilder setUserId(int uid) {
            return setUid(uid);
        }

        /** Start the clone with its plugin data (when it is started after the install). */
        public InstallRequestBuilder setWithPlugin(boolean withPlugin) {
            this.withPlugin = withPlugin;
            return this;
        }

        /** Start the clone without the running-apps limit (when it is started after the install). */
        public InstallRequestBuilder setIgnoreLimit(boolean ignoreLimit) {
            this.ignoreLimit = ignoreLimit;
            return this;
        }

        /** Install even when the same version is already installed in the space. */
        public InstallRequestBuilder setForce(boolean force) {
            this.replace |= force;
            return this;
        }

        /** Same as {@link #setForce}. */
        public InstallRequestBuilder setReplace(boolean replace) {
            return setForce(replace);
        }

        /** Same as {@link #setForce}. */
        public InstallRequestBuilder setForceReplace(boolean forceReplace) {
            return setForce(forceReplace);
        }

        /** Same as {@link #setForce}. */
        public InstallRequestBuilder setUpdate(boolean update) {
            return setForce(update);
        }

        /** Install over the existing clone after stopping it. */
        public InstallRequestBuilder setRepair(boolean repair) {
            this.repair |= repair;
            this.replace |= repair;
            return this;
        }

        /** Same as {@link #setRepair}. */
        public InstallRequestBuilder setReinstall(boolean reinstall) {
            return setRepair(reinstall);
        }

        /** Skip the "same version already installed" check. */
        public InstallRequestBuilder setSkipCheck(boolean skipCheck) {
            this.skipCheck = skipCheck;
            return this;
        }

        /** After a successful install, record it and tell the app to refresh its lists. */
        public InstallRequestBuilder setNotify(boolean notify) {
            this.notify = notify;
            return this;
        }

        /** Install into the 32/64-bit assistant package. */
        public InstallRequestBuilder setUseAssistant(boolean useAssistant) {
            this.toAssistant |= useAssistant;
            return this;
        }

        /** Same as {@link #setUseAssistant}. */
        public InstallRequestBuilder setToAssistant(boolean toAssistant) {
            return setUseAssistant(toAssistant);
        }

        /** Same as {@link #setUseAssistant}. */
        public InstallRequestBuilder setInAssistant(boolean inAssistant) {
            return setUseAssistant(inAssistant);
        }

        /** Try once more when the install fails. */
        public InstallRequestBuilder setRetry(boolean retry) {
            this.retry = retry;
            return this;
        }

        /** Do not tell the user about a failure. */
        public InstallRequestBuilder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        /** Tell the user about a failure even when silent. */
        public InstallRequestBuilder setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
            return this;
        }

        /** The apk was imported from shared storage (the app entry is marked so). */
        public InstallRequestBuilder setFromSdCard(boolean fromSdCard) {
            this.fromSdCard = fromSdCard;
            return this;
        }

        /** Same as {@link #setFromSdCard}. */
        public InstallRequestBuilder setImportFromSdCard(boolean importFromSdCard) {
            return setFromSdCard(importFromSdCard);
        }

        /** The apk is the app's own copy in its data dir (the entry is marked not from storage). */
        public InstallRequestBuilder setFromData(boolean fromData) {
            if (fromData) {
                this.fromSdCard = Boolean.FALSE;
            }
            return this;
        }

        /** Ask the launcher to pin a shortcut to the clone after the install. */
        public InstallRequestBuilder setNeedShortcut(boolean needShortcut) {
            this.needShortcut = needShortcut;
            return this;
        }

        /** Refuse an apk whose native code does not match the device ABI the app runs clones in. */
        public InstallRequestBuilder setVerifyAbi(boolean verifyAbi) {
            this.verifyAbi = verifyAbi;
            return this;
        }

        /** Copy the apk into the app's package storage first and install that copy. */
        public InstallRequestBuilder setCopyToInner(boolean copyToInner) {
            this.copyToInner |= copyToInner;
            return this;
        }

        /** Same as {@link #setCopyToInner}. */
        public InstallRequestBuilder setNeedCopy(boolean needCopy) {
            return setCopyToInner(needCopy);
        }

        /** Start the clone after a successful install. */
        public InstallRequestBuilder setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        /** Refuse an apk signed differently from the clone already in the space. */
        public InstallRequestBuilder setCheckSign(boolean checkSign) {
            this.checkSign = checkSign;
            return this;
        }

        /** Runs the install now (on the calling thread); true when the app is installed. */
        public boolean execute(Context context) {
            return run(context);
        }

        /** Same as {@link #execute}. */
        public boolean install(Context context) {
            return run(context);
        }

        /** Same as {@link #execute}. */
        public boolean build(Context context) {
            return run(context);
        }

        /** Runs the install in the background (installs run one after another). */
        public void start(Context context) {
            if (context == null) {
                return;
            }
            final Context app = appContext(context);
            ThreadUtil.runSerial(() -> run(app));
        }

        private boolean run(Context context) {
            if (context == null || TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
                Log.w(TAG, "install: no apk at " + apkPath);
                return false;
            }
            Context app = appContext(context);
            String pkg = packageOf(app, apkPath);
            if (TextUtils.isEmpty(pkg)) {
                Log.w(TAG, "install: cannot read " + apkPath);
                reportFailure(app);
                return false;
            }
            installPkg = pkg;
            installUid = uid;
            ApkInstaller installer = getInstance();
            installer.markPending(pkg, uid);
            boolean ok = false;
            String path = apkPath;
            try {
                if (verifyAbi && !Arm64Manager.checkArmMatch(app, pkg, path)) {
                    Log.w(TAG, "install: abi does not match for " + pkg);
                    return false;
                }
                if (checkSign && !sameSigner(app, pkg, path)) {
                    Log.w(TAG, "install: signature differs for " + pkg);
                    return false;
                }
                if (!skipCheck && !replace && sameVersionInstalled(app, pkg, path)) {
                    Log.d(TAG, "install: " + pkg + " already installed in " + uid);
                    ok = true;
                } else {
                    if (copyToInner) {
                        path = copyToPackageStorage(app, pkg, path);
                    }
                    if (repair) {
                        PMW.getInstance().forceStopPackage(uid, pkg);
                    }
                    ok = installOnce(app, path);
                    if (!ok && retry) {
                        ok = installOnce(app, path);
                    }
                }
                Log.d(TAG, "install: " + pkg + ", uid = " + uid + ", path = " + path + " = " + ok);
                if (ok) {
                    afterInstall(app, pkg, path);
                } else {
                    reportFailure(app);
                }
                return ok;
            } finally {
                installer.clearPending(pkg, uid);
            }
        }

        private boolean installOnce(Context context, String path) {
            return PlatSdk.getInstance().makeAppCacheWithFlags(context, path, false, uid, true,
                    false, false, true, toAssistant);
        }

        private void afterInstall(Context context, String pkg, String path) {
            GaltenorAppInfo info = InitialData.getInstance(context).getAppInfo(-1, uid, pkg);
            if (info != null) {
                if (fromSdCard != null) {
                    info.setImportFromSdCard(fromSdCard);
                }
                if (toAssistant) {
                    info.setInAssistant(true);
                }
            }
            if (notify) {
                getInstance().notifyInstalled(context, path, pkg, uid);
                Intent refresh = new Intent(context.getPackageName() + ".action.refresh.app");
                refresh.setPackage(context.getPackageName());
                context.sendBroadcast(refresh);
            }
            if (needShortcut) {
                pinShortcut(context, pkg);
            }
            if (autoStart) {
                getInstance().startApp(context, installedPath(uid, pkg, path), pkg, uid, withPlugin, ignoreLimit);
            }
        }

        private void reportFailure(Context context) {
            if (!silent || showDialog) {
                ToastUtil.show(context, R.string.install_failed);
            }
        }

        /** The package inside the apk, or inside base.apk of a split-install folder. */
        private static String packageOf(Context context, String path) {
            File file = new File(path);
            if (file.isDirectory()) {
                file = new File(file, "base.apk");
            }
            return ToolUtil.getPkgNameOfApk(context, file.getAbsolutePath());
        }

        private boolean sameVersionInstalled(Context context, String pkg, String path) {
            PackageInfo installed = PMW.getInstance().getPackageInfo(uid, pkg, 0);
            if (installed == null) {
                return false;
            }
            File file = new File(path);
            if (file.isDirectory()) {
                file = new File(file, "base.apk");
            }
            PackageInfo apk = ToolUtil.getPackageInfoOf(context, file.getAbsolutePath());
            return apk != null && apk.versionCode == installed.versionCode;
        }

        /** True unless both the apk and the installed clone carry signatures and they differ. */
        @SuppressWarnings("deprecation")
        private boolean sameSigner(Context context, String pkg, String path) {
            ApplicationInfo installed = PMW.getInstance().getApplicationInfo(uid, pkg, 0);
            if (installed == null || TextUtils.isEmpty(installed.sourceDir)) {
                return true;
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo a = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo b = pm.getPackageArchiveInfo(installed.sourceDir, PackageManager.GET_SIGNATURES);
            Signature[] sa = a != null ? a.signatures : null;
            Signature[] sb = b != null ? b.signatures : null;
            if (sa == null || sb == null || sa.length == 0 || sb.length == 0) {
                return true;
            }
            return Arrays.equals(sa, sb);
        }

        /** Copies the apk to the package's storage dir as base.apk; the old path when that fails. */
        private static String copyToPackageStorage(Context context, String pkg, String path) {
            File source = new File(path);
            if (source.isDirectory()) {
                return path;
            }
            String target = ApkStorage.getPkgDir(context, pkg) + "base.apk";
            if (target.equals(source.getAbsolutePath())) {
                return path;
            }
            return FileUtil.copyFile(path, target) ? target : path;
        }

        /** Asks the launcher to pin a shortcut that opens the clone through ShortCutActivity. */
        private void pinShortcut(Context context, String pkg) {
            if (Build.VERSION.SDK_INT < 26) {
                return;
            }
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager == null || !manager.isRequestPinShortcutSupported()) {
                return;
            }
            String label = ToolUtil.getAppLabelOf(context, pkg);
            if (TextUtils.isEmpty(label)) {
                label = pkg;
            }
            if (uid > 0) {
                label = label + uid;
            }
            if (GameUtil.isShortcutAdded(context, label)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(context, "com.galtenor.kxqp.ShortCutActivity");
            intent.putExtra("gamelib", pkg);
            intent.putExtra("user", uid);
            intent.putExtra("lbExtra", true);
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, pkg + "_" + uid)
                    .setShortLabel(label)
                    .setIntent(intent);
            Bitmap icon = GameUtil.drawableToBitmap(ToolUtil.getAppIconOf(context, pkg));
            if (icon != null) {
                builder.setIcon(Icon.createWithBitmap(icon));
            }
            try {
                manager.requestPinShortcut(builder.build(), null);
            } catch (Exception e) {
                Log.w(TAG, "pinShortcut: " + pkg, e);
            }
        }
    }
}
