/*
 * Decides which bitness each app launch needs and routes it to one of three places: this app's
 * main package, a companion assistant package of the opposite bitness (this package name plus .b32
 * or .b64), or a download, update or reinstall prompt. A launch enters at
 * launchAppWithMasterAssitant on the serial thread and is tested by isArmMatch. It then moves on
 * to handleArmNotMatch or handlePkgWithInAssistant, which reach handleAbi64InMainPkg, the dialog
 * builders and the download and install helpers. State is shared through static fields and through
 * the abi_config preferences that several checks read back; the statics hold the cached process
 * bitness, the parsed server configs, two singleton dialogs and the app awaiting a local install.
 * Work moves between ThreadUtil's serial, IO and main queues, and many steps post their UI work
 * back to the main thread while scans, server requests and installs run on the other queues.
 */
package com.welrilio.wfx.launch;

import com.welrilio.wfx.app.launch.AlertDialogBuilder;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.ToastUtil;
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
import com.android.packagehelper.PackageManagerHelper;
import com.example.bytedancebi.BiEventBuilder;
import com.example.bytedancebi.BiManager;
import com.galtenor.kxqp.model.AbiConfigBean;
import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.model.MainPkgInfoBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.Md5Util;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.app.ApkInstaller;
import com.welrilio.wfx.app.AppListUtil;
import com.welrilio.wfx.app.PackageInfoStore;
import com.welrilio.wfx.app.ProcessInfo;
import com.welrilio.wfx.app.ServerApi;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.PackageHelper;
import com.welrilio.wfx.app.launch.Arm64Manager;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.app.storage.ApkStorage;
import com.welrilio.wfx.recommend.AssistantGuideActivity;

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
     * Set to true once is64BitProcess has finished a probe. From then on the stored
     * is64BitForResult is returned without probing again, even when the probe failed and left the
     * answer false.
     */
    private static boolean canUseValue;
    /**
     * Cached bitness answer. It starts false, so a failed or skipped probe reads as a 32-bit
     * process.
     */
    private static boolean is64BitForResult;
    /**
     * Current start-assistant dialog. Showing a new one dismisses this one first, and its dismiss
     * listener clears the field only while the dismissed dialog is still the one stored here.
     */
    private static Dialog sStartAssistantDialog;
    /**
     * Same singleton handling as sStartAssistantDialog, for the dialog that offers to download or
     * update the assistant package.
     */
    private static Dialog sInstallAssistantDialog;
    /**
     * Parsed assistant download info, filled lazily from the abi_config preferences by
     * getAssistantInfoBean or set directly through setAssistantInfoBean.
     */
    private static AssistantInfoBean sAssistantInfoBean;
    /**
     * Parsed per-package ABI config. getsAbiConfigBean loads it lazily from preferences, and the
     * launch path reads it again after ServerApi.fetchAbiConfig reports success.
     */
    private static AbiConfigBean sAbiConfigBean;
    /**
     * Limits the report of the assistant's bitness to BiManager to once per process; it is set the
     * first time checkAssistantPkgInstalled finds the package.
     */
    private static boolean assistantPkgStatistic;
    /**
     * Holds the one app whose downloaded update was last passed to the installer.
     * checkIsLocalDownloadAppInfo consumes and clears it, and a later setLocalDownloadAppInfo call
     * overwrites it.
     */
    private static GaltenorAppInfo sAppInfo;
    /**
     * Live state of the start dialog's don't-remind checkbox. It is reset to false each time that
     * dialog is built, and it is written to preferences only when the user grants.
     */
    public static boolean mStartAssistantPkgPermissionNotRemind;

    /**
     * Logging wrapper around is64BitProcess. The bitness decisions in this class go through it, so
     * they share the cached probe result.
     */
    public static boolean checkIsAbi64() {
        LogUtil.d(TAG, "checkIsAbi64: start ");
        boolean is64BitProcess = is64BitProcess();
        LogUtil.d(TAG, "checkIsAbi64: end = " + is64BitProcess);
        return is64BitProcess;
    }

    /**
     * Stores 64 under original_abi. getLastAbi reads that key before falling back to any default,
     * so after this call it returns 64 whatever the version threshold is, and checkAbiStatusIsOk
     * passes on a 64-bit phone.
     */
    public static void setCurrentPkgAbi(Context context) {
        LogUtil.d(TAG, "setCurrentPkgAbi: " + 64);
        SpHelper.putInt(context, "abi_config", "original_abi", 64);
    }

    /**
     * Parses the cached assistant JSON once and keeps the object. An empty string or unparsable
     * JSON leaves the field null, so the next call reads the preference again instead of caching
     * the failure.
     */
    public static AssistantInfoBean getAssistantInfoBean() {
        if (sAssistantInfoBean == null) {
            String spStr = SpHelper.getString(ContextHolder.getContext(), "abi_config", "assistant_config", null);
            if (!TextUtils.isEmpty(spStr)) {
                try {
                    sAssistantInfoBean = new Gson().fromJson(spStr, AssistantInfoBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sAssistantInfoBean;
    }

    /**
     * Replaces only the in-memory copy. The preference string that getAssistantInfoBean falls back
     * to is not written here.
     */
    public static void setAssistantInfoBean(AssistantInfoBean assistantInfoBean) {
        AbiManager.sAssistantInfoBean = assistantInfoBean;
    }

    /**
     * Same lazy load as getAssistantInfoBean, for the ABI config JSON stored under
     * abi_config/abi_config. It returns null until a parsable string has been saved.
     */
    public static AbiConfigBean getsAbiConfigBean() {
        if (sAbiConfigBean == null) {
            String spStr = SpHelper.getString(ContextHolder.getContext(), "abi_config", "abi_config", null);
            if (!TextUtils.isEmpty(spStr)) {
                try {
                    sAbiConfigBean = new Gson().fromJson(spStr, AbiConfigBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sAbiConfigBean;
    }

    /**
     * Replaces only the cached object. A null argument makes the next getsAbiConfigBean call
     * reload from preferences.
     */
    public static void setsAbiConfigBean(AbiConfigBean abiConfigBean) {
        AbiManager.sAbiConfigBean = abiConfigBean;
        LogUtil.print(TAG, "setsAbiConfigBean: " + AbiManager.sAbiConfigBean);
    }

    /**
     * Copies the app's host-installed APK into the assistant package for the same uid, replacing
     * and forcing any existing copy. Nothing happens unless AssistantStatusChecker reports the
     * assistant ready, and a failed install leaves appInfo and the list file unchanged. On success
     * the app is marked as in the assistant with download status 1, the package is refreshed and
     * the list entry is rewritten. An arm64 flag is also cleared, since the app now runs from the
     * assistant copy.
     */
    public static void addApp(Context context, GaltenorAppInfo appInfo) {
        int uid = appInfo.getUid();
        String sourceppPackageName = appInfo.getAppPackageName();
        boolean assitantStatus = AssistantStatusChecker.isAssistantReady(context, null);
        LogUtil.d(TAG, "addApp: ssistantStatus = " + assitantStatus + ", " + uid + ", " + sourceppPackageName + ", " + appInfo.isArm64());
        if (assitantStatus) {
            String apkDownloadPath = GameUtil.getInstalledApkPath(context, sourceppPackageName);
            boolean installSuccess = new ApkInstaller.InstallRequestBuilder()
                    .setApkPath(apkDownloadPath)
                    .setUid(uid)
                    .setReplace(true)
                    .setForce(true)
                    .setToAssistant(true)
                    .install(context);
            if (installSuccess) {
                appInfo.setInAssistant(true);
                appInfo.setDownloadStatus(1);
                GameUtil.getInstance().refreshPackage(context, sourceppPackageName, uid, false);
                updateConfigWithInstallToAssistant(uid, sourceppPackageName, apkDownloadPath);

                if (appInfo.isArm64()) {
                    AppListUtil.getInstance().clearArm64(appInfo.getAppPackageName(), appInfo.getUid(), true);
                    appInfo.setArm64(false);
                    Log.d(TAG, "addApp: clear arm64 config");
                }
            }
        }
    }

    /**
     * Makes sure the uid's list file has an entry for the package, adding a local one when it is
     * missing, and then overwrites four fields: APK path, download status 1, not imported from SD
     * card, and in-assistant true. showDialogForReInstallApp, checkReInstallInAssistant and
     * installApkInData write the same four keys with other values, so renaming a key means
     * changing all four places.
     */
    public static void updateConfigWithInstallToAssistant(int uid, String sourceppPackageName, String apkDownloadPath) {
        AppListUtil appListUtil = AppListUtil.getInstance();
        appListUtil.init(ContextHolder.getContext());
        if (!appListUtil.existsInAppList(sourceppPackageName, -1, 0, uid)) {
            LogUtil.d(TAG, "updateConfigWithInstallToAssistant: addLocal");
            appListUtil.addLocal(sourceppPackageName, uid);
        }
        Map<String, String> fileMap = new HashMap<>();
        fileMap.put("savepath", apkDownloadPath);
        fileMap.put("dstatus", String.valueOf(1));
        fileMap.put("importFromSdCard", String.valueOf(false));
        fileMap.put("inAssistant", String.valueOf(true));
        LogUtil.d(TAG, "updateConfigWithInstallToAssistant: savePath = " + apkDownloadPath + ", importFromSdCard = false, inAssistant = true");
        appListUtil.editAppListFileDetail("", sourceppPackageName, fileMap, appListUtil.getListFile(uid), true);
    }

    /**
     * Version code of the companion package, as GameUtil reports it for the name from
     * getAssistantPkgName.
     */
    public static int getAssistantPkgVersion(Context context) {
        String assistantPkgName = getAssistantPkgName(context);
        int apkVersion = GameUtil.getVersionCode(context, assistantPkgName);
        Log.d(TAG, "getAssistantPkgVersion: apkVersion = " + apkVersion);
        return apkVersion;
    }

    /**
     * Returns true only when the assistant is installed and its version code is below 876. A
     * missing assistant returns false, so callers pair this with !checkAssistantPkgInstalled to
     * cover both download and update. Example: installed version 870 gives true, and 876 gives
     * false.
     */
    public static boolean checkUpdateAssistantPkg(Context context) {
        boolean needUpdate = false;
        if (checkAssistantPkgInstalled(context)) {
            int apkVersion = getAssistantPkgVersion(context);
            if (apkVersion < 876) {
                needUpdate = true;
                Log.d(TAG, "checkUpdateAssistantPkg: needUpdate");
            }
        }

        return needUpdate;
    }

    /**
     * Shorthand that passes withVersionCheck as true.
     */
    public static boolean checkAssistantPkgInstalled(Context context) {
        return checkAssistantPkgInstalled(context, true);
    }

    /**
     * Looks the assistant up in the package cache first. It falls back to a fresh
     * PackageManagerHelper query only when there is reason to expect the package: the preferences
     * record a positive version for this same package name, or an install was started less than
     * five minutes ago. A hit stores the version and name for the next cold check. A miss leaves
     * the stored values untouched and returns false.
     */
    public static boolean checkAssistantPkgInstalled(Context context, boolean withVersionCheck) {
        boolean result = false;
        LogUtil.d(TAG, "checkAssistantPkgInstalled: withVersionCheck = " + withVersionCheck);
        String assistantPkgName = getAssistantPkgName(context);
        PackageInfo packageInfo = PackageManagerHelper.getCachedPackageInfo(context, assistantPkgName);


        if (packageInfo == null) {
            int assistantVer = 0;
            String spAssistantPkg = SpHelper.getString(context, "abi_config", "assistant_pkg_name", "");
            // The stored version counts only if it was saved for the name this process would use
            // now. A leftover record for the other suffix is ignored.
            if (TextUtils.equals(assistantPkgName, spAssistantPkg)) {
                assistantVer = SpHelper.getInt(context, "abi_config", "assistant_apk_ver", 0);
            }
            LogUtil.d(TAG, "checkAssistantPkgInstalled: assistantVer = " + assistantVer + ", spAssistantPkg = " + spAssistantPkg);
            if (assistantVer > 0) {
                packageInfo = PackageManagerHelper.getPackageInfo(context, assistantPkgName, true);
            } else {
                // Timestamp written by downloadAssistantPkg just before it hands the APK to the
                // installer. The default of 0 makes the difference huge, so no lookup is done.
                long installTime = SpHelper.getLong(context, "abi_config", "assistant_start_install_time", 0L);
                long diffTime = Math.abs(System.currentTimeMillis() - installTime);
                LogUtil.d(TAG, "checkAssistantPkgInstalled: diffTime = " + diffTime);
                // The window is 300000 ms. Example: an install started 120000 ms ago passes the
                // test and triggers one fresh lookup, after which the timestamp is reset to 0 so
                // later misses stop querying. Math.abs stops a clock set backwards from producing
                // a negative difference that would always pass.
                if (diffTime < 5 * 60 * 1000) {
                    LogUtil.d(TAG, "checkAssistantPkgInstalled: 5min内发起安装过，直接获取一次packageInfo判断");
                    packageInfo = PackageManagerHelper.getPackageInfo(context, assistantPkgName, true);
                    SpHelper.putLong(context, "abi_config", "assistant_start_install_time", 0L);
                }
            }
        }
        LogUtil.d(TAG, "checkAssistantPkgInstalled: " + assistantPkgName + ", " + packageInfo);
        if (packageInfo != null && !TextUtils.isEmpty(assistantPkgName)) {
            if (!assistantPkgStatistic) {
                // Bitness is taken from the suffix: a name ending in .b64 reports 64, and any
                // other name reports 32.
                BiManager.setAssistantAbi(assistantPkgName.endsWith(".b64") ? 64 : 32);
                assistantPkgStatistic = true;
            }
            // Recording the version and name lets the next call, and is64BitPhone, accept the
            // install even when the cache has no entry.
            SpHelper.putInt(context, "abi_config", "assistant_apk_ver", packageInfo.versionCode);
            SpHelper.putString(context, "abi_config", "assistant_pkg_name", assistantPkgName);
            result = true;
        }
        return result;
    }

    /**
     * Reports whether the .b64 build of this app is installed. It resolves the build's PackageInfo
     * (cache first, then a fresh query) and requires the APK path it points to to exist on disk.
     * Any exception during the lookup is printed and leaves the result false.
     */
    public static boolean check64BitPkgInstalled(Context context) {
        String pkgName = context.getPackageName();
        String name64 = pkgName + ".b64";
        String apkDownloadPath;
        PackageInfo packageInfo;
        boolean installed = false;
        try {
            packageInfo = PackageManagerHelper.getCachedPackageInfo(context, name64);
            if (packageInfo == null) {
                packageInfo = PackageManagerHelper.getPackageInfo(context, name64, true);
            }
            apkDownloadPath = GameUtil.getApkPath(packageInfo);
            if (!TextUtils.isEmpty(apkDownloadPath) && new File(apkDownloadPath).exists()) {
                installed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "check64BitPkgInstalled: " + installed);
        return installed;
    }

    /**
     * The assistant has the opposite bitness to this process: a 64-bit process of pkg uses
     * pkg.b32, and a 32-bit one uses pkg.b64.
     */
    public static String getAssistantPkgName(Context context) {
        boolean is64Bit = checkIsAbi64();
        return is64Bit ? (context.getPackageName() + ".b32") : (context.getPackageName() + ".b64");
    }

    /**
     * Waits for AssistantStatusChecker's dialog to be dismissed and then runs the reinstall check
     * on the serial thread. Afterwards it posts runAfterChecked to the main thread whether or not
     * a reinstall happened. The uid, package name and in-assistant flag are captured before the
     * check starts, so changes made to appInfo while the dialog is open do not affect the
     * decision.
     */
    public static void checkNeedReInstall(Context context, GaltenorAppInfo appInfo, Runnable runAfterChecked) {
        int uid = appInfo.getUid();
        String packageName = appInfo.getAppPackageName();
        boolean inAssistant = appInfo.isInAssistant();
        LogUtil.d(TAG, "checkNeedReInstall: " + uid + ", " + packageName + ", " + runAfterChecked + ", " + inAssistant);
        AssistantStatusChecker.checkAssistant(context, "", new AssistantStatusChecker.DismissListener() {
            @Override
            public void onDismiss() {
                LogUtil.d(TAG, "checkNeedReInstall onDismiss: ");
                ThreadUtil.runSerial(() -> {
					runReInstallCheck(uid, packageName, inAssistant, context, appInfo, runAfterChecked);
				});
            }

            private static void runReInstallCheck(int uid,String packageName,boolean inAssistant,Context context,GaltenorAppInfo appInfo, Runnable runAfterChecked) {
				LogUtil.d(TAG, "checkNeedReInstall computationAfterSerial: ");
				ApplicationInfo applicationInfo = PackageInfoStore.FakeLocationProvider.getInstance().getApplicationInfo(uid, packageName, 0);
				LogUtil.d(TAG, "checkNeedReInstall applicationInfo = " + applicationInfo + ", " + uid + ", " + packageName + ", " + inAssistant);
				// An app the container does not know for this uid, or one not flagged as living in
				// the assistant, is copied into the assistant again through addApp.
				if (applicationInfo == null || !inAssistant) {
					addApp(context, appInfo);
				} else {
					// When the container does know the app, it is reinstalled only if the
					// container lists the package as unavailable for that uid. A null or empty
					// list means no reinstall.
					List<String> unavailblePackages = PackageInfoStore.FakeLocationProvider.getInstance().getUnavailablePackages(uid);
					Log.d(TAG, "unavailblePackages = " + (unavailblePackages != null ? unavailblePackages.size() : null));
					if (unavailblePackages != null && unavailblePackages.size() > 0) {
						for (String unavailblePkg : unavailblePackages) {
							Log.d(TAG, " unavailblePkg = " + unavailblePkg);
						}
						if (unavailblePackages.contains(packageName)) {
							addApp(context, appInfo);
						}
					}
				}

				if (runAfterChecked != null) {
					ThreadUtil.runOnMain(runAfterChecked);
				}
			}
        });
    }

	/**
	 * A 32-bit phone passes; a 64-bit phone passes only when the last recorded ABI is 64. Example:
	 * on a 64-bit phone, a first installed version of 700 is below a threshold of 800 and nothing
	 * is stored, so getLastAbi returns its default of 32 and the check fails.
	 */
	public static boolean checkAbiStatusIsOk(Context context) {
		boolean abiStatusIsOk = true;

		int newOrOldApk = getLastAbi(context, true);

		boolean is64Phone = is64BitPhone(context);

		LogUtil.d(TAG, "checkAbiStatusIsOk: lastAbi = " + newOrOldApk + ", " + true + ", is64Phone = " + is64Phone);
		if (is64Phone && newOrOldApk != 64) {
			abiStatusIsOk = false;
		}
		LogUtil.d(TAG, "checkAbiStatusIsOk: " + abiStatusIsOk);
		return abiStatusIsOk;
	}

    /**
     * Returns the stored original_abi. The default used when nothing is stored depends on how the
     * app's first installed version compares with a threshold chosen by the active A/B switch, and
     * the first matching switch wins. Below the threshold the default is 32 when defaultValue is
     * true and -1 otherwise, so callers passing false can recognise an old install with nothing
     * recorded. At or above the threshold the default is 64.
     */
    private static int getLastAbi(Context context, boolean defaultValue) {
        int newOrOldApk = DualaidApkInfo.getFirstApkVersion(context);
        int lastVersion;
        if (AbTestSwitch.isVersion06()) {
            lastVersion = 800;
        } else if (AbTestSwitch.isVersion061()) {
            lastVersion = 806;
        } else if (AbTestSwitch.isVersion080()) {
            lastVersion = 808;
        } else if (AbTestSwitch.isVersion0811()) {
            lastVersion = 812;
        } else if (AbTestSwitch.isVersionLatest()) {
            lastVersion = 808;
        } else if (AbTestSwitch.isVersionNone()) {
            newOrOldApk = 0;
            lastVersion = 800;
        } else if (AbTestSwitch.isVersion20()) {
            lastVersion = 900;
        } else {
            lastVersion = 800;
        }
        LogUtil.d(TAG, "checkAbiStatusIsOk: firstApkVersion = " + newOrOldApk + ", " + lastVersion + ", default = " + defaultValue);
        // Example: a first version of 805 under the 061 switch (threshold 806) takes this branch.
        // Under the 06 switch (threshold 800) the same version falls to the default of 64.
        if (newOrOldApk < lastVersion) {
            return SpHelper.getInt(context, "abi_config", "original_abi", defaultValue ? 32 : -1);
        } else {
            return SpHelper.getInt(context, "abi_config", "original_abi", 64);
        }
    }

    /**
     * Builds a non-cancelable prompt whose text is filled with the current ABI, the other ABI and
     * the app name. The right button downloads the main package for the opposite ABI (the -1
     * argument), and the left one opens the assistant guide. Nothing is shown if the builder
     * returns null or the dialog is already showing.
     */
    public static void showDialogToInstallOriginalApk(Context context) {
        Log.d(TAG, "showDialogToInstallOriginalApk: ");
        String abi = getMainPkgABI();
        String otherAbi = String.valueOf(checkIsAbi64() ? 32 : 64);
        String msg = String.format(context.getString(R.string.abi_change_need_install_other), abi, otherAbi, context.getString(R.string.app_name));
        Dialog install32Dialog = new AlertDialogBuilder.DialogBuilder()
                .setContent(msg)
                .setShowButtons(true)
                .setShowClose(false)
                .setLeftText(context.getString(R.string.ad_about))
                .setRightText(context.getString(R.string.download))
                .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickRight(Dialog dialog) {
                        LogUtil.d(TAG, "onClickRight: ");
                        downloadMainPkg(context, -1);
                    }

                    @Override
                    public void onClickLeft(Dialog dialog) {
                        Intent intent = new Intent(context, AssistantGuideActivity.class);
                        context.startActivity(intent);
                    }
                }).build(context);
        if (install32Dialog != null && !install32Dialog.isShowing()) {
            install32Dialog.setCancelable(false);
            install32Dialog.show();

            // Once this prompt has been shown, the show-once guide flag is cleared, but only while
            // the first-show preference still holds its default of true.
            boolean showGuideOnce = SpHelper.getBoolean(context, "user_phone_info", "show_ffh_icon_guide_once", false);
            boolean isFirstShowGuideAddFfh = SpHelper.getBoolean(context, "user_phone_info", "is_first_show_guide_add_ffh", true);
            if (showGuideOnce && isFirstShowGuideAddFfh) {
                SpHelper.putBoolean(context, "user_phone_info", "show_ffh_icon_guide_once", false);
            }
        }
    }

    /**
     * String form of the process bitness, 64 or 32, used as the first value in the prompt text.
     */
    public static String getMainPkgABI() {
        return String.valueOf(checkIsAbi64() ? 64 : 32);
    }

    /**
     * Checks the network on the calling thread and does the rest on the IO pool. There it resolves
     * the target ABI, asks the server for the matching main package, and reuses a cached base.apk
     * when it is new enough and of the right bitness; otherwise it downloads the package again. A
     * null response or missing data ends the task with nothing shown.
     */
    private static void downloadMainPkg(Context context, int abi32OrAbi64) {
        LogUtil.d(TAG, "downloadMainPkg: " + context + ", " + ProcessInfo.getProcessName() + ", " + Thread.currentThread().getName());
        if (!PhoneInfoUser.isAvailable(context)) {
            ToastUtil.showRes(context, R.string.arm_app_not_connect_network);
            return;
        }
        // Single-element array so the IO lambda can store the resolved ABI. A value of -1 means
        // the opposite of the current process, e.g. 64 inside a 32-bit process.
        final int[] realAbi32Or64 = {abi32OrAbi64};
        ThreadUtil.runIo(() -> {
            if (realAbi32Or64[0] == -1) {
                realAbi32Or64[0] = checkIsAbi64() ? 32 : 64;
            } else {
                realAbi32Or64[0] = abi32OrAbi64;
            }
            MainPkgInfoBean mainPkgInfoBean = ServerApi.fetchMainPkgInfo(context, realAbi32Or64[0]);

            LogUtil.d(TAG, "downloadMainPkg: mainPkgInfoBean = " + mainPkgInfoBean);
            if (mainPkgInfoBean != null && mainPkgInfoBean.getData() != null) {
                MainPkgInfoBean.DataBean data = mainPkgInfoBean.getData();
                String folderPath = ApkStorage.getDownloadDir(context, data.getPkgName());
                final File file = new File(folderPath + "base.apk");
                LogUtil.d(TAG, "downloadMainPkg file exitst = " + file.exists());
                boolean download;
                // The cached file is kept only when its version is at least the server's and its
                // bitness matches the request; download is true when the bitness disagrees.
                // Example: requesting 32 while the cached APK matches 64 sets download to true, so
                // the file is deleted and fetched again.
                if (file.exists()) {
                    int apkVersionWithPath = GameUtil.getApkVersionCode(context, file.getAbsolutePath());
                    boolean is64WithPath = Arm64Manager.isArmMatch64(context, data.getPkgName(), folderPath + "base.apk");
                    if (realAbi32Or64[0] == 64) {
                        download = !is64WithPath;
                    } else {
                        download = is64WithPath;
                    }
                    LogUtil.d(TAG, "downloadMainPkg: apkVersionWithPath = " + apkVersionWithPath + ", " + data.getVerCode() + ", " + download);
                    // Example: a cached version of 500 against server version 501 is deleted and
                    // downloaded again, even when its bitness matches.
                    if (apkVersionWithPath >= Integer.parseInt(data.getVerCode()) && !download) {
                        ApkInstallUtil.install(context, file);
                        return;
                    } else {
                        FileUtil.deleteAll(file);
                    }
                }

                // Downloads into base.apk.tmp and renames the file only after success. A partly
                // written file therefore never sits at the path the reuse check above inspects.
                FileDownloader.download(context.getApplicationContext(), data.getDownload(), new File(file.getAbsolutePath() + ".tmp"), new FileDownloader.DownloadCallback() {
                    private DownloadDialog progressDialog;

                    @Override
                    public void onStart() {
                        progressDialog = new DownloadDialog.Options()
                                .setMessage(context.getString(R.string.downloading_please_wait))
                                .setMax(100)
                                .setProgress(0)
                                .setCancelable(false)
                                .create(context);
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(String s) {
                        LogUtil.d(TAG, "onSuccess: " + s);
                        File file1 = new File(s);
                        if (file1.exists()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ToastUtil.show(context, "下载成功");
                            // An install starts only when the rename works. A failed rename leaves
                            // the temporary file in place and starts no install.
                            boolean success = file1.renameTo(file);
                            LogUtil.d(TAG, "onSuccess: renameTo = " + success);
                            if (success) {
                                ApkInstallUtil.install(context, file);
                            }
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        LogUtil.d(TAG, "onProgress: " + progress);
                        if (progressDialog != null) {
                            progressDialog.updateProgress(progress);
                        }
                    }

                    // On failure the progress dialog is dismissed, and no partial file is moved to
                    // base.apk.
                    @Override
                    public void onFailed(String msg) {
                        LogUtil.d(TAG, "onFailed: " + msg);
                        ToastUtil.show(context, "下载失败");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Answers whether this process runs 64-bit and caches the answer in is64BitForResult. API 23
     * and later ask android.os.Process.is64Bit, API 21–22 call the hidden VMRuntime.is64Bit
     * through reflection, and older versions only check that the ro.product.cpu.abilist64 property
     * is non-empty. Exceptions leave the answer false, and that false is still cached.
     */
    public static boolean is64BitProcess() {
        if (canUseValue) {
            LogUtil.d(TAG, "is64BitProcess: " + is64BitForResult);
            return is64BitForResult;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // This early return skips setting canUseValue, so a null ABI list makes each later
            // call probe again.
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
                    // Reflection reaches the hidden runtime singleton. getRuntime() is static, so
                    // it is invoked with a null receiver, and is64Bit() is then called on the
                    // object it returns.
                    Class serviceClazz = Class.forName("dalvik.system.VMRuntime");
                    Object obj = serviceClazz.getDeclaredMethod("getRuntime").invoke(null);
                    Method getWidth = serviceClazz.getDeclaredMethod("is64Bit");
                    is64BitForResult = (boolean) getWidth.invoke(obj);
                    Log.d(TAG, "is64BitProcess: < M " + is64BitForResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Before API 21 this property describes the device, not the process, and any non-empty
            // value is read as 64-bit.
            String cpuArchList = getStringFromSystemProperties("ro.product.cpu.abilist64");
            LogUtil.d(TAG, "is64BitProcess: " + cpuArchList + ", " + getStringFromSystemProperties("ro.product.cpu.abilist32"));
            if (!TextUtils.isEmpty(cpuArchList)) {
                is64BitForResult = true;
            }
        }
        LogUtil.d(TAG, "is64BitProcess: is64BitForResult = " + is64BitForResult);
        canUseValue = true;
        return is64BitForResult;
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(key, "") through reflection. An unset key,
     * a null result or any reflection failure returns an empty string, which both callers in this
     * class read as not 64-bit.
     */
    public static String getStringFromSystemProperties(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getDeclaredMethod("get", String.class, String.class);
            get.setAccessible(true);
            Object o = get.invoke(null, key, "");
            if (o != null) {
                return (String) o;
            }
        } catch (Exception e) {
            Log.e(TAG, "getStringFromSystemProperties: " + e.getMessage());
        }
        return "";
    }

    /**
     * Defaults: show dialogs, and return early when the stored ABI is already valid.
     */
    public static boolean checkAbiStatusCanUse(Context context){
        return checkAbiStatusCanUse(context, true);
    }

    /**
     * Shows the shared loading dialog when the ABI check applies and either no ABI has been
     * recorded yet (getLastAbi returns -1 with a false default) or checkAbiStatusIsOk fails, and
     * returns whether it showed it. Dismissing it is left to whoever runs the check later; the
     * three-argument checkAbiStatusCanUse dismisses the same LoadingDialog instance.
     */
    public static boolean checkNeedShowLoadingDialog(Context context){
        boolean showDialog = false;
        if (DualaidApkInfo.needAbiCheck(context)) {
            int lastAbi = getLastAbi(context, false);
            Log.d(TAG, "checkNeedShowLoadingDialog: lastAbi = " + lastAbi);
            if (lastAbi == -1 || !checkAbiStatusIsOk(context)) {
                showDialog = true;
            }
        }
        if (showDialog) {
            LoadingDialog loadingDialog = LoadingDialog.getInstance();
            loadingDialog.init(context);
            loadingDialog.show(R.string.dialog_loading);
            return true;
        }
        return false;
    }

    /**
     * Keeps returnIfOk true, so a known and valid ABI returns without scanning apps.
     */
    public static boolean checkAbiStatusCanUse(Context context, boolean needShowDialog) {
        return checkAbiStatusCanUse(context, needShowDialog, true);
    }

    /**
     * Returns true at once for a 64-bit process that needs no ABI check, and also when returnIfOk
     * is set and a recorded ABI passes checkAbiStatusIsOk. If nothing is recorded, it shows the
     * loading dialog, fetches the config on the IO pool and runs realCheck on the serial thread,
     * returning false immediately because the outcome arrives later. If an ABI is recorded, it
     * runs realCheck on the calling thread and returns its value, with a null result counting as
     * false.
     */
    public static boolean checkAbiStatusCanUse(Context context, boolean needShowDialog, boolean returnIfOk) {
        boolean canUse = false;
        if (is64BitProcess() && !DualaidApkInfo.needAbiCheck(context)) {
            return true;
        }

		int lastAbi = getLastAbi(context, false);

		boolean abiStatusIsOk = checkAbiStatusIsOk(context);

		LogUtil.d(TAG, "checkAbiStatusCanUse: vm status = " + GameUtil.isVmReady() + ", lastAbi = " + lastAbi
				+ ", needShowDialog = " + needShowDialog + ", checkAbiStatusIsOk = " + abiStatusIsOk);

		// Passing returnIfOk as false forces realCheck even when the stored ABI looks valid.
		// handleArmNotMatch and handlePkgWithInAssistant do this to re-scan before deciding.
		if (returnIfOk && lastAbi != -1 && abiStatusIsOk) {
			canUse = true;
			Log.d(TAG, "checkAbiStatusCanUse: is OK");
		} else {
			final LoadingDialog[] loadingDialog = {null};
			if (lastAbi == -1) {
				// The loading dialog is posted to the main thread and dismissed later by both
				// outcome branches below.
				ThreadUtil.runOnMain(() -> {
					loadingDialog[0] = LoadingDialog.getInstance();
					loadingDialog[0].init(context);
					loadingDialog[0].show(R.string.dialog_loading);
				});
				LogUtil.d(TAG, "checkAbiStatusCanUse: abiConfigBean = " + getsAbiConfigBean());
				ThreadUtil.runIo(() -> {
					Log.d(TAG, "checkAbiStatusCanUse: 1111111111111111");
					boolean abiConfigFromServer = ServerApi.requestAbiConfig(context, true);
					Log.d(TAG, "checkAbiStatusCanUse: fromServer = " + abiConfigFromServer);
					ThreadUtil.runOnMain(() -> {
						// A successful config fetch leads to a full realCheck on the serial
						// thread. A failed fetch skips the scan and, when dialogs are allowed,
						// offers the main package for the other ABI instead.
						if (abiConfigFromServer) {
							ThreadUtil.runSerial(() -> {
								realCheck(context, needShowDialog);
								ThreadUtil.runOnMain(() -> LoadingDialog.getInstance().dismiss());
							});
						} else {
							LoadingDialog.getInstance().dismiss();
							if (needShowDialog) {
								showDialogToInstallOriginalApk(context);
							}
						}
					});
				});
			} else {
				Boolean abiStatusIsOK = realCheck(context, needShowDialog);
				Log.d(TAG, "checkAbiStatusCanUse: abiStatusIsOk = " + abiStatusIsOK);
				// The loading dialog may have been shown by checkNeedShowLoadingDialog, so it is
				// dismissed here even though this branch never showed it.
				ThreadUtil.runOnMain(() -> LoadingDialog.getInstance().dismiss());
				if (abiStatusIsOK != null) {
					canUse = abiStatusIsOK;
				}
			}
		}
        return canUse;
    }

    /**
     * Scans every app the user has added and settles the ABI status. If the VM is not ready it
     * returns false, and on a 32-bit phone it returns true without a scan. On a 64-bit phone each
     * app is sorted as 64-capable or 32-only, and the stored status then decides the result. When
     * no app is 32-only and the .b64 build is not in use, an empty list records 64 first and a
     * failing status starts showDialogForReInstallApp. In every other case a failing status offers
     * the main package for the other ABI.
     */
    private static Boolean realCheck(Context context, boolean needShowDialog) {
        Boolean abiStatusIsOk = null;
        boolean ptIsLoaded = GameUtil.isVmReady();
        if (!ptIsLoaded) {
            return false;
        }
        if (is64BitPhone(context)) {
            List<GaltenorAppInfo> allAppInfos = getAllAppInfos(context);

            int lastAbi = getLastAbi(context, true);
            boolean usePkg64 = false;
            // The .b64 build only matters when the recorded ABI is 32; for any other value
            // usePkg64 stays false.
            if (lastAbi == 32) {
                usePkg64 = check64BitPkgInstalled(context);
            }
            List<GaltenorAppInfo> pkg32s = new ArrayList<>();
            List<GaltenorAppInfo> pkg64s = new ArrayList<>();
            Log.d(TAG, "realCheck: start for");
            for (GaltenorAppInfo appInfo : allAppInfos) {
                LogUtil.d(TAG, "realCheck: isArm64 = " + appInfo.isArm64()
                        + ", inAssistant = " + appInfo.isInAssistant()
                        + ", " + appInfo.getAppPackageName() + ", appInfo = " + appInfo);
                ApplicationInfo applicationInfo = PackageInfoStore.FakeLocationProvider.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
                LogUtil.d(TAG, "realCheck: downloadStatus = " + appInfo.getDownloadStatus() + ", " + appInfo.getAppPackageName() + ", " + appInfo.getUid() + ", " + applicationInfo);
                String apkPath = appInfo.getPath();
                // Path priority is: the APK the container registered for this uid, then the stored
                // path, then the host-installed APK. An app with none of these on disk is skipped
                // and counted in neither list.
                String realApkPath = GameUtil.getApkPath(applicationInfo);
                if (!TextUtils.isEmpty(realApkPath) && new File(realApkPath).exists()) {
                    apkPath = realApkPath;
                }
                if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
                    Log.d(TAG, "realCheck: get local install apkPath");
                    apkPath = GameUtil.getInstalledApkPath(context, appInfo.getAppPackageName());
                    if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
                        Log.e(TAG, "realCheck: apkPath " + apkPath + " is error");
                        continue;
                    }
                }
                int apkVersionWithRealPath = GameUtil.getApkVersionCode(context, apkPath);
                int apkVersion = GameUtil.getVersionCode(context, appInfo.getAppPackageName());
                LogUtil.d(TAG, "realCheck: apkVersion = " + apkVersion + ", apkVersionWithPath = " + apkVersionWithRealPath);
                boolean abiPkg = false;
                // If the host-installed version is at least that of the chosen APK, the installed
                // package itself is asked whether it supports 64-bit. Otherwise the older
                // installed copy is not used for that answer.
                if (apkVersion >= apkVersionWithRealPath) {
                    abiPkg = Arm64Manager.isSupport64(context, appInfo.getAppPackageName(), null);
                }
                // Fallback order: a server pkg64 entry whose version is at least the APK's marks
                // the app as 64-capable without opening the file; otherwise the APK file at
                // apkPath is inspected. Example: an APK at version 120 with server version 130
                // counts as 64-capable. A non-numeric server version is ignored and leaves the
                // value at 0.
                if (!abiPkg) {
                    AbiConfigBean abiConfigBean = getsAbiConfigBean();
                    if (abiConfigBean != null) {
                        List<AbiConfigBean.DataBean.PkgBean> pkg64List = abiConfigBean.getData().getPkg64List();
                        int apkVersionInServer = 0;
                        if (pkg64List != null && pkg64List.size() > 0) {
                            for (AbiConfigBean.DataBean.PkgBean pkgBean : pkg64List) {
                                if (TextUtils.equals(pkgBean.getPkg(), appInfo.getAppPackageName())
                                        && TextUtils.isDigitsOnly(pkgBean.getVer())) {
                                    apkVersionInServer = Integer.parseInt(pkgBean.getVer());
                                    break;
                                }
                            }
                        }
                        LogUtil.d(TAG, "realCheck: apkVersionInServer = " + apkVersionInServer + ", " + apkVersionWithRealPath);
                        if (apkVersionInServer >= apkVersionWithRealPath) {
                            abiPkg = true;
                        } else {
                            abiPkg = Arm64Manager.isSupport64(context, appInfo.getAppPackageName(), apkPath);
                        }
                    } else {
                        abiPkg = Arm64Manager.isSupport64(context, appInfo.getAppPackageName(), apkPath);
                    }
                }
                Log.d(TAG, "realCheck: " + appInfo.getAppPackageName() + ", " + appInfo.getUid() + ", checkSupport64 = " + abiPkg);
                if (abiPkg) {
                    pkg64s.add(appInfo);
                } else {
                    pkg32s.add(appInfo);
                }
            }
            Log.d(TAG, "realCheck: end for pkg64 = " + pkg64s.size() + ", pkg32 = " + pkg32s.size() + ", usePkg64 = " + usePkg64 + ", abi64 = " + true);

            // Reached when the .b64 build is not in use and no app is 32-only. With no apps at
            // all, 64 is recorded so that checkAbiStatusIsOk below can pass. With 64-capable apps
            // and a failing status, showDialogForReInstallApp reinstalls the matching apps outside
            // the assistant.
            if (!usePkg64 && pkg32s.size() == 0 && pkg64s.size() >= 0) {
                if (pkg64s.size() == 0) {
                    setCurrentPkgAbi(context);
                }

				boolean dimiss = checkAbiStatusIsOk(context);
				LogUtil.d(TAG, "1 realCheck: can use abi pkg " + dimiss + ", needShowDialog = " + needShowDialog);
                if (pkg64s.size() > 0) {
                    Log.d(TAG, "realCheck: abi = " + true);
                    if (!dimiss && needShowDialog) {
                        showDialogForReInstallApp(context);
                    }
                }
                abiStatusIsOk = dimiss;
            } else {

				// Either some app is 32-only or the .b64 build is in use. The status is read as
				// stored, and a failing status offers the main package for the other ABI on the
				// main thread.
				boolean dimiss = checkAbiStatusIsOk(context);
				LogUtil.d(TAG, "2 realCheck: can use abi pkg " + dimiss);
                if (!dimiss && needShowDialog) {
                    ThreadUtil.runOnMain(() -> {
                        showDialogToInstallOriginalApk(context);
                    });
                }
                abiStatusIsOk = dimiss;
            }
        } else {
            abiStatusIsOk = true;
        }
        return abiStatusIsOk;
    }

    /**
     * Concatenates the main list (-1), the list for key 1, and one list per clone index from 1 to
     * cloneCount, without removing duplicates, so a package appears once for each place it was
     * added. Example: two clones mean four getAppList calls.
     */
    public static List<GaltenorAppInfo> getAllAppInfos(Context context) {
        List<GaltenorAppInfo> appInfos = new ArrayList<>();
        ArrayList<GaltenorAppInfo> mains = InitialData.getInstance(context).getAppList(-1);
        ArrayList<GaltenorAppInfo> minors = InitialData.getInstance(context).getAppList(1);

        appInfos.addAll(mains);
        appInfos.addAll(minors);

        int cloneCount = ApkInstaller.getCloneCount(context);
        for (int i = 1; i <= cloneCount; i++) {
            appInfos.addAll(InitialData.getInstance(context).getAppList(-1, i));
        }
        return appInfos;
    }

    /**
     * Despite its name, this shows only the loading dialog. On the serial thread it reinstalls
     * apps outside the assistant: those whose host-installed APK now matches this process's
     * architecture and that are not flagged arm64 or safe. Each success rewrites the list entry to
     * point at the host APK. At the end the one-shot refresh callback runs and the loading dialog
     * is dismissed on the main thread. Nothing runs if the context's activity is unusable or the
     * app list is empty.
     */
    private static void showDialogForReInstallApp(Context context) {
        ThreadUtil.runSerial(() -> {
            if (!ActivityUtil.isUsable(context)) {
                Log.d(TAG, "showDialogForReInstallApp: activity not can use");
                return;
            }

            List<GaltenorAppInfo> appInfos = getAllAppInfos(context);
            if (appInfos != null && appInfos.size() > 0) {
                final LoadingDialog[] loadingDialog = {null};
                ThreadUtil.runOnMain(() -> {
                    loadingDialog[0] = LoadingDialog.getInstance();
                    loadingDialog[0].init(context);
                    loadingDialog[0].show(R.string.dialog_loading);
                });
                for (GaltenorAppInfo appInfo : appInfos) {
                    boolean armMatch = Arm64Manager.isArmMatch(context, appInfo.getAppPackageName());
                    LogUtil.d(TAG, "showDialogForReInstallApp app gameType = " + appInfo.getType() + ", " + appInfo.isImportFromSdCard() +
                            ", armMatch = " + armMatch + ", " + appInfo);
                    boolean abi64 = false;
                    // An empty game type becomes -1, which is the type value passed to
                    // existsInAppList below.
                    String type = TextUtils.isEmpty(appInfo.getGameType()) ? "-1" : appInfo.getGameType();

                    if (armMatch && !appInfo.isArm64()) {
                        boolean safeApp = appInfo.getSafe();
                        if (safeApp) {
                            continue;
                        }
                        String apkDownloadPath = GameUtil.getInstalledApkPath(context, appInfo.getAppPackageName());
                        abi64 = true;
                        // When the stored path contains this app's package name and that inner APK
                        // is newer than the host-installed one, the reinstall goes ahead only if
                        // the inner APK also matches the architecture. Example: host version 200
                        // and a non-matching inner version 210 give abi64 false, so the app is
                        // skipped.
                        if (appInfo.getPath() != null && appInfo.getPath().contains(context.getPackageName())
                                && new File(appInfo.getPath()).exists()) {
                            int apkVersionInData = GameUtil.getApkVersionCode(context, appInfo.getPath());
                            int apkVersion = GameUtil.getApkVersionCode(context, apkDownloadPath);
                            Log.d(TAG, "showDialogForReInstallApp: apkVersion = " + apkVersion + ", apkVersionInData = " + apkVersionInData);
                            if (apkVersion < apkVersionInData) {
                                boolean checkArmMatch = Arm64Manager.checkArmMatch(context, appInfo.getAppPackageName(), appInfo.getPath());
                                Log.d(TAG, "showDialogForReInstallApp: checkArmMatch = " + checkArmMatch);
                                abi64 = checkArmMatch;
                            }
                        }
                        if (!abi64) {
                            Log.d(TAG, "showDialogForReInstallApp: continue = " + appInfo.getAppPackageName());
                            continue;
                        }
                        // The reinstall uses the host-installed APK, even when the inner APK was
                        // the one checked above.
                        boolean installSuccess = new ApkInstaller.InstallRequestBuilder()
                                .setApkPath(apkDownloadPath)
                                .setUid(appInfo.getUid())
                                .setReinstall(true)
                                .setForce(true)
                                .install(context);
                        if (installSuccess) {
                            GameUtil.getInstance().refreshPackage(context, appInfo.getAppPackageName(), appInfo.getUid(), false);
                            AppListUtil appListUtil = AppListUtil.getInstance();
                            boolean localExists = false;
                            localExists = appListUtil.existsInAppList(appInfo.getAppPackageName(), Integer.parseInt(type), 0, appInfo.getUid());
                            LogUtil.d(TAG, "showDialogForReInstallApp: existsInAppList = " + localExists + ", " + appInfo);
                            // The in-memory appInfo is updated for every success, but the list
                            // file only when an entry for that package, type and uid already
                            // exists.
                            appInfo.setInAssistant(false);
                            appInfo.setImportFromSdCard(false);
                            appInfo.setPath(apkDownloadPath);
                            if (localExists) {
                                Map<String, String> fileMap = new HashMap<>();
                                fileMap.put("savepath", apkDownloadPath);
                                fileMap.put("dstatus", String.valueOf(1));
                                fileMap.put("importFromSdCard", String.valueOf(false));
                                fileMap.put("inAssistant", String.valueOf(false));
                                LogUtil.d(TAG, "showDialogForReInstallApp: editAppListFileDetail = "
                                        + appListUtil.editAppListFileDetail("", appInfo.getAppPackageName(), fileMap,
                                        appListUtil.getListFile(appInfo.getUid()), true));
                            }
                        }
                    }
                }

                // The refresh callback fires at most once and is then cleared, so a new caller
                // must register again with setCallBackForReFreshAppInfo.
                ThreadUtil.runOnMain(() -> {
                    if (sCallBackForReFreshAppInfo != null) {
                        sCallBackForReFreshAppInfo.onRefresh();
                        sCallBackForReFreshAppInfo = null;
                    }
                    if (loadingDialog[0] != null) {
                        loadingDialog[0].dismiss();
                    }
                });
            }
        });
    }

    /**
     * One-shot listener that callers set and that the end of showDialogForReInstallApp consumes.
     */
    private static AppInfoRefreshCallback sCallBackForReFreshAppInfo;

    public static void setCallBackForReFreshAppInfo(AppInfoRefreshCallback appInfoRefreshCallback) {
        sCallBackForReFreshAppInfo = appInfoRefreshCallback;
    }

    public interface AppInfoRefreshCallback {
        void onRefresh();
    }

    /**
     * Applies to one hard-coded package only. Under dataDir/<fixed dir>/[uid/]<package>/files/ it
     * removes entries whose names begin with DecRawsoLib. The uid segment is added only when uid >
     * 0; for example, uid 3 puts a /3 segment before the package name.
     */
    public static void checkNeedDeleteFTalk(String pkgName, int uid, Context context) {
        if (TextUtils.equals(pkgName, "com.ifreetalk.ftalk")) {
            StringBuilder builder = new StringBuilder();
            builder.append(context.getApplicationInfo().dataDir).append(File.separator).append("nm3hcoj").append(uid > 0 ? File.separator + uid : "")
                    .append(File.separator).append("com.ifreetalk.ftalk").append(File.separator)
                    .append("files/");
            File rawsoDecFile = new File(builder.toString());
            Log.d(TAG, "派派 : " + rawsoDecFile.exists() + ", " + rawsoDecFile.getAbsolutePath());
            if (rawsoDecFile.exists()) {
                deleteAllDecRawsoLib(rawsoDecFile);
            }
        }
    }

    /**
     * Deletes only the direct children named DecRawsoLib*, through FileUtil.deleteAll. A
     * non-directory argument or an empty listing does nothing.
     */
    private static void deleteAllDecRawsoLib(File file) {
        if (file.isDirectory()) {
            if (file != null && file.exists()) {
                File[] decFiles = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith("DecRawsoLib");
                    }
                });

                if (decFiles != null && decFiles.length > 0) {
                    for (File decFile : decFiles) {
                        FileUtil.deleteAll(decFile);
                        LogUtil.d(TAG, "deleteAllDecRawsoLib: " + decFile.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Walks the tree recursively and deletes each regular file ending in .so, leaving directories
     * and other files in place.
     */
    private static void deleteAllSoFile(File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File file1 : files) {
                    deleteAllSoFile(file1);
                }
            } else {
                if (file.getName().endsWith(".so")) {
                    FileUtil.deleteAll(file);
                    LogUtil.d(TAG, "deleteAllSoFile: " + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Treats the phone as 64-bit when the .b32 companion is present. Presence means a cached
     * PackageInfo with its installed APK on disk, or, when there is no cache entry, a stored
     * assistant record that names .b32 with a positive version. Only without such evidence does it
     * read ro.product.cpu.abilist64, where any non-empty value means 64-bit.
     */
    public static boolean is64BitPhone(Context context) {
        String pkgName = context.getPackageName();
        String name32 = pkgName + ".b32";

        boolean has32Installed = false;
        PackageInfo packageInfo = PackageManagerHelper.getCachedPackageInfo(context, name32);
        LogUtil.d(TAG, "is64BitPhone: packageInfo = " + packageInfo);
        if (packageInfo != null) {
            String apkDownloadPath = GameUtil.getInstalledApkPath(context, name32);
            if (!TextUtils.isEmpty(apkDownloadPath) && new File(apkDownloadPath).exists()) {
                has32Installed = true;
            }
        } else {
            int assistantVer = SpHelper.getInt(context, "abi_config", "assistant_apk_ver", 0);
            String assistantPkgName = SpHelper.getString(context, "abi_config", "assistant_pkg_name", "");
            LogUtil.d(TAG, "is64BitPhone: assistantVer = " + assistantVer + ", " + assistantPkgName);
            if (assistantVer > 0 && TextUtils.equals(name32, assistantPkgName)) {
                has32Installed = true;
            }
        }
        LogUtil.d(TAG, "is64BitPhone: hasInstall32 = " + has32Installed);
        boolean is64Phone = false;
        if (!has32Installed) {
            String cpuAbi64 = getStringFromSystemProperties("ro.product.cpu.abilist64");
            LogUtil.d(TAG, "is64BitPhone: abi64 = " + cpuAbi64);
            is64Phone = !TextUtils.isEmpty(cpuAbi64) ? true : false;
        } else {
            is64Phone = true;
        }
        LogUtil.d(TAG, "is64BitPhone: " + is64Phone);
        return is64Phone;
    }

    /**
     * Suggests the 64-bit main package. The checkbox writes suggest_update_64 on every change, the
     * right button downloads the 64-bit build, and the left button does nothing.
     */
    private static void showDialogToInstall64MainApk(Context context) {
        String msg = String.format(context.getString(R.string.suggest_install_main_64), context.getString(R.string.app_name));
        Dialog dialog = new AlertDialogBuilder.DialogBuilder().setContent((CharSequence) msg)
                .setShowButtons(true)
                .setShowClose(true)
                .setRightText(context.getString(R.string.download))
                .setShowCheckBox(true)
                .setCheckedChangeListener(new AlertDialogBuilder.CheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        SpHelper.putBoolean(context, "abi_config", "suggest_update_64", isChecked);
                    }
                })
                .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickRight(Dialog dialog) {
                        LogUtil.d(TAG, "onClickRight: ");
                        downloadMainPkg(context, 64);
                    }

                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }
                }).build(context);
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Installs the assistant from a cached APK when it is valid and downloads it otherwise. A
     * cached file older than the server's ver_code is deleted. One at least as new is kept only if
     * its MD5 matches the server's, compared case-insensitively. A null bean or missing data shows
     * the server-error toast.
     */
    public static void downloadAssistantPkg(Context context, AssistantInfoBean assistantInfoBean) {
        Log.d(TAG, "downloadAssistantPkg: ");
        if (assistantInfoBean != null && assistantInfoBean.getData() != null) {
            AssistantInfoBean.DataBean assistantInfo = assistantInfoBean.getData();
            String savePath = ApkStorage.getDownloadDir(context, getAssistantPkgName(context));
            String apkDownloadPath = savePath + getAssistantPkgName(context) + ".apk";
            File apkFile = new File(apkDownloadPath);
            boolean download = true;
            if (apkFile.exists()) {
                int apkVersion = GameUtil.getApkVersionCode(context, apkDownloadPath);
                // Example: a cached version of 10 against ver_code 12 deletes the file and
                // downloads again; a version of 12 or more moves on to the MD5 check.
                if (apkVersion < Integer.parseInt(assistantInfo.getVer_code())) {
                    FileUtil.deleteAll(apkFile);

                } else {
                    boolean md5File = false;
                    // If hashing throws, md5File stays false: the file is not deleted, but a new
                    // download still starts.
                    try {
                        md5File = Md5Util.getFileMd5(apkFile).equalsIgnoreCase(assistantInfoBean.getData().getMd5());
                        if (!md5File) {
                            FileUtil.deleteAll(apkFile);
                            Log.e(TAG, "downloadAssistantPkg: md5 different");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    download = !md5File;
                }
            }

            if (!download) {
                ApkInstallUtil.install(context, apkFile);
            } else {
                BiStatistics.onAssistantDownloadStart(context);
                FileDownloader.download(context.getApplicationContext(), assistantInfo.getDown_url(), new File(apkDownloadPath + ".tmp"), new FileDownloader.DownloadCallback() {
                    private DownloadDialog progressDialog;

                    @Override
                    public void onStart() {
                        progressDialog = new DownloadDialog.Options()
                                .setMessage(context.getString(R.string.downloading_please_wait))
                                .setMax(100)
                                .setProgress(0)
                                .setCancelable(false)
                                .create(context);
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(String s) {
                        LogUtil.d(TAG, "onSuccess: " + s);
                        File file1 = new File(s);
                        if (file1.exists()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            BiStatistics.onAssistantDownloadSuccess(context);
                            ToastUtil.show(context, "下载成功");
                            boolean renameSuccess = file1.renameTo(apkFile);
                            LogUtil.d(TAG, "onSuccess: renameTo = " + renameSuccess);
                            if (renameSuccess) {
                                // The start time is written with the commit variant before the
                                // installer runs. This lets checkAssistantPkgInstalled's
                                // five-minute window find the new package before the cache knows
                                // about it.
                                SpHelper.putLongCommit(context, "abi_config", "assistant_start_install_time", System.currentTimeMillis(), true);
                                ApkInstallUtil.install(context, apkFile);
                            }
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        LogUtil.d(TAG, "onProgress: " + progress);
                        if (progressDialog != null) {
                            progressDialog.updateProgress(progress);
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        LogUtil.d(TAG, "onFailed: " + msg);
                        ToastUtil.show(context, "下载失败");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        } else {
            ToastUtil.showRes(context, R.string.server_exception);
        }
    }

    /**
     * Shows the single download-or-update-assistant dialog. update only chooses the text. The
     * right button's label comes from the A/B switch, and the isVersion20 switch also adds a title
     * and a close button. Pressing the right button requires a network and dismisses the dialog,
     * then downloads using the cached assistant info or fetches that info first on the IO pool and
     * downloads on the main thread. A failed fetch or empty result shows nothing. appInfo must be
     * non-null for the analytics call made after showing.
     */
    public static void showDialogForInstallAssistantPkg(Context context, boolean update, GaltenorAppInfo appInfo) {
        Log.d(TAG, "showDialogForInstallAssistantPkg: " + update);
        String contentThough = context.getString(update ? R.string.content_for_update_assistant : R.string.content_for_download_assistant);
        String content = String.format(contentThough, checkIsAbi64() ? "32" : "64");
        String leftText = context.getString(R.string.data_move_ignore);
        int installResId = R.string.download;
        boolean checkBox = false;
        String checkText = "";
        if (AbTestSwitch.isVersion080()) {
            installResId = R.string.install;
        } else if (AbTestSwitch.isVersionLatest() || AbTestSwitch.isVersion0811()) {
            installResId = R.string.update_yes;
        } else if (AbTestSwitch.isVersion20()) {
            checkBox = true;
            checkText = context.getResources().getString(R.string.dualaid_launch_notice);
            installResId = R.string.download_update;
        }
        String rightText = context.getString(installResId);

        // Under isVersion061 the right button's label is replaced by the formatted update string,
        // and further down the same string becomes a coloured title.
        if (AbTestSwitch.isVersion061()) {
            rightText = String.format(context.getString(R.string.update_assistant_apk), checkIsAbi64() ? "32" : "64");
        }

        AlertDialogBuilder.DialogBuilder dialogBuilder = new AlertDialogBuilder.DialogBuilder()
                .setTitle(checkText)
                .setContent(content)
                .setShowButtons(true)
                .setShowClose(checkBox).setLeftText(leftText)
                .setRightText(rightText)
                .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (!PhoneInfoUser.isAvailable(context)) {
                            ToastUtil.showRes(context, R.string.arm_app_not_connect_network);
                            return;
                        }

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Array holder so the IO lambda can store the freshly parsed bean.
                        final AssistantInfoBean[] assistantInfoBean = {getAssistantInfoBean()};
                        LogUtil.d(TAG, "onClickRight: assistantInfoBean = " + assistantInfoBean[0]);
                        if (assistantInfoBean[0] == null) {
                            ThreadUtil.runIo(() -> {
                                boolean assistantInfoFetchSuccess = ServerApi.fetchAssistantInfo(ContextHolder.getContext());
                                if (assistantInfoFetchSuccess) {
                                    assistantInfoBean[0] = getAssistantInfoBean();
                                    if (assistantInfoBean[0] != null) {
                                        ThreadUtil.runOnMain(() -> downloadAssistantPkg(context, assistantInfoBean[0]));
                                    }
                                }
                            });
                        } else {
                            downloadAssistantPkg(context, assistantInfoBean[0]);
                        }
                    }
                });
        // A dialog still showing from an earlier call is dismissed first, so at most one stays on
        // screen. Any exception from dismissing is only printed.
        try {
            if (sInstallAssistantDialog != null && sInstallAssistantDialog.isShowing()) {
                sInstallAssistantDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AbTestSwitch.isVersion061()) {
            int colorResId = R.color.color_333333;
            String content1 = String.format(context.getString(R.string.update_assistant_apk), checkIsAbi64() ? "32" : "64");
            dialogBuilder.setTitle(content1);
            dialogBuilder.setTitleColor(colorResId);
        }

        sInstallAssistantDialog = dialogBuilder.build(context);

        if (sInstallAssistantDialog != null && !sInstallAssistantDialog.isShowing()) {
            // Clears the static only if the dismissed dialog is still the stored one, so closing
            // an old dialog cannot drop the reference to a newer one.
            sInstallAssistantDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (sInstallAssistantDialog == dialog) {
                        sInstallAssistantDialog = null;
                    }
                }
            });
            sInstallAssistantDialog.setCanceledOnTouchOutside(false);
            sInstallAssistantDialog.show();
            BiStatistics.onInstallAssistantDialogShow(context, appInfo.getAppPackageName(), appInfo.getUid());
            // Registers a cleanup task for this context that dismisses the dialog and drops the
            // static reference, so the static no longer holds the dialog once cleanup has run.
            CleanupScheduler.add(new CleanupTask(context) {
                @Override
                public void onCleanup() {
                    try {
                        if (sInstallAssistantDialog != null && sInstallAssistantDialog.isShowing()) {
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
     * Shows the single start-assistant permission dialog with a don't-remind checkbox and returns
     * it. mStartAssistantPkgPermissionNotRemind is reset first; in handleArmNotMatch the checked
     * listener updates it and the right click persists it. A previous dialog is dismissed before
     * the new one is built, and the return value is whatever the builder produced, possibly null.
     */
    public static Dialog showDialogForStartAssistantPkg(Context context, GaltenorAppInfo appInfo, AlertDialogBuilder.DialogClickListener dialogClickListener, AlertDialogBuilder.CheckedChangeListener checkedChangeListener) {
        mStartAssistantPkgPermissionNotRemind = false;
        Log.d(TAG, "showDialogForStartAssistantPkg: " + context);
        String content = String.format(context.getString(R.string.content_for_start_assistant), checkIsAbi64() ? "32" : "64");
        String leftText = context.getString(R.string.forbid);
        String checkText = "";

        if (AbTestSwitch.isVersion20()) {
            checkText = context.getResources().getString(R.string.dualaid_launch_notice);
        }

        String rightText = context.getString(R.string.grant);
        AlertDialogBuilder.DialogBuilder dialogBuilder = new AlertDialogBuilder.DialogBuilder()
                .setTitle(checkText)
                .setContent(content)
                .setShowButtons(true)
                .setLeftText(leftText)
                .setRightText(rightText)
                .setShowCheckBox(true)
                .setCheckText(context.getString(R.string.not_remind_and_agree))
                .setCheckedChangeListener(checkedChangeListener)
                .setClickListener(dialogClickListener);
        try {
            if (sStartAssistantDialog != null && sStartAssistantDialog.isShowing()) {
                sStartAssistantDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sStartAssistantDialog = dialogBuilder.build(context);

        if (sStartAssistantDialog != null && !sStartAssistantDialog.isShowing()) {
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
            BiStatistics.onStartAssistantDialogShow(context, appInfo.getAppPackageName(), appInfo.getUid());
            CleanupScheduler.add(new CleanupTask(context) {
                @Override
                public void onCleanup() {
                    try {
                        if (sStartAssistantDialog != null && sStartAssistantDialog.isShowing()) {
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
     * Makes sure a valid base.apk for pkgBean is in the download directory, then runs
     * afterRunnable once the file is usable or a download has ended. An existing file is checked
     * on the serial thread behind the loading dialog. If it is older than pkgBean's version or its
     * MD5 differs, it is deleted and downloaded again; an MD5 error keeps the file but still
     * downloads. With no file, the download starts directly from the caller's thread.
     */
    public static void showDialogFordownloadMultiApk(Context context, AbiConfigBean.DataBean.PkgBean pkgBean, Runnable afterRunnable) {
		String folderPath = ApkStorage.getDownloadDir(context, pkgBean.getPkg());
		String apkDownLoadPath = folderPath + "base.apk";
		File apkFile = new File(apkDownLoadPath);
		Log.d(TAG, "showDialogFordownloadMultiApk: apkDownLoadPath = " + apkDownLoadPath + (apkFile.exists() ? " eixsts." : " not exists."));
		LogUtil.d(TAG, "showDialogFordownloadMultiApk: " + pkgBean);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				realDownLoadApk(context, pkgBean, afterRunnable, apkFile);
			}
		};

		if (apkFile.exists()) {
			final LoadingDialog progressDialogUtil = LoadingDialog.getInstance();
			progressDialogUtil.init(context);
			progressDialogUtil.show(R.string.dialog_loading);
			ThreadUtil.runSerial(() -> {
				int apkVersionWithRealPath = GameUtil.getApkVersionCode(context, apkFile.getAbsolutePath());
				Log.d(TAG, "showDialogFordownloadMultiApk: " + apkVersionWithRealPath + ", " + pkgBean.getVer());
				// Example: a cached version of 100 against server version 105 is deleted and
				// fetched again, while 105 or higher moves on to the MD5 check.
				if (apkVersionWithRealPath < Integer.parseInt(pkgBean.getVer())) {
					FileUtil.deleteAll(apkFile);
					Log.d(TAG, "showDialogFordownloadMultiApk: deleteAll " + apkFile.getAbsolutePath());
					ThreadUtil.runOnMain(() -> progressDialogUtil.dismiss());
					runnable.run();
				} else {
					boolean same = false;
					try {
						same = Md5Util.getFileMd5(apkFile).equalsIgnoreCase(pkgBean.getMd5());
						if (!same) {
							FileUtil.deleteAll(apkFile);
							Log.e(TAG, "showDialogFordownloadMultiApk: md5 different");
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.d(TAG, "showDialogFordownloadMultiApk: apkIsOk = " + same);
					ThreadUtil.runOnMain(() -> progressDialogUtil.dismiss());
					if (same) {
						if (afterRunnable != null) {
							ThreadUtil.runOnMain(() -> afterRunnable.run());
						}
					} else {
						runnable.run();
					}
				}
			});
		} else {
			runnable.run();
		}
	}

    private static void realDownLoadApk(Context context, AbiConfigBean.DataBean.PkgBean pkgBean, Runnable afterRunnable, File apkFile) {
        boolean suc = PhoneInfoUser.isAvailable(context);
        Log.d(TAG, "realDownLoadApk: " + suc);
        if (!suc) {
            ToastUtil.showRes(context, R.string.arm_app_not_connect_network);
            return;
        }

        FileDownloader.download(context.getApplicationContext(), pkgBean.getDown_url(), new File(apkFile.getAbsolutePath() + ".tmp"), new FileDownloader.DownloadCallback() {
			private DownloadDialog progressDialog;

            @Override
            public void onStart() {
                LogUtil.d(TAG, "onStart: ");
                progressDialog = new DownloadDialog.Options()
                        .setMessage(context.getString(R.string.downloading_please_wait))
                        .setMax(100)
                        .setProgress(0)
                        .setCancelable(false)
                        .create(context);
                progressDialog.show();
            }

            @Override
            public void onSuccess(String s) {
                LogUtil.d(TAG, "onSuccess: " + s);
                File file1 = new File(s);
                if (file1.exists()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showRes(context, R.string.download_success);
                    boolean success = file1.renameTo(new File(apkFile.getAbsolutePath()));
                    LogUtil.d(TAG, "onSuccess: renameTo = " + success);
                    if (success) {
                        if (afterRunnable != null) {
                            afterRunnable.run();
                        }
                    }
                }
            }

            @Override
            public void onProgress(int progress) {
                LogUtil.d(TAG, "onProgress: " + progress);
                if (progressDialog != null) {
                    progressDialog.updateProgress(progress);
                }
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.d(TAG, "onFailed: " + msg);
                ToastUtil.showRes(context, R.string.ds_error_dload_failed);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (afterRunnable != null) {
                    afterRunnable.run();
                }
            }
        });
    }

    /**
     * Decides whether the app can run in this process's architecture. For an app whose APK lives
     * in this app's storage, it compares the host-installed version with the inner APK's version.
     * If the host is older, it checks the inner APK; if equal, it checks the inner APK and then
     * the host one; if the host is newer, it checks the host APK. Other apps are checked against
     * the host-installed APK. Both paths then pass through handle32BitMaster.
     */
    public static boolean isArmMatch(Context context, GaltenorAppInfo appInfo) {
        String apkDownloadPath = GameUtil.getInstalledApkPath(context, appInfo.getAppPackageName());
        String packageName = appInfo.getAppPackageName();
        ApplicationInfo applicationInfo = PackageInfoStore.FakeLocationProvider.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
        boolean armMatch;
        if (isDataApkInstall(context, appInfo)) {
            String apkPath = appInfo.getPath();
            String realPath = GameUtil.getApkPath(applicationInfo);
            Log.d(TAG, "isArmMatch sourceDir : " + realPath + ", path = " + apkPath);
            // The container's registered APK path takes precedence over the stored path whenever
            // it exists on disk.
            if (!TextUtils.isEmpty(realPath) && new File(realPath).exists()) {
                apkPath = realPath;
            }
            Log.d(TAG, "isArmMatch: path = " + apkPath);
            int apkVersion = GameUtil.getApkVersionCode(context, apkDownloadPath);
            int apkVersionInSdcard = GameUtil.getApkVersionCode(context, apkPath);
            Log.d(TAG, "isArmMatch: " + apkVersion + ", " + apkVersionInSdcard);
            if (apkVersion < apkVersionInSdcard) {
                armMatch = Arm64Manager.checkArmMatch(context, packageName, apkPath);
            } else if (apkVersion == apkVersionInSdcard) {
                Log.d(TAG, "isArmMatch: ==");
                armMatch = Arm64Manager.checkArmMatch(context, packageName, apkPath);
                if (!armMatch) {
                    armMatch = Arm64Manager.checkArmMatch(context, packageName, apkDownloadPath);
                }
            } else {
                armMatch = Arm64Manager.checkArmMatch(context, packageName, apkDownloadPath);
            }
            armMatch = handle32BitMaster(context, appInfo, apkDownloadPath, armMatch, packageName, applicationInfo);
        } else {
            Log.d(TAG, "isArmMatch: normal " + apkDownloadPath);
            // For one hard-coded package, a missing host install means no match immediately,
            // skipping the 32-bit override.
            if (TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm") && (TextUtils.isEmpty(apkDownloadPath) || !new File(apkDownloadPath).exists())) {
                Log.d(TAG, "isArmMatch: local not install wx");
                return false;
            }
            armMatch = Arm64Manager.checkArmMatch(context, packageName, apkDownloadPath);
            armMatch = handle32BitMaster(context, appInfo, apkDownloadPath, armMatch, packageName, applicationInfo);
        }
        Log.d(TAG, "isArmMatch: " + armMatch);
        return armMatch;
    }

	/**
	 * Applies only in a 32-bit process and only when the check failed. An APK that carries both
	 * 32- and 64-bit libraries, or no native libraries, is accepted as matching if the app is
	 * neither in the assistant nor flagged arm64 and shows any sign of an earlier main-package
	 * install. Those signs are download status 1, a container entry, a stored path that differs
	 * from the host APK, or an existing data directory. Such apps then stay in the 32-bit main
	 * package instead of being steered to the assistant.
	 */
	private static boolean handle32BitMaster(Context context, GaltenorAppInfo appInfo, String apkDownloadPath, boolean armMatch, String packageName, ApplicationInfo applicationInfo) {
		if (!armMatch && !checkIsAbi64()) {
			boolean checkIsArm32_64 = Arm64Manager.isArm32And64(context, packageName, apkDownloadPath);
			boolean checkHasNoSo = Arm64Manager.hasNoNativeLibs(context, packageName, apkDownloadPath);
			Log.d(TAG, "handle32BitMaster: checkIsArm32_64 = " + checkIsArm32_64 + ", checkHasNoSo = " + checkHasNoSo);
			if (checkIsArm32_64 || checkHasNoSo) {
				int downloadStatus = appInfo.getDownloadStatus();
				String dirPath = ApkInstaller.getAppDataDir(context, packageName, appInfo.getUid());
				boolean dirExit = new File(dirPath).exists();
                LogUtil.d(TAG, "handle32BitMaster: downloadStatus = " + downloadStatus + ", applicationInfo = " + applicationInfo +
                        ", isInAssistant = " + appInfo.isInAssistant() + ", isArm64 = " + appInfo.isArm64() +
                        ", path = " + appInfo.getPath() + ", installedApkPath = " + apkDownloadPath + ", dir = " + dirPath + ", exists = " + dirExit);
                if (!appInfo.isInAssistant() && !appInfo.isArm64() && (downloadStatus == 1 || applicationInfo != null
                        || !TextUtils.equals(apkDownloadPath, appInfo.getPath()) || dirExit)) {
                    Log.d(TAG, "handle32BitMaster: 32位主包，abi32+64 / no so应用老版本直接从本地导入到主包中安装了，升级到32位主辅包，应该保持，不要提醒用户安装到辅包中");
                    armMatch = true;
                }
            }
        }
        return armMatch;
    }

    /**
     * Returns true only when the assistant is installed, the app lives in it and showToast is set,
     * after posting the data-migration toast to the main thread. Without showToast it returns
     * false even for an app in the assistant. The container lookup is only logged.
     */
    public static boolean checkAndHanleInAssistant(Context context, GaltenorAppInfo appInfo, boolean showToast, Runnable runAfterChecked) {
        String apkDownloadPath = GameUtil.getInstalledApkPath(context, appInfo.getAppPackageName());
        boolean inAssistant = appInfo.isInAssistant();
        Log.d(TAG, "checkAndHanleInAssistant: " + inAssistant + ", " + showToast + ", " + apkDownloadPath);
        boolean returnVal = false;
        if (checkAssistantPkgInstalled(context) && inAssistant) {
            ApplicationInfo applicationInfo = PackageInfoStore.FakeLocationProvider.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
            Log.d(TAG, "checkAndHanleInAssistant applicationInfo = " + GameUtil.getApkPath(applicationInfo));
            if (showToast) {
                ThreadUtil.runOnMain(() -> {
                    ToastUtil.show(context, context.getResources().getString(R.string.toast_for_use_data_migration));
                });
                returnVal = true;
            }
        }
        return returnVal;
    }

    /**
     * Reinstalls the host-installed APK outside the assistant for the app's uid. On success it
     * marks the app as not in the assistant, rewrites an existing list entry with the host path,
     * and posts runAfterChecked to the main thread. A failed install changes nothing and does not
     * run the callback.
     */
    private static void checkReInstallInAssistant(String apkDownloadPath, GaltenorAppInfo appInfo, Context
            context, Runnable runAfterChecked) {
        boolean reInstall = new ApkInstaller.InstallRequestBuilder()
                .setApkPath(apkDownloadPath)
                .setUid(appInfo.getUid())
                .setReplace(true)
                .setForce(true)
                .install(context);
        LogUtil.d(TAG, "checkAndHanleInAssistant: reInstall = " + reInstall);
        if (reInstall) {
            AppListUtil appListUtil = AppListUtil.getInstance();
            boolean localExists = appListUtil.existsInAppList(appInfo.getAppPackageName(), -1, 0, appInfo.getUid());
            LogUtil.d(TAG, "checkAndHanleInAssistant: existsInAppList = " + localExists);
            appInfo.setInAssistant(false);
            if (localExists) {
                Map<String, String> fileMap = new HashMap<>();
                fileMap.put("savepath", apkDownloadPath);
                fileMap.put("dstatus", String.valueOf(1));
                fileMap.put("importFromSdCard", String.valueOf(false));
                fileMap.put("inAssistant", String.valueOf(false));
                LogUtil.d(TAG, "checkAndHanleInAssistant: editAppListFileDetail = " + appListUtil.editAppListFileDetail("",
                        appInfo.getAppPackageName(), fileMap, appListUtil.getListFile(appInfo.getUid()), true));
            }
            ThreadUtil.runOnMain(runAfterChecked);
        }
    }

    /**
     * Shorthand with isAssistantInstall64 false, which formats the message as 32 then 64.
     */
    public static void showDialogForUpdateApp(Context context, AbiConfigBean.DataBean.PkgBean pkgBean, GaltenorAppInfo appInfo, Runnable
            runnable) {
        showDialogForUpdateApp(context, pkgBean, appInfo, runnable, false);
    }

    /**
     * Prompts the user to reinstall a package from the server config. The two bitness values in
     * the message are swapped to 64 then 32 only when isAssistantInstall64 is set and pkgBean's
     * bit is "0"; every other case shows 32 then 64. Only the right button acts: it dismisses the
     * dialog and hands off to realClickRight.
     */
    public static void showDialogForUpdateApp(Context context, AbiConfigBean.DataBean.PkgBean pkgBean, GaltenorAppInfo appInfo, Runnable
            runnable, boolean isAssistantInstall64) {
        Log.d(TAG, "showDialogForUpdateApp: " + pkgBean + ", " + appInfo + ", forLastAbi = " + isAssistantInstall64);
        String msg = null;
        Integer abi64 = 64;
        Integer abi32 = 32;
        if (isAssistantInstall64) {
            if (TextUtils.equals(pkgBean.getBit(), "0")) {
                msg = String.format(context.getString(R.string.multi_app_need_update), GameUtil.getAppName(context, pkgBean.getPkg()), abi64, abi32);
            } else {
                msg = String.format(context.getString(R.string.multi_app_need_update), GameUtil.getAppName(context, pkgBean.getPkg()), abi32, abi64);
            }
        } else {
            msg = String.format(context.getString(R.string.multi_app_need_update), GameUtil.getAppName(context, pkgBean.getPkg()), abi32, abi64);
        }
        Log.d(TAG, "showDialogForUpdateApp: content = " + msg);
        AlertDialogBuilder.DialogBuilder dialogBuilder = new AlertDialogBuilder.DialogBuilder()
                .setContent(msg)
                .setShowClose(true)
                .setRightText(context.getString(R.string.reinstall))
                .setShowButtons(true)
                .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        realClickRight(context, appInfo, pkgBean, runnable);
                    }
                });
        Dialog dialog = dialogBuilder.build(context);
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            BiStatistics.onUpdateAppDialogShow(context, appInfo.getAppPackageName(), appInfo.getUid());
        }
    }

    /**
     * Installs base.apk from the download directory if it is valid, otherwise downloads it first.
     * FileUtil.deleteIfInvalid removes an invalid file. A remaining file is checked on the serial
     * thread and deleted when its libraries contradict pkgBean's bit (bit "0" with an arm64-only
     * APK, bit "1" with a 32-bit-only one) or its version is below pkgBean's. The app is
     * remembered through setLocalDownloadAppInfo just before each install.
     */
    private static void realClickRight(Context context, GaltenorAppInfo appInfo, AbiConfigBean.DataBean.PkgBean pkgBean, Runnable runnable) {
        String apkDownloadPath = ApkStorage.getDownloadDir(context, pkgBean.getPkg()) + "base.apk";
        final File file = new File(apkDownloadPath);
        Log.d(TAG, "realClickRight: " + apkDownloadPath + ", " + file.exists());
        if (file.exists()) {
            FileUtil.deleteIfInvalid(file);
        }
        if (file.exists()) {
            ThreadUtil.runSerial(() -> {
                boolean ptIsOK = true;
                if (TextUtils.equals(pkgBean.getBit(), "0")) {
                    boolean armMatch = Arm64Manager.isOnlyArm64(context, pkgBean.getPkg(), apkDownloadPath);
                    Log.d(TAG, "realClickRight: isOnlyArm64 = " + armMatch);
                    if (armMatch) {
                        FileUtil.deleteAll(file);
                        ptIsOK = false;
                    }
                } else if (TextUtils.equals(pkgBean.getBit(), "1")) {
                    boolean armMatch = Arm64Manager.isOnly32Bit(context, pkgBean.getPkg(), apkDownloadPath);
                    Log.d(TAG, "realClickRight: isOnlyArm32 = " + armMatch);
                    if (armMatch) {
                        FileUtil.deleteAll(file);
                        ptIsOK = false;
                    }
                }
                int apkVersionWithRealPath = GameUtil.getApkVersionCode(context, apkDownloadPath);
                Log.d(TAG, "realClickRight: apkVersionWithPath = " + apkVersionWithRealPath + ", " + pkgBean.getVer());
                // Example: a file at version 99 against server version 100 is deleted, and the
                // download path is taken.
                if (apkVersionWithRealPath < Integer.parseInt(pkgBean.getVer())) {
                    FileUtil.deleteAll(file);
                    ptIsOK = false;
                }
                Log.d(TAG, "realClickRight: apkCanUse = " + ptIsOK);
                boolean finalPtIsOK = ptIsOK;
                ThreadUtil.runOnMain(() -> {
                    if (finalPtIsOK) {
                        setLocalDownloadAppInfo(appInfo);
                        ApkInstallUtil.install(context, file);
                    } else {
                        BiStatistics.onUpdateAppDownload(context, appInfo.getAppPackageName(), appInfo.getUid());
                        showDialogFordownloadMultiApk(context, pkgBean, () -> {
                            if (file != null && file.exists()) {
                                BiStatistics.onUpdateAppDownloaded(context, appInfo.getAppPackageName(), appInfo.getUid());
                                setLocalDownloadAppInfo(appInfo);
                                ApkInstallUtil.install(context, file);
                            } else {
                                Log.e(TAG, "realClickRight: file not exists");
                            }
                        });
                    }
                });
			});
        } else {
            BiStatistics.onUpdateAppDownload(context, appInfo.getAppPackageName(), appInfo.getUid());
            showDialogFordownloadMultiApk(context, pkgBean, () -> {
                if (file != null && file.exists()) {
                    BiStatistics.onUpdateAppDownloaded(context, appInfo.getAppPackageName(), appInfo.getUid());
                    setLocalDownloadAppInfo(appInfo);
                    ApkInstallUtil.install(context, file);
                } else {
                    Log.e(TAG, "realClickRight: file not exists");
                }
            });
        }
    }

    private static void setLocalDownloadAppInfo(GaltenorAppInfo appInfo) {
        sAppInfo = appInfo;
    }

    /**
     * Called with a package that has just been installed. If it is the remembered local-download
     * app, the method reports it, stores true under download_local_<package>_<uid> in app_info,
     * forgets the app and returns true. Example: package a.b with uid 2 writes
     * download_local_a.b_2. Any other package, or having nothing remembered, returns false.
     */
    public static boolean checkIsLocalDownloadAppInfo(Context context, String appPkg) {
        try {
            if (sAppInfo != null && TextUtils.equals(sAppInfo.getAppPackageName(), appPkg)) {
                int uid = sAppInfo.getUid();
                BiStatistics.onLocalDownloadInstalled(context, sAppInfo.getAppPackageName(), uid);
                SpHelper.putBoolean(context, "app_info", "download_local_" + appPkg + "_" + uid, true);
                sAppInfo = null;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Handles a launch from the main package using the server config's 64 lists (with64Master) or
     * its 32 lists. It returns true whenever it has taken over, including when the activity is
     * unusable or a listed package has no PkgBean. It returns false when the config is missing or
     * does not list the package, which tells callers to fall back to handlePkgWithInAssistant.
     */
    public static boolean handleAbi64InMainPkg(Context context, GaltenorAppInfo appInfo, AbiConfigBean abiConfigBean, Runnable
            runAfterChecked, boolean with64Master) {
        Log.d(TAG, "handleAbi64InMainPkg: " + abiConfigBean + ", \n" + with64Master + ", \n" + appInfo);
        if (!ActivityUtil.isUsable(context)) {
            return true;
        }
        boolean result = false;
        if (abiConfigBean != null && abiConfigBean.getData() != null) {
            List<String> support64Pkgs = with64Master ? abiConfigBean.getData().getSupport64pkg() : abiConfigBean.getData().getSupport32pkg();
            if (support64Pkgs != null && support64Pkgs.contains(appInfo.getAppPackageName())) {
                List<AbiConfigBean.DataBean.PkgBean> pkg64List = with64Master ? abiConfigBean.getData().getPkg64List() : abiConfigBean.getData().getPkg32List();
                if (pkg64List != null) {
                    AbiConfigBean.DataBean.PkgBean pkgBean = null;
                    for (AbiConfigBean.DataBean.PkgBean pkg64 : pkg64List) {
                        if (TextUtils.equals(pkg64.getPkg(), appInfo.getAppPackageName())) {
                            pkgBean = pkg64;
                            break;
                        }
                    }
                    LogUtil.d(TAG, "handleAbi64InMainPkg: pkgBean = " + pkgBean);
                    if (pkgBean != null) {
                        int innerApkVersion = 0;
                        int localApkVersion = 0;
                        boolean needUpdate = false;
                        boolean armMatch = false;
                        // For an APK inside this app's storage, the container path is adopted and
                        // saved on appInfo when it differs. A matching inner APK leaves
                        // localApkVersion at 0, which rules out the update prompt below and leads
                        // to the import check.
                        if (isDataApkInstall(context, appInfo)) {
                            ApplicationInfo applicationInfo = PackageInfoStore.FakeLocationProvider.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
                            String apkPath = appInfo.getPath();
                            String realApkPath = GameUtil.getApkPath(applicationInfo);
                            if (!TextUtils.isEmpty(realApkPath) && new File(realApkPath).exists() && !TextUtils.equals(apkPath, realApkPath)) {
                                apkPath = realApkPath;
                                appInfo.setPath(apkPath);
                            }
                            String path = apkPath;
                            armMatch = Arm64Manager.checkArmMatch(context, appInfo.getAppPackageName(), path);
                            if (armMatch) {
                                innerApkVersion = GameUtil.getApkVersionCode(context, appInfo.getPath());
                            } else {
                                localApkVersion = GameUtil.getVersionCode(context, appInfo.getAppPackageName());
                            }
                        } else {
                            localApkVersion = GameUtil.getVersionCode(context, appInfo.getAppPackageName());
                        }
                        int serverApkVersion = Integer.parseInt(pkgBean.getVer());
                        // An update is offered when the app is installed on the device at a
                        // version no newer than the server's and, for the 32 lists, no copy of it
                        // is in the assistant. Example: installed 150 with server 150 gives true;
                        // installed 0 (not on the device) gives false.
                        needUpdate = localApkVersion > 0 && localApkVersion <= serverApkVersion && (with64Master || !checkHasInstallInAssistant(context, appInfo));
                        LogUtil.d(TAG, "handleAbi64InMainPkg: innerApkVersion = " + innerApkVersion
                                + ", serverApkVersion = " + serverApkVersion + ", localApkVersion = " + localApkVersion
                                + ", importFromSdcard = " + appInfo.isImportFromSdCard() + ", needUpdate = " + needUpdate + ", with64Master = " + with64Master);

                        if (needUpdate) {
                            showDialogForUpdateApp(context, pkgBean, appInfo, runAfterChecked);
                            result = true;
                        } else {
                            boolean import64FromSdcard = appInfo.isImportFromSdCard();
                            LogUtil.d(TAG, "handleAbi64InMainPkg: importFromSdcard = " + import64FromSdcard);
                            // An APK already imported into this app's storage that matches the
                            // architecture is launched directly.
                            if (import64FromSdcard && armMatch) {
                                ThreadUtil.runOnMain(runAfterChecked);
                                result = true;
                            } else {
                                String appName = GameUtil.getAppName(context, pkgBean.getPkg());
                                // The size is converted from bytes to whole megabytes by integer
                                // division, so 52428800 bytes gives 50. The A/B switch only
                                // changes how the arguments are passed to the format string.
                                int megaSize = Integer.parseInt(pkgBean.getSize()) / 1024 / 1024;
                                String msg = AbTestSwitch.isAppNameInSdContent() ? String.format(context.getString(R.string.arm_app_install_with_sd_content), appName, megaSize + "", context.getString(R.string.app_name)) :
                                        String.format(context.getString(R.string.arm_app_install_with_sd_content), appName, megaSize);
                                AbiConfigBean.DataBean.PkgBean pkgBean1 = pkgBean;
                                Dialog inDataInstallDialog = new AlertDialogBuilder.DialogBuilder().setContent(msg)
                                        .setTitle(context.getString(R.string.arm_app_title))
                                        .setShowButtons(true)
                                        .setShowClose(true)
                                        .setRightText(context.getString(R.string.install_app))
                                        .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                                            @Override
                                            public void onClickLeft(Dialog dialog) {

                                            }

                                            @Override
                                            public void onClickRight(Dialog dialog) {
                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                clickRightForInstallInData(context, appInfo, pkgBean1, runAfterChecked, with64Master);
                                            }
                                        }).build(context);
                                if (inDataInstallDialog != null && !inDataInstallDialog.isShowing()) {
                                    inDataInstallDialog.setCanceledOnTouchOutside(false);
                                    inDataInstallDialog.show();
                                    BiStatistics.onInstallInDataDialogShow(context, appInfo.getAppPackageName(), appInfo.getUid());
                                }
                                result = true;
                            }
                        }
                    } else {
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Installs the server's APK into this app's storage behind the loading dialog. On the serial
     * thread it picks the target: the uid's data APK directory plus base.apk for the 64 lists,
     * otherwise the inner APK path from Arm64Manager. A valid file there is installed at once.
     * Otherwise ApkStorage.checkNeedCopyApk is tried, and if that fails too the APK is downloaded
     * and then copied or moved into place before installing.
     */
    private static void clickRightForInstallInData(Context context, GaltenorAppInfo appInfo, AbiConfigBean.DataBean.PkgBean pkgBean,
                                                   Runnable runnable, boolean with64Master) {
        // Array holder, because the download callback replaces the shared loading dialog instance
        // from inside lambdas.
        final LoadingDialog[] progressDialogUtil = new LoadingDialog[]{LoadingDialog.getInstance()};
        progressDialogUtil[0].init(context);
        progressDialogUtil[0].show(R.string.dialog_loading);

        LogUtil.d(TAG, "clickRightForInstallInData: appInfo = " + appInfo + ", \n pkgBean = " + pkgBean
                + ", \n with64Master = " + with64Master);
        ThreadUtil.runSerial(() -> {
            final String apkDownLoadPath = ApkStorage.getDataApkDir(context, appInfo.getAppPackageName(), appInfo.getUid()) + "base.apk";
            final String dataPkgNameNow = !with64Master ? Arm64Manager.getInnerApkPath(context, appInfo.getAppPackageName()) : apkDownLoadPath;
            Log.d(TAG, "clickRightForInstallInData: dataApkPath = " + dataPkgNameNow);
			final File file = new File(dataPkgNameNow);
			boolean exists01 = false;
			if (file.exists()) {
				FileUtil.deleteIfInvalid(file);
				exists01 = file.exists();
			}
			Log.d(TAG, "clickRightForInstallInData run: 01 = " + exists01);
			if (exists01) {
				String finalDataPkgNameNow = dataPkgNameNow;
				ThreadUtil.runOnMain(() -> {
					progressDialogUtil[0].dismiss();
					installApkInData(context, pkgBean, finalDataPkgNameNow, appInfo, runnable);
				});
				return;
            }

            boolean exists02 = false;
            // A true result is followed by the same validity check on the target file as in the
            // first branch.
            if (ApkStorage.checkNeedCopyApk(context, appInfo.getAppPackageName(), "base.apk")) {
                FileUtil.deleteIfInvalid(file);
                exists02 = file.exists();
            }
            Log.d(TAG, "clickRightForInstallInData run: 02 = " + exists02);
            if (exists02) {
				String finalDataPkgNameNow1 = dataPkgNameNow;
				ThreadUtil.runOnMain(() -> {
					progressDialogUtil[0].dismiss();
					installApkInData(context, pkgBean, finalDataPkgNameNow1, appInfo, runnable);
				});
				return;
			}

            ThreadUtil.runOnMain(() -> {
                BiStatistics.onInstallInDataDownload(context, appInfo.getAppPackageName(), appInfo.getUid());
                showDialogFordownloadMultiApk(context, pkgBean, () -> {
                    String targetFilePath = ApkStorage.getDownloadDir(context, pkgBean.getPkg()) + "base.apk";
                    final File targetFile = new File(targetFilePath);
                    Log.d(TAG, "clickRightForInstallInData targetFilePath: 01 = "
                            + (targetFile.exists() ? targetFile.getAbsolutePath() : targetFilePath + "not exit"));
					if (targetFile.exists()) {
						BiStatistics.onInstallInDataDownloaded(context, appInfo.getAppPackageName(), appInfo.getUid());
						progressDialogUtil[0] = LoadingDialog.getInstance();
						progressDialogUtil[0].init(context);
						progressDialogUtil[0].show(R.string.dialog_loading);
                        ThreadUtil.runSerial(() -> {
                            boolean exists = false;
                            // With the 64 lists, checkNeedCopyApk does the copy. Otherwise the
                            // downloaded file is moved with ApkStorage.moveApk only when the
                            // target does not exist yet, so an existing target leaves exists false
                            // and only the loading dialog is dismissed.
                            if (with64Master) {
                                exists = ApkStorage.checkNeedCopyApk(context, appInfo.getAppPackageName(), "base.apk");
                                Log.d(TAG, "clickRightForInstallInData checkNeedCopyApk: " + exists);
                            } else if (!file.exists()) {
                                final boolean checkNeedCopyApk = ApkStorage.moveApk(file, targetFile);
                                Log.d(TAG, "clickRightForInstallInData renameTo: " + checkNeedCopyApk);
                                exists = checkNeedCopyApk;
                            }
                            Log.d(TAG, "clickRightForInstallInData: exist = " + exists);
                            if (exists) {
                                FileUtil.deleteIfInvalid(file);
                                ThreadUtil.runOnMain(() -> {
                                    progressDialogUtil[0].dismiss();
                                    if (file.exists()) {
                                        installApkInData(context, pkgBean, dataPkgNameNow, appInfo, runnable);
                                    } else {
                                        Log.e(TAG, "progressDialogUtil run: file not exist = " + targetFilePath);
                                    }
                                });
                            } else {
                                ThreadUtil.runOnMain(() -> progressDialogUtil[0].dismiss());
                                Log.e(TAG, "run: file not exist000");

                            }
                        });
                    } else {
                        Log.e(TAG, "run: file not exist = " + targetFilePath);
                        progressDialogUtil[0].dismiss();
                    }
                });
            });
        });
    }

    /**
     * Shows the install dialog, then installs the APK on the serial thread for the app's uid: from
     * data, replacing and forcing. needCopy is turned off only for paths containing
     * packages/speed-profile-Dir. On success the app is marked as not in the assistant. An
     * existing list entry is rewritten as imported from SD card with this path, and appInfo gets
     * those same two values only in that case. Finally runnable is posted to the main thread.
     */
    private static void installApkInData(Context context, AbiConfigBean.DataBean.PkgBean pkgBean, String apkDownloadPathTmp,
                                         GaltenorAppInfo appInfo, Runnable runnable) {
        Log.d(TAG, "installApkInData: appInfo = " + appInfo + ", \n dataApkPath = " + apkDownloadPathTmp);
        InnerHandleUtil.showInstallDialog(context, 0, pkgBean.getPkg());
        ThreadUtil.runSerial(() -> {
            boolean installSuccess = new ApkInstaller.InstallRequestBuilder()
                    .setApkPath(apkDownloadPathTmp)
                    .setFromData(true)
                    .setUid(appInfo.getUid())
                    .setReplace(true)
                    .setForce(true)
                    .setNeedCopy(!apkDownloadPathTmp.contains("packages/speed-profile-Dir"))
                    .install(context);
            Log.d(TAG, "installApkInData: installResult = " + installSuccess);
            if (installSuccess) {
                AppListUtil appListUtil = AppListUtil.getInstance();
                boolean localExists = appListUtil.existsInAppList(appInfo.getAppPackageName(), -1, 0, appInfo.getUid());
                LogUtil.d(TAG, "installInData: existsInAppList = " + localExists);
                appInfo.setInAssistant(false);
                if (localExists) {
                    Map<String, String> fileMap = new HashMap<>();
                    fileMap.put("savepath", apkDownloadPathTmp);
                    fileMap.put("dstatus", String.valueOf(1));
                    fileMap.put("importFromSdCard", String.valueOf(true));
                    fileMap.put("inAssistant", String.valueOf(false));
                    appInfo.setImportFromSdCard(true);
                    appInfo.setPath(apkDownloadPathTmp);
                    LogUtil.d(TAG, "installInData: editAppListFileDetail = " + appListUtil.editAppListFileDetail("", appInfo.getAppPackageName(), fileMap,
                            appListUtil.getListFile(appInfo.getUid()), true));
                }
                ThreadUtil.runOnMain(runnable);
            }
        });
    }

    /**
     * Routes a launch that did not match the architecture. newRunnable is the assistant step: it
     * installs or updates the assistant when it is missing or below version 876. Otherwise it asks
     * for start permission, or skips asking if the user chose not to be reminded, and continues to
     * the charge check and checkNeedReInstall. A 64-bit process tries the main-package handling
     * with the 64 lists unless some copy of the app is already in the assistant. A 32-bit process
     * returns early for apps inside this app's storage and otherwise re-checks the ABI before
     * trying the 32 lists.
     */
    public static void handleArmNotMatch(Context context, GaltenorAppInfo appInfo, AbiConfigBean abiConfigBean, Runnable runnable) {
        boolean isAbi64 = checkIsAbi64();
        Log.d(TAG, "handleArmNotMatch: isAbi64 = " + isAbi64);
        Runnable newRunnable = () -> {
            boolean installed = checkAssistantPkgInstalled(context);
            LogUtil.d(TAG, "newRunnable handleArmNotMatch: installed = " + installed);
            if (!installed || checkUpdateAssistantPkg(context)) {
                if (isAbi64) {
                    // With this switch on, a 64-bit process does not offer the 32-bit assistant
                    // and only shows a toast.
                    if (AbTestSwitch.isNoSupport32()) {
                        ToastUtil.showRes(context, R.string.not_support_32);
                        return;
                    }
                    mStartAssistantPkgPermissionNotRemind = false;
                    SpHelper.putBoolean(context, "abi_config", "start_assistant_pkg_permission_not_remind", false);
                    showDialogForInstallAssistantPkg(context, false, appInfo);
                } else {
                    // In a 32-bit process the full scan runs first (returnIfOk false), and the
                    // install dialog appears only if the scan passes. A failing scan may show its
                    // own prompt instead.
                    ThreadUtil.runSerial(() -> {
						if (checkAbiStatusCanUse(context, true, false)) {
							ThreadUtil.runOnMain(() -> {
								mStartAssistantPkgPermissionNotRemind = false;
								SpHelper.putBoolean(context, "abi_config", "start_assistant_pkg_permission_not_remind", false);
								showDialogForInstallAssistantPkg(context, false, appInfo);
							});
                        }
                    });
                }
            } else {
                // The persisted don't-remind choice skips the permission dialog and goes straight
                // to the charge check and the reinstall check.
                boolean notRemind = SpHelper.getBoolean(context, "abi_config", "start_assistant_pkg_permission_not_remind", false);
                LogUtil.d(TAG, "handleArmNotMatch: notRemind = " + notRemind);
                if (notRemind) {
                    if (checkNeedShowDialogForCharge(context, appInfo, runnable)) return;
                    checkNeedReInstall(context, appInfo, runnable);
                } else {
                    showDialogForStartAssistantPkg(context, appInfo, new AlertDialogBuilder.DialogClickListener() {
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
                            Log.d(TAG, "onClickRight: mStartAssistantPkgPermissionNotRemind=" + mStartAssistantPkgPermissionNotRemind);
                            // The checkbox state is saved only on grant; pressing the left button
                            // discards it.
                            SpHelper.putBoolean(context, "abi_config", "start_assistant_pkg_permission_not_remind", mStartAssistantPkgPermissionNotRemind);
                            BiStatistics.onStartAssistantGrant(context, appInfo.getAppPackageName(), appInfo.getUid());
                            if (checkNeedShowDialogForCharge(context, appInfo, runnable)) {
                                return;
                            }
                            checkNeedReInstall(context, appInfo, runnable);
                        }
                    }, new AlertDialogBuilder.CheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            Log.d(TAG, "onCheckedChanged: arg1 = " + isChecked);
                            mStartAssistantPkgPermissionNotRemind = isChecked;
                        }
                    });
                }
            }

        };
        if (isAbi64) {
            boolean hasInAssistant = checkHasInstallInAssistant(context, appInfo);
            Log.d(TAG, "handleArmNotMatch: hasInAssistant = " + hasInAssistant);
            if (!hasInAssistant) {
                boolean handle = handleAbi64InMainPkg(context, appInfo, abiConfigBean, runnable, true);
                if (!handle) {
                    handlePkgWithInAssistant(abiConfigBean, isAbi64, appInfo, context, newRunnable);
                }
            } else {
                handlePkgWithInAssistant(abiConfigBean, isAbi64, appInfo, context, newRunnable);
            }
        } else {
			boolean dataApkInstall = isDataApkInstall(context, appInfo);
			Log.d(TAG, "handleArmNotMatch: dataApkInstall = " + dataApkInstall);
			// An app already installed into this app's storage just runs the caller's runnable.
			// With a null runnable, the checks below run instead.
			if (dataApkInstall) {
				if (runnable != null) {
					runnable.run();
					return;
				}
			}
			int downloadStatus = appInfo.getDownloadStatus();
			ApplicationInfo applicationInfo = PackageInfoStore.FakeLocationProvider.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
			boolean hasInstalled = applicationInfo != null || downloadStatus == 1;
			Log.d(TAG, "handleArmNotMatch: applicationInfo = " + applicationInfo + ", " + " hasInstalled = " + hasInstalled);
			// Apps in the assistant, flagged arm64, or never installed go straight to the
			// config-driven handling.
			if (appInfo.isInAssistant() || appInfo.isArm64() || !hasInstalled) {
				handlePkgWithInAssistant(abiConfigBean, isAbi64, appInfo, context, newRunnable);
			} else {
				ThreadUtil.runSerial(() -> {
					boolean abiStatusCanUse = checkAbiStatusCanUse(context, true, false);
					Log.d(TAG, "handleArmNotMatch: abiStatusCanUse = " + abiStatusCanUse);
					// A failing scan is only logged here; any prompt comes from realCheck.
					if (!abiStatusCanUse) {
						Log.d(TAG, "handleArmNotMatch: update to 64bit");
					} else {
						ThreadUtil.runOnMain(() -> {
							boolean handle = handleAbi64InMainPkg(context, appInfo, abiConfigBean, runnable, false);
							if (handle) {
								Log.d(TAG, "handleArmNotMatch: handleAbi64InMainPkg");
								return;
							}
							handlePkgWithInAssistant(abiConfigBean, isAbi64, appInfo, context, newRunnable);
						});
					}
				});
			}
        }
    }

    /**
     * Applies only to one hard-coded manufacturer, only while the power_charge flag is unset, and
     * only for a FragmentActivity context. It registers a callback that resumes with
     * checkNeedReInstall once the guide is done and returns whether a dialog was shown. A true
     * result means the caller must stop, because the callback carries the flow on.
     */
    private static boolean checkNeedShowDialogForCharge(Context context, GaltenorAppInfo appInfo, Runnable runnable) {
        if (!PhoneInfoUser.getManufacturer().equalsIgnoreCase("vivo")) {
            return false;
        }
        boolean chargeDisplay = AppListHelper.getFlag(context, "sp_permisson", "power_charge");
        Log.d(TAG, "checkNeedShowDialogForCharge: " + chargeDisplay);
        if (chargeDisplay) {
            return false;
        }
        if (context instanceof FragmentActivity) {
            PowerChargeGuide.setCallback(new PowerChargeGuide.PowerChargeCallback() {
                @Override
                public void onDone() {
                    checkNeedReInstall(context, appInfo, runnable);
                }
            });

            return PowerChargeDialog.showIfNeeded((FragmentActivity) context);
        }
        return false;
    }

    /**
     * True when the container's registered APK path, or the stored path of an app imported from SD
     * card, exists and contains this app's package name. A RuntimeException from the container
     * lookup counts as no registration. The non-short-circuit & also checks the file when the name
     * test fails, which gives the same result.
     */
    public static boolean isDataApkInstall(Context context, GaltenorAppInfo appInfo) {
        boolean dataApkInstalled = false;
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = PackageInfoStore.FakeLocationProvider.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "isDataApkInstall: applicationInfo = " + applicationInfo);
        String realPath = null;
        if (applicationInfo != null) {
            realPath = GameUtil.getApkPath(applicationInfo);
            LogUtil.d(TAG, "isDataApkInstall sourceDir : " + realPath);
            if (!TextUtils.isEmpty(realPath)) {
                dataApkInstalled = realPath.contains(context.getPackageName()) & new File(realPath).exists();
                Log.d(TAG, "isDataApkInstall: sourceDirt " + dataApkInstalled);
            }
        }
        boolean appInfoIsImport = appInfo.isImportFromSdCard() && !TextUtils.isEmpty(appInfo.getPath())
                && appInfo.getPath().contains(context.getPackageName()) && new File(appInfo.getPath()).exists();
        Log.d(TAG, "isDataApkInstall: appInfoIsImport = " + appInfoIsImport + ", realImport = " + dataApkInstalled);
        return appInfoIsImport || dataApkInstalled;
    }

    /**
     * True when appInfo itself is in the assistant, or when any entry with the same package name,
     * in any list or uid, is. Example: a package added in the main list and again in clone 1, with
     * only the clone copy in the assistant, gives true for both entries. A null appInfo gives
     * false.
     */
    private static boolean checkHasInstallInAssistant(Context context, GaltenorAppInfo appInfo) {
        List<GaltenorAppInfo> allAppInfos = getAllAppInfos(context);
        boolean hasInAssistant = false;
        if (appInfo != null && !appInfo.isInAssistant()) {
            if (allAppInfos != null && allAppInfos.size() > 0) {
                for (GaltenorAppInfo info : allAppInfos) {
                    if (TextUtils.equals(info.getAppPackageName(), appInfo.getAppPackageName())) {
                        if (info.isInAssistant()) {
                            hasInAssistant = true;
                            Log.d(TAG, "checkHasInstallInAssistant: info = " + info.getAppPackageName() + ", " + info.getUid());
                            break;
                        }
                    }
                }
            }
        } else if (appInfo != null) {
            hasInAssistant = true;
        }
        Log.d(TAG, "checkHasInstallInAssistant: " + hasInAssistant +
                ", " + (appInfo != null ? appInfo.getAppPackageName() : null));
        return hasInAssistant;
    }

    /**
     * Entry point for launching an app; all of its work runs on the serial thread. A VM that is
     * not ready is reported and initialised in the background, and the launch stops there, so the
     * caller has to start it again. After the network check, a non-matching app goes to
     * handleArmNotMatch, with a fresh ABI config fetched first when the cached one does not list
     * the package in both support lists. A matching app in an installed assistant goes to
     * handlePkgWithInAssistant. Otherwise runnable runs on the serial thread, unless the assistant
     * install prompt is shown.
     */
    public static void launchAppWithMasterAssitant(Context context, GaltenorAppInfo appInfo, Runnable runnable) {
        Log.d(TAG, "launchAppWithMasterAssitant: " + appInfo.getAppPackageName() + ", " + appInfo.getUid() + ", " + appInfo.getPath());
        ThreadUtil.runSerial(() -> {
			boolean canUseSmallPackage = GameUtil.isVmReady();
			LogUtil.d(TAG, "launchAppWithMasterAssitant: ptLoaded = " + canUseSmallPackage);
			if (!canUseSmallPackage) {
				BiEventBuilder.create()
						.put("da_pkg", appInfo.getAppPackageName())
						.put("da_uid", appInfo.getUid())
						.put("da_launch_status", "vm未初始化好")
						.send("da_launch_app");
				ThreadUtil.runBackground(() -> {
					GameUtil.getInstance().initVm(context);
				});
				return;
			}
			boolean armMatch = isArmMatch(context, appInfo);
			// A network connection is required for every launch past this point, even one that
			// needs no download.
			boolean useable = PhoneInfoUser.isAvailable(context);
			if (!useable) {
                ToastUtil.showRes(context, R.string.arm_app_not_connect_network);
                return;
            }
            // For one hard-coded package the native-library check runs first; anything it throws
            // is printed and the launch continues.
            if (TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm")) {
                try {
                    checkInnerWxPathSo(appInfo, context);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
			final AbiConfigBean[] abiConfigBean = {getsAbiConfigBean()};
			LogUtil.print(TAG, "launchAppWithMasterAssitant:  armMatch = " + armMatch + ", " + abiConfigBean[0]
					+ ", isInAssistant = " + appInfo.isInAssistant());
			if (!armMatch) {
                if (appInfo.isInAssistant()) {
                    ThreadUtil.runOnMain(() -> handleArmNotMatch(context, appInfo, abiConfigBean[0], runnable));
                } else {
                    // A config fetch is needed when the cached config is missing, has no data, or
                    // does not list the package in both the 64 and 32 support lists. The fetch
                    // runs synchronously on the serial thread.
                    boolean needRequestConfig = abiConfigBean[0] == null || abiConfigBean[0].getData() == null;
                    if (!needRequestConfig) {
                        needRequestConfig = abiConfigBean[0].getData().getSupport64pkg() == null
                                || !abiConfigBean[0].getData().getSupport64pkg().contains(appInfo.getAppPackageName());
                        Log.d(TAG, "launchAppWithMasterAssitant: condition02 = " + needRequestConfig);
                        if (!needRequestConfig) {
                            needRequestConfig = abiConfigBean[0].getData().getSupport32pkg() == null
                                    || !abiConfigBean[0].getData().getSupport32pkg().contains(appInfo.getAppPackageName());
                            Log.d(TAG, "launchAppWithMasterAssitant: condition03 = " + needRequestConfig);
                        }
                    }
                    Log.d(TAG, "launchAppWithMasterAssitant: condition01 = " + needRequestConfig);
                    if (needRequestConfig) {
                        boolean abiConfigFromServer = ServerApi.fetchAbiConfig(ContextHolder.getContext());
                        Log.d(TAG, "launchAppWithMasterAssitant abiConfigFromServer: " + abiConfigFromServer);
                        if (abiConfigFromServer) {
                            abiConfigBean[0] = getsAbiConfigBean();
                            if (abiConfigBean[0] != null) {
                                ThreadUtil.runOnMain(() -> handleArmNotMatch(context, appInfo, abiConfigBean[0], runnable));
                            } else {
                                ToastUtil.showRes(context, R.string.server_exception);
                            }
                        } else {
                            ToastUtil.showRes(context, R.string.server_exception);
                        }
                    } else {
                        ThreadUtil.runOnMain(() -> handleArmNotMatch(context, appInfo, abiConfigBean[0], runnable));
                    }
                }
            } else {
                boolean is64 = checkIsAbi64();
                if (checkAssistantPkgInstalled(context) && appInfo.isInAssistant()) {
                    // Decides whether the config needs refreshing. In a 64-bit process the package
                    // must be in the 32 support list and its pkg32 version must be at least the
                    // installed one; a 32-bit process checks the 64 lists the same way. Example:
                    // server version 100 with installed version 101 forces a refetch.
                    boolean needDownloadInServerList = abiConfigBean[0] == null || abiConfigBean[0].getData() == null;
                    Log.d(TAG, "launchAppWithMasterAssitant: isAbi64 = " + is64 + ", condition = " + needDownloadInServerList);
                    if (!needDownloadInServerList) {
                        needDownloadInServerList = is64 && (abiConfigBean[0].getData().getSupport32pkg() == null ||
                                !abiConfigBean[0].getData().getSupport32pkg().contains(appInfo.getAppPackageName()));
                        Log.d(TAG, "launchAppWithMasterAssitant: isAbi64 001");
                        if (!needDownloadInServerList && is64) {
                            for (AbiConfigBean.DataBean.PkgBean bean : abiConfigBean[0].getData().getPkg32List()) {
                                if (TextUtils.equals(bean.getPkg(), appInfo.getAppPackageName())) {
                                    String ver = bean.getVer();
                                    int apkVersion = GameUtil.getVersionCode(context, appInfo.getAppPackageName());
                                    Log.d(TAG, "launchAppWithMasterAssitant: ver = " + ver + ", apkVersion = " + apkVersion);
                                    if (Integer.parseInt(ver) < apkVersion) {
                                        needDownloadInServerList = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    Log.d(TAG, "launchAppWithMasterAssitant: condition1 = " + needDownloadInServerList);
                    if (!needDownloadInServerList) {
                        // Only reached with a non-null config, since a missing config already set
                        // the flag in the first block.
                        needDownloadInServerList = !is64 && (abiConfigBean[0].getData().getSupport64pkg() == null ||
                                !abiConfigBean[0].getData().getSupport64pkg().contains(appInfo.getAppPackageName()));
                        Log.d(TAG, "launchAppWithMasterAssitant: isAbi64 002");
                        if (!needDownloadInServerList && !is64) {
                            for (AbiConfigBean.DataBean.PkgBean bean : abiConfigBean[0].getData().getPkg64List()) {
                                if (TextUtils.equals(bean.getPkg(), appInfo.getAppPackageName())) {
                                    String ver = bean.getVer();
                                    int apkVersion = GameUtil.getVersionCode(context, appInfo.getAppPackageName());
                                    Log.d(TAG, "launchAppWithMasterAssitant: ver = " + ver + ", apkVersion = " + apkVersion);
                                    if (Integer.parseInt(ver) < apkVersion) {
                                        needDownloadInServerList = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }

					if (needDownloadInServerList) {
						Log.d(TAG, "launchAppWithMasterAssitant: 001");
						boolean abiConfigFromServer = ServerApi.fetchAbiConfig(ContextHolder.getContext());
						Log.d(TAG, "launchAppWithMasterAssitant: abiConfigFromServer = " + abiConfigFromServer);
						if (abiConfigFromServer) {
							abiConfigBean[0] = getsAbiConfigBean();
							if (abiConfigBean[0] != null) {
								handlePkgWithInAssistant(abiConfigBean[0], is64, appInfo, context, runnable);
							} else {
								ToastUtil.showRes(context, R.string.server_exception);
							}
						} else {
							ToastUtil.showRes(context, R.string.server_exception);
						}
					} else {
						handlePkgWithInAssistant(abiConfigBean[0], is64, appInfo, context, runnable);
					}
				} else {
					boolean showAssistantDialog = false;
					// In a 64-bit process and for a package with this suffix, the assistant is
					// required when any of three hard-coded companion packages is installed and
					// contains only 32-bit code. If the assistant is then missing or outdated, the
					// install prompt replaces the launch.
					if (is64 && appInfo.getAppPackageName().endsWith(".nearme.gamecenter")) {
						boolean appInstalled = GameUtil.isAppInstalled(context, "com.heytap.usercenter");
						boolean appInstalled_01 = false;
						if (appInstalled) {
							appInstalled_01 = Arm64Manager.isOnly32Bit(context, "com.heytap.usercenter", null);
						}
						boolean appInstalled_hms = GameUtil.isAppInstalled(context, "com.heytap.htms");
						boolean appInstalled_01_hms = false;
						if (appInstalled_hms) {
							appInstalled_01_hms = Arm64Manager.isOnly32Bit(context, "com.heytap.htms", null);
						}
						boolean appInstalled_vip = GameUtil.isAppInstalled(context, "com.heytap.vip");
						boolean appInstalled_01_vip = false;
						if (appInstalled_vip) {
							appInstalled_01_vip = Arm64Manager.isOnly32Bit(context, "com.heytap.vip", null);
						}

						LogUtil.d(TAG, "launchAppWithMasterAssitant: appInstalled = " + appInstalled + ": only32 = " + appInstalled_01
								+ ", appInstalled_hms = " + appInstalled_hms + ": only32 = " + appInstalled_01_hms
								+ ", appInstalled_vip = " + appInstalled_vip + ": only32 = " + appInstalled_01_vip);
						if ((appInstalled && appInstalled_01) || (appInstalled_hms && appInstalled_01_hms)
								|| (appInstalled_vip && appInstalled_01_vip)) {
							boolean assistantPkgInstalled = checkAssistantPkgInstalled(context);
							Log.d(TAG, "launchAppWithMasterAssitant: assistantPkgInstalled = " + assistantPkgInstalled
									+ ", apkVersion = " + GameUtil.getVersionCode(context, getAssistantPkgName(context)));
							if (!assistantPkgInstalled || checkUpdateAssistantPkg(context)) {
								showAssistantDialog = true;
								ThreadUtil.runOnMain(() -> {
									showDialogForInstallAssistantPkg(context, false, appInfo);
								});
								LogUtil.d(TAG, "launchAppWithMasterAssitant: to install assistant pkg");
							}
						}
					}

                    // Here runnable runs directly on the serial thread, not on the main thread.
                    if (!showAssistantDialog) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }
            }
        });
    }

    /**
     * Applies only to an APK kept inside this app's storage. If the device's installed copy has
     * libtrace-canary.so in its native library directory and the container's copy does not, the
     * event is reported and the whole directory holding the container APK is deleted. A null
     * container library directory makes the File constructor throw, which
     * launchAppWithMasterAssitant catches.
     */
    private static void checkInnerWxPathSo(GaltenorAppInfo appInfo, Context context) {
        ApplicationInfo applicationInfo = PackageInfoStore.FakeLocationProvider.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
        String realPath = GameUtil.getApkPath(applicationInfo);
        if (!TextUtils.isEmpty(realPath) && new File(realPath).exists() && realPath.contains(context.getPackageName())) {
            PackageInfo pi = PackageManagerHelper.getCachedPackageInfo(context, appInfo.getAppPackageName());
            String realNativeLibraryDir = PackageHelper.getNativeLibraryDir(applicationInfo);
            String nativeLibraryDir = PackageHelper.getNativeLibraryDir(pi != null ? pi.applicationInfo : null);
            Log.d(TAG, "checkInnerWxPathSo app nativeLibraryDir : " + nativeLibraryDir + " pi nativeLibraryDir : " + nativeLibraryDir);
            if (!TextUtils.isEmpty(nativeLibraryDir) && new File(nativeLibraryDir).exists()) {
                File[] files = new File(nativeLibraryDir).listFiles((dir, name) ->
                        name.equals("libtrace-canary.so"));
                if (files != null && files.length > 0) {
                    File[] realFiles = new File(realNativeLibraryDir).listFiles((dir, name) ->
                            name.equals("libtrace-canary.so"));
                    if (realFiles == null || realFiles.length <= 0) {
                        BiEventBuilder.create().reportMissingSo();
                        File appFile = new File(realPath).getParentFile();
                        Log.e(TAG, "checkInnerWxPathSo: lose libtrace-canary.so, delete " + appFile.getAbsolutePath());
                        FileUtil.deleteAll(appFile);
                    }
                }
            }
        }
    }


    /**
     * Config-driven handling that picks the support and PkgBean lists from the bitness and from
     * where the app lives. An app in an installed assistant uses the other bitness's lists. An app
     * installed in the main package uses this bitness's lists; a 32-bit process first re-checks
     * the ABI and returns false if that fails and no copy is in the assistant. A listed package
     * whose installed build fits the bean's bit, and whose server version is at least the
     * installed one, gets the update dialog and true. Every other case falls through to
     * architecture-based toasts or runnable and returns false.
     */
    private static boolean handlePkgWithInAssistant(AbiConfigBean abiConfigBean, boolean isAbi64, GaltenorAppInfo
            appInfo, Context context, Runnable runnable) {
        ApplicationInfo applicationInfo = PackageInfoStore.FakeLocationProvider.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
        int downloadStatus = appInfo.getDownloadStatus();
        boolean assistantPkgInstalled = checkAssistantPkgInstalled(context,false);
        boolean hasInstalled = applicationInfo != null || downloadStatus == 1;
        LogUtil.d(TAG, "handlePkgWithInAssistant: * abiConfigBean = " + abiConfigBean
                + ",\n * isAbi64 = " + isAbi64
                + ",\n * appInfo = " + appInfo
                + ", \n * isInAssistant = " + appInfo.isInAssistant()
                + ", \n * applicationInfo = " + applicationInfo
                + ", \n * downStatus = " + downloadStatus
                + ", \n * hasInstalled = " + hasInstalled
                + ", \n * assistantPkgInstalled = " + assistantPkgInstalled);
        boolean abiConfigSuc = false;
        AbiConfigBean.DataBean data = abiConfigBean != null ? abiConfigBean.getData() : null;
        if (data != null) {
            List<String> realSupportabi64Key = null;
            List<AbiConfigBean.DataBean.PkgBean> abi64Data = null;

            if (isAbi64) {
                if (appInfo.isInAssistant() && assistantPkgInstalled) {
                    LogUtil.d(TAG, "handlePkgWithInAssistant: 001");
                    realSupportabi64Key = data.getSupport32pkg();
                    abi64Data = data.getPkg32List();
                } else if (hasInstalled) {
                    LogUtil.d(TAG, "handlePkgWithInAssistant: 002");
                    realSupportabi64Key = data.getSupport64pkg();
                    abi64Data = data.getPkg64List();
                } else {
                    LogUtil.d(TAG, "handlePkgWithInAssistant: 003");
                }
            } else {
                if (appInfo.isInAssistant() && assistantPkgInstalled) {
                    LogUtil.d(TAG, "handlePkgWithInAssistant: 004");
                    realSupportabi64Key = data.getSupport64pkg();
                    abi64Data = data.getPkg64List();
                } else if (hasInstalled) {
                    boolean abiStatusCanUse = checkAbiStatusCanUse(context, true, false);
                    boolean hasInstallInAssistant = checkHasInstallInAssistant(context, appInfo);
                    Log.d(TAG, "handlePkgWithInAssistant: 005 abiStatusCanUse = " + abiStatusCanUse + ", hasInstallInAssistant = " + hasInstallInAssistant);
                    if (!abiStatusCanUse && !hasInstallInAssistant) {
                        return false;
                    }
                    LogUtil.d(TAG, "handlePkgWithInAssistant: 005");
                    realSupportabi64Key = data.getSupport32pkg();
                    abi64Data = data.getPkg32List();
                } else {
                    LogUtil.d(TAG, "handlePkgWithInAssistant: 006");
                }
            }

            AbiConfigBean.DataBean.PkgBean tmpBean = null;
            if (realSupportabi64Key != null && !realSupportabi64Key.isEmpty()) {
                if (realSupportabi64Key.contains(appInfo.getAppPackageName())) {
                    for (AbiConfigBean.DataBean.PkgBean bean : abi64Data) {
                        if (TextUtils.equals(bean.getPkg(), appInfo.getAppPackageName())) {
                            tmpBean = bean;
                            break;
                        }
                    }
                }
            }
            Log.d(TAG, "handlePkgWithInAssistant: tmpBean = " + tmpBean);

            if (tmpBean != null) {
                boolean result;
                // Bit "0" asks whether the installed package matches 64-bit, and any other value
                // asks whether it matches 32-bit. A null path means the installed package itself
                // is inspected.
                if (TextUtils.equals(tmpBean.getBit(), "0")) {
                    result = Arm64Manager.isArmMatch64(context, appInfo.getAppPackageName(), null);
                    LogUtil.d(TAG, "handlePkgWithInAssistant: isArm64 = " + result);
                } else {
                    result = Arm64Manager.isArmMatch32(context, appInfo.getAppPackageName(), null);
                    LogUtil.d(TAG, "handlePkgWithInAssistant: isArm32 = " + result);
                    if (!result) {
                        result = false;
                    }
                }
                Log.d(TAG, "handlePkgWithInAssistant: reuslt = " + result);
                int apkVerFromServer = 0;
                int apkVersion = 0;
                if (result) {
                    apkVerFromServer = Integer.parseInt(tmpBean.getVer());
                    apkVersion = GameUtil.getVersionCode(context, appInfo.getAppPackageName());
                    Log.d(TAG, "handlePkgWithInAssistant: apkVerFromServer = " + apkVerFromServer + ", apkVersion = " + apkVersion);
                    // Example: server version 300 against installed version 290 shows the update
                    // dialog, while an installed 310 is newer than the server's build and falls
                    // through.
                    if (apkVerFromServer < apkVersion) {
                        result = false;
                    } else {
                        result = true;
                        AbiConfigBean.DataBean.PkgBean finalTmpBean = tmpBean;
                        ThreadUtil.runOnMain(() -> {
                            showDialogForUpdateApp(context, finalTmpBean, appInfo, null, true);
                        });
                    }
                }
                abiConfigSuc = result;
            } else {
                abiConfigSuc = false;
            }
        }
        Log.d(TAG, "handlePkgWithInAssistant: result = " + abiConfigSuc + ", isAbi64 = " + isAbi64 + ", inAssistant = " + appInfo.isInAssistant());
        // Fallback when the config gave no update. The host-installed package's architecture match
        // chooses between running runnable, the data-migration toast, and the contact-support
        // toasts, whose numeric suffixes 101, 103 and 104 identify the branch.
        if (!abiConfigSuc) {
            boolean installSuccess = Arm64Manager.isArmMatch(context, appInfo.getAppPackageName());
            Log.d(TAG, "handlePkgWithInAssistant: armMatch = " + installSuccess);
            if (isAbi64) {
                if (appInfo.isInAssistant() && assistantPkgInstalled) {
                    if (installSuccess) {
                        Log.d(TAG, "handlePkgWithInAssistant: 100");
                        ToastUtil.show(context, context.getResources().getString(R.string
                                .toast_for_use_data_migration));
                    } else {
                        Log.d(TAG, "handlePkgWithInAssistant: 102");
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                } else if (!appInfo.isInAssistant() && hasInstalled && !installSuccess) {
                    Log.d(TAG, "handlePkgWithInAssistant: 101");
                    ToastUtil.show(context, context.getResources().getString(R
                            .string.toast_contact_customer) + "101");
                } else {
                    Log.d(TAG, "handlePkgWithInAssistant: 102");
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            } else {
                if (appInfo.isInAssistant() && assistantPkgInstalled && installSuccess) {
                    Log.d(TAG, "handlePkgWithInAssistant: 103");
                    ToastUtil.show(context, context.getResources().getString(R
                            .string.toast_contact_customer) + "103");
                } else if (!appInfo.isInAssistant() && !appInfo.isArm64() && hasInstalled && !installSuccess) {
                    // In a 32-bit process the scan runs again first. The 104 toast appears only if
                    // the scan passes; otherwise realCheck's own prompt stands.
                    boolean abiStatusCanUse = checkAbiStatusCanUse(context, true, false);
                    Log.d(TAG, "handlePkgWithInAssistant: 104 abiStatusCanUse = " + abiStatusCanUse);
                    if (abiStatusCanUse) {
                        ToastUtil.show(context, context.getResources().getString(R
                                .string.toast_contact_customer) + "104");
                    }
                } else {
                    Log.d(TAG, "handlePkgWithInAssistant: 105");
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        }
        return abiConfigSuc;
    }

}
