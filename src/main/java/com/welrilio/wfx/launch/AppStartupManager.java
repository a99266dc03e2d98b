/*
 * Launches an app entry described by GaltenorAppInfo. startApp chooses a route from the numeric
 * game type: start it in-app, open or install a host-installed package, or show a splash first.
 * launchGame then either opens the lock screen or starts the app through ApkInstaller with a
 * launch animation, and records play-time data in the "playTime" preferences. A main-looper
 * handler holds launches back (message 7, 2500 ms) while GameUtil.isVmLoaded() is false or the
 * path is preloaded. launchApp is a second entry that runs an update prompt, data install, gate
 * check and optional install dialog, then ends in startApp. The fields fromShortCut, skipAnimation
 * and splashShowing are written by the entry points and read later by the lock, animation and
 * dialog code, so call order matters.
 */
package com.welrilio.wfx.launch;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.alone.StubActivity;
import com.android.app.bridge.AppBridge;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.insert.AdInsertChecker;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.download.DownloadHelper;
import com.android.packagehelper.PackageManagerHelper;
import com.example.bytedancebi.BiEventBuilder;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.FileNameUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PlatformUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.AdSdkHelper;
import com.welrilio.wfx.ads.launch.AnimationSetUtil;
import com.welrilio.wfx.ads.launch.LaunchWindowAnimation;
import com.welrilio.wfx.app.ApkInstaller;
import com.welrilio.wfx.app.AppConfigManager;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.PackageHelper;
import com.welrilio.wfx.app.PackageInfoStore;

import java.io.File;

/**
 * Several paths cast context to Activity (launchAppInternal, the upgrade dialog and the splash
 * start), so those paths throw ClassCastException when the instance was built with a non-Activity
 * context.
 */
public class AppStartupManager {

    /**
     * Every path that uses this field checks it for null, and most skip the launch when it is
     * null.
     */
    private final Context context;
    /**
     * When true, locked apps skip the lock screen, showGmsDialog sets ApkInstaller's forceStart,
     * and the launch dialog is kept via setKeepDialog.
     */
    private boolean skipAnimation;
    /**
     * Written by checkAndStartSplash, which sets it true when a splash or interstitial will be
     * shown. The idle task in checkAnimation reads it later to choose or skip a launch animation.
     */
    private boolean splashShowing;
    /**
     * Set on each startApp call and forwarded to showLockApp. Launches that come through launchApp
     * reach startApp with false, which resets it.
     */
    private boolean fromShortCut;

    public AppStartupManager(Context context) {
        this.context = context;
    }

    public void setSkipAnimation(boolean skipAnimation) {
        this.skipAnimation = skipAnimation;
    }

