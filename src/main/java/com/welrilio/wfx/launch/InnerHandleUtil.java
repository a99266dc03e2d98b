/*
 * Decides whether a hosted app, identified by package name and user id, must be reinstalled,
 * copied, downloaded or simply launched, and drives the permission dialogs and install progress UI
 * around that decision. A launch starts in checkHandleSelfWithPermission and may stop at a
 * write-settings or permission dialog; each dialog later re-enters the same method. It then
 * reaches checkReInstall, which works on a worker thread and reports one integer code (1 to 8) on
 * the main thread. handleInstallResult maps that code to a download, an install through
 * ApkInstaller or a LaunchCallback. Static fields hold state shared across calls: downloads in
 * flight, an install guard, and one progress dialog ticked by progressHandler.
 */
package com.welrilio.wfx.launch;

import com.welrilio.wfx.app.launch.AlertDialogBuilder;
import com.welrilio.wfx.app.launch.Arm64Manager;
import com.welrilio.wfx.app.launch.DeviceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.permission.PermissionActivity;
import com.android.app.permission.PermissionChecker;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.model.AbiConfigBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.IntentUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.util.PopupActions;
import com.galtenor.kxqp.util.SpecialRomUtil;
import com.galtenor.kxqp.util.StringResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.network.NetworkUtil;
import com.galtenor.kxqp.ui.DownProgress;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.LaunchWindowAnimation;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.app.ApkInstaller;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.VersionManagerExtend;
import com.welrilio.wfx.app.AppListUtil;
import com.welrilio.wfx.app.storage.ApkStorage;
import com.welrilio.wfx.app.config.AppPackageConfig;
import com.galtenor.kxqp.info.DeviceInfo;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.app.PackageInfoStore;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内置app 处理工具类
 */
public class InnerHandleUtil {
    private static final String TAG = "InnerHandleUtil";
    /**
     * Maps a package name to the context that started its download. forDownload and
     * handleReInstallFlag compare the stored context by identity, so only a repeat request from
     * the same context is dropped. The entry is removed when the download succeeds or fails.
     */
    private static Map<String, Context> downloadingMap = new HashMap<>();
    /**
     * The single install progress dialog shared by every showInstallDialog call, or null when none
     * exists. It is reset by its dismiss listener, by a progress-100 call and by a switch between
     * shortcut and non-shortcut contexts.
     */
    private static Dialog progressDialog;
    /**
     * Progress bar inside progressDialog. Both progressHandler ticks and explicit
     * showInstallDialog progress values write to it.
     */
    private static DownProgress progressView;
    /**
     * Guard for handleReInstallInstall. It is set before handleAppInstall runs and cleared after,
     * so a second call that arrives meanwhile returns at once and does nothing.
     */
    private static boolean installing;
    /**
     * Simulated percentage shown while the dialog is up. It rises by one per progressHandler tick,
     * is capped at 100, and goes back to 0 when a dialog is first shown or when a tick finds no
     * visible dialog.
     */
    private static int progressCount = 0;
    /**
     * Package whose progress dialog was last shown. A progress-100 call for any other package, or
     * while this is null, only dismisses the current dialog.
     */
    private static String installingPkg = null;
    /**
     * Context that built progressDialog. Comparing it with the next caller's context detects a
     * move between a ShortCutActivity and another context.
     */
    private static Context dialogContext;
    /**
     * These five fields hold the arguments that checkHandleSelfAfterPermission replays into
     * checkHandleSelf.
     */
    private static String pkgNameWhenPermissionNeed;
    private static CodeCallback callbackWhenPermissionNeed;
    private static int uidWhenPermissionNeed;
    private static int multiplePullupWhenPermissionNeed;
    private static LaunchCallback launchCallbackWhenPermissionNeed;

    /**
     * Public entry for the reinstall decision. With a null context it logs and returns, and the
     * listener is never called. Otherwise all file and package checks run on a worker thread. When
     * a code is produced, the listener receives it on the main thread. Some paths end with no call
     * at all, such as an ABI-mismatched apk being deleted or no GaltenorAppInfo being found.
     */
    public static void checkReInstall(Context context, String pkgName, int useId,
                                      ResultListener listener) {
        if (context == null) {
            Log.e(TAG, "checkNeedReInstall: context is null");
            return;
        }
        ThreadUtil.runOnWorker(() -> {
            checkReInstallWork(context, pkgName, useId, listener);
        }) ;
    }


