/*
 * Collects helpers for a host that installs copies of device apps into numbered spaces (uids) and
 * runs them through VmManager. Version, signature and APK-path lookups go through
 * PackageManagerHelper first and fall back to values kept in SharedPreferences files such as
 * platform, app_info, ext_app_info and ext_pay_app_info, where engine and space lists are stored
 * as ";"-separated "<pkg>_<id>" strings. Icons and count badges are drawn into bitmaps held in a
 * shared LruCache or a plain map. VM setup runs once under LOCK and sets the static vmLoaded flag
 * that repair and import code checks, while imports of login and GMS-related apps and repairs hand
 * APK paths to ApkInstaller. Instance methods that read the singleton's context field need
 * getInstance followed by setContext (or attachActivity) to have run first.
 */
package com.welrilio.wfx.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.collection.LruCache;
import androidx.core.content.FileProvider;

import com.android.app.content.avds.splash.SplashManager;
import com.android.versioninfo.VersionHelper;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.network.NetworkUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PermissionHelper;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ToolUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.LaunchPlaceholder;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.launch.AbiManager;
import com.welrilio.wfx.launch.ActivityReadyHelper;
import com.welrilio.wfx.launch.AppListHelper;
import com.welrilio.wfx.app.launch.Arm64Manager;
import com.welrilio.wfx.launch.ClickUrlActivity;
import com.welrilio.wfx.launch.ContextHolder;
import com.galtenor.kxqp.receiver.ExtReceiver;
import com.welrilio.wfx.launch.FacebookLoginSdk;
import com.welrilio.wfx.launch.InstallStateUtil;
import com.welrilio.wfx.launch.PayUtil;
import com.welrilio.wfx.launch.QqLoginSdk;
import com.welrilio.wfx.app.launch.ReinstallChecker;
import com.welrilio.wfx.launch.SpHelper;
import com.welrilio.wfx.launch.SplashActivity;
import com.welrilio.wfx.launch.TwitterLoginSdk;
import com.welrilio.wfx.app.launch.VipDialogHelper;
import com.welrilio.wfx.launch.VipStatusHelper;
import com.welrilio.wfx.launch.WxLoginSdk;
import com.welrilio.wfx.app.storage.ApkStorage;
import com.welrilio.wfx.app.config.AppPackageConfig;
import com.welrilio.wfx.app.vm.VmManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mixes static helpers with a lazily created singleton; the instance side keeps one context and
 * one AppConfigManager, so instance methods such as getSelfPid, copyInstalledApk, getCqid and
 * onVmLoaded work on whatever context setContext last stored.
 */
public class GameUtil extends BaseUtil {

    private static final String TAG = "GameUtil";

    /**
     * Monitor for VM setup: initVmInternal tests vmLoaded once without it and again inside it, so
     * only one thread runs the VmManager initialization while others wait and then see the flag.
     */
    public static final Object LOCK = new Object();

    private static final String[] SPECIAL_PKGS = new String[]{
            "com.xiaomi.gamecenter.sdk.service",
            "com.meizu.gamecenter.service",
            "com.huawei.hwid",
            "com.google.android.gsf",
            "com.google.android.gms",
            "com.google.android.gsf.login",
            "com.google.android.backuptransport",
            "com.google.android.backup",
            "com.google.android.gms.policy_sidecar_o",
            "com.google.android.instantapps.supervisor"
    };

    /**
     * Packages for which addLoginApps, when called with selected true, removes the recommended
     * com.tencent.mobileqq entry of the same space and stops there.
     */
    public static final String[] WOLF_PKGS = new String[]{
            "com.wolf.plugin"
    };

    /**
     * Packages addGoogleApps imports into a space, in this order, and for which hasGmsMeta answers
     * false without reading any metadata.
     */
    public static final String[] WEARABLE_PKGS = new String[]{
            "com.google.android.wearable.app",
            "com.google.android.wearable.app.cn",
            "com.google.android.play.games",
            "com.android.vending"
    };

    /**
     * Packages matched by isSocialPkg; hasGmsMeta returns false for each of them without looking
     * up their metadata.
     */
    public static final String[] SOCIAL_PKGS = new String[]{
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.tencent.mobileqqi",
            "com.tencent.qqlite",
            "com.immomo.momo",
            "com.taobao.taobao",
            "com.smile.gifmaker",
            "com.anansimobile.city_ar",
            "com.mobike.mobikeapp",
            "com.soft.blued",
            "com.sdu.didi.psnger",
            "com.p1.mobile.putong",
            "com.whatsapp",
            "com.taobao.qianniu",
            "com.lingchat.lc",
            "com.baidu.netdisk",
            "com.qiyi.video",
            "com.sdu.didi.gsui",
            "com.alibaba.android.rimet",
            "jp.naver.line.android",
            "com.ztgame.bob",
            "com.facebook.katana",
            "com.yuedong.sport",
            "com.tvmining.yao8"
    };

    public static final List<String> ZUK_MODELS = Arrays.asList(new String[]{"ZUK Z2131"});

    /**
     * Entry i is the login activity a game must declare for LOGIN_PKGS[i] to be imported, so both
     * arrays must keep the same order and length. A "|" separates alternative class names of which
     * any one counts, a leading "." is made relative to the game's package, and isLoginSdkActivity
     * prefixes entries 3 and 5 with the game's package before checking.
     */
    public static final String[] LOGIN_ACTIVITIES = new String[]{
            "com.facebook.FacebookActivity",
            "com.twitter.sdk.android.core.identity.OAuthActivity",
            "com.evernote.client.android.login.EvernoteLoginActivity",
            ".wxapi.WXEntryActivity",
            ".login.QQSSOActivity|com.tencent.tauth.AuthActivity|.login.QQAuthActivity|com.tencent.connect.common.AssistActivity",
            ".ResultActivity",
            "com.weibo.game.sdk.core." + "SinaGameSDKActivity"
    };

    /**
     * Index-aligned with LOGIN_ACTIVITIES: addLoginApps imports LOGIN_PKGS[i] into the space when
     * slot i of the game matches and the package is on the device.
     */
    public static final String[] LOGIN_PKGS = new String[]{
            "com.facebook.katana",  //facebook,first match 'com.facebook.katana',if uninstall,the second will match 'com.facebook.orca'
            "com.twitter.android",
            "com.evernote",
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.taobao.taobao",
            "com.sina.weibo"
    };

    /**
     * Holds the LOGIN_PKGS entries followed by the WEARABLE_PKGS entries as its own literal, so it
     * does not follow later edits of either array.
     */
    public static final String[] LOGIN_PKGS_ALL = new String[]{
            "com.facebook.katana",
            "com.twitter.android",
            "com.evernote",
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.taobao.taobao",
            "com.sina.weibo",
            "com.google.android.wearable.app",
            "com.google.android.wearable.app.cn",
            "com.google.android.play.games",
            "com.android.vending"
    };

    /**
     * Ordered list that indexOfDefaultPkg and getDefaultPkg translate between package name and
     * position; reordering it changes the meaning of every index passed to or returned from them.
     */
    private static final String[] DEFAULT_PKGS = new String[]{
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.facebook.katana",
            "com.whatsapp"
    };

    /**
     * Fully qualified names of four login SDK classes, taken from the classes themselves so the
     * strings follow any rename of those classes.
     */
    private static final String[] LOGIN_SDK_CLASSES = new String[]{
            TwitterLoginSdk.class.getName(),
            QqLoginSdk.class.getName(),
            FacebookLoginSdk.class.getName(),
            WxLoginSdk.class.getName()
    };

    /**
     * Pixel size of rendered icons, where 0 means not yet resolved. Only getIconBitmap(Context,
     * ...) writes it, from the main_app_icon_size dimension or 168, and the other overloads fall
     * back to 168 while it is still 0.
     */
    private static int iconSize = 0;
    /**
     * Created lazily by getLruCache and shared by round icons (key name_size) and red badges (key
     * count as text).
     */
    private static LruCache<String, Bitmap> bitmapCache = null;

    /**
     * Plain map of white badges keyed by the count as text; createBadgeWhite only adds to it and
     * it has no size bound, so one bitmap stays per distinct count.
     */
    public static Map<String, Bitmap> bitmapCacheJ = new HashMap<>();

    private static int lastIndex = -1;

    /**
     * Usable bytes come from the directory itself or, for a file or a path that does not exist
     * yet, from its parent, so a planned output path can be checked before anything is created
     * there.
     */
    public static long getFreeSpace(File pathFile) {
        File parent = pathFile;
        if (!pathFile.isDirectory()) {
            parent = pathFile.getParentFile();
        }
        return parent.getFreeSpace();
    }