    /**
     * Bound to the main looper, so both messages are handled on the UI thread whatever thread sent
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Closes the launch window and ends the animation set, the same cleanup launchGame
                // runs on the UI thread when context is null.
                case 2:
                    LaunchWindowAnimation.getInstance()
                            .setLaunchStatus(false)
                            .dismissDialog();
                    AnimationSetUtil.getInstance().finishAnimation();
                    break;
                // Retry path for a launch that launchGame deferred. It removes the cache file
                // named by FileNameUtil from the app data directory before launching again.
                case 7:
                    LogUtil.d("AppStartupManager", "handleMessage: MSG_DELAY_START");
                    try {
                        File deleteJson = new File(context.getApplicationInfo().dataDir + '/' +
                                FileNameUtil.getInstance().getCacheFileName());
                        if (deleteJson.exists()) {
                            deleteJson.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // launchGame puts the deferred GaltenorAppInfo here. A message without obj is
                    // ignored.
                    GaltenorAppInfo obj = (GaltenorAppInfo) msg.obj;
                    if (obj != null) {
                        // Passes the preloaded state as isNeedPreSetProxy. If false, launchGame
                        // goes straight to starting the app. If true, launchGame sees the
                        // preloaded path again and posts another delayed message, so the retry
                        // repeats every 2500 ms while the path stays preloaded.
                        boolean preloaded = GameUtil.isPreloaded(obj.getPath());
                        launchGame(obj, preloaded);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Entry point that picks a launch route from appInfo.getGameType(). Any launch that reaches
     * startGame finishes asynchronously through ThreadUtil.runOnIdle.
     */
    public void startApp(final GaltenorAppInfo appInfo, boolean fromShortCut) {
        LogUtil.d("AppStartupManager", "startApp: fromShortCut = " + fromShortCut + ", " + Thread.currentThread().getName());
        if (appInfo == null || context == null) {
            return;
        }
        // Stored before any branch, so a later launchGame or showLockApp for this call sees the
        // right shortcut flag.
        this.fromShortCut = fromShortCut;
        int dstatus = appInfo.getDownloadStatus();
        LogUtil.d("AppStartupManager", Thread.currentThread().getName()
                + ", startApp app path:" + appInfo.getPath() +
                ", appInfo.gameType = " + appInfo.getGameType()
                + ", getPlayTime = " + appInfo.getPlayTime() + ", dstatus = " + dstatus);
        if (appInfo.getGameType() == null) {
            return;
        }
        // Integer.parseInt throws NumberFormatException on a non-numeric game type. Numeric values
        // other than 1, 2, 3 and 5 fall through and do nothing.
        switch (Integer.parseInt(appInfo.getGameType())) {
            case 5:
                LogUtil.d("AppStartupManager", "handleStartAppSwitch5: " + Thread.currentThread().getName()
                        + ", appInfo is null = " + (appInfo == null));
                if (context == null || appInfo == null) {
                    break;
                }

                Context applicationContext = context.getApplicationContext();
                // Shortcut launches skip the VIP check and the splash entirely.
                if (fromShortCut) {
                    startGame(appInfo);
                    break;
                }
                boolean isEmpty = TextUtils.isEmpty(appInfo.getPath());
                LogUtil.d("AppStartupManager", "handleStartAppSwitch5: empty = " + isEmpty);
                // Fills an empty path from GameUtil's APK path for the package, then re-evaluates
                // emptiness. The non-VIP branch depends on this second check.
                if (isEmpty) {
                    String apkPath = GameUtil.getInstance().getAppApkPath(appInfo.getAppPackageName());
                    appInfo.setPath(apkPath);
                    isEmpty = TextUtils.isEmpty(appInfo.getPath());
                }
                // VIP users start at once. Non-VIP users go through the splash flow, whose
                // callback runs startGame when the splash is done or skipped.
                boolean isSuperVip = VipStatusHelper.isVip(applicationContext);
                LogUtil.d("AppStartupManager", "handleStartAppSwitch5: isSuperVip = " + isSuperVip + ", empty = " + isEmpty);
                if (isSuperVip) {
                    startGame(appInfo);
                } else {
                    LogUtil.d("AppStartupManager", "handleStartAppSwitch5: 11111111");
                    // If the path is still empty for a non-VIP user, nothing is launched.
                    if (!isEmpty) {
                        startAppWithCallback(context, appInfo, () -> {
                            startGame(appInfo);
                        });
                    }
                }
                break;
            case 3:
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Integer.parseInt(appInfo.getGameId()));
                try {
                    Intent startIntent =
                            context.getPackageManager()
                                    .getLaunchIntentForPackage(appInfo.getAppPackageName());
                    //游戏已安装，且未强制更新
                    if (startIntent != null && (dstatus == 5 || !appInfo.getForceUpdate())) {
                        context.startActivity(startIntent);
                        Activity activity = (Activity) context;
                    } else {
                        String downloadPath = AppConfigManager.getInstance().getFilePath(appInfo.getAppPackageName());
                        // The existence check and the install intent both use the helper's APK
                        // path.
                        if (new File(downloadPath).exists()) {
                            // First tries the package installer activity by explicit class name.
                            // On any exception it sends a plain VIEW intent with the same APK URI.
                            try {
                                Uri uri = Uri.fromFile(new File(downloadPath));
                                Intent install_intent = new Intent("android.intent.action.VIEW");
                                install_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                install_intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                install_intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                                context.startActivity(install_intent);
                            } catch (Exception e) {
                                Uri uri = Uri.fromFile(new File(downloadPath));
                                Intent installIntent = new Intent("android.intent.action.VIEW");
                                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                                context.startActivity(installIntent);
                            }
                            // Records the package, game id, path and start time of the install in
                            // "playTime" preferences. These are two separate apply() batches, so
                            // the time is committed separately from the other three values.
                            SharedPreferences sharedPreferences = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                            sharedPreferences.edit().putString("installing_pkg", appInfo.getAppPackageName()).
                                    putString("installing_gid", appInfo.getGameId()).
                                    putString("installing_path", appInfo.getPath()).apply();
                            sharedPreferences.edit().putLong("installing_time", System.currentTimeMillis()).apply();
                        }
                        // Only this install branch finishes a ShortCutActivity context. Opening
                        // the installed package leaves it running.
                        if (context instanceof ShortCutActivity) {
                            Log.d("AppStartupManager", "handleStartAppSwitch3: ShortCutActivity finish");
                            ((ShortCutActivity) context).finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // Type 2 starts in-app when the configured APK file exists. Otherwise it runs
                // removeCachedFile on a worker thread and opens the host-installed package if one
                // can be launched.
                String apkPath = AppConfigManager.getInstance().getFilePath(appInfo.getAppPackageName());
                if (new File(apkPath).exists()) {
                    startGame(appInfo);
                } else {
                    String packageName = appInfo.getAppPackageName();
                    // The package name is read into a local before the worker runs, so the worker
                    // does not read appInfo.
                    ThreadUtil.runOnWorker(() -> {
                        removeCachedFile(packageName);

                    });
                    try {
                        Intent startIntent =
                                context.getPackageManager()
                                        .getLaunchIntentForPackage(appInfo.getAppPackageName());
                        if (startIntent != null) {
                            context.startActivity(startIntent);
                            if (context instanceof ShortCutActivity) {
                                Log.d("AppStartupManager", "handleStartAppSwitch2: ShortCutActivity finish");
                                ((ShortCutActivity) context).finish();
                            }
                        }
                    } catch (Exception e) {
                    }

                }
                break;
            case 1:
                LogUtil.d("AppStartupManager", "handleStartAppSwitch1: " + appInfo.cid + ", " + dstatus);
                // Type 1 launches only when cid is 0 and the path names an existing file. Any
                // other case does nothing.
                if (appInfo.cid == 0) {
                    if (appInfo.getPath() != null && appInfo.getPath().length() > 0) {
                        if (new File(appInfo.getPath()).exists()) {
                            LogUtil.d("AppStartupManager", "handleStartAppSwitch1: startGame");
                            startGame(appInfo);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Delays the launch through ThreadUtil.runOnIdle. The context and finishing checks run inside
     * the task, because the activity may finish between scheduling and running.
     */
    private void startGame(GaltenorAppInfo appInfo) {
        LogUtil.d("AppStartupManager", "startGameNew: " + Thread.currentThread().getName());
        if (appInfo == null) {
            LogUtil.d("AppStartupManager", "appInfo is null");
            return;
        }
        LogUtil.d("AppStartupManager", "startGame: " + Thread.currentThread().getName() + ", " + appInfo);
        ThreadUtil.runOnIdle((Runnable) () -> {
            if (context == null) {
                Log.e("AppStartupManager", "context is null");
                return;
            }
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    Log.e("AppStartupManager", "activity has finished");
                    return;
                }
            }
            try {
                // Passes true so launchGame applies its readiness check and may defer the launch.
                launchGame(appInfo, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs on a worker thread from startApp's type-2 branch. It calls GameUtil's isCopyable for
     * the package and discards the result.
     */
    private static void removeCachedFile(String packageName) {
        GameUtil.getInstance().isCopyable(packageName);
    }

    /**
     * When isNeedPreSetProxy is true, the launch only goes ahead once the VM is loaded and the
     * path is not preloaded. Otherwise it is postponed through handler message 7.
     */
    public void launchGame(GaltenorAppInfo appInfo, boolean isNeedPreSetProxy) {
        LogUtil.d("AppStartupManager",
                "startGame " + appInfo + ", mCtx = " + context + ", " + Thread.currentThread().getName());

        if (context != null) {
            if (isNeedPreSetProxy) {
                boolean isPreloaded = GameUtil.isPreloaded(appInfo.getPath());
                // 未加载或是预下载应用时延迟启动
                if (GameUtil.isVmLoaded() && !isPreloaded) {

                } else {
                    // Removing pending message 7 first leaves at most one deferred launch,
                    // carrying the most recent appInfo. For example, with isVmLoaded() false, the
                    // launch runs from the handler 2500 ms later.
                    handler.removeMessages(7);
                    Message message = handler.obtainMessage(7);
                    message.obj = appInfo;
                    handler.sendMessageDelayed(message, 2500);
                    return;
                }
            }
            // A locked app opens the lock screen unless skipAnimation is set. The play-time
            // bookkeeping below runs in both cases.
            if (LockAppManager.getInstance().isAppLocked(context, appInfo) && !skipAnimation) {
                showLockApp(context, appInfo, fromShortCut);
            } else {
                // The WeChat pre-handling runs synchronously on the calling thread. Only the GMS
                // check and the app start are posted to the UI thread.
                asyncPreHandle(appInfo);
                ThreadUtil.runOnUi(() -> showGmsDialogAsync(appInfo));
            }

            // For adt "0", clears the stored "<package>_dtime" value if one exists.
            if ("0".equals(appInfo.getAdt())) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);

                long appdtime = sharedPreferences.getLong(appInfo.getAppPackageName() + "_dtime", 0);
                if (appdtime != 0) {
                    sharedPreferences.edit().remove(appInfo.getAppPackageName() + "_dtime").apply();
                }
            }
            // "pkgs" is a semicolon-separated list of packages with play time. Matching uses
            // contains(), so an existing entry "com.foo.bar" counts as present for package
            // "com.foo".
            if (appInfo.getPlayTime() > 0) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                String pkgsStr = sharedPreferences.getString("pkgs", "");
                boolean exist = false;
                if (pkgsStr.length() > 0) {
                    String[] pkgs = pkgsStr.split(";");
                    if (pkgs != null) {
                        for (int i = 0; i < pkgs.length; i++) {
                            if (pkgs[i].length() > 0 && pkgs[i].contains(appInfo.getAppPackageName())) {
                                exist = true;
                                break;
                            }
                        }
                    }
                    // A separator is added only when the list is non-empty and the package is new.
                    // For example, "a" becomes "a;b", while an empty list becomes just "b".
                    if (!exist) {
                        pkgsStr += ";";
                    }
                }
                if (!exist) {
                    pkgsStr = pkgsStr + appInfo.getAppPackageName();
                    sharedPreferences.edit().putString("pkgs", pkgsStr).apply();
                }
                // The first-play timestamp, keyed by the bare package name, is written only once.
                // Later launches keep the original value.
                if (sharedPreferences.getLong(appInfo.getAppPackageName(), 0) == 0) {
                    sharedPreferences.edit().putLong(appInfo.getAppPackageName(), System.currentTimeMillis()).apply();
                }
            }
        } else {
            // With no context, only the launch UI is torn down, on the UI thread. No app is
            // started.
            ThreadUtil.runOnUi(() -> {
                LaunchWindowAnimation.getInstance()
                        .setLaunchStatus(false)
                        .dismissDialog();
                AnimationSetUtil.getInstance().finishAnimation();
                if (context instanceof ShortCutActivity) {
                    Log.d("AppStartupManager", "startGame: ShortCutActivity finish");
                    ((ShortCutActivity) context).finish();
                }
            });
        }
    }

    private void showGmsDialogAsync(GaltenorAppInfo appInfo) {
        showGmsDialog(context, appInfo);
    }

    /**
     * Called on the UI thread from launchGame. If GameUtil.checkGmsForInfo returns true, the
     * launch window closes and an InstallDialog runs first. Otherwise the animation check and the
     * app start happen at once.
     */
    private void showGmsDialog(final Context context, GaltenorAppInfo appInfo) {
        if (context == null) {
            return;
        }
        LogUtil.d("AppStartupManager", "showGmsDialog: " + appInfo);
        // forceStart is set before the GMS check and the start calls, so those calls run with it
        // on.
        if (skipAnimation) {
            ApkInstaller.getInstance().forceStart = true;
        }
        boolean showed = GameUtil.checkGmsForInfo(context, appInfo);

        LogUtil.d("AppStartupManager", "showGmsDialog: " + Thread.currentThread().getName());
        if (showed) {
            LogUtil.d("AppStartupManager", "showGmsDialog: LaunchWindowAnimation disMissDialog: ");

            LaunchWindowAnimation.getInstance()
                    .setLaunchStatus(false)
                    .dismissDialog();

            InstallDialog installDialog = new InstallDialog();
            installDialog.setContext(this.context);
            // The result code is not inspected. Any outcome of the dialog leads to the animation
            // check and the app start.
            installDialog.show(appInfo.getAppPackageName(), appInfo.getUid(), new InstallDialog.ResultCallback() {
                @Override
                public void onResult(int result) {
                    checkAnimation(appInfo, true);
                    ApkInstaller.getInstance().startAppWithPlugin(AppStartupManager.this.context,
                            appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), appInfo.withPlugin);
                }
            });
        } else {
            checkAnimation(appInfo, true);
            LogUtil.d("AppStartupManager", "showGmsDialog: startAppNew " + appInfo.getAppPackageName() + ", " + Thread.currentThread().getName());
            ApkInstaller.getInstance().startAppWithPlugin(this.context, appInfo.getPath(), appInfo.getAppPackageName(),
                    appInfo.getUid(), appInfo.withPlugin);
        }

    }

    /**
     * Sends the "show_lock_app" action, limited by setPackage to activities in this app, with the
     * path, package, icon, uid, plugin and shortcut flags as extras.
     */
    public static void showLockApp(Context context, GaltenorAppInfo appInfo, boolean shortCut) {
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("path", appInfo.getPath());
        bundle.putString("packageName", appInfo.getAppPackageName());
        bundle.putString("iconPath", appInfo.getIconPath());
        bundle.putInt("uid", appInfo.getUid());
        bundle.putBoolean("withPlugin", appInfo.withPlugin);
        bundle.putBoolean("fromShortCut", shortCut);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Catching here keeps a WeChat location setup failure from stopping the rest of launchGame.
     */
    private void asyncPreHandle(GaltenorAppInfo appInfo) {
        try {
            preHandleWechat(appInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AppStartupManager", "asyncPreHandleWx = " + e.getMessage());
        }

    }

    private void preHandleWechat(GaltenorAppInfo appInfo) {
        // Only the "com.tencent.mm" package is affected. When a stored location exists for that
        // uid and package, location is prepared and then started, in that order.
        if ("com.tencent.mm".equals(appInfo.getAppPackageName())) {
            boolean fakeLocationEnabled = PackageInfoStore.FakeLocationProvider
                    .getInstance()
                    .getLocation(appInfo.getUid(),
                            appInfo.getAppPackageName(),
                            true) != null;
            LogUtil.d("AppStartupManager", "asyncPreHandleWx: fakeLocationEnabled " + fakeLocationEnabled);
            if (fakeLocationEnabled) {
                ApkInstaller.getInstance().prepareLocation(context, appInfo.getAppPackageName(), appInfo.getUid());
                ApkInstaller.getInstance().startFakeLocation(context, appInfo.getAppPackageName(), appInfo.getUid(), false, 0, 0);
            }
        }
    }

    private void checkAnimationDefault(GaltenorAppInfo appInfo) {
        checkAnimation(appInfo, false);
    }

    /**
     * Decides on the idle queue whether a launch animation is shown. running is true only when the
     * VM is loaded, AppRunChecker reports not running and ApkInstaller reports running.
     */
    public void checkAnimation(GaltenorAppInfo appInfo, boolean reInstall) {
        LogUtil.d("AppStartupManager", "checkAnimation: reInstall = " + reInstall + ", " + null + ", " + Thread.currentThread().getName());
        Runnable checkTask = () -> {
            if (context == null) {
                return;
            }
            boolean running = false;
            boolean ptLoaded = GameUtil.isVmLoaded();
            if (ptLoaded) {
                boolean virtual = AppRunChecker.getInstance().isRunning(context, appInfo);
                boolean arm64 = ApkInstaller.getInstance().isRunning(context, appInfo.getAppPackageName(), appInfo.getUid());
                LogUtil.d("AppStartupManager", "checkAnimation: " + virtual + ", " + arm64);
                if (!virtual && arm64) {
                    running = true;
                }
            }
            LogUtil.d("AppStartupManager", "checkAnimation: ptLoaded = " + ptLoaded + ", isRalArm64 = " + appInfo.isRalArm64() + ", running = " + running +
                    ", timeIsOk = " + splashShowing);
            // The outer block is entered unless the app is running and no splash is showing. So
            // inside it, running can only be true while splashShowing is true, and the middle
            // branch then suppresses the animation only when reInstall is set.
            if (!ptLoaded || !running || splashShowing) {
                boolean checkFloatPermission = LaunchWindowAnimation.getInstance().checkFloatPermission(context);
                // Example: the VM is not loaded, so running is false. With float permission
                // granted, an app not marked safe and no splash, the float-window animation is
                // used. With a splash showing, the second, non-float animation is used instead.
                if ((checkFloatPermission && !appInfo.getSafe()) && !splashShowing) {
                    ThreadUtil.runOnUi(() -> launchAnimationFirst(appInfo));
                } else if (running && (reInstall || !splashShowing)) {
                } else {
                    ThreadUtil.runOnUi(() -> launchAnimationSecond(appInfo));
                }
            }
        };
        LogUtil.d("AppStartupManager", "checkAnimation: " + Thread.currentThread().getName());
        ThreadUtil.runOnIdle(checkTask);
    }

    private void launchAnimationFirst(GaltenorAppInfo appInfo) {
        launchAnimationForApp(appInfo, true);
    }

    private void launchAnimationSecond(GaltenorAppInfo appInfo) {
        launchAnimationForApp(appInfo, false);
    }

    /**
     * Marks the launch window active, which the handler or a dismissDialog call later clears, and
     * keeps the dialog when skipAnimation is set.
     */
    private void launchAnimationForApp(GaltenorAppInfo appInfo, boolean floatWindow) {
        LogUtil.d("AppStartupManager", "launchAnimationForApp: " + floatWindow + ", false");
        LaunchWindowAnimation.getInstance()
                .setAppInfo(appInfo)
                .setLaunchStatus(true)
                .setFloatWindow(floatWindow)
                .setKeepDialog(skipAnimation)
                .startAnimationDialog(context, false);
    }


    public void launchApp(Context context, GaltenorAppInfo info) {
        launchAppInternal(context, info, false);
    }

    /**
     * An empty path on a supported platform shows the download dialog and stops here. On an
     * unsupported platform, the launch continues with the empty path.
     */
    public void launchAppInternal(Context context, GaltenorAppInfo info, boolean skipStart) {
        LogUtil.d("AppStartupManager", "launchApp: " + info);
        if (TextUtils.isEmpty(info.getPath()) && PlatformUtil.isSupported()) {
            DownloadHelper.getInstance().showDownloadInstallDialog(context, info);
            return;
        }
        // prepareApp runs only once the VM is loaded. notifyAdapter runs unless skipStart is true.
        if (GameUtil.isVmLoaded()) {
            AppBridge.getInstance(context).prepareApp(info.getUid(), info.getAppPackageName());
        }
        if (!skipStart) {
            AppBridge.getInstance(context).notifyAdapter(-1, null);
        }
        Activity activity = (Activity) context;
        // Launch continues once ActivityReadyHelper reports the activity ready.
        ActivityReadyHelper.runWhenReady(activity, () -> {
            launchWithQueue(context, info);
        });
    }

    /**
     * A pending forced update for an unchecked new version shows the update flow. Cancelling it
     * proceeds with the launch, while confirming only shows a loading toast and does not launch.
     */
    private void launchWithQueue(Context context, GaltenorAppInfo info) {
        Runnable r = () -> {
            dispatchLaunchAsync(context, info);
        };
        PendingLaunchInfo upl = VersionChecker.getInstance(context).getUpdateInfo();
        LogUtil.d("AppStartupManager", "queueIdle: upl = " + upl);
        VersionChecker versionChecker = VersionChecker.getInstance(context);
        if (upl != null && versionChecker.isForceUpdate(context)
                && !TextUtils.isEmpty(upl.getVersionCode())
                && versionChecker.hasNewVersion(upl.getVersionCode())
                && !versionChecker.isVersionChecked(context, upl.getVersionName())) {
            versionChecker.setListener(new VersionChecker.UpdateListener() {
                @Override
                public void onCancel() {
                    AbiManager.launchAppWithMasterAssitant(context, info, r);
                }

                @Override
                public void onConfirm() {
                    ToastUtil.show(context, R.string.dialog_loading);
                }
            });
            versionChecker.parseServerConfig(context, true);
            // Clears the stored update info after showing the prompt, so the next launch gets a
            // null value and skips the prompt.
            versionChecker.setUpdateInfo((PendingLaunchInfo) null);
        } else {
            AbiManager.launchAppWithMasterAssitant(context, info, r);
        }
    }

    private void dispatchLaunchAsync(Context context, GaltenorAppInfo info) {
        dispatchLaunch(context, info);
    }

    /**
     * Chain: data install, then InnerHandleUtil.checkAndHandleSelf, whose final runnable calls
     * handleLaunch. The install result code only reaches the log.
     */
    private void dispatchLaunch(Context context, GaltenorAppInfo info) {
        DataInstallHelper.install(context, info, code -> onDataInstallResult(context, info, code));
    }

    private void onDataInstallResult(Context context, GaltenorAppInfo info, int code) {
        Log.d("AppStartupManager", "dataInstallLaunch onResult: " + code);
        InnerHandleUtil.checkAndHandleSelf(
                context, info.getAppPackageName(), info.getUid(),
                new InnerHandleUtil.CodeWithPkgCallback() {
                    @Override
                    public void onCodeWithPkg(int code,
                            String installPath) {
                        Log.d("AppStartupManager", "dataInstallLaunch handleUIWithPkg: " + code
                                + ", " + installPath);
                        // Only code 1001 shows an install dialog for the reported path. Every
                        // other code is only logged.
                        if (code == 1001) {
                            InnerHandleUtil.showInstallDialog(context, 0, installPath);
                        } // 其他不处理
                    }

                    @Override
                    public void onCode(int code) {
                        Log.d("AppStartupManager", "dataInstallLaunch handleUI: flag = " + code);
                    }
                },
                () -> handleLaunch(context, info)
        );
    }

    private void handleLaunch(Context context, GaltenorAppInfo info) {
        Log.d("AppStartupManager", "dataInstallLaunch handleLaunch: ");
        // When checkGate returns true, the gate has taken over and resumes through its callback
        // into launchAfterGate. When it returns false, the launch proceeds at once.
        boolean tryGate = LaunchGate.checkGate(
                context,
                info,
                () -> launchAfterGate(context, info)
        );
        if (tryGate) {
            return;
        }
        launchOrInstall(context, info);
    }

    private void launchAfterGate(Context context, GaltenorAppInfo info) {
        launchOrInstall(context, info);
    }

    /**
     * Every route ends in startApp with fromShortCut false. The install dialog is shown on the UI
     * thread, and the direct start runs on the pool.
     */
    private void launchOrInstall(Context context, GaltenorAppInfo info) {
        if (GameUtil.checkGmsForInfo(context, info)) {
            ThreadUtil.runOnUi(() -> installAndLaunch(context, info));
        } else {
            ThreadUtil.runOnPool(() -> startAppDeferred(info));
        }
    }

    private void installAndLaunch(Context context, GaltenorAppInfo info) {
        // The launch window and animation are closed before the install dialog appears. Whatever
        // result the dialog returns, startApp runs on the pool.
        LaunchWindowAnimation.getInstance()
                .setLaunchStatus(false)
                .dismissDialog();
        AnimationSetUtil.getInstance().finishAnimation();

        InstallDialog installDialog = new InstallDialog();
        installDialog.setContext(context);
        installDialog.show(info.getAppPackageName(), info.getUid(), new InstallDialog.ResultCallback() {
            @Override
            public void onResult(int result) {
                ThreadUtil.runOnPool(() -> {
                    startInstalledApp(info);
                });
            }

            private void startInstalledApp(GaltenorAppInfo info) {
                startAppNow(info);
            }
        });
    }

    private void startAppDeferred(GaltenorAppInfo info) {
        startAppNow(info);
    }

    private void startAppNow(GaltenorAppInfo info) {
        LogUtil.d("AppStartupManager", "startApp = " + info);
        startApp(info, false);
    }

    /**
     * Always checks the version. The upgrade dialog's retry path uses retryStartAppSplash, which
     * turns the check off.
     */
    public void startAppWithCallback(final Context context, GaltenorAppInfo appInfo,
            SplashManager.NexCallback nexCallback) {
        final boolean checkVersion = true;
        checkAndStartSplash(context, appInfo, nexCallback, checkVersion);
    }

    public void checkAndStartSplash(final Context context, GaltenorAppInfo appInfo,
            SplashManager.NexCallback nexCallback, boolean checkVersion) {
        // For install type 1 with a local APK: an unreadable package calls the callback at once. A
        // version below 19, while checkVersion is set, shows the upgrade dialog instead of the
        // splash.
        if (appInfo.getAppInstallType() == 1) {
            String localPath = new AdSdkHelper().getLocalPath(appInfo.getAppPackageName(),
                    appInfo.getUid());
            if (!TextUtils.isEmpty(localPath)) {
                if (PackageManagerHelper.getPackageInfo(this.context,
                        localPath, true) == null) {
                    LogUtil.d("AppStartupManager", "checkAppSplash: localPackageInfo is null");
                    if (nexCallback != null) {
                        nexCallback.handleNex();
                    }
                    return;
                }
                int apkVersion = GameUtil.getApkVersionCode(context, localPath);
                Log.d("AppStartupManager",
                        "startOrInstallIndependentApp: apkVersion=$apkVersion, ${BuildConfig.mirrorVersionCode}, $checkVersion");
                if (checkVersion && apkVersion < 19) {
                    Activity activity = (Activity) context;
                    String apkLabel = PackageHelper.getApkLabel(context, localPath);
                    // The third argument is true below version 12. For example, version 15 passes
                    // false and version 10 passes true.
                    StubActivity.showUpgradeDialog(activity, apkLabel, apkVersion < 12,
                            null,
                            () -> retryStartAppSplash(context, appInfo, nexCallback),
                            () -> openIndependentApp(context, appInfo));
                    return;
                }
            }
        }
        Intent intent = new Intent(context, SplashActivity.class);
        // The "sl" preference, read with 2 as its other argument, is passed to
        // SplashPolicy.isTimeOk as the splash position.
        String splashPos = InitFactory.getPref("sl", 2);
        boolean timeIsOk = false;
        boolean interstitialTimeOk = false;
        if (appInfo != null) {
            // Only uid 0 can get a splash or interstitial. For other uids both flags stay false,
            // so the callback runs directly.
            if (appInfo.getUid() == 0) { //其他用户的启动和插屏就不显示了
                timeIsOk = SplashPolicy.isTimeOk(2, splashPos, context, true,
                        appInfo.getAppPackageName());
                interstitialTimeOk = AdInsertChecker.canShowInsert(context, 2,
                        appInfo.getAppPackageName());
            }
        }
        Log.d("AppStartupManager",
                "handleStartAppSwitch5: timeIsOk=" + timeIsOk + ", " + interstitialTimeOk);
        BiEventBuilder biEventBuilder = BiEventBuilder.create();
        if (context instanceof PageNameProvider) {
            biEventBuilder.put("da_activity",
                    ((PageNameProvider) context).getPageName());
        }
        if (timeIsOk) {
            intent.putExtra("position", 2);
            biEventBuilder.put("da_splash_pos", 2);
        }
        if (interstitialTimeOk) {
            intent.putExtra("interstitial_position", 2);
            biEventBuilder.put("da_insert_pos", 2);
        }
        boolean nexType = timeIsOk || interstitialTimeOk;
        // Set before checkAnimationDefault queues its idle task, so that task sees the splash
        // state when it runs.
        splashShowing = nexType;
        if (nexType) {
            checkAnimationDefault(appInfo);
            // With a splash, the callback is handed to SplashManager to run later. Without one, it
            // runs immediately below.
            SplashManager.getInstance().setCallback(nexCallback);
            biEventBuilder.send("da_jump_splash_page");
            intent.putExtra("from", "app");
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            if (nexCallback != null) {
                nexCallback.handleNex();
            }
        }
    }

    /**
     * Retries with checkVersion false, so the upgrade dialog is not shown a second time.
     */
    private void retryStartAppSplash(Context context, GaltenorAppInfo appInfo,
            SplashManager.NexCallback nexCallback) {
        final boolean checkVersion = false;
        checkAndStartSplash(context, appInfo, nexCallback, checkVersion);
    }

    /**
     * Opens the independent app through AdSdkHelper for this package and uid, with the context
     * cast to Activity.
     */
    private static void openIndependentApp(Context context, GaltenorAppInfo appInfo) {
        new AdSdkHelper().openApp((Activity) context, appInfo.getAppPackageName(), appInfo.getUid(),
                true);
    }
}
