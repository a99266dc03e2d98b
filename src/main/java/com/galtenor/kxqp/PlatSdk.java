/*
 * Runs a platform facade that installs APK files into numbered virtual spaces through PMW,
 * launches them, and keeps their per-app data under the host's gameplugins directory. A launch
 * goes from startAppNew through a start-thread task to runnableStartApp, which prepares the space,
 * starts the launcher activity and falls back to makeAppCacheWithFlags when the package is missing
 * from the space. Static appContext is set by sdkInit, startAppNew or makeAppCacheWithFlags, and
 * methods without a Context parameter rely on one of these having run first. A "pkg_uid" list of
 * started apps, ordered oldest first, drives which other apps are force-stopped when memory runs
 * low. sdkAction maps integer action codes to these operations, including hiding, listing and
 * restoring app data.
 */
package com.galtenor.kxqp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.pip.PipManager;
import com.android.cloud.CloudPackageUtil;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.VersionManagerExtend;
import com.galtenor.dualaid.common.SpM;
import com.galtenor.dualaid.ppp.VvvM;
import com.galtenor.dualaid.pro.VL;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.dualaid.uuu.AccountPrefsUtil;
import com.galtenor.dualaid.uuu.info.BuildFlags;
import com.galtenor.dualaid.uuu.info.DAI;
import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.config.DexOptUtil;
import com.galtenor.kxqp.config.PkgLists;
import com.galtenor.kxqp.config.PreStartConfig;
import com.galtenor.kxqp.config.WhiteListConfig;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.info.VersionInfo;
import com.welrilio.wfx.launch.AbiManager;
import com.galtenor.kxqp.manager.PluginManager;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.report.CrashReport;
import com.galtenor.kxqp.sdk.StatisticsManager;
import com.galtenor.kxqp.stat.ActivationReporter;
import com.galtenor.kxqp.swipe.PackageCache;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.ChannelConfig;
import com.galtenor.kxqp.ui.DummyActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.activate.ActivateUtil;
import com.galtenor.kxqp.ui.view.InstallProgress;
import com.galtenor.kxqp.util.ApkCopier;
import com.galtenor.kxqp.util.ApkHelper;
import com.galtenor.kxqp.util.AssistantHelper;
import com.galtenor.kxqp.util.BadgeHelper;
import com.galtenor.kxqp.util.ClassLoaderHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.HarmonyUtil;
import com.galtenor.kxqp.util.InstallRecovery;
import com.galtenor.kxqp.util.InstallToast;
import com.galtenor.kxqp.util.LaunchState;
import com.galtenor.kxqp.util.ProcessCleaner;
import com.galtenor.kxqp.util.SpaceMonitor;
import com.galtenor.kxqp.util.SpecialAppChecker;
import com.galtenor.kxqp.util.StartModeManager;
import com.galtenor.kxqp.util.StartMonitor;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.WaitStartManager;
import com.galtenor.kxqp.util.WhiteListManager;
import com.galtenor.kxqp.util.WxDataHelper;
import com.example.bytedancebi.BiEvent;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance, created lazily by getInstance; it is also passed to PMW.connectService
 * as the ServiceConnection, whose callbacks do nothing.
 */
public class PlatSdk implements ServiceConnection, IPlatSdk {

    private final static String TAG = "PlatSdk";

    /**
     * Application context used by every method that takes no Context of its own (startApp,
     * makeAppCache, clearAppData, isAppRunning, sdkAction branches); it stays null until sdkInit,
     * startAppNew or makeAppCacheWithFlags assigns it.
     */
    private static Context appContext;
    /**
     * Filled by reflection in sdkInit; when that lookup fails it stays null, and the delegating
     * list, download and URL methods then return null, return false or do nothing.
     */
    private IVmManager vmManager;
    /**
     * Highest space number seen, or -1 while unknown; getMaxSpaceNum reloads it from preferences,
     * scanMaxSpaceNum overwrites it, and makeAppCacheWithFlags raises it after an install into a
     * higher uid.
     */
    private static int maxSpaceNum = -1;
    /** 是否启用debug日志输出，默认关闭 */
    public static boolean debugLogEnabled;
    public static boolean pluginReady;

    /**
     * Private so instances are only obtained through getInstance.
     */
    private PlatSdk() {
    }

    /**
     * Cached PMW handle filled on first use by getPmw.
     */
    private PMW pmwManager;

    /**
     * Check-then-create on the volatile field; callers share whatever instance is stored there.
     */
    public static PlatSdk getInstance() {
        if (instance == null) {
            instance = new PlatSdk();
        }
        return instance;
    }

    /**
     * On a connectivity-change broadcast, restarts the download service with checkPeriod=true, but
     * only when an active network is both available and connected. setPackage reads the static
     * appContext, so sdkInit must already have run or this throws.
     */
    public static void handleSdkReceiver(Context context, Intent intent) {
        if (context != null && intent != null && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // The literal "connectivity" is the standard Context.CONNECTIVITY_SERVICE key.
            ConnectivityManager mCM = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
            NetworkInfo mActiveNetInfo = mCM.getActiveNetworkInfo();
            if (mActiveNetInfo != null && mActiveNetInfo.isAvailable() && mActiveNetInfo.isConnected()) {
                // Same action name that sdkInit uses, built from the receiving context's package
                // name.
                Intent sIntent = new Intent(context.getPackageName() + ".action.downloadcomp");
                sIntent.putExtra("checkPeriod", true);
                sIntent.setPackage(appContext.getPackageName());
                VersionManagerExtend.startServiceSafely(context, sIntent);
            }
        }
    }

    /**
     * 启动时扫描并保存最大的uid
     * @param context
     * @return
     */
    public static int getMaxSpaceNum(Context context) {
        // The persisted value is re-read on every call, so the static field always ends up holding
        // the stored number rather than an older in-memory one.
        SharedPreferences spf = context.getSharedPreferences("space_data", Context.MODE_PRIVATE);
        maxSpaceNum = spf.getInt("user_max_space_num", -1);
        // -1 means nothing was stored yet; the directory scan then runs once and its result is
        // saved, so later calls skip the scan. A stored 0 is kept and not rescanned.
        if (maxSpaceNum < 0) {
            maxSpaceNum = PlatSdk.computeMaxSpaceNum(context);
            spf.edit().putInt("user_max_space_num", maxSpaceNum).apply();
        }

        LogUtil.info(TAG, String.format("PlatSdk/getMaxUid:thread(%s) maxUid(%s)", Thread.currentThread().getName(), maxSpaceNum));

        return maxSpaceNum;
    }

    /**
     * 扫描并获取最大的uid
     * @param context
     * @return
     */
    private static int computeMaxSpaceNum(Context context) {
        // Takes the larger of the two scans, one per resource root chosen by the isLuTao flag, so
        // a config file under either root can raise the maximum.
        return Math.max(scanMaxSpaceNum(context, false), scanMaxSpaceNum(context, true));
    }

