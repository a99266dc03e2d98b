/*
 * Decides whether the running package can handle the native ABI of each managed app. When it
 * can't, it steers the app to an "assistant" package of the opposite bitness, to a re-downloaded
 * or internally copied APK, or to the main package of the other bitness. The 64-bit detection in
 * is64BitProcess is cached and drives getAssistantPkgName (".b32" for a 64-bit process, ".b64"
 * otherwise), which many checks depend on. launchAppWithMasterAssitant makes the launch decision
 * on the serial thread: it calls isArmMatch, then handleArmNotMatch or handlePkgWithInAssistant,
 * which pick between the server lists in the cached AbiConfigBean, dialogs and reinstall calls.
 * Shared state lives in static fields and in the "abi_config" preferences (original ABI, assistant
 * version and name, install start time, not-remind flag). Work hops between ThreadUtil's serial,
 * IO and main-thread runners.
 */
package com.galtenor.kxqp.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.downloadmodule.FileDownloader;
import com.galtenor.kxqp.util.PackageInfoUtil;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiTracker;
import com.galtenor.dualaid.GameUtil;
import com.galtenor.dualaid.common.SpM;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.RuntimeInfo;
import com.galtenor.kxqp.ServiceStarter;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.charge.ChargeCallbackHolder;
import com.galtenor.kxqp.charge.ChargeDialog;
import com.galtenor.kxqp.info.AppVersionInfo;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.galtenor.kxqp.model.AbiConfigBean;
import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.stat.StatReporter;
import com.galtenor.kxqp.storage.ApkPathUtil;
import com.welrilio.wfx.launch.ContextHolder;
import com.galtenor.kxqp.swipe.PermissionRecord;
import com.galtenor.kxqp.swipe.SwipeCallback;
import com.galtenor.kxqp.swipe.SwipeObserver;
import com.galtenor.kxqp.ui.AboutActivity;
import com.galtenor.kxqp.ui.Channel;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ActivityUtil;
import com.galtenor.kxqp.util.AppMarker;
import com.galtenor.kxqp.util.ArmUtil;
import com.galtenor.kxqp.util.AssistantConnector;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.Md5Util;
import com.galtenor.kxqp.util.ProgressDialogUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.utils.InstallUtil;
import com.galtenor.kxqp.widget.DownloadProgressDialog;
import com.google.gson.Gson;
import com.welrilio.wfx.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbiManager {
    private static final String TAG = "AbiManager";
    /**
     * Set to true once is64BitProcess has finished a detection pass; from then on is64BitForResult
     * is returned without probing again. The early return for a null SUPPORTED_64_BIT_ABIS leaves
     * it false, so that case is probed again on every call.
     */
    private static boolean canUseValue;
    /**
     * Cached 64-bit verdict. It keeps its default false when a probe throws or finds nothing, so a
     * failed detection reads as a 32-bit process.
     */
    private static boolean is64BitForResult;
    /**
     * Lazy in-memory copy of the ABI config JSON kept in the "abi_config" preferences.
     * getsAbiConfigBean fills it and setsAbiConfigBean replaces it; it stays null while the stored
     * string is missing or unparsable.
     */
    private static AbiConfigBean sAbiConfigBean;
    /**
     * Lazy in-memory copy of the assistant download info stored under "assistant_config"; null
     * until a stored value parses or setAssistantInfoBean assigns one.
     */
    private static AssistantInfoBean sAssistantInfoBean;
    /**
     * App whose APK realClickRight handed to the system installer. checkIsLocalDownloadAppInfo
     * consumes it once when the matching package shows up, and a later setLocalDownloadAppInfo
     * call overwrites it.
     */
    private static GaltenorAppInfo sAppInfo;

    /**
     * Tracks one install-assistant dialog at a time. A new one dismisses the previous instance
     * first, and the field is nulled by the dialog's own dismiss listener or by a swipe.
     */
    private static Dialog sInstallAssistantDialog;
    /**
     * Tracks one start-assistant permission dialog at a time, with the same replace-and-clear
     * handling as sInstallAssistantDialog.
     */
    private static Dialog sStartAssistantDialog;
    /**
     * Checkbox state of the start-assistant dialog. showDialogForStartAssistantPkg resets it to
     * false, the check listener in handleArmNotMatch updates it, and the grant button persists it
     * as "start_assistant_pkg_permission_not_remind".
     */
    public static boolean mStartAssistantPkgPermissionNotRemind;

    /**
     * Single-use listener run on the main thread at the end of a showDialogForReInstallApp pass
     * that finds apps, then cleared.
     */
    private static AppInfoRefreshCallback sCallBackForReFreshAppInfo;

    /**
     * Limits the BiManager bitness report to once per process, on the first successful installed
     * check of the assistant.
     */
    private static boolean assistantPkgStatistic;

    /**
     * Returns the process bitness from is64BitProcess. The first call may use reflection or read
     * system properties; later calls read the cached value.
     */
    public static boolean checkIsAbi64() {
        LogUtil.debug(TAG, "checkIsAbi64: start ");
        boolean is64BitProcess = is64BitProcess();
        LogUtil.debug(TAG, "checkIsAbi64: end = " + is64BitProcess);
        return is64BitProcess;
    }

    /**
     * Stores 64 as "original_abi". getLastAbi returns a stored value ahead of any default, so
     * afterwards checkAbiStatusIsOk passes on a 64-bit phone. realCheck calls this when its scan
     * leaves both app lists empty and no .b64 package is in use.
     */
    public static void setCurrentPkgAbi(Context context) {
        LogUtil.debug(TAG, "setCurrentPkgAbi: " + 64);
        SpM.putInt(context, "abi_config", "original_abi", 64);
    }

    /**
     * Parses the assistant info (version code, download URL, MD5) stored under "assistant_config"
     * on first use. An empty or unparsable value leaves the cache null, so the next call retries
     * the parse; showDialogForInstallAssistantPkg then requests the info from the server.
     */
    public static AssistantInfoBean getAssistantInfoBean() {
        if (null == sAssistantInfoBean) {
            String configStr = SpM.getString(ContextHolder.getContext(), "abi_config", "assistant_config",
                    null);
            if (!TextUtils.isEmpty(configStr)) {
                try {
                    Gson gson = new Gson();
                    // A JSON error is caught below and only printed; the method then returns null.
                    sAssistantInfoBean = gson.fromJson(configStr, AssistantInfoBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sAssistantInfoBean;
    }

    /**
     * Replaces only the in-memory cache; nothing is written back to preferences here.
     */
    public static void setAssistantInfoBean(AssistantInfoBean assistantInfoBean) {
    	AbiManager.sAssistantInfoBean = assistantInfoBean;
    }

    /**
     * Same lazy pattern as getAssistantInfoBean, for the server ABI lists
     * (support32pkg/support64pkg and pkg32List/pkg64List) stored under "abi_config". Several
     * launch decisions treat a null result as missing config and request it again from the server.
     */
    public static AbiConfigBean getsAbiConfigBean() {
        if (null == sAbiConfigBean) {
            String configStr = SpM.getString(ContextHolder.getContext(), "abi_config", "abi_config",
                    null);
            if (!TextUtils.isEmpty(configStr)) {
                try {
                    Gson gson = new Gson();
                    sAbiConfigBean = gson.fromJson(configStr, AbiConfigBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sAbiConfigBean;
    }

    public static void setsAbiConfigBean(AbiConfigBean sAbiConfigBean) {
        // Replaces the cache without writing preferences.
        AbiManager.sAbiConfigBean = sAbiConfigBean;
        LogUtil.info(TAG, "setsAbiConfigBean: " + AbiManager.sAbiConfigBean);
    }

    /**
     * Installs the app's locally installed APK into the assistant for the app's uid and, on
     * success, records that in memory and in the app list file. Nothing changes when the assistant
     * can't be reached or the launch builder reports failure. An app flagged arm64 has that flag
     * and its VersionManager arm64 config cleared, because it now runs from the assistant.
     */
    public static void addApp(Context context, GaltenorAppInfo appInfo) {
        int userId = appInfo.getUid();
        String packageName = appInfo.getAppPackageName();
        // The connection result gates the whole install; a false result ends the method without
        // side effects.
        boolean ssistantStatus = AssistantConnector.ensureAssistant(context, null);
        LogUtil.debug(TAG, "addApp: ssistantStatus = " + ssistantStatus + ", " + userId + ", " + packageName + ", " + appInfo.isArm64());
        if (ssistantStatus) {
            String apkPath = GameUtil.getInstalledApkPath(context, packageName);
            // Builds and runs a PlatSdk launch with the install, VM and install-to-assistant
            // flags; build returns whether it succeeded.
            boolean launchResult = new PlatSdk.LaunchBuilder()
                    .setApkPath(apkPath)
                    .setUid(userId)
                    .setInstall(true)
                    .setVMflag(true)
                    .setInstallToAssistant(true)
                    .build(context);
            if (launchResult) {
                appInfo.setInAssistant(true);
                // Download status 1 is the value this class reads as installed (see hasInstalled
                // in handlePkgWithInAssistant and handleArmNotMatch).
                appInfo.setDownloadStatus(1);
                GameUtil.getInstance().refreshApp(context, packageName, userId, false);
                // Persists the same change so a later app-list reload also sees the app as
                // installed in the assistant.
                updateConfigWithInstallToAssistant(userId, packageName, apkPath);
                if (appInfo.isArm64()) {
                    VersionManager.getInstance().clearArm64Config(appInfo.getAppPackageName(), appInfo.getUid(), true);
                    appInfo.setArm64(false);
                    Log.d(TAG, "addApp: clear arm64 config");
                }
            }
        }
    }

    /**
     * Makes sure the user's app list has an entry for the package, then rewrites its detail
     * fields: savepath to the given APK, dstatus 1, importFromSdCard false and inAssistant true.
     * init runs first so the VersionManager singleton has a context before it reads the list.
     */
    public static void updateConfigWithInstallToAssistant(int userId, String packageName, String apkPath) {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(ContextHolder.getContext());
        // When no entry matches, addLocal creates one so the detail edit below has a row to
        // update.
        boolean addLocal = versionManager.existsInAppList(packageName, -1, 0, userId);
        if (!addLocal) {
            LogUtil.debug(TAG, "updateConfigWithInstallToAssistant: addLocal");
            versionManager.addLocal(packageName, userId);
        }
        Map<String, String> detailMap = new HashMap<>();
        detailMap.put("savepath", apkPath);
        detailMap.put("dstatus", String.valueOf(1));
        detailMap.put("importFromSdCard", String.valueOf(false));
        detailMap.put("inAssistant", String.valueOf(true));
        LogUtil.debug(TAG, "updateConfigWithInstallToAssistant: savePath = " + apkPath
                + ", importFromSdCard = " + false + ", inAssistant = " + true);
        // The edit goes to the per-user list file from getAppListPath(userId).
        boolean editAppListFileDetail = versionManager.editAppListFileDetail(
                "", packageName, detailMap, versionManager.getAppListPath(userId), true);
    }

    /**
     * Version code of the assistant package for the current bitness, as reported by
     * GameUtil.getApkVersion.
     */
    public static int getAssistantPkgVersion(Context context) {
        String assistantPkgName = getAssistantPkgName(context);
        int apkVersion = GameUtil.getApkVersion(context, assistantPkgName);
        Log.d(TAG, "getAssistantPkgVersion: apkVersion = " + apkVersion);
        return apkVersion;
    }

    /**
     * Returns true only when the assistant is installed and its version code is below 876. A
     * missing assistant yields false, so callers check installation separately. For example, an
     * installed version 870 needs an update; 876 or higher does not.
     */
    public static boolean checkUpdateAssistantPkg(Context context) {
        boolean needUpdate = false;
        boolean assistantPkgInstalled = checkAssistantPkgInstalled(context);
        if (assistantPkgInstalled) {
            int apkVersion = getAssistantPkgVersion(context);
            if (apkVersion < 876) {
                needUpdate = true;
                Log.d(TAG, "checkUpdateAssistantPkg: needUpdate");
            }
        }
        return needUpdate;
    }

    public static boolean checkAssistantPkgInstalled(Context context) {
        // Passes true for needCheckVersion.
        return checkAssistantPkgInstalled(context, true);
    }

    /**
     * Looks up the assistant package, with fallbacks for the period right after installation when
     * the plain lookup can still miss it. A successful lookup records the version code and package
     * name in preferences, which is64BitPhone and later calls read back.
     */
    public static boolean checkAssistantPkgInstalled(Context context, boolean needCheckVersion) {
        LogUtil.debug(TAG, "checkAssistantPkgInstalled: withVersionCheck = " + needCheckVersion);
        String assistantPkgName = getAssistantPkgName(context);
        PackageInfo packageInfo = PackageInfoUtil.getPackageInfo(context, assistantPkgName);
        if (null == packageInfo) {
            // The stored version counts only when it was recorded for this same assistant name, so
            // a value stored for the other suffix is ignored.
            String spPkgName = SpM.getString(context, "abi_config", "assistant_pkg_name", "");
            int assistantPkgVersionInSp = 0;
            if (TextUtils.equals(assistantPkgName, spPkgName)) {
                assistantPkgVersionInSp = SpM.getInt(context, "abi_config", "assistant_apk_ver", 0);
            }
            LogUtil.debug(TAG, "checkAssistantPkgInstalled: assistantVer = "
                    + assistantPkgVersionInSp + ", spAssistantPkg = " + spPkgName);
            // A stored nonzero version means the assistant was seen before, so a forced fetch
            // (third argument true) is tried.
            if (assistantPkgVersionInSp > 0) {
                packageInfo = PackageInfoUtil.fetchPackageInfo(context, assistantPkgName, true);
            } else {
                long lastInstallTime = SpM.getLong(context, "abi_config",
                        "assistant_start_install_time", 0L);
                // abs keeps the window working if the clock moved backwards. With no recorded
                // start time the stored 0 gives a huge difference and the branch is skipped; a
                // start 120000 ms ago gives 120000 < 300000, inside the five-minute window.
                long diffTime = Math.abs(System.currentTimeMillis() - lastInstallTime);
                LogUtil.debug(TAG, "checkAssistantPkgInstalled: diffTime = " + diffTime);
                if (diffTime < 300000L) {
                    LogUtil.debug(TAG, "checkAssistantPkgInstalled: 5min内发起安装过，直接获取一次packageInfo判断");
                    packageInfo = PackageInfoUtil.fetchPackageInfo(context, assistantPkgName, true);
                    // The timestamp is reset after one forced fetch, so this fallback runs once
                    // per install attempt.
                    SpM.putLong(context, "abi_config", "assistant_start_install_time", 0L);
                }
            }
        }
        LogUtil.debug(TAG, "checkAssistantPkgInstalled: " + assistantPkgName + ", " + packageInfo);
        // Both package info and a non-empty name are needed before anything is recorded.
        if (null != packageInfo && !TextUtils.isEmpty(assistantPkgName)) {
            if (!assistantPkgStatistic) {
                // Reports 64 when the assistant name ends with ".b64" and 32 otherwise.
                BiManager.reportAssistantAbi(assistantPkgName.endsWith(".b64") ? 64 : 32);
                assistantPkgStatistic = true;
            }
            SpM.putInt(context, "abi_config", "assistant_apk_ver", packageInfo.versionCode);
            SpM.putString(context, "abi_config", "assistant_pkg_name", assistantPkgName);
        }
        // The result depends only on whether one of the lookups produced package info.
        return null != packageInfo;
    }

    /**
     * Checks whether this package's ".b64" variant is installed with an APK that exists on disk.
     * The plain lookup is tried first, then a forced fetch. A missing applicationInfo, an empty
     * sourceDir or any exception yields false.
     */
    public static boolean check64BitPkgInstalled(Context context) {
        boolean install64 = false;
        String pkgName = context.getPackageName();
        String name64 = pkgName + ".b64";
        try {
            PackageInfo info = PackageInfoUtil.getPackageInfo(context, name64);
            if (null == info) {
                info = PackageInfoUtil.fetchPackageInfo(context, name64, true);
            }
            ApplicationInfo applicationInfo = null == info ? null : info.applicationInfo;
            if (null != applicationInfo && !TextUtils.isEmpty(applicationInfo.sourceDir)) {
                File file = new File(applicationInfo.sourceDir);
                // A package record whose APK file is gone counts as not installed.
                install64 = file.exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "check64BitPkgInstalled: " + install64);
        return install64;
    }

    /**
     * Names the assistant with the opposite bitness of this process: a 64-bit process with package
     * name "a.b" gets "a.b.b32", a 32-bit one gets "a.b.b64".
     */
    public static String getAssistantPkgName(Context context) {
        boolean abi64 = checkIsAbi64();
        if (abi64) {
            return context.getPackageName() + ".b32";
        } else {
            return context.getPackageName() + ".b64";
        }
    }

    /**
     * Starts the assistant and, after its connector reports dismissal, checks on the serial thread
     * whether the app is usable there. If it isn't, addApp reinstalls it. The runnable is then
     * posted to the main thread whether or not a reinstall happened or succeeded.
     */
    public static void checkNeedReInstall(Context context, GaltenorAppInfo appInfo, Runnable runnable) {
        final int uid = appInfo.getUid();
        final String pkgName = appInfo.getAppPackageName();
        // Captured before the asynchronous work, so changes addApp later makes to appInfo don't
        // affect the test below.
        final boolean inAssistant = appInfo.isInAssistant();
        LogUtil.debug(TAG, "checkNeedReInstall: " + uid + ", " + pkgName
                + ", " + runnable + ", " + appInfo.isInAssistant());
        AssistantConnector.startAssistant(context, "", new AssistantConnector.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtil.debug(TAG, "checkNeedReInstall onDismiss: ");
                // Moves the PMW queries and the possible reinstall off the dismiss callback onto
                // the serial thread.
                ThreadUtil.runSerial(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug(TAG, "checkNeedReInstall computationAfterSerial: ");
                        // A null record from PMW means the package isn't installed under this uid.
                        ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(uid, pkgName, 0);
                        LogUtil.debug(TAG, "checkNeedReInstall applicationInfo = " + applicationInfo
                                + ", " + uid + ", " + pkgName + ", " + inAssistant);
                        // Reinstalls when PMW has no record, or when the app isn't flagged as in
                        // the assistant even though a record exists.
                        if (null == applicationInfo || !inAssistant) {
                            addApp(context, appInfo);
                        } else {
                            // With a record present, the app is reinstalled only if PMW lists it
                            // among the uid's unavailable packages; a null or empty list leaves it
                            // alone.
                            List<String> unavailblePackages = PMW.getInstance().getUnavailablePackages(uid);
                            Log.d(TAG, "unavailblePackages = " + (null == unavailblePackages ? null : unavailblePackages.size()));
                            if (null != unavailblePackages && unavailblePackages.size() > 0) {
                                for (String unavailblePkg : unavailblePackages) {
                                    Log.d(TAG, " unavailblePkg = " + unavailblePkg);
                                }
                                if (unavailblePackages.contains(pkgName)) {
                                    addApp(context, appInfo);
                                }
                            }
                        }
                        if (null != runnable) {
                            ThreadUtil.runOnMain(runnable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fails only on a 64-bit phone whose recorded original ABI isn't 64; a phone not detected as
     * 64-bit always passes. For example, a 64-bit phone with no stored value and a first install
     * older than the channel threshold gets the default 32 from getLastAbi and fails.
     */
    public static boolean checkAbiStatusIsOk(Context context) {
        boolean abiMatch = true;
        int lastAbi = getLastAbi(context, true);
        boolean phone64Abi = is64BitPhone(context);
        LogUtil.debug(TAG, "checkAbiStatusIsOk: lastAbi = " + lastAbi + ", " + true
                + ", is64Phone = " + phone64Abi);
        if (phone64Abi) {
            if (lastAbi != 64) {
                abiMatch = false;
            }
        }
        LogUtil.debug(TAG, "checkAbiStatusIsOk: " + abiMatch);
        return abiMatch;
    }

    /**
     * Returns the "original_abi" stored in preferences, or a default chosen by comparing the first
     * installed app version with a channel threshold. Older first installs default to 32 (or to
     * -1, meaning unknown, when defaultAbi is false); newer ones default to 64. The channel checks
     * run in order and the first match wins.
     */
    private static int getLastAbi(Context context, boolean defaultAbi) {
        int firstApkVersion = AppVersionInfo.getFirstApkVersion(context);
        // version threshold depends on the channel
        int firstUpdateVersion = 800;
        if (Channel.isPhotoChannel()) {
            firstUpdateVersion = 800;
        } else if (Channel.isTurnChannel()) {
            firstUpdateVersion = 806;
        } else if (Channel.isMainChannel()) {
            // For example, on the main channel a first version 805 is below 808 and takes the
            // older default, while 810 defaults to 64.
            firstUpdateVersion = 808;
        } else if (Channel.isUcChannel()) {
            firstUpdateVersion = 812;
        } else if (Channel.isTpqqChannel()) {
            firstUpdateVersion = 808;
        } else if (Channel.isWoChannel()) {
            firstUpdateVersion = 800;
            // Forcing the first version to 0 makes every install on this channel take the
            // older-install default.
            firstApkVersion = 0;
        } else if (Channel.isXpChannel()) {
            firstUpdateVersion = 900;
        }
        LogUtil.debug(TAG, "checkAbiStatusIsOk: firstApkVersion = " + firstApkVersion
                + ", " + firstUpdateVersion + ", default = " + defaultAbi);
        // Only the default differs between the branches; an explicitly stored value wins in both.
        if (firstApkVersion < firstUpdateVersion) {
            return SpM.getInt(context, "abi_config", "original_abi", defaultAbi ? 32 : -1);
        } else {
            return SpM.getInt(context, "abi_config", "original_abi", 64);
        }
    }

    /**
     * Shows a non-cancelable dialog naming this package's bitness and the other one. The left
     * button opens AboutActivity; the right one calls downloadMainPkg with -1, meaning the running
     * package's own bitness.
     */
    public static void showDialogToInstallOriginalApk(Context context) {
        Log.d(TAG, "showDialogToInstallOriginalApk: ");
        String currentPkgAbi = getMainPkgABI();
        // The other bitness: "32" in a 64-bit process, "64" otherwise.
        String originalAbi = String.valueOf(checkIsAbi64() ? 32 : 64);
        String content = String.format(context.getString(R.string.abi_change_need_install_other), currentPkgAbi,
                originalAbi, context.getString(com.qq.e.R.string.app_name));
        Dialog dialog = new DialogUtil.Builder().setContent(content).setShowButtons(true).setCancelable(false).setLeftText(context.getString(R.string.ad_about)).
                setRightText(context.getString(R.string.download)).setClickListener(new DialogUtil.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                Intent intent = new Intent(context, AboutActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onClickRight(Dialog dialog) {
                LogUtil.debug(TAG, "onClickRight: ");
                downloadMainPkg(context, -1);
            }
        }).build(context);
        // Shown only if the builder returned a dialog that isn't already visible; cancelable is
        // set again on the dialog itself.
        if (null != dialog && !dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.show();
            // After showing, clears "show_ffh_icon_guide_once" when both it and
            // "is_first_show_guide_add_ffh" are true; otherwise these preferences are untouched.
            boolean showFfhIcon = SpM.getBoolean(context, "user_phone_info", "show_ffh_icon_guide_once", false);
            boolean firstGuideFfhIcon = SpM.getBoolean(context, "user_phone_info", "is_first_show_guide_add_ffh", true);
            if (showFfhIcon && firstGuideFfhIcon) {
                SpM.putBoolean(context, "user_phone_info", "show_ffh_icon_guide_once", false);
            }
        }
    }

    /**
     * String form of the process bitness, "64" or "32", used in dialog text and by
     * downloadMainPkg.
     */
    public static String getMainPkgABI() {
        boolean checkIsAbi64 = checkIsAbi64();
        return String.valueOf(checkIsAbi64 ? 64 : 32);
    }

    /**
     * Returns early with a toast when there is no network. Otherwise it resolves the requested ABI
     * on an IO thread, turning -1 into the running bitness, and logs it.
     */
    private static void downloadMainPkg(Context context, int abi) {
        LogUtil.debug(TAG, "downloadMainPkg: " + context + ", "
                + RuntimeInfo.describe() + ", " + Thread.currentThread().getName());
        boolean netConnect = PhoneInfoUser.isAvailable(context);
        if (!netConnect) {
            ToastUtil.show(context, R.string.arm_app_not_connect_network);
            return;
        }
        // A one-element array lets the anonymous runnable replace the value, which a plain local
        // captured by the inner class could not.
        final int[] abis = {abi};
        ThreadUtil.runOnIo(new Runnable() {
            @Override
            public void run() {
                // -1 means the abi of the running main package
                if (abis[0] == -1) {
                    abis[0] = Integer.parseInt(getMainPkgABI());
                }
                LogUtil.debug(TAG, "downloadMainPkg: abi = " + abis[0]);
            }
        });
    }

    /**
     * Detects whether this process runs 64-bit and caches the answer. On API 23 and up it asks
     * android.os.Process.is64Bit; on API 21 and 22 it reflects into dalvik.system.VMRuntime; below
     * 21 it treats a non-empty ro.product.cpu.abilist64 property as 64-bit. Any exception leaves
     * the result false.
     */
    public static boolean is64BitProcess() {
        if (canUseValue) {
            LogUtil.debug(TAG, "is64BitProcess: " + is64BitForResult);
            return is64BitForResult;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // A null SUPPORTED_64_BIT_ABIS returns false without setting canUseValue, so the next
            // call probes again.
            if (Build.SUPPORTED_64_BIT_ABIS == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    is64BitForResult = android.os.Process.is64Bit();
                    Log.d(TAG, "is64BitProcess: >= M " + is64BitForResult);
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Reflection path for API 21 and 22: gets the VMRuntime instance through its
                    // static getRuntime, then calls is64Bit on it.
                    final Class vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
                    final Method getRuntime = vmRuntimeClass.getDeclaredMethod("getRuntime");
                    final Object vmRuntime = getRuntime.invoke(null);
                    final Method is64Bit = vmRuntimeClass.getDeclaredMethod("is64Bit");
                    is64BitForResult = (Boolean) is64Bit.invoke(vmRuntime);
                    Log.d(TAG, "is64BitProcess: < M " + is64BitForResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Below API 21 the 64-bit ABI list property is the only signal; the 32-bit list is
            // read only for the log.
            String abi = getStringFromSystemProperties("ro.product.cpu.abilist64");
            LogUtil.debug(TAG, "is64BitProcess: " + abi + ", " + getStringFromSystemProperties("ro.product.cpu.abilist32"));
            if (!TextUtils.isEmpty(abi)) {
                is64BitForResult = true;
            }
        }
        LogUtil.debug(TAG, "is64BitProcess: is64BitForResult = " + is64BitForResult);
        // Marks the cached value usable after any completed pass, including one where a probe
        // threw and the result stayed false.
        canUseValue = true;
        return is64BitForResult;
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get(key, default).
     * A null value or any reflection failure returns "", so callers test for emptiness rather than
     * null.
     */
    public static String getStringFromSystemProperties(String key) {
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = SystemProperties.getDeclaredMethod("get", String.class, String.class);
            getMethod.setAccessible(true);
            String value = (String) getMethod.invoke(null, key, "");
            if (value != null) {
                return value;
            }
        } catch (Exception e) {
            Log.e(TAG, "getStringFromSystemProperties: " + e.getMessage());
        }
        return "";
    }

    public static boolean checkAbiStatusCanUse(Context context) {
        // Shows dialogs when needed.
        return checkAbiStatusCanUse(context, true);
    }

    /**
     * Shows the shared loading dialog when an ABI check is about to run. It returns false without
     * showing anything when AppVersionInfo says no check is needed, or when the stored ABI is
     * known and checkAbiStatusIsOk passes. The dialog isn't dismissed here; checkAbiStatusCanUse
     * dismisses the shared ProgressDialogUtil instance when it finishes.
     */
    public static boolean checkNeedShowLoadingDialog(Context context) {
        boolean v = AppVersionInfo.needAbiCheck(context);
        if (!v) return false;
        // With defaultAbi false, a missing value on an older install comes back as -1, the unknown
        // marker tested below.
        int lastAbi = getLastAbi(context, false);
        Log.d(TAG, "checkNeedShowLoadingDialog: lastAbi = " + lastAbi);
        if (lastAbi != -1 && checkAbiStatusIsOk(context)) {
            return false;
        }
        final ProgressDialogUtil loadingDialog = ProgressDialogUtil.getInstance();
        loadingDialog.init(context);
        loadingDialog.show(R.string.dialog_loading);
        return true;
    }

    public static boolean checkAbiStatusCanUse(Context context, boolean needShowDlg) {
        // Allows the cached answer.
        return checkAbiStatusCanUse(context, needShowDlg, true);
    }

    /**
     * Listener for the end of a showDialogForReInstallApp pass; see setCallBackForReFreshAppInfo.
     */
    public interface AppInfoRefreshCallback {
        void onRefresh();
    }

    /**
     * Main gate for whether the current package can run the user's apps. It returns true at once
     * for a 64-bit process that needs no ABI check, or, when canUseCache is true, when the stored
     * ABI is known and checkAbiStatusIsOk passes. An unknown stored ABI (-1) starts an
     * asynchronous server refresh and returns false immediately. Otherwise realCheck runs on the
     * calling thread and its verdict is returned.
     */
    public static boolean checkAbiStatusCanUse(Context context, boolean needShowDialog, boolean canUseCache) {
        if (is64BitProcess() && !AppVersionInfo.needAbiCheck(context)) return true;
        int lastAbi = getLastAbi(context, false);
        boolean statusIsOk = checkAbiStatusIsOk(context);
        LogUtil.debug(TAG, "checkAbiStatusCanUse: vm status = " + GameUtil.isPtLoaded()
                + ", lastAbi = " + lastAbi + ", needShowDialog = " + needShowDialog
                + ", checkAbiStatusIsOk = " + statusIsOk);
        // With canUseCache false this shortcut is skipped and realCheck scans the apps again;
        // handleArmNotMatch and handlePkgWithInAssistant pass false.
        if (canUseCache && lastAbi != -1 && statusIsOk) {
            Log.d(TAG, "checkAbiStatusCanUse: is OK");
            return true;
        }
        final ProgressDialogUtil[] loadingDialog = {null};
        // Unknown ABI: the answer depends on fresh server config, so the caller gets false now and
        // the check's dialogs appear later.
        if (lastAbi == -1) {
            // The loading dialog is created on the main thread; the slot array lets the runnable
            // store the instance.
            ThreadUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    loadingDialog[0] = ProgressDialogUtil.getInstance();
                    loadingDialog[0].init(context);
                    loadingDialog[0].show(R.string.dialog_loading);
                }
            });
            AbiConfigBean abiConfigBean = getsAbiConfigBean();
            LogUtil.debug(TAG, "checkAbiStatusCanUse: abiConfigBean = " + abiConfigBean);
            ThreadUtil.runOnIo(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "checkAbiStatusCanUse: 1111111111111111");
                    // Blocking config request on the IO thread; true means the server returned
                    // config.
                    boolean fromServer = ServiceStarter.requestConfig(context, true);
                    Log.d(TAG, "checkAbiStatusCanUse: fromServer = " + fromServer);
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // On success realCheck runs on the serial thread with the refreshed
                            // config, then the loading dialog is dismissed on main.
                            if (fromServer) {
                                ThreadUtil.runSerial(new Runnable() {
                                    @Override
                                    public void run() {
                                        realCheck(context, needShowDialog);
                                        ThreadUtil.runOnMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                ProgressDialogUtil.getInstance().dismiss();
                                            }
                                        });
                                    }
                                });
                            } else {
                                // Without server config the loading dialog is closed and, if
                                // requested, the user is offered the main package of the other
                                // bitness.
                                ProgressDialogUtil.getInstance().dismiss();
                                if (needShowDialog) {
                                    showDialogToInstallOriginalApk(context);
                                }
                            }
                        }
                    });
                }
            });
            return false;
        }
        // Synchronous path: realCheck runs on whichever thread called this method.
        Boolean canUse = realCheck(context, needShowDialog);
        Log.d(TAG, "checkAbiStatusCanUse: abiStatusIsOk = " + canUse);
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.getInstance().dismiss();
            }
        });
        // A null Boolean counts as false.
        return canUse != null ? canUse : false;
    }

    /**
     * Scans every managed app to decide whether the current main package is usable on this device.
     * It returns false when GameUtil.isPtLoaded is false, and true on a phone not detected as
     * 64-bit. Otherwise each app with a resolvable APK is sorted by 64-bit support. The outcome
     * comes from checkAbiStatusIsOk, with a follow-up dialog that depends on which lists are
     * non-empty.
     */
    private static Boolean realCheck(Context context, boolean needShowDialog) {
        boolean status = GameUtil.isPtLoaded();
        if (!status) return false;
        boolean abi64Phone = is64BitPhone(context);
        if (!abi64Phone) return true;
        List<GaltenorAppInfo> appInfos = getAllAppInfos(context);
        boolean usePkg64 = false;
        // abi64 is true when the recorded original ABI (defaulting to 32) equals 32. Only then is
        // the installed ".b64" package taken into account, through usePkg64.
        boolean abi64 = getLastAbi(context, true) ==
                32;
        if (abi64) {
            boolean pkg64Installed = check64BitPkgInstalled(context);
            usePkg64 = pkg64Installed;
        }
        List<GaltenorAppInfo> pkg32List = new ArrayList<>();
        List<GaltenorAppInfo> pkg64List = new ArrayList<>();
        Log.d(TAG, "realCheck: start for");
        // Each entry of getAllAppInfos is classified separately, so a package listed in several
        // spaces is counted once per entry.
        for (GaltenorAppInfo excelInfo : appInfos) {
            LogUtil.debug(TAG, "realCheck: isArm64 = " + excelInfo.isArm64()
                    + ", inAssistant = " + excelInfo.isInAssistant()
                    + ", " + excelInfo.getAppPackageName() + ", appInfo = " + excelInfo);
            ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(excelInfo.getUid(), excelInfo.getAppPackageName(), 0);
            LogUtil.debug(TAG, "realCheck: downloadStatus = " +
                    excelInfo.getDownloadStatus() + ", "
                    + excelInfo.getAppPackageName()
                    + ", " + excelInfo.getUid() + ", " + applicationInfo);
            // APK path priority: PMW's sourceDir when that file exists, then the stored path, then
            // the locally installed APK. An app where none of these exists is skipped and lands in
            // neither list.
            String apkPath = excelInfo.getPath();
            if (null != applicationInfo) {
                if (!TextUtils.isEmpty(applicationInfo.sourceDir)) {
                    File file = new File(applicationInfo.sourceDir);
                    if (file.exists()) {
                        apkPath = applicationInfo.sourceDir;
                    }
                }
            }
            boolean apkPathExist = false;
            if (!TextUtils.isEmpty(apkPath)) {
                File file = new File(apkPath);
                apkPathExist = file.exists();
            }
            if (!apkPathExist) {
                Log.d(TAG, "realCheck: get local install apkPath");
                apkPath = GameUtil.getInstalledApkPath(context, excelInfo.getAppPackageName());
                boolean apkPathExit = false;
                if (!TextUtils.isEmpty(apkPath)) {
                    File file = new File(apkPath);
                    apkPathExit = file.exists();
                }
                if (!apkPathExit) {
                    Log.e(TAG, "realCheck: apkPath " + apkPath + " is error");
                    continue;
                }
            }
            // When the installed package is at least as new as the APK at the resolved path,
            // ArmUtil inspects the installed package (null path). Otherwise support starts as
            // false, and the server list or the APK at the path decides.
            int apkVersionWithPath = GameUtil.getApkVersionWithPath(context, apkPath);
            int apkVersion = GameUtil.getApkVersion(context, excelInfo.getAppPackageName());
            LogUtil.debug(TAG, "realCheck: apkVersion = " + apkVersion + ", apkVersionWithPath = " + apkVersionWithPath);
            boolean support64Abi = false;
            if (apkVersion >= apkVersionWithPath) {
                support64Abi = ArmUtil.checkSupport64(context,
                        excelInfo.getAppPackageName(), null);
            }
            if (!support64Abi) {
                AbiConfigBean abiConfigBean = getsAbiConfigBean();
                if (null != abiConfigBean) {
                    // Server lookup: the first pkg64List entry for this package whose version is
                    // all digits supplies apkVerFromServer; with no such entry it stays 0.
                    List<AbiConfigBean.DataBean.PkgBean> pkg64ListFromServer =
                            abiConfigBean.getData().getPkg64List();
                    int apkVerFromServer = 0;
                    if (null != pkg64ListFromServer && pkg64ListFromServer.size() > 0) {
                        for (AbiConfigBean.DataBean.PkgBean localBean : pkg64ListFromServer) {
                            if (TextUtils.equals(localBean.getPkg(), excelInfo.getAppPackageName())
                                    && TextUtils.isDigitsOnly(localBean.getVer())) {
                                apkVerFromServer = Integer.parseInt(localBean.getVer());
                                break;
                            }
                        }
                    }
                    LogUtil.debug(TAG, "realCheck: apkVersionInServer = " + apkVerFromServer
                            + ", " + apkVersionWithPath);
                    // A server version at least as new as the APK counts as 64-bit support without
                    // scanning the file. For example, server 500 against an APK at 480 is
                    // supported, while a server 0 (not listed) falls through to
                    // ArmUtil.checkSupport64 on the APK path.
                    if (apkVerFromServer >= apkVersionWithPath) {
                        support64Abi = true;
                    } else {
                        support64Abi = ArmUtil.checkSupport64(context,
                                excelInfo.getAppPackageName(), apkPath);
                    }
                } else {
                    // With no cached config the APK file itself is inspected.
                    support64Abi = ArmUtil.checkSupport64(context,
                            excelInfo.getAppPackageName(), apkPath);
                }
            }
            Log.d(TAG, "realCheck: " + excelInfo.getAppPackageName()
                    + ", " + excelInfo.getUid() + ", checkSupport64 = " + support64Abi);
            if (support64Abi) {
                pkg64List.add(excelInfo);
            } else {
                pkg32List.add(excelInfo);
            }
        }
        Log.d(TAG, "realCheck: end for pkg64 = " + pkg64List.size()
                + ", pkg32 = " + pkg32List.size()
                + ", usePkg64 = " + usePkg64
                + ", abi64 = " + true);
        // First branch: the ".b64" package is in use or some app lacks 64-bit support. The result
        // is checkAbiStatusIsOk, and on failure with needShowDialog the other-bitness install
        // dialog is posted to main.
        if (usePkg64 || pkg32List.size() != 0 || pkg64List.size() < 0) {
            boolean mainPkgAbiOk = checkAbiStatusIsOk(context);
            LogUtil.debug(TAG, "2 realCheck: can use abi pkg " + mainPkgAbiOk);
            if (!mainPkgAbiOk && needShowDialog) {
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        showDialogToInstallOriginalApk(context);
                    }
                });
            }
            return mainPkgAbiOk;
        } else {
            // Second branch, reached only when usePkg64 is false and no app is 32-only. With no
            // 64-bit apps either (both lists empty), the original ABI is set to 64, so the check
            // below passes on a 64-bit phone.
            if (pkg64List.size() == 0) {
                setCurrentPkgAbi(context);
            }
            boolean mainPkgAbiOk = checkAbiStatusIsOk(context);
            LogUtil.debug(TAG, "1 realCheck: can use abi pkg " + mainPkgAbiOk + ", needShowDialog = " + needShowDialog);
            // With 64-capable apps and a failing status, the user is led to reinstall them
            // instead. For example, a 64-bit phone with stored ABI 32, no .b64 package and two
            // 64-capable apps reaches here with pkg64List of size 2. checkAbiStatusIsOk sees 32
            // and fails, so showDialogForReInstallApp runs when dialogs are allowed, and false is
            // returned.
            if (pkg64List.size() > 0) {
                Log.d(TAG, "realCheck: abi = " + true);
                if (!mainPkgAbiOk && needShowDialog) {
                    showDialogForReInstallApp(context);
                }
            }
            return mainPkgAbiOk;
        }
    }

    /**
     * Builds one flat list from InitialData: getAppList(-1), getAppList(1), and
     * getAppListForSpace(-1, i) for each space i from 1 to PlatSdk.getMaxSpaceNum. Nothing is
     * deduplicated, so a package in several spaces appears once per space. For a maximum of 3 the
     * loop adds spaces 1, 2 and 3; for 0 or less it adds none.
     */
    public static List<GaltenorAppInfo> getAllAppInfos(Context context) {
        List<GaltenorAppInfo> appInfos = new ArrayList<>();
        ArrayList<GaltenorAppInfo> galtenorAppInfos =
                InitialData.getInstance(context).getAppList(-1);
        ArrayList<GaltenorAppInfo> rebuildAppList =
                InitialData.getInstance(context).getAppList(1);
        appInfos.addAll(galtenorAppInfos);
        appInfos.addAll(rebuildAppList);
        int maxSplitInstallNum = PlatSdk.getMaxSpaceNum(context);
        for (int i = 1; i <= maxSplitInstallNum; i++) {
            ArrayList<GaltenorAppInfo> multiAppList =
                    InitialData.getInstance(context).getAppListForSpace(-1, i);
            appInfos.addAll(multiAppList);
        }
        return appInfos;
    }

    /**
     * On the serial thread, re-launches with preStart every app whose ABI matches, that isn't
     * flagged arm64 and whose getSafe is false, using the locally installed APK. Each success is
     * marked as living in the main package. A loading dialog covers the pass, and the refresh
     * callback fires at its end. Nothing happens when ActivityUtil reports the context no longer
     * alive or the list is empty.
     */
    private static void showDialogForReInstallApp(Context context) {
        ThreadUtil.runSerial(new Runnable() {
            @Override
            public void run() {
                // activityCanDestory is true when the context is still alive; a dead context stops
                // the pass before any dialog is touched.
                boolean activityCanDestory = ActivityUtil.isAlive(context);
                if (!activityCanDestory) {
                    Log.d(TAG, "showDialogForReInstallApp: activity not can use");
                    return;
                }
                List<GaltenorAppInfo> appInfos = getAllAppInfos(context);
                if (null != appInfos && appInfos.size() > 0) {
                    final ProgressDialogUtil[] progressDialogUtil = {null};
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            progressDialogUtil[0] = ProgressDialogUtil.getInstance();
                            progressDialogUtil[0].init(context);
                            progressDialogUtil[0].show(R.string.dialog_loading);
                        }
                    });
                    // Each entry is tested with ArmUtil.isArmMatch on the package name alone.
                    for (GaltenorAppInfo appInfo : appInfos) {
                        boolean armMatch = ArmUtil.isArmMatch(context, appInfo.getAppPackageName());
                        LogUtil.debug(TAG, "showDialogForReInstallApp app gameType = " + appInfo.getType() + ", "
                                + appInfo.isImportFromSdCard() + ", armMatch = " + armMatch + ", " + appInfo);
                        // An empty game type becomes "-1"; the value is parsed as an int when the
                        // app list is queried below.
                        final String gameType = TextUtils.isEmpty(appInfo.getGameType()) ? "-1" : appInfo.getGameType();
                        if (armMatch && !appInfo.isArm64()
                                && !appInfo.getSafe()
                        ) {
                            boolean install = true;
                            final String apkPath = GameUtil.getInstalledApkPath(context, appInfo.getAppPackageName());

                            // The stored path matters only when it points into this package's own
                            // storage and exists. If that internal copy is newer than the
                            // installed APK and its ABI doesn't match, the app is skipped. For
                            // example, installed 100 with an internal copy at 120 checks the copy,
                            // while installed 120 against a copy at 100 reinstalls.
                            if (null != appInfo.getPath() && appInfo.getPath().contains(context.getPackageName())
                                    && new File(appInfo.getPath()).exists()) {
                                int apkVersionInData = GameUtil.getApkVersionWithPath(context, appInfo.getPath());
                                int apkVersion = GameUtil.getApkVersionWithPath(context, apkPath);
                                Log.d(TAG, "showDialogForReInstallApp: apkVersion = " + apkVersion
                                        + ", apkVersionInData = " + apkVersionInData);
                                if (apkVersion < apkVersionInData) {
                                    boolean matchResult = ArmUtil.checkArmMatch(context, appInfo.getAppPackageName(), appInfo.getPath());
                                    Log.d(TAG, "showDialogForReInstallApp: checkArmMatch = " + matchResult);
                                    if (!matchResult) {
                                        install = false;
                                    }
                                } else {
                                    install = true;
                                }
                            }
                            if (install) {
                                // Pre-starts the installed APK for the app's uid; build reports
                                // success.
                                boolean launchResult = new PlatSdk.LaunchBuilder()
                                        .setApkPath(apkPath)
                                        .setUid(appInfo.getUid())
                                        .setPreStart(true)
                                        .setVMflag(true)
                                        .build(context);
                                if (launchResult) {
                                    GameUtil.getInstance().refreshApp(context, appInfo.getAppPackageName(),
                                            appInfo.getUid(), false);
                                    VersionManager versionManager = VersionManager.getInstance();
                                    boolean existsInAppList = versionManager.existsInAppList(appInfo.getAppPackageName(),
                                            Integer.parseInt(gameType), 0, appInfo.getUid());
                                    LogUtil.debug(TAG, "showDialogForReInstallApp: existsInAppList = " +
                                            existsInAppList + ", " + appInfo);
                                    // The in-memory record is updated whether or not an app-list
                                    // entry exists; the file is edited only when one does.
                                    appInfo.setInAssistant(false);
                                    appInfo.setImportFromSdCard(false);
                                    appInfo.setPath(apkPath);
                                    if (existsInAppList) {
                                        Map<String, String> detailMap = new HashMap<>();
                                        detailMap.put("savepath", apkPath);
                                        detailMap.put("dstatus", String.valueOf(1));
                                        detailMap.put("importFromSdCard", String.valueOf(false));
                                        detailMap.put("inAssistant", String.valueOf(false));
                                        LogUtil.debug(TAG, "showDialogForReInstallApp: editAppListFileDetail = "
                                                + versionManager.editAppListFileDetail("", appInfo.getAppPackageName(),
                                                detailMap, versionManager.getAppListPath(appInfo.getUid()), true));
                                    }
                                }
                            } else {
                                Log.d(TAG, "showDialogForReInstallApp: continue = " + appInfo.getAppPackageName());
                                continue;
                            }
                        }
                    }
                    // Posted after the loop has finished: fires the refresh callback once, clears
                    // it, then dismisses the loading dialog if it was created.
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (null != sCallBackForReFreshAppInfo) {
                                sCallBackForReFreshAppInfo.onRefresh();
                                sCallBackForReFreshAppInfo = null;
                            }
                            if (null != progressDialogUtil[0]) {
                                progressDialogUtil[0].dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * For one hard-coded package, removes DecRawsoLib* entries under
     * dataDir/gameplugins/[spaceId/]<package>/files/. A spaceId of 0 or less omits that segment:
     * spaceId 2 gives .../gameplugins/2/<package>/files/, and spaceId 0 gives
     * .../gameplugins/<package>/files/.
     */
    public static void checkNeedDeleteFTalk(String packageName, int spaceId, Context context) {
        if (TextUtils.equals(packageName, "com.ifreetalk.ftalk")) {
            String decRawsoDirPath = context.getApplicationInfo().dataDir + File.separator + "gameplugins" +
                    (spaceId > 0 ? File.separator + spaceId : "") + File.separator + "com.ifreetalk.ftalk"
                    + File.separator + "files/";
            File decRawsoDir = new File(decRawsoDirPath);
            Log.d(TAG, "派派 : " + decRawsoDir.exists() + ", " + decRawsoDir.getAbsolutePath());
            if (decRawsoDir.exists()) {
                deleteAllDecRawsoLib(decRawsoDir);
            }
        }
    }

    /**
     * Passes each direct child whose name starts with "DecRawsoLib" to FileUtil.deleteAll. A
     * non-directory argument, or an empty or unreadable listing, deletes nothing.
     */
    private static void deleteAllDecRawsoLib(File decRawsoDir) {
        if (decRawsoDir.isDirectory()) {
            File decRawsoParentDir = decRawsoDir;
            if (null != decRawsoParentDir && decRawsoParentDir.exists()) {
                File[] decRawDirs = decRawsoParentDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String s) {
                        return s.startsWith("DecRawsoLib");
                    }
                });
                if (null != decRawDirs && decRawDirs.length > 0) {
                    for (File rawDir : decRawDirs) {
                        FileUtil.deleteAll(rawDir);
                        LogUtil.debug(TAG, "deleteAllDecRawsoLib: " + rawDir.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Walks the tree depth-first and passes each regular file ending in ".so" to
     * FileUtil.deleteAll, leaving directories and other files in place. A null or missing start
     * returns at once.
     */
    private static void deleteAllSoFile(File decRawDir) {
        if (null == decRawDir || !decRawDir.exists()) return;
        if (decRawDir.isDirectory()) {
            File[] subFiles = decRawDir.listFiles();
            for (File subFile : subFiles) {
                deleteAllSoFile(subFile);
            }
        } else {
            if (decRawDir.getName().endsWith(".so")) {
                FileUtil.deleteAll(decRawDir);
                LogUtil.debug(TAG, "deleteAllSoFile: " + decRawDir.getAbsolutePath());
            }
        }
    }

    /**
     * Treats the phone as 64-bit when this package's ".b32" variant is present, or else when
     * ro.product.cpu.abilist64 is non-empty. Present means a package record with an existing
     * installed APK or, when no record is found, a stored nonzero assistant version recorded under
     * that same ".b32" name.
     */
    public static boolean is64BitPhone(Context context) {
        String m32pkgName = context.getPackageName() + ".b32";
        boolean hasInstall32 = false;
        PackageInfo packageInfo = PackageInfoUtil.getPackageInfo(context, m32pkgName);
        LogUtil.debug(TAG, "is64BitPhone: packageInfo = " + packageInfo);
        if (null == packageInfo) {
            int assistantVer = SpM.getInt(context, "abi_config", "assistant_apk_ver", 0);
            String spPkgName = SpM.getString(context, "abi_config", "assistant_pkg_name", "");
            LogUtil.debug(TAG, "is64BitPhone: assistantVer = " + assistantVer
                    + ", " + spPkgName);
            // Falls back to the values checkAssistantPkgInstalled saved, for cases where the
            // package lookup misses.
            if (assistantVer > 0 && TextUtils.equals(m32pkgName, spPkgName)) {
                hasInstall32 = true;
            }
        } else {
            String apkPath = GameUtil.getInstalledApkPath(context, m32pkgName);
            if (!TextUtils.isEmpty(apkPath) && new File(apkPath).exists()) {
                hasInstall32 = true;
            }
        }
        LogUtil.debug(TAG, "is64BitPhone: hasInstall32 = " + hasInstall32);
        boolean is64Phone = false;
        if (!hasInstall32) {
            String abi64 = getStringFromSystemProperties("ro.product.cpu.abilist64");
            LogUtil.debug(TAG, "is64BitPhone: abi64 = " + abi64);
            if (!TextUtils.isEmpty(abi64)) {
                is64Phone = true;
            }
        } else {
            is64Phone = true;
        }
        LogUtil.debug(TAG, "is64BitPhone: " + is64Phone);
        return is64Phone;
    }

    /**
     * Suggests installing the 64-bit main package. The checkbox state is saved as
     * "suggest_update_64" on each change, the left button does nothing, and the right button calls
     * downloadMainPkg with 64.
     */
    private static void showDialogToInstall64MainApk(Context context) {
        String content = String.format(context.getString(R.string.suggest_install_main_64),
                context.getString(com.qq.e.R.string.app_name));
        Dialog dialog = new DialogUtil.Builder().setContent(content).setShowButtons(true).setCancelable(
                true).setRightText(context.getString(R.string.download))
                .setShowCheckBox(true).setCheckListener(new DialogUtil.CheckListener() {
                    @Override
                    public void onCheckedChanged(boolean arg1) {
                        SpM.putBoolean(context, "abi_config", "suggest_update_64", arg1);
                    }
                }).setClickListener(new DialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {

                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        LogUtil.debug(TAG, "onClickRight: ");
                        downloadMainPkg(context, 64);
                    }
                }).build(context);
        if (null != dialog && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Gets the assistant APK to the installer. A file already in the download dir is reused only
     * if its version is at least the server ver_code and its MD5 matches; otherwise it is deleted
     * and a fresh copy downloaded. With no info or no data the user sees a server-error toast.
     */
    public static void downloadAssistantPkg(final Context context, AssistantInfoBean assistantInfoBean) {
        Log.d(TAG, "downloadAssistantPkg: ");
        if (null != assistantInfoBean && null != assistantInfoBean.getData()) {
            AssistantInfoBean.DataBean dataBean = assistantInfoBean.getData();
            String assistantApkDir = ApkPathUtil.getDownloadDir(context, getAssistantPkgName(context));
            // The final path is the download dir plus the assistant name plus ".apk". The download
            // goes to the same path plus ".tmp" and is renamed only after its MD5 checks out, so
            // this method puts only a verified file at the final name.
            final String apkDownPath = assistantApkDir + getAssistantPkgName(context) + ".apk";
            final File file = new File(apkDownPath);
            if (file.exists()) {
                int apkVersion = GameUtil.getApkVersionWithPath(context, apkDownPath);
                // An older cached file is deleted, and the code falls through to the download
                // below.
                if (apkVersion < Integer.parseInt(dataBean.getVer_code())) {
                    FileUtil.deleteAll(file);
                } else {
                    boolean apkIsOk = true;
                    try {
                        // Hash errors are handled like a mismatch: the file is deleted and
                        // downloaded again.
                        String md5InLocalFile = Md5Util.fileMd5(file);
                        if (!md5InLocalFile.equalsIgnoreCase(assistantInfoBean.getData().getMd5())) {
                            FileUtil.deleteAll(file);
                            apkIsOk = false;
                            Log.e(TAG, "downloadAssistantPkg: md5 different");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        FileUtil.deleteAll(file);
                        apkIsOk = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        FileUtil.deleteAll(file);
                        apkIsOk = false;
                    }
                    // A verified cached APK is installed straight away and no download starts.
                    if (apkIsOk) {
                        InstallUtil.installApk(context, file);
                        return;
                    }
                }
            }
            StatReporter.reportAssistantDownloadStart(context);
            FileDownloader.download(context.getApplicationContext(), dataBean.getDown_url(), new File(apkDownPath + ".tmp"), new FileDownloader.Callback() {
                // Created in onStart; the other callbacks null-check it in case they arrive
                // without onStart having run.
                private DownloadProgressDialog progressDialog;

                @Override
                public void onStart() {
                    progressDialog = new DownloadProgressDialog.Builder()
                            .setMessage(context.getString(R.string.downloading_please_wait))
                            .setMax(100)
                            .setProgress(0)
                            .setCancelable(false)
                            .build(context);
                    progressDialog.show();
                }

                @Override
                public void onSuccess(String path) {
                    LogUtil.debug(TAG, "onSuccess: " + path);
                    File destFile = new File(path);
                    if (destFile.exists()) {
                        if (null != progressDialog) {
                            progressDialog.dismiss();
                        }
                        // A hash mismatch deletes the temporary file and reports failure, without
                        // renaming or installing.
                        if (!fileMd5Matches(destFile, dataBean.getMd5())) {
                            Log.e(TAG, "downloadAssistantPkg: md5 different");
                            FileUtil.deleteAll(destFile);
                            ToastUtil.show(context, "下载失败");
                            return;
                        }
                        StatReporter.reportAssistantDownloadSuccess(context);
                        ToastUtil.show(context, "下载成功");
                        // Renames the verified .tmp file onto the final name; if the rename fails,
                        // nothing is installed.
                        boolean renameResult = destFile.renameTo(file);
                        LogUtil.debug(TAG, "onSuccess: renameTo = " + renameResult);
                        if (renameResult) {
                            // Records the install start before launching the installer, so
                            // checkAssistantPkgInstalled forces a fresh lookup during the next
                            // five minutes.
                            SpM.putLongCommit(context, "abi_config", "assistant_start_install_time",
                                    System.currentTimeMillis(), true);
                            InstallUtil.installApk(context, file);
                        }
                    }
                }

                @Override
                public void onProgress(int progress) {
                    LogUtil.debug(TAG, "onProgress: " + progress);
                    if (null != progressDialog) {
                        progressDialog.updateProgress(progress);
                    }
                }

                @Override
                public void onFailed(String error) {
                    LogUtil.debug(TAG, "onFailed: " + error);
                    ToastUtil.show(context, "下载失败");
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else {
            ToastUtil.show(context, R.string.server_exception);
        }
    }


    /**
     * Asks the user to install or update the assistant of the opposite bitness, with labels that
     * depend on the update flag and the channel. The right button needs network, dismisses the
     * dialog, and downloads using cached assistant info. When nothing is cached, it fetches the
     * info on an IO thread first. A fetch that fails or still yields no info ends silently.
     */
    public static void showDialogForInstallAssistantPkg(final Context context,
                                                        boolean updateAssistant, final GaltenorAppInfo appInfo) {
        Log.d(TAG, "showDialogForInstallAssistantPkg: " + updateAssistant);
        String format = context.getString(updateAssistant ?
                R.string.content_for_update_assistant : R.string.content_for_download_assistant);
        // The format argument is the assistant's bitness: "32" from a 64-bit process, "64"
        // otherwise.
        String content = String.format(format, checkIsAbi64() ? "32" : "64");
        String checkBoxText = context.getString(R.string.data_move_ignore);
        int downloadRes = R.string.download;
        boolean downloadNotice = false;
        String leftText = "";
        // Right-button label per channel: install on the main channel, update-yes on two channels,
        // and on the Xp channel a download-update label plus a notice title and a cancelable
        // dialog.
        if (Channel.isMainChannel()) {
            downloadRes = R.string.install;
        } else if (Channel.isTpqqChannel() || Channel.isUcChannel()) {
            downloadRes = R.string.update_yes;
        } else if (Channel.isXpChannel()) {
            downloadRes = R.string.download_update;
            downloadNotice = true;
            leftText = context.getResources().getString(R.string.dualaid_launch_notice);
        }
        String downloadText = context.getString(downloadRes);
        // The Turn channel replaces the label with a formatted update string, which also becomes
        // its title below.
        String rightText = Channel.isTurnChannel()
                ? String.format(context.getString(R.string.update_assistant_apk), checkIsAbi64() ? "32" : "64")
                : downloadText;
        // setTitle gets leftText (empty except on Xp). The left button gets the ignore label and
        // only dismisses, and the dialog is cancelable only on Xp.
        DialogUtil.Builder builder = new DialogUtil.Builder().setTitle(leftText).setContent(
                content).setShowButtons(true).setCancelable(downloadNotice).setLeftText(checkBoxText).setRightText(rightText).setClickListener(new DialogUtil.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (!PhoneInfoUser.isAvailable(context)) {
                    ToastUtil.show(context, R.string.arm_app_not_connect_network);
                    return;
                }
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Slot array so the IO runnable can store the freshly fetched bean before posting
                // the download.
                final AssistantInfoBean[] assistantInfoBean = {getAssistantInfoBean()};
                LogUtil.debug(TAG, "onClickRight: assistantInfoBean = " + assistantInfoBean[0]);
                if (null == assistantInfoBean[0]) {
                    ThreadUtil.runOnIo(new Runnable() {
                        @Override
                        public void run() {
                            boolean fromServer = ServiceStarter.requestAssistantConfig(ContextHolder.getContext());
                            if (fromServer) {
                                assistantInfoBean[0] = getAssistantInfoBean();
                                if (null != assistantInfoBean[0]) {
                                    ThreadUtil.runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadAssistantPkg(context, assistantInfoBean[0]);
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    downloadAssistantPkg(context, assistantInfoBean[0]);
                }
            }
        });
        // Dismisses a still-visible earlier prompt so a second call doesn't stack two install
        // dialogs.
        try {
            if (null != sInstallAssistantDialog
                    && sInstallAssistantDialog.isShowing()) {
                sInstallAssistantDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Channel.isTurnChannel()) {
            builder.setTitle(String.format(context.getString(R.string.update_assistant_apk),
                    checkIsAbi64() ? "32" : "64")
            ).setTitleColor(R.color.color_333333);
        }
        sInstallAssistantDialog = builder.build(context);
        if (null != sInstallAssistantDialog
                && !sInstallAssistantDialog.isShowing()) {
            sInstallAssistantDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Identity check: the old dialog dismissed above may report its dismissal
                    // after the new one is stored here, and must not clear the new reference.
                    if (sInstallAssistantDialog == dialog) {
                        sInstallAssistantDialog = null;
                    }
                }
            });
            sInstallAssistantDialog.setCanceledOnTouchOutside(false);
            sInstallAssistantDialog.show();
            // appInfo is dereferenced here for the statistics report, so callers must pass a
            // non-null app.
            StatReporter.reportInstallAssistantDialogShow(context, appInfo.getAppPackageName(), appInfo.getUid());
            // A swipe dismisses the dialog and clears the field; exceptions during the dismissal
            // are printed and ignored.
            SwipeObserver.addCallback(new SwipeCallback(context) {
                @Override
                public void onSwipe() {
                    try {
                        if (null != sInstallAssistantDialog
                                && sInstallAssistantDialog.isShowing()) {
                            sInstallAssistantDialog.dismiss();
                        }
                        sInstallAssistantDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds the start-assistant permission prompt with a not-remind checkbox, wiring in the
     * caller's button and checkbox listeners. Like the install prompt, it replaces a visible
     * earlier instance, clears the field on its own dismissal or on a swipe, and reports a show
     * statistic. Returns the tracked dialog, or null when the builder produced none.
     */
    public static Dialog showDialogForStartAssistantPkg(Context context,
                                                   GaltenorAppInfo appInfo, DialogUtil.ClickListener onClickListener,
                                                   DialogUtil.CheckListener onCheckedChangeListener) {
        // Reset before showing, so the value reflects only checkbox changes made in this dialog.
        mStartAssistantPkgPermissionNotRemind = false;
        Log.d(TAG, "showDialogForStartAssistantPkg: " + context);
        String format = context.getString(R.string.content_for_start_assistant);
        String content = String.format(format, checkIsAbi64() ? "32" : "64");
        String rightText = context.getString(R.string.forbid);
        String leftText = Channel.isXpChannel()
                ? context.getResources().getString(R.string.dualaid_launch_notice) : "";
        String downloadText = context.getString(R.string.grant);
        DialogUtil.Builder builder = new DialogUtil.Builder().setTitle(leftText).setContent(
                content).setShowButtons(true).setLeftText(rightText).setRightText(
                downloadText).setShowCheckBox(true)
                .setCheckBoxText(context.getString(R.string.not_remind_and_agree))
                .setCheckListener(onCheckedChangeListener).setClickListener(onClickListener);
        try {
            if (null != sStartAssistantDialog
                    && sStartAssistantDialog.isShowing()) {
                sStartAssistantDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sStartAssistantDialog = builder.build(context);
        if (null != sStartAssistantDialog
                && !sStartAssistantDialog.isShowing()) {
            sStartAssistantDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (sStartAssistantDialog == dialog) {
                        sStartAssistantDialog = null;
                    }
                }
            });
            sStartAssistantDialog.setCanceledOnTouchOutside(false);
            sStartAssistantDialog.show();
            StatReporter.reportStartAssistantDialogShow(context, appInfo.getAppPackageName(), appInfo.getUid());
            SwipeObserver.addCallback(new SwipeCallback(context) {
                @Override
                public void onSwipe() {
                    try {
                        if (null != sStartAssistantDialog
                                && sStartAssistantDialog.isShowing()) {
                            sStartAssistantDialog.dismiss();
                        }
                        sStartAssistantDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return sStartAssistantDialog;
    }

    /**
     * Makes sure an up-to-date, hash-verified base.apk for the package sits in its download dir,
     * then runs runnable. A cached copy is checked on the serial thread under a loading dialog; a
     * stale or corrupt one is deleted and fetched again by realDownLoadApk. With no cached copy,
     * the download starts directly.
     */
    public static void showDialogFordownloadMultiApk(Context context, AbiConfigBean.DataBean.PkgBean pkgBean,
                                                     Runnable runnable) {
        String apkDownLoadPath = ApkPathUtil.getDownloadDir(context, pkgBean.getPkg()) +
                "base.apk";
        final File file = new File(apkDownLoadPath);
        Log.d(TAG, "showDialogFordownloadMultiApk: apkDownLoadPath = "
                + apkDownLoadPath + (file.exists() ? " eixsts." : " not exists."));
        LogUtil.debug(TAG, "showDialogFordownloadMultiApk: " + pkgBean);
        // Validation reads and hashes the file, so it runs on the serial thread behind the loading
        // dialog.
        if (file.exists()) {
            final ProgressDialogUtil progressDialogUtil = ProgressDialogUtil.getInstance();
            progressDialogUtil.init(context);
            progressDialogUtil.show(R.string.dialog_loading);
            ThreadUtil.runSerial(new Runnable() {
                @Override
                public void run() {
                    int apkVersion = GameUtil.getApkVersionWithPath(context, file.getAbsolutePath());
                    Log.d(TAG, "showDialogFordownloadMultiApk: " + apkVersion
                            + ", " + pkgBean.getVer());
                    // An outdated file is deleted and downloaded again once the loading dialog
                    // is closed.
                    if (apkVersion < Integer.parseInt(pkgBean.getVer())) {
                        FileUtil.deleteAll(file);
                        Log.d(TAG, "showDialogFordownloadMultiApk: deleteAll " + file.getAbsolutePath());
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                progressDialogUtil.dismiss();
                                realDownLoadApk(context, pkgBean, runnable, file);
                            }
                        });
                    } else {
                        // The version is current, so the MD5 decides; read errors count as
                        // corrupt.
                        boolean apkIsOk = true;
                        try {
                            String md5InLocalFile = Md5Util.fileMd5(file);
                            if (!md5InLocalFile.equalsIgnoreCase(pkgBean.getMd5())) {
                                FileUtil.deleteAll(file);
                                apkIsOk = false;
                                Log.e(TAG, "showDialogFordownloadMultiApk: md5 different");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            FileUtil.deleteAll(file);
                            apkIsOk = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            FileUtil.deleteAll(file);
                            apkIsOk = false;
                        }
                        Log.d(TAG, "showDialogFordownloadMultiApk: apkIsOk = " + apkIsOk);
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                progressDialogUtil.dismiss();
                            }
                        });
                        // Only a verified copy runs the runnable on main. After a deletion,
                        // realDownLoadApk runs it itself once the new file is in place.
                        if (apkIsOk) {
                            if (null != runnable) {
                                ThreadUtil.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        runnable.run();
                                    }
                                });
                            }
                        } else {
                            realDownLoadApk(context, pkgBean, runnable, file);
                        }
                    }
                }
            });
        } else {
            realDownLoadApk(context, pkgBean, runnable, file);
        }
    }

    /**
     * Downloads pkgBean's URL to file + ".tmp", verifies the MD5 against pkgBean, renames the
     * result onto file, and runs runnable directly in the success callback. No network means a
     * toast and no download. A hash mismatch, a failed download or a failed rename leaves runnable
     * unrun.
     */
    private static void realDownLoadApk(Context context,
                                        AbiConfigBean.DataBean.PkgBean pkgBean,
                                        Runnable runnable, final File file) {
        boolean netConnected = PhoneInfoUser.isAvailable(context);
        Log.d(TAG, "realDownLoadApk: " + netConnected);
        if (!netConnected) {
            ToastUtil.show(context, R.string.arm_app_not_connect_network);
            return;
        }
        FileDownloader.download(context.getApplicationContext(), pkgBean.getDown_url(),
                new File(file.getAbsolutePath() + ".tmp"), new FileDownloader.Callback() {
                    private DownloadProgressDialog progressDialog;

                    @Override
                    public void onStart() {
                        LogUtil.debug(TAG, "onStart: ");
                        progressDialog = new DownloadProgressDialog.Builder()
                                .setMessage(context.getString(R.string.downloading_please_wait))
                                .setMax(100)
                                .setProgress(0)
                                .setCancelable(false)
                                .build(context);
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(String path) {
                        LogUtil.debug(TAG, "onSuccess: " + path);
                        File destFile = new File(path);
                        if (destFile.exists()) {
                            if (null != progressDialog) {
                                progressDialog.dismiss();
                            }
                            if (!fileMd5Matches(destFile, pkgBean.getMd5())) {
                                Log.e(TAG, "realDownLoadApk: md5 different");
                                FileUtil.deleteAll(destFile);
                                ToastUtil.show(context, R.string.ds_error_dload_failed);
                                return;
                            }
                            ToastUtil.show(context, R.string.download_success);
                            // The rename target is the caller's file, which is where
                            // showDialogFordownloadMultiApk's callers look for the APK afterwards.
                            boolean renameTo = destFile.renameTo(new File(file.getAbsolutePath()));
                            LogUtil.debug(TAG, "onSuccess: renameTo = " + renameTo);
                            if (renameTo) {
                                if (null != runnable) {
                                    runnable.run();
                                }
                            }
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        LogUtil.debug(TAG, "onProgress: " + progress);
                        if (null != progressDialog) {
                            progressDialog.updateProgress(progress);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        LogUtil.debug(TAG, "onFailed: " + error);
                        ToastUtil.show(context, R.string.ds_error_dload_failed);
                        if (null != progressDialog) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Case-insensitive MD5 comparison. A null hash, a null expected value or any exception gives
     * false, so an unreadable file is not accepted.
     */
    private static boolean fileMd5Matches(File file, String expectedMd5) {
        try {
            String fileMd5 = Md5Util.fileMd5(file);
            return null != fileMd5 && fileMd5.equalsIgnoreCase(expectedMd5);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decides whether the app's native code matches the current bitness. For an app installed from
     * a copy inside this package's storage, it compares the locally installed APK's version with
     * that copy's (preferring PMW's existing sourceDir) and checks the newer one, or both on a
     * tie. Other apps check only the installed APK. Both paths end in handle32BitMaster, which can
     * turn a mismatch into a match.
     */
    public static boolean isArmMatch(Context context, GaltenorAppInfo appInfo) {
        String farPkgName = appInfo.getAppPackageName();
        String apkPath = GameUtil.getInstalledApkPath(context, farPkgName);
        String packageName = appInfo.getAppPackageName();
        ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(
                appInfo.getUid(), appInfo.getAppPackageName(), 0);
        boolean armMatch = false;
        if (isDataApkInstall(context, appInfo)) {
            String applicationPath = appInfo.getPath();
            Log.d(TAG, "isArmMatch: inner " + (null == applicationInfo
                    ? null : applicationInfo.sourceDir) + ", path = " + applicationPath);
            if (null != applicationInfo) {
                if (!TextUtils.isEmpty(applicationInfo.sourceDir)) {
                    File file = new File(applicationInfo.sourceDir);
                    if (file.exists()) {
                        applicationPath = applicationInfo.sourceDir;
                    }
                }
            }
            Log.d(TAG, "isArmMatch: path = " + applicationPath);
            int apkVersionInPackageVersion = GameUtil.getApkVersionWithPath(context, apkPath);
            int apkVersionInData = GameUtil.getApkVersionWithPath(context, applicationPath);
            Log.d(TAG, "isArmMatch: " + apkVersionInPackageVersion + ", " + apkVersionInData);
            // Example: installed 300 against an internal copy at 310 checks only the copy. At 310
            // each, the copy is checked first and then the installed APK if the copy fails.
            // Installed 320 checks only the installed APK.
            if (apkVersionInPackageVersion < apkVersionInData) {
                armMatch = ArmUtil.checkArmMatch(context,
                        packageName, applicationPath);
            } else if (apkVersionInPackageVersion == apkVersionInData) {
                Log.d(TAG, "isArmMatch: ==");
                armMatch = ArmUtil.checkArmMatch(context,
                        packageName, applicationPath);
                if (!armMatch) {
                    armMatch = ArmUtil.checkArmMatch(context,
                            packageName, apkPath);
                }
            } else {
                armMatch = ArmUtil.checkArmMatch(context, packageName, apkPath);
            }
            armMatch = handle32BitMaster(context, appInfo, apkPath, armMatch, packageName,
                    applicationInfo);
        } else {
            Log.d(TAG, "isArmMatch: normal " + apkPath);
            // For one hard-coded package with no installed APK on disk, the answer is false
            // without any ABI check.
            if (TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm")
                    && (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists())) {
                Log.d(TAG, "isArmMatch: local not install wx");
                return false;
            }
            armMatch = ArmUtil.checkArmMatch(context, packageName, apkPath);
            armMatch = handle32BitMaster(context, appInfo, apkPath, armMatch, packageName,
                    applicationInfo);
        }
        Log.d(TAG, "isArmMatch: " + armMatch);
        return armMatch;
    }

    /**
     * Acts only in a 32-bit process and only on a mismatch. An APK carrying both 32- and 64-bit
     * libraries, or none, is accepted when the app isn't in the assistant or flagged arm64 and
     * shows signs of an earlier main-package install. Those signs are download status 1, a PMW
     * record, a stored path other than the installed one, or an existing plugin dir. Otherwise
     * armMatch is returned unchanged.
     */
    private static boolean handle32BitMaster(Context context, GaltenorAppInfo appInfo, String apkPath, boolean armMatch,
                                             String packageName, ApplicationInfo applicationInfo) {
        if (!armMatch && !checkIsAbi64()) {
            boolean checkIsArm32 = ArmUtil.checkIsArm32And64(context, packageName, apkPath);
            boolean checkHasNoSo = ArmUtil.checkHasNoSo(context, packageName, apkPath);
            Log.d(TAG, "handle32BitMaster: checkIsArm32_64 = " + checkIsArm32 + ", checkHasNoSo = " + checkHasNoSo);
            if (checkIsArm32 || checkHasNoSo) {
                int downloadStatus = appInfo.getDownloadStatus();
                String gamePluginDir = PlatSdk.getGamePluginDir(context, packageName, appInfo.getUid());
                File gamePluginFile = new File(gamePluginDir);
                boolean gamePluginDirExists = gamePluginFile.exists();
                LogUtil.debug(TAG, "handle32BitMaster: downloadStatus = " + downloadStatus
                        + ", applicationInfo = " + applicationInfo + ", isInAssistant = " + appInfo.isInAssistant()
                        + ", isArm64 = " + appInfo.isArm64() + ", path = " + appInfo.getPath()
                        + ", installedApkPath = " + apkPath + ", dir = " + gamePluginDir + ", exists = " + gamePluginDirExists);
                if (!appInfo.isInAssistant() && !appInfo.isArm64()) {
                    if (downloadStatus == 1 || applicationInfo != null
                            || !TextUtils.equals(apkPath, appInfo.getPath())
                            || gamePluginDirExists) {
                        Log.d(TAG, "handle32BitMaster: 32位主包，abi32+64 / no so应用老版本直接从本地导入到主包中安装了，升级到32位主辅包，应该保持，不要提醒用户安装到辅包中");
                        armMatch = true;
                    }
                }
            }
        }
        return armMatch;
    }

    /**
     * Returns true only when the assistant is installed, the app is flagged as in the assistant
     * and showToast is set; in that case the data-migration toast is posted to main. With
     * showToast false the result is false.
     */
    public static boolean checkAndHanleInAssistant(final Context context,
                                                   GaltenorAppInfo galtenorAppInfo, boolean showToast, Runnable runnable) {
        String path = GameUtil.getInstalledApkPath(context, galtenorAppInfo.getAppPackageName());
        boolean inAssistant = galtenorAppInfo.isInAssistant();
        Log.d(TAG, "checkAndHanleInAssistant: " + inAssistant + ", " + showToast + ", " + path);
        if (checkAssistantPkgInstalled(context) && inAssistant) {
            ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(galtenorAppInfo.getUid(),
                    galtenorAppInfo.getAppPackageName(), 0);
            Log.d(TAG, "checkAndHanleInAssistant: applicationInfo = " + (null == applicationInfo ? null :
                    applicationInfo.sourceDir));
            if (showToast) {
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, context.getResources().getString(R.string.toast_for_use_data_migration));
                    }
                });
                return true;
            }
        }
        return false;
    }

    public static void showDialogForUpdateApp(final Context context,
                                              AbiConfigBean.DataBean.PkgBean pkgBean, final GaltenorAppInfo appInfo,
                                              Runnable runnable) {
        // Uses the non-main-APK message.
        showDialogForUpdateApp(context, pkgBean, appInfo, runnable, false);
    }

    /**
     * Offers to reinstall an app from a server-provided APK. The message names the app and a
     * bitness pair: with isMainApk and bit "0" it reads 64 then 32, and in every other case 32
     * then 64. The right button dismisses the dialog and hands off to realClickRight; the left
     * button does nothing.
     */
    public static void showDialogForUpdateApp(final Context context,
                                              AbiConfigBean.DataBean.PkgBean pkgBean, final GaltenorAppInfo appInfo,
                                              Runnable runnable, boolean isMainApk) {
        Log.d(TAG, "showDialogForUpdateApp: " + pkgBean + ", " +
                appInfo + ", forLastAbi = " + isMainApk);
        String content = null;
        if (isMainApk) {
            if (TextUtils.equals(pkgBean.getBit(), "0")) {
                content = String.format(context.getString(R.string.multi_app_need_update),
                        GameUtil.getAppLabel(context, pkgBean.getPkg()),
                        64,
                        32);
            } else {
                content = String.format(context.getString(R.string.multi_app_need_update),
                        GameUtil.getAppLabel(context, pkgBean.getPkg()),
                        32,
                        64);
            }
        } else {
            content = String.format(context.getString(R.string.multi_app_need_update),
                    GameUtil.getAppLabel(context, pkgBean.getPkg()),
                    32,
                    64);
        }
        Log.d(TAG, "showDialogForUpdateApp: content = " + content);
        Dialog dialog = new DialogUtil.Builder().setContent(content).
                setCancelable(true).setRightText(context.getString(R.string.reinstall)).setShowButtons(true)
                .setClickListener(new DialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {

                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        realClickRight(context, appInfo, pkgBean, runnable);
                    }
                }).build(context);
        if (null != dialog && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            StatReporter.reportUpdateAppDialogShow(context, appInfo.getAppPackageName(), appInfo.getUid());
        }
    }

    /**
     * Installs the server APK for pkgBean. A cached base.apk that survives
     * FileUtil.deleteIfInvalid is checked on the serial thread: for bit "0" a file with only
     * 64-bit libraries is dropped, for bit "1" one with only 32-bit libraries, and any file whose
     * version is below the server's. A usable file is installed on main. Otherwise, or when
     * nothing is cached, showDialogFordownloadMultiApk fetches it and the same install runs
     * afterwards.
     */
    private static void realClickRight(Context context, GaltenorAppInfo appInfo,
                                       AbiConfigBean.DataBean.PkgBean pkgBean, Runnable runnable) {
        String apkPath = ApkPathUtil.getDownloadDir(context, pkgBean.getPkg()) +
                "base.apk";
        final File file = new File(apkPath);
        Log.d(TAG, "realClickRight: " + apkPath + ", " + file.exists());
        if (file.exists()) {
            FileUtil.deleteIfInvalid(file);
        }
        if (file.exists()) {
            ThreadUtil.runSerial(new Runnable() {
                @Override
                public void run() {
                    String packageName = pkgBean.getPkg();
                    boolean apkCanUse = true;
                    if (TextUtils.equals(pkgBean.getBit(), "0")) {
                        boolean isOnlyArm64 = ArmUtil.isOnlyArm64(context,
                                packageName, apkPath);
                        Log.d(TAG, "realClickRight: isOnlyArm64 = " + isOnlyArm64);
                        if (isOnlyArm64) {
                            FileUtil.deleteAll(file);
                            apkCanUse = false;
                        }
                    } else if (TextUtils.equals(pkgBean.getBit(), "1")) {
                        boolean isOnlyArm32 = ArmUtil.isOnlyArm32(context,
                                packageName, apkPath);
                        Log.d(TAG, "realClickRight: isOnlyArm32 = " + isOnlyArm32);
                        if (isOnlyArm32) {
                            FileUtil.deleteAll(file);
                            apkCanUse = false;
                        }
                    }
                    int apkVersionWithPath = GameUtil.getApkVersionWithPath(context, apkPath);
                    Log.d(TAG, "realClickRight: apkVersionWithPath = " +
                            apkVersionWithPath + ", " + pkgBean.getVer());
                    // For example, a cached version 90 against server 100 is deleted and
                    // downloaded again.
                    if (apkVersionWithPath < Integer.parseInt(pkgBean.getVer())) {
                        FileUtil.deleteAll(file);
                        apkCanUse = false;
                    }
                    Log.d(TAG, "realClickRight: apkCanUse = " + apkCanUse);
                    final boolean finalApkCanUse = apkCanUse;
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (finalApkCanUse) {
                                // Remembers the app before launching the installer, so
                                // checkIsLocalDownloadAppInfo can match the package once it is
                                // installed.
                                setLocalDownloadAppInfo(appInfo);
                                InstallUtil.installApk(context, file);
                            } else {
                                StatReporter.reportUpdateAppDownload(context, appInfo.getAppPackageName(), appInfo.getUid());
                                showDialogFordownloadMultiApk(context, pkgBean, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != file && file.exists()) {
                                            StatReporter.reportUpdateAppDownloaded(context, appInfo.getAppPackageName(), appInfo.getUid());
                                            setLocalDownloadAppInfo(appInfo);
                                            InstallUtil.installApk(context, file);
                                        } else {
                                            Log.e(TAG, "realClickRight: file not exists");
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
        } else {
            StatReporter.reportUpdateAppDownload(context, appInfo.getAppPackageName(), appInfo.getUid());
            showDialogFordownloadMultiApk(context, pkgBean, new Runnable() {
                @Override
                public void run() {
                    if (null != file && file.exists()) {
                        StatReporter.reportUpdateAppDownloaded(context, appInfo.getAppPackageName(), appInfo.getUid());
                        setLocalDownloadAppInfo(appInfo);
                        InstallUtil.installApk(context, file);
                    } else {
                        Log.e(TAG, "realClickRight: file not exists");
                    }
                }
            });
        }
    }

    private static void setLocalDownloadAppInfo(GaltenorAppInfo appInfo) {
        // Keeps only the latest app; an earlier unconsumed one is overwritten.
        AbiManager.sAppInfo = appInfo;
    }

    /**
     * Consumes the remembered app if its package equals pkgName. It reports the install, stores
     * true under "download_local_<pkg>_<uid>" in "app_info" (package p with uid 0 gives
     * "download_local_p_0"), clears the field and returns true. Any other package leaves the field
     * set and returns false.
     */
    public static boolean checkIsLocalDownloadAppInfo(Context context, String pkgName) {
        try {
            boolean ts = null != sAppInfo && TextUtils.equals(sAppInfo.getAppPackageName(), pkgName);
            if (ts) {
                int uid = sAppInfo.getUid();
                StatReporter.reportLocalDownloadInstalled(context, sAppInfo.getAppPackageName(), uid);
                SpM.putBoolean(context, "app_info", "download_local_" + pkgName + "_" + uid, true);
                sAppInfo = null;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Handles a mismatched app by reinstalling from a server APK or from a copy inside this
     * package's storage. needUpdate64 picks the 64-bit lists (support64pkg, pkg64List) or the
     * 32-bit ones. Returns false only when the config or its data is missing or the package isn't
     * in the chosen support list. In every other case, including a context that is no longer
     * alive, it returns true, which tells the caller to stop.
     */
    public static boolean handleAbi64InMainPkg(Context context,
                                               GaltenorAppInfo appInfo, AbiConfigBean abiConfigBean,
                                               Runnable runnable, boolean needUpdate64) {
        Log.d(TAG, "handleAbi64InMainPkg: " + abiConfigBean + ", " +
                "\n" + needUpdate64 + ", \n" + appInfo);
        boolean activityCanDestory = ActivityUtil.isAlive(context);
        if (!activityCanDestory) {
            return true;
        }
        List<String> support64pkg = null;
        if (null != abiConfigBean && null != abiConfigBean.getData()) {
            if (needUpdate64) {
                support64pkg = abiConfigBean.getData().getSupport64pkg();
            } else {
                support64pkg = abiConfigBean.getData().getSupport32pkg();
            }
            if (null != support64pkg && support64pkg.contains(appInfo.getAppPackageName())) {
                List<AbiConfigBean.DataBean.PkgBean> pkg64List = null;
                if (needUpdate64) {
                    pkg64List = abiConfigBean.getData().getPkg64List();
                } else {
                    pkg64List = abiConfigBean.getData().getPkg32List();
                }
                AbiConfigBean.DataBean.PkgBean pkgBean = null;
                if (null != pkg64List) {
                    // The first matching entry wins.
                    for (AbiConfigBean.DataBean.PkgBean tb : pkg64List) {
                        if (TextUtils.equals(tb.getPkg(), appInfo.getAppPackageName())) {
                            pkgBean = tb;
                            break;
                        }
                    }
                    LogUtil.debug(TAG, "handleAbi64InMainPkg: pkgBean = " + pkgBean);
                    if (null != pkgBean) {
                        int innerApkVersion = 0;
                        int serverApkVersion;
                        int localApkVersion = 0;
                        boolean dataApkInstall = false;
                        // For an internal install, PMW's existing sourceDir replaces the stored
                        // path, and is also written into appInfo. If that copy matches the ABI,
                        // its version goes to innerApkVersion. Otherwise, and for apps not
                        // installed internally, the locally installed version is used.
                        if (isDataApkInstall(context, appInfo)) {
                            ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(
                                    appInfo.getUid(), appInfo.getAppPackageName(), 0);
                            String applicationDir = appInfo.getPath();
                            if (null != applicationInfo) {
                                if (!TextUtils.isEmpty(applicationInfo.sourceDir)) {
                                    File file = new File(applicationInfo.sourceDir);
                                    if (file.exists() && !TextUtils.equals(applicationDir, applicationInfo.sourceDir)) {
                                        applicationDir = applicationInfo.sourceDir;
                                        appInfo.setPath(applicationDir);
                                    }
                                }
                            }
                            dataApkInstall = ArmUtil.checkArmMatch(context,
                                    appInfo.getAppPackageName(), applicationDir);
                            if (dataApkInstall) {
                                innerApkVersion = GameUtil.getApkVersionWithPath(context, appInfo.getPath());
                            } else {
                                localApkVersion = GameUtil.getApkVersion(context, appInfo.getAppPackageName());
                            }
                        } else {
                            localApkVersion = GameUtil.getApkVersion(context, appInfo.getAppPackageName());
                        }
                        serverApkVersion = Integer.parseInt(pkgBean.getVer());
                        boolean needUpdate = false;
                        // An update is offered when a local version exists and isn't newer than
                        // the server's: always for the 64-bit lists, and for the 32-bit lists only
                        // if the package isn't already in the assistant. For example, local 200
                        // against server 210 qualifies; local 0 (not installed) never does.
                        if (localApkVersion > 0 && localApkVersion <= serverApkVersion) {
                            if (needUpdate64) {
                                needUpdate = true;
                            } else {
                                if (!checkHasInstallInAssistant(context, appInfo)) {
                                    needUpdate = true;
                                }
                            }
                        }
                        LogUtil.debug(TAG, "handleAbi64InMainPkg: innerApkVersion = " + innerApkVersion
                                + ", serverApkVersion = " + serverApkVersion
                                + ", localApkVersion = " + localApkVersion
                                + ", importFromSdcard = " + appInfo.isImportFromSdCard()
                                + ", needUpdate = " + needUpdate
                                + ", with64Master = " + needUpdate64);

                        if (needUpdate) {
                            showDialogForUpdateApp(context, pkgBean, appInfo, runnable);
                            return true;
                        } else {
                            boolean importFromSdcard = appInfo.isImportFromSdCard();
                            LogUtil.debug(TAG, "handleAbi64InMainPkg: importFromSdcard = " + importFromSdcard);
                            // An app imported into internal storage whose copy matches needs
                            // nothing more, so runnable is posted to main.
                            if (importFromSdcard && dataApkInstall) {
                                ThreadUtil.runOnMain(runnable);
                                return true;
                            }
                        }
                        String pkgLabel = GameUtil.getAppLabel(context, pkgBean.getPkg());
                        String content = null;
                        // Server size in bytes, truncated to whole megabytes: 157286400 gives 150.
                        int apkSize = Integer.parseInt(pkgBean.getSize()) / 1024 / 1024;
                        // The branded-channel string takes the app name as a third argument.
                        if (Channel.isBrandedChannel()) {
                            content = String.format(context.getString(R.string.arm_app_install_with_sd_content),
                                    pkgLabel, String.valueOf(apkSize), context.getString(com.qq.e.R.string.app_name));
                        } else {
                            content = String.format(context.getString(R.string.arm_app_install_with_sd_content),
                                    pkgLabel, apkSize);
                        }
                        final AbiConfigBean.DataBean.PkgBean dialogPkgBean = pkgBean;
                        Dialog dialog = new DialogUtil.Builder().setContent(content)
                                .setTitle(context.getString(R.string.arm_app_title))
                                .setShowButtons(true).setCancelable(true).setRightText(context.getString(R.string.install_app))
                                .setClickListener(new DialogUtil.ClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {

                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        if (null != dialog && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        clickRightForInstallInData(context, appInfo, dialogPkgBean,
                                                runnable, needUpdate64);
                                    }
                                }).build(context);
                        if (null != dialog && !dialog.isShowing()) {
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            StatReporter.reportInstallInDataDialogShow(context, appInfo.getAppPackageName(), appInfo.getUid());
                        }
                        return true;
                    }
                    return true;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Puts a valid APK at the internal install path and installs it. The path is the per-uid data
     * APK dir plus base.apk in the 64-bit case, or ArmUtil.getDataApkPath otherwise. An existing
     * valid file is used as is; otherwise ApkPathUtil.copyApk is tried. If the target is still
     * missing, the APK is downloaded and a second copy step runs before installApkInData.
     */
    private static void clickRightForInstallInData(Context context, GaltenorAppInfo appInfo,
                                                   AbiConfigBean.DataBean.PkgBean pkgBean,
                                                   Runnable runnable, boolean with64Master) {
        final ProgressDialogUtil[] progressDialogUtil = {null};
        progressDialogUtil[0] = ProgressDialogUtil.getInstance();
        progressDialogUtil[0].init(context);
        progressDialogUtil[0].show(R.string.dialog_loading);
        LogUtil.debug(TAG, "clickRightForInstallInData: appInfo = " + appInfo
                + ", \n pkgBean = " + pkgBean + ", \n with64Master = " + with64Master);
        ThreadUtil.runSerial(new Runnable() {
            @Override
            public void run() {
                String apkPath = ApkPathUtil.getDataApkDir(context,
                        appInfo.getAppPackageName(), appInfo.getUid())
                        + "base.apk";
                if (!with64Master) {
                    apkPath = ArmUtil.getDataApkPath(context,
                            appInfo.getAppPackageName());
                }
                Log.d(TAG, "clickRightForInstallInData: dataApkPath = " + apkPath);
                boolean exist = false;
                final File file = new File(apkPath);
                // deleteIfInvalid may remove the file, so existence is read again afterwards.
                if (file.exists()) {
                    FileUtil.deleteIfInvalid(file);
                    exist = file.exists();
                }
                Log.d(TAG, "clickRightForInstallInData run: 01 = " + exist);
                if (exist) {
                    final String finalPath = apkPath;
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            progressDialogUtil[0].dismiss();
                            installApkInData(context, pkgBean, finalPath, appInfo, runnable);
                        }
                    });
                } else {
                    exist = ApkPathUtil.copyApk(context,
                            appInfo.getAppPackageName(), "base.apk");
                    if (exist) {
                        FileUtil.deleteIfInvalid(file);
                        exist = file.exists();
                    }
                    Log.d(TAG, "clickRightForInstallInData run: 02 = " + exist);
                    if (exist) {
                        final String finalPath = apkPath;
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                progressDialogUtil[0].dismiss();
                                installApkInData(context, pkgBean, finalPath, appInfo, runnable);
                            }
                        });
                    } else {
                        final String finalPath01 = apkPath;
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                StatReporter.reportInstallInDataDownload(context, appInfo.getAppPackageName(), appInfo.getUid());
                                showDialogFordownloadMultiApk(context, pkgBean, new Runnable() {
                                    @Override
                                    public void run() {
                                        String targetFilePath = ApkPathUtil.getDownloadDir(context,
                                                pkgBean.getPkg()) + "base.apk";
                                        File targetFile = new File(targetFilePath);
                                        Log.d(TAG, "clickRightForInstallInData targetFilePath: 01 = " +
                                                (targetFile.exists() ? targetFile.getAbsolutePath() : targetFilePath + "not exit"));
                                        if (targetFile.exists()) {
                                            StatReporter.reportInstallInDataDownloaded(context, appInfo.getAppPackageName(), appInfo.getUid());
                                            progressDialogUtil[0] = ProgressDialogUtil.getInstance();
                                            progressDialogUtil[0].init(context);
                                            progressDialogUtil[0].show(R.string.dialog_loading);
                                            ThreadUtil.runSerial(new Runnable() {
                                                @Override
                                                public void run() {
                                                    boolean exist = false;
                                                    // After the download, the 64-bit case copies through
                                                    // copyApk again, while the other case copies the
                                                    // downloaded file onto the target when the target is
                                                    // absent.
                                                    if (with64Master) {
                                                        exist = ApkPathUtil.copyApk(context,
                                                                appInfo.getAppPackageName(), "base.apk");
                                                        Log.d(TAG, "clickRightForInstallInData checkNeedCopyApk: " + exist);
                                                    } else {
                                                        if (null == file || !file.exists()) {
                                                            exist = ApkPathUtil.copyFile(file, targetFile);
                                                            Log.d(TAG, "clickRightForInstallInData renameTo: " + exist);
                                                        }
                                                    }
                                                    Log.d(TAG, "clickRightForInstallInData: exist = " + exist);
                                                    // The target is validated once more and installed
                                                    // only if it still exists.
                                                    if (exist) {
                                                        FileUtil.deleteIfInvalid(file);
                                                        ThreadUtil.runOnMain(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressDialogUtil[0].dismiss();
                                                                if (file.exists()) {
                                                                    installApkInData(context, pkgBean, finalPath01, appInfo, runnable);
                                                                } else {
                                                                    Log.e(TAG, "progressDialogUtil run: file not exist = " + targetFilePath);
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        ThreadUtil.runOnMain(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressDialogUtil[0].dismiss();
                                                            }
                                                        });
                                                        Log.e(TAG, "run: file not exist000");
                                                    }
                                                }
                                            });
                                        } else {
                                            Log.e(TAG, "run: file not exist = " + targetFilePath);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Marks the package with AppMarker, then on the serial thread installs the APK at apkPath in
     * standby mode for the app's uid. Default speed is used unless the path contains
     * "packages/speed-profile-Dir". On success the app is set out of the assistant, its app-list
     * entry (when one exists) is rewritten as an SD-card import at apkPath, and runnable is posted
     * to main. On failure runnable is not run.
     */
    private static void installApkInData(Context context, AbiConfigBean.DataBean.PkgBean pkgBean,
                                         String apkPath, GaltenorAppInfo appInfo, Runnable runnable) {
        Log.d(TAG, "installApkInData: appInfo = " + appInfo + ", \n dataApkPath = " + apkPath);
        AppMarker.mark(context, 0, pkgBean.getPkg());
        ThreadUtil.runSerial(new Runnable() {
            @Override
            public void run() {
                boolean installResult = new PlatSdk.LaunchBuilder()
                        .setApkPath(apkPath)
                        .setStandby(true)
                        .setUid(appInfo.getUid())
                        .setInstall(true)
                        .setVMflag(true)
                        .setUseDefaultSpeed(!apkPath.contains("packages/speed-profile-Dir"))
                        .build(context);
                Log.d(TAG, "installApkInData: installResult = " + installResult);
                if (installResult) {
                    VersionManager versionManager = VersionManager.getInstance();
                    boolean addLocal = versionManager.existsInAppList(appInfo.getAppPackageName(), -1, 0, appInfo.getUid());
                    LogUtil.debug(TAG, "installInData: existsInAppList = " + addLocal);
                    appInfo.setInAssistant(false);
                    if (addLocal) {
                        Map<String, String> detailMap = new HashMap<>();
                        detailMap.put("savepath", apkPath);
                        detailMap.put("dstatus", String.valueOf(1));
                        detailMap.put("importFromSdCard", String.valueOf(true));
                        detailMap.put("inAssistant", String.valueOf(false));
                        // The in-memory import flag and path change only together with an existing
                        // entry; without one, appInfo keeps its old path.
                        appInfo.setImportFromSdCard(true);
                        appInfo.setPath(apkPath);
                        LogUtil.debug(TAG, "installInData: editAppListFileDetail = "
                                + versionManager.editAppListFileDetail("", appInfo.getAppPackageName(),
                                detailMap, versionManager.getAppListPath(appInfo.getUid()), true));
                    }
                    ThreadUtil.runOnMain(runnable);
                }
            }
        });
    }

    /**
     * Routes an app whose ABI doesn't match. newRunnable covers the assistant side: with the
     * assistant installed and current, it reinstalls there after the permission prompt or the
     * stored not-remind choice; otherwise it prompts to install the assistant. In a 64-bit
     * process, handleAbi64InMainPkg is tried first when the app isn't in the assistant under any
     * uid. In a 32-bit process, an internally installed app just runs runnable, and an installed
     * main-package app must first pass checkAbiStatusCanUse. Anything not handled ends in
     * handlePkgWithInAssistant with newRunnable.
     */
    public static void handleArmNotMatch(final Context context, final GaltenorAppInfo appInfo,
                                         AbiConfigBean abiConfigBean, final Runnable runnable) {
        boolean abi64 = checkIsAbi64();
        Log.d(TAG, "handleArmNotMatch: isAbi64 = " + abi64);
        Runnable newRunnable = new Runnable() {
            @Override
            public void run() {
                boolean assistantPkgInstalled = checkAssistantPkgInstalled(context);
                LogUtil.debug(TAG, "newRunnable handleArmNotMatch: installed = " + assistantPkgInstalled);
                // Installed and not below the required version, so the assistant is reused.
                if (assistantPkgInstalled && !checkUpdateAssistantPkg(context)) {
                    boolean notRemind = SpM.getBoolean(context, "abi_config",
                            "start_assistant_pkg_permission_not_remind", false);
                    LogUtil.debug(TAG, "handleArmNotMatch: notRemind = " + notRemind);
                    if (notRemind) {
                        // When the charge dialog takes over, its finish callback calls
                        // checkNeedReInstall, so the reinstall is skipped here.
                        if (checkNeedShowDialogForCharge(context, appInfo, runnable)) {
                            return;
                        } else {
                            checkNeedReInstall(context, appInfo, runnable);
                        }
                    } else {
                        showDialogForStartAssistantPkg(context, appInfo,
                                new DialogUtil.ClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {
                                        if (null != dialog && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        if (null != dialog && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Log.d(TAG, "onClickRight: mStartAssistantPkgPermissionNotRemind=" +
                                                mStartAssistantPkgPermissionNotRemind);
                                        // The checkbox state is saved only when the user grants; a
                                        // refusal leaves the stored preference untouched.
                                        SpM.putBoolean(context, "abi_config",
                                                "start_assistant_pkg_permission_not_remind",
                                                mStartAssistantPkgPermissionNotRemind);
                                        StatReporter.reportStartAssistantGrant(context, appInfo.getAppPackageName(), appInfo.getUid());
                                        if (checkNeedShowDialogForCharge(context, appInfo, runnable)) {
                                            return;
                                        } else {
                                            checkNeedReInstall(context, appInfo, runnable);
                                        }
                                    }
                                }, new DialogUtil.CheckListener() {
                                    @Override
                                    public void onCheckedChanged(boolean arg1) {
                                        Log.d(TAG, "onCheckedChanged: arg1 = " + arg1);
                                        mStartAssistantPkgPermissionNotRemind = arg1;
                                    }
                                });
                    }
                } else {
                    // In a 32-bit process the ABI status is rechecked without the cache on the
                    // serial thread. The install prompt appears only if it passes; a failing check
                    // shows its own dialogs instead.
                    if (!abi64) {
                        ThreadUtil.runSerial(new Runnable() {
                            @Override
                            public void run() {
                                boolean checkAbiStatus = AbiManager.checkAbiStatusCanUse(context, true, false);
                                if (checkAbiStatus) {
                                    ThreadUtil.runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            mStartAssistantPkgPermissionNotRemind = false;
                                            SpM.putBoolean(context, "abi_config",
                                                    "start_assistant_pkg_permission_not_remind", false);
                                            showDialogForInstallAssistantPkg(context, false, appInfo);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Clears the stored not-remind choice, so the permission prompt appears
                        // again once the assistant is installed.
                        mStartAssistantPkgPermissionNotRemind = false;
                        SpM.putBoolean(context, "abi_config",
                                "start_assistant_pkg_permission_not_remind", false);
                        showDialogForInstallAssistantPkg(context, false, appInfo);
                    }
                }
            }
        };
        if (abi64) {
            boolean hasInstallInAssistant = checkHasInstallInAssistant(context, appInfo);
            Log.d(TAG, "handleArmNotMatch: hasInAssistant = "
                    + hasInstallInAssistant);
            if (!hasInstallInAssistant) {
                boolean pkgStatus = handleAbi64InMainPkg(context, appInfo,
                        abiConfigBean, runnable, true);
                if (pkgStatus) {
                    return;
                } else {
                    handlePkgWithInAssistant(abiConfigBean, abi64, appInfo, context, newRunnable);
                }
            } else {
                handlePkgWithInAssistant(abiConfigBean, abi64, appInfo, context, newRunnable);
            }
        } else {
            boolean dataApkInstall = isDataApkInstall(context, appInfo);
            Log.d(TAG, "handleArmNotMatch: dataApkInstall = " + dataApkInstall);
            // A null runnable skips this shortcut and falls through to the checks below.
            if (dataApkInstall && null != runnable) {
                runnable.run();
                return;
            } else {
                int downloadStatus = appInfo.getDownloadStatus();
                ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(
                        appInfo.getUid(), appInfo.getAppPackageName(), 0);
                // Installed means download status 1 or a PMW record, the same test
                // handlePkgWithInAssistant uses.
                boolean hasInstalled = downloadStatus == 1 || null != applicationInfo;
                Log.d(TAG, "handleArmNotMatch: applicationInfo = " + applicationInfo +
                        ",  hasInstalled = " + hasInstalled);
                if (!appInfo.isInAssistant() && !appInfo.isArm64() && hasInstalled) {
                    boolean checkAbiStatus = AbiManager.checkAbiStatusCanUse(context, true, false);
                    Log.d(TAG, "handleArmNotMatch: abiStatusCanUse = " + checkAbiStatus);
                    // A failing status means checkAbiStatusCanUse has already offered its own
                    // dialog, so nothing more is done.
                    if (!checkAbiStatus) {
                        Log.d(TAG, "handleArmNotMatch: update to 64bit");
                        return;
                    } else {
                        boolean pkgStatus = handleAbi64InMainPkg(context,
                                appInfo, abiConfigBean, runnable, false);
                        if (pkgStatus) {
                            Log.d(TAG, "handleArmNotMatch: handleAbi64InMainPkg");
                            return;
                        }
                    }
                }
            }
            handlePkgWithInAssistant(abiConfigBean, abi64, appInfo, context, newRunnable);
        }
    }

    /**
     * Decides whether the charge prompt takes over before a reinstall. It returns false for other
     * manufacturers, when the power_charge permission is recorded as granted, or when the context
     * isn't a FragmentActivity. Otherwise it registers a callback that runs checkNeedReInstall on
     * finish and returns ChargeDialog.showIfNeeded's result.
     */
    private static boolean checkNeedShowDialogForCharge(Context context, GaltenorAppInfo appInfo, Runnable runnable) {
        boolean chargeNeed = PhoneInfoUser.getManufacturer().equalsIgnoreCase("vivo");
        if (!chargeNeed) return false;
        boolean power_charge = PermissionRecord.isGranted(context, "sp_permisson", "power_charge");
        Log.d(TAG, "checkNeedShowDialogForCharge: " + power_charge);
        if (power_charge) return false;
        if (context instanceof FragmentActivity) {
            ChargeCallbackHolder.setCallback(new ChargeCallbackHolder.Callback() {
                @Override
                public void onFinish() {
                    checkNeedReInstall(context, appInfo, runnable);
                }
            });
            return ChargeDialog.showIfNeeded((FragmentActivity) context);
        }
        return false;
    }

    /**
     * An app counts as installed from internal storage when PMW's sourceDir contains this
     * package's name and exists. It also counts when appInfo is flagged as an SD-card import with
     * an existing path containing that name. A RuntimeException from PMW is treated as no record.
     */
    public static boolean isDataApkInstall(Context context, GaltenorAppInfo appInfo) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = PMW.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        boolean appInfoIsImport = false;
        boolean realImport = false;
        LogUtil.debug(TAG, "isDataApkInstall: applicationInfo = " + applicationInfo);
        if (null != applicationInfo) {
            LogUtil.debug(TAG, "isDataApkInstall: sourceDir = " + applicationInfo.sourceDir);
            if (!TextUtils.isEmpty(applicationInfo.sourceDir)) {
                realImport = applicationInfo.sourceDir.contains(context.getPackageName());
                realImport &= new File(applicationInfo.sourceDir).exists();
                Log.d(TAG, "isDataApkInstall: sourceDirt " + realImport);
            }
        }
        if (appInfo.isImportFromSdCard() && !TextUtils.isEmpty(appInfo.getPath())
                && appInfo.getPath().contains(context.getPackageName())) {
            if (new File(appInfo.getPath()).exists()) {
                appInfoIsImport = true;
            }
        }
        Log.d(TAG, "isDataApkInstall: appInfoIsImport = " + appInfoIsImport
                + ", realImport = " + realImport);
        return appInfoIsImport || realImport;
    }


    /**
     * True when appInfo itself is flagged as in the assistant, or when any entry in getAllAppInfos
     * with the same package name (any uid or space) is. False for a null appInfo.
     */
    private static boolean checkHasInstallInAssistant(Context context, GaltenorAppInfo appInfo) {
        boolean hasInstallInAssistant = false;
        List<GaltenorAppInfo> appInfos = getAllAppInfos(context);
        if (null != appInfo && appInfo.isInAssistant())
            hasInstallInAssistant = true;
        else if (null != appInfo) {
            if (null != appInfos && appInfos.size() > 0) {
                for (GaltenorAppInfo info : appInfos) {
                    if (TextUtils.equals(info.getAppPackageName(), appInfo.getAppPackageName())) {
                        if (info.isInAssistant()) {
                            Log.d(TAG, "checkHasInstallInAssistant: info = "
                                    + info.getAppPackageName() + ", " + info.getUid());
                            hasInstallInAssistant = true;
                            break;
                        }
                    }
                }
            }
        }
        Log.d(TAG, "checkHasInstallInAssistant: " + hasInstallInAssistant + ", "
                + (null == appInfo ? null : appInfo.getAppPackageName()));
        return hasInstallInAssistant;
    }

    /**
     * Makes the launch decision on the serial thread. It stops silently when GameUtil.isPtLoaded
     * is false, and with a toast when there's no network. A mismatched app goes to
     * handleArmNotMatch on main, after refreshing server config if needed. A matching app inside
     * an installed assistant goes to handlePkgWithInAssistant. Any other matching app runs
     * runnable directly on this thread, after an assistant check for some packages.
     */
    public static void launchAppWithMasterAssitant(final Context context,
                                                   final GaltenorAppInfo appInfo, final Runnable runnable) {
        Log.d(TAG, "launchAppWithMasterAssitant: " + appInfo.getAppPackageName()
                + ", " + appInfo.getUid() + ", " + appInfo.getPath());
        ThreadUtil.runSerial(() -> {
            boolean vmStatus = GameUtil.isPtLoaded();
            LogUtil.debug(TAG, "launchAppWithMasterAssitant: ptLoaded = " + vmStatus);
            if (!vmStatus) {
                return;
            }
            boolean armMatch = isArmMatch(context, appInfo);
            boolean netConnected = PhoneInfoUser.isAvailable(context);
            if (!netConnected) {
                ToastUtil.show(context, R.string.arm_app_not_connect_network);
                return;
            }
            // For one hard-coded package, the internal copy's native libraries are checked first;
            // any throwable there is printed and the launch continues.
            if (TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm")) {
                try {
                    checkInnerWxPathSo(appInfo, context);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            final AbiConfigBean[] abiConfigBean = {getsAbiConfigBean()};
            LogUtil.info(TAG, "launchAppWithMasterAssitant: " + " armMatch = " + armMatch
                    + ", " + abiConfigBean[0] + ", isInAssistant = " + appInfo.isInAssistant());
            if (!armMatch) {
                if (appInfo.isInAssistant()) {
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            handleArmNotMatch(context, appInfo, abiConfigBean[0], runnable);
                        }
                    });
                } else {
                    // Traced, the refresh condition is true when config is missing, when the
                    // package is absent from support64pkg, or when it is in support64pkg but not
                    // in support32pkg. Only a package listed in both uses the cached config. For
                    // example, a package listed only in support64pkg triggers a blocking server
                    // request.
                    boolean condition01 = abiConfigBean[0] == null || abiConfigBean[0].getData() == null;
                    if (!condition01) {
                        boolean condition02 = abiConfigBean[0].getData().getSupport64pkg() != null
                                && abiConfigBean[0].getData().getSupport64pkg().contains(appInfo.getAppPackageName());
                        condition02 = !condition02;
                        Log.d(TAG, "launchAppWithMasterAssitant: condition02 = " + condition02);
                        if (!condition02) {
                            condition02 = abiConfigBean[0].getData().getSupport32pkg() != null
                                    && abiConfigBean[0].getData().getSupport32pkg().contains(appInfo.getAppPackageName());
                            condition02 = !condition02;
                            Log.d(TAG, "launchAppWithMasterAssitant: condition03 = " + condition02);
                        }
                        condition01 = condition02;
                    }
                    Log.d(TAG, "launchAppWithMasterAssitant: condition01 = " + condition01);
                    if (condition01) {
                        // Blocking request on the serial thread. On failure, or if the config is
                        // still null, a server-error toast replaces the routing.
                        boolean fromServer = ServiceStarter.requestAbiConfig(ContextHolder.getContext());
                        Log.d(TAG, "launchAppWithMasterAssitant abiConfigFromServer: " + fromServer);
                        if (fromServer) {
                            abiConfigBean[0] = getsAbiConfigBean();
                            if (null != abiConfigBean[0]) {
                                ThreadUtil.runOnMain(() ->
                                        handleArmNotMatch(context, appInfo, abiConfigBean[0], runnable)
                                );
                            } else {
                                ToastUtil.show(context, R.string.server_exception);
                            }
                        } else {
                            ToastUtil.show(context, R.string.server_exception);
                        }
                    } else {
                        ThreadUtil.runOnMain(() ->
                                handleArmNotMatch(context, appInfo, abiConfigBean[0], runnable)
                        );
                    }
                }
            } else {
                boolean isAbi64 = checkIsAbi64();
                boolean installed = checkAssistantPkgInstalled(context);
                if (installed && appInfo.isInAssistant()) {
                    // Refresh check for an app in the assistant; missing config always refreshes.
                    // In a 64-bit process it also refreshes when support32pkg lacks the package,
                    // or when the matching pkg32List version is below the installed version. A
                    // 32-bit process applies the same test to support64pkg and pkg64List. For
                    // example, a 64-bit process with a pkg32List entry at 100 and the app
                    // installed at 120 refreshes.
                    boolean update = abiConfigBean[0] == null || abiConfigBean[0].getData() == null;
                    Log.d(TAG, "launchAppWithMasterAssitant: isAbi64 = " + isAbi64 + ", condition = " + update);
                    boolean condition0 = update;
                    if (!condition0) {
                        condition0 = isAbi64 && (abiConfigBean[0].getData().getSupport32pkg() == null
                                || !abiConfigBean[0].getData().getSupport32pkg().contains(appInfo.getAppPackageName()));
                        Log.d(TAG, "launchAppWithMasterAssitant: isAbi64 001");
                        if (!condition0 && isAbi64) {
                            List<AbiConfigBean.DataBean.PkgBean> pkg32List = abiConfigBean[0].getData().getPkg32List();
                            AbiConfigBean.DataBean.PkgBean pkgBean = null;
                            for (AbiConfigBean.DataBean.PkgBean tb : pkg32List) {
                                if (TextUtils.equals(tb.getPkg(), appInfo.getAppPackageName())) {
                                    pkgBean = tb;
                                    break;
                                }
                            }
                            if (null != pkgBean) {
                                String serverVer = pkgBean.getVer();
                                int apkVersion = GameUtil.getApkVersion(context, appInfo.getAppPackageName());
                                Log.d(TAG, "launchAppWithMasterAssitant: ver = " + serverVer + ", apkVersion = " + apkVersion);
                                condition0 = Integer.parseInt(serverVer) < apkVersion;
                            }
                        }
                    }
                    Log.d(TAG, "launchAppWithMasterAssitant: condition1 = " + condition0);
                    boolean condition1 = condition0;
                    // condition1 starts from condition0, which is true when config is missing, so
                    // the dereferences below run only with config present.
                    if (!condition1) {
                        condition1 = !isAbi64 && (abiConfigBean[0].getData().getSupport64pkg() == null
                                || !abiConfigBean[0].getData().getSupport64pkg().contains(appInfo.getAppPackageName()));
                        Log.d(TAG, "launchAppWithMasterAssitant: isAbi64 002");
                        if (!condition1 && !isAbi64) {
                            List<AbiConfigBean.DataBean.PkgBean> pkg64List = abiConfigBean[0].getData().getPkg64List();
                            AbiConfigBean.DataBean.PkgBean pkgBean = null;
                            for (AbiConfigBean.DataBean.PkgBean tb : pkg64List) {
                                if (TextUtils.equals(tb.getPkg(), appInfo.getAppPackageName())) {
                                    pkgBean = tb;
                                    break;
                                }
                            }
                            if (null != pkgBean) {
                                String serverVer = pkgBean.getVer();
                                int apkVersion = GameUtil.getApkVersion(context, appInfo.getAppPackageName());
                                Log.d(TAG, "launchAppWithMasterAssitant: ver = " + serverVer + ", apkVersion = " + apkVersion);
                                condition1 = Integer.parseInt(serverVer) < apkVersion;
                            }
                        }
                    }
                    if (condition1) {
                        Log.d(TAG, "launchAppWithMasterAssitant: 001");
                        boolean abiConfigFromServer = ServiceStarter.requestAbiConfig(ContextHolder.getContext());
                        Log.d(TAG, "launchAppWithMasterAssitant: abiConfigFromServer = " + abiConfigFromServer);
                        if (abiConfigFromServer) {
                            abiConfigBean[0] = getsAbiConfigBean();
                            if (null != abiConfigBean[0]) {
                                // Unlike the mismatch branch, handlePkgWithInAssistant runs here
                                // on the serial thread rather than being posted to main.
                                handlePkgWithInAssistant(abiConfigBean[0], isAbi64, appInfo, context, runnable);
                            } else {
                                ToastUtil.show(context, R.string.server_exception);
                            }
                        } else {
                            ToastUtil.show(context, R.string.server_exception);
                        }
                    } else {
                        handlePkgWithInAssistant(abiConfigBean[0], isAbi64, appInfo, context, runnable);
                    }
                } else {
                    boolean doSpecHandle = false;
                    // In a 64-bit process, packages with this suffix need the assistant when any
                    // of three hard-coded companion packages is installed with only 32-bit
                    // libraries.
                    if (isAbi64
                            && appInfo.getAppPackageName().endsWith(".nearme.gamecenter")) {
                        boolean appInstalled = GameUtil.isAppInstalled(context, "com.heytap.usercenter");
                        boolean pkgResult = false;
                        if (appInstalled) {
                            pkgResult = ArmUtil.isOnlyArm32(context, "com.heytap.usercenter", null);
                        }
                        boolean appInstalled_hms = GameUtil.isAppInstalled(context, "com.heytap.htms");
                        boolean pkgResult_hms = false;
                        if (appInstalled_hms) {
                            pkgResult_hms = ArmUtil.isOnlyArm32(context, "com.heytap.htms", null);
                        }
                        boolean appInstalled_vip = GameUtil.isAppInstalled(context, "com.heytap.vip");
                        boolean pkgResult_vip = false;
                        if (appInstalled_vip) {
                            pkgResult_vip = ArmUtil.isOnlyArm32(context, "com.heytap.vip", null);
                        }
                        LogUtil.debug(TAG, "launchAppWithMasterAssitant: appInstalled = " + appInstalled
                                + ": only32 = " + pkgResult + ", appInstalled_hms = " + appInstalled_hms
                                + ": only32 = " + pkgResult_hms + ", appInstalled_vip = " + appInstalled_vip
                                + ": only32 = " + pkgResult_vip);
                        doSpecHandle = (appInstalled && pkgResult)
                                || (appInstalled_hms && pkgResult_hms)
                                || (appInstalled_vip && pkgResult_vip);
                    }
                    if (doSpecHandle) {
                        boolean installed_assistant = checkAssistantPkgInstalled(context);
                        Log.d(TAG, "launchAppWithMasterAssitant: assistantPkgInstalled = " + installed_assistant
                                + ", apkVersion = " + GameUtil.getApkVersion(context, getAssistantPkgName(context)));
                        // A missing or outdated assistant shows the install prompt on main, and
                        // the launch stops.
                        if (!installed_assistant || checkUpdateAssistantPkg(context)) {
                            ThreadUtil.runOnMain(() ->
                                    showDialogForInstallAssistantPkg(context, false, appInfo));
                            LogUtil.debug(TAG, "launchAppWithMasterAssitant: to install assistant pkg");
                            return;
                        }
                    }
                    // runnable runs on the serial thread here, not on main.
                    if (null != runnable) {
                        runnable.run();
                    }
                }
            }
        });
    }

    /**
     * Checks an app whose PMW copy exists inside this package's storage. If the locally installed
     * package's native library dir contains libtrace-canary.so but the internal copy's dir does
     * not, the event is tracked through BiTracker. The copy's parent directory is then passed to
     * org.apache.commons.a.a_2.c, and the log calls this a deletion. A missing piece anywhere
     * along the way skips the check.
     */
    private static void checkInnerWxPathSo(GaltenorAppInfo appInfo, Context context) {
        ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(
                appInfo.getUid(), appInfo.getAppPackageName(), 0);
        if (null != applicationInfo
                && !TextUtils.isEmpty(applicationInfo.sourceDir)
                && new File(applicationInfo.sourceDir).exists()) {
            String innerPath = applicationInfo.sourceDir;
            // Only copies stored under this package's own path are compared.
            if (innerPath.contains(context.getPackageName())) {
                PackageInfo packageInfo = PackageInfoUtil.getPackageInfo(context,
                        appInfo.getAppPackageName());
                String localLibPath = null;
                if (null != packageInfo && null != packageInfo.applicationInfo) {
                    localLibPath = packageInfo.applicationInfo.nativeLibraryDir;
                }
                Log.d(TAG, "checkInnerWxPathSo: nativeLibraryDir = "
                        + applicationInfo.nativeLibraryDir + ", " + localLibPath);
                if (null != localLibPath) {
                    File localLibFile = new File(localLibPath);
                    if (localLibFile.exists()) {
                        File[] files = localLibFile.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.equals("libtrace-canary.so");
                            }
                        });
                        if (null != files && files.length > 0) {
                            File innerLibFile = new File(applicationInfo.nativeLibraryDir);
                            File[] files1 = innerLibFile.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    return name.equals("libtrace-canary.so");
                                }
                            });
                            if (null == files1 || files1.length <= 0) {
                                BiTracker.getInstance().track();
                                File deleteFile = new File(applicationInfo.sourceDir).getParentFile();
                                Log.e(TAG, "checkInnerWxPathSo: lose libtrace-canary.so, delete "
                                        + deleteFile.getAbsolutePath());
                                org.apache.commons.a.a_2.c(deleteFile);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses which server lists apply to the app and offers a reinstall when the installed APK
     * has the listed bitness and isn't newer than the server's. With no offer it falls back to a
     * toast or to runnable. Returns true only when the update dialog was posted.
     */
    private static boolean handlePkgWithInAssistant(AbiConfigBean abiConfigBean, boolean abi64, GaltenorAppInfo appInfo, Context context, Runnable runnable) {
        ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(
                appInfo.getUid(), appInfo.getAppPackageName(), 0);
        int downloadStatus = appInfo.getDownloadStatus();
        boolean assistantPkgInstalled = checkAssistantPkgInstalled(context, false);
        boolean hasInstalled = downloadStatus == 1 || null != applicationInfo;
        LogUtil.debug(TAG, "handlePkgWithInAssistant: * abiConfigBean = " + abiConfigBean
                + ",\n * isAbi64 = " + abi64
                + ",\n * appInfo = " + appInfo + ", \n * isInAssistant = "
                + appInfo.isInAssistant() + ", \n * applicationInfo = " + applicationInfo +
                ", \n * downStatus = " + downloadStatus + ", \n * hasInstalled = " + hasInstalled +
                ", \n * assistantPkgInstalled = " + assistantPkgInstalled);
        boolean result = false;
        AbiConfigBean.DataBean dataBean = null == abiConfigBean ? null : abiConfigBean.getData();
        List<AbiConfigBean.DataBean.PkgBean> tmpList = null;
        List<String> supportPkg = null;
        // List choice: in a 64-bit process, an app in an installed assistant uses the 32-bit lists
        // and an installed main-package app uses the 64-bit ones; a 32-bit process mirrors this.
        // An app installed nowhere gets no list.
        if (null != dataBean) {
            if (abi64) {
                if (!appInfo.isInAssistant() || !assistantPkgInstalled) {
                    if (hasInstalled) {
                        LogUtil.debug(TAG, "handlePkgWithInAssistant: 002");
                        supportPkg = dataBean.getSupport64pkg();
                        tmpList = dataBean.getPkg64List();
                    } else {
                        LogUtil.debug(TAG, "handlePkgWithInAssistant: 003");
                    }
                } else {
                    LogUtil.debug(TAG, "handlePkgWithInAssistant: 001");
                    supportPkg = dataBean.getSupport32pkg();
                    tmpList = dataBean.getPkg32List();
                }
            } else {
                if (!appInfo.isInAssistant() || !assistantPkgInstalled) {
                    if (hasInstalled) {
                        // In a 32-bit process the main-package route first needs a fresh ABI
                        // check. When that fails and the package isn't in the assistant under any
                        // uid, false is returned at once and the fallback below is skipped.
                        boolean useWork32 = checkAbiStatusCanUse(context, true, false);
                        boolean hasInstallInAssistant = checkHasInstallInAssistant(context, appInfo);
                        Log.d(TAG, "handlePkgWithInAssistant: 005 abiStatusCanUse = " + useWork32
                                + ", hasInstallInAssistant = " + hasInstallInAssistant);
                        if (!useWork32 && !hasInstallInAssistant) {
                            return false;
                        }
                        LogUtil.debug(TAG, "handlePkgWithInAssistant: 005");
                        supportPkg = dataBean.getSupport32pkg();
                        tmpList = dataBean.getPkg32List();
                    } else {
                        LogUtil.debug(TAG, "handlePkgWithInAssistant: 006");
                    }
                } else {
                    LogUtil.debug(TAG, "handlePkgWithInAssistant: 004");
                    supportPkg = dataBean.getSupport64pkg();
                    tmpList = dataBean.getPkg64List();
                }
            }
            AbiConfigBean.DataBean.PkgBean tmpBean = null;
            if (null != supportPkg && !supportPkg.isEmpty()) {
                if (supportPkg.contains(appInfo.getAppPackageName())) {
                    for (AbiConfigBean.DataBean.PkgBean tb : tmpList) {
                        if (TextUtils.equals(tb.getPkg(), appInfo.getAppPackageName())) {
                            tmpBean = tb;
                            break;
                        }
                    }
                }
            }
            Log.d(TAG, "handlePkgWithInAssistant: tmpBean = " + tmpBean);
            if (null != tmpBean) {
                // Bit "0" tests the installed package with ArmUtil.isArm64, and any other value
                // with isArm32; only a true result leads to the version comparison.
                if (TextUtils.equals(tmpBean.getBit(), "0")) {
                    boolean isArm64 = ArmUtil.isArm64(context,
                            appInfo.getAppPackageName(), null);
                    LogUtil.debug(TAG, "handlePkgWithInAssistant: isArm64 = " + isArm64);
                    result = isArm64;
                } else {
                    boolean isArm32 = ArmUtil.isArm32(context,
                            appInfo.getAppPackageName(), null);
                    LogUtil.debug(TAG, "handlePkgWithInAssistant: isArm32 = " + isArm32);
                    result = isArm32;
                }
                Log.d(TAG, "handlePkgWithInAssistant: reuslt = " + result);
                if (result) {
                    int apkVerFromServer = Integer.parseInt(tmpBean.getVer());
                    int apkVersion = GameUtil.getApkVersion(context, appInfo.getAppPackageName());
                    Log.d(TAG, "handlePkgWithInAssistant: apkVerFromServer = " + apkVerFromServer + ", apkVersion = " + apkVersion);
                    // A server version at least as new as the installed app posts the update
                    // dialog, with isMainApk true and no runnable. For example, server 500 against
                    // installed 480 offers it; installed 510 sets result back to false, and the
                    // fallback below runs.
                    if (apkVerFromServer >= apkVersion) {
                        final AbiConfigBean.DataBean.PkgBean pkgBeanCopy = tmpBean;
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                showDialogForUpdateApp(context, pkgBeanCopy, appInfo,
                                        null, true);
                            }
                        });
                        result = true;
                    } else {
                        result = false;
                    }
                }
            }
        }
        Log.d(TAG, "handlePkgWithInAssistant: result = " + result + ", isAbi64 = " + abi64
                + ", inAssistant = " + appInfo.isInAssistant());
        // Fallback based on ArmUtil.isArmMatch. In a 64-bit process, a matching app in the
        // assistant gets the migration toast, and an installed main-package mismatch gets a
        // contact toast tagged 101. In a 32-bit process the first case gets tag 103; the second,
        // for apps not flagged arm64, gets tag 104 only if a fresh ABI check passes. Other
        // combinations run runnable.
        if (!result) {
            boolean armMatch = ArmUtil.isArmMatch(context, appInfo.getAppPackageName());
            Log.d(TAG, "handlePkgWithInAssistant: armMatch = " + armMatch);
            if (abi64) {
                if (appInfo.isInAssistant() && assistantPkgInstalled && armMatch) {
                    Log.d(TAG, "handlePkgWithInAssistant: 100");
                    ToastUtil.show(context, context.getResources().getString(R.string.toast_for_use_data_migration));
                } else if (!appInfo.isInAssistant() && hasInstalled && !armMatch) {
                    Log.d(TAG, "handlePkgWithInAssistant: 101");
                    ToastUtil.show(context, context.getResources().getString(R.string.toast_contact_customer) + "101");
                } else {
                    Log.d(TAG, "handlePkgWithInAssistant: 102");
                    if (null != runnable) {
                        runnable.run();
                    }
                }
            } else {
                if (appInfo.isInAssistant() && assistantPkgInstalled && armMatch) {
                    Log.d(TAG, "handlePkgWithInAssistant: 103");
                    ToastUtil.show(context, context.getResources().getString(R.string.toast_contact_customer) + "103");
                } else if (!appInfo.isInAssistant() && !appInfo.isArm64() && hasInstalled && !armMatch) {
                    boolean abiStatusCanUse = checkAbiStatusCanUse(context, true, false);
                    Log.d(TAG, "handlePkgWithInAssistant: 104 abiStatusCanUse = " + abiStatusCanUse);
                    if (abiStatusCanUse) {
                        ToastUtil.show(context, context.getResources().getString(R.string.toast_contact_customer) + "104");
                    }
                } else {
                    Log.d(TAG, "handlePkgWithInAssistant: 105");
                    if (null != runnable) {
                        runnable.run();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Replaces any earlier callback. It is fired and cleared at the end of the next
     * showDialogForReInstallApp pass that finds apps.
     */
    public static void setCallBackForReFreshAppInfo(AppInfoRefreshCallback callback) {
        sCallBackForReFreshAppInfo = callback;
    }
}