    /**
     * Two separate decision trees. On a 64-bit ABI every outcome is decided in the first block,
     * which always returns. On a 32-bit ABI the code checks whether the app is 32-bit only, then
     * looks up the hosted app record. It then chooses between an outer app, whose codes come from
     * notifyApkStatus, and an inner app, whose apk lives in the data directory with a copy
     * possibly on external storage. Every listener call is posted to the main thread.
     */
    private static void checkReInstallWork(Context context, String pkgName, int useId, ResultListener listener) {
        // 获取应用信息
        ApplicationInfo applicationInfo = null;
        // A RuntimeException from the lookup is only printed, so applicationInfo stays null and
        // the path checks below still run with it.
        try {
            applicationInfo = PackageInfoStore.getInstance().getApplicationInfo(useId, pkgName, 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        boolean isAbi64 = AbiManager.checkIsAbi64();
        // 获取当前 app 安装路径
        String curApkPath = GameUtil.getApkPath(applicationInfo);
        // True only when the recorded apk path is non-empty and the file is actually on disk.
        boolean exits = !TextUtils.isEmpty(curApkPath) && new File(curApkPath).exists();
        Log.d(TAG, "checkNeedReInstallWork: applicationInfo = " + applicationInfo +
                ", " + listener + ", isAbi64 = " + isAbi64 + ", " + curApkPath + " exists : " + exits);

        // The 64-bit branch. If the apk exists outside this app's own package path, the result is
        // 5 or 7. If it exists inside it, the ABI and version are checked and the result is 5, 6
        // or 8. If no apk exists, notifyInnerAppResult decides. A null listener ends the work
        // before any of this.
        if (isAbi64) { // 64位处理
            if (listener == null) {
                return;
            }
            if (exits) {
                // Paths that contain this app's package name are treated as copies this app stores
                // itself. Any other path is the app's own location elsewhere on the device.
                if (!curApkPath.contains(context.getPackageName())) { // 非自身 apk
                    ThreadUtil.runOnMain(()-> {
                        notifyLaunchResult(pkgName, useId, listener);
                    });
                } else {
                    String installedApkPath = GameUtil.getInstalledApkPath(context, pkgName);
                    boolean isAppInstalled = GameUtil.isAppInstalled(context, pkgName);
                    Log.d(TAG, "checkNeedReInstallWork: installedApkPath = " + installedApkPath + ", " + isAppInstalled);
                    // 删除错误包
                    if (!Arm64Manager.checkArmMatch(context, pkgName, curApkPath)) {
                        FileUtil.delete(new File(curApkPath));
                        Log.e(TAG, "checkNeedReInstallWork: " + curApkPath + ", not match");
                        return;
                    }
                    // Reinstall is assumed unless the app is installed with a matching ABI and its
                    // installed version is newer. For example, installed 120 against stored 118
                    // gives 120 <= 118, which is false, so the code is 8. Installed 118 against
                    // 118 gives true, so the code is 5 or 6. The background-reinstall flag read
                    // just below is only logged.
                    boolean needReInstall = true;
                    if (isAppInstalled && Arm64Manager.isArmMatch(context, pkgName)) {
                        int innerAppVersionCode = GameUtil.getApkVersionCode(context, installedApkPath);
                        int sdApkVersion = GameUtil.getApkVersionCode(context, curApkPath);
                        Log.d(TAG, "checkNeedReInstallWork: " + innerAppVersionCode + ", "
                                + sdApkVersion + ", pkgName = " + pkgName + ", uid = " + useId);
                        boolean reInstalling = InstallStateUtil.isReInstallingInBack(pkgName);
                        Log.d(TAG, "checkNeedReInstallWork: checkReInstallIngInBack = " + reInstalling);
                        needReInstall = innerAppVersionCode <= sdApkVersion;
                    }
                    // Copied into an effectively final local so the main-thread lambda can capture
                    // it.
                    boolean finalNeedReInstall = needReInstall;
                    ThreadUtil.runOnMain(()-> {
                        notifyAbi64Result(finalNeedReInstall, pkgName, useId, listener);
                    });
                }
            } else {
                ThreadUtil.runOnMain(()-> {
                    notifyInnerAppResult(curApkPath, context, pkgName, listener, useId);
                });
            }
            return;
        }

        // On a 32-bit ABI, apps judged 32-bit only get an early presence check of their recorded
        // apk before the general path below.
        boolean needCheck = Arm64Manager.isOnly32Bit(context, pkgName,
                GameUtil.getInstalledApkPath(context, pkgName));
        LogUtil.d(TAG, "checkNeedReInstall: checkIsOnlyArm32 = " +
                needCheck + ", " + pkgName + ", " + curApkPath);
        if (needCheck) {
            if (listener != null) {
                // With no apk on disk, the result depends on the A/B switch and one hard-coded
                // package name; see notifyWeChatResult.
                if (TextUtils.isEmpty(curApkPath) || !new File(curApkPath).exists()) { // 没有安装
                    ThreadUtil.runOnMain(()-> {
                        notifyWeChatResult(pkgName, context, listener);
                    });
                    return;
                } else if (!curApkPath.contains(context.getPackageName())) { // 自定义安装路径下
                    ThreadUtil.runOnMain(()-> {
                        notifyFailure(listener);
                    });
                    return;
                }
            }
        }

        // Without a hosted app record there is nothing to compare against, so the work ends
        // silently and no code is sent.
        GaltenorAppInfo appInfo = queryAppInfo(context, pkgName, useId);
        if (appInfo == null) {
            Log.e(TAG, "checkNeedReInstallWork: appInfo is null ");
            return;
        }
        // Apps not installed from the data directory are treated as outer apps. notifyApkStatus
        // gives 8 when the file is missing, 6 when it is under this app's path, and 7 otherwise.
        if (!AbiManager.isDataApkInstall(context, appInfo) || isAbi64) {
            LogUtil.d(TAG, "checkNeedReInstall: handle outer app");
            ThreadUtil.runOnMain(()-> {
                notifyApkStatus(listener, curApkPath, context);
            });
            return;
        }

        LogUtil.d(TAG, "checkNeedReInstall: handle inner app");
        // Two candidate apk locations for an inner app: the last copy in the data directory and
        // the copy on external storage. Both come from Arm64Manager.
        String dataPath = Arm64Manager.getLastInnerApkPath(context, pkgName);
        File dataApkFile = new File(dataPath);
        String sdcardPath = Arm64Manager.getSdApkPath(context, pkgName);
        File sdApkFile = new File(sdcardPath);
        // When the recorded path already is the data copy, only a newer external copy matters.
        // checkSdCardApk copies it and reports 2; otherwise the code is 6.
        if (applicationInfo != null && dataPath.equals(curApkPath)) {
            if (listener != null) {
                LogUtil.d(TAG, "checkNeedReInstall: sdApkFile " + sdApkFile.exists());
                if (!checkSdCardApk(sdApkFile, context, dataApkFile, pkgName,
                        dataPath, sdcardPath, listener)) {
                    ThreadUtil.runOnMain(()-> {
                        notifyNotMatched(listener);
                    });
                }
            }
            return;
        }
        // Otherwise the data/external comparison runs as a new worker task, which may also copy
        // files.
        ThreadUtil.runOnWorker(()-> {
            checkDataApkInstall(dataApkFile, context, sdApkFile, listener, pkgName,
                    dataPath, sdcardPath);
        });
    }
    /**
     * A needed reinstall gives 5 if InstallStateUtil reports one already in progress for this
     * package and user, or 6 if not. No reinstall needed gives 8.
     */
    private static void notifyAbi64Result(boolean finalNeedReInstall,
                                          String pkgName,
                                          int useId,
                                          ResultListener listener) {
        if (finalNeedReInstall) {
            boolean isReInstalling = InstallStateUtil.isReInstalling(
                    pkgName, useId);
            if (isReInstalling) {
                listener.handleResult(5);
            } else {
                listener.handleResult(6);
            }
        } else {
            listener.handleResult(8);
        }
    }

    /**
     * Used for apks outside this app's own path: 5 while a reinstall for this package and user is
     * in progress, 7 otherwise.
     */
    private static void notifyLaunchResult(String pkgName,
                                           int useId,
                                           ResultListener listener) {
        boolean isReInstalling = InstallStateUtil.isReInstalling(
                pkgName, useId);
        if (isReInstalling) {
            listener.handleResult(5);
        } else {
            listener.handleResult(7);
        }
    }

    /**
     * Runs when the 64-bit branch found no apk. The special-ROM test comes first: on such a ROM an
     * installed app with an empty recorded path gives 7 even though the general rule below would
     * give 8. Otherwise an installed app gives 8. A base.apk already in the app's ApkStorage
     * directory gives 5, and anything else gives 7.
     */
    private static void notifyInnerAppResult(String curApkPath,
                                             Context context,
                                             String pkgName,
                                             ResultListener listener,
                                             int userId) {
        if(SpecialRomUtil.isSpecialRom() && TextUtils.isEmpty(curApkPath)
                && GameUtil.isAppInstalled(context, pkgName)) {
            listener.handleResult(7);
            return;
        }
        if (GameUtil.isAppInstalled(context, pkgName)) { // 已经安装
            listener.handleResult(8);
        } else {
            String tempPath = ApkStorage.getAppDir(context, pkgName, userId) + "base.apk";
            File tmpPathFile = new File(tempPath);
            if (tmpPathFile.exists()) {
                listener.handleResult(5);
            } else {
                listener.handleResult(7);
            }

        }
    }

    private static void notifyFailure(ResultListener listener) {
        listener.handleResult(7);
    }
    /**
     * Returns 4 only when the A/B switch is on, the package equals the hard-coded name, and that
     * package is not installed on the device. Every other case returns 8.
     */
    private static void notifyWeChatResult(String pkgName, Context context, ResultListener listener) {
        if (AbTestSwitch.isAbEnabled() && TextUtils.equals(pkgName, "com.tencent.mm")) {
            if (GameUtil.isAppInstalled(context, pkgName)) {
                listener.handleResult(8);
            } else {
                listener.handleResult(4);
            }
        } else {
            listener.handleResult(8);
        }

    }

    /**
     * Runs on a worker. If a data-directory apk exists, a newer external copy replaces it and
     * reports 2; otherwise the result is 5. If no data apk exists, a usable external copy gives 1.
     * Failing that, the result is 3 when Arm64Manager reports both 32- and 64-bit support for the
     * app's apk, or 4 when it does not.
     */
    private static void checkDataApkInstall(File dataApkFile, Context context,
                                            File sdApkFile,
                                            ResultListener listener,
                                            String pkgName,
                                            String dataPath,
                                            String sdcardPath) {
        LogUtil.d(TAG, "run: dataApkFile.exists() = " +  dataApkFile.exists() + ", "
                + dataApkFile.getAbsolutePath());
        if (dataApkFile.exists()) { //判断 内置存储路径下是否有文件
            if (checkSdCardApk(sdApkFile, context, dataApkFile, pkgName, dataPath,
                    sdcardPath, listener)) {
                return ;
            }
            if (listener != null) {
                ThreadUtil.runOnMain(()-> {
                    notifyInstalled(listener);
                });
            }
        } else { // 没有安装
            // ContextHolder.canUseSdCard is checked before the file, so an external copy is
            // ignored while external storage is unusable, and the code falls to the ABI test
            // below.
            if (ContextHolder.canUseSdCard(context) && sdApkFile.exists()) {
                if (listener != null) {
                    ThreadUtil.runOnMain(()-> {
                        notifyNeedsDownload(listener);
                    });
                }
            } else {
                boolean armMatch = Arm64Manager.isArm32And64(context,
                        pkgName, GameUtil.getInstance().getAppApkPath(pkgName));
                if (listener != null) {
                    ThreadUtil.runOnMain(()-> {
                        notifyInstallOutcome(listener, armMatch);
                    });
                }
            }
        }
    }

    private static void notifyNeedsDownload(ResultListener listener) {
        listener.handleResult(1);
    }
    private static void notifyInstallOutcome(ResultListener listener, boolean armMatch) {
        listener.handleResult(armMatch ? 3 : 4);
    }

    private static void notifyInstalled(ResultListener listener) {
        listener.handleResult(5);
    }

    private static void notifyNotMatched(ResultListener listener) {
        listener.handleResult(6);
    }

    private static void notifyApkStatus(ResultListener listener,
                                        String curApkPath, Context context) {
        if (listener != null) {
            if (TextUtils.isEmpty(curApkPath) || !new File(curApkPath).exists()) {
                listener.handleResult(8);
            } else if (curApkPath.contains(context.getPackageName())) {
                listener.handleResult(6);
            } else {
                listener.handleResult(7);
            }
        }
    }

    /**
     * Compares the version codes of the external and data apks and copies the external one into
     * the directory Arm64Manager picks only when it is strictly newer. For example, external 205
     * against data 200 copies it and reports 2, while 200 against 200 returns false. The copy and
     * cleanup happen even with a null listener, but true is returned only when the listener was
     * notified.
     */
    private static boolean checkSdCardApk(File sdApkFile, Context context,
                                          File dataApkFile,
                                          String pkgName,
                                          String dataPath,
                                          String sdcardPath,
                                          ResultListener listener) {
        LogUtil.d(TAG, "run: sdApkFile.exists() = " + sdApkFile.exists());
        if (sdApkFile.exists()) { //判断sdcard上是否存在安装包
            int apkVersionInSdCard = GameUtil.getApkVersionCode(context, sdApkFile.getAbsolutePath());
            int apkVersionInData = GameUtil.getApkVersionCode(context, dataApkFile.getAbsolutePath());
            LogUtil.d(TAG, "run: apkVersionInSdCard = " + apkVersionInSdCard +
                    ", " + apkVersionInData);
            if (apkVersionInSdCard > apkVersionInData) { //判断sdcard上的安装包版本是否高于内部路径上的安装包版本，如果是，则复制sdcard上的安装包到内部路径
                String useDir = Arm64Manager.getUseDataDir(context, pkgName);
                LogUtil.d(TAG, "run: copy new version apk from sdcard = " + useDir +
                        ", " + dataPath);
                DeviceUtil2.copyApk(context, sdcardPath, useDir, true);
                // When the copy lands in a different directory than the old data path, the old
                // file is removed so only one data copy remains.
                if (!TextUtils.equals(useDir, dataPath)) {
                    FileUtil.delete(dataApkFile);
                }
                if (listener != null) {
                    ThreadUtil.runOnMain(()-> {
                        notifyVersionUpdated(listener);
                    });
                    return true;
                }
            }
        }
        return false;
    }

    private static void notifyVersionUpdated(ResultListener listener) {
        listener.handleResult(2);
    }


    /**
     * Short form used by callers without a multi-launch value: passes -1 and keeps permission
     * checks on.
     */
    public static void checkAndHandleSelf(Context context, String pkgName, int uid,
                                          CodeCallback callback,
                                          LaunchCallback launchCallback) {
        checkHandleSelf(context, pkgName, uid, callback, -1, launchCallback);
    }

    /**
     * Replays a launch with the arguments stored in the *WhenPermissionNeed fields, for use after
     * a permission screen returns.
     */
    public static void checkHandleSelfAfterPermission(Context context) {
        LogUtil.d(TAG, "checkHandleSelfAfterRequestPermission: " +
                pkgNameWhenPermissionNeed + ", " + uidWhenPermissionNeed);
        checkHandleSelf(context, pkgNameWhenPermissionNeed,
                uidWhenPermissionNeed,
                callbackWhenPermissionNeed,
                multiplePullupWhenPermissionNeed,
                launchCallbackWhenPermissionNeed);
    }

    /**
     * Always requests permission checks; use checkHandleSelfWithPermission to skip them.
     */
    public static void checkHandleSelf(Context context, String pkgName, int uid,
                                       CodeCallback callbackWhenDownload,
                                       int multiplePullup,
                                       LaunchCallback launchCallback) {
        checkHandleSelfWithPermission(context, pkgName, uid,
                callbackWhenDownload,
                multiplePullup, true,
                launchCallback);
    }

    /**
     * Launches from a ShortCutActivity skip all permission prompts and mark the shortcut as
     * launching. The rest of the flow is wrapped in a Runnable so handleSettingsCanWrite can hold
     * it back: if that method shows its dialog, the Runnable runs only when the user picks the
     * left button. Picking the right button opens system settings and ends this attempt.
     */
    public static void checkHandleSelfWithPermission(Context context,
                                                     String pkgName,
                                                     int uid,
                                                     CodeCallback callbackWhenDownload,
                                                     int multiplePullup,
                                                     boolean checkPermission,
                                                     LaunchCallback launchCallback) {
        LogUtil.d(TAG, "checkHandleSelf: " + pkgName + ", " +
                uid + ", " + Thread.currentThread().getName() + ", checkPermission = " + checkPermission);
        if (context instanceof ShortCutActivity) {
            checkPermission = false;
            ShortCutActivity.setLaunchingApp(true);
        }
        boolean finalCheckPermission = checkPermission;
        Runnable checkRunnalbe = ()-> {
            handleSelfPermissions(finalCheckPermission, context,
                    uid, pkgName, callbackWhenDownload,
                    multiplePullup, launchCallback);
        };

        if(handleSettingsCanWrite(context, pkgName, checkRunnalbe)) {
            return;
        }

        checkRunnalbe.run();
    }

    /**
     * Permission prompts run in a fixed order: external storage manager, storage, then phone state
     * (only when ads are enabled and no OAID is available) and location (only when ads are
     * enabled). The first one that shows UI returns, and its callbacks later re-enter
     * checkHandleSelfWithPermission. Phone, storage and location re-enter with checks off; the
     * external-manager path re-enters with checks on. After the prompts, the update check runs
     * only on a pass with checks on; a pass with checks off goes straight to the reinstall
     * decision.
     */
    private static void handleSelfPermissions(boolean checkPermission,
                                              Context context,
                                              int uid,
                                              String pkgName,
                                              CodeCallback callbackWhenDownload,
                                              int multiplePullup,
                                              LaunchCallback launchCallback) {
        if (checkPermission && !SwitchConfig.isEnabled(context)) {
            // 检测是否有处理权限
            boolean result = PermissionChecker.
                    hasPermission(context, uid,
                            pkgName);
            // When PermissionChecker reports the permission present and the context is not
            // restricted, the external-storage-manager dialog is shown and the launch waits on it.
            if (result && !PermissionChecker.isRestricted(context)) {
                showDialogForExternalStorageManager(context, pkgName, uid,
                        callbackWhenDownload, multiplePullup, launchCallback);
                return;
            }
            // 存储权限
            if (handleStoragePermisson(context, pkgName, uid, callbackWhenDownload,
                    multiplePullup, launchCallback)) {
                return;
            }

            String oaid = DeviceInfo.getOaid(context);
            Log.d(TAG, "checkHandleSelf oaid= " + oaid);
            if (AdConfigManager.getInstance().isAdEnabled(context)) {
                if(TextUtils.isEmpty(oaid)) {
                    if (handlePhoneStatePermission(context, pkgName, uid, callbackWhenDownload,
                            multiplePullup, launchCallback)) {
                        return;
                    }
                }
                // 位置权限
                if (handleLocationPermission(context, pkgName, uid, callbackWhenDownload,
                        multiplePullup, launchCallback)) {
                    return;
                }
            }
        }

        // Clears the requesting flag before moving on, whichever path reached this point.
        PermissionCallbacks.setRequesting(false);
        if (checkPermission) {
            // If no hosted app record is found, neither the update check nor the reinstall
            // decision runs, and the launch stops here.
            GaltenorAppInfo galtenorAppInfo = queryAppInfo(context, pkgName, uid);
            if (galtenorAppInfo != null) {
                UpdateChecker.getInstance().checkUpdate(context, galtenorAppInfo, ()->{
                    showPopupAtStart(context, pkgName, uid, callbackWhenDownload,
                            launchCallback,
                            multiplePullup);
                });
            }
        } else {
            checkPopupDialog(context, pkgName, uid, callbackWhenDownload,
                    launchCallback,
                    multiplePullup);
        }
    }

    /**
     * Completion callback of UpdateChecker.checkUpdate; it continues into the reinstall decision
     * once the update check finishes.
     */
    private static void showPopupAtStart(Context context, String pkgName, int uid,
                                         CodeCallback callbackWhenDownload,
                                         LaunchCallback launchCallback,
                                         int multiplePullup) {
        Log.d(TAG, "checkNeedPopDialogAtStart: callback");
        checkPopupDialog(context, pkgName, uid, callbackWhenDownload,
                launchCallback,
                multiplePullup);
    }

    /**
     * The dialog has only a right button. It asks for external storage access through
     * PermissionActivity. On success it dismisses and restarts the whole flow with permission
     * checks on. On refusal it shows a toast and leaves the dialog up. If the builder returns a
     * dialog that is not yet showing, it is shown here with outside taps disabled and the back-key
     * listener attached.
     */
    private static void showDialogForExternalStorageManager(Context context,
                                                            String pkgName,
                                                            int uid,
                                                            CodeCallback callbackWhenDownload,
                                                            int multiplePullup,
                                                            LaunchCallback launchCallback) {
        String appName = GameUtil.getAppName(context, pkgName);
        String hint = String.format(StringResUtil.getString(context, R.string.permission_for_external_manage), appName);
        Dialog dialog = new AlertDialogBuilder.DialogBuilder()
                .setContent(hint)
                .setCancelable(true)
                .setAutoDismiss(true)
                .setRightText(context.getResources().getString(R.string.permission_go_01))
                .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog d) {
                        if (d != null && d.isShowing()) {
                            d.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog d) {
                        Log.d(TAG, "showDialogForExternalStorageManager onClickRight: " + d);
                        PermissionActivity.requestExternalStorage(context, (result) -> {
                            Log.d(TAG, "startSelfForExternalStorageManager: result = " + result);
                            if (result) {
                                if (d != null && d.isShowing()) {
                                    d.dismiss();
                                }
                                checkHandleSelfWithPermission(context, pkgName, uid, callbackWhenDownload,
                                        multiplePullup, true, launchCallback);
                            } else {
                                ToastUtil.show(context, R.string.not_agree_permission);
                            }
                        });
                    }
                })
                .show(context);
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setOnKeyListener((dialog1, keyCode, event) -> onKeyBack(dialog1, keyCode,
                    event));
        }
    }

    /**
     * Always returns false, so the back key is never consumed and the dialog's default back
     * handling still applies.
     */
    private static boolean onKeyBack(DialogInterface dialog1, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_UP:
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Bridges the launch flow to checkReInstall. The code it receives on the main thread goes on
     * to handleInstallResult.
     */
    private static void checkPopupDialog(Context context, String pkgName, int useId,
                                         CodeCallback callbackWhenDownload,
                                         LaunchCallback launchCallback,
                                         int multiplePullup) {
        checkReInstall(context, pkgName, useId, result -> {
            handleInstallResult(context, callbackWhenDownload, pkgName,
                    useId, launchCallback, multiplePullup, result);
        });
    }

    /**
     * The shortcut check runs first; when it returns true the shortcut case is fully handled and
     * no download, install or launch starts from here.
     */
    private static void handleInstallResult(Context context,
                                            CodeCallback callbackWhenDownload,
                                            String pkgName,
                                            int useId,
                                            LaunchCallback launchCallback,
                                            int multiplePullup,
                                            int result) {
        LogUtil.d(TAG, "checkHandleSelf handleResult: " + result);
        if (checkFromShortCut(result, context, callbackWhenDownload, pkgName, useId)) {
            return;
        }
        handleReInstallFlag(result, context, pkgName, useId,
                callbackWhenDownload,
                launchCallback,
                multiplePullup);
    }

    /**
     * Returns true only when it showed the write-settings dialog, which means the caller must not
     * run the Runnable itself. All of these must hold: API 23 or later (Settings.System.canWrite
     * needs it), the device-vendor check passes, the package is in AppPackageConfig.defaultApps,
     * the hard-coded helper package is installed, and the write-settings permission is missing.
     * Every other case returns false and the launch goes on at once.
     */
    private static boolean handleSettingsCanWrite(Context context, String pkgName, Runnable runnable) {
        boolean result = false;
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.M ||!PhoneInfoUser.isHuaweiPhone()) {
            return false;
        }

        if(!AppPackageConfig.defaultApps.contains(pkgName)) {
            Log.d(TAG, "handleSettingsCanWrite: not default app " + pkgName);
            return result;
        }

        boolean isAppInstalled = GameUtil.isAppInstalled(context, "com.huawei.hwid");
        Log.d(TAG, "handleSettingsCanWrite: appInstalled " + isAppInstalled);
        if (!isAppInstalled) {
            return result;
        }
        // 华为手机检测写权限
        // 获取是否允许修改系统设置的权限
        boolean canWrite = Settings.System.canWrite(context);
        Log.d(TAG, "handleSettingsCanWrite: canWrite = " + canWrite);
        if (!canWrite) {
            // 没有写入的权限
            final Dialog dialog = new AlertDialogBuilder.DialogBuilder().setCancelable(true)
                    .setContent(context.getResources().getString(R.string.go_agree_change_settings)).setLeftText
                            (context.getResources().getString(R.string.dialog_cancel))
                    .setRightText(context.getResources().getString(R.string.permission_go_01))
                    .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog d) {
                            if (d != null && d.isShowing()) {
                                d.dismiss();
                            }
                            runnable.run();
                        }

                        @Override
                        public void onClickRight(Dialog d) {
                            if (d != null && d.isShowing()) {
                                d.dismiss();
                            }
                            // The settings screen is opened for this app's own package, not for
                            // the hosted app being launched.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                            context.startActivity(intent);
                        }
                    }).show(context);
            Log.d(TAG, "handleSettingsCanWrite: dialog = " + dialog);
            if (dialog != null && !dialog.isShowing()) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            result = true;
        }

        return result;
    }

    /**
     * Routes a code from checkReInstall. Code 4 downloads the app through forDownload. Codes 6 and
     * 7 go to computeAfterSerial on a worker. A package already downloading from this same context
     * is only logged. Every other code tells the download callback and then installs on a worker
     * through handleReInstallInstall.
     */
    private static void handleReInstallFlag(int result, Context context,
                                            String pkgName, int useId,
                                            CodeCallback callbackWhenDownload,
                                            LaunchCallback launchCallback,
                                            int multiplePullup) {
        if (result == 4) {
            // A one-element array so the worker lambda below can replace the bean after pulling
            // fresh config.
            final ArmBean[] armBean = {Arm64Manager.getArmBean(context, pkgName)};
            LogUtil.d(TAG, "handleReInstallFlag handleResult: armBean = " + armBean[0]);
            if (armBean[0] == null) {
                // Without a network the default config cannot be pulled, so a toast is shown and
                // nothing else happens.
                if (!NetworkUtil.isConnected(context)) {
                    ToastUtil.show(context, context.getResources().getString(R.string.no_network_hint));
                    return;
                }
                // Pulls the default config on a worker and reads the bean again. If it is still
                // null the request ends quietly with no toast.
                ThreadUtil.runOnWorker(()-> {
                    VersionManagerExtend.pullConfigDefault(context);
                    armBean[0] = Arm64Manager.getArmBean(context, pkgName);
                    Log.d(TAG, "armBean[0] = " + armBean[0]);
                    if (armBean[0] != null) {
                        armBean[0].setPackageName(pkgName);
                        armBean[0].setUid(useId);
                        ThreadUtil.runOnMain(()-> {
                            // The download callback sends code 1001 to the launch callback type.
                            // The installed check just before it is only logged, so 1001 is sent
                            // whatever it returns.
                            forDownload(armBean[0], context, useId,
                                    () -> {
                                        boolean result1 = InstallResultChecker.checkInstalled(context, pkgName,
                                                Arm64Manager.getInnerApkPath(context, pkgName));
                                        LogUtil.d(TAG, "handleReInstallFlag: forDownload " + callbackWhenDownload + ", " +
                                                "apkInstallSuccess = " + result1);
                                        if (callbackWhenDownload instanceof CodeWithPkgCallback) {
                                            ((CodeWithPkgCallback) callbackWhenDownload).onCodeWithPkg(1001, pkgName);
                                        } else if (callbackWhenDownload instanceof ExtendedCodeCallback) {
                                            ((ExtendedCodeCallback)callbackWhenDownload).onCode(1001);
                                        }
                                    }, pkgName, launchCallback);
                        });
                    }
                }) ;
                return;
            }

            armBean[0].setPackageName(pkgName);
            armBean[0].setUid(useId);
            forDownload(armBean[0], context, useId,
                    () -> {
                        boolean result1 = InstallResultChecker.checkInstalled(context, pkgName,
                                Arm64Manager.getInnerApkPath(context, pkgName));
                        LogUtil.d(TAG, "handleReInstallFlag: forDownload " + callbackWhenDownload + ", " +
                                "apkInstallSuccess = " + result1);
                        if (callbackWhenDownload instanceof CodeWithPkgCallback) {
                            ((CodeWithPkgCallback) callbackWhenDownload).onCodeWithPkg(1001, pkgName);
                        } else if (callbackWhenDownload instanceof ExtendedCodeCallback) {
                            ((ExtendedCodeCallback)callbackWhenDownload).onCode(1001);
                        }
                    }, pkgName, launchCallback);
        } else if (result == 7
                || result == 6) {
            ThreadUtil.runOnWorker(()-> {
                computeAfterSerial(pkgName, useId, callbackWhenDownload, multiplePullup,
                        launchCallback, result, context);
            });
        } else if (downloadingMap.containsKey(pkgName) && downloadingMap.get(pkgName) == context) {
            LogUtil.d(TAG, "handleResult: downloading " + pkgName);
        } else {
            // Codes 4, 6 and 7 are handled above, so the code here is never 7 and
            // needReInstallFlag returns true. A CodeWithPkgCallback therefore receives 1001 with
            // the package name.
            boolean needReInstallApp = needReInstallFlag(result);
            if (callbackWhenDownload != null) {
                ThreadUtil.runOnMain(()-> {
                    notifyNeedReInstall(callbackWhenDownload, needReInstallApp, pkgName,
                            result);
                });
            }

            ThreadUtil.runOnWorker(()-> {
                handleReInstallInstall(context, pkgName, result, useId, launchCallback);
            });
        }
    }

    /**
     * Runs on a worker for codes 6 and 7. The download callback gets its completion code when a
     * LaunchCallback exists, or when none exists and ApkInstaller is not already running this
     * package for this user. Without a LaunchCallback the app is installed: from its installed
     * path for 7, or from the inner apk path for 6. With one, the launch is handed to it on the
     * main thread.
     */
    private static void computeAfterSerial(String pkgName, int useId,
                                           CodeCallback callbackWhenDownload,
                                           int multiplePullup,
                                           LaunchCallback launchCallback,
                                           int result,
                                           Context context) {
        boolean isRunning = ApkInstaller.getInstance().isRunning(pkgName, useId);
        LogUtil.d(TAG, "handleResult: running = " + isRunning + ", " + callbackWhenDownload + ", " + pkgName
                + ", " + useId + ", " + multiplePullup + ", " + launchCallback);
        if ((launchCallback == null && !isRunning && callbackWhenDownload != null)
                ||( launchCallback != null && callbackWhenDownload != null)) {
            ThreadUtil.runOnMain(()-> {
                notifyProgressComplete(callbackWhenDownload);
            });
        }

        LogUtil.d(TAG, "computationAfterSerial: handleApp " + pkgName + ", " +
                result + ", " + useId + ", " + launchCallback);
        if(launchCallback == null) {
            String installedApkPath = result == 7 ?
                    GameUtil.getInstalledApkPath(context, pkgName) :
                    Arm64Manager.getInnerApkPath(context, pkgName);
            ApkInstaller.getInstance().install(context, installedApkPath,
                    pkgName, useId);
        } else {
            ThreadUtil.runOnMain(()-> {
                invokeLaunch(launchCallback);
            });
        }
    }

    /**
     * Only a CodeWithPkgCallback is notified, with code 100 and a null package. The
     * ExtendedCodeCallback branch does nothing.
     */
    private static void notifyProgressComplete(CodeCallback callbackWhenDownload) {
        if (callbackWhenDownload instanceof CodeWithPkgCallback) {
            ((CodeWithPkgCallback) callbackWhenDownload).onCodeWithPkg(100, null);
        } else if (callbackWhenDownload instanceof ExtendedCodeCallback) {
        }
    }

    private static void invokeLaunch(LaunchCallback launchCallback) {
        launchCallback.handleLaunch();
    }

    /**
     * A CodeWithPkgCallback gets 1001 with the package name when a reinstall is needed, or 100
     * with null when it is not. An ExtendedCodeCallback gets 1001 for every code except 8.
     */
    private static void notifyNeedReInstall(CodeCallback callbackWhenDownload,
                                            boolean needReInstallApp,
                                            String pkgName,
                                            int result) {
        if (callbackWhenDownload instanceof CodeWithPkgCallback) {
            LogUtil.d(TAG, "handleReInstallFlag:  needReInstallApp = " + needReInstallApp);
            ((CodeWithPkgCallback) callbackWhenDownload).onCodeWithPkg(needReInstallApp ?
                    1001 : 100, needReInstallApp ? pkgName : null);
        } else if (callbackWhenDownload instanceof ExtendedCodeCallback && result != 8) {
            ((ExtendedCodeCallback)callbackWhenDownload).onCode(1001);
        }
    }

    /**
     * Runs on a worker. handleAppInstall picks, prepares and installs the apk. A non-empty path
     * then installs again through ApkInstaller, or launches when a LaunchCallback is given. An
     * empty path means failure: the code looks in the ABI config for a newer build to offer, then
     * reports the error to the launch animation and the progress dialog.
     */
    private static void handleReInstallInstall(Context context, String pkgName, int result,
                                               int useId,
                                               LaunchCallback launchCallback) {
        LogUtil.d(TAG, "handleReInstallFlag: installApp = " + installing);
        if (installing) {
            return;
        }
        installing = true;
        String apkPath = handleAppInstall(context, pkgName, result, useId);
        LogUtil.d(TAG, "handleReInstallFlag: = " + apkPath);
        if (!TextUtils.isEmpty(apkPath)) {
            if(launchCallback == null) {
                if (!TextUtils.isEmpty(apkPath)) {
                    ApkInstaller.getInstance().install(context, apkPath, pkgName, useId);
                }
            } else {
                ThreadUtil.runOnMain(()-> {
                    invokeLaunchCallback(launchCallback);
                });
            }
        } else {
            // The update candidate is chosen by device ABI. On 64-bit it comes from the 64-bit
            // list when the app's ABI does not match and its package is in support64pkg. On 32-bit
            // it comes from the 32-bit list when the installed apk is arm64 only and the package
            // is in support32pkg. Only the first list entry with the same package name is used.
            GaltenorAppInfo tmp = queryAppInfo(context, pkgName, useId);
            if (tmp != null) {
                AbiConfigBean.DataBean.PkgBean tmpPkgBean = null;
				if (AbiManager.checkIsAbi64()) {
					if (!Arm64Manager.isArmMatch(context, pkgName)) {
						AbiConfigBean abiConfigBean = AbiManager.getsAbiConfigBean();
						if (abiConfigBean != null && abiConfigBean.getData() != null
								&& abiConfigBean.getData().getSupport64pkg() != null
								&& abiConfigBean.getData().getSupport64pkg().contains(pkgName)) {
							List<AbiConfigBean.DataBean.PkgBean> tmpList = abiConfigBean
									.getData().getPkg64List();
							if (tmpList != null) {
								for (AbiConfigBean.DataBean.PkgBean pkg : tmpList) {
									if (TextUtils.equals(pkg.getPkg(), pkgName)) {
										tmpPkgBean = pkg;
										break;
									}
								}
							}
						}
					}
				} else {
					boolean onlyArm64 = Arm64Manager.isOnlyArm64(context, pkgName, GameUtil.getInstalledApkPath(context, pkgName));
					if (onlyArm64) {
						AbiConfigBean abiConfigBean = AbiManager.getsAbiConfigBean();
						if (abiConfigBean != null && abiConfigBean.getData() != null
								&& abiConfigBean.getData().getSupport32pkg() != null
								&& abiConfigBean.getData().getSupport32pkg().contains(pkgName)) {
							List<AbiConfigBean.DataBean.PkgBean> tmpList = abiConfigBean
									.getData().getPkg32List();
							if (tmpList != null) {
								for (AbiConfigBean.DataBean.PkgBean pkg : tmpList) {
									if (TextUtils.equals(pkg.getPkg(), pkgName)) {
										tmpPkgBean = pkg;
										break;
									}
								}
							}
						}
					}
				}

                Log.d(TAG, "handleReInstallFlag: tmpPkgBean = " + tmpPkgBean);
                AbiConfigBean.DataBean.PkgBean finalTmpPkgBean = tmpPkgBean;
                // The config version string is parsed and compared with the installed version
                // code. For example, "310" against installed 300 shows the update dialog on the
                // main thread, while "290" or no candidate shows the contact-support toast.
                if (tmpPkgBean != null && Integer.parseInt(finalTmpPkgBean.getVer()) >= GameUtil.getVersionCode(context, pkgName)) {
                    ThreadUtil.runOnMain(()-> {
                        showUpdateAppDialog(context, finalTmpPkgBean, tmp);
                    });
                } else {
                    ToastUtil.show(context, context.getResources().getString(R.string.toast_contact_customer));
                }
            }
            ThreadUtil.runOnMain(()-> {
                reportInstallError(pkgName, context);
            });
        }
        // Cleared on both the success path and the failure path so the next request can run.
        installing = false;
    }

    private static void invokeLaunchCallback(LaunchCallback launchCallback) {
        launchCallback.handleLaunch();
    }

    private static void showUpdateAppDialog(Context context,
                                            AbiConfigBean.DataBean.PkgBean finalTmpPkgBean,
                                            GaltenorAppInfo tmp) {
        AbiManager.showDialogForUpdateApp(context, finalTmpPkgBean, tmp, null);
    }

    /**
     * Ends the launch animation with 100 and calls showInstallDialog with 100, which completes or
     * dismisses the progress dialog depending on installingPkg.
     */
    private static void reportInstallError(String pkgName, Context context) {
        LaunchWindowAnimation.getInstance().onAppLaunchFinished(100, pkgName);
        showInstallDialog(context, 100, pkgName);
        Log.e(TAG, "handleReInstallFlag error");
    }

    /**
     * Returns true when it showed the phone-permission rationale, which ends the current pass. The
     * prompt is limited to once per 172800000 ms (48 hours) measured from the stored timestamp; a
     * stored 0 always counts as long ago. Math.abs also treats a clock moved backwards as elapsed
     * time. The first callback stores the time and continues without asking; the second requests
     * the permission.
     */
    private static boolean handlePhoneStatePermission(Context context, String pkgName, int uid,
                                                      CodeCallback callbackWhenDownload,
                                                      int multiplePullup,
                                                      LaunchCallback launchCallback) {
        // 弹窗说明申请电话权限
        boolean hasPhoneStatePermission = ContextHolder.hasPhonePermission(context);

        Log.d(TAG, "handlePhoneStatePermission: hasPhoneStatePermission = " +
                hasPhoneStatePermission);
        //没有电话权限
        if (!hasPhoneStatePermission) {
            long lastRequestTimestamp = SpHelper.getLong(context, "user_phone_info",
                    "permission_read_phone_info", 0L);
            long timeDiffWithLastRequest = Math.abs(System.currentTimeMillis() -
                    lastRequestTimestamp);
            if (timeDiffWithLastRequest >= 172800000L) {
                String format = String.format(
                        StringResUtil.getString(context, R.string.permission_for_main_phone),
                        StringResUtil.getString(context, R.string.app_name));
                PermissionCallbacks.showRationale(context, format,
                        ()-> {
                            SpHelper.putLong(context, "user_phone_info",
                                    "permission_read_phone_info", System.currentTimeMillis());
                            checkHandleSelfWithPermission(context, pkgName, uid, callbackWhenDownload,
                                    multiplePullup, false, launchCallback);
                        },()->{
                            requestPhoneStatePermission(context, pkgName, uid,
                                    callbackWhenDownload,
                                    multiplePullup, launchCallback);
                        });
                return true;
            }
        }
        return false;
    }

    /**
     * diffTime holds the request start time, not a difference. On denial, the flow continues when
     * the system would still show a rationale or when more than 1000 ms passed. A faster denial
     * with no rationale, such as one after 300 ms, opens this app's details page instead. The
     * context must be an Activity because of the cast in onDenied.
     */
    private static void requestPhoneStatePermission(Context context, String pkgName, int uid,
                                                    CodeCallback callbackWhenDownload,
                                                    int multiplePullup,
                                                    LaunchCallback launchCallback) {
        long diffTime = System.currentTimeMillis();
        final View loadingView = PermissionCallbacks.createView(context,
                R.array.read_phone_state);
        PermissionCallbacks.requestPhonePermission(context, new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                Log.d(TAG, "onPermissionGranted: ");
                checkHandleSelfWithPermission(context, pkgName, uid, callbackWhenDownload,
                        multiplePullup, false, launchCallback);
                PermissionCallbacks.dismissView(loadingView);
            }

            @Override
            public void onDenied() {
                Log.d(TAG, "onPermissionDenied: ");
                PermissionCallbacks.dismissView(loadingView);
                SpHelper.putLong(context, "user_phone_info",
                        "permission_read_phone_info", System.currentTimeMillis());
                boolean showRequestPermissionRationale = ActivityCompat.
                        shouldShowRequestPermissionRationale((Activity) context,Manifest.permission.READ_PHONE_STATE);
                long diff = Math.abs(System.currentTimeMillis() - diffTime);
                Log.d(TAG, "handlePhoneStatePermission onClickRight: showRequestPermissionRationale = " + showRequestPermissionRationale +
                        ", diffTime = " + diff);
                if (showRequestPermissionRationale || diff > 1000L) {
                    checkHandleSelfWithPermission(context, pkgName, uid,
                            callbackWhenDownload, multiplePullup, false, launchCallback);
                } else { // 跳转到设置页面 去设置
                    Intent i = IntentUtil.getAppDetailIntent(context.getPackageName());
                    if (i != null) {
                        context.startActivity(i);
                    }
                }
            }
        });
        PermissionCallbacks.showView(context, loadingView);
    }

    /**
     * Same pattern as the phone prompt, under the permission_storage key: a rationale at most once
     * per 48 hours, and true means the pass ended to show it. The first callback stores the time
     * and continues without the permission; the second requests it.
     */
    private static boolean handleStoragePermisson(Context context,
                                                  String pkgName, int uid,
                                                  CodeCallback callbackWhenDownload,
                                                  int multiplePullup,
                                                  LaunchCallback launchCallback) {
        //弹窗说明 申请存储权限
        boolean hasStoragePermission = ContextHolder.hasStoragePermission(context, false);
        Log.d(TAG, "handleStoragePermisson: " + hasStoragePermission);
        // 没有存储权限
        if (!hasStoragePermission) {
            long lastRequestStorageTimestamp = SpHelper.getLong(context, "user_phone_info",
                    "permission_storage", 0L);
            long timeDiffWithLastRequestStorage = Math.abs(System.currentTimeMillis() -
                    lastRequestStorageTimestamp);
            if (timeDiffWithLastRequestStorage >= 172800000L) {
                String format = String.format(
                        StringResUtil.getString(context, R.string.permission_for_main_sd),
                        StringResUtil.getString(context, R.string.app_name));
                PermissionCallbacks.showRationale(context, format,
                        ()-> {
                            SpHelper.putLong(context, "user_phone_info",
                                    "permission_storage", System.currentTimeMillis());
                            checkHandleSelfWithPermission(context, pkgName, uid, callbackWhenDownload,
                                    multiplePullup, false, launchCallback);
                        },()->{
                            requestStoragePermission(context, pkgName, uid,
                                    callbackWhenDownload,
                                    multiplePullup, launchCallback);
                        });

                return true;
            }
        }

        return false;
    }

    /**
     * Records the time on denial before choosing between continuing the flow and opening app
     * settings with the 1000 ms and rationale rule. The context must be an Activity because of the
     * cast.
     */
    private static void requestStoragePermission(Context context, String pkgName, int uid,
                                                 CodeCallback callbackWhenDownload,
                                                 int multiplePullup,
                                                 LaunchCallback launchCallback) {
        long diffTime = System.currentTimeMillis();
        final View loadingView = PermissionCallbacks.createView(context,
                R.array.write_external_storage);

        PermissionCallbacks.requestStoragePermission(context, 4,
                new PermissionUtil.PermissionListener() {
                    @Override
                    public void onGranted() {
                        Log.d(TAG, "onPermissionGranted: ");
                        checkHandleSelfWithPermission(context, pkgName, uid, callbackWhenDownload,
                                multiplePullup, false, launchCallback);
                        PermissionCallbacks.dismissView(loadingView);
                    }

                    @Override
                    public void onDenied() {
                        Log.d(TAG, "onPermissionDenied: ");
                        long diff = Math.abs(System.currentTimeMillis() - diffTime);
                        boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                                (Activity) context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        Log.d(TAG, "handleStoragePermisson onClickRight: showRequestPermissionRationale = " +
                                showRequestPermissionRationale + ", diffTime = " + diff);
                        SpHelper.putLong(context, "user_phone_info", "permission_storage",
                                System.currentTimeMillis());
                        if (showRequestPermissionRationale || diff > 1000L) {
                            checkHandleSelfWithPermission(context, pkgName, uid,
                                    callbackWhenDownload, multiplePullup, false, launchCallback);
                        } else { // 跳转到设置页面 去设置
                            Intent i = IntentUtil.getAppDetailIntent(context.getPackageName());
                            if (i != null) {
                                context.startActivity(i);
                            }
                        }
                        PermissionCallbacks.dismissView(loadingView);
                    }
                });
        PermissionCallbacks.showView(context, loadingView);
    }

    private static boolean handleLocationPermission(Context context, String pkgName, int uid,
                                                    CodeCallback callbackWhenDownload,
                                                    int multiplePullup,
                                                    LaunchCallback launchCallback) {
        // Despite its name, this flag is true when the device runs API 26 or later and coarse
        // location is not granted, so it marks a location prompt as needed.
        boolean hasLocationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        // Only users who are neither VIP nor VIP-or-free-pay are prompted, and at most once per
        // 86400000 ms (24 hours). Unlike the phone and storage prompts, the timestamp is stored
        // before the rationale is shown, so dismissing it still starts the 24-hour wait.
        if (!VipStatusHelper.isVip(context) && !VipStatusHelper.isVipOrFreePay(context) && hasLocationPermission) {
            long lastRequestLocationTimestamp = SpHelper.getLong(context, "user_phone_info",
                    "permission_location_info", 0L);
            long diff = Math.abs(System.currentTimeMillis() - lastRequestLocationTimestamp);
            if (diff >= 86400000L) {
                SpHelper.putLong(context, "user_phone_info", "permission_location_info",
                        System.currentTimeMillis());
                String format = StringResUtil.getString(context, R.string.permission_for_location);
                PermissionCallbacks.showRationale(context, format,
                        ()->{
                            checkHandleSelfWithPermission(context, pkgName, uid,
                                    callbackWhenDownload, multiplePullup, false, launchCallback);
                        },()->{
                            requestLocationPermission(context, pkgName, uid, callbackWhenDownload,
                                    multiplePullup, launchCallback);
                        });
                return true;
            }
        }
        return false;
    }

    /**
     * On grant, the view is dismissed, AdNewConfigUtil is asked to refresh location info, and the
     * flow continues without checks. On denial the 1000 ms and rationale rule chooses between
     * continuing and opening app settings. The context must be an Activity for the cast.
     */
    private static void requestLocationPermission(Context context, String pkgName, int uid,
                                                  CodeCallback callbackWhenDownload,
                                                  int multiplePullup,
                                                  LaunchCallback launchCallback) {
        long diffTime = System.currentTimeMillis();
        final View loadingView = PermissionCallbacks.createView(context,
                R.array.location);

        PermissionCallbacks.requestLocationPermission(context, new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                Log.d(TAG, "onPermissionGranted: ");
                PermissionCallbacks.dismissView(loadingView);
                AdNewConfigUtil.INSTANCE.getLocationInfo(context, true);
                checkHandleSelfWithPermission(context, pkgName, uid, callbackWhenDownload,
                        multiplePullup, false, launchCallback);
            }

            @Override
            public void onDenied() {
                Log.d(TAG, "onPermissionDenied: ");
                PermissionCallbacks.dismissView(loadingView);
                long diff = Math.abs(System.currentTimeMillis() - diffTime);
                boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                        (Activity) context, Manifest.permission.ACCESS_COARSE_LOCATION);
                Log.d(TAG, "handleLocationPermission onClickRight: showRequestPermissionRationale = " +
                        showRequestPermissionRationale + ", diffTime = " + diff);
                SpHelper.putLong(context, "user_phone_info", "permission_storage",
                        System.currentTimeMillis());
                if (showRequestPermissionRationale || diff > 1000L) {
                    checkHandleSelfWithPermission(context, pkgName, uid, callbackWhenDownload,
                            multiplePullup, false, launchCallback);
                } else { // 跳转到设置页面 去设置
                    Intent i = IntentUtil.getAppDetailIntent(context.getPackageName());
                    if (i != null) {
                        context.startActivity(i);
                    }
                }
            }
        });

        PermissionCallbacks.showView(context, loadingView);
    }

    /**
     * Acts only for a ShortCutActivity that is not finishing. Codes other than 6 and 7 send 1002
     * with the package and return true. For 6 and 7, a missing app record or apk file also sends
     * 1002. For an app not in the assistant, a 32-bit device that supports the apk continues the
     * normal flow, and an ABI mismatch sends 1002. True means the caller must stop. The launching
     * flag is cleared only for a CodeWithPkgCallback.
     */
    private static boolean checkFromShortCut(int result, Context context, CodeCallback callbackWhenDownload,
                                             String pkgName, int uid) {
        boolean instanceOfShortCut = context instanceof ShortCutActivity;
        Log.d(TAG, "checkFromShortCut: " + result + ", " + context + ", " + callbackWhenDownload
                + ", " + pkgName + ", " + uid + ", instanceOfShortCut = " + instanceOfShortCut +
                (instanceOfShortCut ? ", activity finish = " + ((ShortCutActivity) context).isFinishing() : null));
        if (instanceOfShortCut && !((ShortCutActivity) context).isFinishing()) {
            Log.d(TAG, "checkFromShortCut: flag = " + result + " activity not finish");
            if (result != 7 && result != 6) {
                if (callbackWhenDownload instanceof CodeWithPkgCallback) {
                    ShortCutActivity.setLaunchingApp(false);
                    ((CodeWithPkgCallback) callbackWhenDownload).onCodeWithPkg(1002, pkgName);
                }
                return true;
            }
            ApplicationInfo applicationInfo = PackageInfoStore.getInstance().getApplicationInfo(uid, pkgName, 0);
            String curApkPath = GameUtil.getApkPath(applicationInfo);
            boolean exits = !TextUtils.isEmpty(curApkPath) && new File(curApkPath).exists();
            Log.d(TAG, "checkFromShortCut: applicationInfo = " + curApkPath + ", exits = " + exits);
            if (applicationInfo == null || !exits) {
                if (callbackWhenDownload instanceof CodeWithPkgCallback) {
                    ShortCutActivity.setLaunchingApp(false);
                    ((CodeWithPkgCallback) callbackWhenDownload).onCodeWithPkg(1002, pkgName);
                }
                return true;
            }
            GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(context).getAppInfo(-1, uid, pkgName);
            if (galtenorAppInfo != null) {
                if (TextUtils.isEmpty(curApkPath)) {
                    if (callbackWhenDownload instanceof CodeWithPkgCallback) {
                        ShortCutActivity.setLaunchingApp(false);
                        ((CodeWithPkgCallback) callbackWhenDownload).onCodeWithPkg(1002, pkgName);
                    }
                    return true;
                }
                boolean inAssistant = galtenorAppInfo.isInAssistant();
                Log.d(TAG, "checkFromShortCut: inAssistant = " + inAssistant + ", " + curApkPath);
                if (!inAssistant) {
                    boolean exists = new File(curApkPath).exists();
                    Log.d(TAG, "checkFromShortCut: exists = " + exists);
                    if (!exists) {
                        if (callbackWhenDownload instanceof CodeWithPkgCallback) {
                            ShortCutActivity.setLaunchingApp(false);
                            ((CodeWithPkgCallback) callbackWhenDownload).onCodeWithPkg(1002, pkgName);
                        }
                        return true;
                    } else if (!AbiManager.checkIsAbi64() &&
                            Arm64Manager.isSupport32(context, pkgName, curApkPath)) {
                        return false;
                    } else if (!Arm64Manager.checkArmMatch(context, pkgName, curApkPath)) {
                        if (callbackWhenDownload instanceof CodeWithPkgCallback) {
                            ShortCutActivity.setLaunchingApp(false);
                            ((CodeWithPkgCallback) callbackWhenDownload).onCodeWithPkg(1002, pkgName);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Creates, updates or finishes the shared progress dialog. A progress-100 call for a package
     * other than installingPkg only dismisses. A null context or a finishing Activity returns
     * null. Moving between shortcut and non-shortcut contexts discards the old dialog first. A new
     * dialog appears only for an Activity context, and the first time it appears the progress
     * ticker starts. Later calls set the bar directly; 100 dismisses it and clears the shared
     * state.
     */
    public static Dialog showInstallDialog(Context context, int process, String pkgName) {
        LogUtil.d(TAG, "showDialogForInstallApp: progress = " + process + ", " + installingPkg + ", " + pkgName +
                ", " + context);
        if (process == 100) {
            if (installingPkg == null || !TextUtils.equals(installingPkg, pkgName)) {
                LogUtil.d(TAG, "showDialogForInstallApp: return null, " + installingPkg + ", " + pkgName);
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }
        if (context != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            LogUtil.d(TAG, "showDialogForInstallApp: sDialog Status = " + (progressDialog != null ? progressDialog.isShowing() : null));
            if (progressDialog != null && progressDialog.isShowing()) {
                // The first flag means the old dialog belongs to a non-shortcut context and the
                // new caller is a ShortCutActivity; the second means the reverse. In either case
                // the old dialog is discarded.
                boolean shortcutSwitchNormal = !(dialogContext instanceof ShortCutActivity) && context instanceof ShortCutActivity;
                boolean normalSwitchShortCut = (dialogContext instanceof ShortCutActivity) && !(context instanceof ShortCutActivity);
                if (shortcutSwitchNormal || normalSwitchShortCut) {
                    LogUtil.d(TAG, "showDialogForInstallApp: dismiss Dialog " + shortcutSwitchNormal + ", " +
                            normalSwitchShortCut);
                    try {
                        // The dismiss listener is removed first so dismissing does not null
                        // dialogContext, which the block below still needs to finish the old
                        // ShortCutActivity.
                        progressDialog.setOnDismissListener(null);
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        Log.e(TAG, "showDialogForInstallApp: has exception = " + ex.getMessage());
                    }

                    progressDialog = null;
                    progressHandler.removeMessages(100);
                    if (normalSwitchShortCut && dialogContext != null && dialogContext instanceof ShortCutActivity) {
                        ShortCutActivity tmp = (ShortCutActivity) dialogContext;
                        if (tmp != null) {
                            if (!tmp.isFinishing()) {
                                ShortCutActivity.setLaunchingApp(false);
                                tmp.finish();
                                LogUtil.d(TAG, "showDialogForInstallApp: finish shortcutActivity");
                            }
                        } else if(dialogContext != null && dialogContext instanceof Activity) {
                            ((Activity)dialogContext).finish();
                            LogUtil.d(TAG, "showDialogForInstallApp: finish activity " + dialogContext);
                        }
                    }
                }
            }

            if (null == progressDialog) {
                dialogContext = context;
                if (null == dialogContext) {
                    return null;
                }

                progressDialog = new CustomDialog(context, R.style.pop_custom_dialog_theme);
                View view = LayoutInflater.from(context).inflate(
                        R.layout.ly_dialog_install_inner_app, null);
                progressDialog.setContentView(view);
                progressView = view.findViewById(R.id.downPrg);

                // 设置进度条样式
                if (AbTestSwitch.isNewStyle()) {
                    progressView.setProgressBaeDrawable(context.getResources().getDrawable(R.drawable.download_progress_bg));
                } else {
                    progressView.setBgBlueDrawable(
                            context);
                }

                String appName = GameUtil.getAppName(context, pkgName);
                // When no display name is found for the hard-coded package, a fixed name is used
                // instead.
                if (TextUtils.isEmpty(appName) && TextUtils.equals(pkgName, "com.tencent.mm")) {
                    appName = "微信";
                }
                Log.d(TAG, "showDialogForInstallApp: appNameWithPkg = " + appName);
                TextView tvContent = view.findViewById(R.id.tv_content);
                // The layout's text is used as a format template, and the app name is put in its
                // placeholder.
                String content = String.valueOf(tvContent.getText());
                content = String.format(content, appName);
                tvContent.setText(content);

                // The dialog fills the width, then AlertDialogBuilder.adjustWindow may change the
                // layout params before height is set to wrap content and the dialog centered.
                Window window = progressDialog.getWindow();
                window.setBackgroundDrawableResource(R.color.dialog_bg_color);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                AlertDialogBuilder.adjustWindow(context, lp);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;

                window.setAttributes(lp);

                // Not cancelable, so the back key cannot close the progress dialog; it ends only
                // through a progress-100 call or a context switch.
                progressDialog.setCancelable(false);
            }

            if (progressDialog != null) {
                // A non-Activity context never shows a new dialog here. It falls to the else
                // branch, which only sets progress on the bar.
                if (!progressDialog.isShowing() && context instanceof  Activity) {
                    PopupActions.prepare(context);
                    PopupActions.show(progressDialog);
                    LogUtil.d(TAG, "showDialogForInstallApp: show dialog");

                    // Clearing the shared fields on dismiss makes the next call build a fresh
                    // dialog and stops the ticker.
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog1) {
                            progressDialog = null;
                            dialogContext = null;
                            progressHandler.removeMessages(100);
                            LogUtil.d(TAG, "onDismiss: set dialog null");
                        }
                    });
                    progressCount = 0;
                    installingPkg = pkgName;

                    // Removing pending ticks before posting keeps at most one tick queued.
                    progressHandler.removeMessages(100);
                    progressHandler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    if (progressView != null) {
                        progressView.setProgress(100, process);
                    }
                    // Completion stops the ticker. The dialog is dismissed only for a live
                    // Activity context, but installingPkg and progressDialog are cleared in every
                    // case.
                    if (process == 100) {
                        progressHandler.removeMessages(100);
                        try {
                            LogUtil.d(TAG, "showDialogForInstallApp: dismiss " +
                                    context +
                                    ", " + (progressDialog != null ? progressDialog.isShowing() : null));
                            if (progressDialog != null && progressDialog.isShowing()
                                    && context != null && context instanceof Activity
                                    && !((Activity)context).isFinishing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                        installingPkg = null;
                        progressDialog = null;
                    }
                }
            }
            LogUtil.d(TAG, "showDialogForInstallApp: return " +  progressDialog);
            return progressDialog;
        }
        LogUtil.d(TAG, "showDialogForInstallApp: activity has finished");
        return null;
    }

    /**
     * Same value as the literal 100 passed to removeMessages elsewhere, so both refer to the same
     * tick message.
     */
    private static final int PROCESS_MESSAGE = 100;
    /**
     * Runs on the main looper. Each tick adds one to progressCount while the dialog is visible and
     * posts the next tick one second later. The tick that takes the count past 100 sets it back to
     * 100 and stops, so the bar fills in about 100 seconds unless explicit progress arrives first.
     * A tick with no visible dialog resets the count and is not rescheduled.
     */
    private static Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.d(TAG, "handleMessage: msg.what = " + msg.what);
            if (msg.what == PROCESS_MESSAGE) {
                progressCount++;
                LogUtil.d(TAG, "handleMessage: sProcess = " + progressCount + ", " + progressDialog);
                if (progressDialog != null && progressDialog.isShowing() && progressView != null) {
                    if (progressCount > 100) {
                        progressCount = 100;
                        progressHandler.removeMessages(100);
                    } else {
                        progressHandler.removeMessages(100);
                        progressHandler.sendEmptyMessageDelayed(PROCESS_MESSAGE, 1000);
                    }
                    progressView.setProgress(100, progressCount);
                } else {
                    progressCount = 0;
                }

            }
        }
    };

    /**
     * Registers the package with this context before showing the download dialog, so a second call
     * from the same context returns at once. On success the runnable runs on the main thread while
     * the app is installed on a worker. On failure the entry is removed, and if the dialog was
     * dismissed from a ShortCutActivity, that activity is finished.
     */
    private static void forDownload(ArmBean armBean, Context context, int uid,
                                    Runnable runnable,
                                    String packageName,
                                    LaunchCallback launchCallback) {
        if (downloadingMap.containsKey(packageName) && downloadingMap.get(packageName) == context) {
            LogUtil.d(TAG, "forDownload: double click " + packageName + ", " + uid);
            return ;
        }
        downloadingMap.put(packageName, context);
        Arm64Manager.getInstance().showDialogForDownloadArmApp(context, armBean, false, false, new Arm64Manager.DownloadCallback() {
            @Override
            public void onSuccess() {
                LogUtil.d(TAG, "forDownload onSuccess: ");
                ThreadUtil.runOnMain(runnable);
                ThreadUtil.runOnWorker(()-> {
                    makeAppCache(context, packageName, uid, launchCallback);
                });
            }

            // The downloading entry is removed before installing, so another tap is accepted from
            // this point on. The inner apk is installed with force-replace and shortcut creation,
            // recorded as a login app and written to the config file. It is then passed to
            // ApkInstaller.install again, or the launch callback runs on the main thread.
            private void makeAppCache(Context context, String packageName, int uid, LaunchCallback launchCallback) {
                String apkPath = Arm64Manager.getInnerApkPath(context, packageName);
                LogUtil.d(TAG, "forDownload makeAppCacheNew: " + apkPath + ", " + uid);
                if (downloadingMap.containsKey(packageName)) {
                    downloadingMap.remove(packageName);
                }
                boolean ret = new ApkInstaller.InstallRequestBuilder()
                        .setApkPath(apkPath)
                        .setImportFromSdCard(true)
                        .setUserId(uid)
                        .setForceReplace(true)
                        .setSkipCheck(true)
                        .setNeedShortcut(true)
                        .install(context);
                GameUtil.getInstance().addLoginApps(context, packageName, uid, false);
                updateAppConfigFile(context, uid, packageName, apkPath, ret, false);
                Log.d(TAG, "forDownload: forDownload = " + launchCallback);
                if (launchCallback == null) {
                    ApkInstaller.getInstance().install(context, apkPath, packageName, uid);
                } else {
                    ThreadUtil.runOnMain(()-> {
                        runLaunch(launchCallback);
                    });
                }
            }

            private void runLaunch(LaunchCallback launchCallback) {
                launchCallback.handleLaunch();
            }

            @Override
            public void onFailed(String info) {
                LogUtil.d(TAG, "forDownload onFailed: info = " + info + ", " + packageName + ", " + uid);
                if (downloadingMap.containsKey(packageName)) {
                    downloadingMap.remove(packageName);
                }
                if (TextUtils.equals(info, "dialog_dismiss") &&
                        context instanceof ShortCutActivity) {
                    ShortCutActivity temp = (ShortCutActivity) context;
                    ShortCutActivity.setLaunchingApp(false);
                    temp.finish();
                }
            }
        });
    }

    /**
     * Chooses the apk path by result code, then installs it. The default is the installed path, or
     * the recorded path when that file exists. Codes 1 and 2 copy the external apk to the inner
     * path. Code 3 prepares the inner apk. Code 8 goes back to the installed path. Code 5 uses
     * base.apk in the ApkStorage directory on 64-bit, or the inner path otherwise. Returns null on
     * an empty path, on a deleted arm64-only apk, or on a failed install.
     */
    private static String handleAppInstall(Context context, String pkgName, int result, int uid) {
        LogUtil.d(TAG, "handleApp: " + pkgName + ", " + result + ", " + uid);
        String installedApkPath = GameUtil.getInstalledApkPath(context, pkgName);
        ApplicationInfo applicationInfo = PackageInfoStore.
                getInstance().getApplicationInfo(uid, pkgName, 0);
        LogUtil.d(TAG, "handleApp: applicationInfo = " + applicationInfo);
        if (applicationInfo != null) {
            String path = GameUtil.getApkPath(applicationInfo);
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                installedApkPath = path;
            }
        }
        if (result == 2 ||
                result == 1) {
            // 拷贝安装包到内部存储下
            installedApkPath = Arm64Manager.getInnerApkPath(context, pkgName);
            DeviceUtil2.copyApk(context, Arm64Manager.getSdApkPath(context,
                    pkgName),
                    installedApkPath, true);
        } else if (result == 3) {
            installedApkPath = Arm64Manager.getInnerApkPath(context, pkgName);
            ApkFileUtil.prepareApk(context,
                            pkgName,
                            true);
        } else if (result == 8) {
             installedApkPath =  GameUtil.getInstalledApkPath(context, pkgName);
        } else if (result == 5) {
            if (AbiManager.checkIsAbi64()) {
                installedApkPath = ApkStorage.getAppDir(context, pkgName, uid) + "base.apk";
            } else {
                installedApkPath = Arm64Manager.getInnerApkPath(context, pkgName);
            }
        }
        if (TextUtils.isEmpty(installedApkPath)) {
            return null;
        }
        LogUtil.d(TAG, "handleApp: apkPath exits = " +
                new File(installedApkPath).exists() + ", " + installedApkPath);
        // Paths containing this app's package name are flagged as imported copies for the
        // installer and the config file.
        boolean isApkFromSdCard = installedApkPath.contains(context.getPackageName());
        LogUtil.d(TAG, "handleApp: makeAppCacheNew " + installedApkPath + ", " + uid
                + ", " + isApkFromSdCard);

        boolean inAssistant = false;
        GaltenorAppInfo galtenorAppInfo = queryAppInfo(context, pkgName, uid);
        LogUtil.d(TAG, "handleApp: galtenorAppInfo = " + galtenorAppInfo);
        boolean isNotArmMatch = false;
        // The assistant is used when the record already says so and the assistant package is
        // installed, or when the apk's ABI does not match and the assistant is installed.
        if (galtenorAppInfo != null && galtenorAppInfo.isInAssistant() &&
                AbiManager.checkAssistantPkgInstalled(context)) {
            inAssistant = true;
        } else if (galtenorAppInfo != null) {
            if (AbiManager.checkIsAbi64()) {
                isNotArmMatch = !Arm64Manager.checkArmMatch(context, pkgName,
                        installedApkPath);
            } else {
                // On a 32-bit device, an arm64-only apk stored under this app's path cannot run,
                // so it is deleted and the install is abandoned with null.
                if (installedApkPath.contains(context.getPackageName())) {
                    boolean onlyArm64 = Arm64Manager.isOnlyArm64(context, pkgName, installedApkPath);
                    Log.d(TAG, "handleApp: isOnlyArm64 = " + onlyArm64 + ", " +
                            pkgName + ", " + installedApkPath);
                    if (onlyArm64) {
                        FileUtil.delete(new File(installedApkPath));
                        return null;
                    }
                    isNotArmMatch = false;
                } else {
                    isNotArmMatch = !AbiManager.isArmMatch(context, galtenorAppInfo);
                }
            }
            if (isNotArmMatch && AbiManager.checkAssistantPkgInstalled(context)) {
                Log.d(TAG, "handleApp: installToAssistant");
                inAssistant = true;
            }
        }
        LogUtil.d(TAG, "handleApp: installToAssistant = " + inAssistant +
                ", importFromSdcard = " + isApkFromSdCard + ", apkPath = " + installedApkPath);
        boolean ret = new ApkInstaller.InstallRequestBuilder()
                .setApkPath(installedApkPath)
                .setImportFromSdCard(isApkFromSdCard)
                .setUserId(uid)
                .setForceReplace(true)
                .setVerifyAbi(true)
                .setSkipCheck(true)
                .setNeedShortcut(true)
                .setInAssistant(inAssistant)
                .setCopyToInner(!installedApkPath.contains("packages/speed-profile-Dir"))
                .install(context);
        Log.d(TAG, "handleApp: ret = " + ret);
        if (!ret) {
            return null;
        }

        if (galtenorAppInfo != null) {
            galtenorAppInfo.setPath(installedApkPath);
        }
        // After a successful install from the download directory, that package's download files
        // are cleared.
        if (installedApkPath.contains("packages/downloadDir")) {
            ApkStorage.cleanDownloadDir(context, pkgName);
        }
        GameUtil.getInstance().addLoginApps(context, pkgName, uid, false);
        updateAppConfigFile(context, uid, pkgName, installedApkPath, ret, inAssistant);
        return installedApkPath;
    }

    /**
     * Looks up the record with key -1 first. For user 0 only, it tries key 1 when nothing is
     * found; other users get null.
     */
    private static GaltenorAppInfo queryAppInfo(Context context, String pkgName, int uid) {
        GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(context)
                .getAppInfo(-1, uid, pkgName);
        if (galtenorAppInfo == null && uid == 0) {
            galtenorAppInfo = InitialData.getInstance(context)
                    .getAppInfo(1, uid, pkgName);
        }
        return galtenorAppInfo;
    }

    /**
     * Does nothing unless the install succeeded and a record exists. It writes the save path,
     * assistant flag, download status 1 and import flag into the user's app list file, mirrors
     * them into the in-memory record, and broadcasts this app's refresh action so listeners reload
     * the list.
     */
    public static void updateAppConfigFile(Context context, int uid, String pkgName,
                                   String apkPath, boolean ret, boolean inAssistant) {
        GaltenorAppInfo temp = queryAppInfo(context, pkgName, uid);
        LogUtil.d(TAG, "updateConfigFile: " + uid + ", " + pkgName + ", " +
                apkPath + ", " + ret + ", " + temp);
        if (ret && temp != null) {
            boolean importFromSdCard = apkPath.contains(context.getPackageName());
            LogUtil.d(TAG, "updateConfigFile: " + importFromSdCard);
            AppListUtil statisticsReporter = AppListUtil.getInstance();
            Map<String, String> params = new HashMap<>();
            params.put("savepath", apkPath);
            params.put("inAssistant", String.valueOf(inAssistant));
            params.put("dstatus", String.valueOf(1));
            params.put("importFromSdCard", String.valueOf(importFromSdCard));
            statisticsReporter.editAppListFileDetail("", pkgName, params, statisticsReporter.getListFile(uid), true);
            temp.setPath(apkPath);
            temp.setInAssistant(inAssistant);
            temp.setDownloadStatus(1);
            temp.setImportFromSdCard(importFromSdCard);
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app"));
            LogUtil.d(TAG, "updateConfigFile editAppListFileDetail : " + uid + ", " + pkgName + ", " + apkPath + ", " + inAssistant);
        }
    }

    /**
     * Every code except 7 counts as needing a reinstall.
     */
    private static boolean needReInstallFlag(int result) {
        LogUtil.d(TAG, "needReInstallApp: " + result);
        return result != 7;
    }

    /**
     * Receives one code from checkReInstall on the main thread. The codes come from the notify*
     * methods: 1 external copy present, 2 newer copy imported, and 3 to 8 from the ABI,
     * install-state and location checks described there.
     */
    public interface ResultListener {
        void handleResult(int result);
    }

    /**
     * Base callback type. This class calls onCode only on ExtendedCodeCallback instances, always
     * with 1001.
     */
    public interface CodeCallback {
        void onCode(int code);
    }

    /**
     * Receives 100 with a null package when handling completes without a reinstall, 1001 with the
     * package when one is needed, and 1002 with the package when a shortcut launch cannot go on.
     */
    public interface CodeWithPkgCallback extends CodeCallback {
        void onCodeWithPkg(int code, String pkg);
    }

    /**
     * Adds no methods; implementing it selects the onCode(1001) notifications instead of
     * onCodeWithPkg.
     */
    public interface ExtendedCodeCallback extends CodeCallback {

    }

    /**
     * When supplied, the flow calls handleLaunch on the main thread instead of passing the apk to
     * ApkInstaller.install.
     */
    public interface LaunchCallback {
        void handleLaunch();
    }
}