    /**
     * Scans <resPath>game_res/3rd/config for file paths containing "app_list" and returns the
     * largest number found after it, or 0 when the directory is missing, empty or has no match. It
     * also writes that result into maxSpaceNum as a side effect.
     */
    private static int scanMaxSpaceNum(Context context, boolean isLuTao) {
        int temp;
        VersionManager.getInstance();
        String configPath = VersionManager.getResPath(context, isLuTao) + "game_res" + File.separator + "3rd" + File.separator + "config";
        File configDirFile = new File(configPath);
        String name;
        int max = 0;
        if (configDirFile.exists()) {
            File[] files = configDirFile.listFiles();
            if (files != null) {
                for (File configFile : files) {
                    name = configFile.getAbsolutePath();
                    if (name != null) {
                        temp = name.lastIndexOf("app_list");
                        // Requires "app_list" to start after index 0 and leave at least two
                        // characters after it: a path ending "app_list12" passes and yields 12,
                        // while one ending "app_list5" has only one trailing character and is
                        // skipped.
                        if (temp > 0 && temp < name.length() - 9) {
                            temp += "app_list".length();
                            int c = 0;
                            String str = name.substring(temp, name.length());
                            // All non-digits are removed from the tail, so "7.cfg" gives 7 and
                            // "1_2" gives 12; a tail with no digits becomes "" and parseInt
                            // throws, which the catch turns into a skipped file.
                            str = digitsOnly(str);
                            try {
                                c = Integer.parseInt(str);
                                if (max < c) {
                                    max = c;
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        }
        LogUtil.info(TAG, "max:" + max);
        // Overwrites the shared cache even though computeMaxSpaceNum then also takes the max of
        // two scans; whichever root was scanned last is what maxSpaceNum briefly holds.
        maxSpaceNum = max;
        return max;
    }

    /** 正则：过滤所有非数字 */
    private static String digitsOnly(String value) {
        try {
            return Pattern.compile("[^0-9]").matcher(value).replaceAll("").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    public native void sh(int i);

    /**
     * The version argument is ignored; only the context reaches sdkInit.
     */
    public void init(Context context, String version) {
        sdkInit(context);
    }

    @Override
    public void sdkInit(Context context) {
        if(context == null)
            return;
        appContext = context.getApplicationContext();
        if(appContext == null)
            appContext = context;

        GameUtil.getInstance().setContext(appContext);

        // The VersionManager is reached by reflection: getServerAppList is probed first, so a
        // class without it throws NoSuchMethodException and leaves vmManager null before
        // getInstance or setContext runs.
        try {
            Class<?> versionManagerClass = Class.forName(VersionManager.class.getName());
            versionManagerClass.getDeclaredMethod("getServerAppList");
            Method getInstanceMethod = versionManagerClass.getDeclaredMethod("getInstance");
            // setAccessible lets the static getInstance and setContext be called even when they
            // are not public.
            getInstanceMethod.setAccessible(true);
            vmManager = (IVmManager) getInstanceMethod.invoke(null);
            Method setContextMethod = versionManagerClass.getDeclaredMethod("setContext", Context.class);
            setContextMethod.setAccessible(true);
            setContextMethod.invoke(vmManager, appContext);
        } catch (Exception e) {
            LogUtil.info(TAG, "No VM version");
        }

        // make sure download service start
        Intent serviceIntent = new Intent(appContext.getPackageName() + ".action.downloadcomp");
        // Setting the package makes the service intent explicit, which Android requires for
        // startService from Lollipop on.
        serviceIntent.setPackage(appContext.getPackageName());
        VersionManagerExtend.startServiceSafely(appContext, serviceIntent);
    }

    public native void nativeInit(String s);

    @Override
    public void sdkExit() {
        Context context = appContext;
        if(context == null)
            return;
        // skip if we are not accept update notification
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        SharedPreferences sharedpreferences;
        // MODE_MULTI_PROCESS exists only from API 11, so older devices fall back to MODE_PRIVATE.
        if(sdkVersion < 11)
            sharedpreferences = context.getSharedPreferences("platform", Context.MODE_PRIVATE);
        else
            sharedpreferences = context.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
        // The value is kept as a string; a non-numeric stored value makes parseInt throw
        // NumberFormatException out of sdkExit.
        int versionFlag = Integer.parseInt(sharedpreferences.getString("update_info", "0"));
        if((versionFlag & 3) == 0) {
            return;
        }
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("update_info", String.valueOf(versionFlag & -3));
        // commit is synchronous, so the cleared flag is written to disk before killProcess ends
        // the process; apply could lose it.
        editor.commit();
        ProcessCleaner.cleanup(appContext);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Only logs the version; it changes no state.
     */
    public void sdkPlatformInit(String version) {
        LogUtil.info(TAG, "sdkPlatformInit, v = " + version + ", LIB_EXISTS = false");
    }

    public native boolean rA(String s);

    public native int iAx(String s);

    /**
     * Empty callbacks: connection state is queried through PMW.isServiceReady rather than tracked
     * here.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Written by startAppNew depending on whether the caller is a ShortCutActivity.
     */
    public static boolean launchedFromShortcut = false;

    public static final HashMap<String, String> pkgNameCache = new HashMap<String, String>();
    /**
     * Read by makeAppCacheWithFlags: an install whose package and uid both match skips the
     * add-to-desktop flag and the install-start event, then resets these to null and -1.
     */
    public static String lastStartedPkg = null;
    public static int lastStartedUid = 0;

    /**
     * Collects install options and hands them all to makeAppCacheWithFlags in build; any setter
     * not called leaves false, 0 or null.
     */
    public static class LaunchBuilder {

        private String apkPath;

        private boolean standby;

        private int uid;

        private boolean install;

        private boolean multi;

        private boolean preStart;

        private boolean setVMflag;

        private boolean installToAssistant;

        private boolean installInBackground;

        private boolean useDefaultSpeed;

        public LaunchBuilder setUseDefaultSpeed(boolean useDefaultSpeed) {
            this.useDefaultSpeed = useDefaultSpeed;
            return this;
        }

        public LaunchBuilder setInstallInBackground(boolean installInBackground) {
            this.installInBackground = installInBackground;
            return this;
        }

        public LaunchBuilder setApkPath(String apkPath) {
            this.apkPath = apkPath;
            return this;
        }

        public LaunchBuilder setStandby(boolean standby) {
            this.standby = standby;
            return this;
        }

        public LaunchBuilder setUid(int uid) {
            this.uid = uid;
            return this;
        }

        public LaunchBuilder setInstall(boolean install) {
            this.install = install;
            return this;
        }

        public LaunchBuilder setMulti(boolean multi) {
            this.multi = multi;
            return this;
        }

        public LaunchBuilder setPreStart(boolean preStart) {
            this.preStart = preStart;
            return this;
        }

        public LaunchBuilder setVMflag(boolean setVMflag) {
            this.setVMflag = setVMflag;
            return this;
        }

        public LaunchBuilder setInstallToAssistant(boolean installToAssistant) {
            this.installToAssistant = installToAssistant;
            return this;
        }

        @Override
        public String toString() {
            return "Builder{" +
                    "apkPath='" + apkPath + '\'' +
                    ", standby=" + standby +
                    ", uid=" + uid +
                    ", install=" + install +
                    ", multi=" + multi +
                    ", preStart=" + preStart +
                    ", setVMflag=" + setVMflag +
                    ", installToAssistant=" + installToAssistant +
                    ", installInBackground=" + installInBackground +
                    '}';
        }

        /**
         * Returns the install result from makeAppCacheWithFlags; the log line omits
         * useDefaultSpeed because toString does not print it.
         */
        public boolean build(Context context) {
            LogUtil.info(TAG, "build: " + toString());
            return PlatSdk.getInstance().makeAppCacheWithFlags(context,
                    apkPath, standby, uid, install, multi, preStart, setVMflag, installToAssistant, installInBackground, useDefaultSpeed);
        }

    }

    /**
     * 启动游戏
     */
    public boolean startAppNew(Context context, String apkPath, String gameLibname) {
        return startAppNew(context, apkPath, gameLibname, 0);
    }

    public boolean startAppNew(Context context, String apkPath, String pkgName, int uid) {
        return startAppNew(context, apkPath, pkgName, uid, false);
    }

    public boolean startAppNew(Context context, String apkPath, String pkgName, int uid, boolean installWithData) {
        return startAppNew(context, apkPath, pkgName, uid, installWithData, false, true);
    }

    public boolean startAppNew(Context context, String apkPath, String pkgName, int uid, boolean installWithData, boolean withoutLimit) {
        return startAppNew(context, apkPath, pkgName, uid, installWithData, withoutLimit, true);
    }

    /**
     * Resolves an APK path when none is given, reports the start, then schedules the launch on the
     * start thread. It returns true as soon as the task is queued, so the launch outcome is not
     * reflected in the return value.
     */
    public boolean startAppNew(Context context, String apkPath, String pkgName, int uid, boolean installWithData, boolean withoutLimit, boolean withBroadcastReceiver) {
        LogUtil.info(TAG, context.getPackageName() + ", startAppNew: " + apkPath + ", " + pkgName + ", " + uid + ", " + withBroadcastReceiver + ", " + BuildInfo.describe());
        // The path is looked up in order: the space's own sourceDir, then the path stored in
        // InitialData, then the APK installed on the device; each candidate must exist on disk,
        // and if all three fail the call returns false.
        if(TextUtils.isEmpty(apkPath)) {
            ApplicationInfo applicationInfo = getPmw(context).getApplicationInfo(uid, pkgName, -1);
            if(applicationInfo != null && !TextUtils.isEmpty(applicationInfo.sourceDir) && new File(applicationInfo.sourceDir).exists()) {
                apkPath = applicationInfo.sourceDir;
            } else {
                GaltenorAppInfo appInfo = InitialData.getInstance(context).getAppInfo(-1, uid, pkgName);
                if(appInfo != null && !TextUtils.isEmpty(appInfo.getPath()) && new File(appInfo.getPath()).exists()) {
                    apkPath = appInfo.getPath();
                } else {
                    apkPath = GameUtil.getInstalledApkPath(context, pkgName);
                    if(TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
                        Log.e(TAG, "startAppNewAsyn: apkpath is empty.", new Throwable());
                        return false;
                    }
                }
            }
        }
        Log.d(TAG, "startAppNewAsyn: apkPath = " + apkPath + ", " + pkgName + ", " + uid);
        // Resets the shared application context from this caller so later static lookups use it.
        appContext = context.getApplicationContext();
        if (!(context instanceof ShortCutActivity)) {
            launchedFromShortcut = true;
        }

        if(!TextUtils.isEmpty(pkgName) && TextUtils.isEmpty(apkPath)) {
            apkPath = GameUtil.getInstance().getAppApkPath(pkgName);
        }

        boolean running = isAppRunning(pkgName, uid);
        Log.d(TAG, "startAppNew: 激活路径统计-应用开始启动 !checkAndroidQ = " + !withBroadcastReceiver + ", running = " + running + ", " + (Build.VERSION.SDK_INT <= 28));
        // Skips the start report only when all three hold: the receiver path is on, the app is
        // already running and the API level is above 28, because runnableStartApp then hands the
        // launch to DummyActivity instead.
        if(!withBroadcastReceiver || !running || Build.VERSION.SDK_INT <= 28) {
            ActivationReporter.reportStart(context, uid, pkgName, apkPath, WaitStartManager.isWaitStart(context, pkgName, uid));
        }
        // Checked after the report, so an invalid call can still have sent a start report before
        // returning false.
        if(apkPath == null || apkPath.length() == 0 || context == null) {
            LogUtil.info(TAG, "startAppNew: " + apkPath + ", " + uid + ", " + pkgName + ", " + context);
            LogUtil.info(TAG, "startAppNew invalid params");
            return false;
        }
        // Scheduling errors are printed and swallowed, and true is still returned.
        try {
            startAppAsync(context, apkPath, pkgName, uid, installWithData, withoutLimit, withBroadcastReceiver);
        } catch(Exception excep5) {
            excep5.printStackTrace();
        }
        return true;
    }

    /**
     * Start app async.
     */
    private boolean startAppAsync(final Context context, final String apkPath, final String pkgName, final int uid, final boolean installWithData, final boolean withoutLimit, final boolean withBroadcastReceiver) {
        // Runs the whole launch off the caller's thread on the start thread; the boolean result of
        // runnableStartApp is discarded.
        ThreadUtil.runOnStartThread(() -> runStartAppTasks(withBroadcastReceiver, context, pkgName, uid, apkPath, installWithData, withoutLimit));
        return true;
    }

    /**
     * The withBroadcastReceiver flag arrives here as needForceStopIfRunning: only then do the
     * robust-file cleanup, the per-package process limit and the whitelist check run before the
     * launch.
     */
    private void runStartAppTasks(boolean needForceStopIfRunning, Context context, String pkgName, int uid, String apkPath, boolean installWithData, boolean withoutLimit) {
        if(needForceStopIfRunning) {
            checkWeiboRobust(context, pkgName, uid);
            // 按配置的进程数上限决定是否先关闭已运行的分身
            HashMap<String, Integer> processLimitConfig = getProcessLimitConfig(context);
            LogUtil.info(TAG, "run: processLimitConfig=" + processLimitConfig);
            // The limit map is null below API 28 or when no config is stored, so the process count
            // check runs only when the package has an entry.
            if (processLimitConfig != null && processLimitConfig.containsKey(pkgName)) {
                Integer limitCount = processLimitConfig.get(pkgName);
                if (limitCount != null) {
                    checkProcessCount(context, pkgName, uid, limitCount.intValue());
                }
            }
            if (WhiteListConfig.isEnabled(context)) {
                WhiteListManager.getInstance(context).check(null, pkgName, uid, true, true);
            }
        }
        runnableStartApp(context, apkPath, pkgName, uid, installWithData, withoutLimit, needForceStopIfRunning);
    }


    /**
     * Prepares the space for the package, starts its launcher activity through PMW, installs and
     * retries once on code -100, and records launch statistics. It returns false on early exits
     * and on the DummyActivity hand-off; otherwise result is set by the final statistics block,
     * not by the startActivity code.
     */
    private boolean runnableStartApp(Context context, String apkPath, String pkgName, int uid, boolean installWithData, boolean withoutLimit, boolean withBroadcastReceiver) {
        String targetPkg = pkgName;
        // Captured before the launch so the badge check near the end knows whether the app was
        // already running.
        boolean running = isProcessRunning(context, pkgName, uid);
        String mapKey = pkgName + "_" + uid;
        Log.d(TAG, "runnableStartAppNew: " + mapKey + ", " + running);
        LogUtil.info(TAG, "runnableStartAppNew: "
                + "\n\t apkPath = " + apkPath
                + ", \n\t pkg = " + pkgName + ", " + uid
                + ", \n\t withPlugin = " + installWithData + ", " + withoutLimit + ", " + withBroadcastReceiver);
        // A uid 0 launch counts as private when the path contains "dygameres.apps" or when the
        // package appears in InitialData's type-1 list; any uid above 0 is never private.
        boolean isPrivate = uid == 0
                && !TextUtils.isEmpty(apkPath) && apkPath.contains("dygameres.apps");  // 平台默认游戏
        if(!isPrivate) { // 接口设置默认游戏
            if(uid == 0) {
                ArrayList<GaltenorAppInfo> records = InitialData.getInstance(context).getAppList(1);
                if(records != null && records.size() > 0) {
                    for(GaltenorAppInfo appInfo : records) {
                        if(TextUtils.equals(appInfo.getAppPackageName(), pkgName)) {
                            isPrivate = true;
                            break;
                        }
                    }
                }
            }
        }
        LogUtil.info(TAG, "runnableStartAppNew: isPrivate = " + isPrivate + ", " + uid + ", " + pkgName);
        // An empty path exits here, before any usage flags or launch state are written.
        if(TextUtils.isEmpty(apkPath)) {
            return false;
        }
        File file = new File(apkPath);
        Log.d(TAG, "runnableStartAppNew startAppNew: " + file.exists() + ", path = " + apkPath);
        //标识已经使用过
        VL.markUsed(context, uid);
        //标记使用过平台
        if(!SpM.getBoolean(context, "app_use_time_file", "app_launch", false)) {
            SpM.putBoolean(context, "app_use_time_file", "app_launch", true);
        }

        // One-time broadcast: the flag is stored before sending, so only the first non-private
        // launch of that package triggers the icon refresh.
        if (!SpM.getBoolean(context, "sundry_config", "key_show_check", false) && "com.tencent.mm".equals(pkgName) && !isPrivate) {
            SpM.putBoolean(context, "sundry_config", "key_show_check", true);
            Intent intent = new Intent(context.getPackageName() + ".action.refresh_wechat_clean_icon");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
        // Set before the checks below, including the early DummyActivity return, so the launching
        // state stays set on that path too.
        LaunchState.setLaunching(true);
        if(pkgName == null || pkgName.length() == 0) {
            // With no package name given, the name is read from the archive so later lookups,
            // stats and the launch intent have one.
            targetPkg = getPackageNameFromApk(context, apkPath);
        }

        StatisticsManager.getInstance().newEvent().setId(147).setType(2).setPkg("" + targetPkg).sendAsync(context);

        LogUtil.info(TAG, "runnableStartAppNew plu startAppNew: " + installWithData);
        LogUtil.info(TAG, "originStartAppNew: checkAndroidQ = " + withBroadcastReceiver + ", running = " + isAppRunning(pkgName, uid));
        // On API above 28, a running app with the receiver path is not started here;
        // pendingRestart is set and DummyActivity receives the parameters on the main thread, and
        // false is returned so the counters and dialogs below are skipped.
        if (withBroadcastReceiver && Build.VERSION.SDK_INT > 28 && isAppRunning(pkgName, uid)) {
            pendingRestart = true;
            ThreadUtil.runOnMainThread(() -> startDummyActivity(context, uid, pkgName, apkPath, withoutLimit));
            return false;
        }

        AdConfigUtil.recordLaunchCount(context);

        //VIP会员确认dialog
        if(SwipeConfig.isVipDialogEnabled() && SwipeConfig.isVipDialogAllowed(context) && uid > 0) { //是分身游戏才显示vip会员确认dialog
            String key = targetPkg + "_" + uid + "_started_time";
            int playedTime = SpM.getInt(context, "app_info", key, 0); //该游戏的游玩次数
            LogUtil.info(TAG, "runnableStartAppNew: pkgUidTime=" + playedTime);
            if(playedTime > 0 && !VvvM.isVip(context)) {
                final String vipPkg = targetPkg;
                mainHandler.postDelayed(() -> showVipRights(context, vipPkg, uid), 10000L);
            }
            // VIP users leave the counter unchanged, so it stops growing once they become VIP.
            if(!VvvM.isVip(context)) {
                SpM.putInt(context, "app_info", key, playedTime + 1);
            }
        }

        // 标记使用过平台
        if(!SpM.getBoolean(context, "app_use_time_file", "app_launch2", false)) {
            SpM.putBoolean(context, "app_use_time_file", "app_launch2", true);
        }

        LogUtil.info(TAG, "runnableStartAppNew startApp " + apkPath + ", c = " + uid + ", " + targetPkg);
        CrashReport.setLastPkg(context, targetPkg);
        String pkgVersionKey = null;
        // prepared becomes true only if the whole special-case block below finishes without
        // throwing; without it the launch is skipped entirely.
        boolean prepared = false;
        boolean result = false;
        // 处理部分应用程序
        try {
            // For packages in UNIQUE_PKGS, the space's incompatible-package list is read and, for
            // two specific packages, one fixed entry is written only when it is missing, so
            // repeated launches do not rewrite it.
            boolean uniquePkg = Arrays.asList(PkgLists.UNIQUE_PKGS).contains(pkgName);
            if(uniquePkg) {
                String[] incompatiblePackagesForPackage = getPmw(context).getIncompatiblePackages(uid, targetPkg);
                LogUtil.info(TAG, "runnableStartAppNew: incompatiblePackagesForPackage = "
                        + (incompatiblePackagesForPackage != null ? incompatiblePackagesForPackage.length : null));
                if(incompatiblePackagesForPackage != null) {
                    for(int i = 0; i < incompatiblePackagesForPackage.length; i++) {
                        LogUtil.info(TAG, "runnableStartAppNew: incompatiblePackagesForPackage["+i+"]" + incompatiblePackagesForPackage[i]);
                    }
                }
                if(TextUtils.equals(pkgName, "com.dts.freefireth")) {
                    if(incompatiblePackagesForPackage == null
                            || incompatiblePackagesForPackage.length == 0
                            || !Arrays.asList(incompatiblePackagesForPackage).contains("__EXTERNAL__:com.facebook.katana")) {
                        LogUtil.info(TAG, "originStartAppNew: incompatibleResult = "
                                + getPmw(context).setIncompatiblePackages(uid, pkgName, new String[]{"__EXTERNAL__:com.facebook.katana"}) + ", " + pkgName);
                    }
                } else if(!TextUtils.equals(pkgName, "com.netease.sky.vivo")
                        && TextUtils.equals(pkgName, "com.netease.sky.nearme.gamecenter")) {
                    if(incompatiblePackagesForPackage == null
                            || incompatiblePackagesForPackage.length == 0
                            || !Arrays.asList(incompatiblePackagesForPackage).contains("com.oppo.usercenter")) {
                        LogUtil.info(TAG, "originStartAppNew: incompatibleResult = "
                                + getPmw(context).setIncompatiblePackages(uid, pkgName, new String[]{"com.oppo.usercenter"}) + ", " + pkgName);
                    }
                }

            } else if(TextUtils.equals(pkgName, "com.yicong.ants")) {
                Map<String, String> deviceInfo = new HashMap<>();
                deviceInfo.put("ro.product.manufacturer", "Google");
                LogUtil.info(TAG, "runnableStartAppNew: fakeDeviceInfo vivo -> Google " + PMW.getInstance().setDeviceInfo(uid, deviceInfo)
                        + ", " + PMW.getInstance().setPackageFlag(uid, pkgName, 2147483648L, false) + ", " + pkgName);
            }

            // Fetched once for the directory cleanups below; it can be null, so each branch checks
            // before using dataDir.
            ApplicationInfo applicationInfo = getPmw(context).getApplicationInfo(uid, pkgName, 0);
            if(TextUtils.equals(pkgName, "com.tencent.mm")) { //移除微信数据库tinker目录
                // The deletion is limited to API 22 with one manufacturer and two model prefixes;
                // other devices keep the directory.
                if(Build.VERSION.SDK_INT == 22 && "OPPO".equalsIgnoreCase(DeviceInfo.getManufacturer())
                        && (DeviceInfo.getModel().startsWith("OPPO R9") || DeviceInfo.getModel().startsWith("OPPO A59"))
                        && applicationInfo != null) {
                    final String dataDir = applicationInfo.dataDir;
                    final File tinkerDir = new File(dataDir + File.separator + "tinker");
                    if(tinkerDir.exists()) {
                        FileUtil.delete(tinkerDir);
                        LogUtil.info(TAG, "originStartAppNew: deleteTinker");
                    }
                }
            } else if(TextUtils.equals(pkgName, "com.ninesixshop.say")) {
                // 存在 app_ow_p/5/oat/arm/ 时移除整个 app_ow_p 目录
                LogUtil.info(TAG, "runnableStartAppNew: zanlishenghuo");
                if(applicationInfo != null) {
                    final String dataDir = applicationInfo.dataDir;
                    LogUtil.info(TAG, "runnableStartAppNew: " + dataDir);
                    final String owpPath = dataDir + File.separator + "app_ow_p";
                    File path = new File(owpPath);
                    if(path.exists()) {
                        Log.d(TAG, "runnableStartAppNew: exits = " + path.getAbsolutePath());
                        File owpPathArm = new File(owpPath + File.separator + "5/oat/arm/");
                        // The whole app_ow_p tree is removed only when the nested 5/oat/arm
                        // directory exists; the check afterwards only logs whether it is gone.
                        if(owpPathArm.exists()) {
                            FileUtil.delete(path);
                            if(!owpPathArm.exists()) {
                                Log.d(TAG, "runnableStartAppNew: delete success");
                            } else {
                                Log.d(TAG, "runnableStartAppNew: delete failed");
                            }
                        }
                    }
                }
            } else if(TextUtils.equals(pkgName, "com.sagacious.market")) {
                LogUtil.info(TAG, "runnableStartAppNew: com.sagacious.market");
                // On the market channel both copies of libjiagu.so, under this app's data dir and
                // under a fixed absolute path, are deleted before launch.
                if(ChannelConfig.isMarketChannel()) {
                    File jiaguSoapp = new File(context.getApplicationInfo().dataDir + "/gameplugins/com.sagacious.market/.jiagu/libjiagu.so");
                    File jiaguSoRoot = new File("/data/data/com.galtenor.dualaid/gameplugins/com.sagacious.market/.jiagu/libjiagu.so");
                    LogUtil.info(TAG, "runnableStartAppNew: " + jiaguSoapp.getAbsolutePath() + ", " + jiaguSoRoot.getAbsolutePath());

                    if(jiaguSoapp.exists()) {
                        LogUtil.info(TAG, "runnableStartAppNew: delete libjiagu.so, " + jiaguSoapp.getAbsolutePath());
                        FileUtil.delete(jiaguSoapp);
                    }
                    if(jiaguSoRoot.exists()) {
                        LogUtil.info(TAG, "runnableStartAppNew: delete libjiagu.so, " + jiaguSoRoot.getAbsolutePath());
                        FileUtil.delete(jiaguSoRoot);
                    }
                }
            }

            if(TextUtils.equals(pkgName, "com.chain.tourist.master") || TextUtils.equals(pkgName, "zanyouninesix.say")) {
                // SD-card data is removed on a work thread so the launch does not wait;
                // deleteSdcardAndroidData does nothing unless its enable check passes.
                ThreadUtil.runOnWorkThread(() -> deleteSdcardDataForApp(uid, pkgName));
            }
            prepared = true;
        } catch(Exception excep1) {
            excep1.printStackTrace();
        }

        // After waiting for the service, a connection is retried if it is still not ready. On an
        // exception pmw and targetPkg are nulled, which skips the launch block while the final
        // statistics block still runs.
        if (prepared) {
            PMW pmw;
            try {
                pmw = getPmw(context);
                pmw.waitForServiceReady(); // 如果启动未完成，此处会阻塞等待
                if(!pmw.isServiceReady()) {
                    LogUtil.info(TAG, "runnableStartAppNew start service not ready");
                    pmw.connectService(getInstance());
                }
            } catch (Exception e) {
                pmw = null;
                targetPkg = null;
                e.printStackTrace();
            }

            if (pmw != null) {
                try {
                    // When no name was resolved earlier it is read from the archive, and the
                    // package must already be installed in the space, else the method returns
                    // false.
                    if(targetPkg == null || targetPkg.length() == 0) {
                        targetPkg = getPackageNameFromApk(context, apkPath);
                        if(null == pmw.getPackageInfo(uid, targetPkg, 0)) {
                            LogUtil.info(TAG, "startAppNew pkg not installed " + targetPkg);
                            return false;
                        }
                    }
                    final String launchPkg = targetPkg;

                    if(TextUtils.equals(launchPkg, "com.tencent.mm") && PluginManager.shouldGuard(context, uid, launchPkg)) {
                        PluginManager.applyGuard(context, launchPkg, uid);
                    }
                    // Start monitors and StartModeManager are told about this start before the
                    // intent is built.
                    SpaceMonitor.getInstance().onStart(context, uid);
                    StartMonitor.getInstance().onStart(context);
                    StartModeManager.getInstance(context).setStartPkg(uid, launchPkg);
                    StartModeManager.getInstance(context).markStarted(uid, launchPkg);

                    //记录此次启动的游戏apk路径
                    context.getSharedPreferences("gameInfo", Context.MODE_PRIVATE).edit().putString("currentGamePath", apkPath).apply();
                    // On a work thread, may force-stop other apps when memory is low and then
                    // moves "<pkg>_<uid>" to the end of the started list; order matters so the
                    // current app is excluded while stopping.
                    ThreadUtil.runOnWorkThread(() -> cleanupAfterStop(context, launchPkg, uid));
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setPackage(launchPkg);
                    // NEW_TASK is needed because the intent may be started from a non-Activity
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Launch source code 1 means the APK path lies inside this app's package path,
                    // 2 means it is elsewhere; the same value is stored again before and after
                    // startActivity.
                    LaunchState.setLaunchInfo(launchPkg, uid, apkPath.contains(context.getPackageName()) ? 1 : 2);

                    // For one package installed from a path inside this app, a one-time reinstall
                    // runs per uid; makeAppCacheWithFlags sets "reinstall_douyin__<uid>" on
                    // success, so later launches skip it.
                    if(TextUtils.equals(launchPkg, "com.ss.android.ugc.aweme") && apkPath != null && apkPath.contains(context.getPackageName())) {
                        Boolean hasReinstalledDouYin = SpM.getBoolean(context, "user_phone_info", "reinstall_douyin__" + uid, false);
                        LogUtil.info(TAG, "runnableStartAppNew hasReinstalledDouYin = " + hasReinstalledDouYin);
                        if(!hasReinstalledDouYin) {
                            makeAppCacheWithFlags(context, apkPath, true, uid, false, true, true, true, false);
                        }
                    }

                    // The server's pre-start list wins whenever it is non-empty. Only with an
                    // empty list do the two local packages pre-start, and then only when
                    // PreStartConfig defaults to pre-start: a server list of ["a"] means only "a"
                    // pre-starts.
                    List<String> whiteList = new ArrayList<>();
                    GlobalConfigBean globalConfigBean = SwipeConfig.getGlobalConfig(context);
                    if(globalConfigBean != null && SwipeConfig.getGlobalConfig(context).getData() != null) {
                        List<String> tmpList = SwipeConfig.getGlobalConfig(context).getData().getPreStartPkgs();
                        if(tmpList != null) {
                            whiteList.addAll(tmpList);
                        }
                    }

                    boolean defaultPreStart = PreStartConfig.isDefaultPreStart();
                    boolean localInfo = defaultPreStart && (TextUtils.equals(launchPkg, "com.kuaishou.nebula") || TextUtils.equals(launchPkg, "com.smile.gifmaker"));
                    boolean needPreStart = whiteList.size() > 0 ? whiteList.contains(launchPkg) : localInfo;
                    LogUtil.info(TAG, "runnableStartAppNew localInfo = " + localInfo + ", " + needPreStart);
                    // Pre-start is skipped when the app's main process already runs.
                    if(needPreStart && !isProcessRunning(context, launchPkg, uid)) {
                        preStartApp(context, apkPath, launchPkg, uid);
                    }

                    // Packages in NO_LOGIN_HOOK_PKGS always get the activity flag with false; for
                    // the rest the value is the negation of whether any login registration was
                    // needed.
                    if(PkgLists.NO_LOGIN_HOOK_PKGS.contains(launchPkg)) {
                        pmw.setActivityFlag(uid, launchPkg, 1L, false);
                    } else {
                        boolean ignoreActivitiesParmameters;
                        if(ApkHelper.needWxLogin(context, launchPkg, uid)) {
                            ignoreActivitiesParmameters = registerSdkLogin(context, uid, launchPkg, "com.tencent.mm");
                        } else {
                            // Without the first login check, the value is true only when the
                            // launched package is that login provider itself.
                            ignoreActivitiesParmameters = TextUtils.equals(launchPkg, "com.tencent.mm");
                        }
                        if(Arrays.asList(PkgLists.TAOBAO_LOGIN_PKGS).contains(launchPkg)) {
                            // The non-short-circuit | is used so registerSdkLogin runs for every
                            // provider and each one updates its own counter, even after one has
                            // returned true.
                            ignoreActivitiesParmameters = ignoreActivitiesParmameters
                                    | registerSdkLogin(context, uid, launchPkg, "com.taobao.taobao");
                        }
                        if(ApkHelper.needQqLogin(context, launchPkg, uid)) {
                            ignoreActivitiesParmameters = ignoreActivitiesParmameters
                                    | registerSdkLogin(context, uid, launchPkg, "com.tencent.mobileqq");
                        }
                        pmw.setActivityFlag(uid, launchPkg, 1L, !ignoreActivitiesParmameters);
                    }

                    LaunchState.setLaunchInfo(launchPkg, uid, apkPath.contains(context.getPackageName()) ? 1 : 2);

                    int res = pmw.startActivity(uid, intent);
                    // Cleared after the PMW start call, whatever it returns, ending any
                    // DummyActivity hand-off marked earlier.
                    pendingRestart = false;
                    LogUtil.info(TAG, "runnableStartAppNew run: sRes = " + res + ", path = " + apkPath);
                    // -100 means the package is not in the space: it is installed from apkPath and
                    // started once more. -8888 marks an unsupported archive and -8889 a missing
                    // path; both are set here and end up in the failure report.
                    if(res == -100) {
                        // 未安装到vm中, 先安装再启动
                        if(!retryStart && !TextUtils.isEmpty(apkPath) && apkPath.contains(context.getPackageName())) {
                            retryStart = true;
                        }
                        if(!TextUtils.isEmpty(apkPath)) {
                            if(new File(apkPath).exists()) {
                                if(!ApkHelper.isApkUnsupported(context, launchPkg, apkPath)) {
                                    LogUtil.info(TAG, "runnableStartAppNew: installResult = "
                                            + makeAppCacheWithFlags(context, apkPath, retryStart, uid, false, false, true, true, false));
                                    res = pmw.startActivity(uid, intent);
                                } else {
                                    res = -8888;
                                }
                            } else {
                                res = -8889;
                            }
                        } else {
                            res = -8889;
                        }
                        if(res < 0) {
                            // The failure report includes whether the space still has application
                            // info for the package after the attempt.
                            ActivationReporter.reportStartFail(context, apkPath, uid, launchPkg, res, pmw.getApplicationInfo(uid, launchPkg, 0) != null);
                        } else {
                            LaunchState.setLaunchResult(context, 1);
                            // A notification status of 0 means it was never set; the first
                            // successful start turns it on, and applyNotificationStatus then
                            // stores 1.
                            if(SpM.getInt(appContext, "app_info", "notification_status", 0) == 0) {
                                saveNotificationStatus(context, true);
                            }
                            PipManager.getInstance(context).onAppStarted(uid, launchPkg);
                        }
                    } else {
                        if(res < 0) {
                            ActivationReporter.reportStartFail(context, apkPath, uid, launchPkg, res, pmw.getApplicationInfo(uid, launchPkg, 0) != null);
                        } else {
                            LaunchState.setLaunchResult(context, 1);
                            //匹配不同abi 到正确的路径
                            AbiManager.setCurrentPkgAbi(context);
                            if(SpM.getInt(appContext, "app_info", "notification_status", 0) == 0) {
                                saveNotificationStatus(context, true);
                            }
                            PipManager.getInstance(context).onAppStarted(uid, launchPkg);
                        }
                        // In this branch the installed version is saved whether the start
                        // succeeded or not; the -100 branch leaves that to the install.
                        ApkHelper.saveInstalledVersion(context, launchPkg, uid, GameUtil.getApkVersionCode(context, apkPath));
                    }
                    //监测用户环境 该游戏是否安装 是否显示画中画
                    PackageInfo mCloudInfo = CloudPackageUtil.getPackageInfo(context, launchPkg);
                    // da_result uses res >= 0 as success, matching the branches above.
                    BiEvent.create().put("da_pkg", launchPkg == null ? "" : launchPkg).put("da_uid", uid)
                            .put("da_pip_switch", PipManager.isPipEnabled(context, uid, launchPkg) ? "是" : "否")
                            .put("da_install_status", mCloudInfo != null ? 1 : 0)
                            .put("da_target_version", mCloudInfo != null ? mCloudInfo.applicationInfo.targetSdkVersion : 0)
                            .put("da_result", res >= 0 ? "da_success" : "da_fail").report("da_result_app_launch");

                    LaunchState.setLaunchInfo(launchPkg, uid, apkPath.contains(context.getPackageName()) ? 1 : 2);

                    // Badge check only for space 0 when the app was not already running before
                    // this launch.
                    if(uid == 0 && !running) {
                        BadgeHelper.checkBadge(context, launchPkg, uid);
                    }

                    retryStart = false;

                    // One second after the start, helper services of two specific packages are
                    // pre-started on a work thread.
                    mainHandler.postDelayed(() -> runPostStartAction(launchPkg, context, uid), 1000L);
                    Log.d(TAG, "runnableStartAppNew: 1111111");
                    ThreadUtil.runOnTaskThread(() -> startAssistantIfReady(context, uid, launchPkg));
                    recordWxOpenUid(context, launchPkg, uid);

                    try {
                        PackageInfo info = PackageCache.getPackageInfo(launchPkg);
                        if(info == null) {
                            info = context.getPackageManager().getPackageInfo(launchPkg, 0);
                        }
                        // Key format is "<pkg>/<versionName>"; when the package cannot be found on
                        // the device, the exception leaves the key null and the launch flag
                        // becomes 0.
                        pkgVersionKey = launchPkg + (info != null ? "/" + info.versionName : "");
                    } catch (Exception e) {
                    }
                    SharedPreferences appsPrefs = context.getSharedPreferences("platform_apps", Context.MODE_PRIVATE);
                    int launchFlag;
                    if(pkgVersionKey != null) {
                        launchFlag = appsPrefs.getInt(pkgVersionKey, -1);
                        // A stored 1 suppresses the start record once and is reset to 0: stored 1
                        // means this launch does not record and writes 0, the next launch records;
                        // a missing key reads -1 and records.
                        if(launchFlag == 1) {
                            appsPrefs.edit().putInt(pkgVersionKey, 0).apply();
                        }
                    } else {
                        launchFlag = 0;
                    }
                    if(launchFlag != 1) {
                        VersionManager.getInstance().recordStart(pkgVersionKey != null ? pkgVersionKey : launchPkg, VersionManager.startType);
                        if(launchPkg != null && !launchPkg.equals("com.tencent.mm")) {
                            launchPkg.equals("com.tencent.mobileqq");
                        }
                    }
                    reportAppStatistic(context, uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Sent only when the first installed version is at least 397; result becomes true
                // whenever this block does not throw.
                if(VersionInfo.getFirstVersionCode(context) >= 397) {
                    StatisticsManager.getInstance().newEvent().setId(1073741933).setType(2).setExtra(targetPkg).send(context);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // After a true result the app is marked activated and a notification-check flag is set,
        // each only if not already set.
        if(result && !ActivateUtil.isActivated(context, context.getPackageName())) {
            ActivateUtil.setActivated(context, context.getPackageName(), true);
        }
        if(result && !SpM.getBoolean(context, "check_notification_permission", "huawei_alreadied_app", false)) {
            SpM.putBoolean(context, "check_notification_permission", "huawei_alreadied_app", true);
        }
        Log.d(TAG, "runnableStartAppNew: result = " + result);
        return result;
    }

    /**
     * Passes the launch parameters to DummyActivity; a non-Activity context needs
     * FLAG_ACTIVITY_NEW_TASK or startActivity throws.
     */
    private static void startDummyActivity(Context context, int uid, String pkgName, String apkPath, boolean
            withoutLimit) {
        try {
            Intent intent = new Intent(context, DummyActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("pkgName", pkgName);
            intent.putExtra("apkPath", apkPath);
            intent.putExtra("ignoreLimit", withoutLimit);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the main-thread handler; the activity is named by class string and started only
     * when GameUtil reports VIP rights enabled.
     */
    private static void showVipRights(Context context, String pkgName, int uid) {
        boolean isApkExit = GameUtil.getInstance().isVipRightsEnabled(context);
        LogUtil.info(TAG, "runnableStartAppNew: VipRightsOnAppActivity =" + isApkExit);
        if(isApkExit) {
            try {
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(context, "com.galtenor.kxqp.ui.VipRightsOnAppActivity");
                intent.setComponent(componentName);
                intent.putExtra("package", pkgName);
                intent.putExtra("uid", uid);
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Uses SwipeConfig's context instead of the launching context, since it runs from a
     * work-thread task.
     */
    private static void deleteSdcardDataForApp(int uid, String pkgName) {
        deleteSdcardAndroidData(SwipeConfig.getContext(), uid, pkgName);
    }

    /**
     * Stops first, then records the current app as most recently started; reversing the order
     * would still leave the current app excluded, but the LRU list would already contain it during
     * the stop scan.
     */
    private void cleanupAfterStop(Context context, String pkg, int uid) {
        forceStopRunningPkgs(context, pkg, uid);
        updateLruStartedPkg(pkg, 0, uid);
    }

    /**
     * 启动后操作
     * @param pkgName
     */
    private void runPostStartAction(String pkgName, Context context, int uid) {
        ThreadUtil.runOnWorkThread(() -> preStartSpecialApp(pkgName, context, uid));
    }

    /**
     * Only two packages get a follow-up service start; any other package does nothing.
     */
    private void preStartSpecialApp(String pkgName, Context context, int uid) {
        if (TextUtils.equals("com.tencent.mm", pkgName)) {
            preStartWx(context, uid);
        } else if(TextUtils.equals("com.tencent.mobileqq", pkgName)) {
            preStartQQ(context, uid);
        }
    }

    /**
     * Starts the assistant only when InitialData knows the app and it is either at download status
     * 1 or installed in the space.
     */
    private static void startAssistantIfReady(Context context, int uid, String pkgName) {
        Log.d(TAG, "runnableStartAppNew: 22222");
        GaltenorAppInfo info = InitialData.getInstance(context).getAppInfo(-1, uid, pkgName);
        LogUtil.info(TAG, "runnableStartAppNew: appInfo = " + info);
        if(info != null) {
            ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(uid, pkgName, 0);
            if(info.getDownloadStatus() == 1 || applicationInfo != null) {
                AssistantHelper.startAssistant(context, pkgName, uid, info.isInAssistant());
            }
        }
    }

    /**
     * 检测是否需要注册登录监听
     *
     * @param context
     * @param uid
     * @param pkgName
     */
    private boolean registerSdkLogin(Context context, int uid, String pkgName, String pkg) {
        PMW pmw = getPmw(context);
        int registerCount = SpM.getInt(context, "app_info", "login_wx_register_count_" + pkgName + "_" + uid, 0);
        int max = uid == 0 ? 10 : 5;
        ApplicationInfo info = pmw.getApplicationInfo(uid, pkg, 0);
        String pathKey = "apk_path_use_success_" + pkg;
        String pathUseSuccessForWx = SpM.getString(context, "user_phone_info", pathKey, "");
        LogUtil.info(TAG, "registerSdkLogin: registerCount = " + registerCount + ", "
                + "max = " + max + ", uid = " + uid
                + ", path = " + pathUseSuccessForWx + ", " + info + ", " + pkg);
        String srcPath;
        // When the provider is installed in the space, its source path decides whether a different
        // APK should be used; a path inside this app means a mirror copy was used.
        if (info != null) {
            srcPath = info.sourceDir;
            LogUtil.info(TAG, "registerSdkLogin: sourceDir = " + srcPath + ", " + (!TextUtils.isEmpty(srcPath) ? new File(srcPath).exists() : false));
            String newSrcPath = null;
            boolean isApkExit = false;
            if (!TextUtils.isEmpty(srcPath) && srcPath.contains(context.getPackageName())) {
                String normalPath = ApkHelper.getNormalApkPath(context, pkg);
                // A normal APK that exists and differs from the current source becomes the new
                // path, whatever its version.
                if (new File(normalPath).exists() && !TextUtils.equals(normalPath, srcPath)) { //有正版，判断正版是否比服务器管控包更新
                    isApkExit = true;
                    newSrcPath = normalPath;
                }
                if(!isApkExit) {
                    String mirrorPath = ApkHelper.getMirrorApkPath(context, pkg);
                    // Otherwise a newer mirror replaces the normal APK: mirror version 80 against
                    // normal 70 copies the mirror to a new normal path and records it there.
                    if(new File(mirrorPath).exists() && new File(normalPath).exists()) {
                        int normalVer = GameUtil.getApkVersionCode(context, normalPath);
                        int newVer = GameUtil.getApkVersionCode(context, mirrorPath);
                        // 拷贝新的镜像包去正版目录
                        if(newVer > normalVer) {
                            String newPath = ApkHelper.getNewNormalApkPath(context, pkg);
                            if(ApkCopier.copy(context, mirrorPath, newPath, true)) {
                                LogUtil.info(TAG, "registerSdkLogin: copy apk success " + newVer + ", " + newPath);
                                ApkHelper.setNormalApkPath(context, pkg, newPath);
                                newSrcPath = newPath;
                                isApkExit = true;
                            }
                        }
                    }
                }
            }
            // A new path or a missing source file clears the stored success path and treats the
            // provider as not installed, so the registration rules below apply.
            if (isApkExit || TextUtils.isEmpty(srcPath)
                    || (!TextUtils.isEmpty(srcPath) && !new File(srcPath).exists())) {
                LogUtil.info(TAG, "registerSdkLogin: wx has update");
                SpM.remove(context, "user_phone_info", pathKey);
                srcPath = newSrcPath;
                info = null;
            }
            // With no path and no mirror available, the path of the APK installed on the device is
            // used for the authorization check.
            if (TextUtils.isEmpty(srcPath) && !ApkHelper.hasMirrorApk(context, pkg)) {
                srcPath = GameUtil.getInstalledApkPath(context, pkg);
            }
        } else {
            srcPath = null;
        }

        // First rule: provider missing and counter below its limit, so the counter rises and
        // registration is requested.
        if (info == null && registerCount < max) {
            SpM.putInt(context, "app_info", "login_wx_register_count_" + pkgName + "_" + uid,
                    registerCount + 1);
            LogUtil.info(TAG, "registerSdkLogin: register ui event ");
            return true;
        }
        LogUtil.info(TAG, "registerSdkLogin: wxApkPath = " + srcPath);
        // Past the limit, registration continues only if a successful install path was stored
        // before and WhiteListManager does not authorize that package and path.
        if (info == null && registerCount >= max && !TextUtils.isEmpty(pathUseSuccessForWx)
                && !WhiteListManager.isAuthorized(context, pkgName, srcPath)) {
            LogUtil.info(TAG, "registerSdkLogin: register ui event 2");
            SpM.putInt(context, "app_info", "login_wx_register_count_" + pkgName + "_" + uid,
                    registerCount + 1);
            return true;
        }
        LogUtil.info(TAG, "registerSdkLogin: unregister ui event");
        return false;
    }

    /**
     * Sends event 103 once (markUnique) with value uid + 1, so space 0 reports 1. A stored channel
     * type of "0" is replaced by the VersionManager channel; a non-numeric channel makes
     * Integer.valueOf throw.
     */
    private void reportAppStatistic(final Context context, int uid) {
        if(!VvvM.isReportEnabled(context, false)) {
            return;
        }
        String reportChannelType = AccountPrefsUtil.getInstance().getChannelType(context);
        if(TextUtils.equals(reportChannelType, "0")) {
            VersionManager manager = VersionManager.getInstance();
            manager.loadChannel(context);
            reportChannelType = manager.getChannel();
        }
        StatisticsManager.getInstance().newEvent().setId(103).setType(!TextUtils.isEmpty(reportChannelType) ? Integer.valueOf(reportChannelType).intValue() : 0)
                .setValue(uid + 1).markUnique().send(context);
    }

    /**
     * Five rounds of generateRandomId, giving 10 characters.
     */
    public static String generateDefaultRandomId() {
        int length = 5;
        return generateRandomId(length);
    }

    /**
     * Each round appends one digit and one letter from a-f in random order, so the result has 2 ×
     * length characters: length 2 could give "3ac7" from the pairs "3a" and "c7".
     */
    public static String generateRandomId(int length) {
        char[] a = "abcdef".toCharArray();
        char[] b = "0123456789".toCharArray();
        StringBuilder ab = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int c = new Random().nextInt(a.length);
            int d = new Random().nextInt(b.length);
            int e = new Random().nextInt(2);
            if(e == 0) {
                ab.append(b[d]);
                ab.append(a[c]);
            } else {
                ab.append(a[c]);
                ab.append(b[d]);
            }
        }
        Log.d(TAG, "getRandomID: " + ab.toString());
        return ab.toString();
    }

    /**
     * True only when both names are non-null and start with the same fixed prefix; such pairs are
     * never stopped for each other.
     */
    private boolean isBothFacebook(String lruPkg, String pkgName) {
        if(lruPkg != null && pkgName != null) {
            if(lruPkg.startsWith("com.facebook") && pkgName.startsWith("com.facebook")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 检测指定appPkg，uid 是否存在于 List中
     *
     * @param appPkg appPkg of app
     * @param uid uid of app
     * @return true if is exist in list, otherwise false
     */
    private boolean isLruPkgPresent(String pkg, String appPkg, int uid) {
        if (pkg == null || appPkg == null) {
            return false;
        }

        String pkgStart;
        int uidStart;
        int size = lruStartedPkgs.size();
        int pos;
        for (int i = 0; i < size; i++) {
            pkgStart = lruStartedPkgs.get(i);
            // Entries split at the last underscore, so "a.b_c_3" yields package "a.b_c" and uid 3;
            // an entry that does not parse keeps uid -1 and cannot match a space uid.
            pos = (pkgStart != null) ? pkgStart.lastIndexOf("_") : -1;
            uidStart = -1;
            if (pos > 0 && pos < (pkgStart.length() - 1)) {
                try {
                    String uidStr = pkgStart.substring(pos + 1);
                    uidStart = Integer.parseInt(uidStr);
                    pkgStart = pkgStart.substring(0, pos);
                } catch (Exception e) {
                }
            }
            if (!pkg.equals(appPkg) && pkg.equals(pkgStart) && uid == uidStart) {
                return true;
            }
        }
        if (size == 0) {
            return true;
        }
        return false;
    }

    /**
     * type 0 removes the matching "<pkg>_<uid>" entry and appends it at the end, so the list runs
     * from least to most recently started; type 1 only removes it. Parsing matches
     * isLruPkgPresent.
     */
    private synchronized void updateLruStartedPkg(String pkg, int type, int uid) {
        if (type == 0) {
            String pkgStore;
            int uidStart;
            int startIndex;
            for (int i = 0; i < lruStartedPkgs.size(); i++) {
                uidStart = -1;
                pkgStore = lruStartedPkgs.get(i);
                startIndex = (pkgStore != null) ? pkgStore.lastIndexOf("_") : -1;
                if (startIndex > 0 && startIndex < (pkgStore.length() - 1)) {
                    try {
                        String uidStr = pkgStore.substring(startIndex + 1);
                        uidStart = Integer.parseInt(uidStr);
                        pkgStore = pkgStore.substring(0, startIndex);
                    } catch (Exception e) {
                    }
                }
                if (pkg.equals(pkgStore) && uidStart == uid) {
                    if (i <= lruStartedPkgs.size() - 1) {
                        lruStartedPkgs.remove(i);
                    }
                    break;
                }
            }
            // Appended even when no earlier entry existed, so the list grows by one new pair per
            // first start.
            lruStartedPkgs.add(pkg + "_" + uid);
        } else if (type == 1) {
            String pkgStore;
            int uidStart;
            int startIndex;
            for (int i = 0; i < lruStartedPkgs.size(); i++) {
                uidStart = -1;
                pkgStore = lruStartedPkgs.get(i);
                startIndex = (pkgStore != null) ? pkgStore.lastIndexOf("_") : -1;
                if (startIndex > 0 && startIndex < (pkgStore.length() - 1)) {
                    try {
                        String uidStr = pkgStore.substring(startIndex + 1);
                        uidStart = Integer.parseInt(uidStr);
                        pkgStore = pkgStore.substring(0, startIndex);
                    } catch (Exception e) {
                    }
                }
                if (pkg.equals(pkgStore) && uidStart == uid) {
                    if (i <= lruStartedPkgs.size() - 1) {
                        lruStartedPkgs.remove(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * While memory is not ample, walks the started list from the oldest entry, dropping entries
     * for the current app, for apps no longer running and for same-prefix pairs. The first running
     * other app is force-stopped and removed, then the method calls itself again until memory is
     * ample or the list is empty.
     */
    private void forceStopLeastUsed(Context context, String pkg, int uid) {
        try {
            if(isAmpleMemory(context)) {
                return;
            }
            LogUtil.info(TAG, "forceStopAll: lruStartedPkg: " + lruStartedPkgs);
            if(lruStartedPkgs.isEmpty()) {
                return;
            }
            Iterator<String> iterator = lruStartedPkgs.iterator();
            String leastUsePKg = null;
            int uidRet = -1;
            int pos;
            while(iterator.hasNext()) {
                leastUsePKg = iterator.next();
                pos = (leastUsePKg != null) ? leastUsePKg.lastIndexOf("_") : -1;
                // Malformed entries are skipped but kept in the list.
                if (pos <= 0 || pos >= (leastUsePKg.length() - 1)) {
                    continue;
                }
                try {
                    String uidStr = leastUsePKg.substring(pos + 1);
                    uidRet = Integer.parseInt(uidStr);
                    leastUsePKg = leastUsePKg.substring(0, pos);
                    boolean isRunning = isAppRunning(leastUsePKg, uidRet);
                    if((TextUtils.equals(leastUsePKg, pkg) && uid == uidRet) || !isRunning
                            || isBothFacebook(leastUsePKg, pkg)) {
                        iterator.remove();
                        continue;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    continue;
                }
                break;
            }
            LogUtil.info(TAG, "forceStopAll: leastUsePKg=" + leastUsePKg + "_" + uidRet + ", " + lruStartedPkgs);
            // leastUsePKg holds the last entry the loop looked at, even when that entry was just
            // removed, so a final stop call can target an app that was not running.
            if(leastUsePKg != null
                    && ((!leastUsePKg.equals(pkg) || uid != uidRet) && !isBothFacebook(leastUsePKg, pkg))) {
                if(debugLogEnabled) {
                    LogUtil.info(TAG, "forceStopPackage forceStopAll: = " + leastUsePKg + ", " + uidRet);
                }
                getPmw(context).forceStopPackage(uidRet, leastUsePKg);
                updateLruStartedPkg(leastUsePKg, 1, uidRet);
                forceStopLeastUsed(context, pkg, uid);
            }
        } catch(Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * HarmonyUtil.isHarmony() with auto-clean on (default true) uses the least-used strategy.
     * Otherwise, when memory is short, each space from 0 to the max space number stops at most one
     * process whose package is in the started list for that space.
     */
    private void forceStopRunningPkgs(Context context, String pkg, int uid) {
        try {
            String harmonyVersion = HarmonyUtil.getVersion();
            boolean autoCleanMemoryFlag = SpM.getBoolean(appContext, "user_phone_info", "auto_clean_memory", true);
            Log.d(TAG, "forceStopAll: harmonyVersion=" + harmonyVersion + ", " + pkg + "_" + uid + ", " + autoCleanMemoryFlag);
            if(HarmonyUtil.isHarmony() && autoCleanMemoryFlag) {
                forceStopLeastUsed(context, pkg, uid);
                return;
            }
            boolean isAmpleMemory = isAmpleMemory(context);
            Log.d(TAG, "forceStopAll: " + isAmpleMemory);
            if(isAmpleMemory) {
                return;
            }
            int c, i;
            int max = getMaxSpaceNum(context);
            for(i = 0; i < max + 1; i++) {
                c = i;
                List<ActivityManager.RunningAppProcessInfo> apps = getPmw(context).getRunningAppProcesses(c);
                if(apps != null) {
                    // 每个空间最多关闭一个进程
                    for(ActivityManager.RunningAppProcessInfo info : apps) {
                        String ppkg = packageOfProcess(info != null ? info.processName : null);
                        boolean isLruPkgPresent = isLruPkgPresent(ppkg, pkg, c);
                        // A process is kept if its package is unknown, if it is the app being
                        // started in the same space, if its pair is not in the list, or if it
                        // shares the fixed prefix with the current app.
                        if (ppkg == null || (ppkg.equals(pkg) && uid == c) || !isLruPkgPresent
                                || isBothFacebook(ppkg, pkg)) {
                            continue;
                        }
                        if(debugLogEnabled) {
                            LogUtil.info(TAG, " forceStopPackage ppkg = " + ppkg + ", " + c + ", " + uid + ", " + pkg);
                        }
                        getPmw(context).forceStopPackage(c, ppkg);
                        updateLruStartedPkg(ppkg, 1, c);
                        break;
                    }
                }
            }
        } catch(Exception e) {
        }
    }

    /** The package a process runs for: its name up to the last ':', or the name itself. */
    private static String packageOfProcess(String processName) {
        // "com.x:remote" gives "com.x"; a name starting with ':' or without one is returned
        // unchanged.
        int pos = (processName != null) ? processName.lastIndexOf(":") : -1;
        return pos > 0 ? processName.substring(0, pos) : processName;
    }

    /**
     * Force-stops the package of every process in spaces 0 through the max space number; a package
     * with several processes receives one stop call per process.
     */
    public static void forceStopAllProcesses(Context context) {
        Log.d(TAG, "forceStopAll: ");
        int c, i;
        int max = getMaxSpaceNum(context);
        for(i = 0; i < max + 1; i++) {
            c = i;
            List<ActivityManager.RunningAppProcessInfo> apps = PMW.getInstance().getRunningAppProcesses(c);
            if(apps != null) {
                for(ActivityManager.RunningAppProcessInfo info : apps) {
                    PMW.getInstance().forceStopPackage(c, packageOfProcess(info != null ? info.processName : null));
                }
            }
        }
    }

    /**
     * 非常规运行pkgName游戏, 启动service必要的前期准备工作
     */
    public boolean preStartApp(Context context, String apkPath, String pkgName) {
       return preStartApp(context, apkPath, pkgName, 0);
    }

    /**
     * Returns false when SpecialAppChecker reports blockers, when the path is empty or missing, or
     * when context is null. Unlike a launch it does not wait for the service; true means only that
     * preStart was called without throwing.
     */
    public boolean preStartApp(Context context, String apkPath, String pkgName, int uid) {
        LogUtil.info(TAG, "preStartApp: " + apkPath + ", " + pkgName + ", " + uid);
        List<String> speciaList = SpecialAppChecker.getBlockers(context, pkgName, uid);
        if (speciaList != null && speciaList.size() > 0) {
            return false;
        }
        boolean result = false;
        if (apkPath == null || apkPath.length() == 0)
            return result;
        File file = new File(apkPath);
        if (!file.exists())
            return result;
        if (context == null)
            return result;

        try {
            PMW pmw = getPmw(context);
            if (!pmw.isServiceReady()) {
                LogUtil.info(TAG, "start service not ready");
                pmw.connectService(getInstance());
            }

            String pkg = pkgName;
            if (pkg == null || pkg.length() == 0) {
                pkg = getPackageNameFromApk(context, apkPath);
                // When the name comes from the archive, the package must already be in the space.
                if(null == pmw.getPackageInfo(uid, pkg, 0)) {
                    LogUtil.info(TAG, "startAppNew pkg not installed " + pkg);
                    return result;
                }
            }
            final String finalPkg = pkg;
            ThreadUtil.runOnWorkThread(() -> cleanupBeforeStart(context, finalPkg, uid));
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(pkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pmw.preStart(uid, pkg, 0, intent);
            result = true;
        } catch (Exception excep4) {
            excep4.printStackTrace();
        }
        LogUtil.info(TAG, "preStartApp: end");
        return result;
    }

    /**
     * Same order as cleanupAfterStop: stop other apps first, then record this one as most recently
     * started.
     */
    private void cleanupBeforeStart(Context context, String finalPkg, int uid) {
        forceStopRunningPkgs(context, finalPkg, uid);
        updateLruStartedPkg(finalPkg, 0, uid);
    }

    public void setNeedStatistic(boolean needStatistic) {
        this.needStatistic = needStatistic;
    }

    /**
     * One-shot flag for install reporting: set here or by download status 8 in
     * makeAppCacheWithFlags, and cleared once that install has been reported.
     */
    private boolean needStatistic;
    /**
     * Packages whose next install should be reported; duplicates are allowed and each removal
     * takes out one occurrence.
     */
    private List<String> installPkgList = new ArrayList<>();

    public void addInstallPkg(String pkg) {
        installPkgList.add(pkg);
        LogUtil.info(TAG, "addInstallAppPkgName: " + pkg);
    }

    private boolean isInstallPkg(String pkg) {
        boolean contains = installPkgList.contains(pkg);
        LogUtil.info(TAG, "isInstallWithPkg: " + pkg + ", contains = " + contains);
        return contains;
    }

    private void removeInstallPkg(String pkg) {
        try {
            if (isInstallPkg(pkg)) {
                installPkgList.remove(pkg);
                LogUtil.info(TAG, "removePkgFromInstallList: " + pkg);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls startAppNew with no package name, so the name is later read from the archive.
     */
    public boolean startAppWithIntent(Context context, String apkPath, Intent intent) {
        return startAppNew(context, apkPath, null);
    }

    @Override
    public boolean startApp(String apkPath) {
        return startAppWithIntent(appContext, apkPath, (Intent) null);
    }

    @Override
    @Deprecated
    public boolean makeAppCache(String apkPath) {
        return startAppLegacy(appContext, apkPath);
    }

    /**
     * 接口设置默认游戏，请用新API makeAppCache.
     * 该API仅作为平台版本更新过渡使用.
     * @param context
     * @param apkPath
     * @return
     */
    @Deprecated
    public boolean startAppDeprecated(Context context, String apkPath) {
        return (startAppStandby(context, apkPath, false));
    }

    @Deprecated
    public boolean startAppStandby(Context context, String apkPath, boolean standby) {
        return startAppWithUid(context, apkPath, standby, 0);
    }

    @Deprecated
    public boolean startAppWithUid(Context context, String apkPath, boolean standby, int uid) {
        return makeAppCacheWithFlags(context, apkPath, standby, uid, false, true, true, true, false);
    }

    @Deprecated
    public boolean makeAppCacheWithFlags(Context context, String apkPath, boolean standby, int uid, boolean install
            , boolean multi, boolean preStart, boolean setVMflag, boolean installToAssitant) {
       // Adds installInBackground false.
       return makeAppCacheWithFlags(context, apkPath, standby, uid, install, multi, preStart, setVMflag, installToAssitant, false);
    }

    @Deprecated
    public boolean makeAppCacheWithFlags(Context context, String apkPath, boolean standby, int uid, boolean install
            , boolean multi, boolean preStart, boolean setVMflag, boolean installToAssitant, boolean installInBackground) {
        // Adds useDefaultSpeed true.
        return makeAppCacheWithFlags(context, apkPath, standby, uid, install, multi, preStart, setVMflag, installToAssitant, installInBackground, true);
    }

    /**
     * Installs apkPath into space uid and returns true only when the PMW install code is above 0.
     * Before that it validates the file, works out the package name, skips a duplicate in-progress
     * install and creates the space if needed. After success it records versions, flags and paths
     * that later launches read.
     */
    @Deprecated
    public boolean makeAppCacheWithFlags(Context context, String apkPath, boolean standby, int uid, boolean install
            , boolean multi, boolean preStart, boolean setVMflag, boolean installToAssitant, boolean installInBackground, boolean useDefaultSpeed) {
        String installApk = apkPath;
        LogUtil.info(TAG, context.getPackageName() + ", makeAppCacheNew: " + apkPath + " , uid = " + uid
                + ", install = " + install + ", standby = " + standby + ", preStart = " + preStart
                + ", installToAssitant = " + installToAssitant + ", installInBackground = " + installInBackground
                + ", useDefaultSpeed = " + useDefaultSpeed);
        boolean result = false;
        String pkg = null;

        if(apkPath == null ||
                apkPath.length() == 0 ||
                (new File(apkPath)).exists() == false ||
                context == null) {
            return false;
        }

        appContext = context.getApplicationContext();
        // Paths outside external storage and this app's data dir get their package name read
        // immediately; other paths are named after the integrity check.
        if(!(apkPath.startsWith(Environment.getExternalStorageDirectory().toString()) ||
                apkPath.startsWith(appContext.getApplicationInfo().dataDir))) {
            pkg = getPackageNameFromApk(appContext, apkPath);
        }
        // An APK under the ApkHelper download dir that cannot be opened as a zip is deleted; the
        // name lookup then finds no file, pkg stays null and the install that follows fails.
        if (TextUtils.isEmpty(pkg) && apkPath != null && apkPath.startsWith(ApkHelper.getApkDir(appContext, null))
                && new File(apkPath).exists() && new File(apkPath).isFile()) {
            // 校验apk文件是否损坏
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(apkPath);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (zipFile == null) {
                    LogUtil.info(TAG, "makeAppCacheNew: isOk = " + false);
                    Log.e(TAG, "makeAppCacheNew: apkPath = " + apkPath + " is a bad file, please check it !!! now will replace it");
                    FileUtil.delete(new File(apkPath));
                    if(apkPath != null) {
                        Iterator<String> iterator = PkgLists.CHECKED_APK_PKGS.iterator();
                        while (iterator.hasNext()) {
                            if(apkPath.contains(iterator.next())) {
                                break;
                            }
                        }
                    }
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.info(TAG, "makeAppCacheNew: isOk = " + true);
            }
        }
        if(TextUtils.isEmpty(pkg)) {
            pkg = getPackageNameFromApk(appContext, apkPath);
        }
        GaltenorAppInfo appInfo = InitialData.getInstance(context).getAppInfo(-1, uid, pkg);
        LogUtil.info(TAG, "makeAppCacheNew: appInfo = " + appInfo);
        // Download status 8 turns on the one-shot install reporting.
        if(appInfo != null && appInfo.getDownloadStatus() == 8) {
            needStatistic = true;
        }
        boolean addToDeskTopFlag = false;
        LogUtil.info(TAG, "makeAppCacheNew: gameLib = " + pkg + ", " + needStatistic);
        if(needStatistic || isInstallPkg(pkg)) {
            ActivationReporter.reportInstallStart(appContext, pkg, uid, apkPath);
        }

        //过滤掉在启动中的程序
        if(TextUtils.equals(pkg, lastStartedPkg) && (uid == lastStartedUid)) {
            // A match means the pair came from a launch in progress; the desktop flag is then not
            // set after install, and the pair is reset so it matches only once.
            addToDeskTopFlag = true;
            lastStartedUid = -1;
            lastStartedPkg = null;
        } else {
            StatisticsManager.getInstance().newEvent().setId(147).setType(1).setPkg("" + pkg).sendAsync(appContext);
        }
        //恢复进行时的数据
        InstallRecovery.onInstallStart(appContext, pkg, uid);

        String curInstallApp = InstallProgress.getInstance().getPkg();
        int curInstallUid = InstallProgress.getInstance().getUid();
        // If the same package and space are already installing, this call returns false at once;
        // otherwise it marks the install as running.
        if(TextUtils.equals(curInstallApp, pkg) && curInstallUid == uid) {
            boolean installStatus = InstallProgress.getInstance().isInstalling();
            LogUtil.info(TAG, "makeAppCacheNew: continue install app " + pkg + ", " + uid + ", " + installStatus);
            if(installStatus) {
                return result;
            } else {
                InstallProgress.getInstance().setInstalling(true);
            }
        }

        PMW pmw = getPmw(appContext);
        try {
            // Blocks until the service is ready when startup is not finished; a failure is logged
            // and a connection attempt follows.
            pmw.waitForServiceReady(); // 如果启动未完成，此处会阻塞等待
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "makeAppCacheNew: waitForSeviceReady has exception = " + e.getMessage());
        }
        if (!pmw.isServiceReady()) {
            LogUtil.info(TAG, "make service not ready");
            pmw.connectService(this);
        }

        // Two packages are forced to standby on specific API levels, which changes the flag branch
        // below.
        if(pkg != null && ((Build.VERSION.SDK_INT >= 24 && pkg.equals("com.ifreetalk.ftalk"))
                || (Build.VERSION.SDK_INT == 23 && pkg.equals("com.baidu.netdisk")))) {
            standby = true;
        }

        int re = 0;
        try {
            // Paths inside this app's package path are treated as mirror copies and get their own
            // flag set: background install takes priority, and a speed-profile path is used only
            // when useDefaultSpeed is false and the path contains "packages/speed-profile-Dir".
            boolean needFurtherInfo = apkPath != null && apkPath.contains(appContext.getPackageName());
            LogUtil.info(TAG, "makeAppCacheNew: apkPath = " + apkPath + ", installInBack = " + installInBackground
                    + ",  installWithData = " + needFurtherInfo + ", useDefaultSpeed = " + useDefaultSpeed);
            boolean speedProfileInstall = false;
            int flags;
            if(needFurtherInfo) {
                flags = 589826;
                Log.d(TAG, "makeAppCacheNew: flag pkg is share ing , dex2oat exists = " + DexOptUtil.hasDex2oat(context, new File(apkPath)));
                if(installInBackground) {
                    flags = 1638402;
                    Log.d(TAG, "makeAppCacheNew: flag back aot ing...");
                } else if(!useDefaultSpeed) {
                    Log.d(TAG, "makeAppCacheNew: useDefaultSpeed false " + apkPath);
                    if(apkPath.contains("packages/speed-profile-Dir")) {
                        flags = 2686978;
                        Log.d(TAG, "makeAppCacheNew: flag speedprofile install");
                        speedProfileInstall = true;
                    }
                }
            } else if(standby) {
                flags = 65538;
            } else {
                // 按包名安装
                flags = -2147418110;
                // From here the install is by package name, so apkPath is used only for naming,
                // version and file checks.
                installApk = pkg;
            }
            if(installToAssitant) {
                flags |= 0x40000;
                Log.d(TAG, "makeAppCacheNew: flag install to assistant");
            }
            if(TextUtils.equals(pkg, "com.qiannengwuxian.app.qnfs")) {
                flags |= 0x400000;
            }
            LogUtil.info(TAG, "makeAppCacheNew: flag = " + Integer.toHexString(flags) + ", " + flags + ", standby = " + standby
                    + ", apk = " + installApk);

            // A new space is created by calling createVirtualUser until it returns uid, so any ids
            // returned before reaching uid are created as well and left in place.
            if(uid > 0 && isNewSpace(uid)) {
                int newVirtualUser = pmw.createVirtualUser();
                LogUtil.info(TAG, "makeAppCacheNew: newVirtualUser = " + newVirtualUser + ", uid = " + uid);
                while(newVirtualUser != uid) {
                    newVirtualUser = pmw.createVirtualUser();
                }
                VL.setUserEnabled(newVirtualUser, true);
                LogUtil.info(TAG, "makeAppCacheNew installApp nu = " + newVirtualUser + ", c = " + uid + ", fRet = " + PMW.getInstance().setUserState(newVirtualUser, 1));

                // Each new space gets a random 10-character Wi-Fi SSID value in its device info.
                Map<String, String> info = new HashMap<>();
                info.put("wifiinfo.ssid", generateDefaultRandomId());
                PMW.getInstance().setDeviceInfo(uid, info);
            }

            // ABI cleanup for the package runs before the install.
            AbiManager.checkNeedDeleteFTalk(pkg, uid, appContext);

            re = pmw.installPackage(uid, installApk, flags);

            boolean isMultiApk = GameUtil.isMultiApkWithPath(appContext, apkPath);
            boolean hasObb = GameUtil.hasObb(appContext, pkg);
            PackageInfo mCloudInfo = CloudPackageUtil.getPackageInfo(context, pkg);
            BiEvent.create().put("da_pkg", pkg)
                    .put("da_uid", uid).put("da_install_status", mCloudInfo != null ? 1 : 0)
                    .put("da_target_version", mCloudInfo != null ? mCloudInfo.applicationInfo.targetSdkVersion : 0)
                    .put("da_result", re > 0 ? "da_success" : "da_fail").report("da_result_app_add");
            LogUtil.info(TAG, "makeAppCacheNew installApp re = " + re + ", apk = " + installApk
                    + ", apkPath = " + apkPath + ", uid = " + uid + ", " + isMultiApk + ", " + hasObb);

            // The space and plugin steps run for any code of 0 or above, while success needs a
            // code above 0, so a code of 0 updates the max space number but returns false.
            if(re >= 0) {
                //刷新最大的uid值
                SharedPreferences spf = appContext.getSharedPreferences("space_data", Context.MODE_PRIVATE);
                // The max is loaded if unknown, then raised to uid and saved: a stored max of 2
                // and an install into uid 4 store 4.
                if(maxSpaceNum < 0) {
                    maxSpaceNum = spf.getInt("user_max_space_num", -1);
                    if(maxSpaceNum < 0) {
                        maxSpaceNum = computeMaxSpaceNum(appContext);
                    }
                }
                if(uid > maxSpaceNum) {
                    spf.edit().putInt("user_max_space_num", uid).apply();
                    maxSpaceNum = uid;
                }

                if(pkg != null && pkg.equals("com.tencent.mm") && install) {
                    pmw.setExternalDirs(uid, pkg, new String[]{"tencent", "Tencent"});
                    pmw.setPackageFlag(uid, pkg, 268435456L, false);
                }

                if (ChannelConfig.isPluginChannel()) {
                    installPlugin(appContext, uid, pkg, pmw);
                }
            } else {
                LogUtil.info(TAG, "makeAppCacheNew = " + re + ", gmsStatus = " + pmw.getGmsStatus()
                        + ", isMultiApk" + isMultiApk + ", " + hasObb);
            }

            result = re > 0;
            if(result) {
                Log.d(TAG, "makeAppCacheNew: set speedProfileInstall =  " + speedProfileInstall + ",  installWithData = " + needFurtherInfo);
                if(needFurtherInfo) {
                    // Stores 1 for a speed-profile install and 2 otherwise; once 2 is stored for a
                    // package, later speed-profile installs are also stored as 2.
                    if(speedProfileInstall && SpM.getInt(context, "app_info", "aot_speed_profile_pkg_" + pkg, -1) == 2) {
                        speedProfileInstall = false;
                    }
                    Log.d(TAG, "makeAppCacheNew: set sp KEY_AOT_SPEED_PROFILE_PKG_I = " + pkg + ", " + speedProfileInstall);
                    SpM.putInt(context, "app_info", "aot_speed_profile_pkg_" + pkg, speedProfileInstall ? 1 : 2);
                }
            }
            Log.d(TAG, "makeAppCacheNew: resultCode = " + re + ", result = " + result);
        } catch (Exception excep4) {
            excep4.printStackTrace();
        }

        if (result) {
            // With setVMflag, one package below API 26 gets a random 8-character serial property
            // and a package flag once per space, guarded by "has_fake_serialno_<uid>".
            if(setVMflag) {
                StartModeManager.getInstance(appContext).onInstalled(uid, pkg);
                if (TextUtils.equals(pkg, "com.xunmeng.pinduoduo") && Build.VERSION.SDK_INT < 26) {
                    Boolean hasFaked = SpM.getBoolean(appContext, "vm_flag_config", "has_fake_serialno_" + uid, false);
                    Log.d(TAG, "makeAppCacheNew: hasFake = " + hasFaked);
                    if(!hasFaked) {
                        Map<String, String> info = new HashMap<>();
                        //替换序列号
                        info.put("ro.serialno", generateRandomId(4));
                        PMW.getInstance().setDeviceInfo(uid, info);
                        PMW.getInstance().setPackageFlag(uid, pkg, 2147483648L, false);
                        SpM.putBoolean(appContext, "vm_flag_config", "has_fake_serialno_" + uid, true);
                    }
                }
            }
            if(!addToDeskTopFlag) {
                getInstance().setAppFlag(appContext, pkg, uid, 33554432L, true);
            }
            // The standby version is saved only when the installed file is the normal APK path.
            if(standby) {
                String normalPath = ApkHelper.getNormalApkPath(appContext, pkg);
                int normalVersion = ApkHelper.getNormalApkVersion(appContext, pkg);
                LogUtil.info(TAG, "makeAppCacheNew: path = " + apkPath + ", \n" + normalPath + ", " + normalVersion);
                if(TextUtils.equals(normalPath, apkPath)) {
                    ApkHelper.saveStandbyVersion(appContext, pkg, uid, normalVersion);
                }
            }
            ApkHelper.saveInstalledVersion(appContext, pkg, uid, GameUtil.getApkVersionCode(appContext, apkPath));
            if(TextUtils.equals(pkg, "com.taobao.taobao")) {
                SpM.putBoolean(appContext, "user_phone_info", "reinstall_taobao", true);
            }
            if("oppo".equalsIgnoreCase(BuildFlags.getBrand())
                    && TextUtils.equals("com.ss.android.ugc.aweme", pkg)
                    && !SpM.getBoolean(context, "app_info", "repair_douyin_once", false)) {
                SpM.putBoolean(context, "app_info", "repair_douyin_once", true);
            }
        }

        LogUtil.info(TAG, "makeAppCacheNew: needStatistic " + needStatistic + "," + result + ", " + isInstallPkg(pkg));
        // Install reporting consumes the one-shot flag and one list entry. A package waiting to
        // start is started even when the install failed; success and failure are then reported
        // separately.
        if(needStatistic || isInstallPkg(pkg)) {
            Boolean addPathOnlyIcon = SpM.getBoolean(appContext, "statistic", "add_path_only_icon_" + uid + "_" + pkg, false);
            needStatistic = false;
            removeInstallPkg(pkg);
            String waitStart = WaitStartManager.getWaitStartPkg();
            if(TextUtils.equals(waitStart, pkg)) {
                WaitStartManager.setWaitStartPkg("");
                WaitStartManager.getInstance(appContext).start(uid, waitStart);
            }
            if(result) {
                ActivationReporter.reportInstallSuccess(context, pkg, uid, addPathOnlyIcon.booleanValue(), apkPath);
            } else {
                needStatistic = false;
                removeInstallPkg(pkg);
                ActivationReporter.reportInstallFail(context, pkg, uid, addPathOnlyIcon.booleanValue(), apkPath, re);
            }
        }

        if(result) {
            InstallRecovery.onInstallSuccess(appContext, pkg, uid);
            //匹配不同abi 到正确的路径
            AbiManager.setCurrentPkgAbi(context);
            // These success flags and the stored "apk_path_use_success_<pkg>" path are what
            // registerSdkLogin and the reinstall check in runnableStartApp read later.
            SpM.putBoolean(appContext, "user_phone_info", "reinstall_app2_" + pkg + "_" + uid, true);

            if (apkPath != null) {
                if (apkPath.contains(appContext.getPackageName())) { //通过镜像安装的 就记录路径
                    File tmpApk = new File(apkPath);
                    LogUtil.info(TAG, "makeAppCacheNew: file " + tmpApk.exists() + ", " + apkPath + ", gameLib = " + pkg);
                    if (tmpApk.exists()) {
                        String pathKey = "apk_path_use_success_" + pkg;
                        SpM.putString(appContext, "user_phone_info", pathKey, apkPath);
                    }
                } else if (TextUtils.equals(pkg, "com.tencent.mm")) {
                    String pathKey = "apk_path_use_success_" + pkg;
                    SpM.putString(appContext, "user_phone_info", pathKey, apkPath);
                }
            }

            if (TextUtils.equals(pkg, "com.ss.android.ugc.aweme")) {
                String key = "reinstall_douyin__" + uid;
                SpM.putBoolean(appContext, "user_phone_info", key, true);
            }

            final String finalPkg = pkg;
            // Progress 100 and its toast are shown from the main thread.
            ThreadUtil.runOnMainThread(() -> clearAppDataAndNotify(finalPkg, context));

            if (apkPath != null && apkPath.contains(appContext.getPackageName())) {
                AssistantHelper.onMirrorInstalled(pkg, uid);
            }
        }

        Log.d(TAG, "makeAppCacheNew: result = " + result);
        return result;
    }

    /**
     * True when PMW's user id list does not contain uid.
     */
    public static boolean isNewSpace(final int uid) {
        boolean contain = false;
        List<Integer> list = PMW.getInstance().getUserIds();
        for(Integer id : list) {
            if(uid == id.intValue()) {
                contain = true;
                break;
            }
        }
        LogUtil.info(TAG, "isNewSpace: " + !contain + ", " + uid);
        return !contain;
    }

    @Deprecated
    public boolean startAppLegacy(Context context, String apkPath) {
        return startAppDeprecated(context, apkPath);
    }

    public boolean setAppFlag(Context context, String pkg, int uid, long flag, boolean enable) {
        return PMW.getInstance().setPackageFlag(uid, pkg, 33554432L, enable);
    }

    /**
     * Passes straight through to PMW; context is not used.
     */
    public int startActivity(Context context, int uid, Intent intent) {
        return PMW.getInstance().startActivity(uid, intent);
    }

    /**
     * 激活微信多开
     * @param context
     * @param uid
     */
    public void preStartWx(Context context, int uid) {
        LogUtil.info(TAG, "preStartWx: " + uid + ", " + GameUtil.isVmLoaded());
        if(!GameUtil.isVmLoaded()) {
            return;
        }
        if (WhiteListConfig.isEnabled(context)) {
            return;
        }

        if(!checkAppStatusCanUse(context, "com.tencent.mm", uid)) {
            return;
        }
        //启动拉起微信
        PackageInfo wxPkgInfo = PMW.getInstance().getPackageInfo(uid, "com.tencent.mm", 0);
        if (wxPkgInfo != null && wxPkgInfo.applicationInfo != null &&
                !TextUtils.isEmpty(wxPkgInfo.applicationInfo.sourceDir)) {
            File wxSourceFile = new File(wxPkgInfo.applicationInfo.sourceDir);
            if (wxSourceFile.exists() && ApkHelper.isAbiMatch(context, "com.tencent.mm", wxSourceFile.getAbsolutePath())
                    && !isRunningWithProcessName("com.tencent.mm:tools", uid)) {
                Intent intent = new Intent();
                intent.setClassName("com.tencent.mm", "com.tencent.mm.ipcinvoker.wx_extension.service.ToolsProcessIPCService");
                try {
                    LogUtil.info(TAG, "preStartWx: " + PMW.getInstance().startService(uid, intent) + ", " + uid);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 启动QQ
     * @param context
     * @param uid
     */
    public void preStartQQ(Context context, int uid) {
        //启动拉起QQ
        PackageInfo qqPkgInfo = PMW.getInstance().getPackageInfo(uid, "com.tencent.mobileqq", 0);
        if (qqPkgInfo != null && qqPkgInfo.applicationInfo != null &&
                !TextUtils.isEmpty(qqPkgInfo.applicationInfo.sourceDir)) {
            File qqSourceFile = new File(qqPkgInfo.applicationInfo.sourceDir);
            LogUtil.info(TAG, "preStartQQ: " + qqSourceFile.exists() + ", " + qqPkgInfo.applicationInfo.sourceDir);
            if (qqSourceFile.exists() && !ApkHelper.isApkUnsupported(context, "com.tencent.mobileqq", qqSourceFile.getAbsolutePath())
                    && !isRunningWithProcessName("com.tencent.mobileqq:tool", uid)) {
                Intent intent = new Intent();
                intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.app.DataMigrationService");
                try {
                    LogUtil.info(TAG, "preStartQQ: " + PMW.getInstance().startService(uid, intent) + ", " + uid);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 向指定应用发送网络变化广播以激活其进程
     * @param context
     * @param pkgName
     * @param uid
     */
    public static void activeMultiApp(Context context, String pkgName, int uid) {
        // Does nothing unless the VM is loaded and checkAppStatusCanUse passes; the
        // connectivity-change intent goes only to processes of pkgName in that space.
        LogUtil.info(TAG, "activeMultiApp: " + pkgName + ", uid = " + uid + ", isPtLoaded = " + GameUtil.isVmLoaded());
        if(!GameUtil.isVmLoaded()) {
            return;
        }
        if (!checkAppStatusCanUse(context, pkgName, uid)) {
            return;
        }
        ArrayList<String> processlist = new ArrayList<>();
        Intent netIntent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
        processlist.add(pkgName);
        try {
            PMW.getInstance().sendBroadcast(uid, netIntent, processlist);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False when the app is missing from the space or has no source path, and false when the
     * source file exists but its ABI does not match; a missing source file still returns true
     * because the ABI check is skipped.
     */
    private static boolean checkAppStatusCanUse(Context context, String pkgName, int uid) {
        ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(uid, pkgName, 0);
        if(applicationInfo == null || TextUtils.isEmpty(applicationInfo.sourceDir)) {
            //此应用已被停用，禁止使用该应用
            Log.d(TAG, "checkAppStatusCanUse: application is disable " + pkgName + ", " + uid);
            return false;
        } else {
            if (new File(applicationInfo.sourceDir).exists() && !ApkHelper.isAbiMatch(context, pkgName, applicationInfo.sourceDir)) {
                Log.d(TAG, "checkAppStatusCanUse: abi not match");
                return false;
            }
            return true;
        }
    }

    /**
     * 去除缓存数据
     * @param context
     * @param appInfo 要移除游戏缓存的ExcellianceAppInfo
     */
    public static void removeAppCache(Context context, GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            LogUtil.info(TAG, "removeAppCache: appInfo is null");
            return;
        }
        if (!GameUtil.isVmLoaded()) {
            Log.e(TAG, "removeAppCache: 注意vm初始化是否已完成");
            return;
        }
        PackageInfo packageInfo = PMW.getInstance().getPackageInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
        if (packageInfo != null) {
            final String dataDir = packageInfo.applicationInfo.dataDir;
            LogUtil.info(TAG, "onekey repair  dataDir =  " + dataDir);
            removeFileWithDataDir(dataDir);
        } else {
            String dataDir = getGamePluginDir(context, appInfo.getAppPackageName(), appInfo.getUid());
            File pkgDir = new File(dataDir);
            LogUtil.info(TAG, "removeAppCache: file exits = " + pkgDir.exists());
            if (pkgDir.exists()) {
                removeFileWithDataDir(dataDir);
            }
        }
    }

    /**
     * Space 0 uses <dataDir>/gameplugins/<pkg>; other spaces add the uid, e.g. uid 2 gives
     * <dataDir>/gameplugins/2/<pkg>.
     */
    public static String getGamePluginDir(Context context, String pkgName, int uid) {
        String path;
        if (uid == 0) {
            path = context.getApplicationInfo().dataDir + File.separator + "gameplugins" + File.separator + pkgName;
        } else {
            path = context.getApplicationInfo().dataDir + File.separator + "gameplugins" + File.separator + uid + File.separator + pkgName;
        }
        Log.d(TAG, "getGamePluginDir: " + path);
        return path;
    }

    public static void removeFileWithDataDir(String dataDir) {
        LogUtil.info(TAG, "removeFileWithDataDir: " + dataDir);
        final File cacheFile = new File(dataDir + File.separator + "cache");
        if (cacheFile.exists()) {
            FileUtil.delete(cacheFile);
            LogUtil.info(TAG, "removeFileWithDataDir delete file = " + cacheFile.getAbsolutePath());
        }
        final File codeCache = new File(dataDir + File.separator + "code_cache");
        if (codeCache.exists()) {
            FileUtil.delete(codeCache);
            LogUtil.info(TAG, "removeFileWithDataDir delete file = " + codeCache.getAbsolutePath());
        }
    }

    /***
     * 清理微博数据目录下的 robust 临时文件
     * @param context
     * @param appPkg
     * @param uid
     */
    public static void checkWeiboRobust(Context context, String appPkg, int uid) {

        if (!TextUtils.equals(appPkg, "com.sina.weibo")) {
            return;
        }
        if (!GameUtil.isVmLoaded()) {
            Log.e(TAG, "checkWeiboRobust: 注意vm初始化是否已完成");
            return;
        }
        PackageInfo packageInfo = PMW.getInstance().getPackageInfo(uid, appPkg, 0);
        Log.d(TAG, "checkWeiboRobust: packageInfo=" + packageInfo);
        if(packageInfo != null) {
            final String dataDir = packageInfo.applicationInfo.dataDir;
            Log.d(TAG, "onekey repair  dataDir =  " + dataDir);
            removeFileWithRobustDir(dataDir);
        } else {
            String dataDir;
            if (uid == 0) {
                dataDir = context.getApplicationInfo().dataDir + File.separator + "gameplugins" + File.separator + appPkg;
            } else {
                dataDir = context.getApplicationInfo().dataDir + File.separator + "gameplugins" + File.separator + uid + File.separator + appPkg;
            }
            File pkgDir = new File(dataDir);
            Log.d(TAG, "removeAppCache: file exits = " + pkgDir.exists());
            if (pkgDir.exists()) {
                removeFileWithRobustDir(dataDir);
            }
        }
    }

    /**
     * Treats anything that is not a regular file as a directory; a missing path gives a null
     * listing and nothing is deleted. Only top-level entries with the fixed name prefix are
     * removed.
     */
    public static void removeFileWithRobustDir(String dataDir) {
        File file = new File(dataDir);
        boolean isDirect = file.isDirectory() || !file.isFile();
        LogUtil.info(TAG, "removeFileWithRobustDir: isDirect=" + isDirect);
        if(isDirect) {
            File[] files = file.listFiles();
            if(files != null) {
                for (File filetmp : files) {
                    LogUtil.info(TAG, "removeFileWithRobustDir: filetmp=" + filetmp);
                    if (filetmp.getName().startsWith("app_robust_tmp_2021042603")) {
                        FileUtil.delete(filetmp);
                        LogUtil.info(TAG, "removeFileWithRobustDir delete file = " + filetmp.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * The context argument is ignored; the PMW singleton is cached on first call.
     */
    private PMW getPmw(Context context) {
        if(pmwManager == null) {
            pmwManager = PMW.getInstance();
        }
        return pmwManager;
    }

    /**
     * For one package on one manufacturer at API 26 or above, unless the notice is closed, uid is
     * appended once to a ";"-separated list: "" becomes "2", "2" plus uid 5 becomes "2;5", and uid
     * 2 again leaves it unchanged.
     */
    private void recordWxOpenUid(Context context, String pkg, int uid) {
        if ("com.tencent.mm".equals(pkg) && "huawei".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= 26) {
            if (SpM.getBoolean(context, "app_splash_sp_file", "close_notice", false)) {
                return;
            }
            String openedUids = SpM.getString(context, "app_splash_sp_file", "opened_wx_uid", "");
            if (getOpenedWxUids(context).contains(uid)) {
                return;
            }
            SpM.putString(context, "app_splash_sp_file", "opened_wx_uid", TextUtils.isEmpty(openedUids) ? "" + uid : openedUids + ";" + uid);
        }
    }

    /**
     * Empty parts are skipped; any non-numeric part makes parseInt throw.
     */
    private Set<Integer> getOpenedWxUids(Context context) {
        String[] uids = SpM.getString(context, "app_splash_sp_file", "opened_wx_uid", "").split(";");
        Set<Integer> set = new HashSet<>();
        for (String uid : uids) {
            if (!TextUtils.isEmpty(uid)) {
                set.add(Integer.parseInt(uid));
            }
        }
        return set;
    }

    /**
     * Sets process-wide logging and build flags and the class loader used by ClassLoaderHelper;
     * meant to run once per process before the rest of the SDK.
     */
    public void initProcess(Application application) {
        LogUtil.configure(false, false);
        CommonData.DEBUG_AD_LOG = false;
        CommonData.UI_ID = 1009;
        BuildFlags.enabled = true;
        BuildFlags.debug = false;
        DAI.setBuildClass(GameUtilBuild.class.getName());
        ClassLoaderHelper.classLoader = application.getClassLoader();
        LogUtil.info(TAG, "initProcess BuildConfig.wxPayDebug=false, " + BuildInfo.describe());
    }

    private static volatile PlatSdk instance;
    public boolean exiting = false;
    /**
     * Marks that the -100 install-and-retry path came from a mirror path inside this app; reset
     * after each completed launch.
     */
    public boolean retryStart = false;
    /**
     * "<pkg>_<uid>" entries ordered from least to most recently started; updateLruStartedPkg is
     * the only method that reorders them.
     */
    private final List<String> lruStartedPkgs = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Filled by setRunningList, which only adds; entries from earlier calls remain.
     */
    public static Map<String, Boolean> mRunningMap = new HashMap<String, Boolean>();
    public static Map<String, Long> mMemoryMap = new HashMap<String, Long>();

    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True between handing a launch to DummyActivity and the next startActivity call in
     * runnableStartApp.
     */
    private boolean pendingRestart = false;
    public boolean isPendingRestart() {
        return pendingRestart;
    }

    public Map<String, Long> getMemoryMap() {
        return mMemoryMap;
    }

    public Map<String, Boolean> getRunningMap() {
        return mRunningMap;
    }

    /**
     * Pairs the two ";"-separated lists by index. With "a;b" and "100;" the trailing empty part is
     * dropped, so b has no memory entry; the index error is caught and b is still marked running.
     */
    public void setRunningList(String runningList, String memoryList) {
        if(runningList != null && memoryList != null) {
            String[] list = runningList.split(";");
            String[] memlist = memoryList.split(";");
            if(list != null) {
                int size = list.length;
                for(int i = 0; i < size; i++) {
                    LogUtil.info(TAG, "setRunningList list[" + i + "] = " + list[i]);
                    if(!TextUtils.isEmpty(list[i])) {
                        mRunningMap.put(list[i], true);
                        try {
                            if(!TextUtils.isEmpty(memlist[i]))
                                mMemoryMap.put(list[i], Long.parseLong(memlist[i]));
                        } catch(Exception ex) {
                        }
                    }
                }
            }
        }
        LogUtil.info(TAG, "setRunningList: mRunningMap=" + mRunningMap + ", mMemoryMap=" + mMemoryMap);
    }

    /**
     * Uses the static appContext, so a launch or sdkInit must have set it.
     */
    public boolean isAppRunning(String pkg, int uid) {
        return isProcessRunning(appContext, pkg, uid);
    }

    /**
     * True only when a process in the space has exactly the package name, i.e. its main process.
     * It is false when the VM is not loaded, when PluginManager guards that one package, or when
     * the lookup throws.
     */
    public boolean isProcessRunning(Context c, final String pkgName, int uid) {
        boolean result = false;
        if((pkgName != null) && GameUtil.isVmLoaded()) {
            if(TextUtils.equals(pkgName, "com.tencent.mm")) {
                boolean needGuard = PluginManager.shouldGuard(SwipeConfig.getContext(), uid, pkgName);
                if(needGuard) {
                    return false;
                }
            }
            try {
                List<ActivityManager.RunningAppProcessInfo> mRunningAppProcessInfos = PMW.getInstance().getRunningAppProcesses(uid);
                if(mRunningAppProcessInfos != null) {
                    for(ActivityManager.RunningAppProcessInfo processInfo : mRunningAppProcessInfos) {
                        if((processInfo != null)
                                && !TextUtils.isEmpty(processInfo.processName)
                                && TextUtils.equals(processInfo.processName, pkgName)) {
                            result = true;
                            break;
                        }
                    }
                }
            } catch(Exception e) {

            }
        }
        return result;
    }

    /**
     * Substring match on process names, so "com.x:tools" also matches any process whose name
     * merely contains it.
     */
    public boolean isRunningWithProcessName(String pkgName, int uid) {
        boolean result = false;
        if (TextUtils.isEmpty(pkgName)) {
            return result;
        }
        try {
            List<ActivityManager.RunningAppProcessInfo> runningProcessList = PMW.getInstance().getRunningAppProcesses(uid);
            if (runningProcessList != null) {
                for (ActivityManager.RunningAppProcessInfo info : runningProcessList) {
                    LogUtil.info(TAG, "isRunningWithProcessName: pkg = " + pkgName + ", " + info.processName + ", " + uid);
                    if (info != null && !TextUtils.isEmpty(info.processName)) {
                        if (info.processName.contains(pkgName)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return result;

    }

    @Override
    public void clearAppData(String apkPath) {
        if(apkPath == null || apkPath.length() == 0 || appContext == null)
            return;
        String pkgName = getPkgNameFromApkPath(apkPath);
        String dataDir = appContext.getApplicationInfo().dataDir;
        File f = new File(dataDir+File.separator+"gameplugins"+File.separator+pkgName);
        if(f.exists())
            deleteRecursively(f);

    }

    @Override
    public void backupAppData(String apkPath, String dest) {
        if(!dest.endsWith(File.separator))
            dest = dest + File.separator;
        String pkgName = getPkgNameFromApkPath(apkPath);
        String dataDir = appContext.getApplicationInfo().dataDir;
        File f = new File(dataDir + File.separator + "gameplugins"
                + File.separator + pkgName);
        try {
            if(f.exists())
                copyFilesRecursively(f, dest+pkgName+"/", dataDir + File.separator + "gameplugins"
                        + File.separator + pkgName, null);
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restoreAppData(String apkPath, String dest) {
        if(!dest.endsWith(File.separator))
            dest = dest + File.separator;
        String pkgName = getPkgNameFromApkPath(apkPath);
        String dataDir = appContext.getApplicationInfo().dataDir;
        File f = new File(dest+pkgName);
        try {
            if(f.exists())
                copyFilesRecursively(f, dataDir + File.separator + "gameplugins"
                        + File.separator + pkgName+"/", dest+pkgName, null);
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearAppDataByPkgName(String pkgName) {
        if(pkgName == null || pkgName.length() == 0)
            return;
        if(appContext == null)
            return;

        String dataDir = appContext.getApplicationInfo().dataDir;
        File f = new File(dataDir+File.separator+"gameplugins"+File.separator+pkgName);
        if(f.exists())
            deleteRecursively(f);
    }

    @Override
    public boolean isVmRunnable(String pkgName) {
        return isSupported(appContext, pkgName);
    }

    public Map<String, Object> getAppDetails(String pkgName) {
        if(vmManager == null || pkgName == null || pkgName.length() == 0)
            return null;
        return vmManager.getAppDetails(pkgName);
    }

    /**
     * Each delegate below returns null, returns false or does nothing while vmManager is null,
     * which happens when the reflective lookup in sdkInit failed.
     */
    @Override
    public Map<String, Map> getLocalAppList() {
        if(vmManager == null)
            return null;
        return vmManager.getLocalAppList();
    }

    @Override
    public Map<String, Map> getServerAppList() {
        if(vmManager == null)
            return null;
        return vmManager.getServerAppList();
    }

    @Override
    public Map<String, Map> getAllAppList() {
        if(vmManager == null)
            return null;
        return vmManager.getAllAppList();
    }

    @Override
    public boolean downloadApp(String pkgName) {
        if(vmManager == null)
            return false;
        return vmManager.downloadApp(pkgName);
    }

    @Override
    public void stopDownloadingApp(String pkgName) {
        if(vmManager == null)
            return;
        vmManager.stopDownloadingApp(pkgName);
    }

    @Override
    public boolean downloadAppIcon(String pkgName) {
        if(vmManager == null)
            return false;
        return vmManager.downloadAppIcon(pkgName);
    }

    @Override
    public void removeApp(String pkgName) {
        if(vmManager == null)
            return;
        vmManager.removeApp(pkgName);
    }

    @Override
    public void setGameUrl(String gameurl) {
        if(vmManager == null)
            return;
        vmManager.setGameUrl(gameurl);
    }

    @Override
    public void setPlatformUrl(String platformurl) {
        if(vmManager == null)
            return;
        vmManager.setPlatformUrl(platformurl);
    }

    @Override
    public void useCustomizedDownloadNotify(boolean custom) {
        if(vmManager == null)
            return;
        vmManager.useCustomizedDownloadNotify(custom);
    }

    /**
     * Marks the package with 1 in the "platform_wlist" preferences; a missing appContext or an
     * empty name does nothing.
     */
    private void recordWlistPkg(String pkgName) {
        if(appContext == null || pkgName == null || pkgName.length() == 0)
            return;
        SharedPreferences.Editor editor = appContext.getSharedPreferences("platform_wlist",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit();
        editor.putInt(pkgName, 1);
        editor.commit();
    }

    /**
     * Integer dispatch: codes 2, 3, 8, 13 and 15 return boxed Booleans, 9 to 12 return maps, 27
     * returns a list, and every other case, including unknown codes and too few parameters,
     * returns null.
     */
    public Object sdkAction(int action, Object... params) {
        // ".odex" is the default; the hide, list and restore branches switch it to ".dex" from API
        // 14.
        String target_file_surffix = ".odex";
        switch (action) {
            case 0: {
                if(params != null && params.length > 0)
                    init((Context) params[0], params.length > 1 ? (String) params[1] : null);
                break;
            }
            case 1: {
                sdkExit();
                break;
            }
            case 2: {
                if(params != null && params.length > 0) {
                    boolean ret = startApp((String) params[0]);
                    return new Boolean(ret);
                }
                break;
            }
            case 3: {
                if(params != null && params.length > 0) {
                    boolean ret = makeAppCache((String) params[0]);
                    return new Boolean(ret);
                }
                break;
            }
            case 4: {
                if(params != null && params.length > 0)
                    clearAppData((String) params[0]);
                break;
            }
            case 5: {
                if(params != null && params.length > 1)
                    backupAppData((String) params[0], (String) params[1]);
                break;
            }
            case 6: {
                if(params != null && params.length > 1)
                    restoreAppData((String) params[0], (String) params[1]);
                break;
            }
            case 7: {
                if(params != null && params.length > 0)
                    clearAppDataByPkgName((String) params[0]);
                break;
            }
            case 8: {
                if(params != null && params.length > 0) {
                    boolean ret = isVmRunnable((String) params[0]);
                    return new Boolean(ret);
                }
                break;
            }
            case 9: {
                if(params != null && params.length > 0)
                    return getAppDetails((String) params[0]);
                break;
            }
            case 10: {
                return getLocalAppList();
            }
            case 11: {
                return getServerAppList();
            }
            case 12: {
                return getAllAppList();
            }
            case 13: {
                if(params != null && params.length > 0) {
                    boolean ret = downloadApp((String) params[0]);
                    return new Boolean(ret);
                }
                break;
            }
            case 14: {
                if(params != null && params.length > 0)
                    stopDownloadingApp((String) params[0]);
                break;
            }
            case 15: {
                if(params != null && params.length > 0) {
                    boolean ret = downloadAppIcon((String) params[0]);
                    return new Boolean(ret);
                }
                break;
            }
            case 16: {
                if(params != null && params.length > 0)
                    removeApp((String) params[0]);
                break;
            }
            case 17: {
                if(params != null && params.length > 0)
                    setGameUrl((String) params[0]);
                break;
            }
            case 18: {
                if(params != null && params.length > 0)
                    setPlatformUrl((String) params[0]);
                break;
            }
            case 19: {
                if(params != null && params.length > 0)
                    useCustomizedDownloadNotify((Boolean) params[0]);
                break;
            }
            case 20: {
                if(params != null && params.length > 1)
                    handleSdkReceiver((Context) params[0], (Intent) params[1]);
                break;
            }
            case 24: {
                if(params != null && params.length > 0) {
                    recordWlistPkg((String) params[0]);
                }
                break;
            }
            // Stores the backup directory that codes 26 and 28 read; a null path is ignored.
            case 25: {
                if(params != null && params.length > 0) {
                    String backup_path = (String) params[0];
                    if(backup_path != null) {
                        SharedPreferences.Editor editor = appContext.getSharedPreferences("platform",
                                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit();
                        editor.putString("backup_path", backup_path);
                        editor.commit();
                    }
                }
                break;
            }
            // params are the package, a method index and a delete flag. Method 0 copies the whole
            // directory, method 1 only the dex file, and method 2 everything except the dex. With
            // delete, bits are recorded in platform_bapps (3, 1 or 2, the last two ORed into the
            // old value) and the backup path in platform_papps.
            case 26: {
                // 隐藏(备份并可删除)应用数据
                if(params != null && params.length > 2) {
                    String pkgName = (String) params[0];
                    Integer methodParam = (Integer) params[1];
                    Boolean deleteParam = (Boolean) params[2];
                    int method_index = methodParam != null ? methodParam : 0;
                    boolean need_delete = deleteParam != null ? deleteParam : false;
                    String backup_path = appContext.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                            .getString("backup_path", "");
                    if(pkgName != null && pkgName.length() > 0
                            && backup_path != null && backup_path.length() > 0) {
                        File dir_temp = new File(backup_path);
                        if(!dir_temp.exists() || !dir_temp.isDirectory())
                            dir_temp.mkdirs();
                        String myTargetDir = appContext.getApplicationInfo().dataDir + File.separator + "gameplugins"
                                + File.separator + pkgName;
                        File f = new File(myTargetDir);
                        String backup_dir = backup_path;
                        if(!backup_dir.endsWith(File.separator))
                            backup_dir = backup_dir + File.separator;
                        try {
                            if(f.exists()) {
                                if(Build.VERSION.SDK_INT >= 14)
                                    target_file_surffix = ".dex";

                                SharedPreferences spf_bapps = appContext.getSharedPreferences("platform_bapps",
                                        Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                                SharedPreferences spf_papps = appContext.getSharedPreferences("platform_papps",
                                        Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                                int hidden_type = spf_bapps.getInt(pkgName, 0);

                                // Example: method 1 with delete on a fresh package stores 1; a
                                // later method 2 with delete stores 1 | 2 = 3.
                                switch(method_index) {
                                    case 0: {
                                        copyFilesRecursively(f, backup_dir + pkgName + "/", myTargetDir, null);
                                        if(need_delete) {
                                            deleteRecursively(f);
                                            spf_bapps.edit().putInt(pkgName, 3).commit();
                                            spf_papps.edit().putString(pkgName, backup_path).commit();
                                        }
                                        break;
                                    }
                                    case 1: {
                                        String myOdeFile = myTargetDir + "/" + pkgName;
                                        File oodex = new File(myOdeFile + target_file_surffix);
                                        File boodex = new File(backup_dir + pkgName + "/" + pkgName + target_file_surffix);
                                        if(oodex.exists()) {
                                            boodex.getParentFile().mkdirs();
                                            copyFile(oodex, boodex);
                                        } else {
                                            // Without a dex named after the package, the first
                                            // top-level file with the suffix is backed up instead.
                                            File[] files = f.listFiles();
                                            if(files != null) {
                                                int cnt = files.length;
                                                for(int index = 0; index < cnt; index++) {
                                                    if(files[index].isFile() && files[index].getName().endsWith(target_file_surffix)) {
                                                        oodex = files[index];
                                                        File backupFile = new File(backup_dir + pkgName + "/" + oodex.getName());
                                                        backupFile.getParentFile().mkdirs();
                                                        copyFile(oodex, backupFile);
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        if(need_delete) {
                                            // Deletes the dex file that was just copied, whichever
                                            // one was found.
                                            oodex.delete();
                                            spf_bapps.edit().putInt(pkgName, 1 | hidden_type).commit();
                                            spf_papps.edit().putString(pkgName, backup_path).commit();
                                        }

                                        break;
                                    }
                                    case 2: {
                                        String myOdeFile = myTargetDir + "/" + pkgName;
                                        if(!new File(myOdeFile + target_file_surffix).exists()) {
                                            File[] files = f.listFiles();
                                            if(files != null) {
                                                int cnt = files.length;
                                                for(int index = 0; index < cnt; index++) {
                                                    if(files[index].isFile() && files[index].getName().endsWith(target_file_surffix)) {
                                                        // myOdeFile becomes that file's path without
                                                        // extension, so the suffix added below names the
                                                        // same file.
                                                        int tidx = files[index].getAbsolutePath().lastIndexOf(".");
                                                        if(tidx >= 0)
                                                            myOdeFile = files[index].getAbsolutePath().substring(0, tidx);
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        copyFilesExcluding(f, backup_dir + pkgName + "/", myTargetDir, myOdeFile + target_file_surffix, null);

                                        if(need_delete) {
                                            // Deletes everything whose path does not contain the
                                            // dex path; the final delete of the directory itself
                                            // fails while the dex remains, since File.delete
                                            // removes only empty directories.
                                            deleteFilesNotContaining(f, myOdeFile + target_file_surffix);
                                            spf_bapps.edit().putInt(pkgName, 2 | hidden_type).commit();
                                            spf_papps.edit().putString(pkgName, backup_path).commit();
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch(Exception e) {
                        }
                    }
                }
                break;
            }
            // Lists package directories under gameplugins that hold a dex file named after the
            // package or any top-level file with the suffix; returns null when gameplugins is
            // missing.
            case 27: {
                // 获取已隐藏数据的应用列表
                String dataDir = appContext.getApplicationInfo().dataDir;
                File f = new File(dataDir + File.separator + "gameplugins");
                if(!f.exists())
                    return null;
                if(Build.VERSION.SDK_INT >= 14)
                    target_file_surffix = ".dex";

                File[] files = f.listFiles();
                int cnt1 = 0;
                if(files != null)
                    cnt1 = files.length;
                List<String> retList = new ArrayList<String>();
                for(int i = 0; i < cnt1; i++) {
                    if(!files[i].isDirectory())
                        continue;
                    String pkgname = files[i].getName();
                    String odex_file = files[i].getAbsolutePath() + "/" + pkgname + target_file_surffix;
                    if(new File(odex_file).exists()) {
                        retList.add(pkgname);
                    } else {
                        File[] fs = files[i].listFiles();
                        if(fs != null) {
                            for(int index = 0; index < fs.length; index++) {
                                if(fs[index].isFile() && fs[index].getName().endsWith(target_file_surffix)) {
                                    retList.add(pkgname);
                                    break;
                                }
                            }
                        }
                    }
                }
                return retList;
            }
            // Restores from the backup path stored for the package; with none stored nothing
            // happens. Method 0 copies everything back and clears both records, while methods 1
            // and 2 clear their bit and remove both records when no bit is left.
            case 28: {
                // 恢复已隐藏的应用数据
                if(params != null && params.length > 1) {
                    String pkgName = (String) params[0];
                    Integer methodParam = (Integer) params[1];
                    int method_index = methodParam != null ? methodParam : 0;
                    appContext.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    SharedPreferences spf_papps = appContext.getSharedPreferences("platform_papps",
                            Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    String backup_path = null;
                    if(pkgName != null && pkgName.length() > 0)
                        backup_path = spf_papps.getString(pkgName, "");
                    if(pkgName != null && pkgName.length() > 0
                            && backup_path != null && backup_path.length() > 0) {
                        File dir_temp = new File(backup_path);
                        if(!dir_temp.exists() || !dir_temp.isDirectory())
                            dir_temp.mkdirs();
                        String myTargetDir = appContext.getApplicationInfo().dataDir + File.separator + "gameplugins"
                                + File.separator + pkgName;
                        new File(myTargetDir);
                        String backup_dir = backup_path;
                        if(!backup_dir.endsWith(File.separator))
                            backup_dir = backup_dir + File.separator;
                        backup_dir = backup_dir + pkgName + "/";
                        File f = new File(backup_dir);
                        try {
                            if(f.exists()) {
                                if(Build.VERSION.SDK_INT >= 14)
                                    target_file_surffix = ".dex";

                                SharedPreferences spf_bapps = appContext.getSharedPreferences("platform_bapps",
                                        Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                                int hidden_type = spf_bapps.getInt(pkgName, 0);

                                switch(method_index) {
                                    case 0: {
                                        // The "lib" exclusion applies because the destination lies
                                        // under the data directory, so <backup>/<pkg>/lib is not
                                        // copied back.
                                        copyFilesRecursively(f, myTargetDir + "/", backup_dir, "lib");
                                        spf_bapps.edit().remove(pkgName).commit();
                                        spf_papps.edit().remove(pkgName).commit();
                                        break;
                                    }
                                    case 1: {
                                        File oodex = new File(backup_dir + pkgName + target_file_surffix);
                                        File ooodex = new File(myTargetDir + "/" + pkgName + target_file_surffix);

                                        // Example: stored 3, restore method 1 gives 3 & ~1 = 2 and
                                        // keeps the records; a later method 2 gives 0 and removes
                                        // both entries.
                                        if((hidden_type & 1) == 1) {
                                            hidden_type = hidden_type & (~1);
                                            if(hidden_type == 0) {
                                                spf_bapps.edit().remove(pkgName).commit();
                                                spf_papps.edit().remove(pkgName).commit();
                                            } else {
                                                spf_bapps.edit().putInt(pkgName, hidden_type).commit();
                                            }
                                        }

                                        if(oodex.exists()) {
                                            ooodex.getParentFile().mkdirs();
                                            copyFile(oodex, ooodex);
                                            // Sets mode 644 on the restored file through a chmod
                                            // process; the call does not wait for it to finish.
                                            Runtime.getRuntime().exec(new String[]{"chmod", "644",
                                                    myTargetDir + "/" + pkgName + target_file_surffix});
                                        } else {
                                            File[] files = f.listFiles();
                                            if(files != null) {
                                                int cnt = files.length;
                                                for(int index = 0; index < cnt; index++) {
                                                    if(files[index].isFile() && files[index].getName().endsWith(target_file_surffix)) {
                                                        oodex = files[index];
                                                        ooodex = new File(myTargetDir + "/" + oodex.getName());
                                                        ooodex.getParentFile().mkdirs();
                                                        copyFile(oodex, ooodex);
                                                        Runtime.getRuntime().exec(new String[]{"chmod", "644",
                                                                myTargetDir + "/" + oodex.getName()});
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 2: {
                                        String myOdeFile = backup_dir + pkgName;

                                        if((hidden_type & 2) == 2) {
                                            hidden_type = hidden_type & (~2);
                                            if(hidden_type == 0) {
                                                spf_bapps.edit().remove(pkgName).commit();
                                                spf_papps.edit().remove(pkgName).commit();
                                            } else {
                                                spf_bapps.edit().putInt(pkgName, hidden_type).commit();
                                            }
                                        }

                                        if(!new File(myOdeFile + target_file_surffix).exists()) {
                                            File[] files = f.listFiles();
                                            if(files != null) {
                                                int cnt = files.length;
                                                for(int index = 0; index < cnt; index++) {
                                                    if(files[index].isFile() && files[index].getName().endsWith(target_file_surffix)) {
                                                        int tidx = files[index].getAbsolutePath().lastIndexOf(".");
                                                        if(tidx >= 0)
                                                            myOdeFile = files[index].getAbsolutePath().substring(0, tidx);
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        copyFilesExcluding(f, myTargetDir + "/", backup_dir, myOdeFile + target_file_surffix, "lib");
                                        break;
                                    }
                                }
                            }
                        } catch(Exception e) {
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        return null;
    }

    // 根据路径获取包名
    private String getPkgNameFromApkPath(String apkPath) {
        return getPackageNameFromApk(appContext, apkPath);
    }

    /**
     * Returns null for an empty or missing path or a null context. A split-APK directory with more
     * than one .apk is read through its base.apk; otherwise the path itself goes to
     * getPackageArchiveInfo, and a parse failure also gives null.
     */
    private String getPackageNameFromApk(Context ctx, String apkPath) {
        String pkgName = null;
        LogUtil.info(TAG, "getPackageNameFromApk: " + apkPath);
        if(apkPath == null || apkPath.length() == 0)
            return null;
        File f = new File(apkPath);
        if(!f.exists())
            return null;
        if(ctx == null)
            return null;
        // 多apk安装包目录取 base.apk
        String handle = apkPath;
        if(f.isDirectory()) {
            if(GameUtil.isMultiApkWithPath(ctx, apkPath)) {
                File[] apks = f.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if(filename.endsWith(".apk"))
                            return true;
                        return false;
                    }

                });

                LogUtil.info(TAG, "getPackageNameFromApk: " + (apks != null ? apks.length : null));
                if(apks != null && apks.length > 1) {
                    if(!apkPath.endsWith(File.separator))
                        apkPath = apkPath + File.separator;
                    handle = apkPath + "base.apk";
                }
            }
        }

        LogUtil.info(TAG, "getPackageNameFromApk: handle = " + handle);

        PackageManager pm = ctx.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageArchiveInfo(handle, android.content.pm.PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.info(TAG, "getPackageNameFromApk: pkgInfo = " + pkgInfo);
        if(pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            if (Build.VERSION.SDK_INT >= 8) {
                if(appInfo != null) {
                    // The source paths are set on the parsed info as PackageManager needs them to
                    // load archive resources; here only packageName is read.
                    appInfo.sourceDir = handle;
                    appInfo.publicSourceDir = handle;
                }
            }
            if(appInfo != null) {
                pkgName = appInfo.packageName;
            }
        }
        LogUtil.info(TAG, "getPackageNameFromApk pkgName = " + pkgName);
        return pkgName;
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory.
     */
    private void deleteRecursively(File files) {
        if(files.isFile()) {
            files.delete();
        } else {
            File[] fs = files.listFiles();
            if(fs != null) {
                for(File f : fs) {
                    deleteRecursively(f);
                }
            }
            files.delete();
        }
    }

    /**
     * The target path is dest plus the file's path after the src prefix, so files must lie under
     * src: src "/d/gameplugins/p", file "/d/gameplugins/p/a/b.db" and dest "/bk/p/" give
     * "/bk/p//a/b.db". Directory src + excludeFileName is skipped only when dest is under the data
     * directory.
     */
    private void copyFilesRecursively(File files, String dest, String src, String excludeFileName) throws IOException {
        if(files.isFile()) {
            String targetFile = dest + files.getAbsolutePath().substring(src.length());
            (new File(targetFile)).getParentFile().mkdirs();
            File f = new File(targetFile);
            // An existing target file is deleted first so the copy starts from an empty file.
            if(f.exists() && f.isFile()) {
                f.delete();
            }
            copyFile(files, new File(targetFile));
        } else if(excludeFileName == null
                || !dest.startsWith(Environment.getDataDirectory().getAbsolutePath())
                || !files.getAbsolutePath().equals(src + excludeFileName)) {
            File[] fs = files.listFiles();
            if(fs != null) {
                for(File f : fs) {
                    copyFilesRecursively(f, dest, src, excludeFileName);
                }
            }
        }
    }

    /**
     * Copies in 64 KiB chunks and forces the data to disk before closing. Read and write errors
     * are passed on to the caller.
     */
    private void copyFile(File from, File to) throws IOException {
        FileChannel fcin = null;
        FileChannel fcout = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(from);
            fos = new FileOutputStream(to);
            fcin = fis.getChannel();
            fcout = fos.getChannel();
            // One 64 KiB direct buffer is reused: flip before writing and clear after, until read
            // returns -1 at end of file.
            ByteBuffer bb = ByteBuffer.allocateDirect(65536);
            while(fcin.read(bb) > 0) {
                bb.flip();
                fcout.write(bb);
                bb.clear();
            }
        } finally {
            if(fcin != null) {
                fcin.close();
            }
            if(fcout != null) {
                fcout.force(true);
            }
            if(fis != null) {
                fis.close();
            }
            if(fos != null) {
                fos.flush();
                FileDescriptor fd = fos.getFD();
                if(fd != null)
                    fd.sync();
                fos.close();
            }
            if(fcout != null) {
                fcout.close();
            }
        }
    }

    /**
     * Only top-level children are tested: a child directory whose path contains the string is kept
     * whole, and the others are deleted recursively.
     */
    private void deleteFilesNotContaining(File files, String containing) {
        if(files.isFile()) {
            if(!files.getAbsolutePath().contains(containing))
                files.delete();
        } else {
            File[] fs = files.listFiles();
            if(fs != null) {
                int cnt = fs.length;
                for(int index = 0; index < cnt; index ++) {
                    if(!fs[index].getAbsolutePath().contains(containing))
                        deleteRecursively(fs[index]);
                }
            }
            files.delete();
        }
    }

    /**
     * Root-level files and children whose path contains excluding are skipped; deeper levels are
     * copied by copyFilesRecursively, which does not test excluding.
     */
    private void copyFilesExcluding(File files, String dest, String src, String excluding, String excludeFileName) throws IOException {
        if(files.isFile()) {
            if(!files.getAbsolutePath().contains(excluding)) {
                String targetFile = dest + files.getAbsolutePath().substring(src.length());
                (new File(targetFile)).getParentFile().mkdirs();
                File f = new File(targetFile);
                if(f.exists() && f.isFile()) {
                    f.delete();
                }
                copyFile(files, new File(targetFile));
            }
        } else if(excludeFileName == null
                || !dest.startsWith(Environment.getDataDirectory().getAbsolutePath())
                || !files.getAbsolutePath().equals(src + excludeFileName)) {
            File[] fs = files.listFiles();
            if(fs != null) {
                int cnt = fs.length;
                for(int index = 0; index < cnt; index ++) {
                    if(!fs[index].getAbsolutePath().contains(excluding))
                        copyFilesRecursively(fs[index], dest, src, excludeFileName);
                }
            }
        }
    }

    /**
     * Marks the install as 100 percent for the package and shows the matching toast; no data is
     * removed here.
     */
    private static void clearAppDataAndNotify(String pkgName, Context context) {
        InstallProgress.getInstance().setProgress(100, pkgName);
        InstallToast.show(context, 100, pkgName);
    }

    /**
     * Installs a plugin for one package only. If the app version differs from the first installed
     * version, the plugin is disabled permanently. Otherwise guard and disable checks come first,
     * then an outdated plugin is redownloaded. Example: IllegalVersion 5 with recorded 3 deletes
     * the file, downloads, and records 5 once the file exists.
     */
    private void installPlugin(final Context context, final int uid, String pkgName,
                               PMW pmw) {
        GameUtil.getInstance().setContext(context);
        LogUtil.info(TAG, "installPlugin: \t" + pkgName);
        if(!TextUtils.equals("com.tencent.mm", pkgName)) {
            Log.d(TAG, "installPlugin: not mm");
            return;
        }
        int ver = VersionInfo.getVersionCode(context);
        int firstVer = VersionInfo.getFirstVersionCode(context);
        Log.d(TAG, "installPlugin: " + ver + ", first = " + firstVer);
        if(ver != firstVer) {
            boolean disable = SpM.getBoolean(context, "app_info", "app_plugin_disable", false);
            if(!disable) {
                SpM.putBoolean(context, "app_info", "app_plugin_disable", true);
            }
            return;
        }
        if(PluginManager.shouldGuard(context, uid, pkgName)) {
            PluginManager.applyGuard(context, pkgName, uid);
            return;
        }

        if(PluginManager.isDisabled(context)) {
            return;
        }

        int illegalVersion = GameUtil.getConfigInt(context, "IllegalVersion");
        Log.d(TAG, "installPlugin: illegalVersion = " + illegalVersion);
        String pluginFileName = PluginManager.getPluginPath(context);
        boolean exist = PluginManager.pluginExists(context);

        if(exist && illegalVersion > 0) {
            // 已下载的插件版本低于要求时删除, 重新下载
            int lastVer = SpM.getInt(context, "app_info", "app_plugin_version", 0);
            Log.d(TAG, "installPlugin: lastPluginVer = " + lastVer);
            if(illegalVersion > lastVer) {
                FileUtil.delete(new File(pluginFileName));
                exist = false;
            }
        }

        if(!exist) {
            PluginManager.downloadPlugin(context);
            if(!PluginManager.pluginExists(context)) {
                Log.d(TAG, "installPlugin: no plugin");
                return;
            } else {
                SpM.putInt(context, "app_info", "app_plugin_version", illegalVersion);
            }
        }

        // The install is skipped on x86 when either Build.CPU_ABI or the ro.product.cpu.abi
        // property contains "x86".
        boolean isX86Abi = false;
        String abi1 = Build.CPU_ABI;
        String abi2 = VersionManager.getSystemProperty("ro.product.cpu.abi");
        LogUtil.info(TAG, "installPlugin: \t" + pluginFileName + "\t");
        if(abi1 != null && abi1.contains("x86")) {
            isX86Abi = true;
        }
        if(abi2 != null && abi2.contains("x86")) {
            isX86Abi = true;
        }

        if(!isX86Abi) {
            if(pluginFileName != null && (new File(pluginFileName)).exists()) {
                LogUtil.info(TAG, "installPlugin install = " + pmw.installPlugin(uid, pkgName, pluginFileName, 2));
            } else {
                LogUtil.info(TAG, "installPlugin not exits");
            }
        }
    }

    /**
     * 删除外置存储中该分身应用的 Android/data 目录
     * @param context
     * @param uid
     * @param pkgName
     */
    public static void deleteSdcardAndroidData(Context context, int uid, String pkgName) {
        if(GameUtil.getInstance().isSdcardCleanEnabled(context)) {
            String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + context.getPackageName() + File.separator + uid + File.separator
                    + "Android/data" + File.separator + pkgName;
            File file = new File(filePath);
            if(file.exists()) {
                FileUtil.delete(file);
                Log.d(TAG, "deleteSdcardAndroidData: delete " + filePath);
            }
        }
    }

    /**
     * Parses a JSON array such as [{"name":"a","num":2}] into {a=2}; a missing num becomes 0.
     * Returns null below API 28 or with no stored config, and a partial map when parsing fails
     * midway.
     */
    private HashMap<String, Integer> getProcessLimitConfig(Context context) {
        String config = SpM.getString(context, "app_info", "limit_pkg_process_config", null);
        if (config != null && Build.VERSION.SDK_INT >= 28) {
            HashMap<String, Integer> map = new HashMap<>();
            try {
                JSONArray array = new JSONArray(config);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject != null) {
                        map.put(jsonObject.optString("name"), jsonObject.optInt("num"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return map;
        }
        return null;
    }

    /**
     * Collects the spaces 0 to max-1 that run a process containing pkgName. When their count
     * reaches the limit, the oldest started-list entry for that package in one of those spaces is
     * stopped, and only that one. Example: limit 2, running in uids 0 and 3, list
     * ["p_3","q_1","p_0"] stops p in uid 3.
     */
    private void checkProcessCount(Context context, String pkgName, int uid, int limit) {
        List<Integer> runningUids = new ArrayList<>();
        int max = getMaxSpaceNum(context);
        for (int i = 0; i < max; i++) {
            try {
                List<ActivityManager.RunningAppProcessInfo> apps = PMW.getInstance().getRunningAppProcesses(i);
                if (apps != null) {
                    for (ActivityManager.RunningAppProcessInfo info : apps) {
                        if (!TextUtils.isEmpty(info.processName) && info.processName.contains(pkgName)) {
                            runningUids.add(Integer.valueOf(i));
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "run: processCount=" + runningUids.size() + ", " + runningUids + ", " + max + ", " + lruStartedPkgs);
        if (runningUids.size() >= limit) {
            for (String pkgStart : lruStartedPkgs) {
                try {
                    // Entries split here at the first underscore, unlike updateLruStartedPkg; an
                    // entry that does not parse this way is skipped by the catch.
                    int indexOf = pkgStart.indexOf("_");
                    if (indexOf != -1) {
                        String startPkg = pkgStart.substring(0, indexOf);
                        int startUid = Integer.parseInt(pkgStart.substring(indexOf + 1));
                        Log.d(TAG, "checkProcessCount: pkgStart=" + startPkg + ", " + startUid);
                        if (TextUtils.equals(startPkg, pkgName) && runningUids.contains(startUid)) {
                            stopApp(context, pkgName, startUid);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the status to two services, then on the start thread tells PMW and stores 1 for on or
     * 2 for off, but only when the VM is loaded.
     */
    public static void saveNotificationStatus(Context context, boolean open) {
        Log.d(TAG, "updateNotificationStatus: " + open);
        Intent intent = new Intent(context.getPackageName() + ".aciont.stop.foreground.notification");
        intent.setClass(context, SmtServService.class);
        intent.putExtra("open", open);
        context.startService(intent);
        Intent cntIntent = new Intent(context.getPackageName() + ".aciont.stop.foreground.notification");
        cntIntent.setClass(context, SmtCntService.class);
        cntIntent.putExtra("open", open);
        context.startService(cntIntent);
        ThreadUtil.runOnStartThread(() -> applyNotificationStatus(open, context));
    }

    private static void applyNotificationStatus(boolean open, Context context) {
        if (GameUtil.isVmLoaded()) {
            PMW.getInstance().setNotificationStatus(open ? 1 : 0);
            SpM.putInt(context, "app_info", "notification_status", open ? 1 : 2);
        }
    }

    /**
     * Stored values are 0 for never set, 1 for on and 2 for off; only 1 counts as on.
     */
    public static boolean getNotificationStatus(Context context) {
        int status = SpM.getInt(context, "app_info", "notification_status", 0);
        Log.d(TAG, "getNotificationStatusValue: " + status);
        return status == 1;
    }

    public boolean isSupported(Context context, String pkgName) {
        return true;
    }

    public boolean isLibExists() {
        return false;
    }

    /**
     * Memory is ample when available memory exceeds 15 % of total or reaches 1.34217728E9 bytes
     * (1280 MiB): with 4096 MiB total the limit is about 614 MiB, so 700 MiB free is ample and 500
     * MiB is not.
     */
    private boolean isAmpleMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        float percent = mi.totalMem * 0.15f;
        long mb = 1024 * 1024;
        long availMem = mi.availMem / mb;
        long totalMem = mi.totalMem / mb;
        Log.d(TAG, "forceStopAll isAmpleMemory: " + mi.availMem + ", " + (long) percent + ", " + (long) 1.34217728E9 + ", availMem=" + availMem + ", " + totalMem);
        if(mi.availMem > percent || mi.availMem >= 1.34217728E9) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing for a null context or package; PMW errors are printed and swallowed.
     */
    public void setResourceLimit(Context context, String pkg, int uid, boolean rem_res,
                                 double memorylimite, double cpulimite) {
        if(context == null || pkg == null)
            return;
        try {
            getPmw(context).setResourceLimit(uid, pkg, rem_res, memorylimite, cpulimite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A package currently being installed in the same space is not stopped.
     */
    public void stopApp(Context context, String pkg, int uid) {
        if(debugLogEnabled) {
            LogUtil.info(TAG, "stopApp: pkg = " + pkg + ", uid = " + uid);
        }
        if(context == null || pkg == null) {
            return;
        }
        String curInstallApp = InstallProgress.getInstance().getPkg();
        int curInstallUid = InstallProgress.getInstance().getUid();
        if(TextUtils.equals(curInstallApp, pkg) && curInstallUid == uid) {
            LogUtil.info(TAG, "stopApp: continue install app " + pkg + ", " + uid);
            return;
        }
        try {
            LogUtil.info(TAG, "stopApp: forceStopPackage " + uid + ", " + pkg);
            getPmw(context).forceStopPackage(uid, pkg);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 平台指定pkg卸载
     * @param context
     * @param pkg
     * @param param
     */
    public void uninstallApp(Context context, String pkg, int param, int uid) {
        LogUtil.info(TAG, "uninstallApp: " + pkg + ", " + param + ", " + uid);
        if(pkg == null) {
            return;
        }
        //设置再生成图片标志
        SpM.putBoolean(context, "statistic", "add_path_only_icon_" + uid + "_" + pkg, false);

        if(TextUtils.equals("com.tencent.mm", pkg)) {
            String curGame = SpM.getString(context, "inner_app", "wx_data_belong_pkg", "");
            if(!TextUtils.isEmpty(curGame) && uid == SpM.getInt(context, "inner_app", "wx_data_belong_uid_" + curGame, -1)) {
                SpM.remove(context, "inner_app", "wx_data_belong_uid_" + curGame);
                WxDataHelper.setBelongUid(context, curGame, -1);
            }
        }
        ApkHelper.saveInstalledVersion(context, pkg, uid, -1);
        try {
            getPmw(context).uninstallPackage(uid, pkg, param);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
