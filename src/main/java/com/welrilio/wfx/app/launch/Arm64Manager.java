package com.welrilio.wfx.app.launch;

import com.welrilio.wfx.launch.DialogBuilder;
import com.welrilio.wfx.launch.SpHelper;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.launch.AbiManager;
import com.welrilio.wfx.launch.AppPermissionChecker;
import com.welrilio.wfx.launch.ArmBean;
import com.welrilio.wfx.launch.CustomDialog;
import com.welrilio.wfx.launch.HarmonyUtils;
import com.galtenor.kxqp.util.ToastUtil;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.network.NetworkUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ParamsBuilder;
import com.galtenor.kxqp.util.StringResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.ui.DownProgress;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.app.EventReporter;
import com.welrilio.wfx.app.PackageHelper;
import com.welrilio.wfx.app.PackageInfoStore.FakeLocationProvider;
import com.welrilio.wfx.app.StorageConfig;
import com.welrilio.wfx.info.PhoneInfoUser;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持arm64相关工具类
 */
public class Arm64Manager {
    public static final String multipleApkUrl = CommonData.cdnServerHostUrlSsl + "twoeleven/Multiple_64.apk";
    public static ArrayList<String> packageNames = new ArrayList<>();
    /**
     * Main-looper handler that posts results from background copies back to the UI thread and
     * schedules the 12 s and 15 s stall checks; removeCallbacks on it is how a pending check is
     * cancelled.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Activity set by registerContext, or by onClickDownload when none is set yet; preferred over
     * the passed context when the progress dialog is built and when downloadError shows the retry
     * dialog. Only unRegisterContext clears it.
     */
    private static Activity registeredActivity;
    /**
     * Parsed pkg64List entries together with the time they were parsed; getArmBeanList reuses them
     * for up to 1000 ms and sets them to null whenever parsing yields nothing.
     */
    private static List<ArmBean> armBeanCache;
    private static long cacheTime;
    /**
     * Value of the special_arm64 preference, read once by loadArm64Config; 1 selects the plain
     * arm64 entry scan in checkArmPackage, any other value the full bitmask match.
     */
    private static int arm64Config;//是否支持64
    /**
     * Taken by showDialogForDownloadArmApp as statFrom, which becomes part of the no-remind
     * preference key, and reset to -1 there so it affects only the next prompt.
     */
    private static int pendingFlags;
    /**
     * Set to true when a flow started by checkNeedDownloadApk reports an error; read through
     * isBusy.
     */
    private static boolean busy;
    private static Arm64Manager instance;
    /**
     * One-shot code read and reset to 0 by showDialogForDownloadArmApp; checkNeedDownloadApk sets
     * 102 for import-login flows unless it already holds 106.
     */
    private static int errorCode;
    /**
     * Guards loadArm64Config so the preference is read only on the first call in the process;
     * later changes to it are not re-read here.
     */
    private static boolean configLoaded = false;
    /**
     * Passed to WebViewDownloader.startDownload; switched to false the first time a download
     * starts in sd-card mode, and no code in this class sets it back to true.
     */
    private static boolean useDataPath = true;

    /**
     * The instance holds at most one reference of each dialog kind; each is dismissed or replaced
     * before a new one of that kind is shown.
     */
    private Dialog downloadDialog;//下载对话框
    private CustomDialog progressDialog;//下载进度对话框
    private Dialog mobileDataDialog;//移动网络下 下载弹框
    private Dialog badNetworkDialog;//网络较差时 继续下载对话框
    /**
     * Views inside progressDialog, looked up when it is built and updated for every intermediate
     * percentage.
     */
    private DownProgress downProgress;
    private TextView sizeText, hintText;
    /**
     * True when the current flow came from an update check; at 100% it makes the finished file go
     * to the slot chosen by getUseDataDir, suppresses the hint toast and shows the update-finished
     * toast.
     */
    private boolean forceUpdate = false;//是否强制下载
    /**
     * lastProcess is the last positive percentage seen by showProgressForDownload and feeds its 12
     * s stall check; currentProcess is reset to 0 by startDownloadTimeout and raised by every
     * positive percentage, so the 15 s check can tell whether any progress arrived.
     */
    private int lastProcess, currentProcess;
    /**
     * The single pending stall check on mainHandler; each new check removes the old one before
     * being posted.
     */
    private Runnable timeoutTask;
    /**
     * When true, showDownloadDialog re-shows an existing hidden progressDialog instead of the
     * prompt, and showProgressForDownload refrains from showing it.
     */
    private boolean progressDismissed;//外部是否取消了此dialog
    /**
     * Set when a download starts from the prompt; the 100% handler reports the success event once
     * and clears it.
     */
    private boolean userClickDownload = false;//true表示用于点击了下载按钮后的下载步骤

    /**
     * One downloader per download URL, reused for restarts; its callbackEnabled is switched off
     * when a retry dialog or a completed silent copy takes over its result.
     */
    private Map<String, WebViewDownloader> webDownloaders = new HashMap<>();
    /**
     * Single listener for the running flow; setCallback replaces it, so a newer flow's listener
     * silences the previous one.
     */
    private ActionCallback callback;
    /**
     * Bean whose progress showProgressForDownload and checkApkUpdateStatus report on; set when a
     * new downloader is created for a URL.
     */
    private ArmBean currentBean;
    private boolean pendingRetry = false;
    /**
     * Per-package cache for checkArmAbi: the apk path and the bitmask computed from it. A cached
     * value is reused only while the package is installed and the path is the same as last time.
     */
    private static Map<String, String> pathByPkg = new HashMap<>();
    private static Map<String, Integer> armByPkg = new HashMap<>();

    /**
     * Private, so getInstance is the only way to reach the instance that owns the dialog and
     * download state.
     */
    private Arm64Manager() {

    }

    public static boolean isBusy() {
        return busy;
    }

    /**
     * Created lazily on the first call and returned unchanged afterwards, so every caller shares
     * the same dialogs, callback and current bean.
     */
    public static Arm64Manager getInstance() {
        if (instance == null) {
            instance = new Arm64Manager();
        }
        return instance;
    }

    /**
     * 检查安装包abi是否可用, 指定游戏同时包含32和64位so时也视为可用
     */
    public static boolean needsInstall64(Context context, String pkg) {
        boolean result = checkArmPackage(context, pkg, false);
        // A package that fails the normal check is still accepted when it is one of the packages
        // listed in needInstallTo64Apk and its archives carry both 32-bit and 64-bit libraries,
        // i.e. checkArmAbi returns 3.
        if (!result && needInstallTo64Apk(pkg)) {
            return isArm32And64(context, pkg, PackageHelper.getApkPath(context, pkg));
        }
        return result;
    }

    public static boolean needInstallTo64Apk(String pkg) {
        // The whole special-case list is gated by an A/B switch; with the switch off no package
        // qualifies.
        if (!AbTestSwitch.isArm64InstallEnabled()) {
            return false;
        }
        boolean needSupport;
        if (TextUtils.equals(pkg, "org.crycx.messenger")) {
            // For this package the rule applies only above API level 28 (Android P); the next two
            // packages qualify on every level and all others never do.
            needSupport = Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
        } else if (TextUtils.equals(pkg, "com.tencent.tmgp.eyou.eygy")
                || TextUtils.equals(pkg, "com.tgc.sky.android.test.gold")) {
            needSupport = true;
        } else {
            needSupport = false;
        }
        LogUtil.d("Arm64Utils", "needInstallTo64Apk: " + needSupport + ", " + pkg);
        return needSupport;
    }

    public static boolean checkArmPackage(Context context, String pkg, boolean forceUpdate) {
        // arm64Config is loaded at most once per process before it is tested.
        loadArm64Config(context);
        // forceUpdate, or any config value other than 1, uses the full bitmask check against the
        // path from findApkPath; config 1 uses the simpler scan for arm64 entries in hasArm64Libs.
        if (forceUpdate || arm64Config != 1) {
            return isArmMatch64(context, pkg, PackageHelper.getInstance().findApkPath(pkg));
        }
        return hasArm64Libs(context, pkg);
    }