    /**
     * Reads versionName from an APK file without installing it. A directory is treated as a split
     * install and its base.apk is used; without one the directory path is parsed as is. Empty or
     * missing paths give "", and an archive that can't be parsed leaves the initial "0", since the
     * null PackageInfo ends in the catch.
     */
    public static String getApkVersionName(final Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return "";
        }
        File file = new File(apkPath);
        if (!file.exists()) {
            return "";
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return "";
            }
            for (File file1 : files) {
                //分包时取其中的base.apk
                if (file1.exists() && TextUtils.equals(file1.getName(), "base.apk")) {
                    apkPath = file1.getAbsolutePath();
                    logDebug("getApkVersionWithPath: multi apk");
                    break;
                }
            }
        }

        logDebug("getApkVersionWithPath: " + apkPath);
        String appVer = "0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
            appVer = packageInfo.versionName;
        } catch (Exception e) {
            Log.e(TAG, "getApkVersionWithPath: has exception = " + e.getMessage());
        }
        return appVer;
    }

    /**
     * Same lookup as getApkVersionName but for versionCode: -1 for an empty path, a missing file
     * or an empty directory, and 0 when the archive can't be parsed.
     */
    public static int getApkVersionCode(final Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return -1;
        }
        File file = new File(apkPath);
        if (!file.exists()) {
            return -1;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return -1;
            }
            for (File file1 : files) {
                //分包时取其中的base.apk
                if (file1.exists() && TextUtils.equals(file1.getName(), "base.apk")) {
                    apkPath = file1.getAbsolutePath();
                    logDebug("getApkVersionWithPath: multi apk");
                    break;
                }
            }
        }

        logDebug("getApkVersionWithPath: " + apkPath);
        int appVer = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
            appVer = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e(TAG, "getApkVersionWithPath: has exception = " + e.getMessage());
        }
        return appVer;
    }

    public static int getVersionCode(final Context context, String pkg) {
        return getVersionCode(context, pkg, false);
    }

    /**
     * Sources in order: the own package (unless ignoreInVm) comes from DualaidApkInfo; otherwise
     * the cached PackageInfo, fetched again with the flag true only for the own package. Without a
     * PackageInfo, packages in AppPackageConfig.APP_PKGS use the stored app_ver_<pkg> of app_info
     * and others VersionHelper; missing or non-positive fallbacks give 0, and any exception also
     * leaves 0.
     */
    public static int getVersionCode(final Context context, String pkg, boolean ignoreInVm) {
        if (!ignoreInVm && TextUtils.equals(pkg, context.getPackageName())) {
            return DualaidApkInfo.getApkVersion(context);
        }

        int appVer = 0;
        try {
            PackageInfo packageInfo = com.android.packagehelper.PackageManagerHelper.getCachedPackageInfo(context, pkg);
            if (packageInfo == null && TextUtils.equals(pkg, context.getPackageName())) {
                packageInfo = com.android.packagehelper.PackageManagerHelper.getPackageInfo(context, pkg, true);
            }
            if (packageInfo != null) {
                appVer = packageInfo.versionCode;
            } else {
                if (AppPackageConfig.APP_PKGS.contains(pkg)) {
                    appVer = SpHelper.getInt(context, "app_info", "app_ver_" + pkg, 0);
                    logDebug("getApkVersion from sp: " + pkg + ", " + appVer);
                    if (appVer <= 0) {
                        return 0;
                    }
                } else {
                    appVer = VersionHelper.getVersionCode(context, pkg);
                    if (appVer <= 0) {
                        return 0;
                    }
                }
            }
        } catch (Exception e) {
        }
        return appVer;
    }

    public static String getVersionName(final Context context, String pkg) {
        return getVersionName(context, pkg, false);
    }

    /**
     * Follows only the first two steps of getVersionCode; without a PackageInfo it returns "" and
     * has no stored fallback.
     */
    public static String getVersionName(final Context context, String pkg, boolean ignoreInVm) {
        if (!ignoreInVm && TextUtils.equals(pkg, context.getPackageName())) {
            return DualaidApkInfo.getApkVersionName(context);
        }

        String appVer = "";
        try {
            PackageInfo packageInfo = com.android.packagehelper.PackageManagerHelper.getCachedPackageInfo(context, pkg);
            if (packageInfo == null && TextUtils.equals(pkg, context.getPackageName())) {
                packageInfo = com.android.packagehelper.PackageManagerHelper.getPackageInfo(context, pkg, true);
            }
            if (packageInfo != null) {
                appVer = packageInfo.versionName;
            }
        } catch (Exception e) {
        }
        return appVer;
    }

    public static boolean isAppInstalled(final Context context, String pkg) {
        return isAppInstalled(context, pkg, false);
    }

    /**
     * Installed means PackageManagerHelper returns an ApplicationInfo. For
     * AppPackageConfig.APP_PKGS a positive stored version in app_info also counts, and then
     * getPackageInfo is called again with true while its result isn't used here. Exceptions are
     * logged and give false.
     */
    public static boolean isAppInstalled(final Context context, String pkg, boolean ignoreInVm) {
        boolean isInstalled = false;
        try {
            PackageInfo packageInfo = com.android.packagehelper.PackageManagerHelper.getPackageInfo(context, pkg, ignoreInVm);
            ApplicationInfo info = packageInfo == null ? null : packageInfo.applicationInfo;
            if (info != null) {
                isInstalled = true;
            } else {
                if (AppPackageConfig.APP_PKGS.contains(pkg)) {
                    int appVer = SpHelper.getInt(context, "app_info", "app_ver_" + pkg, 0);
                    logDebug("isAppInstalled from sp: " + pkg + ", " + appVer);
                    if (appVer > 0) {
                        isInstalled = true;
                    }
                    if (isInstalled) {
                        com.android.packagehelper.PackageManagerHelper.getPackageInfo(context, pkg, true);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isAppInstalled: exception = " + e.getMessage() + ", " + pkg);
        }
        return isInstalled;
    }

    /**
     * Adds the ccnt value of ext_app_info to each engine's <engine>_ccnt in ext_pay_app_info.
     * Example: ccnt 3 and two engines holding 2 and 4 give 9. Engines that aren't installed are
     * left out, because getMultiEnginePkgs(context) filters with isAppInstalled.
     */
    public static int getTotalCurrentCount(Context context) {
        int count = SpHelper.getInt(context, "ext_app_info", "ccnt", 0);
        logDebug("getTotalCurrentCountInEngines:0 count=" + count);
        for (String egnPkg : getMultiEnginePkgs(context)) {
            count += SpHelper.getInt(context, "ext_pay_app_info", egnPkg + "_ccnt", 0);
            logDebug("getTotalCurrentCountInEngines: count=" + count);
        }
        return count;
    }

    /**
     * Returns the larger of the stored and the manifest version and saves the manifest value when
     * it wins. Example: stored "5" and meta-data 7 give "7", written under
     * current_<fileName>_version; a stored "-1" or "0" always takes the manifest value, even -1. A
     * stored value that isn't an integer makes parseInt throw and is returned unchanged.
     * getCurrentVersion passes a key of the same current_<name>_version form, so reading and
     * saving meet.
     */
    public static String getCurrentVersionByKey(Context context, String fileName, String key, String tag) {

        String result = "-1";
        LogUtil.info("GameUtil", "getCurrentVersionByKey : " + fileName + "\t" + key + "\t" + tag);
        try {
            SharedPreferences sh = context.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
            result = sh.getString(key, "-1");
            if (Integer.parseInt(result) > 0) {
                int ver = getManifestVersion(context, tag);
                if (Integer.parseInt(result) < ver) {
                    result = String.valueOf(ver);
                    saveVersionToFile(context, result, fileName);
                }
            } else {
                result = String.valueOf(getManifestVersion(context, tag));
                saveVersionToFile(context, result, fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Own ApplicationInfo, loaded on the first getManifestVersion call and then kept for the life
     * of the process.
     */
    private static ApplicationInfo currApplicationInfo = null;

    /**
     * Reads an int meta-data entry named param from the own manifest. A missing entry gives -1,
     * and a missing metaData bundle or package info throws inside the try and also gives -1.
     */
    public static int getManifestVersion(Context context, String param) {
        int e = -1;

        try {
            if (currApplicationInfo == null) {
                PackageInfo packageInfo = com.android.packagehelper.PackageManagerHelper.getCachedPackageInfo(context, context.getPackageName());
                if (packageInfo == null) {
                    packageInfo = com.android.packagehelper.PackageManagerHelper.getPackageInfo(context, context.getPackageName(), true);
                }
                if (packageInfo != null) {
                    currApplicationInfo = packageInfo.applicationInfo;
                }
            }
            e = currApplicationInfo.metaData.getInt(param, -1);
        } catch (Exception exception) {
            logDebug(param + " e:" + exception);
        }

        return e;
    }

    /**
     * Writes synchronously with commit under current_<fileName>_version in the multi-process
     * platform file, the key getCurrentVersionByKey reads when reached through getCurrentVersion.
     */
    public static void saveVersionToFile(Context cxt, String version, String fileName) {
        LogUtil.info("GameUtil", "saveVersionToFileByKey  xml_key :" + fileName + "  result:" + version);
        SharedPreferences.Editor ed = cxt.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS).edit();
        ed.putString("current_" + fileName + "_version", version).commit();
    }

    /**
     * Passes version as the name part and key, parsed as an int, as the stored value, so the entry
     * becomes ral_curr_<version>_version = key; a key that isn't an integer is only logged and
     * nothing is stored.
     */
    public static void saveVersionToFile2(Context cxt, String version, String key) {

        try {
            saveRalVersion(cxt, version, Integer.parseInt(key));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Key ral_curr_<name>_version in the platform file; getRalJarVersion returns this entry
     * whenever it exists.
     */
    public static void saveRalVersion(Context cxt, String name, int version) {
        SharedPreferences.Editor ed = cxt.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS).edit();
        String storeName = "ral_curr_" + name + "_version";
        ed.putInt(storeName, version).commit();
    }

    /**
     * Resolves a default first: the current version string from getCurrentVersion, or the manifest
     * jar version when that string isn't a number or is -1. The stored
     * ral_curr_<processName>_version wins over the default whenever present. The call also points
     * the singleton's context at the given context.
     */
    public static int getRalJarVersion(Context context, String processName) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
        GameUtil gameUtil = GameUtil.getInstance();
        gameUtil.setContext(context);
        String storeName = gameUtil.getCurrentVersion(context, processName);
        int version = -1;
        try {
            version = Integer.parseInt(storeName);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getRalJarVersion: has exception = " + e.getMessage());
        }
        if (version == -1) {
            version = getManifestJarVersion(context, processName);
        }
        logDebug("getRalJarVersion: " + processName + ", " + version);
        storeName = "ral_curr_" + processName + "_version";
        return sharedPreferences.getInt(storeName, version);
    }

    /**
     * The meta-data name is ProcessInfo.getLibName(processName) followed by "Version", read as an
     * int through DualaidApkInfo.
     */
    public static int getManifestJarVersion(Context context, String processName) {
        String so = ProcessInfo.getLibName(processName);
        String param = so + "Version";
        logDebug("getManifestJarVersion: " + param);
        return DualaidApkInfo.getIntMetaData(context, param);
    }

    /**
     * Returns a hidden directory named after AppConfigManager's dir name, ending in a slash, on
     * external storage when ContextHolder.useExternalStorage allows it and under the app's data
     * dir otherwise. Example: dir name abc gives <dataDir>/.abc/. AppConfigManager is initialized
     * here only while its dir name is still empty.
     */
    public static String getDataDir(Context context) {
        AppConfigManager appConfigManager = AppConfigManager.getInstance();
        String dayDir = appConfigManager.getDirName();
        if (dayDir.length() == 0) {
            appConfigManager.init(context);
            dayDir = appConfigManager.getDirName();
        }

        String dataDir;
        if (ContextHolder.useExternalStorage(context)) {
            dataDir = Environment.getExternalStorageDirectory().toString() + "/." + dayDir + "/";
        } else {
            dataDir = context.getApplicationInfo().dataDir + "/." + dayDir + "/";
        }
        return dataDir;
    }

    public static String getAppDataDir(Context context) {
        return context.getApplicationInfo().dataDir + "/";
    }

    /**
     * Resolves the shared iconSize once per process, from the main_app_icon_size dimension when
     * that resource exists and 168 otherwise; later calls reuse the value even with another
     * context.
     */
    public static Bitmap getIconBitmap(Context context, Drawable drawable, String name, int size) {
        if (iconSize == 0) {
            if (context != null) {
                int iconSizeId = ResourceUtil.getResId(context, "main_app_icon_size");
                if (iconSizeId > 0) {
                    iconSize = (int) context.getResources().getDimension(iconSizeId);
                }
            }
            if (iconSize == 0) {
                iconSize = 168;
            }
        }
        return getIconBitmap(drawable, name, size, iconSize);
    }

    /**
     * Uses the resolved iconSize, or 168 while unresolved, without storing the fallback.
     */
    public static Bitmap getIconBitmap(Drawable drawable, String name, int size) {
        int iconSize = GameUtil.iconSize;
        if (iconSize == 0) {
            iconSize = 168;
        }
        return getIconBitmap(drawable, name, size, iconSize);
    }

    /**
     * size only forms the cache key name_size; the bitmap is always drawn at iconSize. A cache hit
     * skips rendering, so two calls with the same name and size but different drawables both get
     * the first bitmap.
     */
    public static Bitmap getIconBitmap(Drawable drawable, String name, int size, int iconSize) {
        if (drawable == null) {
            return null;
        }
        LruCache<String, Bitmap> cache = getLruCache();
        Bitmap bitmap;
        if (name != null) {
            bitmap = cache.get(name + "_" + size);
            if (bitmap != null) {
                return bitmap;
            }
        }
        bitmap = toRoundIcon(drawable, iconSize);
        if (bitmap != null) {
            cache.put(name + "_" + size, bitmap);
        }
        return bitmap;
    }

    /**
     * Returns the rounded-square rendering of toRoundIcon at the shared size, or at 168 while the
     * size is unresolved.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        int iconSize = GameUtil.iconSize;
        if (iconSize == 0) {
            iconSize = 168;
        }
        return toRoundIcon(drawable, iconSize);
    }

    /**
     * Renders any drawable into an iconSize square with rounded corners. BitmapDrawables reuse
     * their own bitmap, other drawables go through drawableToBitmap, and a null drawable, a
     * non-positive size or a null bitmap give null.
     */
    public static Bitmap toRoundIcon(Drawable drawable, int iconSize) {
        if (drawable == null || iconSize <= 0) {
            return null;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                bitmap = bitmapDrawable.getBitmap();
            } else {
                bitmap = drawableToBitmap(drawable);
            }
        } else {
            bitmap = drawableToBitmap(drawable);
        }

        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w < 0 || h < 0) {
            return null;
        }
        // Scales only down and only by width: a 192-wide bitmap at size 168 is scaled by 0.875,
        // while a 100-wide one stays at 1 and is stretched to the square when drawn.
        float scale = 1;
        if (iconSize < w) {
            scale = iconSize * 1.0f / w;
        }
        matrix.postScale(scale, scale);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);// 创建新的图片
        Rect rect = new Rect(0, 0, iconSize, iconSize);
        Bitmap output = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        RectF rectf = new RectF(rect);
        // The corner radius is iconSize / 10 in integer math, 16 for 168. The opaque rounded rect
        // acts as a mask: with SRC_IN set next, the bitmap lands only where this shape was
        // painted, leaving the corners transparent.
        canvas.drawRoundRect(rectf, iconSize / 10, iconSize / 10, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The whole scaled bitmap is mapped onto the square, so a non-square source is stretched
        // rather than cropped.
        Rect from = new Rect(0, 0, newbmp.getWidth(), newbmp.getHeight());
        canvas.drawBitmap(newbmp, from, rect, paint);
        return output;
    }

    /**
     * Draws a red circle with the count in white at the top-right of a transparent bitmap of
     * launcher icon size. The result is cached in the shared LruCache under the count alone, so
     * every caller with the same count gets the same bitmap until it is evicted.
     */
    public static Bitmap createBadgeRed(Bitmap bitmap, int count, Context context) {
        LruCache<String, Bitmap> cache = getLruCache();
        String key = String.valueOf(count);
        Bitmap icon = cache.get(key);
        if (icon != null) {
            return icon;
        }
        int defaultLauncherSize;
        try {
            // android.R.dimen.app_icon_size gives the launcher icon size in pixels; 72 is used
            // when it can't be read.
            defaultLauncherSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        } catch (Exception e) {
            defaultLauncherSize = 72;
        }

        icon = Bitmap.createBitmap(defaultLauncherSize, defaultLauncherSize, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(icon);
        final Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);

        //caculate content position
        int w = defaultLauncherSize * 64;
        // The geometry scales with the icon size: for 72 px, w is 4608 and radius 4608 / 432 = 10
        // after integer division, the shadow offset is 4.0, so the circle of radius 10 sits
        // centered at (58, 14).
        float radius = w / 432;
        float shadowOffset = w * 0.375f / 432f;
        Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        //paint background
        badgePaint.setColor(Color.RED);
        badgePaint.setStyle(Paint.Style.FILL);
        float center = shadowOffset + radius;
        canvas.drawCircle(defaultLauncherSize - radius - shadowOffset, center, radius, badgePaint);

        //paint the text
        badgePaint.setColor(Color.WHITE);
        float textSize = radius * 3 / 2;
        float yOffset = radius / 2;
        String msg = String.valueOf(count);
        float xOffset;
        float yCenter;
        // Text size and position shrink with the digit count, and from 1000 on the badge shows
        // "..." at the base size. Example for radius 10 and count 5: text size 15, x = 72 - (4 +
        // 14) = 54, baseline y = 14 + 5 = 19.
        if (count < 10) {
            xOffset = radius * 2 / 5 + center;
            yCenter = center + yOffset;
        } else if (count < 100) {
            textSize = 6 * radius / 5;
            xOffset = 7 * radius / 10 + center;
            yCenter = center + radius * 2 / 5;
        } else if (count < 1000) {
            textSize = 9 * radius / 10;
            yCenter = center + radius * 1 / 3;
            xOffset = 4 * radius / 5 + center;
        } else {
            xOffset = center + 6 * radius / 10;
            yCenter = center + radius * 2 / 10;
            msg = "...";
        }
        badgePaint.setTextSize(textSize);
        badgePaint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(msg, defaultLauncherSize - xOffset, yCenter, badgePaint);

        cache.put(key, icon);
        return icon;
    }

    /**
     * Same layout as createBadgeRed with the factor 56 instead of 64 and a ring: a colored circle
     * 3 px larger, a white circle over it, then the count in the ring color. It is cached in
     * bitmapCacheJ, not the LruCache, so white and red badges for one count don't replace each
     * other.
     */
    public static Bitmap createBadgeWhite(Bitmap bitmap, int count, Context context) {
        String key = String.valueOf(count);
        Bitmap icon = bitmapCacheJ.get(key);
        if (icon != null) {
            return icon;
        }
        int defaultLauncherSize;
        try {
            defaultLauncherSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        } catch (Exception e) {
            defaultLauncherSize = 72;
        }

        icon = Bitmap.createBitmap(defaultLauncherSize, defaultLauncherSize, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(icon);
        final Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);

        //caculate content position
        int w = defaultLauncherSize * 56;
        // For a 72 px icon: w = 4032, radius 4032 / 432 = 9 after integer division, shadow offset
        // 3.5.
        float radius = w / 432;
        float shadowOffset = w * 0.375f / 432f;
        Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        //paint background
        badgePaint.setColor(0xff763ff0);
        badgePaint.setStyle(Paint.Style.FILL);
        float centerX = defaultLauncherSize - radius - shadowOffset;
        float center = shadowOffset + radius;
        canvas.drawCircle(centerX, center, radius + 3, badgePaint);
        badgePaint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, center, radius, badgePaint);

        //paint the text
        badgePaint.setColor(0xff763ff0);
        float textSize = radius * 3 / 2;
        float yOffset = radius / 2;
        String msg = String.valueOf(count);
        float xOffset;
        float yCenter;
        if (count < 10) {
            xOffset = radius * 2 / 5 + center;
            yCenter = center + yOffset;
        } else if (count < 100) {
            textSize = 6 * radius / 5;
            xOffset = 7 * radius / 10 + center;
            yCenter = center + radius * 2 / 5;
        } else if (count < 1000) {
            textSize = 9 * radius / 10;
            yCenter = center + radius * 1 / 3;
            xOffset = 4 * radius / 5 + center;
        } else {
            xOffset = center + 6 * radius / 10;
            yCenter = center + radius * 2 / 10;
            msg = "...";
        }
        badgePaint.setTextSize(textSize);
        badgePaint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(msg, defaultLauncherSize - xOffset, yCenter, badgePaint);

        bitmapCacheJ.put(key, icon);
        return icon;
    }

    /**
     * Writes the bitmap as PNG, where the quality 100 is ignored by the lossless encoder. Nothing
     * happens when storage isn't ready or any argument is null or empty, and write errors are
     * caught and dropped.
     */
    public static void saveBitmap(Bitmap bitmap, String outPath) {

        if (!ToolUtil.isStorageReady()) {
            return;
        }

        if (bitmap == null || outPath == null || outPath.length() == 0) {
            return;
        }
        File f = new File(outPath);
        // The parent directory is created first because FileOutputStream does not create missing
        // directories.
        if (!f.exists() || !f.isDirectory()) {
            f.getParentFile().mkdirs();
        }
        try {
            OutputStream outputStream = new FileOutputStream(outPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (Exception ex) {
        }
    }

    public static boolean isVmReady() {
        return ContextHolder.isVmReady();
    }

    //开始异步初始化VM
    public void startVmInit(Context context, Runnable runnable) {
        // The runnable runs after initVm returns whether or not loading succeeded, so it has to
        // check isVmLoaded itself.
        ThreadUtil.runAsync(() -> initVmThenRun(context, runnable));
    }

    private void initVmThenRun(Context context, Runnable runnable) {
        initVm(context);

        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Runs on the calling thread, may wait in awaitVmIfNeeded and allows one retry after a failed
     * load.
     */
    public void initVm(Context context) {
        initVmInternal(context, true);
    }

    /**
     * Returns at once when DualaidApkInfo.isVmBlocked reports a block, when the VM is already
     * loaded or without a context. Otherwise, under LOCK and after the second vmLoaded check, it
     * sets up VmManager with the application context, loads it and, on success, posts onVmLoaded
     * to the UI thread.
     */
    private void initVmInternal(Context context, boolean vmReload) {
        Log.d(TAG, "vmInit context : " + context + " ptLoaded : " + vmLoaded + " reload :" + vmReload);
        //判断vm是否支持
        if (DualaidApkInfo.isVmBlocked()) {
            return;
        }

        if (vmLoaded || context == null) {
            return;
        }

        synchronized (LOCK) {
            if (!vmLoaded) {
                try {
                    awaitVmIfNeeded(context);

                    VmManager provider = VmManager.getInstance();
                    provider.initVm((Application) context.getApplicationContext(), (Application) context.getApplicationContext());
                    provider.attachApp((Application) context.getApplicationContext());
                    vmLoaded = provider.loadVm();
                    Log.d(TAG, "vmInit vmLoaded : " + vmLoaded);
                    if (vmLoaded) {
                        ThreadUtil.runOnUiThread(() -> onVmLoaded(context));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(TAG, "vmInit failed : " + e.getMessage());
                }

                // On failure it waits on ActivityReadyHelper and retries once: the nested call
                // passes vmReload false, so it can't recurse further. The retry runs while LOCK is
                // still held, which Java monitors allow because they are reentrant.
                if (!vmLoaded) {
                    Log.d(TAG, "vmInit: loadVm = " + ActivityReadyHelper.getHelper(ContextHolder.getAppContext()).waitReady(context, true));
                    if (vmReload) {
                        initVmInternal(context, false);
                    }
                }
            }
        }
    }

    /**
     * Applies stored settings to the freshly loaded VmManager: notification_status 0 or 2 maps to
     * 0, 1 maps to 1, and any other value leaves it unchanged; cross-space is set to 1.
     * Preferences are read through this.context, so setContext must have run before the VM loads.
     */
    private void onVmLoaded(Context context) {
        try {
            int notificationStatus = SpHelper.getInt(this.context, "app_info", "notification_status", 0);
            Log.d(TAG, "vmInit: notificationStatus = " + notificationStatus);
            if (notificationStatus == 0 || notificationStatus == 2) {
                VmManager.getInstance().setNotificationStatus(0);
            } else if (notificationStatus == 1) {
                VmManager.getInstance().setNotificationStatus(1);
            }

            //默认打开正版跨空间功能，不需要用户打开
            Integer allowCrossSpaceState = VmManager.getInstance().getAllowCrossSpaceState();
            Log.d(TAG, "vmInit: allowCrossSpaceState = " + allowCrossSpaceState);
            if (allowCrossSpaceState != 1) {
                VmManager.getInstance().setAllowCrossSpaceState(1);
            }

            // The VIP dialog appears only after an upgrade: a known earlier version above 0 and a
            // current version above it. Example: 120 then 125 shows it, while 0 or two equal
            // versions return.
            int oldVersion = DualaidApkInfo.getLastApkVersion(context);
            int latestVersion = DualaidApkInfo.getCurrentApkVersion(context);
            if (oldVersion <= 0 || latestVersion <= oldVersion) {
                //haven't upgraded
                return;
            }
            VipDialogHelper.showDialog(getContext(), 0, false, null);
        } catch (Exception e) {
            Log.e(TAG, "vmInit: has exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Delays VM loading only on a background thread during a cold start with network, an enabled
     * splash and user consent. The latch is new and never counted down, so await always runs the
     * full 3000 ms; an interruption ends the wait early and is ignored.
     */
    private void awaitVmIfNeeded(Context context) {
        boolean needAwait = NetworkUtil.isNetworkAvailable(context)
                && SplashManager.isColdStart()
                && SplashManager.getInstance().isEnabled()
                && GameUtilBuild.isUserAgree(context)
                && Looper.getMainLooper().getThread() != Thread.currentThread();

        Log.d(TAG, "awaitOnLoadVmIfNeed needAwait : " + needAwait);
        if (!needAwait) {
            return;
        }
        try {
            new CountDownLatch(1).await(3 * 1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {

        }
        Log.d(TAG, "awaitOnLoadVmIfNeed await finish");
    }


    /**
     * initVmInternal sets it to the result of VmManager.loadVm; isVmLoaded, oneKeyRepair and
     * checkWxImport read it.
     */
    public static boolean vmLoaded = false;

    public static boolean isVmLoaded() {
        return vmLoaded;
    }

    /** An int of the server's global config data ("global_config_from_server"), 0 when unset. */
    public static int getConfigInt(Context context, String key) {
        // isDigitsOnly is true for an empty string, hence the isEmpty check. A sign or decimal
        // point gives 0, while a digits-only value beyond the int range makes parseInt throw out
        // of this method.
        String value = getConfigString(context, key);
        return TextUtils.isDigitsOnly(value) && !value.isEmpty() ? Integer.parseInt(value) : 0;
    }

    /**
     * The whole server config is one JSON object stored as text and parsed again on every call;
     * missing keys and a malformed document both give "".
     */
    private static String getConfigString(Context context, String key) {
        try {
            return new org.json.JSONObject(SpHelper.getString(context, "global_config_from_server",
                    "config_value", "{}")).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads through the singleton's context field.
     */
    public String getConfigValue(String key) {
        return getConfigString(context, key);
    }

    /** Whether the server turned on cleaning a clone's Android/data on the sdcard. */
    public boolean isSdcardCleanEnabled(Context context) {
        // Only the exact value 1 enables it; a missing key reads as 0.
        return getConfigInt(context, "sdcardClean") == 1;
    }

    /** Whether this build has the in-app VIP rights page. */
    public boolean isVipRightsEnabled(Context context) {
        // Asks PackageManager whether this package declares that activity, so the answer follows
        // the manifest of the running build.
        Intent intent = new Intent().setClassName(context, "com.galtenor.kxqp.ui.VipRightsOnAppActivity");
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** Whether the package keeps expansion files (Android/obb/<pkg>) on the device. */
    public static boolean hasObb(Context context, String pkg) {
        // listFiles returns null when the directory doesn't exist or can't be read, so both count
        // as no OBB, and an empty directory counts as none too.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg).listFiles();
        return files != null && files.length > 0;
    }

    /**
     * Map from a provider's read or write permission to the authorities guarded by it, filled by
     * getProviderAuthorities.
     */
    private static Map<String, List<String>> providerAuthorities = new HashMap<>();
    /**
     * Package to preloaded flag read by isPreloaded; while it is null, isPreloaded reports false
     * for every package.
     */
    private static Map<String, Boolean> installedCache = null;

    /**
     * True only for a non-null package mapped to Boolean.TRUE; null, missing and false entries all
     * give false.
     */
    public static boolean isPreloaded(String pkg) {
        if (installedCache != null && pkg != null) {
            Boolean state = installedCache.get(pkg);
            if (state != null && state.booleanValue()) {
                return true;
            }
        }
        return false;
    }

    /*
     * 通过ContentProvider中的读权限或者写权限获取Authority
     * 通过已知的readPermission可以获取对应的ContentProvider的Authority
     */
    private static List<String> getProviderAuthorities(Context appContext, String readPermission) {
        // Returns the authorities of providers that use readPermission as their read or write
        // permission, or null when none does or the permission is null.
        if (readPermission == null) {
            return null;
        }
        try {
            // The index covers every provider of every installed package and is built only while
            // empty, so it is a snapshot from the first successful call. When
            // PermissionHelper.checkPermission fails the map stays empty and the next call tries
            // again.
            if (providerAuthorities == null || providerAuthorities.size() == 0) {
                providerAuthorities = new HashMap<>();
                PackageManager localPackageManager = appContext.getPackageManager();
                List<PackageInfo> packageInfos = PermissionHelper.checkPermission(appContext)
                        ? localPackageManager.getInstalledPackages(PackageManager.GET_PROVIDERS) : null;
                if (packageInfos != null) {
                    for (PackageInfo info : packageInfos) {
                        ProviderInfo[] pis = info.providers;
                        if (pis != null) {
                            for (ProviderInfo pi : pis) {
                                if (pi == null) {
                                    continue;
                                }
                                // A provider is indexed under both of its permissions, so its
                                // authority is found through either; providers of different
                                // packages sharing a permission are appended to the same list, and
                                // providers without permissions aren't indexed.
                                if (pi.readPermission != null) {
                                    if (!providerAuthorities.containsKey(pi.readPermission)) {
                                        final List<String> list = new ArrayList<String>();
                                        list.add(pi.authority);
                                        providerAuthorities.put(pi.readPermission, list);
                                    } else {
                                        final List<String> list = providerAuthorities.get(pi.readPermission);
                                        if (list != null) {
                                            list.add(pi.authority);
                                            providerAuthorities.put(pi.readPermission, list);
                                        }
                                    }
                                }
                                if (pi.writePermission != null) {
                                    if (!providerAuthorities.containsKey(pi.writePermission)) {
                                        final List<String> list = new ArrayList<String>();
                                        list.add(pi.authority);
                                        providerAuthorities.put(pi.writePermission, list);
                                    } else {
                                        final List<String> list = providerAuthorities.get(pi.writePermission);
                                        list.add(pi.authority);
                                        providerAuthorities.put(pi.writePermission, list);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (providerAuthorities != null && providerAuthorities.containsKey(readPermission)) {
                return providerAuthorities.get(readPermission);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * 获取默认启动器的Authorities
     *
     * @param appContext
     * @return
     */
    public static List<String> getLauncherAuthorities(Context appContext) {
        // Tries the read and then the write permission of a fixed list of launchers and returns
        // the first non-null result, so a launcher earlier in the list wins when several are
        // installed. All lookups share the cached index, so only the first call scans packages;
        // null means none of them was found.
        List<String> authoriations = getProviderAuthorities(appContext, "com.huawei.launcher2.permission.READ_SETTINGS");
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.huawei.launcher2.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.huawei.launcher3.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.huawei.launcher3.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.htc.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.htc.launcher.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.sonyericsson.homescreen.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.sonyericsson.homescreen.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.motorola.dlauncher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.motorola.dlauncher.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.motorola.mmsp.motoswitch.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.motorola.mmsp.motoswitch.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.motorola.dock.DesktopDock.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.motorola.dock.DesktopDock.permission.WRITE_SETTINGS");
        }
        //OPPO桌面
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.oppo.launcher.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.oppo.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {//360桌面
            authoriations = getProviderAuthorities(appContext, "com.qihoo360.launcher.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.qihoo360.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.aspire.mm.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.aspire.mm.permission.WRITE_SETTINGS");
        }
        //LG桌面
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.lge.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.lge.launcher.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.thunderst.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.thunderst.launcher.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.ty.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.ty.launcher.permission.WRITE_SETTINGS");
        }
        //MTK桌面
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.mediatek.launcherplus.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.mediatek.launcherplus.permission.WRITE_SETTINGS");
        }
        //百奇天气桌面
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.baiqi.weather.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.baiqi.weather.permission.WRITE_SETTINGS");
        }
        //Fede桌面
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.fede.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.fede.launcher.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "mobi.SyndicateApps.ICS.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "mobi.SyndicateApps.ICS.launcher.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.s.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.s.launcher.permission.WRITE_SETTINGS");
        }
        //联想桌面
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.lenovo.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.lenovo.launcher.permission.WRITE_SETTINGS");
        }
        //华为桌面
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.huawei.android.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.huawei.android.launcher.permission.WRITE_SETTINGS");
        }

        //vivo桌面
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.bbk.launcher2.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.bbk.launcher2.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.teslacoilsw.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.teslacoilsw.launcher.permission.WRITE_SETTINGS");
        }

        //努比亚桌面
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "cn.nubia.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "cn.nubia.launcher.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.mx.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.mx.launcher.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.apusapps.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.apusapps.launcher.permission.WRITE_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.apusapps.launcher.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.apusapps.launcher.permission.WRITE_SETTINGS");
        }

        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.tsf.shell.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.tsf.shell.permission.WRITE_SETTINGS");
        }

        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.android.launcher2.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.android.launcher2.permission.WRITE_SETTINGS");
        }

        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.android.launcher3.permission.READ_SETTINGS");
        }
        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.android.launcher3.permission.WRITE_SETTINGS");
        }

        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.google.android.launcher.permission.READ_SETTINGS");
        }

        if (authoriations == null) {
            authoriations = getProviderAuthorities(appContext, "com.google.android.launcher.permission.WRITE_SETTINGS");
        }
        return authoriations;
    }

    /**
     * On API 26 and later the answer comes from pinned shortcuts, matched by short label alone.
     * Before that it reads the favorites table of the launcher provider and needs both an equal
     * title and an intent containing lbExtra after its first character.
     */
    public synchronized static boolean isShortcutAdded(final Context context, String shortcutName) {
        logDebug("isAddShortCut enter");
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                List<ShortcutInfo> shortcutInfoList = shortcutManager.getPinnedShortcuts();
                if (shortcutInfoList.size() < 1) {
                    return false;
                }
                for (int i = 0; i < shortcutInfoList.size(); i++) {
                    logDebug("shortcutStatus: shortcut" + i + "  " + shortcutInfoList.get(i).getShortLabel());
                    if (shortcutInfoList.get(i).getShortLabel().toString().equals(shortcutName)) {
                        return true;
                    }
                }
                return false;
            } else {
                ContentResolver cr = context.getContentResolver();
                List<String> authori = null;
                // The generic launcher permission is tried before the vendor list of
                // getLauncherAuthorities.
                authori = getProviderAuthorities(context, "com.android.launcher.permission.READ_SETTINGS");
                if (authori == null) {
                    authori = getProviderAuthorities(context, "com.android.launcher.permission.WRITE_SETTINGS");
                }

                if (authori == null) {
                    authori = getLauncherAuthorities(context);
                }

                // Without any launcher provider the result comes from markShortcutAdded: false on
                // the first call for this name, which records it, and true on every later one.
                if (authori == null) {
                    logDebug("isAddShortCut no authority");
                    return markShortcutAdded(context, shortcutName);
                }
                logDebug("isAddShortCut authority:" + authori);
                // 剩余可正常查询的authority数量
                int number = authori.size();
                for (String auth : authori) {
                    Uri uri = Uri.parse("content://" + auth + "/favorites?notify=true");
                    Cursor c = null;
                    try {
                        c = cr.query(uri, null, null, null, null);
                        if (c != null) {
                            while (c.moveToNext()) {
                                String title = c.getString(c.getColumnIndex("title"));
                                String intent = c.getString(c.getColumnIndex("intent"));
                                if (title != null && intent != null
                                        && title.equals(shortcutName) && intent.indexOf("lbExtra") > 0) {
                                    logDebug("isAddShortCut found our shortcut");
                                    return true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // number counts the authorities that could be queried; each failing query
                        // takes one off.
                        number--;
                        logDebug("isAddShortCut Exception:" + number);
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
                // Only when every query threw does the stored marker decide. If at least one query
                // worked and found nothing the answer is false. Example: two authorities that both
                // throw leave number at 0 and defer to markShortcutAdded.
                return number <= 0 && markShortcutAdded(context, shortcutName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns whether a time was recorded under shortcut<name> before, and records the current
     * time when not. Example: the first call gives false, the second true; this method never
     * clears the mark.
     */
    public static boolean markShortcutAdded(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences("platform", context.MODE_MULTI_PROCESS);
        long savedTime = sp.getLong("shortcut" + name, 0);

        if (savedTime != 0) {
            return true;
        }

        long curTime = System.currentTimeMillis();
        sp.edit().putLong("shortcut" + name, curTime).commit();

        return false;
    }

    /**
     * Rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5, truncated to 28.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Position in DEFAULT_PKGS, or -1 for an unknown or null package.
     */
    public static int indexOfDefaultPkg(String pkgName) {
        for (int i = 0; i < DEFAULT_PKGS.length; i++) {
            if (DEFAULT_PKGS[i].equals(pkgName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inverse of indexOfDefaultPkg; indexes outside the array give null.
     */
    public static String getDefaultPkg(int index) {
        if (index >= 0 && index < DEFAULT_PKGS.length) {
            return DEFAULT_PKGS[index];
        }

        return null;
    }


    public static String getAppName(Context context, String pkg) {
        return ToolUtil.getAppLabelOf(context, pkg);
    }

    /**
     * Returns "" when the label lookup throws.
     */
    public static String getAppNameByPkg(final Context context, String pkg) {
        PackageManager pm = null;
        String appName = "";
        pm = context.getPackageManager();
        try {
            ApplicationInfo ai = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, pkg);
            appName = getAppLabel(ai, pm);
            logDebug("getAppNameByPkg: appName=: " + appName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }


    private GameUtil() {
    }

    /**
     * The singleton returned by getInstance, with no context until setContext or attachActivity
     * runs.
     */
    public static GameUtil instance = null;

    /**
     * Creates the singleton on first use; callers that need its context must still call
     * setContext.
     */
    public static GameUtil getInstance() {
        if (null == instance) {
            instance = new GameUtil();
        }
        return instance;
    }

    public void attachActivity(ShortCutActivity cxt) {
        setContext(cxt);
    }

    /**
     * Normally the application context, so the singleton doesn't hold an activity; it is the given
     * context only when that has no application context.
     */
    private Context context = null;

    public Context getContext() {
        return this.context;
    }

    /**
     * Captured when the singleton is built; setContext initializes it with each context it
     * receives.
     */
    private AppConfigManager cacheManager = AppConfigManager.getInstance();

    /**
     * A null context is ignored and the previous one kept.
     */
    public void setContext(Context cxt) {
        if (cxt == null) {
            return;
        }
        this.context = cxt.getApplicationContext();
        if (this.context == null) {
            this.context = cxt;
        }
        cacheManager.init(cxt);
    }

    public String getMemInfo() {
        return PhoneInfoUser.getTotalMemory(false);
    }

    /**
     * A null argument falls back to the stored context.
     */
    public boolean isUserDataAvailable(Context context) {
        if (context == null) {
            context = this.context;
        }
        return ContextHolder.useExternalStorage(context);
    }

    /**
     * Streams the file in 1 KB chunks and returns 32 lowercase hex characters, or null for an
     * empty path, a missing file or a read error.
     */
    public String getFileMd5(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        byte[] buffer = new byte[1024];
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream fis = new FileInputStream(file);
            int len = 0;
            while ((len = fis.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }

            fis.close();
            byte[] bytes = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte
                // 0x0a gives 266, "10a", then "0a"; byte -1 masks to 255, gives 511, "1ff", then
                // "ff".
                String s = Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
                sb.append(s);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Collects device and user fields into one JSON object: most are added only when non-empty,
     * cqid, uqid and abTest whenever non-null, and pkg always. A null context gives an empty
     * object, and an exception while adding stops further keys but still returns what was put so
     * far.
     */
    public JSONObject getSdkDataParams(Context context) {
        JSONObject params = new JSONObject();

        if (context == null) {
            return params;
        }

        String sdkver = PhoneInfoUser.getSdkVersion();
        String andver = NetworkUtil.getRelease();
        String model = PhoneInfoUser.getModel();
        String screen = PhoneInfoUser.getScreenSize(context);
        String nettype = NetworkUtil.getNetworkType(context);
        String sign = getSignature(context);
        String meminfo = getMemInfo();
        String aid = PhoneInfoUser.getAid(context);
        String fp = PayUtil.getDeviceIdentity(context);
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String cqid = getCqid(context);
        String uqid = getUqID(context);
        String abTest = ContextHolder.getAbTest(ContextHolder.getUserType(context));

        logDebug("getSDKDataParam totalmem:" + meminfo);
        try {
            if (sdkver != null && sdkver.length() > 0) {
                params.put("sdkver", sdkver);
            }
            if (andver != null && andver.length() > 0) {
                params.put("andver", andver);
            }
            if (model != null && model.length() > 0) {
                params.put("model", model);
            }
            if (screen != null && screen.length() > 0) {
                params.put("screen", screen);
            }
            if (nettype != null && nettype.length() > 0) {
                params.put("nettype", nettype);
            }
            if (meminfo != null && meminfo.length() > 0) {
                params.put("meminfo", meminfo);
            }
            if (aid != null && aid.length() > 0) {
                params.put("aid", aid);
            }
            if (fp != null && fp.length() > 0) {
                params.put("fp", fp);
            }
            if (language != null && language.length() > 0) {
                params.put("language", language);
            }
            if (country != null && country.length() > 0) {
                params.put("country", country);
            }
            if (cqid != null) {
                params.put("cqid", cqid);
            }
            if (uqid != null) {
                params.put("uqid", uqid);
            }
            if (abTest != null) {
                params.put("abTest", abTest);
            }
            if (sign != null && sign.length() > 0) {
                params.put("sign", sign);
            }

            params.put("pkg", context.getPackageName());//通用API数据

            logDebug("getSDKDataParam = " + params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public int getCurrentVersionCode() {
        return DualaidApkInfo.getCurrentApkVersion(context);
    }

    public int getSdkVersionCode() {
        return DualaidApkInfo.getSdkVersion(context);
    }

    public int getMinVersionCode() {
        return DualaidApkInfo.getMinVersionCode(context);
    }

    public int getMaxVersionCode() {
        return DualaidApkInfo.getTargetSdkVersion(context);
    }

    public String getUserSdkHash(String pkgName) {
        return getCurrentVersion(this.context, pkgName);
    }

    /**
     * Builds the preference key current_<processName>_version and the meta-data name
     * <libName>Version from ProcessInfo.getLibName, then lets getCurrentVersionByKey pick the
     * larger of the two values.
     */
    public String getCurrentVersion(Context context, String processName) {
        String key = "current_" + processName + "_version";
        String toProcess = ProcessInfo.getLibName(processName);
        String value = toProcess + "Version";

        String currentVer = getCurrentVersionByKey(context, processName, key, value);
        LogUtil.info("GameUtil", "getCurrentVersionByKey  " + processName + ":" + currentVer);
        return currentVer;
    }

    /**
     * Own signature cached for the process; an empty string means not yet known, so getSignature
     * looks it up again until a lookup returns something.
     */
    static String signature = "";

    public String getSignature(Context context) {
        if (TextUtils.isEmpty(signature)) {
            signature = getAppSignature(context, context.getPackageName());
        }
        return signature;
    }

    /**
     * Per-package signature memory in front of the app_sign_<pkg> preference of app_info.
     */
    private static Map<String, String> signCache = new HashMap<>();

    /**
     * With a PackageInfo it takes the first signature as a char string, caches it the first time
     * and writes app_sign_<pkg> whenever it differs from the cached one, while the cached entry
     * keeps the first value. Without one it falls back to the cache, then the stored preference,
     * and remembers only an empty stored value. Errors give "".
     */
    public static String getAppSignature(final Context context, String pkg) {

        String sign = "";
        try {

            PackageInfo packageInfo = com.android.packagehelper.PackageManagerHelper.getCachedPackageInfo(context, pkg);
            if (packageInfo != null) {
                sign = packageInfo.signatures[0].toCharsString();

                if (!TextUtils.isEmpty(sign)) {
                    if (!signCache.keySet().contains(pkg)) {
                        signCache.put(pkg, sign);
                        SpHelper.putString(context, "app_info", "app_sign_" + pkg, sign);
                    } else {
                        if (!TextUtils.equals(sign, signCache.get(pkg))) {
                            SpHelper.putString(context, "app_info", "app_sign_" + pkg, sign);
                        }
                    }
                }
            } else {
                if (signCache.keySet().contains(pkg)) {
                    sign = signCache.get(pkg);
                } else {
                    sign = SpHelper.getString(context, "app_info", "app_sign_" + pkg, "");
                    if (TextUtils.isEmpty(sign)) {
                        signCache.put(pkg, sign);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sign;
    }

    /**
     * Overwrites newFile with oldFile's bytes through 8 KB buffered streams. Identical paths
     * return at once, because opening the output first would truncate the source. Errors propagate
     * to the caller.
     */
    public void copyFile(File oldFile, File newFile) throws Exception {
        logDebug("copyFile " + oldFile.getPath() + " to " + newFile.getPath());
        if (oldFile.getPath().equals(newFile.getPath())) {
            return;
        }
        OutputStream fosto = new BufferedOutputStream(new FileOutputStream(newFile));
        BufferedInputStream bin = new BufferedInputStream(new FileInputStream(oldFile));
        byte[] buf = new byte[8192];
        int len = -1;
        while ((len = bin.read(buf)) != -1) {
            fosto.write(buf, 0, len);
        }
        bin.close();
        fosto.flush();
        fosto.close();
    }

    /**
     * Pid of this app's process whose name ends in :lbcore, or -1 when none is listed or the list
     * is unavailable.
     */
    public int getSelfPid() {
        int ret = -1;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.processName.endsWith(context.getPackageName() + ":lbcore")) {
                    ret = info.pid;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Pid of the main process, whose name equals the package name exactly, or -1.
     */
    public int getPidOfApp() {
        int ret = -1;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.processName.equals(context.getPackageName())) {
                    ret = info.pid;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * True only when the top activity of the most recent task belongs to this package; no task, a
     * null top activity or any exception give false.
     */
    public boolean isForeground(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (topActivity == null || !topActivity.getPackageName().equals(context.getPackageName())) {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Looks at up to 400 running services, and a service process starting with part means running.
     * When none matches it still answers true if every listed service process starts with this
     * app's package, an empty list included. Example: only <pkg>:core services and part naming
     * another package give true, while one foreign service gives false.
     */
    public boolean isProcessRunning(final Context context, String part) {
        logDebug("isProcessRunning: " + part);
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRun = false;
        boolean onlySelf = true;
        List<ActivityManager.RunningServiceInfo> serviceInfos = mActivityManager.getRunningServices(400);

        final String pkg = context.getPackageName();
        if (serviceInfos != null) {
            int size = serviceInfos.size();
            for (int i = 0; i < size; i++) {
                ActivityManager.RunningServiceInfo si = serviceInfos.get(i);
                if (si != null && si.process != null && si.process.startsWith(part)) {
                    isRun = true;
                    break;
                } else {
                    if (onlySelf && si != null && !TextUtils.isEmpty(si.process) && !si.process.startsWith(pkg)) {
                        onlySelf = false;
                    }
                }
            }
        }

        // 只有自身进程的服务时视为在运行
        if (!isRun && onlySelf) {
            isRun = true;
        }

        logDebug("isProcessRunning: isRun = " + isRun + ", onlySelf = " + onlySelf);
        return isRun;
    }


    /**
     * Performs a real copy to the configured file path of pkg and reports whether it succeeded.
     */
    public boolean isCopyable(String pkg) {

        return copyInstalledApk(pkg, (String) null);
    }


    /**
     * Copies the installed APK of pkg to apkOutPath, by default AppConfigManager's file path for
     * it. An existing target is written as <path>.tmp first and renamed over afterwards, so it
     * isn't truncated before the new copy is complete.
     */
    public boolean copyInstalledApk(String pkg, String apkOutPath) {
        boolean flag = true;
        if (pkg == null || pkg.length() == 0) {
            return false;
        }
        AppConfigManager cacheManager = AppConfigManager.getInstance();
        boolean tag = false;
        if (TextUtils.isEmpty(apkOutPath)) {
            apkOutPath = cacheManager.getFilePath(pkg);
        }
        if (new File(apkOutPath).exists()) {
            apkOutPath += ".tmp";
            tag = true;
        }
        // Fallback source used when PackageManager doesn't know the package.
        String apkInPath = "data/app/" + pkg;
        File apkInFile = new File(apkInPath);
        File apkOutFile = new File(apkOutPath);

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkg, 0);
            apkInFile = new File(getApkPath(applicationInfo));
            apkInPath = apkInFile.getAbsolutePath();
        } catch (Exception e1) {
            logDebug("copyInstalledApk getApplicationInfo NameNotFound");
            e1.printStackTrace();
        }

        File apkParentFile = new File(apkOutPath).getParentFile();
        if (!apkParentFile.exists()) {
            apkOutFile.getParentFile().mkdirs();
        }

        boolean toGuess = false;
        if (!apkInFile.exists()) {
            toGuess = true;
        }
        logDebug("copyInstalledApk needGuess = " + toGuess);

        // When the source doesn't exist it tries <path>.apk, then <path>-1.apk up to <path>-99.apk
        // and takes the first that exists. Example: an unknown com.a tries data/app/com.a.apk,
        // then data/app/com.a-1.apk and so on; if none exists the path stays unchanged and the
        // check below returns false.
        if (toGuess) {
            int i = 1;

            File base = new File(apkInPath + ".apk");
            if (!base.exists()) {
                //base不存在
                while (i < 100) {
                    File file = new File(apkInPath + "-" + i + ".apk");
                    if (file.exists()) {
                        apkInPath += "-" + i + ".apk";
                        break;
                    }
                    i++;
                }
            } else {
                apkInPath += ".apk";
            }
        }

        final String from = apkInPath;
        if (!new File(from).exists()) {
            logDebug("copyInstalledApk not find");
            return false;
        }
        logDebug("copyInstalledApk in:" + from);
        logDebug("copyInstalledApk out:" + apkOutPath);
        try {
            copyFile(new File(from), apkOutFile);
            // Strips the .tmp suffix: out.apk.tmp becomes out.apk, replacing the earlier file.
            if (tag) {
                int last = apkOutPath.lastIndexOf(".tmp");
                apkOutPath = apkOutPath.substring(0, last);
                apkOutFile.renameTo(new File(apkOutPath));
            }
        } catch (Exception e) {
            logDebug("copyInstalledApk copy error");
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Fills the singleton's context from ContextHolder while it is still null, current context
     * first and then the application context, so this call also sets the context for later
     * instance methods.
     */
    public String getAppApkPath(String pkgName) {
        if (context == null) {
            context = ContextHolder.getCurrentContext();
        }
        if (context == null) {
            context = ContextHolder.getAppContext();
        }
        return getInstalledApkPath(context, pkgName);
    }

    /**
     * Returns the installed APK path only when the file exists, or its folder for split installs,
     * and null otherwise or for an empty package.
     */
    public static String getInstalledApkPath(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }

        String apkPath = null;
        try {
            ApplicationInfo applicationInfo = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, pkgName);
            String path = getApkPath(applicationInfo);
            boolean pathExist = !TextUtils.isEmpty(path) && new File(path).exists();
            // For com.tencent.mm alone a missing path is looked up again with the flag true, at
            // most once a minute and only with network. Math.abs keeps the limit working if the
            // clock moves backwards.
            if (!pathExist && "com.tencent.mm".equals(pkgName) && NetworkUtil.isNetworkAvailable(context)) {
                long curTime = System.currentTimeMillis();
                if (Math.abs(curTime - lastIconCheckTime) >= 1 * 60 * 1000) {
                    lastIconCheckTime = curTime;
                    PackageInfo pi = com.android.packagehelper.PackageManagerHelper.getPackageInfo(context, pkgName, true);
                    applicationInfo = pi == null ? null : pi.applicationInfo;
                    path = getApkPath(applicationInfo);
                    if (!TextUtils.isEmpty(path)) {
                        pathExist = new File(path).exists();
                    }
                }
            }
            if (pathExist) {
                apkPath = path;
            }
        } catch (Exception e) {
            Log.e(TAG, "failed in getInstalledApkPath : " + e.getMessage());
        }
        if (!TextUtils.isEmpty(apkPath)) {
            apkPath = resolveMultiApkPath(apkPath);
        }
        logDebug("getInstalledApkPath : " + apkPath);
        return apkPath;
    }

    /**
     * Time of the last such re-query; static, so the once-a-minute limit is per process.
     */
    private static long lastIconCheckTime = 0;

    /**
     * base.apk所在目录有多个apk时，返回该目录
     *
     * @param path
     */
    private static String resolveMultiApkPath(String path) {
        // Example: /x/base.apk next to /x/split_a.apk gives /x, while a lone base.apk or a file
        // with another name keeps the path.
        File file = new File(path);
        if (file.isFile() && file.getName().endsWith("base.apk")) {
            File folder = file.getParentFile();
            File[] files = folder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".apk");
                }
            });
            if (files != null && files.length > 1) {
                path = folder.getAbsolutePath();
            }
        }
        logDebug("checkIsMultiApkPath : " + path);
        return path;
    }

    /**
     * Same as addLoginApp for space 0: it imports the login apps the package needs and does not
     * start the app.
     */
    public void launchApp(Context context, String pkg) {
        addLoginApp(context, pkg, 0);
    }

    /**
     * @param context
     * @param pkgName
     * @param uid
     */
    public void addLoginApp(Context context, String pkgName, int uid) {
        addLoginApps(context, pkgName, uid, false);
    }

    /**
     * @param context
     * @param pkgName
     * @param uid
     * @param selected
     */
    public void addLoginApps(Context context, String pkgName, int uid, boolean selected) {
        // Imports, into space uid, every login app whose login activity pkgName declares and that
        // is installed on the device.
        if (context == null || pkgName == null) {
            return;
        }

        for (int i = 0; i < LOGIN_ACTIVITIES.length; i++) {
            if (!isLoginSdkActivity(context, pkgName, i)) {
                continue;
            }
            final boolean isFacebook = (i == 0);
            boolean toImport = true;
            // Slot 0 is special: without com.facebook.katana on the device, com.facebook.orca is
            // imported instead, only when Arm64Manager reports an ABI match, and the normal import
            // is skipped.
            if (isFacebook) {
                ApplicationInfo tempInfo = null;
                try {
                    //检查手机是否安装了 "com.facebook.katana"
                    tempInfo = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, "com.facebook.katana");
                } catch (Exception e) {
                    Log.e(TAG, "checkAndImportLoginSdk: has exception = " + e.getMessage());
                }
                if (tempInfo == null) {
                    //未安装 "com.facebook.katana" 时改为导入 "com.facebook.orca"
                    if (Arm64Manager.isArmMatch(context, "com.facebook.orca")) {
                        addAppInternal(context, "com.facebook.orca", uid, selected);
                    }
                    toImport = false;
                }
            }
            if (toImport) {
                String facebook = LOGIN_PKGS[i];
                logDebug("checkAndImportLoginSdk: " + facebook);
                dealLoginImport(context, uid, selected, facebook);
            }
        }
        // The rest runs only with selected true.
        if (!selected) {
            return;
        }

        // For a WOLF_PKGS package the recommended com.tencent.mobileqq entry of this space is
        // removed and the method ends.
        for (String pkg : WOLF_PKGS) {
            if (pkg.equals(pkgName)) {
                //如果是则把推荐的qq去掉
                RecommendGame recommend = cacheManager.findRecommend("com.tencent.mobileqq", uid);
                if (recommend != null) {
                    cacheManager.removeRecommend(recommend);
                }
                return;
            }
        }
    }

    /**
     * Decides whether one login package is imported: com.tencent.mm needs no skip from
     * ContextHolder, the switch_import_wx setting (default true) and ReinstallChecker;
     * com.taobao.taobao and com.tencent.mobileqq need ReinstallChecker alone; all others are
     * imported directly. The parameter named facebook carries whichever login package is handled.
     */
    private void dealLoginImport(Context context, int uid, boolean selected, String facebook) {
        boolean toImport = true;
        if (TextUtils.equals(facebook, "com.tencent.mm") && ContextHolder.shouldSkipWxImport(context)) {
            toImport = false;
        } else if (TextUtils.equals(facebook, "com.tencent.mm")) {
            Boolean importWX = SpHelper.getBoolean(this.context, "user_phone_info", "switch_import_wx", true);
            Log.d(TAG, "WX deal32AppImportLogin: " + importWX);
            if (importWX) {
                boolean needReInstall = ReinstallChecker.checkNeedReinstall(getContext(), "com.tencent.mm",
                        getInstalledApkPath(context, "com.tencent.mm"));
                logDebug("WX deal32AppImportLogin: " + needReInstall);
                toImport = needReInstall;
            } else {
                toImport = false;
            }
        }

        if (TextUtils.equals(facebook, "com.taobao.taobao")) {
            boolean needReInstall = ReinstallChecker.checkNeedReinstall(getContext(), "com.taobao.taobao",
                    getInstalledApkPath(context, "com.taobao.taobao"));
            logDebug("TAOBAO checkNeedReInstall: " + needReInstall);
            toImport = needReInstall;
        }

        if (TextUtils.equals(facebook, "com.tencent.mobileqq")) {
            boolean needReInstall = ReinstallChecker.checkNeedReinstall(getContext(), "com.tencent.mobileqq",
                    getInstalledApkPath(context, "com.tencent.mobileqq"));
            logDebug("QQ checkNeedReInstall: " + needReInstall);
            toImport = needReInstall;
        }
        if (toImport) {
            boolean ret = addAppInternal(context, facebook, uid, selected);
            Log.d(TAG, "deal32AppImportLogin: addAppInternal = " + ret + ", " + facebook + ", " + selected);
        }
    }

    /**
     * Installs pkgName into space uid from its device APK unless VmManager already has a record of
     * it there. An ABI match installs directly; otherwise it goes through the assistant, only when
     * the assistant package is installed and VipDialogHelper allows the dialog, and with neither
     * it returns false.
     */
    private boolean addAppInternal(Context context, String pkgName, int uid, boolean selected) {
        Log.d(TAG, "addAppInternal: " + pkgName + ", " + uid);
        if (context == null || pkgName == null) {
            return false;
        }
        if (VmManager.getInstance().findAppRecord(uid, pkgName, 0) != null) {
            return false;
        }
        boolean ret = false;
        String apkPath = getInstalledApkPath(context, pkgName);
        ApkInstaller.installPkg = pkgName;
        ApkInstaller.installUid = uid;
        if (Arm64Manager.isArmMatch(this.context, pkgName)) {
            ret = new ApkInstaller.InstallRequestBuilder()
                    .setApkPath(apkPath)
                    .setUid(uid)
                    .setSkipCheck(true)
                    .setNotify(true)
                    .execute(context);
            // After a direct install, com.tencent.mm and com.taobao.taobao lose their
            // recommendation entry for the space; after an assistant install AbiManager's config
            // records the assistant path instead.
            if (ret) {
                if (TextUtils.equals(pkgName, "com.tencent.mm")
                        || TextUtils.equals(pkgName, "com.taobao.taobao")) {
                    RecommendGame recommend = cacheManager.findRecommend(pkgName, uid);
                    if (recommend != null) {
                        cacheManager.removeRecommend(recommend);
                    }
                }
            }
        } else if (AbiManager.checkAssistantPkgInstalled(context)
                && VipDialogHelper.canShowDialog(context, (VipDialogHelper.Callback) null)) {
            ret = new ApkInstaller.InstallRequestBuilder()
                    .setApkPath(apkPath)
                    .setUid(uid)
                    .setSkipCheck(true)
                    .setNotify(true)
                    .setUseAssistant(true)
                    .execute(context);
            if (ret) {
                if (TextUtils.equals(pkgName, "com.tencent.mm")
                        || TextUtils.equals(pkgName, "com.taobao.taobao")) {
                    AbiManager.updateConfigWithInstallToAssistant(uid, pkgName, apkPath);
                }
            }
        }
        if (ret) {
            ApkInstaller.getInstance().install(context, pkgName, uid, 33554432L, false);
        }
        return ret;
    }

    /**
     * True when pkgName declares LOGIN_ACTIVITIES[index] and the matching login app is installed,
     * where slot 0 accepts com.facebook.katana or com.facebook.orca. Slot 3 is false for
     * AppPackageConfig.EXCLUDED_PKGS, and indexes outside 0 to 6 give false.
     */
    public boolean isLoginSdkActivity(Context context, String pkgName, int index) {
        boolean is = false;

        switch (index) {
            case 0: // com.facebook.katana
                is = activityExists(context, pkgName, LOGIN_ACTIVITIES[index], false);

                if (is == true) {
                    //找到活动后，查找是否包含facebook,如果不包含再找message是否安装，否则不安装
                    ApplicationInfo info = null;
                    try {
                        info = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, LOGIN_PKGS[0]);
                    } catch (Exception exception) {
                    }
                    if (info == null) {
                        try {
                            info = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, "com.facebook.orca");
                        } catch (Exception exception) {
                        }
                    }
                    if (info == null) {
                        return false;
                    }
                }
                break;
            case 1: // com.twitter.android
                is = activityExists(context, pkgName, LOGIN_ACTIVITIES[index], false);

                if (is == true) {
                    //找到活动后，查找是否包含twitter,没有就不安装
                    ApplicationInfo info = null;
                    try {
                        info = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, LOGIN_PKGS[1]);
                    } catch (Exception exception) {
                    }
                    if (info == null) {
                        return false;
                    }
                }
                break;
            case 2: // com.evernote
                is = activityExists(context, pkgName, LOGIN_ACTIVITIES[index], false);

                if (is == true) {
                    //找到活动后，查找是否包含evernote,没有就不安装
                    ApplicationInfo info = null;
                    try {
                        info = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, LOGIN_PKGS[2]);
                    } catch (Exception exception) {
                    }
                    if (info == null) {
                        return false;
                    }
                }
                break;
            case 3: // com.tencent.mm
                if (Arrays.asList(AppPackageConfig.EXCLUDED_PKGS).contains(pkgName)) {
                    return false;
                } else {
                    is = activityExists(context, pkgName, pkgName + LOGIN_ACTIVITIES[index], false);
                    if (is == true) {
                        //找到活动后，查找是否包含weixin,没有就不安装
                        ApplicationInfo info = null;
                        try {
                            info = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, LOGIN_PKGS[3]);
                        } catch (Exception exception) {
                        }

                        if (info == null) {
                            return false;
                        }
                    }
                }
                break;
            case 4: // com.tencent.mobileqq
                is = activityExists(context, pkgName, LOGIN_ACTIVITIES[index], false);

                if (is == true) {
                    ApplicationInfo info = null;
                    try {
                        info = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, LOGIN_PKGS[4]);
                    } catch (Exception exception) {
                    }
                    if (info == null) {
                        return false;
                    }

                }
                break;
            case 5: // com.taobao.taobao
                is = activityExists(context, pkgName, pkgName + LOGIN_ACTIVITIES[index], false);

                if (is == true) {
                    //找到活动后，查找是否包含{LOGIN_PKGS[5]},没有就不安装
                    ApplicationInfo info = null;
                    try {
                        info = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, LOGIN_PKGS[5]);
                    } catch (Exception exception) {
                    }
                    if (info == null) {
                        return false;
                    }
                }
                break;
            case 6: // com.sina.weibo
                is = activityExists(context, pkgName, LOGIN_ACTIVITIES[index], false);

                if (is == true) {
                    //找到活动后，查找是否包含{LOGIN_PKGS[6]},没有就不安装
                    ApplicationInfo info = null;
                    try {
                        info = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, LOGIN_PKGS[6]);
                    } catch (Exception exception) {
                    }
                    if (info == null) {
                        return false;
                    }
                }
                break;
            default:
                break;
        }
        return is;
    }

    /**
     * Tries each "|"-separated alternative, skipping empty pieces, and stops at the first that
     * resolves. Example: slot 4 tests up to four class names in their listed order.
     */
    private boolean activityExists(Context context, String pkgName, String clsNames, boolean limitCheck) {
        clsNames = "" + clsNames;
        String[] clss = clsNames.split("\\|");

        for (String cls : clss) {
            if (TextUtils.isEmpty(cls)) {
                continue;
            }

            if (activityExistsExe(context, pkgName, cls, limitCheck)) {
                logDebug("activityExists: exist " + cls);
                return true;
            }
        }

        return false;
    }

    /**
     * Resolves an explicit component, which succeeds only if pkgName declares that activity; a
     * package unknown to PackageManagerHelper gives false without resolving.
     */
    private boolean activityExistsExe(Context context, String pkgName, String clsName, boolean limitCheck) {
        boolean exist = false;
        if (context == null || pkgName == null || clsName == null) {
            return false;
        }
        try {
            // A leading dot is relative to the package: ".ResultActivity" in com.g becomes
            // com.g.ResultActivity.
            clsName = clsName.replaceAll("^\\.", pkgName + ".");//处理以.开头的
            logDebug("activityExistsExe: " + clsName);
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, pkgName);
            if (applicationInfo == null) {
                return false;
            }
            Intent intent = new Intent();
            ComponentName comp = new ComponentName(pkgName, clsName);
            intent.setComponent(comp);
            ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            if (resolveInfo != null) {
                exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * null is treated as social, so hasGmsMeta returns false for it without a lookup.
     */
    private boolean isSocialPkg(String pkgName) {
        if (pkgName == null) {
            return true;
        }

        for (String pkg : SOCIAL_PKGS) {
            if (pkg.equals(pkgName)) {
                return true;
            }
        }

        return false;

    }

    /**
     * True when com.google.android.gms has an ApplicationInfo; lookup errors count as not
     * installed.
     */
    public boolean isGmsInstalled(Context context) {
        ApplicationInfo info = null;
        try {
            info = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, "com.google.android.gms");
        } catch (Exception exception) {
        }

        return info != null;
    }

    /**
     * True only when the app declares the com.google.android.gms.version meta-data; SOCIAL_PKGS,
     * WEARABLE_PKGS and null skip the lookup and give false.
     */
    public boolean hasGmsMeta(String pkgName, Context context) {
        boolean hasWearable = false;
        hasWearable = Arrays.asList(WEARABLE_PKGS).contains(pkgName);

        boolean isSpecial = isSocialPkg(pkgName);
        boolean hasGms = false;
        logDebug("appInfoMeta: " + hasWearable + ", " + isSpecial);
        if (!isSpecial && !hasWearable) {
            String meta = null;

            try {
                ApplicationInfo info = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, pkgName);
                // The helper's ApplicationInfo may lack metaData, so PackageManager is asked again
                // with GET_META_DATA; an unknown package throws there and gives false.
                if (info == null || info.metaData == null) {
                    info = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                }

                if (info.metaData != null) {
                    hasGms = info.metaData.containsKey("com.google.android.gms.version");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            logDebug(pkgName + " " + hasGms + " =" + meta);
        }

        return hasGms;
    }

    public void addGoogleAppsDefault(Context context) {
        addGoogleApps(context, 0);
    }

    /**
     * Runs only when VmManager's GMS state is 1. It imports each WEARABLE_PKGS entry not yet
     * recorded for the space and appends the successful ones to the list in GoogleList, so failed
     * or missing packages are tried again next time. Space 0 uses the key google_play_all, other
     * spaces google_play_all<uid>.
     */
    public void addGoogleApps(Context context, int uid) {
        Integer gmsState = VmManager.getInstance().getGmsState();
        Log.d(TAG, "addGame: gmsState = " + gmsState + ", uid = " + uid);
        if (gmsState != 1) {
            return;
        }

        String[] pkgList = WEARABLE_PKGS;
        SharedPreferences sp = context.getSharedPreferences("GoogleList", Context.MODE_PRIVATE);
        String keyState = "google_play_all" + (uid > 0 ? uid : "");
        String list = sp.getString(keyState, null);
        logDebug("" + list);
        StringBuffer resultSb = new StringBuffer(list != null ? list : "");
        AppConfigManager.getInstance().init(context);
        ArrayList<String> needInsertPkglist = new ArrayList<>();
        // Example: a stored "com.android.vending" leaves the other three packages to insert, while
        // no stored list means all four.
        if (list != null) {
            String temp[] = list.split(",");
            if (temp != null) {
                for (String tmp1 : pkgList) {
                    boolean isFound = false;
                    for (String tmp2 : temp) {
                        if (tmp1.equals(tmp2)) {
                            isFound = true;
                        }
                    }

                    if (!isFound) {
                        needInsertPkglist.add(tmp1);
                    }
                }
            }
        } else {
            for (String pgkName : pkgList) {
                needInsertPkglist.add(pgkName);
            }
        }

        if (needInsertPkglist.size() <= 0) {
            logDebug("return");
            return;
        }

        boolean first = false;
        for (int i = 0; i < needInsertPkglist.size(); i++) {
            String pkgName = needInsertPkglist.get(i);

            ApplicationInfo info = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, pkgName);
            // A package is imported only if it is installed on the device and Arm64Manager reports
            // an ABI match.
            if (info != null && Arm64Manager.isArmMatch(context, pkgName)) {
                String path = GameUtil.getInstance().getAppApkPath(pkgName);
                boolean ret = new ApkInstaller.InstallRequestBuilder()
                        .setApkPath(path)
                        .setUid(uid)
                        .setRepair(true)
                        .setRetry(true)
                        .setNotify(true)
                        .execute(context);
                if (ret) {
                    // The saved value is a comma-joined list of the installed packages, and this
                    // run's packages are appended to the previous value. When an earlier list
                    // existed, every entry is written with a leading ",".
                    if (list != null || first) {
                        resultSb.append("," + pkgName);
                    } else {
                        resultSb.append(pkgName);
                        first = true;
                    }
                }
            }
        }

        keyState = "google_play_all" + (uid > 0 ? uid : "");
        // The list is written even when nothing new was installed, which stores the same value
        // again.
        sp.edit().putString(keyState, resultSb.toString()).commit();
    }


    /**
     * Joins the non-empty game ids of all apps with "_": ids g1, an empty one and g2 give "g1_g2".
     * No apps gives null, and apps without any id give "".
     */
    public String getPkgList(Context context) {
        ArrayList<GaltenorAppInfo> list = InitialData.getInstance(context).getAllApps();
        String snList = null;
        if (list == null || list.size() == 0) {
            return snList;
        }

        try {
            StringBuilder snListBuilder = new StringBuilder();
            for (GaltenorAppInfo info : list) {
                String gameId = info.getGameId();
                if (TextUtils.isEmpty(gameId)) {
                    continue;
                }
                snListBuilder.append(gameId).append("_");
            }
            snList = snListBuilder.toString();
            if (!TextUtils.isEmpty(snList)) {
                snList = snList.substring(0, snList.lastIndexOf("_"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return snList;
    }

    /**
     * Lazily builds the shared cache with an eighth of the heap limit, counted in KB. Example: a
     * 256 MB limit gives 262144 KB and a 32768 KB cache; a 168×168 ARGB_8888 icon weighs 672 × 168
     * / 1024 = 110 KB, so about 297 icons fit.
     */
    public static LruCache<String, Bitmap> getLruCache() {
        if (bitmapCache == null) {
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            int cacheSize = maxMemory / 8;
            bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return sizeOfBitmap(key, value);
                }

                protected int sizeOfBitmap(String key, Bitmap bitmap) {
                    int sizeOf = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                    return sizeOf;
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    onEntryRemoved(evicted, key, oldValue, newValue);
                }

                protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                }
            };
        }

        return bitmapCache;
    }

    /**
     * True when at least one activity matches the intent; a NullPointerException from the package
     * manager counts as unresolvable.
     */
    public static boolean canResolveIntent(Context context, Intent i) {
        boolean b = true;
        try {
            b = context.getPackageManager().queryIntentActivities(i, 0).isEmpty();
        } catch (NullPointerException e) {
            return false;   // IPackageManager null pointer
        }
        return !b;
    }

    /**
     * Opens uri with ACTION_VIEW only after checking that a handler exists. CLEAR_TASK together
     * with NEW_TASK clears the task the handler starts in before it launches.
     */
    public static boolean openUri(Context context, String uri) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!canResolveIntent(context, intent)) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens QQ on the join page of the QQ group whose join key is {@code key} (QQ's
     * mqqopensdkapi scheme); false when the key is empty or no QQ is installed to handle it.
     */
    public static boolean joinQQGroup(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The key is encoded with Uri.encode before it is appended, so characters such as & can't
        // break the surrounding query.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + Uri.encode(key)));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without
        // it the platform throws, which would land in the catch below.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "joinQQGroup: no QQ to join " + key + ": " + e);
            return false;
        }
    }

    /**
     * Asks SmtServService, through VersionManagerExtend.startServiceSafely, to handle the
     * <pkg>.action_check_cache_icon action; a null context does nothing.
     */
    public void startSmtService(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SmtServService.class);
        intent.setAction(context.getPackageName() + ".action_check_cache_icon");
        VersionManagerExtend.startServiceSafely(context, intent);
    }

    /**
     * Reflects the last checkCacheIcon run and is false until one has set it.
     */
    public boolean isNeedSkip() {
        return needSkipCache;
    }

    private boolean needSkipCache;

    /**
     * Writes a PNG of each listed, unfiltered app's icon to <basePath>game_res/3rd/icon/<pkg>.png
     * when that file doesn't exist yet, so existing files aren't refreshed. needSkipCache becomes
     * true without ready storage; with free storage it becomes true exactly when the list is
     * empty, and otherwise keeps its value.
     */
    public void checkCacheIcon(Context context) {
        if (!ToolUtil.isStorageReady()) {
            needSkipCache = true;
            return;
        }
        List<ApplicationInfo> listApp = null;
        try {
            // The app list is read through the singleton's context while the PackageManager comes
            // from the argument.
            listApp = AppListHelper.getAppList(this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PackageManager pm = context.getPackageManager();
        int count = 0;
        if (listApp != null) {
            count = listApp.size();
        }
        logDebug("appCount:" + count);

        if (ToolUtil.hasFreeStorage()) {
            needSkipCache = count > 0 ? false : true;
        }
        for (int i = 0; i < count; i++) {
            try {
                ApplicationInfo appInfo = listApp.get(i);
                if (AppListHelper.isFilteredApp(appInfo)) {
                    continue;
                }

                String iconPath = cacheManager.getBasePath() + "game_res/3rd/icon/" + appInfo.packageName + ".png";
                logDebug("iconPath = " + iconPath);
                File f = new File(iconPath);
                if (!f.exists()) {
                    Bitmap bitmap = GameUtil.drawableToBitmap(getAppIcon(appInfo, pm));
                    if (bitmap != null) {
                        saveBitmap(bitmap, iconPath);
                    }
                }
            } catch (Exception e) {
                // A failure for one app is logged and the loop moves on to the next.
                Log.e(TAG, "failed in checkCacheIcon :" + e.getMessage());
            }
        }
    }

    /**
     * Registered at most once per process; non-null means registerExtReceiver already got past its
     * checks.
     */
    private static ExtReceiver extReceiver = null;

    /**
     * Listens for <pkg>.action.ext.done from the stored ext pkg and from each installed engine
     * package; nothing is registered until an ext pkg is stored. The field is set before
     * registration, so a failed registerReceiver is not retried in this process.
     */
    public void registerExtReceiver(Context context) {
        if (extReceiver != null) {
            return;
        }

        String pkg = SpHelper.getString(context, "ext_app_info", "pkg", "");
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        extReceiver = new ExtReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(pkg + ".action.ext.done");

        ArrayList<String> engines = getMultiEnginePkgs(context);
        if (engines != null && !engines.isEmpty()) {
            Iterator<String> iterator = engines.iterator();
            while (iterator.hasNext()) {
                String engine = iterator.next();
                logDebug("registerExtReceiver: multiPkg=" + engine);
                filter.addAction(engine + ".action.ext.done");
            }
        }

        try {
            context.getApplicationContext().registerReceiver(extReceiver, filter);
        } catch (Exception e) {
        }
    }

    public static boolean checkGmsForInfo(Context context, GaltenorAppInfo info) {
        return checkGmsForApp(context, info.getAppPackageName());
    }

    /**
     * True only outside the zh language, with speed_mode_on set, <pkg>_never_remind unset, GMS
     * installed and the app declaring the GMS version meta-data.
     */
    public static boolean checkGmsForApp(Context context, String pkgName) {
        boolean isChinese = "zh".equals(LanguageUtil.getLanguage());
        logDebug("checkGms: " + isChinese);
        if (isChinese) {
            return false;
        }
        SharedPreferences settingsSp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean isOn = settingsSp.getBoolean("speed_mode_on", false);
        boolean speedChecked = settingsSp.getBoolean(pkgName + "_never_remind", false);
        Log.d(TAG, "checkGms: on = " + isOn + ", checked = " + speedChecked);
        if (isOn && !speedChecked) {
            boolean hasMeta = GameUtil.getInstance().hasGmsMeta(pkgName, context);
            boolean isGmsInstalled = GameUtil.getInstance().isGmsInstalled(context);
            Log.d(TAG, "checkGms: gms = " + hasMeta + ", " + isGmsInstalled);
            if (isGmsInstalled && hasMeta) {
                return true;
            }
        }

        return false;
    }

    /**
     * 计算剩余天数，如果少于一天按照一天计算
     *
     * @param currentTime 当前时间
     * @param endTime     vip到期时间
     * @return int 剩余天数
     * @throws Exception
     */
    public static int getDaysLeft(String currentTime, String endTime) throws Exception {

        logDebug("current = " + currentTime + "  endTime = " + endTime);
        int day = 0;
        if (!TextUtils.isEmpty(currentTime) && !TextUtils.isEmpty(endTime)
                && !TextUtils.equals(currentTime, "0") && !TextUtils.equals(endTime, "0")) {
            try {
                // Times are in seconds, since one day is 86400 of them. Example: 90000 s left
                // gives 1.04, rounded up to 2, and 3600 s gives 1. Less than a day in the past
                // rounds up to 0 and is kept, a full day or more past becomes -1. Empty or "0"
                // inputs also give -1, and non-numeric ones throw NumberFormatException to the
                // caller.
                long mDaysLeft = 60 * 60 * 24;
                long mCurrentTime = Long.parseLong(currentTime);
                long mEndTime = Long.parseLong(endTime);
                double dayLeft = (mEndTime - mCurrentTime) * 1.0 / (mDaysLeft);
                int mDay = (int) Math.ceil(dayLeft);
                day = mDay;
            } catch (Exception e) {
                throw e;
            }
        } else {
            logDebug("参数有问题");
            return -1;
        }

        if (day < 0) {
            logDebug("参数有问题");
            day = -1;
        }

        return day;
    }

    public static boolean isNotVip(Context context) {
        return !ContextHolder.isVip(ContextHolder.getUserType(context));
    }

    /**
     * The context must be an Activity, because it is cast for overridePendingTransition after
     * starting; any other context throws ClassCastException.
     */
    public static void startVipActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = getVipIntent(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * The first of the three checks that holds picks an explicit class name in this package; when
     * none holds the intent targets LaunchPlaceholder.
     */
    public static Intent getVipIntent(Context context) {
        Intent intent = new Intent();
        if (ContextHolder.useAliPay(context)) {
            intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else if (AbTestSwitch.isBfireMode()) {
            intent.setComponent(new ComponentName(context, "com.bfire.da.nui.module.member.ui.BuyMemberActivity"));
        } else if (AbTestSwitch.isQuadatixMode()) {
            intent.setComponent(new ComponentName(context, "com.quadatix.mirror.personal.pay.VipActivity"));
        } else {
            intent.setClass(context, LaunchPlaceholder.class);
        }
        return intent;
    }


    /**
     * Copies payPreToLogin and a non-empty form from targetParams into the intent; payPreToLogin
     * must be a Boolean when present.
     */
    public static void startLoginActivity(Activity context, Map<String, Object> targetParams) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        if (targetParams != null) {
            if (targetParams.containsKey("payPreToLogin")) {
                intent.putExtra("payPreToLogin", (boolean) targetParams.get("payPreToLogin"));
            }
            String form = (String) targetParams.get("form");
            if (!TextUtils.isEmpty(form)) {
                intent.putExtra("form", form);
            }
        }

        context.startActivity(intent);
        context.overridePendingTransition(0, R.anim.slide_right_out);
    }


    /**
     * Only engines whose package is installed.
     */
    public static ArrayList<String> getMultiEnginePkgs(Context context) {
        return getMultiEnginePkgs(context, true);
    }

    //获取各个引擎
    public static ArrayList<String> getMultiEnginePkgs(Context context, boolean appInstall) {
        // Packages come out in ascending engine id order, because SparseArray keeps its keys
        // sorted.
        ArrayList<String> pkgs = new ArrayList<>();
        SparseArray<String> multiMap = getMultiEngineMap(context, appInstall);
        for (int key = 0; key < multiMap.size(); key++) {
            String pkg = multiMap.get(multiMap.keyAt(key));
            pkgs.add(pkg);
        }
        logDebug("getMultiEnginePkgs: resultList=" + pkgs);
        return pkgs;
    }

    /**
     * 从配置中查询各个引擎信息，appInstall为true时只返回已安装的引擎
     *
     * @param context
     * @return 返回的各个引擎包名
     */
    public static SparseArray<String> getMultiEngineMap(Context context, boolean appInstall) {
        // Parses more_pkgs of ext_pay_app_info, entries "<pkg>_<id>" separated by ";". Example:
        // "a_1;b_2;c_2" gives {1: a, 2: c}, since a repeated id keeps the last package. An entry
        // whose id part isn't a number is skipped, and with appInstall true uninstalled packages
        // are left out.
        SparseArray<String> map = new SparseArray<>();
        String multiStr = SpHelper.getString(context, "ext_pay_app_info", "more_pkgs", null);
        if (!TextUtils.isEmpty(multiStr)) {
            // a_1;b_2;c_2
            String[] array = multiStr.split(";");
            if (array != null && array.length > 0) {
                for (int i = 0; i < array.length; i++) {
                    try {
                        final int first = array[i].indexOf("_");
                        int engineId = Integer.valueOf(array[i].substring(first + 1));
                        String pkg = array[i].substring(0, first);
                        if (appInstall) {
                            if (isAppInstalled(context, pkg)) {
                                map.put(engineId, pkg);
                            }
                        } else {
                            map.put(engineId, pkg);
                        }
                    } catch (NumberFormatException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }

        return map;
    }

    /**
     * Always returns null and makes the provider call later on a worker thread.
     */
    public static Bundle getInfoAsync(final Context context, final String method, final String authority, final Intent intent) {
        return getInfo(context, method, authority, intent, false);
    }

    /**
     * With syn true it calls the provider on the caller's thread and returns its Bundle; only the
     * asynchronous path skips an empty authority.
     */
    public static Bundle getInfo(final Context context, final String method, final String authority, final Intent intent,
                                 boolean syn) {
        logDebug("getInfo: " + authority);
        if (!syn) {
            ThreadUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(authority)) {
                        return;
                    }
                    callProvider(context, authority, method, intent);
                }
            });
            return null;

        } else {
            return callProvider(context, authority, method, intent);
        }
    }

    private static Bundle callProvider(final Context context, final String authority, final String method, final Intent intent) {
        Bundle result = null;

        try {
            Uri uri = Uri.parse("content://" + authority + ":MultiContentProvider");
            result = context.getContentResolver().call(uri, TextUtils.isEmpty(method) ? "method" : method, null,
                    intent == null ? null : intent.getExtras());
            logDebug("bundle: " + result);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return result;
    }

    /**
     * Acts only when no ext pkg is stored. On a worker thread it shows AppConfigManager's trial
     * dialog and then sets login_multi to true.
     */
    public static void popTrialDialog(final Context context) {
        String pkg = SpHelper.getString(context, "ext_app_info", "pkg", "");
        if (!TextUtils.isEmpty(pkg)) {
            return;
        }
        ThreadUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                AppConfigManager appConfigManager = AppConfigManager.getInstance();
                appConfigManager.init(context);
                logDebug("onClickRight: popTrialDialog");
                appConfigManager.showTrialDialog(6000, 6000);
                SpHelper.putBoolean(context, "ext_app_info", "login_multi", true);
            }
        });
    }


    /**
     * 上报各空间的应用总数和有应用的空间数
     *
     * @param context
     */
    public static void reportAppAndSpaceCountNow(final Context context) {
        reportAppAndSpaceCount(context, false);
    }

    /**
     * Counts apps across spaces 0 to ApkInstaller.getMaxSpaceIndex and how many spaces hold at
     * least one, then sends two records of type 161. A delayed call is limited to one per 8 hours
     * (28800000 ms), while a direct call always reports.
     */
    public static void reportAppAndSpaceCount(final Context context, boolean isDelay) {
        logDebug("reportAppAndSpaceCount: ");
        if (context == null) {
            return;
        }

        long lastTime = SpHelper.getLong(context, "sundry_config", "last_time_report_count", 0L);
        long curTime = System.currentTimeMillis();

        // 延迟上报时至少间隔8小时
        if (!isDelay || Math.abs(curTime - lastTime) > 28800000L
                || lastTime == 0) {
            ThreadUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    int maxSpaceIndex = ApkInstaller.getMaxSpaceIndex(context);
                    int appCount = 0;
                    int spaceCount = 0;
                    for (int space = 0; space < maxSpaceIndex + 1; space++) {
                        ArrayList<GaltenorAppInfo> list = InitialData.getInstance(context).getAppList(-1, space);
                        if (list != null && !list.isEmpty()) {
                            appCount += list.size();
                            spaceCount++;
                        }
                    }
                    boolean isVip = VipStatusHelper.isVip(context);
                    int userType = ContextHolder.getUserType(context);
                    logDebug("reportAppAndSpaceCount: start record");
                    StatisticsRecord record = StatisticsRecord.getInstance().newRecord().setType(161);
                    int subType;
                    if (isVip) {
                        subType = 2;
                    } else {
                        subType = 0;
                    }
                    // Sub-types: the app count uses 1 for non-VIP and 3 for VIP, the space count 2
                    // or 4. Example: VIP gives 2 + 1 = 3 and 2 + 2 = 4.
                    subType++;
                    record.setSubType(subType).setEngineId(userType).prepare().setValue("" + appCount).report(context);
                    StatisticsRecord.getInstance().newRecord().setType(161).setSubType((isVip ? 2 : 0) + 2)
                            .setEngineId(userType).prepare().setValue("" + spaceCount).report(context);
                    // The saved time is the one taken before scheduling, and it is written only
                    // after both report calls have returned.
                    SpHelper.putLong(context, "sundry_config", "last_time_report_count", curTime);
                }
            });

        }
    }

    public static int getOldVersion(Context context) {
        int oldVer = DualaidApkInfo.getLastApkVersion(context);
        logDebug("getOldVersion: " + oldVer);
        return oldVer;
    }

    // 把shared_prefs下的配置文件同步到files目录
    public static void copySharedPrefs(Context context) {
        if (context == null) {
            return;
        }
        // Derives the app data dir by cutting the last segment off filesDir: /data/user/0/p/files
        // gives /data/user/0/p, whose shared_prefs holds the three source files.
        File file2 = context.getFilesDir();
        if (file2 == null) {
            return;
        }
        String targetPath = file2.toString();
        StringBuffer targetSb = new StringBuffer(targetPath);
        String curPath = targetSb.substring(0, targetSb.lastIndexOf("/")).toString();
        String assetsPath = curPath + "/shared_prefs/hello.xml";
        String assetsPath2 = curPath + "/shared_prefs/extractInfo.xml";
        String assetsPath3 = curPath + "/shared_prefs/ext_app_info.xml";
        String[] assets = {assetsPath, assetsPath2, assetsPath3};
        targetPath += "/hello.xml";
        String targetPath2 = context.getFilesDir() + "/extractInfo.xml";
        String targetPath3 = context.getFilesDir() + "/ext_app_info.xml";
        String[] targets = {targetPath, targetPath2, targetPath3};
        // Copies each of hello, extractInfo and ext_app_info only when its size differs from the
        // copy in files, where a missing copy has length 0; equal sizes with different content are
        // not copied.
        for (int i = 0; i < 3; i++) {
            boolean hasUpdate = false;
            File file = new File(assets[i]);
            if (file.exists()) {
                if (file.length() != new File(targets[i]).length()) {
                    hasUpdate = true;
                }
            }

            if (hasUpdate) {
                File dstFile = new File(targets[i]);
                boolean toRenameTo = false;
                String formerTarget = targets[i];
                // An existing copy is replaced through a .tmp file and a rename, so the old copy
                // stays whole until the new one is written.
                if (dstFile.exists()) {
                    toRenameTo = true;
                    formerTarget += ".tmp";
                }
                try {
                    File oldFile = new File(assets[i]);
                    File newFile = new File(formerTarget);
                    GameUtil.getInstance().copyFile(oldFile, newFile);
                    if (toRenameTo) {
                        int index = formerTarget.lastIndexOf(".tmp");
                        formerTarget = formerTarget.substring(0, index);
                        newFile.renameTo(new File(formerTarget));
                    }
                } catch (Exception e) {
                    logDebug("copy  shared_prefs error");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hands the click to SmtServService with the notification statistics action, the notification
     * text and remoteId as index; a refused service start is only logged.
     */
    public static void notificationPushClick(Context context, String smt, int remoteId) {
        logDebug("notificationPushClickStatistic: ");
        if (context == null) {
            logDebug("notificationPushClickStatistic: context is null");
            return;
        }

        Intent intent = new Intent(context, SmtServService.class);
        intent.setAction("com.galtenor.kxqp.action.notification.statistics");
        intent.putExtra("notification", smt);
        intent.putExtra("index", remoteId);

        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cqid被删除时，从备份的文件中读取
     *
     * @param context
     * @return
     */
    public String getCqid(Context context) {
        // Prefers statistics_cqid of the hello preferences and falls back to the cqid field of
        // info.data. Returns "" rather than null when both are missing, and the fallback reads
        // through the singleton's context, not the argument.
        if (context == null) {
            return "";
        }
        String cqid = context.getSharedPreferences("hello", Context.MODE_PRIVATE)
                .getString("statistics_cqid", "");
        if (TextUtils.isEmpty(cqid)) {
            String temp = readInfoData(this.context, "cqid");
            if (!TextUtils.isEmpty(temp)) {
                cqid = temp;
            }
        }

        return cqid;
    }

    /**
     * Reads <dataDir>/game_res/info.data as UTF-8 JSON and returns the key's string value, "" when
     * the key is absent. Lines are joined without separators, and a missing or empty file or a
     * parse error give null.
     */
    public String readInfoData(Context context, String key) {
        String dataPath = getAppDataDir(context) + "game_res/info.data";
        File file = new File(dataPath);
        if (!file.exists()) {
            return null;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            if (sb.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    String fileKey = jsonObject.optString(key);
                    return fileKey;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Puts both ids into the given object and returns that same object; null in gives null out.
     */
    public JSONObject addUqidCqid(Context context, JSONObject info) {
        if (info != null) {
            try {
                String uqid = getUqID(context);
                info.put("uqid", uqid);

                String cqid = getCqid(context);
                info.put("cqid", cqid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * 获取某个文件的uri
     *
     * @param context
     * @param file
     * @return
     */
    public static Uri getUriForFile(Context context, File file) {
        // The authority <pkg>.fileprovider must match a FileProvider declared in the manifest, and
        // the file must lie in one of its configured paths, or FileProvider throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Only schedules checkWxImport on a worker thread; it does not call initVm, so nothing happens
     * unless the VM is already loaded.
     */
    public void initVmAsync(Context context) {
        ThreadUtil.runOnWorker(() -> checkWxImport(context));
    }

    /**
     * 检查0号空间是否导入了微信，如果是的话刷新引擎
     *
     * @param context
     */
    private static void checkWxImport(Context context) {
        // When space 0 holds com.tencent.mm, engine 0 is refreshed once; nothing else is done.
        if (!isVmLoaded()) {
            return;
        }
        ArrayList<GaltenorAppInfo> infos = InitialData.getInstance(context).getAppList(-1, 0);
        if (infos == null) {
            return;
        }

        for (int i = 0; i < infos.size(); i++) {
            GaltenorAppInfo info = infos.get(i);
            if (info == null) {
                continue;
            }

            if ("com.tencent.mm".equals(info.getAppPackageName())) {
                ApkInstaller.getInstance().refreshEngine(context, 0);
                break;
            }
        }
    }

    /**
     * Label of pkgName; for com.tencent.mm an empty label falls back to R.string.wx, while other
     * packages may give null.
     */
    public static String getWxAppName(final Context context, String pkgName) {
        String name = null;
        try {
            ApplicationInfo applicationInfo = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, pkgName);
            PackageManager pm = context.getPackageManager();
            name = getAppLabel(applicationInfo, pm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(name) && TextUtils.equals(pkgName, "com.tencent.mm")) {
            name = context.getString(R.string.wx);
        }
        return name;
    }

    /**
     * Opens the mqqopensdkapi join page for uid when PhoneInfoUser.isAvailable is true, otherwise
     * shows the check-network toast and returns false. uid is appended as is, without the
     * Uri.encode that joinQQGroup applies.
     */
    public static boolean showQrCodeScan(Context context, String uid) {
        boolean result = false;
        if (PhoneInfoUser.isAvailable(context)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + uid));
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                result = true;
            } catch (Exception e) {
                result = false;
            }
        } else {
            Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * Brings the app's records of pkg in space uid in line with the engine after it was installed
     * again: the space's app list is re-read and its entry takes the engine's apk path. With
     * stopRunning, a running clone is stopped so that its next start uses the new install.
     */
    public void refreshPackage(Context context, String pkg, int uid, boolean stopRunning) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        // refreshEngine runs before the store lookup, and notifyInstalled receives the stored
        // sourceDir, which is null when the store has no entry.
        ApkInstaller installer = ApkInstaller.getInstance();
        installer.refreshEngine(context, uid);
        ApplicationInfo info = PackageInfoStore.getInstance().getApplicationInfo(uid, pkg, 0);
        installer.notifyInstalled(context, info != null ? info.sourceDir : null, pkg, uid);
        if (stopRunning) {
            PackageInfoStore.getInstance().forceStop(uid, pkg);
        }
        Log.d(TAG, "refreshPackage: " + pkg + ", " + uid + ", path = " + (info != null ? info.sourceDir : null));
    }

    /**
     * Repair with notifications on.
     */
    public static boolean repairApp(Context context, GaltenorAppInfo appInfo) {
        return oneKeyRepair(context, appInfo, true);
    }

    /**
     * Reinstalls a clone from its best APK source and updates its record. It returns true without
     * doing anything while the VM isn't loaded, and false while a background reinstall is pending
     * or running.
     */
    public static boolean oneKeyRepair(Context context, GaltenorAppInfo appInfo, boolean notify) {
        if (!isVmLoaded()) {
            Log.e(TAG, "oneKeyRepair: vm has not init");
            return true;
        }
        boolean checkReInstallInBack = InstallStateUtil.checkReinstallInBack(appInfo.getAppPackageName(), appInfo.getUid());
        boolean checkReInstallIngInBack = InstallStateUtil.checkReinstalling(appInfo.getAppPackageName());
        Log.d(TAG, "oneKeyRepair: checkHasReInstallInBack = " + checkReInstallInBack
                + ", checkReInstallIngInBack = " + checkReInstallIngInBack);
        if (checkReInstallInBack || checkReInstallIngInBack) {
            return false;
        }
        ApkInstaller.prepareInstall(context, appInfo);
        boolean ret;
        String apkPath = null;
        // Assistant branch, for an app already in the assistant with the assistant package
        // installed: the reinstall also needs the VIP dialog allowed and no ABI match, otherwise
        // it fails. On success the record moves to the new path when that changed.
        if (appInfo.isInAssistant() && AbiManager.checkAssistantPkgInstalled(context)) {
            if (AbiManager.checkAssistantPkgInstalled(context)
                    && VipDialogHelper.canShowDialog(context, (VipDialogHelper.Callback) null)
                    && !Arm64Manager.isArmMatch(context, appInfo.getAppPackageName())) {
                apkPath = getInstalledApkPath(context, appInfo.getAppPackageName());
                ret = new ApkInstaller.InstallRequestBuilder()
                        .setApkPath(apkPath)
                        .setUid(appInfo.getUid())
                        .setRepair(true)
                        .setNotify(notify)
                        .setUseAssistant(true)
                        .setSilent(true)
                        .execute(context);
                if (ret) {
                    if (!appInfo.isInAssistant() || !TextUtils.equals(apkPath, appInfo.getPath())) {
                        appInfo.setInAssistant(true);
                        appInfo.setPath(apkPath);
                        AbiManager.updateConfigWithInstallToAssistant(appInfo.getUid(),
                                appInfo.getAppPackageName(), apkPath);
                    }
                }
            } else {
                ret = false;
            }
        } else {
            // Apps imported from the sd card reinstall from the APK the VM recorded: a downloadDir
            // path is used as is, a speed-profile-Dir path is first copied to the package's
            // ApkStorage dir as base.apk (reused when present), and any other path must pass
            // Arm64Manager.checkArmMatch. A missing record or file gives false.
            if (appInfo.isImportFromSdCard()) {
                ApplicationInfo temp = VmManager.getInstance().getInstalledAppInfo(
                        appInfo.getUid(), appInfo.getAppPackageName(), 0);
                boolean result = false;
                if (temp != null) {
                    String installedPath = getApkPath(temp);
                    if (new File(installedPath).exists()) {
                        if (!installedPath.contains("packages/downloadDir")) {
                            if (installedPath.contains("packages/speed-profile-Dir")) {
                                String rightPath = ApkStorage.getPkgDir(context, appInfo.getAppPackageName()) + "base.apk";
                                result = new File(rightPath).exists() || FileUtil.copyFile(installedPath, rightPath);
                                if (result) {
                                    apkPath = rightPath;
                                }
                            } else {
                                apkPath = installedPath;
                                result = Arm64Manager.checkArmMatch(context, appInfo.getAppPackageName(), installedPath);
                            }
                        } else {
                            apkPath = installedPath;
                            result = true;
                        }
                    } else {
                        result = false;
                    }
                }
                Log.d(TAG, "oneKeyRepair: apkPath = " + apkPath + ", " + result);

                if (!result) {
                    return false;
                }

                File apkFile = new File(apkPath);
                // The APK is renamed to base.apk in its folder before installing; if the rename
                // fails the old name is used.
                if (apkFile.exists() && !apkFile.getName().endsWith("base.apk")) {
                    File baseApkFilePath = new File(apkFile.getAbsolutePath().replace(apkFile.getName(), "base.apk"));
                    Log.d(TAG, "oneKeyRepair: baseApkFilePath = " + baseApkFilePath.getAbsolutePath());
                    boolean renameTo = apkFile.renameTo(baseApkFilePath);
                    Log.d(TAG, "oneKeyRepair: renameTo = " + renameTo);
                    if (renameTo) {
                        apkPath = baseApkFilePath.getAbsolutePath();
                    }
                }
                Log.d(TAG, "oneKeyRepair: apkPath = " + apkPath);
                ret = new ApkInstaller.InstallRequestBuilder()
                        .setApkPath(apkPath)
                        .setFromSdCard(true)
                        .setUid(appInfo.getUid())
                        .setRepair(true)
                        .setNotify(notify)
                        .setSilent(true)
                        .execute(context);
            } else {
                // Other apps reinstall from the device APK and need an ABI match.
                apkPath = getInstalledApkPath(context, appInfo.getAppPackageName());
                boolean armMatch = AbiManager.isArmMatch(context, appInfo);
                Log.d(TAG, "2oneKeyRepair: armMatch = " + armMatch);
                if (!armMatch) {
                    return false;
                }
                ret = new ApkInstaller.InstallRequestBuilder()
                        .setApkPath(apkPath)
                        .setUid(appInfo.getUid())
                        .setRepair(true)
                        .setNotify(notify)
                        .setSilent(true)
                        .execute(context);
            }
            logDebug("oneKeyRepair: ret = " + ret + ", " + appInfo);
            // On success the record points at the new path with download status 1, out of the
            // assistant, and marked as an sd card import exactly when the path contains this app's
            // package name; the app list entry gets the same values when it exists.
            if (ret) {
                appInfo.setPath(apkPath);
                appInfo.setInAssistant(false);
                appInfo.setDownloadStatus(1);
                appInfo.setImportFromSdCard(apkPath.contains(context.getPackageName()));
                AppConfigManager cacheManager = AppConfigManager.getInstance();
                boolean existsInAppListList = cacheManager.existsInAppList(appInfo.getAppPackageName(),
                        -1, 0, appInfo.getUid());
                logDebug("oneKeyRepair: existsInAppList = " + existsInAppListList);
                appInfo.setInAssistant(false);
                if (existsInAppListList) {
                    Map<String, String> items = new HashMap<>();
                    items.put("savepath", apkPath);
                    items.put("dstatus", String.valueOf(1));
                    items.put("importFromSdCard", String.valueOf(apkPath.contains(context.getPackageName())));
                    items.put("inAssistant", String.valueOf(false));
                    logDebug("oneKeyRepair: editAppListFileDetail = " + cacheManager.editAppListDetail("",
                            appInfo.getAppPackageName(), items, cacheManager.getUidKey(appInfo.getUid()), true));
                }
            }
        }
        // Every successful repair, assistant branch included, checks the login apps of the space
        // again.
        if (ret) {
            GameUtil.getInstance().addLoginApps(context, appInfo.getAppPackageName(), appInfo.getUid(), false);
        }
        return ret;
    }

    /**
     * False when the app isn't installed or the lookup fails.
     */
    public static boolean isMultiApk(final Context context, String pkgName) {
        boolean isMultiApk;
        try {
            isMultiApk = isMultiApkWithPath(context, getInstalledApkPath(context, pkgName));
        } catch (Exception e) {
            logDebug("isMultiApk getApplicationInfo NameNotFound");
            e.printStackTrace();
            isMultiApk = false;
        }
        return isMultiApk;
    }

    /**
     * More than one .apk in the folder of a file path, or in a folder path itself, means a split
     * install. Example: a folder with base.apk and one split gives true, base.apk alone false, and
     * a path that doesn't exist false.
     */
    public static boolean isMultiApkWithPath(final Context context, String apkPath) {
        logDebug("isMultiApkWithPath: " + apkPath);
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        boolean isMultiApk = false;
        File apk = new File(apkPath);
        File path = null;
        if (apk.isFile()) {
            File[] files = apk.getParentFile().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".apk");
                }
            });
            if (files != null && files.length > 1) {
                isMultiApk = true;
                path = apk.getParentFile();
            }
        } else if (apk.isDirectory()) {
            File[] files = apk.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".apk");
                }
            });
            if (files != null && files.length > 1) {
                isMultiApk = true;
                path = apk;
            }
        }
        logDebug("isMultiApkWithPath isMultiApk: " + isMultiApk + ", " + (path != null ? path.getAbsolutePath() : ""));
        return isMultiApk;
    }

    /**
     * matches needs the whole string to be exactly 11 digits 0 to 9: "12345678901" passes, ten
     * digits or a leading + fail. The pattern is compiled again on every call.
     */
    public static boolean isPhoneNumber(String phone) {
        return matchPhoneNumber(phone);
    }

    private static boolean matchPhoneNumber(String phone) {
        String PHONE_REGEX = "\\d{11}$";
        Pattern pattern = Pattern.compile(PHONE_REGEX);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * When AppConfigManager allows caching, finds which engine owns the package's space entry: the
     * own ext pkg uses cacheApp, another engine cacheAppWithBelong. The <pkg>_<uid> key of
     * ext_app_info is removed afterwards, and with no owner nothing is done.
     */
    public static void makeAppCache(final Context context, String pkgName, int uid) {
        if (AppConfigManager.getInstance().canCache(context, pkgName, uid)) {
            String belongFfhPkg = getBelongFfhPkg(context, pkgName, uid);
            Log.d(TAG, "makeAppCacheNew: belongFfhPkg=" + belongFfhPkg);
            if (!TextUtils.isEmpty(belongFfhPkg)) {
                String selfFfh = SpHelper.getString(context, "ext_app_info", "pkg", "");
                if (TextUtils.equals(selfFfh, belongFfhPkg)) {
                    AppConfigManager.getInstance().cacheApp(context, pkgName, uid);
                } else {
                    AppConfigManager.getInstance().cacheAppWithBelong(context, pkgName, uid, belongFfhPkg);
                }
                SpHelper.remove(context, "ext_app_info", pkgName + "_" + uid);
            }
        }
    }


    /**
     * Searches "<pkg>_<uid>" entries, ";" separated, first in the own multi_user_pkgs list and
     * then in each engine's multi_user_pkgs_<engine> list, installed or not. Example: an own list
     * "com.a_1;com.b_2" and com.b with uid 2 return the stored ext pkg; no match gives "".
     */
    public static String getBelongFfhPkg(final Context context, String pkgName, int uid) {
        ArrayList<String> multiEnginePkgs = getMultiEnginePkgs(context, false);
        String engineInfoStr = SpHelper.getString(context, "ext_app_info", "multi_user_pkgs", "");
        String uidInfo = pkgName + "_" + uid;
        Log.d(TAG, "getBelongFfhPkg: multiPkg=" + engineInfoStr);
        if (!TextUtils.isEmpty(engineInfoStr)) {
            String array[] = engineInfoStr.split(";");
            for (String info : array) {
                if (TextUtils.equals(info, uidInfo)) {
                    String extPkg = SpHelper.getString(context, "ext_app_info", "pkg", "");
                    Log.d(TAG, "getBelongFfhPkg: extPkg=" + extPkg);
                    return extPkg;
                }
            }
        }

        for (String ffhPkg : multiEnginePkgs) {
            engineInfoStr = SpHelper.getString(context, "ext_pay_app_info", "multi_user_pkgs_" + ffhPkg, "");
            Log.d(TAG, "getBelongFfhPkg: multiPkgs=" + engineInfoStr);
            if (!TextUtils.isEmpty(engineInfoStr)) {
                String array[] = engineInfoStr.split(";");
                for (String info : array) {
                    if (TextUtils.equals(info, uidInfo)) {
                        Log.d(TAG, "getBelongFfhPkg: ffhPkg=" + ffhPkg);
                        return ffhPkg;
                    }
                }
            }
        }

        return "";
    }

    /**
     * 在1到已有最大uid之间的空位中，已添加数加可添加数不超过10，其余空位不可添加
     *
     * @param context
     * @return 以;分隔的不可添加的uid
     */
    public static String getUidCantAdd(final Context context, String pkg) {
        // Uses the own multi_user_pkgs when pkg is the stored ext pkg, else that engine's list; a
        // null context or an empty list give null.
        if (context == null) {
            return null;
        }
        String multiPkgs = null;
        String engineInfoStr = SpHelper.getString(context, "ext_app_info", "pkg", "");
        if (TextUtils.equals(engineInfoStr, pkg)) {
            multiPkgs = SpHelper.getString(context, "ext_app_info", "multi_user_pkgs", "");
        } else {
            multiPkgs = SpHelper.getString(context, "ext_pay_app_info", "multi_user_pkgs_" + pkg, "");
        }

        logDebug("getUidCantAdd: multiPkgs=" + multiPkgs);
        List<Integer> uids = parseUidList(multiPkgs);
        int existSize = uids.size();
        if (existSize == 0) {
            return null;
        }
        // Gaps between 1 and the largest uid are filled in order: the first 10 minus the existing
        // count may be added and the rest are returned. Example: uids 1 and 20 leave gaps 2 to 19,
        // so 2 to 9 can be added and "10;11;…;19" comes back; with no gaps the result is "".
        int max = Collections.max(uids);
        int requestSize = 10 - existSize;
        requestSize = Math.max(requestSize, 0);
        List<Integer> canAdd = new ArrayList<>();
        List<Integer> cantAdd = new ArrayList<>();
        for (int i = 1; i <= max; i++) {
            if (uids.contains(i)) {
                continue;
            }

            if (canAdd.size() >= requestSize) {
                cantAdd.add(i);
            } else {
                canAdd.add(i);
            }
        }

        logDebug("getUidCantAdd: " + uids + ", \n" + canAdd + ", \n" + cantAdd);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < cantAdd.size(); i++) {
            builder.append(cantAdd.get(i).intValue());
            if (i < cantAdd.size() - 1) {
                builder.append(";");
            }
        }
        String result = builder.toString();
        logDebug("call: before = " + result);

        return result;
    }

    /**
     * Takes the text after the last "_" of each entry as the uid and drops duplicates:
     * "com.a_1;com.b_1;com.c_3" gives [1, 3]. Entries without "_" are skipped, and a non-numeric
     * uid throws NumberFormatException.
     */
    private static List<Integer> parseUidList(String multiPkgs) {
        List<Integer> uids = new ArrayList<>();
        if (!TextUtils.isEmpty(multiPkgs)) {
            String[] array = multiPkgs.split(";");
            for (String engineInfo : array) {
                String[] engineResult = engineInfo.split("_");
                if (engineResult.length > 1) {
                    int uid = Integer.parseInt(engineResult[engineResult.length - 1]);
                    if (!uids.contains(uid)) {
                        uids.add(uid);
                    }
                }
            }
        }

        return uids;
    }

    /**
     * Checks the assistant package from AbiManager, not this app; a missing PowerManager counts as
     * exempt.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (powerManager != null) {
            boolean whitelisted = powerManager.isIgnoringBatteryOptimizations(AbiManager.getAssistantPkgName(context));
            Log.d(TAG, "isIgnoringBatteryOptimizations: " + whitelisted);
            return whitelisted;
        }
        return true;
    }

    /**
     * Logs only while LogUtil.debug is on, although callers still build the message string.
     */
    private static void logDebug(String msg) {
        if (LogUtil.debug) {
            Log.d(TAG, msg);
        }
    }

    /**
     * 点击消息click_url跳转
     */
    public static void startClickUrlActivity(Context context, String click_url, String from) {
        // As in startVipActivity, the context must be an Activity because of the cast after
        // starting.
        Intent intent = new Intent(context, ClickUrlActivity.class);
        intent.putExtra("click_url", click_url);
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * 获取应用目录
     */
    public static String getAppPath(PackageInfo info) {
        return info != null ? getAppPath(info.applicationInfo) : null;
    }

    public static String getAppPath(ApplicationInfo applicationInfo) {
        return ToolUtil.getApkFilePath(applicationInfo);
    }

    /**
     * 获取安装包路径
     */
    public static String getApkPath(PackageInfo info) {
        return info != null ? getApkPath(info.applicationInfo) : null;
    }

    /**
     * getApkPath and getAppPath use different ToolUtil helpers; getInstalledApkPath of this class
     * relies on getApkPath.
     */
    public static String getApkPath(ApplicationInfo applicationInfo) {
        return ToolUtil.getInstalledApkPath(applicationInfo);
    }

    /**
     * 获取自身应用名字
     */
    public static String getSelfAppName(Context context) {
        if (context == null) {
            return null;
        }
        final String pkgName = context.getPackageName();
        ApplicationInfo appInfo = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, pkgName);
        return ToolUtil.getAppLabelOfInfo(context, appInfo);
    }

    /**
     * 获取app 名字
     */
    public static String getAppLabel(ResolveInfo info, PackageManager pm) {
        return ToolUtil.getAppLabelFor(info, pm);
    }

    public static String getAppLabel(ApplicationInfo info, PackageManager pm) {
        return ToolUtil.getAppLabelFor(info, pm);
    }

    /**
     * 获取app 名字 使用pkg
     */
    public static String getAppLabelByPkg(String pkg) {
        // Null without an application context in ContextHolder or for an empty package.
        Context context = ContextHolder.getAppContext();
        if (context == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        ApplicationInfo info = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, pkg);
        return ToolUtil.getAppLabelFor(info, context.getPackageManager());
    }

    /**
     * 获取图标
     */
    public static Drawable getAppIcon(ResolveInfo info, PackageManager pm) {
        return ToolUtil.getAppIconFor(info, pm);
    }

    public static Drawable getAppIcon(ApplicationInfo info, PackageManager pm) {
        return ToolUtil.getAppIconFor(info, pm);
    }

    /**
     * 获取图标 使用pkg
     */
    public static Drawable getAppIconByPkg(Context context, String pkg) {
        return ToolUtil.getAppIconOf(context, pkg);
    }

    /**
     * 获取本地apk的packageName
     */
    public static String loadApkPackageName(Context context, String apkPath) {
        String packageName = ToolUtil.getPkgNameOfApk(context, apkPath);
        LogUtil.debug("GameUtil", "loadApkPackageName pkgName : " + packageName + " apkPath : " + apkPath);
        return packageName;
    }

    /**
     * 获取本地apk的 packageInfo
     */
    public static PackageInfo getPackageInfoFromApk(Context context, String apkPath) {
        return ToolUtil.getPackageInfoOf(context, apkPath);
    }

    /**
     * Disables SplashActivity when it is in its default or enabled state, and DONT_KILL_APP keeps
     * the process alive through the change. An already disabled component is left alone, so
     * repeated calls change nothing further.
     */
    public static void checkHelloActivityState(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName com = new ComponentName(context, SplashActivity.class);
        int state = pm.getComponentEnabledSetting(com);
        Log.d(TAG, "checkHelloActivityState: componentName=" + com
                + ", " + state);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            pm.setComponentEnabledSetting(com
                    , PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

}