    /**
     * 指定游戏安装包是否存在arm64的so库
     */
    public static boolean hasArm64Libs(Context context, String pkg) {
        boolean flag = false;
        // A null context, an empty package name, a missing apk path or a file that does not exist
        // all give false without opening any archive.
        if (context == null || TextUtils.isEmpty(pkg)) {
            return flag;
        }
        String pkgPath = PackageHelper.getApkPath(context, pkg);
        if (TextUtils.isEmpty(pkgPath)) {
            return flag;
        }
        File pkgFile = new File(pkgPath);
        if (!pkgFile.exists()) {
            return flag;
        }
        //获取所有分包并遍历
        File[] files = pkgFile.getParentFile().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".apk");
            }
        });
        if (files == null || files.length <= 0) {
            return flag;
        }
        // Across archives the result comes from the last one that holds any lib/ .so entry;
        // archives without libraries leave the flag unchanged, and File.listFiles guarantees no
        // particular order.
        for (File file : files) {
            ZipFile zip = null;
            try {
                zip = new ZipFile(file);
                final Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    final ZipEntry entry = entries.nextElement();
                    final String name = entry.getName();
                    // Within one archive an arm64-v8a library sets true and stops scanning that
                    // archive, while any other lib/ .so entry seen before it sets false; e.g.
                    // entries lib/armeabi-v7a/libx.so then lib/arm64-v8a/libx.so end as true.
                    if (name.endsWith("so") && name.startsWith("lib/")) {
                        if (name.startsWith("lib/arm64-v8a/lib")) {
                            flag = true;
                            break;
                        }
                        if (name.startsWith("lib")) {
                            flag = false;
                        }
                    }
                }
            } catch (Exception e) {
                // An archive that cannot be opened or read is skipped and leaves the flag as it
                // was.
                e.printStackTrace();
            } finally {
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return flag;
    }

    public static void loadArm64Config(Context context) {
        if (!configLoaded) {
            // Absent preference defaults to 0, which sends checkArmPackage to the full bitmask
            // match.
            arm64Config = SpHelper.getInt(context, "sundry_config", "special_arm64", 0);
            configLoaded = true;
        }
    }

    public static void setBusy(boolean busy) {
        Arm64Manager.busy = busy;
    }

    /**
     * 检查当前安装包具体位数
     *
     * @return 0代表无so库 1代表支持32 2代表支持64 3代表支持32和64
     */
    public static int checkArmInApk(final Context context, String pkg, File file) {
        // Bitmask per archive: any lib/arm64-v8a/ library sets 2, any lib/armeabi/ or
        // lib/armeabi-v7a/ library sets 1, and other ABIs set nothing; an archive with both kinds
        // yields 3.
        LogUtil.d("Arm64Utils", "checkArm: " + file);
        // A null file yields 0 without consulting the installed application info.
        if (file == null) {
            return 0;
        }
        int result = 0;
        ZipFile zip = null;
        try {
            Log.d("Arm64Utils", "checkArm: zipFile start");
            zip = new ZipFile(file);
            final Enumeration<? extends ZipEntry> entries = zip.entries();
            Log.d("Arm64Utils", "checkArm: entries = " + entries);
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                final String name = entry.getName();
                // Only entries that start with lib/ and end with so are considered; the ABI folder
                // name then decides the bit.
                if (name.endsWith("so") && name.startsWith("lib/")) {
                    if (name.startsWith("lib/arm64-v8a/lib")) {
                        result |= 2;
                    }
                    if (name.startsWith("lib/armeabi/lib") || name.startsWith("lib/armeabi-v7a/lib")) {
                        result |= 1;
                    }
                }
            }
        } catch (Exception e) {
            // If the archive cannot be opened or read, the bits found so far are merged with what
            // the installed nativeLibraryDir suggests.
            e.printStackTrace();
            result = checkArmByAppInfo(context, pkg, result);
            Log.e("Arm64Utils", "checkArm: has exception = " + e.getMessage());
        } finally {
            Log.d("Arm64Utils", "checkArm: finally");
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.d("Arm64Utils", "checkArm: result = " + result);
        return result;
    }

    /**
     * 结合pm获取的abi判断
     */
    public static int checkArmAbi(Context context, String pkg, String apkPath) {
        LogUtil.d("Arm64Utils", "checkArm: " + pkg + ", " + apkPath);
        // Installation status decides both whether the cache may be read and whether the result is
        // stored, so a package that is not installed is rescanned on every call.
        boolean equals = PackageHelper.isInstalled(context, pkg);
        int result = 0;
        if (context != null && !TextUtils.isEmpty(pkg)) {
            // An empty apkPath is filled from the installed package's path, and that resolved path
            // is what the cache compares and stores.
            if (TextUtils.isEmpty(apkPath)) {
                apkPath = PackageHelper.getApkPath(context, pkg);
            }
            LogUtil.d("Arm64Utils", "checkArm: equals = " + equals + ", " + pathByPkg.get(pkg) + ", " + apkPath);
            // A cache hit needs the same apk path as the last scan, so a reinstall to a new
            // location forces a fresh scan.
            if (equals && TextUtils.equals(pathByPkg.get(pkg), apkPath) && armByPkg.get(pkg) != null) {
                Integer integer = armByPkg.get(pkg);
                LogUtil.d("Arm64Utils", "checkArm: arm = " + integer + ", " + pkg);
                return integer;
            }
            Log.d("Arm64Utils", "checkArm: apkPath = " + apkPath);
            if (!TextUtils.isEmpty(apkPath)) {
                File file = new File(apkPath);
                LogUtil.d("Arm64Utils", "checkArm: file.exists = " + file.exists() + ", " + apkPath);
                if (file.exists()) {
                    // Apps flagged by HarmonyUtils.isHarmonyApp are judged from nativeLibraryDir
                    // instead of archive contents, except when the path lies inside this app's own
                    // data, i.e. contains its package name.
                    boolean harmonyApp = !apkPath.contains(context.getPackageName())
                            && HarmonyUtils.isHarmonyApp(context, pkg);
                    LogUtil.d("Arm64Utils", "checkArm: harmonyApp = " + harmonyApp);
                    if (harmonyApp) {
                        result = checkArmByAppInfo(context, pkg, result);
                    } else {
                        //对整个目录下的所有apk(分包)进行判断
                        File packageDir;
                        // apkPath may name one apk or a directory of splits; either way every .apk
                        // in that directory is scanned and the bits ORed, e.g. a base.apk giving 0
                        // and a split giving 2 yield 2.
                        if (file.isFile()) {
                            packageDir = file.getParentFile();
                        } else {
                            //直接从指定目录判断
                            packageDir = file;
                        }
                        LogUtil.d("Arm64Utils", "checkArm: packageDir: " + packageDir.getAbsolutePath());
                        File[] files = packageDir.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.endsWith(".apk");
                            }
                        });
                        // A directory without any .apk files falls back to scanning the given path
                        // itself.
                        if (files != null && files.length > 0) {
                            for (File temp : files) {
                                result |= checkArmInApk(context, pkg, temp);
                            }
                        } else {
                            result |= checkArmInApk(context, pkg, file);
                        }
                    }
                }
            }
        }
        //同时包含32和64位so时, 再检查use32bitAbi
        if (result == 3) {
            // A result of 3 is narrowed to 1 when the parsed package requests use32bitAbi,
            // otherwise it stays 3; the narrowed value is also what gets cached.
            result = checkOnlyUse32bitAbi(pkg, apkPath);
        }
        LogUtil.d("Arm64Utils", "checkArm: result = " + result);
        // Only installed packages are cached, together with the path that was scanned, for the
        // cache check above.
        if (equals) {
            armByPkg.put(pkg, result);
            pathByPkg.put(pkg, apkPath);
        }
        return result;
    }

    /**
     * ORs bits derived from the suffix of the installed nativeLibraryDir: a path ending /lib/arm64
     * adds 2 and one ending /lib/arm adds 1. An unknown package or any failure returns the
     * incoming result unchanged.
     */
    private static int checkArmByAppInfo(Context context, String pkg, int result) {
        try {
            String libDir = PackageHelper.getNativeLibraryDir(context.getPackageManager().getApplicationInfo(pkg, 0));
            Log.d("Arm64Utils", "checkArmWithApplicationInfo: nativeLibraryDir = " + libDir);
            if (!TextUtils.isEmpty(libDir)) {
                if (libDir.endsWith("/lib/arm64")) {
                    result |= 2;
                }
                if (libDir.endsWith("/lib/arm")) {
                    result |= 1;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Arm64Utils", "checkArmWithApplicationInfo: " + result);
        return result;
    }

    /**
     * Starts from 3 and returns 1 only when the platform's hidden PackageParser parses the package
     * and its use32bitAbi field reads true; an empty path, a false field or any exception, such as
     * the hidden class or method being unavailable, leaves 3.
     */
    private static int checkOnlyUse32bitAbi(String pkg, String apkPath) {
        int result = 3;
        boolean isArm64 = false;
        try {
            // Class.forName, getDeclaredMethod and getDeclaredField are themselves obtained as
            // Method objects and invoked reflectively, so the hidden parser type is reached
            // through one more level of reflection.
            Class<Class> clssClass = Class.class;
            Method forName = clssClass.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = clssClass.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Method getDeclaredField = clssClass.getDeclaredMethod("getDeclaredField", String.class);
            Class classPackageParser = (Class) forName.invoke(null, "android.content.pm.PackageParser");
            Class classPackage = (Class) forName.invoke(null, "android.content.pm.PackageParser$Package");
            LogUtil.d("Arm64Utils", "checkOnlyUse32bitAbi: className = " + classPackageParser);
            LogUtil.d("Arm64Utils", "checkOnlyUse32bitAbi: packageClass = " + classPackage);
            //parsePackage(File, int)
            Method parsePackageMethod = (Method) getDeclaredMethod.invoke(classPackageParser, "parsePackage", new Class[]{File.class, int.class});
            LogUtil.d("Arm64Utils", "checkOnlyUse32bitAbi: parsePackageMethod = " + parsePackageMethod);
            if (!TextUtils.isEmpty(apkPath)) {
                File scanFile = new File(apkPath);
                // A directory path is taken as a split-APK directory holding base.apk; in both
                // cases the directory containing base.apk is passed to parsePackage(File, int) on
                // a new PackageParser with flags 0, which returns a PackageParser.Package.
                if (scanFile.isDirectory()) {
                    scanFile = new File(apkPath + File.separator + "base.apk");
                }
                LogUtil.d("Arm64Utils", "checkOnlyUse32bitAbi: " + scanFile);
                //base.apk所在的文件夹地址
                File dest = scanFile.getParentFile();
                LogUtil.d("Arm64Utils", "checkOnlyUse32bitAbi: " + dest);
                //第二个参数 是flag的值, 0表示没有额外的flag
                Object invoke = parsePackageMethod.invoke(classPackageParser.newInstance(), dest, 0);
                LogUtil.d("Arm64Utils", "checkOnlyUse32bitAbi: invoke = " + invoke);
                try {
                    // use32bitAbi is read directly from that Package object into isArm64.
                    Field appInfoFd = (Field) getDeclaredField.invoke(classPackage, "use32bitAbi");
                    LogUtil.d("Arm64Utils", "checkOnlyUse32bitAbi: use32bitAbi = " + appInfoFd);
                    isArm64 = appInfoFd.getBoolean(invoke);
                    LogUtil.d("Arm64Utils", "use32bitAbi, " + pkg + ", isArm64: " + invoke + ", " + isArm64);
                } catch (IllegalAccessException e2) {
                    e2.printStackTrace();
                }
                // isArm64 true maps to 1 (32-bit only), false to 3; reaching this line requires a
                // non-empty path.
                result = isArm64 ? 1 : 3;
            }
        } catch (Exception e) {
            Log.e("Arm64Utils", "checkOnlyUse32bitAbi: exception " + e.getMessage());
        }
        return result;
    }

    /**
     * 是否只支持 arm64
     */
    public static boolean isOnlyArm64(Context context, String pkg, String apkPath) {
        // Each of these wrappers runs checkArmAbi itself; for installed packages with an unchanged
        // path repeated calls are answered from the cache.
        int result = checkArmAbi(context, pkg, apkPath);
        return result == 2;
    }

    /**
     * 0 means no library for the 32-bit ARM or arm64 folders was found in any archive and the
     * fallback found none either.
     */
    public static boolean hasNoNativeLibs(Context context, String pkg, String apkPath) {
        int result = checkArmAbi(context, pkg, apkPath);
        return result == 0;
    }

    /**
     * 1 means only 32-bit libraries, or both kinds with use32bitAbi set.
     */
    public static boolean isOnly32Bit(Context context, String pkg, String apkPath) {
        int result = checkArmAbi(context, pkg, apkPath);
        return result == 1;
    }

    /**
     * 3 survives only when use32bitAbi was not read as true.
     */
    public static boolean isArm32And64(Context context, String pkg, String apkPath) {
        int result = checkArmAbi(context, pkg, apkPath);
        LogUtil.d("Arm64Utils", "checkIsArm32_64: " + result);
        return result == 3;
    }

    public static boolean isArmMatch32(Context context, String pkg, String apkPath) {
        // Uses isArm32Usable, so on a phone that is not 64-bit this is true whatever the libraries
        // are.
        return isArm32Usable(checkArmAbi(context, pkg, apkPath));
    }

    public static boolean isArmMatch64(Context context, String pkg, String apkPath) {
        // Uses isArm64Usable on the same bitmask, so a package with no native code counts as
        // usable when this process is 64-bit.
        return isArm64Usable(checkArmAbi(context, pkg, apkPath));
    }

    /**
     * 是否支持 arm32
     */
    public static boolean isArm32Usable(int result) {
        // A phone that is not 64-bit runs anything, so true regardless of result; on a 64-bit
        // phone only a pure 32-bit result of 1 counts, e.g. 3 gives false.
        boolean b = false;
        if (!AbiManager.is64BitPhone(ContextHolder.getContext())) {
            b = true;
        } else {
            if (result == 1) {
                b = true;
            }
        }
        Log.d("Arm64Utils", "checkIsArm32: " + result + ", " + AbiManager.checkIsAbi64());
        return b;
    }

    /**
     * 是否支持 arm64
     */
    public static boolean isArm64Usable(int result) {
        boolean b = false;
        // Trace: result 0 in a 64-bit process gives true, as there is no native code to mismatch;
        // otherwise true exactly when bit 2 is set, so 2 and 3 pass and 1 fails. Result 0 in a
        // 32-bit process gives false.
        if (!(result == 0 && AbiManager.checkIsAbi64())) {
            if (result == 3) {
                b = true;
            } else if ((result & 2) == 2) {
                b = true;
            }
        } else {
            b = true;
        }
        Log.d("Arm64Utils", "checkIsArm64: " + result + ", " + AbiManager.checkIsAbi64() + ", result = " + b);
        return b;
    }

    /**
     * 当前游戏是否支持64位，
     *
     * @param pkg 游戏packagename
     * @return true 游戏支持64位
     */
    public static boolean isSupport64(Context context, String pkg, String apkPath) {
        int result = checkArmAbi(context, pkg, apkPath);
        Log.d("Arm64Utils", "checkSupport64: " + result);
        // Anything other than 1 counts, so a package with no native libraries (0) is treated as
        // supporting 64-bit.
        return result != 1;
    }

    /**
     * 判断游戏是否支持32位
     */
    public static boolean isSupport32(Context context, String pkg, String apkPath) {
        int result = checkArmAbi(context, pkg, apkPath);
        Log.d("Arm64Utils", "checkSupport32: " + result);
        // Pure 32-bit or both kinds; 0 and 2 do not count.
        return result == 1 || result == 3;
    }

    /**
     * 根据so库和cpu架构检查游戏是否可用
     */
    public static boolean isArmMatch(Context context, String pkg) {
        // A null path lets checkArmAbi resolve the installed apk path itself.
        return checkArmMatch(context, pkg, null);
    }

    /**
     * 根据当前abi检查游戏是否可用
     */
    public static boolean checkArmMatch(Context context, String pkg, String filePath) {
        // Phones that are not 64-bit accept every package; on 64-bit phones the test follows the
        // ABI this process runs in, so a 32-bit process uses the 32-bit rule.
        if (!AbiManager.is64BitPhone(context)) {
            return true;
        }
        boolean result;
        if (AbiManager.checkIsAbi64()) {
            result = isArmMatch64(context, pkg, filePath);
        } else {
            result = isArmMatch32(context, pkg, filePath);
        }
        LogUtil.d("Arm64Utils", "checkArmMatch: result = " + result + ", " + AbiManager.checkIsAbi64() + ", " + pkg
                + ", " + filePath);
        return result;
    }


    public static ArmBean getArmBean(Context context, String pkg) {
        // Linear search of the server list by exact package name; null when the list is missing or
        // has no match, and with duplicate entries the first one wins.
        List<ArmBean> armBeanList = getArmBeanList(context);
        if (armBeanList == null || armBeanList.size() == 0) {
            LogUtil.d("Arm64Utils", "getArmBean: 333");
            return null;
        }

        for (int i = 0; i < armBeanList.size(); i++) {
            ArmBean armBean = armBeanList.get(i);
            if (TextUtils.equals(armBean.getPkg(), pkg)) {
                LogUtil.d("Arm64Utils", "getArmBean: 4444444 = " + pkg);
                return armBean;
            }
        }
        return null;
    }

    public static List<ArmBean> getArmBeanList(Context context) {
        // Reuses the parsed list if it was built less than 1000 ms ago; Math.abs makes a clock
        // that moved backwards within that window still count as fresh.
        if (armBeanCache != null && armBeanCache.size() > 0) {
            long cost = Math.abs(System.currentTimeMillis() - cacheTime);
            if (cost < 1000) {
                return armBeanCache;
            }
        }
        // Reads the server configuration JSON saved in preferences; an empty value means there is
        // no list and clears the cache.
        String appConfig = SpHelper.getString(context, "global_config_from_server", "config_value", "");
        LogUtil.d("Arm64Utils", "getArmBeanList: " + appConfig);
        if (TextUtils.isEmpty(appConfig)) {
            armBeanCache = null;
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(appConfig);
            // Only the pkg64List array is used; a missing or empty array falls through to the null
            // result at the end.
            JSONArray jsonArray = jsonObject.optJSONArray("pkg64List");
            LogUtil.d("Arm64Utils", "getArmBeanList: " + jsonArray);
            if (jsonArray != null && jsonArray.length() > 0) {
                List<ArmBean> armBeanList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    if (object != null) {
                        ArmBean armBean = new ArmBean();
                        String md5 = object.optString("md5");
                        armBean.setMd5(md5);


                        String pkg = object.optString("pkg");
                        armBean.setPkg(pkg);

                        // size is parsed outside the inner try, so a missing or non-numeric size
                        // in any entry throws to the outer catch and discards the whole list, not
                        // just that entry.
                        String fileSizeStr = object.optString("size");
                        armBean.setSize(Integer.parseInt(fileSizeStr));

                        String downUrl = object.optString("down_url");
                        armBean.setDownUrl(downUrl);

                        // Entries whose ver or is_force is not an integer are skipped one by one;
                        // is_force equal to 2 marks a forced update, any other number does not.
                        try {
                            String versionCode = object.optString("ver");
                            LogUtil.d("Arm64Utils", "getArmBeanList: ver = " + versionCode);
                            int verId = Integer.valueOf(versionCode);
                            armBean.setVersion(verId);
                            int forceUp = Integer.valueOf(object.optString("is_force"));
                            armBean.setForce(forceUp == 2);
                            armBeanList.add(armBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                // Only a successful parse is cached; every failure path below sets the cache to
                // null so the next call reads the preference again.
                armBeanCache = armBeanList;
                cacheTime = System.currentTimeMillis();
                return armBeanList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        armBeanCache = null;
        return null;
    }

    /**
     * ffh插件内置apk所处的文件夹
     */
    public static String getInnerPackagesPath(Context context, String pkg, String ffhPkg) {
        // Derives the host package's data directory by replacing this app's package name with
        // ffhPkg inside its own dataDir (replaceAll treats the name as a regular expression), then
        // appends packages/pkg; e.g. /data/user/0/a.b with host c.d and pkg e.f gives
        // /data/user/0/c.d/packages/e.f.
        context = context == null ? ContextHolder.getContext() : context;
        if (context == null) {
            return "";
        }
        String packagePath = context.getApplicationInfo().dataDir.replaceAll(context.getPackageName(), ffhPkg) + File.separator + "packages" + File.separator + pkg;
        LogUtil.d("Arm64Utils", "getFfhInnerApkParentPath: " + packagePath);
        return packagePath;
    }

    public static String getPackagePath(Context context, String pkg) {
        context = context == null ? ContextHolder.getContext() : context;
        if (context == null) {
            return "";
        }
        String packagesPath = getPackagesDir(context);
        // An empty pkg returns the packages directory itself, ending with a separator.
        String packagePath = packagesPath + (TextUtils.isEmpty(pkg) ? "" : pkg);
        return packagePath;
    }

    public static String getPackagesDir(Context context) {
        // Always dataDir/packages/ with a trailing separator, so callers append the package name
        // directly.
        return context.getApplicationInfo().dataDir + File.separator + "packages" + File.separator;
    }

    /**
     * 从 dataDir/packages/pkg-1中获取内置apk的路径
     */
    public static String getInnerApkPath1(Context context, String pkg) {
        // Slot 1 of two alternating locations; e.g. pkg e.f gives dataDir/packages/e.f-1/base.apk,
        // or just the e.f-1/ directory when isApkDirMode reports that splits are stored as a
        // directory.
        String packagesPath = getPackagePath(context, pkg) + "-1" + File.separator;
        if (!PackageHelper.isApkDirMode(context, packagesPath)) {
            packagesPath = packagesPath + "base.apk";
        }
        LogUtil.d("Arm64Utils", "getInnerApkPath_1: " + packagesPath);
        return packagesPath;
    }

    /**
     * 从 dataDir/packages/pkg-2中获取内置apk的路径
     */
    public static String getInnerApkPath2(Context context, String pkg) {
        // Same layout as slot 1 with the suffix -2; two slots let a new download be written beside
        // the copy in use.
        String packagesPath = getPackagePath(context, pkg) + "-2" + File.separator;
        if (!PackageHelper.isApkDirMode(context, packagesPath)) {
            packagesPath = packagesPath + "base.apk";
        }
        LogUtil.d("Arm64Utils", "getInnerApkPath_2: " + packagesPath);
        return packagesPath;
    }

    /**
     * 从 dataDir/packages/pkg中获取内置apk的路径
     */
    public static String getInnerApkPath(Context context, String pkg) {
        String apkPath = null;
        // Prefers the path chosen by getLastInnerApkPath and falls back to slot 1 when neither a
        // stored path nor an existing slot gives one.
        apkPath = getLastInnerApkPath(context, pkg);
        if (TextUtils.isEmpty(apkPath)) {
            apkPath = getInnerApkPath1(context, pkg);
        }
        LogUtil.d("Arm64Utils", "getInnerApkPath: path = " + apkPath);
        return apkPath;
    }

    /**
     * 获取当前内置的apk版本号
     *
     * @param context
     */
    public static int getLastInnerApkVersion(Context context, String pkg) {
        // -1 when no version has been recorded for pkg.
        int version = SpHelper.getInt(context, "inner_app", "inner_apk_last_version_" + pkg, -1);
        LogUtil.d("Arm64Utils", "getLastInnerApkVersion: " + version);
        return version;
    }

    /**
     * 设置当前内置的apk版本号
     *
     * @param context
     * @param version
     */
    public static void setLastInnerApkVersion(Context context, String pkg, int version) {
        LogUtil.d("Arm64Utils", "setLastInnerApkVersion: " + pkg + ", " + version);
        SpHelper.putInt(context, "inner_app", "inner_apk_last_version_" + pkg, version);
    }

    /**
     * 获取当前内置的apk path
     *
     * @param context
     */
    public static String getLastInnerApkPath(Context context, String pkg) {
        String currentPath = SpHelper.getString(context, "inner_app", "inner_apk_last_path_" + pkg, "");
        // A stored path that does not contain pkg belongs to another package, so it is removed
        // from preferences and ignored.
        if (!TextUtils.isEmpty(currentPath) && !currentPath.contains(pkg)) {
            SpHelper.remove(context, "inner_app", "inner_apk_last_path_" + pkg);//异常脏数据
            currentPath = null;
        }
        LogUtil.d("Arm64Utils", "getLastInnerApkPath: " + pkg + ", " + currentPath);
        // Without a stored path the choice is made on disk: only slot 1 present picks 1, only slot
        // 2 picks 2, both pick the higher version code with ties going to slot 1, and neither
        // leaves the result empty.
        if (TextUtils.isEmpty(currentPath)) {
            //从pkg-1和-2中取
            String apkPath1 = getInnerApkPath1(context, pkg);
            String apkPath2 = getInnerApkPath2(context, pkg);
            File file1 = new File(apkPath1);
            File file2 = new File(apkPath2);
            if (!file1.exists() || file2.exists()) {
                if (!file1.exists() && file2.exists()) {
                    currentPath = apkPath2;
                } else if (file1.exists() && file2.exists()) {
                    int verInFile1 = PackageHelper.getApkVersionCode(context, apkPath1);
                    int verInFile2 = PackageHelper.getApkVersionCode(context, apkPath2);
                    if (verInFile1 >= verInFile2) {
                        currentPath = apkPath1;
                    } else {
                        currentPath = apkPath2;
                    }
                }
            } else {
                currentPath = apkPath1;
            }
        } else {
            File file = new File(currentPath);
            // A stored single-file path is widened to its directory when that directory is in
            // split mode.
            if (file.exists() && file.isFile() && PackageHelper.isApkDirMode(context, currentPath)) {
                currentPath = file.getParentFile().getAbsolutePath();
            }
        }
        LogUtil.d("Arm64Utils", "getLastInnerApkPath: " + currentPath);
        return currentPath;
    }



    /**
     * 设置当前内置的apk path
     *
     * @param context
     * @param innerApkPath
     */
    public static void setLastInnerApkPath(Context context, String pkg, String innerApkPath) {
        LogUtil.d("Arm64Utils", "setLastInnerApkPath: " + pkg + ", " + innerApkPath);
        // Overwrites the previous path; getLastInnerApkPath reads it back under the same key.
        SpHelper.putString(context, "inner_app", "inner_apk_last_path_" + pkg, innerApkPath);
    }

    public static void setInnerAppVersion(Context context, String pkg, int gameType, int ver) {
        // The key includes gameType, so each type keeps its own version for the same package.
        SpHelper.putInt(context, "inner_app", "inner_app_current_version_" + pkg + "_" + gameType, ver);
    }

    public static int getMultiAppVersion(Context context, String pkg, int uid) {
        // The key depends only on pkg, not on uid; -1 means nothing is recorded.
        int multiAppVersion = SpHelper.getInt(context, "inner_app", "multi_app_current_version_" + pkg, -1);
        LogUtil.d("Arm64Utils", "getMultiAppVersionWithPkgAndUid: " + multiAppVersion + ", " + pkg);
        return multiAppVersion;
    }

    public static void setMultiAppVersion(Context context, String pkg, int uid, int ver) {
        int multiAppVersionWithPkgAndUid = getMultiAppVersion(context, pkg, uid);
        LogUtil.d("Arm64Utils", "setMultiAppVersionWithPkgAndUid: " + multiAppVersionWithPkgAndUid + ", " + ver + ", " + pkg);
        // Versions only move forward: stored 300 with ver 250 is ignored, ver 310 is stored, and
        // ver -1 always resets the record.
        if (multiAppVersionWithPkgAndUid <= ver || ver == -1) {
            SpHelper.putInt(context, "inner_app", "multi_app_current_version_" + pkg, ver);
        }
    }



    /**
     * 使用外部数据的工作空间
     */
    public static String getUseDataDirRoot(Context context, String pkg) {
        // StorageConfig is initialised on every call before its directory name is read.
        StorageConfig helper = StorageConfig.getInstance();
        helper.init(context);
        String sDPath = Environment.getExternalStorageDirectory().toString();
        // Per-package folder under a hidden directory on external storage: external root, then
        // .dirName/game_res/3rd/packages/pkg/.
        String gameResourceRoot = sDPath + "/." + helper.getDirName() + "/game_res/3rd/packages/" + pkg + File.separator;
        return gameResourceRoot;
    }

    /**
     * 这里之所以要判断当前目录下的文件是否为多个文件，主要是为了兼容之前的单文件场景
     */
    public static String getSdApkPath(Context context, String pkg) {
        // More than one .apk in the folder means the split layout, so the folder itself is
        // returned; with none, one or a missing folder the single-file name pkg.jar inside it is
        // used.
        final String root = getUseDataDirRoot(context, pkg);
        final File rootFile = new File(root);
        if (rootFile.exists()) {
            File[] apk64Array = rootFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".apk");
                }
            });
            if (apk64Array != null && apk64Array.length > 1) {
                return root;
            }
        }
        return root + pkg + ".jar";
    }

    public void showDialogForDownloadArmApp(Context context, ArmBean armBean, boolean import2Gp, boolean checkNeedUpdate) {
        // Passes a null download callback, so whatever ActionCallback was set earlier, e.g. by
        // checkNeedDownloadApk, keeps receiving the result.
        showDialogForDownloadArmApp(context, armBean, import2Gp, checkNeedUpdate, null);
    }

    /**
     * 显示下载对话框
     *
     * @param armBean          下载信息
     * @param import2Gp        是否为导入登录
     * @param checkNeedUpdate  是否需要检查更新
     * @param downloadCallback 下载回调监听
     */
    public void showDialogForDownloadArmApp(final Context context, final ArmBean armBean, final boolean import2Gp, final boolean checkNeedUpdate, final DownloadCallback downloadCallback) {
        // errorCode and pendingFlags are one-shot inputs: they are copied into locals and reset
        // before anything else, so they apply to this prompt only.
        final int errorCodeOrigin = errorCode;
        errorCode = 0;
        final int statFrom = pendingFlags;
        pendingFlags = -1;//防止继续影响后续弹出
        // A null bean fails asynchronously on the main thread, the same way results are delivered
        // elsewhere.
        if (armBean == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (downloadCallback != null) {
                        downloadCallback.onFailed("armBean is null");
                    }
                }
            });
            return;
        }
        // Any earlier prompt is dismissed on the UI thread before the new one is prepared.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        String sdPath = getSdApkPath(context, armBean.getPkg());
        LogUtil.d("Arm64Utils", "showDialogForDownloadArmApp: checkNeedUpdate = " + checkNeedUpdate);
        String innerApkPath;
        // An update check inspects the slot a new download would be written to; otherwise the copy
        // currently in use.
        if (checkNeedUpdate) {
            innerApkPath = getUseDataDir(context, armBean.getPkg());
        } else {
            innerApkPath = getInnerApkPath(context, armBean.getPkg());
        }
        File sdCardFile = new File(sdPath);
        File file = new File(innerApkPath);
        boolean apkReady = isApkReady(sdCardFile);
        boolean apkReady1 = isApkReady(file);
        LogUtil.d("Arm64Utils", "showDialogForDownloadArmApp: sdFile " + apkReady + ", " + apkReady1 + ", " +
                "dataFile.getAbsolutePath = " + file.getAbsolutePath());
        // A ready file that does not open as a zip is deleted by checkApkComplete, which is why
        // readiness is tested again right after.
        if (apkReady1) {
            checkApkComplete(file);
        }
        if (isApkReady(file)) {
            // In split mode a single-file path is widened to its directory so the version is read
            // from the whole set.
            if (PackageHelper.isApkDirMode(context, file.getAbsolutePath()) && file.isFile()) {//jar格式的
                file = file.getParentFile();
                innerApkPath = file.getAbsolutePath();
            }
            // The copy is deleted when it is older than the server version and the update is
            // forced or an update check is running; e.g. local 120 against server 125 with isForce
            // false and no update check is kept.
            int apkVersionWithPath = PackageHelper.getApkVersionCode(context, innerApkPath);
            LogUtil.d("Arm64Utils", "showDialogForDownloadArmApp: innerApkPath = " + apkVersionWithPath + ", " +
                    "checkNeedUpdate = " + checkNeedUpdate);
            //获取应用版本号。 如果安装的是旧版本，则直接删除
            if ((armBean.isForce() || checkNeedUpdate) && apkVersionWithPath < armBean.getVersion()) {
                FileUtil.deleteFile(file);
            }
        }
        final File innerApkFile = file;
        // In sd-card mode the external copy gets the same version and integrity checks, and if it
        // is still usable while the data copy is not, it is copied into the data path in the
        // background and the flow ends with onSuccess without any dialog.
        if (ContextHolder.isSdCardMode(context)) {
            if (isApkReady(sdCardFile)) {
                if (PackageHelper.isApkDirMode(context, sdCardFile.getAbsolutePath()) && sdCardFile.isFile()) {//jar格式的
                    sdCardFile = sdCardFile.getParentFile();
                    sdPath = sdCardFile.getAbsolutePath();
                }
                int apkVersionInSdcard = PackageHelper.getApkVersionCode(context, sdPath);
                LogUtil.d("Arm64Utils", "showDialogForDownloadArmApp: sdCardApkPath = " + apkVersionInSdcard +
                        ", " + armBean.getVersion() + ", " + sdPath);
                //获取应用版本号。 如果安装的是旧版本，则直接删除
                if ((armBean.isForce() || checkNeedUpdate) && apkVersionInSdcard < armBean.getVersion()) {
                    FileUtil.deleteFile(sdCardFile);
                }
                if (isApkReady(sdCardFile)) {
                    checkApkComplete(sdCardFile);
                }
                //sdcard已有apk，从sdcard拷贝到data下即可
                final File finalSdCardFile = sdCardFile;
                // The early return skips the prompt entirely; the ActionCallback is not touched on
                // this path.
                if (isApkReady(sdCardFile) && !isApkReady(innerApkFile)) {
                    ThreadUtil.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            copyApkFromSd2Data(context, innerApkFile.getAbsolutePath(), finalSdCardFile
                                    .getAbsolutePath(), armBean.getPkg());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (downloadCallback != null) {
                                        downloadCallback.onSuccess();
                                    }
                                }
                            });
                        }
                    });
                    return;
                }
            }
        }
        //如果数据盘内不存在外置的apk，则显示引导安装对话框
        final File[] actualFile = new File[1];
        // A one-element array so the listeners created below can swap in the external file; in
        // sd-card mode it starts as the external path.
        actualFile[0] = innerApkFile;
        if (ContextHolder.isSdCardMode(context)) {
            actualFile[0] = sdCardFile;
        }
        final ArmBean armBean1 = armBean;
        String pkgName = armBean.getPkg();
        String appName = PackageHelper.getAppLabel(context, pkgName);
        // A fixed display name is used for this one package when the label lookup returns nothing.
        if (TextUtils.isEmpty(appName) && TextUtils.equals(pkgName, "com.tencent.mm")) {
            appName = "微信";
        }
        int fileSize = armBean1.getSize();
        String lastText;
        if (import2Gp) {
            lastText = context.getString(R.string.arm_app_install_with_sd_import_login_content);
        } else {
            lastText = context.getString(R.string.arm_app_install_with_sd_content);
        }
        String noteText;
        // The size is shown in whole megabytes by integer division, e.g. 52,428,800 bytes gives 50
        // and anything under 1,048,576 bytes gives 0.
        noteText = String.format(lastText, appName,
                fileSize / 1024 / 1024, context.getString(R.string.app_name));

        final String tipStr = noteText;
        final boolean[] isCheck = new boolean[1];//是否显示 不再提醒框
        isCheck[0] = false;
        forceUpdate = false;
        // An update check skips the prompt and starts the download directly, with forceUpdate set
        // so the 100% handler writes into the update slot.
        if (checkNeedUpdate) {
            forceUpdate = true;
            final File finalSdCardFile = sdCardFile;
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onClickDownload(null, context, actualFile, finalSdCardFile, errorCodeOrigin, armBean1, import2Gp);
                }
            });
            return;
        }
        // The caller's DownloadCallback is wrapped as the instance's ActionCallback, replacing any
        // earlier one; without a caller callback the previous ActionCallback stays in place.
        if (downloadCallback != null) {
            //转发到下载回调
            setCallback(new ActionCallback() {
                @Override
                public void onDone() {
                    if (downloadCallback != null) {
                        downloadCallback.onSuccess();
                    }
                }

                @Override
                public void onError(String error) {
                    if (downloadCallback != null) {
                        downloadCallback.onFailed(error);
                    }
                }
            });
        }
        final File finalSdCardFile1 = sdCardFile;
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // importLogin is stored on the bean so the success event at 100% can report it.
                armBean1.setImportLogin(import2Gp);
                showDownloadDialog(context, armBean1, import2Gp, errorCodeOrigin, finalSdCardFile1, actualFile, tipStr, isCheck,
                        statFrom);
            }
        });

    }

    /**
     * Builds and shows the prompt for the bean: left declines, right goes to onClickDownload, Back
     * reports dialog_dismiss. When a progress dialog from an earlier download exists but was
     * hidden, that progress is shown again instead of the prompt.
     */
    private void showDownloadDialog(Context context, final ArmBean armBean, final boolean import2Gp,
                                    int errorCodeOrigin, File finalSdCardFile, File[] actualFile,
                                    String tipStr, boolean[] isCheck, int statFrom) {
        String title;
        title = context.getString(R.string.arm_app_title);
        // The right button reads as install when the target file already exists, otherwise as a
        // new download; the checkbox appears only for import-login prompts.
        DialogBuilder.Builder builder = new DialogBuilder.Builder()
                .setTitle(title)
                .setContent(tipStr)
                .setShowCheckBox(import2Gp)
                .setShowTitle(true)
                .setLeftText(context.getString(import2Gp ? R.string.arm_app_left_button_import_login : R.string.arm_app_left_button))
                .setRightText(context.getString(actualFile[0].exists() ? R.string.install_app : R.string.arm_app_right_new_button))
                .setListener(new DialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        LogUtil.d("Arm64Utils", "onClickLeft: ");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        EventReporter.getInstance().start().setName("激活路径统计-内置应用-其他方式登录").setId(108000).setType(5).setStatParams(AppStatParams
                                .of(context, armBean.getClickPkg(), armBean.getUid())).setParams(ParamsBuilder.getInstance()
                                .start().put("pkg", armBean.getClickPkg()).put("uid", armBean.getUid())
                                .put("wxlogin", import2Gp ? 1 : 0)
                                .build()).send(context);
                        // Declining reports dialog_click_left to the current callback, which a
                        // checkNeedDownloadApk flow turns into busy = true and onFailed.
                        if (callback != null) {
                            callback.onError("dialog_click_left");
                        }
                        // The no-remind flag is keyed by package and by the statFrom value
                        // captured from pendingFlags.
                        if (import2Gp && isCheck[0]) {
                            //记录不再提醒
                            SpHelper.putBoolean(context, "wx_abi", "login_no_remind_" + armBean.getPkg() + "_" + statFrom, true);
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        onClickDownload(dialog, context, actualFile, finalSdCardFile, errorCodeOrigin, armBean, import2Gp);
                    }
                });
        if (AbTestSwitch.isWhiteTextEnabled()) {
            builder.setContentColor(R.color.text_color_white);
        }
        downloadDialog = builder.build(context);
        LogUtil.d("Arm64Utils", "showDialogForDownloadArmApp: downloadDialog = " + downloadDialog + ", " +
                "importLogin = " + import2Gp);
        // A null dialog from build ends here without showing anything or notifying the callback.
        if (downloadDialog == null) {
            return;
        }

        downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                LogUtil.d("Arm64Utils", "onKey: keyCode = " + keyCode + ", " + context);
                // Back reports dialog_dismiss in both branches and closes the prompt; returning
                // false leaves the key to the dialog's default handling as well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AppPermissionChecker.setChecking(false);
                    EventReporter.getInstance().start().setName("激活路径统计-内置应用-点击BACK").setId(108000).setType(3).setStatParams(AppStatParams.of
                            (context, armBean.getClickPkg(), armBean.getUid())).setParams(ParamsBuilder.getInstance().start().put("pkg", armBean
                            .getClickPkg()).put("uid", armBean.getUid()).put("wxlogin", import2Gp ? 1 : 0).build()).send(context);
                    if (!import2Gp) {
                        if (context != null && callback != null) {
                            callback.onError("dialog_dismiss");
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("dialog_dismiss");
                        }
                    }
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                }
                return false;
            }
        });

        downloadDialog.setCanceledOnTouchOutside(false);

        LogUtil.d("Arm64Utils", "showDialogForDownloadArmApp: context = " + context + ", mDownProgressDialog = " +
                "" + (progressDialog != null ? progressDialog.isShowing() : null) + ", "
                + progressDismissed);
        // A progressDialog that still exists but is hidden with progressDismissed set means a
        // download is in flight, so its progress is reopened at currentProcess rather than asking
        // again.
        if (progressDialog != null && !progressDialog.isShowing() && progressDismissed) {
            //下载进度条的对话框已经被显示过了，但被取消掉了
            progressDismissed = false;
            showProgressForDownload(context, currentProcess);
        } else {
            // The prompt is shown only for a live Activity context; any other context skips it
            // without notifying the callback.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                // State 2 for a non-import prompt records a per-uid, per-package flag in the
                // statistic preferences before the event is sent.
                if (AppStatParams.getInstance(context).getState(armBean.getUid(), armBean.getClickPkg()) == 2 && !import2Gp) {
                    SpHelper.putBoolean(context, "statistic", "add_path_only_icon_" + armBean.getUid() + "_" + armBean.getClickPkg(), true);
                }
                String pkg = armBean.getClickPkg();
                int uid = armBean.getUid();
                LogUtil.d("Arm64Utils", "showDownloadDialog: clickPkg = " + pkg + ", " + uid + ", " + (armBean !=
                        null));
                // Falls back to the target package when no click package was recorded, so the
                // event still names a package.
                if (TextUtils.isEmpty(pkg) && armBean != null) {//其他跳转
                    pkg = armBean.getPkg();
                }
                EventReporter.getInstance().start().setName("激活路径统计-内置应用-下载弹窗展示").setId(108000).setType(1).setStatParams(AppStatParams
                        .of(context, pkg, uid)).setParams(ParamsBuilder.getInstance().start()
                        .put("pkg", pkg).put("uid", uid).put("wxlogin", import2Gp ? 1 : 0).build()).send(context);
                try {
                    downloadDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles a download request from the prompt, or from an update check with dialog null. If the
     * target file exists the flow completes with onDone; otherwise it needs a network, asks for
     * confirmation on a non-Wi-Fi connection, and downloads directly on Wi-Fi.
     */
    private void onClickDownload(Dialog dialog, Context context, File[] actualFile, File finalSdCardFile, int errorCodeOrigin,
                                 final ArmBean armBean, boolean import2Gp) {
        //使用sd卡容量最大模式
        boolean tempUseData = ContextHolder.isSdCardMode(context);
        LogUtil.d("Arm64Utils", "onClickRight: " + tempUseData);
        LogUtil.d("Arm64Utils", "onClickRight: " + registeredActivity + ", " + context);
        // Registers the current Activity, unless one is already registered, so later progress and
        // retry dialogs have a window.
        if (registeredActivity == null) {
            if (context instanceof Activity) {
                registerContext((Activity) context);
            }
        }
        // In sd-card mode the external path decides whether a download is needed.
        actualFile[0] = tempUseData ? finalSdCardFile : actualFile[0];
        LogUtil.d("Arm64Utils", "onClickRight: downloadPath = " + actualFile[0].getAbsolutePath()
                + ", " + actualFile[0].exists());
        if (actualFile[0].exists()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (callback != null) {
                callback.onDone();
            }
        } else {
            EventReporter.getInstance().start().setName("激活路径统计-内置应用-点击立即下载").setId(108000).setType(2).setStatParams(AppStatParams
                    .of(context, armBean.getClickPkg(), armBean.getUid())).setParams(ParamsBuilder.getInstance().start()
                    .put("pkg", armBean.getClickPkg()).put("uid", armBean.getUid()).put("wxlogin", import2Gp ? 1 : 0).build())
                    .send(context);
            //从下载入口进入
            userClickDownload = true;
            // Without a usable network only a toast is shown; the prompt stays open and the
            // callback is not called.
            if (!PhoneInfoUser.isAvailable(context)) {
                ToastUtil.show(context, StringResUtil.getString(context, R.string.arm_app_not_connect_network));
                return;
            }
            // On a non-Wi-Fi connection the prompt stays open until the confirmation dialog's
            // download button closes it.
            if (!NetworkUtil.isWifi(context)) {
                showMobileDownloadDialog(context, armBean);
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                toDownloadApk(context, armBean);
            }
        }
    }

    /**
     * Confirmation shown on non-Wi-Fi connections; confirming closes it and the main prompt and
     * starts the download, while declining only closes it and notifies nobody.
     */
    private void showMobileDownloadDialog(Context context, ArmBean armBean) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            if (mobileDataDialog != null && mobileDataDialog.isShowing()) {
                mobileDataDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mobileDataDialog = new DialogBuilder.Builder()
                .setContent(context.getString(R.string.mobile_download_content))
                .setShowCheckBox(true)
                .setShowTitle(false)
                .setLeftText(context.getString(R.string.exit_dialog_no))
                .setRightText(context.getString(R.string.download))
                .setListener(new DialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (downloadDialog != null && downloadDialog.isShowing()) {
                            downloadDialog.dismiss();
                        }
                        toDownloadApk(context, armBean);
                    }
                }).build(context);
        if (mobileDataDialog != null && !mobileDataDialog.isShowing()) {
            mobileDataDialog.setCanceledOnTouchOutside(false);
            try {
                mobileDataDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 准备下载apk
     */
    private void toDownloadApk(Context context, ArmBean armBean) {
        // A visible progress dialog from an earlier attempt is dismissed if its Activity is still
        // alive, and the reference is cleared in every case, so showProgressForDownload builds a
        // fresh dialog for the new attempt.
        LogUtil.d("Arm64Utils", "toDownloadApk: " + armBean);
        try {
            if (progressDialog != null && progressDialog.isShowing() && progressDialog.canDismiss()) {
                Context tempContext = progressDialog.getContext();
                LogUtil.d("Arm64Utils", "toDownloadApk: tempContext = " + tempContext + ", staticActivity = " +
                        registeredActivity);
                if (tempContext instanceof Activity) {
                    boolean finishing = ((Activity) tempContext).isFinishing();
                    LogUtil.d("Arm64Utils", "toDownloadApk: finishing = " + finishing);
                    if (!finishing) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
            // Cleared even when the dialog could not be dismissed above.
            progressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloadApkInWebView(context, armBean);
    }

    /**
     * Completion handler for downloads that run without UI. At 100% with either the temp download
     * or the external copy ready, it mutes the downloader and copies in the background into the
     * slot from getUseDataDir, recording version and path only when that copy exists.
     */
    private void checkApkUpdateStatus(Context context, int process) {
        if (currentBean == null) {
            return;
        }
        LogUtil.d("Arm64Utils", "checkApkUpdateStatus: " + process);
        if (process == 100) {
            final String tempPath = currentBean.getTempPath();
            File tempFile = new File(tempPath);
            final String dataDir = getSdApkPath(context, currentBean.getPkg());
            final File dataDirFile = new File(dataDir);
            final boolean tempReady = isApkReady(tempFile);
            boolean dataReady = isApkReady(dataDirFile);
            LogUtil.d("Arm64Utils", "showProgressForDownload: " + tempPath + ", " + tempReady + ", " + dataReady);
            if (tempReady || dataReady) {
                WebViewDownloader webViewDownloader = webDownloaders.get(currentBean.getDownUrl());
                if (webViewDownloader != null) {
                    webViewDownloader.callbackEnabled = false;//设置禁止回调
                }
                ThreadUtil.runOnBackground(new Runnable() {

                    @Override
                    public void run() {
                        LogUtil.d("Arm64Utils", "copyFile start: copy to data");
                        final String canUsePath = Arm64Manager.getUseDataDir(context, currentBean.getPkg());
                        // A fresh temp file goes into the data slot first and from there to the
                        // external path, so both end up with it; without one the external copy is
                        // restored into the slot.
                        if (tempReady) {
                            DeviceUtil2.copyApk(context, tempPath, canUsePath, true);
                            DeviceUtil2.copyApk(context, canUsePath, dataDir, true);
                        } else if (dataDirFile.exists()) {
                            DeviceUtil2.copyApk(context, dataDirFile.getAbsolutePath(), canUsePath, true);
                        }
                        LogUtil.d("Arm64Utils", "run: canUsePath = " + canUsePath + ", " + currentBean.getVersion());
                        if (TextUtils.isEmpty(canUsePath)) {
                            LogUtil.d("Arm64Utils", "run: canusePath is empty");
                            return;
                        }
                        boolean exists = new File(canUsePath).exists();
                        if (exists) {
                            //设置版本信息和路径
                            setLastInnerApkVersion(context, currentBean.getPkg(), currentBean.getVersion());
                            setLastInnerApkPath(context, currentBean.getPkg(), canUsePath);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取使用internal还是sd卡的工作空间
     */
    public static String getUseDataDir(Context context, String pkg) {
        // Chooses which of the two slots a new copy should be written to, leaving alone the slot
        // that holds the recorded version.
        LogUtil.d("Arm64Utils", "getUseDataDir: " + pkg);
        String apkPath1 = getInnerApkPath1(context, pkg);
        String apkPath2 = getInnerApkPath2(context, pkg);
        File file1 = new File(apkPath1);
        File file2 = new File(apkPath2);
        // A slot whose contents fail hasSiblingApks is passed to FileUtil.deleteFile before
        // readiness is judged.
        if (!hasSiblingApks(file1)) {
            FileUtil.deleteFile(file1);
        }
        if (!hasSiblingApks(file2)) {
            FileUtil.deleteFile(file2);
        }
        boolean ready1 = isApkReady(file1);
        boolean ready2 = isApkReady(file2);
        // Both ready: slot 1 when it does not hold the recorded version and any of the listed
        // conditions holds, else slot 2. E.g. recorded 10, slot 1 at 12, slot 2 at 10 gives slot
        // 1; recorded 10, slot 1 at 10, slot 2 at 9 gives slot 2.
        if (ready1 && ready2) {
            int lastInnerApkVersion = getLastInnerApkVersion(context, pkg);
            int verInFile1 = PackageHelper.getApkVersionCode(context, apkPath1);
            int verInFile2 = PackageHelper.getApkVersionCode(context, apkPath2);
            LogUtil.d("Arm64Utils", "run: lastInnerApkVersion = " + lastInnerApkVersion + ", " + verInFile1
                    + ", " + verInFile2);
            if (verInFile1 != lastInnerApkVersion && (verInFile2 == lastInnerApkVersion || verInFile1 != verInFile2
                    || lastInnerApkVersion <= verInFile1
                    || !TextUtils.equals(getLastInnerApkPath(context, pkg), apkPath1))) {
                return apkPath1;
            }
        } else if (!ready1 || ready2) {
            // Not both ready: slot 1 when it is not ready, whatever slot 2 is; slot 2 when only
            // slot 1 is ready. An unready slot is chosen before a ready one.
            return apkPath1;
        }
        return apkPath2;
    }

    /**
     * For a file, true when its directory holds more than one entry; for a directory, true when it
     * holds any non-.apk entry, i.e. more children than .apk children. A missing path gives false.
     */
    private static boolean hasSiblingApks(File file1) {
        if (file1.exists()) {
            int file1ChildCounts = 0;
            int file1ApkChildCounts = 0;
            boolean noClear = false;
            if (file1.isFile()) {
                file1ChildCounts = 0;
                if (file1.getParentFile().listFiles() != null) {
                    file1ChildCounts = file1.getParentFile().listFiles().length;
                }
                LogUtil.d("Arm64Utils", "file1ParentChildCounts: " + file1ChildCounts);
            } else {
                file1ChildCounts = file1.listFiles().length;
                File[] file1ChildApkCounts = file1.listFiles(Arm64Manager::isApkFileName);
                file1ApkChildCounts = file1ChildApkCounts.length;
            }
            if (file1.isFile()) {
                noClear = file1ChildCounts > 1;
            } else {
                noClear = file1ChildCounts > file1ApkChildCounts;
            }
            return noClear;
        }
        return false;
    }

    /**
     * Method-reference form of the .apk name filter used by hasSiblingApks.
     */
    private static boolean isApkFileName(File file, String name) {
        return name.endsWith(".apk");
    }

    /**
     * Receives download percentages for currentBean: 0 changes nothing, 1 to 99 update the bar and
     * size text and re-arm the stall check, and 100 moves the finished file into place and
     * completes the callback. Downloads running without UI go to checkApkUpdateStatus instead.
     */
    public void showProgressForDownload(final Context context, int process) {
        LogUtil.d("Arm64Utils", "showProgressForDownload: " + currentBean + ", " + process);
        if (currentBean == null) {
            return;
        }
        WebViewDownloader webViewDownloader = webDownloaders.get(currentBean.getDownUrl());
        LogUtil.d("Arm64Utils", "showProgressForDownload: htcBanner = " + webViewDownloader);
        if (webViewDownloader != null) {
            boolean showUi = webViewDownloader.isShowUi();
            LogUtil.d("Arm64Utils", "showProgressForDownload: showUI = " + showUi);
            if (!showUi) {
                checkApkUpdateStatus(context, process);
                return;
            }
        }
        // The registered Activity is preferred as the dialog's window, falling back to the given
        // context.
        Context tempContext = registeredActivity;
        if (tempContext == null) {
            tempContext = context;
        }
        // Built lazily on the first progress of an attempt; an open retry dialog is closed first
        // so the two are not visible together.
        if (progressDialog == null) {
            //隐藏重试下载对话框
            if (badNetworkDialog != null && badNetworkDialog.isShowing()) {
                badNetworkDialog.dismiss();
                badNetworkDialog = null;
            }
            progressDialog = new CustomDialog(tempContext, R.style.pop_custom_dialog_theme);
            View contentView = LayoutInflater.from(tempContext).inflate(R.layout.download_dialog_for_arm, null);
            progressDialog.setContentView(contentView);
            downProgress = contentView.findViewById(R.id.downPrg);
            downProgress.reset();
            downProgress.setBgBlueDrawable(tempContext);
            sizeText = contentView.findViewById(R.id.down_text);
            TextView title = contentView.findViewById(R.id.tv_title);
            title.setText(R.string.download_app_ing);
            String appName = PackageHelper.getAppLabel(tempContext, currentBean.getPkg());
            hintText = contentView.findViewById(R.id.bottom_hint);
            // The layout's hint text serves as a format string with the app label substituted.
            hintText.setText(String.format(String.valueOf(hintText.getText()), appName));
            Window window = progressDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            DialogBuilder.adjustLayoutParams(tempContext, params);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            progressDismissed = false;
            // Not cancelable, so it closes only through this class: completion, a stall check, an
            // error or a new attempt.
            progressDialog.setCancelable(false);
        }

        // Shown only for a live Activity and not when it was marked as dismissed from outside.
        if (progressDialog != null && !progressDialog.isShowing() && tempContext != null &&
                tempContext instanceof Activity && !((Activity) tempContext).isFinishing()) {
            try {
                if (!progressDismissed) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        float fileSize = currentBean.getSize();
        LogUtil.d("Arm64Utils", "size=" + fileSize + ", " + process);
        // Each positive percentage cancels the pending check and schedules one 12 s later; if it
        // fires with lastProcess still equal to the percentage it was scheduled for, and that is
        // neither 0 nor 100, the download counts as stalled and the retry dialog replaces the
        // progress dialog.
        if (process > 0) {
            currentProcess = process;
            if (timeoutTask != null) {
                mainHandler.removeCallbacks(timeoutTask);
            }
            final Context taskContext = tempContext;
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("Arm64Utils", "run: " + lastProcess + ", " + process);
                    if (lastProcess > 0 && lastProcess != 100) {
                        //判断最后一次的广播是否和之前一样
                        if (process == lastProcess && progressDialog != null && progressDialog.isShowing() &&
                                progressDialog.canDismiss()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            LogUtil.d("Arm64Utils", "run: showDialogForTryInBadNetWork");
                            showDialogForTryInBadNetWork(taskContext, currentBean);
                        }
                    }
                }
            };
            LogUtil.d("Arm64Utils", "setDialogProgress: postDelay 12000");
            mainHandler.postDelayed(timeoutTask, 12000);
            lastProcess = process;
        }

        LogUtil.d("Arm64Utils", "showProgressForDownload: process = " + process + ", userClickDownload = " +
                userClickDownload);
        // Completion: report the success event once for user-started downloads, then copy the file
        // into place.
        if (process == 100) {
            if (userClickDownload) {
                userClickDownload = false;
                EventReporter.getInstance().start().setName("激活路径统计-内置应用-下载成功").setId(108000).setType(4).setStatParams(AppStatParams.of
                        (tempContext, currentBean.getClickPkg(), currentBean.getUid())).setParams(ParamsBuilder.getInstance().start()
                        .put("pkg", currentBean.getClickPkg()).put("uid", currentBean.getUid()).put("wxlogin", currentBean.isImportLogin() ? 1 : 0).build())
                        .send(tempContext);
            }
            final String tempPath = currentBean.getTempPath();
            final File tempFile = new File(tempPath);
            final String usePath;
            // An update flow writes to the slot chosen by getUseDataDir, a normal flow to the
            // current inner path.
            if (forceUpdate) {
                usePath = getUseDataDir(tempContext, currentBean.getPkg());
            } else {
                usePath = getInnerApkPath(tempContext, currentBean.getPkg());
            }
            String dataDir = getSdApkPath(tempContext, currentBean.getPkg());
            final File dataDirFile = new File(dataDir);
            LogUtil.d("Arm64Utils", "showProgressForDownload: " + tempPath + ", " + usePath + "," +
                    " " + tempFile.exists());
            // Neither the temp download nor the external copy exists: the dialog closes and the
            // callback gets file not exits.
            if (!tempFile.exists() && !dataDirFile.exists()) {
                if (progressDialog != null && progressDialog.isShowing() && progressDialog.canDismiss()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (callback != null) {
                    callback.onError("file not exits");
                }
            } else {
                // A normal flow shows a hint toast naming the app, read from the external copy if
                // present, else from the temp file.
                if (!forceUpdate) {
                    String path = dataDirFile.exists() ? dataDir : tempPath;
                    String appName = PackageHelper.getApkLabel(tempContext, path);
                    LogUtil.d("Arm64Utils", "showProgressForDownload: appName = " + appName + ", " + currentBean
                            .getPkg());
                    String hintStr = tempContext.getString(R.string.jump_to_dualaid_main_ui);
                    hintStr = String.format(hintStr, appName);
                    ToastUtil.show(tempContext, hintStr);
                }
                final Context copyContext = tempContext;
                ThreadUtil.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        String dataDir = getSdApkPath(copyContext, currentBean.getPkg());
                        LogUtil.d("Arm64Utils", "copyFile start: copy to data");
                        // Copy order: temp file into usePath and, in sd-card mode, on to the
                        // external path; without a temp file the external copy is restored into
                        // usePath in sd-card mode. Version and path are recorded only if usePath
                        // exists afterwards.
                        if (tempFile.exists()) {
                            FileUtil.copyFile(tempPath, usePath);
                            if (ContextHolder.isSdCardMode(copyContext)) {
                                FileUtil.copyFile(usePath, dataDir);
                            }
                        } else if (dataDirFile.exists()) {
                            if (ContextHolder.isSdCardMode(copyContext)) {
                                FileUtil.copyFile(dataDirFile.getAbsolutePath(), usePath);
                            }
                        }
                        boolean exists = new File(usePath).exists();
                        if (exists) {
                            //设置版本信息和路径
                            setLastInnerApkVersion(copyContext, currentBean.getPkg(), currentBean.getVersion());
                            setLastInnerApkPath(copyContext, currentBean.getPkg(), usePath);
                        }
                        LogUtil.d("Arm64Utils", "copyFile end: " + dataDir);
                        // The dialog is closed and onDone delivered on the main thread after the
                        // copy finishes, so the callback sees the file in place.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing() && progressDialog.canDismiss()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                if (callback != null) {
                                    callback.onDone();
                                }
                                if (forceUpdate) {
                                    ToastUtil.showRes(copyContext, R.string.pop_app_update_finish);
                                }
                            }
                        });
                    }
                });
            }
        } else if (process == 0) {
            //进度为0时不更新界面
        } else {
            // E.g. size 20,971,520 bytes at 30% gives current 6,291,456 and the text 6.0MB/20.0MB;
            // size 2,000,000 at 30% gives 600,000 bytes, shown as 586KB/1.9MB.
            float current = fileSize * process / 100;
            float total = fileSize / 1024 / 1024;
            LogUtil.d("Arm64Utils", "showProgressForDownload: fileSize = " + total);
            String totalS = String.format("%.1f", total) + "MB";
            String currentS;
            if (current < 1024) {
                currentS = String.format("%.0f", current) + "B";
            } else if (current >= 1024 && current < 1024 * 1024) {
                currentS = String.format("%.0f", current / 1024) + "KB";
            } else {
                currentS = String.format("%.1f", current / 1024 / 1024) + "MB";
            }
            if (downProgress != null) {
                // The bar is driven with a maximum of 100 and the raw percentage.
                downProgress.setProgress(100, process);
            }
            if (sizeText != null) {
                sizeText.setText(currentS + "/" + totalS);
            }
        }

    }

    /**
     * 实际下载apk
     *
     * @return 是否准备好
     */
    private boolean downloadApkInWebView(final Context context, final ArmBean armBean) {
        // Starts or restarts the download for the bean's URL and returns what startDownload
        // reports, or false on an exception. A known URL reuses its downloader with restart set; a
        // new one is configured with md5, size and visible UI, registered under the URL and made
        // the current bean.
        final String url = armBean.getDownUrl();
        boolean b1 = ContextHolder.isSdCardMode(context);
        // In sd-card mode the static useDataPath is switched off, and it stays off for later
        // downloads too.
        if (b1) {
            //直接下载到内部数据盘
            useDataPath = false;
        }
        LogUtil.d("Arm64Utils", "downloadApkInWebView: url = " + url + ", useDataPath = "
                + useDataPath);
        try {
            if (webDownloaders.containsKey(url)) {
                // A reused downloader leaves currentBean as it was.
                WebViewDownloader webViewDownloader = webDownloaders.get(url);
                webViewDownloader.setRestart(true);
                return webViewDownloader.startDownload(false, false, useDataPath);
            } else {
                WebViewDownloader webViewDownloader = new WebViewDownloader(context);
                webViewDownloader.setUrl(url);
                webViewDownloader.setMd5(armBean.getMd5());
                webViewDownloader.setSize(armBean.getSize());
                webViewDownloader.setShowUi(true);
                webDownloaders.put(url, webViewDownloader);
                // When the downloader signals finish, a 15 s check starts waiting for the first
                // positive percentage.
                webViewDownloader.finishListener = new WebViewDownloader.WebDownloadCallback() {
                    @Override
                    public void onFinish() {
                        LogUtil.d("Arm64Utils", "finish: ");
                        startDownloadTimeout(context, armBean);
                    }
                };
                setCurrentBean(armBean);
                return webViewDownloader.startDownload(false, false, useDataPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 准备超时对话框
     * 超时15秒
     */
    private void startDownloadTimeout(final Context context, final ArmBean armBean) {
        // Replaces any pending check, resets currentProcess to 0 and, after 15 s without a
        // positive percentage through showProgressForDownload, closes a visible dismissable
        // progress dialog and shows the retry dialog.
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
        }
        currentProcess = 0;
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                LogUtil.d("Arm64Utils", "run: currentProcess = " + currentProcess);
                if (currentProcess == 0) {
                    if (progressDialog != null && progressDialog.isShowing() && progressDialog.canDismiss()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        LogUtil.d("Arm64Utils", "run: showDialogForTryInBadNetWork");
                        showDialogForTryInBadNetWork(context, armBean);
                    }
                }
            }
        };
        //15秒内无进度则提示重试
        mainHandler.postDelayed(timeoutTask, 15000);
    }

    /**
     * Called when a download fails: the registered Activity is preferred, the downloader for the
     * current URL is muted so late events don't reopen progress, the stall check is cancelled, and
     * the retry dialog appears only if a progress dialog was visible and dismissable.
     */
    public void downloadError(Context context) {
        LogUtil.d("Arm64Utils", "downloadError " + registeredActivity);
        if (registeredActivity != null) {
            context = registeredActivity;
        }
        if (webDownloaders != null && currentBean != null && !TextUtils
                .isEmpty(currentBean.getDownUrl())) {
            WebViewDownloader webViewDownloader = webDownloaders.get(currentBean.getDownUrl());
            LogUtil.d("Arm64Utils", "downloadError: htcBanner = " + webViewDownloader);
            if (webViewDownloader != null) {
                webViewDownloader.callbackEnabled = false;//设置禁止回调
            }
        }
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
        }
        if (progressDialog != null && progressDialog.isShowing() && progressDialog.canDismiss()) {
            progressDialog.dismiss();
            progressDialog = null;
            showDialogForTryInBadNetWork(context, currentBean);
        }
    }

    /**
     * Retry prompt after a stall or an error; downloads running without UI only have their
     * downloader muted and get no dialog.
     */
    public void showDialogForTryInBadNetWork(final Context context, final ArmBean armBean) {
        LogUtil.d("Arm64Utils", "showDialogForTryInBadNetWork: ");
        try {
            WebViewDownloader webViewDownloader = webDownloaders.get(armBean.getDownUrl());
            if (webViewDownloader != null) {
                // callbackEnabled off stops the stalled attempt from reporting further progress.
                webViewDownloader.callbackEnabled = false;//设置禁止回调
                boolean showUi = webViewDownloader.isShowUi();
                LogUtil.d("Arm64Utils", "showDialogForTryInBadNetWork: showUI = " + showUi);
                if (!showUi) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String notice = context.getResources().getString(R.string.network_bad);
        final String str_no = context.getResources().getString(R.string.exit_dialog_no);
        final String str_retry = context.getResources().getString(R.string.retry_download);
        // Any previous retry dialog is dismissed and dropped so a fresh one is built for this
        // bean.
        if (badNetworkDialog != null) {
            try {
                if (badNetworkDialog.isShowing()) {
                    badNetworkDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            badNetworkDialog = null;
        }
        if (badNetworkDialog == null) {
            // Only an Activity context gets a dialog; otherwise the method returns without showing
            // anything or calling the callback.
            if (context != null && context instanceof Activity) {
                badNetworkDialog = new DialogBuilder.Builder()
                        .setClosable(true)//设置为可关闭，但不取消操作
                        .setShowCheckBox(true)
                        .setContent(notice)
                        .setShowTitle(false)
                        .setLeftText(str_no)
                        .setRightText(str_retry)
                        .setListener(new DialogBuilder.DialogClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Giving up reports dialog_dismiss to the current callback.
                                if (callback != null) {
                                    callback.onError("dialog_dismiss");
                                }
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                // Retry repeats the network checks of onClickDownload: no network
                                // only toasts, non-Wi-Fi asks for confirmation, Wi-Fi restarts the
                                // download.
                                if (!PhoneInfoUser.isAvailable(context)) {
                                    ToastUtil.showRes(context, R.string.arm_app_not_connect_network);
                                    return;
                                }
                                if (!NetworkUtil.isWifi(context)) {
                                    showMobileDownloadDialog(context, armBean);
                                } else {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    toDownloadApk(context, armBean);
                                }

                            }
                        })
                        .build(context);
            } else {
                return;
            }
        }
        if (badNetworkDialog != null && !badNetworkDialog.isShowing()) {
            badNetworkDialog.setCanceledOnTouchOutside(false);
            try {
                badNetworkDialog.show();
                // Showing the dialog already reports dialog_dismiss, so a caller's error handler
                // runs as soon as the dialog appears, before the user chooses.
                if (callback != null) {
                    callback.onError("dialog_dismiss");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stall check is cancelled because this dialog now handles the stalled attempt.
            if (timeoutTask != null) {
                mainHandler.removeCallbacks(timeoutTask);
            }
        }
    }

    public ArmBean getCurrentBean() {
        return currentBean;
    }

    public void setCurrentBean(ArmBean armBean) {
        currentBean = armBean;
    }

    /**
     * Replaces the single listener; only the latest flow's callback is notified.
     */
    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Internal completion listener for one flow: onDone when the target file is in place or
     * already present, onError with a short reason such as dialog_click_left, dialog_dismiss or
     * file not exits.
     */
    public interface ActionCallback {
        void onDone();

        void onError(String error);
    }

    /**
     * Result listener supplied by callers; onFailed receives the same reason strings as
     * ActionCallback.onError, or armBean is null.
     */
    public interface DownloadCallback {
        void onSuccess();

        void onFailed(String errorMessage);
    }

    /**
     * 是否需要显示开启wx导入登录
     *
     * @param context
     * @param packageName 游戏包名
     * @param uid         游戏uid
     * @return true表示需要引导用户开启wx登录入口
     */

    public static boolean isImportWxLogin(Context context, String packageName, int uid) {
        // The excluded package itself never needs the prompt; otherwise the switch_import_wx
        // preference, default true, must be on and PackageHelper must report login type 3 for the
        // package.
        PackageHelper helper = PackageHelper.getInstance();
        helper.init(context);
        boolean isWx = TextUtils.equals(packageName, "com.tencent.mm");
        if (isWx) {
            return false;
        }
        Boolean autoImportWx = SpHelper.getBoolean(context, "user_phone_info", "switch_import_wx", true);
        Log.d("Arm64Utils", "isImportWxLogin: autoImportWx = " + autoImportWx);
        if (!autoImportWx) {
            return false;
        }
        boolean isExist = helper.hasLoginType(context, packageName, 3);
        LogUtil.d("Arm64Utils", "isImportWxLogin: " + isExist);
        return isExist;
    }

    /**
     * 是否需要显示开启qq导入登录
     */
    public static boolean isImportQQLogin(Context context, String packageName, int uid) {
        // Same shape as isImportWxLogin with another excluded package and login type 4, but
        // without a preference switch.
        PackageHelper helper = PackageHelper.getInstance();
        helper.init(context);
        boolean isWx = TextUtils.equals(packageName, "com.tencent.mobileqq");
        if (isWx) {
            return false;
        }
        boolean isExist = helper.hasLoginType(context, packageName, 4);
        LogUtil.d("Arm64Utils", "isImportQQLogin: " + isExist);
        return isExist;
    }

    /**
     * 同步data和sd卡数据
     */
    public static synchronized void syncDataAndSdCard(Context context, String sdApkPath,
                                                      final String innerApkPath, final String pkg) {
        // Brings the external and data copies into agreement, synchronized with the other static
        // copy methods. A ready external copy is checked and, when the data copy was not ready,
        // copied into the data path in sd-card mode; that ends the sync.
        File sdCardFile = new File(sdApkPath);
        final File innerApkFile = new File(innerApkPath);
        boolean apkReady = isApkReady(sdCardFile);
        boolean apkReady1 = isApkReady(innerApkFile);
        if (apkReady) {
            checkApkComplete(sdCardFile);
            if (apkReady && !apkReady1) {
                if (ContextHolder.isSdCardMode(context)) {
                    DeviceUtil2.copyApk(context, sdApkPath, innerApkPath, true);
                }
                return;
            }
        }
        // In sd-card mode a ready data copy is checked; when the external one was not ready,
        // copyApkFromSd2Data gets the external path as destination and the data path as source, so
        // data is copied outward.
        if (ContextHolder.isSdCardMode(context)) {
            if (apkReady1) {
                checkApkComplete(innerApkFile);
                if (apkReady1 && !apkReady) {//如果当前的数据盘有，sdcard盘没有
                    copyApkFromSd2Data(context, sdApkPath, innerApkPath, pkg);
                } else if (apkReady1 && apkReady) {//都有的话
                    int apkVersionInSdcard = PackageHelper.getApkVersionCode(context, innerApkPath);
                    int apkVersionWithPath = PackageHelper.getApkVersionCode(context, sdApkPath);
                    LogUtil.d("Arm64Utils", "syncDataAndSdCard: apkVersionInSdcard = " + apkVersionInSdcard + ", " +
                            apkVersionWithPath);
                    // When both exist and the data copy's version is higher, it is copied into the
                    // slot chosen by getUseDataDir.
                    if (apkVersionInSdcard > apkVersionWithPath) {
                        copyApkFromSd2Data(context, getUseDataDir(context, pkg), innerApkPath, pkg);
                    }
                }
            }

        }
    }

    /**
     * apk是否已经就绪
     */
    public static boolean isApkReady(File file) {
        // A regular file counts as ready. A directory counts only with at least two .apk files and
        // no .apk.tmp partial downloads; e.g. base.apk plus one split is ready, base.apk alone is
        // not. A missing path is not ready.
        if (!(file.isFile() && file.exists())) {
            if (!file.isDirectory()) {
                return false;
            }
            File[] apkArray = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".apk");
                }
            });
            File[] tempFile = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".apk.tmp");
                }
            });
            if (tempFile != null && tempFile.length > 0) {
                return false;
            }
            if (apkArray == null || apkArray.length <= 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查apk文件是否完整，如果无法打开则删除此文件
     */
    public static void checkApkComplete(File file) {
        // Directories are not checked. A file that fails to open as a zip is deleted, while a
        // readable zip without classes.dex is only logged and kept.
        if (file.isDirectory()) {
            return;
        }
        ZipFile zipFile = null;
        try {
            String filePath = file.getAbsolutePath();
            zipFile = new ZipFile(filePath);
            ZipEntry entry = zipFile.getEntry("classes.dex");
            if (entry == null) {
                LogUtil.d("Arm64Utils", "no classes.dex continue apk = " + filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Arm64Utils", "checkApkComplete: has exception = " + e.getMessage() + ", " + file
                    .getAbsolutePath());
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Arm64Utils", "checkApkComplete: has exception = " + e.getMessage() + ", " + file
                    .getAbsolutePath());
            file.delete();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static synchronized void copyApkFromSd2Data(Context context,
                                                       final String dataPath, final String sdPath, String pkg) {
        // Roles follow the parameter names: sdPath is the source and dataPath the destination,
        // whichever disk they are on. An empty destination does nothing.
        LogUtil.d("Arm64Utils", "copyApkFromSd2Data: " + dataPath + ", " + sdPath + ", " + pkg);
        if (TextUtils.isEmpty(dataPath)) {
            return;
        }
        File file = new File(dataPath);
        // A ready destination is kept unless the source's version code is higher; e.g. destination
        // 105 with source 104 skips the copy, source 106 copies.
        if (isApkReady(file)) {
            int apkVersionInSdcard = PackageHelper.getApkVersionCode(context, sdPath);
            int apkVersionWithPath = PackageHelper.getApkVersionCode(context, dataPath);
            LogUtil.d("Arm64Utils", "copyApkFromSd2Data: apkVersionInSdcard = " + apkVersionInSdcard + ", " +
                    apkVersionWithPath);
            if (apkVersionInSdcard <= apkVersionWithPath) {
                LogUtil.d("Arm64Utils", "copyApkFromSd2Data: file exits and is last version");
                return;
            }
        }

        boolean useData = ContextHolder.isSdCardMode(context);
        LogUtil.d("Arm64Utils", "copyApkFromSd2Data: " + useData);
        // Copying happens only in sd-card mode; on success the source's version and the
        // destination path are recorded as the current inner copy.
        if (useData) {
            //拷贝到数据盘
            boolean copyApkFile = DeviceUtil2.copyApk(context, sdPath, dataPath, true);
            LogUtil.d("Arm64Utils", "copyApkFromSd2Data: copyApkFile = " + copyApkFile + ", " + isApkReady
                    (file));
            if (copyApkFile) {
                int apkVersionWithPath = PackageHelper.getApkVersionCode(context, sdPath);
                String path = file.getAbsolutePath();
                LogUtil.d("Arm64Utils", "copyApkFromSd2Data: apkVersionWithPath = " + apkVersionWithPath + ", " +
                        path);
                //设置版本信息和路径
                setLastInnerApkVersion(context, pkg, apkVersionWithPath);
                setLastInnerApkPath(context, pkg, path);
            }
        }
    }




    /**
     * 检测内置apk是否存在，不存在则下载
     *
     * @param forceUpdate     是否为导入登录
     * @param info            游戏信息
     * @param checkNeedUpdate 是否需要检查更新
     * @param callback        下载回调监听
     */
    public static synchronized void checkNeedDownloadApk(final Context context, final ArmBean armBean, boolean
            forceUpdate, final GaltenorAppInfo info, boolean checkNeedUpdate, DownloadCallback callback) {
        // Makes sure a usable copy of the bean's package exists in the data path and reports
        // through callback. It prefers restoring from the external copy, deletes copies older than
        // the version the user's app came from, succeeds at once when a copy exists and no update
        // check is asked, and otherwise shows the download prompt.
        final String innerApkPath = getInnerApkPath(context, armBean.getPkg());
        final String sdApkPath = getSdApkPath(context, armBean.getPkg());
        final File innerApkFile = new File(innerApkPath);
        File sdCardFile = new File(sdApkPath);
        String packageApkPath = PackageHelper.getApkPath(context, armBean.getPkg());
        LogUtil.d("Arm64Utils", "checkNeedDownloadApk onClick: exit = " + innerApkFile.exists() + ", " +
                sdCardFile.exists());
        LogUtil.d("Arm64Utils", "checkNeedDownloadApk: " + innerApkPath + ", " + sdApkPath);
        // sd-card mode with an external copy but no data copy: restore from the external copy
        // instead of downloading.
        if (ContextHolder.isSdCardMode(context) && sdCardFile.exists() && !innerApkFile.exists()) {
            //先从sdcard拷贝到data下
            if (info != null) {
                //检查更新版安装包
                String infoPath = info.getPath();
                boolean safe = info.getSafe();
                boolean isFromSdCard = info.isImportFromSdCard();
                LogUtil.d("Arm64Utils", "checkNeedDownloadApk: path = " + infoPath + ", " + safe
                        + ", " + isFromSdCard + ", " + info.getUid());
                //原始包，路径变化执行下面更新
                boolean old = !isFromSdCard && (!safe && infoPath != null && !infoPath.startsWith
                        (getPackagePath(context, info.getAppPackageName()))
                        || safe && PackageHelper.getInstalledVersionCode(context, info.getBelongFfhPkg()) > 500
                        && !infoPath.startsWith(getInnerPackagesPath(context, info.getAppPackageName(), info
                        .getBelongFfhPkg())));
                // old holds when the app entry was not imported from the sd card and its path lies
                // outside the expected packages folder: this app's own for non-safe entries, the
                // host's for safe entries whose host version code is above 500.
                if (old) {
                    int version = 0;
                    // A reference version is looked up only for non-safe entries when a virtual
                    // package manager exists: the virtual install's source apk, else the recorded
                    // multi-app version, else the version of the entry's path or the installed
                    // apk. Otherwise version stays 0 and nothing is deleted.
                    if (PackageHelper.hasVirtualPackageManager() && !safe) {
                        PackageInfo packageInfo = FakeLocationProvider.getInstance().getPackageInfo(info
                                .getUid(), armBean.getPkg(), 0);
                        LogUtil.d("Arm64Utils", "checkNeedDownloadApk: packageInfo = " + packageInfo);
                        if (packageInfo != null && packageInfo.applicationInfo != null) {
                            version = PackageHelper.getApkVersionCode(context, PackageHelper.getSourceDir
                                    (packageInfo));
                        } else {
                            //取得当前游戏多开版本,多开版本和主游戏版本不一致就删除
                            version = getMultiAppVersion(context, armBean.getPkg(), info
                                    .getUid());
                            //多开版本尚未记录
                            if (version <= 0) {
                                version = PackageHelper.getApkVersionCode(context, TextUtils.equals(info
                                        .getAppPackageName(), armBean.getPkg()) ? infoPath : packageApkPath);
                            }
                        }
                    }
                    int apkVersionWithPath = PackageHelper.getApkVersionCode(context, sdApkPath);
                    LogUtil.d("Arm64Utils", "checkNeedDownloadApk: version = " + version +
                            ", " + apkVersionWithPath);
                    // The external copy is removed when older than that reference; e.g. reference
                    // 200 against external 190 deletes it and leads to a download below.
                    if (version > 0 && apkVersionWithPath < version) {
                        FileUtil.deleteFile(sdCardFile);
                        LogUtil.d("Arm64Utils", "checkNeedDownloadApk: deleteFile");
                    }
                }
            }
            if (sdCardFile.exists()) {
                checkApkComplete(sdCardFile); //检查包的完整性
            }
            // If the external copy survived, it is copied in the background and onSuccess is
            // posted only when the data copy then exists; otherwise no result is posted.
            if (sdCardFile.exists() && !innerApkFile.exists()) {
                final File finalSdCardFile = sdCardFile;
                ThreadUtil.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        copyApkFromSd2Data(context, innerApkFile.getAbsolutePath(), finalSdCardFile
                                .getAbsolutePath(), armBean.getPkg());
                        LogUtil.d("Arm64Utils", "checkNeedDownloadApk: exists = " + innerApkFile.exists());
                        if (innerApkFile.exists()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }
                            });
                        }
                    }
                });
                return;
            }
        }
        // With a data copy present, the same reference-version test is applied to it.
        if (innerApkFile.exists()) {
            if (info != null) {
                //检查更新版安装包
                String infoPath = info.getPath();
                boolean safe = info.getSafe();
                boolean isFromSdCard = info.isImportFromSdCard();
                LogUtil.d("Arm64Utils", "checkNeedDownloadApk: " + infoPath + ", " + safe + ", " +
                        isFromSdCard + ", " + info.getUid());
                if (!isFromSdCard) {
                    boolean checkInnerApkVersion = (!safe && infoPath != null && !infoPath.startsWith
                            (getPackagePath(context, info.getAppPackageName()))
                            || safe && PackageHelper.getInstalledVersionCode(context, info.getBelongFfhPkg()) > 500
                            && infoPath != null && !infoPath.startsWith
                            (getInnerPackagesPath(context, info.getAppPackageName(), info.getBelongFfhPkg())));
                    LogUtil.d("Arm64Utils", "checkNeedDownloadApk: checkInnerApkVersion = " +
                            checkInnerApkVersion);
                    if (checkInnerApkVersion) {
                        //原始包，路径变化执行下面更新
                        int version = 0;
                        if (PackageHelper.hasVirtualPackageManager() && !safe) {
                            PackageInfo packageInfo = FakeLocationProvider.getInstance().getPackageInfo(info
                                    .getUid(), armBean.getPkg(), 0);
                            LogUtil.d("Arm64Utils", "checkNeedDownloadApk: packageInfo = " + packageInfo);
                            if (packageInfo != null && packageInfo.applicationInfo != null) {
                                version = PackageHelper.getApkVersionCode(context, PackageHelper.getSourceDir
                                        (packageInfo));
                            } else {
                                //取得当前游戏多开版本,多开版本和主游戏版本不一致就删除
                                version = getMultiAppVersion(context, armBean.getPkg(), info
                                        .getUid());
                                //多开版本尚未记录
                                if (version <= 0) {
                                    version = PackageHelper.getApkVersionCode(context,
                                            TextUtils.equals(info.getAppPackageName(),
                                                    armBean.getPkg())
                                                    ? infoPath : packageApkPath);
                                }
                            }
                        }

                        int apkVersionWithPath = PackageHelper.getApkVersionCode(context, innerApkPath);
                        LogUtil.d("Arm64Utils", "checkNeedDownloadApk: version = " + version +
                                ", " + apkVersionWithPath);
                        if (version > 0 && apkVersionWithPath < version) {
                            // An outdated data copy is deleted only when it is alone in its
                            // directory; the external copy is deleted whenever it exists.
                            int parentChildLength = innerApkFile.getParentFile().listFiles().length;
                            LogUtil.d("Arm64Utils", "checkNeedDownloadApk: parent child file size = " +
                                    parentChildLength);
                            if (parentChildLength <= 1) {
                                //父级目录下没有其他子文件
                                innerApkFile.delete();
                            }
                            if (sdCardFile.exists()) {
                                FileUtil.deleteFile(sdCardFile);
                            }
                            LogUtil.d("Arm64Utils", "checkNeedDownloadApk: deleteFile");
                        }
                    }
                }
            }
            // After the integrity check, an existing data copy completes the flow at once unless
            // an update check was requested.
            if (innerApkFile.exists()) {
                checkApkComplete(innerApkFile); //检查包的完整性
            }
            //如果此时外部不检查更新，内置存在，则不更新
            if (!checkNeedUpdate && innerApkFile.exists()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
                return;
            }
        }
        final boolean[] fileHasExits = new boolean[1];
        fileHasExits[0] = innerApkFile.exists();
        // From here a download or update is needed. onDone reports success only if the data file
        // computed at the start now exists; onError marks busy and forwards the reason.
        getInstance().setCallback(new ActionCallback() {
            @Override
            public void onDone() {
                fileHasExits[0] = innerApkFile.exists();
                LogUtil.d("Arm64Utils", "fileHasExits: " + fileHasExits[0]);
                if (fileHasExits[0]) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String info) {
                LogUtil.d("Arm64Utils", "onFailed: info = " + info);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBusy(true);
                        if (callback != null) {
                            callback.onFailed(info);
                        }
                    }
                });
            }
        });
        LogUtil.d("Arm64Utils", "checkNeedDownloadApk: " + forceUpdate + ", " + errorCode);
        // Import-login flows mark errorCode 102 unless it already holds 106;
        // showDialogForDownloadArmApp consumes and clears it.
        if (forceUpdate && errorCode != 106) {
            errorCode = 102;
        }
        // The four-argument overload passes no DownloadCallback, so the ActionCallback set above
        // stays in charge of the result.
        getInstance().showDialogForDownloadArmApp(context, armBean, forceUpdate, checkNeedUpdate);
    }

    /**
     * 判断当前微信安装包是否可用
     *
     * @param context
     * @return true 是ok的
     */
    public static boolean isWxArmMatch(Context context) {
        // False when this package has no apk path or the check throws; otherwise the result of
        // needsInstall64 for it.
        boolean isOk = false;
        try {
            String localWxPath = PackageHelper.getApkPath(context, "com.tencent.mm");
            if (!TextUtils.isEmpty(localWxPath)) {
                isOk = needsInstall64(context, "com.tencent.mm");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * Holds a static reference until unRegisterContext; progress dialogs and downloadError's retry
     * dialog prefer this Activity.
     */
    public static void registerContext(Activity activity) {
        registeredActivity = activity;
        LogUtil.d("Arm64Utils", "registerContext: " + registeredActivity);
    }

    public static void unRegisterContext() {
        registeredActivity = null;
        LogUtil.d("Arm64Utils", "unRegisterContext: ");
    }


    /**
     * @return 1:32位 2:32和64位 3:只有64位 4:无so库
     */
    public static int checkArmByPackage(String pkg, Context context) {
        // A null context gives 1.
        if (context == null) {
            return 1;
        }
        return checkArmType(pkg, context, PackageHelper.getApkPath(context, pkg));
    }

    /**
     * @return 1:32位 2:32和64位 3:只有64位 4:无so库
     */
    public static int checkArmType(String pkg, Context context, String apkPath) {
        // Maps checkArmAbi's bitmask to another code: 0 becomes 4, 2 becomes 3, 3 becomes 2, and 1
        // or a null context gives 1. Each test runs checkArmAbi again, which the cache answers
        // only for installed packages.
        int fRet = 1;
        if (context == null) {
            return 1;
        }
        if (hasNoNativeLibs(context, pkg, apkPath)) {
            fRet = 4;
        } else if (isOnlyArm64(context, pkg, apkPath)) {
            fRet = 3;
        } else if (isArm32And64(context, pkg, apkPath)) {
            fRet = 2;
        }
        return fRet;
    }

    public static String armTypeName(int type) {
        // Labels by code: 1 is 32, 2 is 64, 3 is 32+64, 0 is no so; any other code, including 4,
        // gives null.
        String fRet = null;
        switch (type) {
            case 1:
                fRet = "32";
                break;
            case 2:
                fRet = "64";
                break;
            case 3:
                fRet = "32+64";
                break;
            case 0:
                fRet = "no so";
                break;
        }
        return fRet;
    }

}
