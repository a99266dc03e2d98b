/*
 * Turns a shortcut tap, whose extras name a game id, a package (gamelib) and a user id, into a
 * launch of that app inside a VM plugin environment, or hands off to a splash, shell-package,
 * main, login or pay screen. onCreate applies consent, password and splash gates, then
 * realOnCreate loads the VM and resolves appInfo on background executors. Each qualifying onResume
 * runs update, VIP, offline and permission checks on an IO thread, then the launch runs from
 * afterCheckImport through notice, permission and VM-loading steps to launchAdapterApp. Launch
 * extras, launchMode, isRalArm64 and isLaunchingApp are static; a main-looper handler sequences
 * delayed steps, and finish() is ignored while isLaunchingApp is set.
 */
package com.galtenor.kxqp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.ads.AdSdkInitializer;
import com.android.app.bridge.AppBridge;
import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.insert.AdInsertChecker;
import com.android.crypto.util.EncryptUtil;
import com.android.router.service.ServiceRouter;
import com.example.bytedancebi.BiEventBuilder;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.kxqp.model.VipRightDialogInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ParamsBuilder;
import com.galtenor.kxqp.util.PermissionAndPrivacy;
import com.galtenor.kxqp.util.PopupActions;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.LaunchAdSdk;
import com.welrilio.wfx.ads.launch.LaunchPlaceholder;
import com.welrilio.wfx.ads.launch.LaunchWindowAnimation;
import com.welrilio.wfx.ads.launch.PackageInstallChecker;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.app.ApkInstaller;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.AppInfoManager;
import com.welrilio.wfx.app.AppState;
import com.welrilio.wfx.app.VersionManagerExtend;
import com.welrilio.wfx.app.DownloadService;
import com.welrilio.wfx.app.EventReporter;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.launch.AbiManager;
import com.welrilio.wfx.launch.ActivityReadyHelper;
import com.welrilio.wfx.launch.ActivityUtil;
import com.welrilio.wfx.app.launch.ApiClientHolder;
import com.welrilio.wfx.launch.ApiService;
import com.welrilio.wfx.launch.AppPermissionChecker;
import com.welrilio.wfx.launch.AppRunChecker;
import com.welrilio.wfx.launch.AppStartup;
import com.welrilio.wfx.launch.AppStartupManager;
import com.welrilio.wfx.app.launch.Arm64Manager;
import com.welrilio.wfx.launch.CommonParamsBuilder;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.launch.DataInstallHelper;
import com.welrilio.wfx.launch.DialogBuilder;
import com.welrilio.wfx.launch.FreeTrialChecker;
import com.welrilio.wfx.launch.GearLoadingView;
import com.welrilio.wfx.app.launch.GesturePasswordService;
import com.welrilio.wfx.launch.InnerHandleUtil;
import com.welrilio.wfx.launch.LaunchChecker;
import com.welrilio.wfx.launch.LaunchGate;
import com.welrilio.wfx.app.launch.StatisticUtil;
import com.welrilio.wfx.launch.LockAppManager;
import com.welrilio.wfx.launch.PayUtil;
import com.welrilio.wfx.launch.PendingLaunchInfo;
import com.welrilio.wfx.launch.PermissionCallbacks;
import com.welrilio.wfx.launch.PlatformConstants;
import com.welrilio.wfx.app.launch.ResumeTimeTracker;
import com.welrilio.wfx.launch.RunStateTracker;
import com.welrilio.wfx.launch.ShortcutCleaner;
import com.welrilio.wfx.app.launch.ShortcutInitializer;
import com.welrilio.wfx.launch.SpHelper;
import com.welrilio.wfx.launch.SplashActivity;
import com.welrilio.wfx.launch.SplashPolicy;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.app.launch.UsageRecorder;
import com.welrilio.wfx.launch.VersionChecker;
import com.welrilio.wfx.launch.VipRightsPopup;
import com.welrilio.wfx.launch.VipStatusHelper;
import com.welrilio.wfx.launch.VmConfigBean;
import com.welrilio.wfx.launch.VmFlagUtil;
import com.welrilio.wfx.launch.SpecialAppDialogUtil;
import com.welrilio.wfx.common.cache.CacheDispatcher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Also acts as the PageNameProvider for BI events; getPageName supplies the da_activity value
 * attached to most events sent from this class.
 */
public class ShortCutActivity extends Activity implements PageNameProvider {
    private static final String TAG = "ShortCutActivity";
    /**
     * Message codes for the main-looper handler below; each what value selects one case of
     * handleMessage. Each send site removes pending messages of the same code first, so a new
     * request replaces an older one instead of stacking.
     */
    private static final int MSG_INSTALL_PLUGIN = 1;
    private static final int MSG_START_PLT_ACT = 2;
    private static final int MSG_START_APP_AFTER_ANIMATION = 3;
    private static final int MSG_WAIT_START_APP = 4;
    private static final int MSG_FINISH = 5;
    private static final int MSG_LOAD_PLT = 6;
    private static final int MSG_STATISTICS_CODE_START = 7;

    /**
     * Static and shared across instances: checkExtApp sets 1 when the ext package is installed and
     * enabled, else 0, and launchAnimationForApp turns 1 into 2 on its non-float path. Mode 1
     * makes handleLaunch pass checkNeedInstall true, which drops the 200 ms animation delay; mode
     * 2 stretches the repeat-resume finish delay from 100 ms to 3000 ms and stops
     * mOnResumeRunnable from clearing views.
     */
    private static int launchMode;
    public final boolean isDebug = false;
    /**
     * Splash policy value from InitFactory.getPref("sl", 3), read in onCreate and refreshed in
     * onNewIntent, then handed to SplashPolicy.isTimeOk.
     */
    private String pref;
    /**
     * Guard for startStatistics: set when a recordPath job is queued and cleared at the end of
     * that job, so repeated MSG_INSTALL_PLUGIN messages during one install queue only one install.
     */
    private boolean statSent = false;
    /**
     * The launch target fields are static, written by onCreate and onNewIntent from the gameid,
     * gamelib and user extras; the MSG_START_PLT_ACT case reads them instead of its message
     * payload, so the latest intent wins.
     */
    private static String gameId;
    private static int userId;
    private static String gameLib;
    /**
     * Read to gate requestServer in createShortcutRecord and forwarded to SplashActivity as the
     * "vp" extra.
     */
    private static boolean vipFlag;
    /**
     * True once onCreate found the splash or the interstitial allowed; those cases hand off to
     * SplashActivity, and an instance entered from SplashActivity keeps the default false. While
     * false, launchAnimationForApp may use the floating animation, and checkPermissionAndStart
     * skips the animation for an app that still needs install.
     */
    private boolean splashTimeOk;
    private Context context;
    private GaltenorAppInfo appInfo;
    /**
     * Set when the user cancels a forced-update prompt; a later onResumeCheck that still sees the
     * forced update finishes instead of prompting again.
     */
    private boolean updateRefused;
    /**
     * True until mOnResumeRunnable reaches its launch step; after that, a resume whose intent
     * gameid matches gameId finishes the activity instead of launching a second time.
     * createShortcutRecord and onNewIntent set it back to true.
     */
    private boolean firstResume = true;
    /**
     * Set by launchAdapterApp once it hands the app to AppStartupManager, so the next onResume
     * that passes the early returns finishes.
     */
    private boolean needFinish;
    private boolean resumeBlocked = false;
    private Dialog dialog;
    /**
     * Stopped and dropped by clearViews; mOnResumeRunnable only posts clearViews while this is
     * non-null and launchMode is not 2.
     */
    AnimationDrawable loadingAnimation;
    /**
     * Looked up in the MSG_START_APP_AFTER_ANIMATION case; clearViews empties it when it has been
     * set.
     */
    FrameLayout frameLayout;
    private boolean needInstall64;
    /**
     * Result of Arm64Manager.needsInstall64 for gameLib, recomputed in loadAppInfo and
     * onNewIntent. It selects the 64-bit app-info query first, and it makes handleLaunch skip the
     * animation delay.
     */
    private static boolean isRalArm64;
    /**
     * Set by callMultiAction; onStop then clears isLaunchingApp and finishes, because the launch
     * has been handed to the shell package.
     */
    private boolean callingMultiAction = false;
    /**
     * Time of the first mOnResumeRunnable pass that reached the repeat-resume check; zero means
     * not yet recorded. A repeat resume more than 1000 ms after it finishes at once.
     */
    private long resumeTime = 0L;
    /**
     * Dialog asking to start the app from the assistant package; dismissed in onStop if still
     * showing.
     */
    private Dialog keyDialog;
    /**
     * Pending auto-dismissal of the launch animation; replaced each time launchAnimationForApp
     * takes its non-float path.
     */
    private Runnable hideRunnable;
    private SharedPreferences userPrefs;
    /**
     * Counts the isReady polls made by the MSG_STATISTICS_CODE_START case; polling stops once it
     * reaches 5. Polls where CacheDispatcher.get returns null are not counted.
     */
    private int checkCount;
    /**
     * Static, so it holds across instances. While true, finish() is a no-op and onResume, onPause
     * and onStop return early. callMultiAction sets it; finish(), handleLaunch,
     * launchAfterPermission, proceedWork and onStop clear it.
     */
    private static boolean isLaunchingApp;
    /**
     * When false, a single onStop skips the finish logic and resets it to true.
     */
    boolean shouldFinishOnStop = true;
    private GearLoadingView gearLoadingView;
    /**
     * True from the moment startMultiApp requests MSG_LOAD_PLT until loadPlatform ends, so
     * repeated startMultiApp calls while the VM loads queue only one load.
     */
    private boolean loading = false;

    /**
     * Bound to the main looper, so handleMessage and posted runnables run on the UI thread even
     * when worker code such as loadPlatform, mOnResumeRunnable or checkPermissionAndStart sends or
     * posts to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage  msg = " + msg.what);
            switch (msg.what) {
                // The payload is the APK path set by loadPlatform; a null path is ignored,
                // otherwise startStatistics queues one install through recordPath.
                case MSG_INSTALL_PLUGIN: {
                    String path = (String) msg.obj;
                    if (path != null) {
                        startStatistics(path);
                    }
                    break;
                }
                case MSG_START_PLT_ACT: {
                    // Ignores msg.obj and re-queries app info from the static launch fields;
                    // reached after the VM loads for a non-vip start, or after recordPath's
                    // install. A null lookup ends the chain without any message.
                    GaltenorAppInfo info = AppInfoManager.getInstance()
                            .queryAppInfo(gameId, gameLib, userId, isRalArm64);
                    if (info != null) {
                        startAppAfterCheck(info);
                    }
                    break;
                }
                case MSG_START_APP_AFTER_ANIMATION: {
                    // The payload is the Object[]{info, vip, path} built by
                    // checkPermissionAndStart, e.g. {appInfo, Boolean.FALSE, path}. The animation
                    // starts before startMultiApp so it is visible while the VM loads. args[1] is
                    // unboxed, so it must be a non-null Boolean.
                    frameLayout = findViewById(R.id.fram_layout);
                    Object obj = msg.obj;
                    Object[] args = null;
                    if (obj != null && obj instanceof Object[]) {
                        args = (Object[]) obj;
                    }
                    if (args != null && args.length != 0) {
                        GaltenorAppInfo info = (GaltenorAppInfo) args[0];
                        boolean vip = (Boolean) args[1];
                        String path = (String) args[2];
                        if (info != null) {
                            launchAnimationForApp(info);
                            startMultiApp(info, vip, path);
                        }
                        break;
                    }
                    // A payload that is not a non-empty Object[] leaves the message without
                    // effect.
                    return;
                }
                case MSG_WAIT_START_APP:
                    // Timeout case: armed by checkPermissionAndStart (5 minutes for special
                    // packages, 100 seconds otherwise) and cancelled by clearViews, so it fires
                    // only if the launch never cleared its views; it then drops the animation.
                    clearViews();
                    LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
                    break;
                case MSG_FINISH:
                    // Delayed finish queued by onPause, onBackPressed or the repeat-resume path;
                    // it goes through the overridden finish(), so it has no effect while
                    // isLaunchingApp is set.
                    LogUtil.logDebug(TAG, "finish 001");
                    finish();
                    break;
                case MSG_LOAD_PLT: {
                    Object obj = msg.obj;
                    // VM initialisation moves to a ThreadUtil worker; loadPlatform posts the
                    // follow-up message back to this handler.
                    ThreadUtil.postTask(() -> loadPlatform(obj));
                    break;
                }
                case MSG_STATISTICS_CODE_START: {
                    // Readiness polling, first sent by scheduleStatisticsCheck after 2000 ms and
                    // then repeated every 1000 ms. Example: five not-ready checks raise checkCount
                    // to 5, and the sixth message stops without checking. A ready dispatcher
                    // reports once and ends the loop.
                    if (checkCount >= 5) {
                        removeMessages(MSG_STATISTICS_CODE_START);
                        return;
                    }
                    CacheDispatcher dispatcher = CacheDispatcher.get(context, "com.welrilio.wfx.mkc30ek35lsza");
                    // A null dispatcher retries after one second without incrementing checkCount,
                    // so this branch repeats for as long as the dispatcher is absent.
                    if (dispatcher == null) {
                        removeMessages(MSG_STATISTICS_CODE_START);
                        sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 1000L);
                        return;
                    }
                    boolean ready = dispatcher.isReady();
                    checkCount++;
                    LogUtil.logDebug(TAG, "MSG_STATISTICS_CODE_START result = " + ready + ", mCheckCounts = " + checkCount);
                    if (ready) {
                        reportStatistics();
                        removeMessages(MSG_STATISTICS_CODE_START);
                        break;
                    }
                    removeMessages(MSG_STATISTICS_CODE_START);
                    sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 1000L);
                    break;
                }
                default:
                    break;
            }
        }

        // Loads the platform if needed, then either installs the plugin from a path or starts the app
        private void loadPlatform(Object obj) {
            // Runs on a ThreadUtil worker thread; the messages it sends are handled back on the
            // main-looper handler.
            try {
                boolean vmLoaded = GameUtil.isVmLoaded();
                LogUtil.logDebug(TAG, "MSG_LOAD_PLT = " + vmLoaded);
                if (!vmLoaded) {
                    GameUtil.getInstance().initVm(getApplicationContext());
                }
                // obj is whatever startMultiApp stored: the APK path when its vipFlag was true,
                // the app info otherwise. A path goes straight to the install case; app info
                // triggers MSG_START_PLT_ACT after 10 ms, and that case queries app info itself.
                if (obj != null && obj instanceof String) {
                    removeMessages(MSG_INSTALL_PLUGIN);
                    Message message = obtainMessage(MSG_INSTALL_PLUGIN);
                    message.obj = obj;
                    sendMessage(message);
                } else {
                    removeMessages(MSG_START_PLT_ACT);
                    Message message = obtainMessage(MSG_START_PLT_ACT);
                    message.obj = obj;
                    sendMessageDelayed(message, 10L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when initVm throws, so a later startMultiApp can try loading
            // again instead of staying blocked.
            loading = false;
        }
    };

    /**
     * Static accessors for the launch flag read by finish() and the lifecycle callbacks; every
     * instance sees the same value.
     */
    public static boolean isLaunchingApp() {
        return isLaunchingApp;
    }

    public static void setLaunchingApp(boolean launchingApp) {
        ShortCutActivity.isLaunchingApp = launchingApp;
    }

    /**
     * Chooses between two launch animations. With overlay permission and no splash or interstitial
     * allowed, it shows the floating animation, but only for apps that LockAppManager reports as
     * unlocked. Otherwise it shows a non-floating dialog and schedules hideLoading as a fallback
     * timeout.
     */
    private void launchAnimationForApp(GaltenorAppInfo baseInfo) {
        Log.d(TAG, "launchAnimationForApp timeIsOk = " + splashTimeOk);
        LaunchWindowAnimation launchWindowAnimation = LaunchWindowAnimation.getInstance();
        if (launchWindowAnimation.checkFloatPermission(context) && !splashTimeOk) {//有悬浮窗权限，并且条件允许，弹出冷启动动画
            //如果当前app没锁，展示启动loading
            if (!LockAppManager.getInstance().isAppLocked(context, baseInfo)) {
                launchWindowAnimation.setLaunchStatus(true)
                    .setAppInfo(baseInfo)
                    .startAnimationDialog(context, false);
            }
        } else {
            // Records that the non-floating path was taken for an ext-app launch; mode 2 then
            // lengthens the repeat-resume finish delay and keeps mOnResumeRunnable from clearing
            // views.
            if (launchMode == 1) {
                launchMode = 2;
            }
            launchWindowAnimation.setAppInfo(baseInfo)
                .setLaunchStatus(true)
                .setFloatWindow(false)
                .setKeepDialog(false)
                .startAnimationDialog(context, false);
            // Only the newest timeout stays pending: the previous hideRunnable is removed before
            // it is replaced.
            handler.removeCallbacks(hideRunnable);
            hideRunnable = () -> hideLoading();
            // Same limits as MSG_WAIT_START_APP: 5 minutes (300000 ms) for packages LaunchGate
            // treats as special, 100 seconds (100000 ms) for all others.
            long timeOut = LaunchGate.isSpecialPkg(baseInfo.getAppPackageName()) ? TimeUnit.MINUTES.toMillis(5) : TimeUnit.SECONDS.toMillis(100);
            handler.postDelayed(hideRunnable, timeOut);
        }
    }

    /**
     * Static because it touches only the LaunchWindowAnimation singleton; run by the timeout
     * runnable.
     */
    private static void hideLoading() {
        LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
    }

    /**
     * Sends the type-127, id-1 event off the main thread; called once the cache dispatcher reports
     * ready, either from scheduleStatisticsCheck or from the handler's poll.
     */
    private void reportStatistics() {
        ThreadUtil.runAsync(() -> sendStatisticsEvent());
    }

    private void sendStatisticsEvent() {
        EventReporter.getInstance()
            .start()
            .setType(127)
            .setId(1)
            .build()
            .send(context);
    }

    /**
     * Returns the activity itself once onCreate has run, null before; used by loadPluginEnv,
     * proceedWork and similar callers.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Entry point for the shortcut. The gates run in order, and each may end the activity: privacy
     * consent, gesture password (not for returns from SplashActivity), LaunchChecker, then splash
     * and interstitial timing, which hands off to SplashActivity. Only when all of them pass does
     * realOnCreate start VM loading and the app-info lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        GameUtil.getInstance().attachActivity(this);

        // Without consent, the app's own launcher activity is started 250 ms later and this method
        // returns; if the package has no launch intent, the normal flow continues.
        boolean userAgreed = PermissionAndPrivacy.isUserAgreed(context);
        Log.d(TAG, "onCreate: userAgree = " + userAgreed);
        if (!userAgreed && startLauncherActivity(this)) {
            return;
        }

        // Startup initialisation runs only after the consent gate.
        AppStartup.initAll();

        final String from = getIntent().getStringExtra("from");
        // from is "SplashActivity" when returning from the splash screen, and empty for a direct
        // tap on the shortcut icon, which is reported as a launch click below; the
        // PlatformConstants.SPLASH_FROM value triggers a notification-click report further down.
        final boolean fromSplash = TextUtils.equals(from, "SplashActivity");
        Log.d(TAG, "onCreate: from = " + from);
        GesturePasswordService gesturePasswordService
          = ServiceRouter.getInstance().getService("gesture_password_service", GesturePasswordService.class);
        // A missing isNeedPwd extra reads as -1, which is passed to checkNeedPassword as true;
        // when the service asks for a password, this instance finishes.
        int isNeedPwd = getIntent().getIntExtra("isNeedPwd", -1);
        if (!fromSplash) {//先走一次密码验证
            if (gesturePasswordService != null && gesturePasswordService.checkNeedPassword(
              ShortCutActivity.this, getIntent(), isNeedPwd == -1, 2)) {
                finish();
                return;
            }
        }
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // The layout supplies R.id.fram_layout, used later by the animation case and by
        // clearViews.
        setContentView(R.layout.activty_start_app);
        needFinish = false;

        // These overwrite the static launch fields; a missing user extra yields 0, and missing
        // strings yield null.
        gameId = getIntent().getStringExtra("gameid");
        gameLib = getIntent().getStringExtra("gamelib");
        userId = getIntent().getIntExtra("user", 0);

        if (TextUtils.isEmpty(from)) {
            BiEventBuilder.create().put("da_pkg", gameLib)
                .put("da_uid", userId)
                .put("da_launch_status", "点击启动")
                .put("da_app_type", "内置分身")
                .put("da_launch_position", "快捷方式ICON")
                .send("da_launch_app");
        }

        // LaunchChecker may handle the request itself; this instance then just finishes.
        if (LaunchChecker.checkNeedEnter(this, userId, gameLib)) {
            Log.d(TAG, "onCreate: checkNeedEnterFromLaunch");
            finish();
            return;
        }
        AdAwakeStatisticUtil.INSTANCE.checkCacheClickInfo();
        Log.d(TAG, String.format("ShortCutActivity/onCreate:thread(%s) mGameId(%s) mGameLib(%s) mUser(%s) from(%s)", Thread.currentThread().getName(), gameId,
            gameLib, userId, from));
        // Timing is checked only for entries that do not come from SplashActivity, so a return
        // from the splash screen cannot be sent back to it.
        if (!fromSplash) {//从冷启动界面跳转过来的不检测时间
            ShortcutInitializer.init(context);
            pref = InitFactory.getPref("sl", 3);
            if (ContextHolder.isAdEnabled(this)) {
                boolean insertTimeIsOk = AdInsertChecker.canShowInsert(this, 3, gameLib);
                // splashTimeOk first holds the splash result alone, which drives the ad SDK init
                // and da_time_ok (1 or 2). It is then widened to splash OR interstitial. Example:
                // splash false and interstitial true give da_time_ok 2, only interstitial_position
                // in the intent, and still a jump to SplashActivity.
                splashTimeOk = SplashPolicy.isTimeOk(3, pref, context, true, gameLib);
                Log.d(TAG, "onCreate: insertTimeIsOk=" + insertTimeIsOk + ", " + splashTimeOk);
                Intent intent = new Intent(this, SplashActivity.class);
                BiEventBuilder biEvent = BiEventBuilder.create().put("da_activity", getPageName());
                if (splashTimeOk) {
                    AdSdkInitializer.init(getApplicationContext());
                    intent.putExtra("position", 3);
                    biEvent.put("da_splash_pos", 3);
                }
                biEvent.put("da_time_ok", splashTimeOk ? 1 : 2);
                splashTimeOk = (insertTimeIsOk || splashTimeOk);
                if (insertTimeIsOk) {
                    intent.putExtra("interstitial_position", 3);
                    biEvent.put("da_insert_pos", 3);
                }
                // SplashActivity receives the launch extras and from = "shortcut"; this instance
                // finishes, so VM loading does not start here.
                if (splashTimeOk) {//start splash activity
                    AppStartup.markStart();
                    biEvent.send("da_jump_splash_page");
                    intent.putExtra("gamelib", gameLib);
                    intent.putExtra("user", userId);
                    intent.putExtra("gameid", gameId);
                    intent.putExtra("vp", vipFlag);
                    intent.putExtra("from", "shortcut");
                    startActivity(intent);
                    Log.d(TAG, "onCreate: start SplashActivity");
                    LogUtil.logDebug(TAG, "finish 002");
                    finish();
                    return;
                }
            }
        }

        //下面是边启动app边load插件环境
        if (TextUtils.equals(from, PlatformConstants.SPLASH_FROM)) {
            // Reporting errors are caught, so they cannot stop the launch.
            try {
                StatisticUtil.reportNotificationClick(this, gameLib, userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Registered here and unregistered in onDestroy.
        LaunchWindowAnimation.getInstance().registerReceiver(context);
        realOnCreate(this);
    }

    /**
     * Returns true only when the package has a launch intent; the start and the close then run as
     * a ThreadUtil task 250 ms later. onResumeCheck also calls this and ignores the result.
     */
    private boolean startLauncherActivity(Context context) {
        Log.d(TAG, "startLauncherActivity: ");
        Intent intentForPackage = getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Log.d(TAG, "startLauncherActivity: launchIntentForPackage = " + intentForPackage);
        if (intentForPackage != null) {
            ThreadUtil.postTask(() -> startActivityThenClose(intentForPackage), 250);
            return true;
        }
        return  false;
    }

    /**
     * Closes through finishActivity, which bypasses the isLaunchingApp guard in finish().
     */
    private void startActivityThenClose(Intent intent) {
        startActivity(intent);
        finishActivity();
    }

    /**
     * Runs after every onCreate gate has passed. Ad config is loaded only for users without VIP or
     * free pay. If the VM is not loaded yet, AppState.starting is set, the pending-launch
     * animation is shown on the UI thread and VM init starts on a worker. The app-info lookup is
     * always queued afterwards through deferredInit.
     */
    private void realOnCreate(Context context) {
        Log.d(TAG, "realOnCreate: ");
        BiEventBuilder.create().put("da_activity", getPageName())
                .put("da_ui_event_name", "onCreate")
                .send("da_ui_activity_event");

        if (!VipStatusHelper.isVipOrFreePay(context)) {
            AdNewConfigUtil.loadAdConfig();
        }

        if (!GameUtil.isVmLoaded()) {
            AppState.starting = true;
            ThreadUtil.runUi(this::showPendingLaunch);
            ThreadUtil.postTask(this::loadPluginEnv);
        }
        ThreadUtil.postTask(() -> deferredInit(context));
    }

    /**
     * Shows the non-floating launch dialog while the VM loads, configured with the current appInfo
     * field.
     */
    private void showPendingLaunch() {
        LaunchWindowAnimation.getInstance()
                .setAppInfo(appInfo)
                .setLaunchStatus(true)
                .setFloatWindow(false)
                .setKeepDialog(false)
                .showAnimationDialog(context);
    }

    private void loadPluginEnv() {
        GameUtil.getInstance().initVm(getContext());
    }

    /**
     * Hops from the task thread to the IO executor for the app-info lookup.
     */
    private void deferredInit(Context context) {
        ThreadUtil.runIo(() -> loadAppInfo(context));
    }

    /**
     * Runs on the IO executor. A failed ABI check sends the user to MainActivity without extras
     * and finishes. Otherwise it resolves appInfo and returns to the UI thread through
     * continueInit.
     */
    private void loadAppInfo(Context context) {
        Log.d(TAG, "realOnCreate: context = " + context);
        boolean canNext = AbiManager.checkAbiStatusCanUse(this.context, false);
        Log.d(TAG, "realOnCreate: ");
        if (!canNext) {
            startMainActivity((GaltenorAppInfo) null);
            LogUtil.logDebug(TAG, "finish 003");
            finish();
            return;
        }
        isRalArm64 = Arm64Manager.needsInstall64(context, gameLib);

        AppInfoManager appInfoManager = AppInfoManager.getInstance();
        appInfoManager.attach(this.context);

        Log.d(TAG, "run: mIsRalArm64 = " + isRalArm64 + ",  gamelib = " + gameLib + ", gameId = " + gameId + ", uid = " + userId);
        // 64-bit lookup order: query the 64-bit record first; if none exists, checkInstall64
        // decides whether to fall back to the 32-bit record. Example: isRalArm64 true, no 64-bit
        // record and checkInstall64 false leave appInfo null, which mOnResumeRunnable later turns
        // into the already-removed toast.
        if (isRalArm64) {
            appInfo = appInfoManager.queryAppInfo(gameId, gameLib, userId, true);
            Log.d(TAG, "run: mAppInfo = " + appInfo);
            if (appInfo == null) {
                needInstall64 = appInfoManager.checkInstall64(gameLib, -1, 0, userId, false);
                Log.d(TAG, "run: toInStall64 = " + needInstall64);
                if (needInstall64) {
                    appInfo = appInfoManager.queryAppInfo(gameId, gameLib, userId, false);
                }
            }
        } else {
            Log.d(TAG, "run: parseExellianceAppInfo = ");
            appInfo = appInfoManager.queryAppInfo(gameId, gameLib, userId, false);
        }

        // Stamps the 64-bit decision onto the record, so later steps can read it from the info
        // object.
        if (appInfo != null) {
            appInfo.setRalArm64(isRalArm64);
        }
        Log.d(TAG, "run: mAppInfo = " + appInfo);
        ThreadUtil.runUi(() -> continueInit(context));
    }

    private void continueInit(Context context) {
        initWorkers(context);
    }

    /**
     * Runs on the UI thread, so GearLoadingView is built there. The background work is spread over
     * separate ThreadUtil executors: services after a 1000 ms delay, VM-ready init, the statistics
     * readiness check, and the shortcut record on the serial executor.
     */
    private void initWorkers(Context context) {
        ThreadUtil.postTask(() -> scheduleServices(context), 1000);
        ThreadUtil.runInit(() -> initFeatures(context));
        ThreadUtil.runAsync(this::scheduleStatisticsCheck);
        gearLoadingView = new GearLoadingView(this);
        ThreadUtil.runSerial(() -> createShortcutRecord(context));
    }

    private void scheduleServices(Context context) {
        ThreadUtil.runInit(() -> startServices(context));
    }

    /**
     * In order: starts the download service, pulls the VM flag config, starts the backup-check
     * service, checks for a new version and runs the shortcut cleaner. Only the download-service
     * start has its own catch.
     */
    private void startServices(Context context) {
        try {
            Intent serviceIntent = new Intent(context, DownloadService.class);
            serviceIntent.setAction(context.getPackageName() + ".action.downloadcomp");
            serviceIntent.setPackage(context.getPackageName());
            startService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        VmFlagUtil.getInstance(this.context).pullFlagConfig();
        // Started through VersionManagerExtend.startServiceSafely rather than startService, unlike the
        // download service above.
        Intent jobIntent = new Intent(this.context, SmtServService.class);
        jobIntent.setAction(this.context.getPackageName() + ".action.check_back_up_app");
        VersionManagerExtend.startServiceSafely(this.context, jobIntent);
        VersionChecker.getInstance(context).checkNewVersion(context, false);
        ShortcutCleaner.INSTANCE.clean(this.context);
    }

    /**
     * Catches Throwable, so even Errors from VM-ready init are logged instead of reaching the
     * executor.
     */
    private static void initFeatures(Context context) {
        try {
            ActivityReadyHelper.initVm(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports at once if the dispatcher exists and is ready; otherwise the handler poll starts
     * after 2000 ms.
     */
    private void scheduleStatisticsCheck() {
        CacheDispatcher dispatcher = CacheDispatcher.get(context, "com.welrilio.wfx.mkc30ek35lsza");
        if (dispatcher != null) {
            if (dispatcher.isReady()) {
                reportStatistics();
            } else {
                handler.removeMessages(MSG_STATISTICS_CODE_START);
                handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 2000);
            }
        } else {
            handler.removeMessages(MSG_STATISTICS_CODE_START);
            handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 2000);
        }
    }

    /**
     * Runs on the serial executor after app info is known. It resets firstResume, refreshes
     * launchMode through checkExtApp, reports the shortcut-created event with the pkg and uid
     * params, and may start the server status request.
     */
    private void createShortcutRecord(Context context) {
        int selfPid = GameUtil.getInstance().getSelfPid();
        if (selfPid <= 0) {
            Log.d(TAG, "onCreate: not exists rpid");
        }
        firstResume = true;
        checkExtApp();
        EventReporter.getInstance()
            .start()
            .setName("创建桌面快捷方式成功")
            .setId(10000)
            .setParams(ParamsBuilder.getInstance().start()
                .put("pkg", gameLib)
                .put("uid", "" + userId)
                .build())
            .send(context);
        GameUtil.getInstance().attachActivity(this);

        boolean vmLoaded = GameUtil.isVmLoaded();
        // True only when the VM is loaded, the app is not running and ApkInstaller says it still
        // needs install; it feeds only the log below.
        boolean pluginRunAndMyInstall = false;
        if (appInfo != null) {
            if (vmLoaded) {
                String pkg = appInfo.getAppPackageName();
                int userId = appInfo.getUid();
                boolean notRunning = appInfo != null && !AppRunChecker.getInstance().isRunning(context, appInfo);
                if (appInfo != null && notRunning && ApkInstaller.getInstance().needsInstall(this.context, pkg, userId)) {
                    pluginRunAndMyInstall = true;
                }
            }
            // Run state is recorded whenever app info exists, whether or not the VM is loaded.
            RunStateTracker.getInstance().record(context);

            if (appInfo != null) {
                Log.d(TAG, "arm64 = " + appInfo.isArm64() + ", running = " + pluginRunAndMyInstall);
            }
        } else {
            Log.d(TAG, "mAppInfo is null");
        }

        boolean hasChannel = ChannelIdUtil.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
        boolean isVip = VipStatusHelper.isVip(this.context) || VipStatusHelper.isVipOrFreePay(this.context);
        boolean offline = userPrefs.getBoolean("OFFLINE_NOTICE", false);
        Log.d(TAG, "是否请求 mVIP = " + vipFlag);
        boolean isNotVip = GameUtil.isNotVip(this.context);
        boolean vipFreePay = SpHelper.get(this.context, "pay_pre_use_file", "user_pay_success", false);
        // justCommonInfo marks a non-VIP user without the channel login status but with the stored
        // pay-success flag. Example: isNotVip true, hasChannel false and vipFreePay true give
        // true, and a non-zero uid then triggers the POST request, which only updates the VIP
        // type.
        boolean justCommonInfo = isNotVip && !hasChannel && vipFreePay;
        // The other trigger is a logged-in VIP or free-pay user not yet marked offline; both
        // triggers need vipFlag false and app info present.
        if (!vipFlag && ((justCommonInfo && appInfo != null && appInfo.getUid() != 0)
            || (hasChannel && isVip && !offline && appInfo != null))) {
            Log.d(TAG, "请求");
            requestServer(justCommonInfo);
        }

        if ((appInfo != null && appInfo.getUid() != 0 && appInfo == null)) {
            setLaunchingApp(false);
            LogUtil.logDebug(TAG, "finish 005");
            finish();
            return;
        }
    }

    /**
     * Sends the encrypted user params and applies the answer in the callback; justCommonInfo
     * selects POST, otherwise GET. Empty params end the request before anything is sent.
     */
    private void requestServer(boolean justCommonInfo) {
        Log.d(TAG, "start server");
        String params = CommonParamsBuilder.getInstance().getUserParams(userPrefs, context);
        if (TextUtils.isEmpty(params)) {
            Log.d(TAG, "获取参数异常");
            return;
        }
        final String enStr = EncryptUtil.encrypt(params);
        OkNetUtil.Callback callback = new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String info) {
                try {
                    // optInt returns 0 for absent keys, so a reply without flag falls into the
                    // flag-0 branch, which only logs.
                    JSONObject json = new JSONObject(info);
                    int flag = json.optInt("flag");
                    Log.d(TAG, "flag = " + flag);
                    int vip = json.optInt("vip");
                    int svip = json.optInt("svip");
                    Log.d(TAG, "v_p_" + vip + ", svip=" + svip);
                    // The common-info request only stores the VIP type; flag is not looked at.
                    if (justCommonInfo) {
                        VipStatusHelper.setVipType(context, vip);
                        return;
                    }
                    // flag 2 stores OFFLINE_NOTICE; while the login status is set, the next
                    // mOnResumeRunnable pass for a non-zero uid reads it, clears the local user
                    // and shows the offline dialog.
                    if (flag == 2) {
                        // userPrefs is normally set in onCreate; the callback recreates it if it
                        // is still null.
                        if (userPrefs == null) {
                            userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                        }
                        Log.d(TAG, "已下线，记录sp");
                        userPrefs.edit().putBoolean("OFFLINE_NOTICE", true).apply();
                    } else if (flag == 0) {
                        Log.d(TAG, "缺少必要的参数没有上传");
                    } else if (flag == 1) {
                        //无其他设备登录该账号
                        VipStatusHelper.setVipType(context, vip);
                        // flag 1 stores both values: vip as the VIP type and svip as the user
                        // status.
                        VipStatusHelper.saveUserStatus(context, svip);
                        Log.d(TAG, "无其他设备登录该账号");
                    } else if (flag == 3) {
                        Log.d(TAG, "clearLocalUserInfo3: ");
                        //未查到该账号登录信息
                        CommonParamsBuilder.getInstance().clearLocalUser(userPrefs, context);
                        // flag 3 clears the local user before the toast; an empty string resource
                        // shows no toast.
                        String tip = context.getString(R.string.can_not_find_current_useing_account);
                        if (!TextUtils.isEmpty(tip)) {
                            ToastUtil.show(context, tip);
                        }
                        Log.d(TAG, "未查到该账号登录的信息");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "json exception");
                }
            }

            @Override
            public void onFailed(String info) {
                Log.d(TAG, "onFailed info = " + info);
            }
        };
        ApiService apiService = ApiClientHolder.INSTANCE.getApiService();
        final Call<ResponseBody> call = justCommonInfo ? apiService.post(enStr) : apiService.get(enStr);
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(call, callback);
    }

    /**
     * AbTestSwitch picks the prompt: the rights popup when enabled, the free-timeout dialog
     * otherwise.
     */
    private void showVipDialog(final Context context, int route, boolean loggedIn) {
        if (AbTestSwitch.isEnabled()) {
            popVipRightsDialog(context, route, loggedIn);
        } else {
            showFreeTimeoutDialog(context, route, loggedIn);
        }
    }

    private void gotoLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Targets the pay activity by class name when the pay page is enabled, else LaunchPlaceholder;
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
     */
    private void gotoVipPay(Context context) {
        Intent intent = new Intent();
        if (ContextHolder.isPayPageEnabled(context)) {
            intent.setComponent(new ComponentName(context,
                "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else {
            intent.setClass(context, LaunchPlaceholder.class);
        }
        intent.putExtra("from", "shortcut");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * The left button goes to login and the right one to the pay screen. A logged-in user gets a
     * null left label, and loggedIn is also passed to DialogBuilder. Showing sends event 112000
     * with type 1, the pay click sends type 2, and any dismissal finishes this activity.
     */
    private void showFreeTimeoutDialog(final Context context, int route, boolean loggedIn) {
        String message = context.getString(R.string.free_timeout_dialog);
        String right = context.getString(R.string.add_dialog_sure);
        String cancel = loggedIn ? null : context.getString(R.string.add_dialog_login);
        Dialog dialog = DialogBuilder.create(this.context, message, loggedIn, cancel, right, new DialogBuilder.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                BiEventBuilder.create()
                        .put("da_activity", getPageName())
                        .put("da_abi", AbiManager.getMainPkgABI())
                        .put("da_dialog", getPageName() + "-多开应用开通会员弹窗")
                        .put("da_button", "登录")
                        .put("da_view", getPageName() + "-多开应用开通会员弹窗-" + cancel)
                        .send("da_click");
                gotoLogin(context);
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                BiEventBuilder.create()
                        .put("da_activity", getPageName())
                        .put("da_abi", AbiManager.getMainPkgABI())
                        .put("da_dialog", getPageName() + "-多开应用开通会员弹窗")
                        .put("da_button", "立即开通")
                        .put("da_view", getPageName() + "-多开应用开通会员弹窗-" + right)
                        .send("da_click");
                EventReporter.getInstance().start()
                    .setName("快捷方式启动重复应用提示付费")
                    .setId(112000)
                    .setType(2)
                    .build()
                    .send(ShortCutActivity.this.context);
                gotoVipPay(context);
            }
        });
        if (dialog == null) {
            return;
        }
        // The listener returns false, so key events fall through to the dialog's default handling.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> onKeyUnhandled(keyCode, event));
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null) {
            dialog.show();
            EventReporter.getInstance()
                .start()
                .setName("快捷方式启动重复应用提示付费")
                .setId(112000)
                .setType(1)
                .build()
                .send(this.context);
            BiEventBuilder.create().put("da_activity", getPageName())
                    .put("da_abi", AbiManager.getMainPkgABI())
                    .put("da_dialog", getPageName() + "-多开应用开通会员弹窗")
                    .send("da_dialog_exposure");
            // Set after show, so every dismissal, including the ones inside the button handlers,
            // finishes the activity.
            dialog.setOnDismissListener(dialog1 -> finishOnDismiss(dialog1));
        }
    }

    private void finishOnDismiss(DialogInterface dialogInterface) {
        LogUtil.logDebug(TAG, "finish 009");
        finish();
    }

    /**
     * Shows the rights popup only for non-VIP users; the free-trial result is only logged, and the
     * listener handed on is an empty anonymous implementation.
     */
    private void popVipRightsDialog(final Context context, int route, boolean loggedIn) {
        boolean isCanFreeTrial = FreeTrialChecker.getInstance(context).canTrial();
        PopupActions.PopupListener l = new PopupActions.PopupListener() { };
        Log.d(TAG, "popVipRightsDialogForShortcutForPackageMain: isCanFreeTrial = " + isCanFreeTrial);
        if (!VipStatusHelper.isVip(context)) {
            VipRightsPopup.show(
              context,
              result -> showVipRightsDialog(context, l, result));
        }
    }

    /**
     * Shows the rights dialog with the fetched info, then reports its exposure.
     */
    private void showVipRightsDialog(Context context, PopupActions.PopupListener l, VipRightDialogInfo result) {
        new LaunchAdSdk().showRightsDialog(context, result, l);
        BiEventBuilder.create().put("da_activity", getPageName())
                .put("da_dialog", getPageName() + "-会员权益付费弹窗")
                .send("da_dialog_exposure");
    }

    /**
     * A reused instance receiving a new shortcut tap. All pending handler messages and callbacks
     * are dropped first, because they refer to the previous target, and then the static launch
     * fields are reloaded; an empty gamelib finishes. setIntent is not called, so getIntent()
     * still returns the first intent, and mOnResumeRunnable compares that intent's gameid with the
     * new gameId.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Intent oldIntent = getIntent();
        Log.d(TAG, "onNewIntent: from = " + oldIntent.getStringExtra("from"));
        pref = InitFactory.getPref("sl", 3);
        gameId = intent.getStringExtra("gameid");
        gameLib = intent.getStringExtra("gamelib");
        userId = intent.getIntExtra("user", 0);
        isRalArm64 = Arm64Manager.needsInstall64(context, gameLib);
        Log.d(TAG, "onNewIntent: " + gameLib + ", " + userId + ", " + gameId);
        if (TextUtils.isEmpty(gameLib)) {
            LogUtil.logDebug(TAG, "finish 011");
            finish();
            return;
        }
        firstResume = true;

        // Same 64-bit lookup order as loadAppInfo; a null result shows the already-removed toast
        // and finishes.
        AppInfoManager appInfoManager = AppInfoManager.getInstance();
        if (isRalArm64) {
            appInfo = appInfoManager.queryAppInfo(gameId, gameLib, userId, true);
            if (appInfo == null) {
                needInstall64 = appInfoManager.checkInstall64(gameLib, -1, 0, userId, false);
                if (needInstall64) {
                    appInfo = appInfoManager.queryAppInfo(gameId, gameLib, userId, false);
                }
            }
        } else {
            appInfo = appInfoManager.queryAppInfo(gameId, gameLib, userId, false);
        }

        if (appInfo == null) {
            showAlreadyRemoved();
            return;
        }
        checkExtApp();
        Log.d(TAG, "new gameLib = " + gameLib + ", mAppInfo = " + appInfo);
    }

    /**
     * Only grantResults[0] is consulted. A pending one-shot callback takes precedence and is
     * cleared after use, and request-2 denials are also forwarded to
     * PermissionCallbacks.handleResult. Request 4 records that the shortcut permission was asked
     * once, then either resumes a stored install from pendingArgs or re-runs the inner-handle
     * check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results, as delivered for an interrupted request, are ignored.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        if (PermissionCallbacks.pendingCallback != null) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionCallbacks.pendingCallback.onGranted();
            } else {
                PermissionCallbacks.pendingCallback.onDenied();
                if (requestCode == 2) {
                    PermissionCallbacks.handleResult(context, permissions, grantResults, requestCode);
                }
            }
            PermissionCallbacks.pendingCallback = null;
            return;
        }
        if (requestCode == 4) {
            SpHelper.put(context, "permission_file", "check_once_permission_for_shortcut", true);
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {//没有权限
                PermissionCallbacks.denied = true;
            } else if (PermissionCallbacks.pendingArgs != null) {
                ApkInstaller installer = ApkInstaller.getInstance();
                String pkg = PermissionCallbacks.pendingArgs.getString("pkg");
                int user = PermissionCallbacks.pendingArgs.getInt("uid");
                String path = PermissionCallbacks.pendingArgs.getString("apkPath");
                boolean withPlugin = PermissionCallbacks.pendingArgs.getBoolean("withPlugin");
                boolean ignoreLimit = PermissionCallbacks.pendingArgs.getBoolean("ignoreLimit");
                installer.install(context, path, pkg, user, withPlugin, ignoreLimit);
                PermissionCallbacks.pendingPkg = pkg;
                PermissionCallbacks.pendingArgs = null;
            } else if (PermissionCallbacks.hasPendingDialog()) {
                Log.d(TAG, "onRequestPermissionsResult: from inner Handle");
                InnerHandleUtil.checkHandleSelfAfterPermission(this);
            }
            PermissionCallbacks.denied = false;
        }
    }

    /**
     * Early returns, in order: the A/B-blocked resume, a launch or install in progress, no
     * gamelib, and needFinish, which finishes. Anything left goes to onResumeCheck.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "LifeCycleUtil onResume: " + gameLib + ", " + isLaunchingApp() + ", " + this
            + ", " + resumeBlocked + ", " + ApkInstaller.getInstance().isInstalling() + ", " + needFinish);
        if (AbTestSwitch.isEnabled()) {
            if (resumeBlocked) {
                return;
            }
        }
        if (isLaunchingApp() || ApkInstaller.getInstance().isInstalling()) {
            return;
        }
        if (TextUtils.isEmpty(gameLib)) {
            return;
        }
        if (needFinish) {
            finish();
            return;
        }
        onResumeCheck();
    }

    /**
     * Skips the work when the tracker's last time is within 1000 ms in either direction; example:
     * a last time 400 ms ago gives diffTime 400 and returns. After that, a pending forced update
     * prompts, a loaded but stopped VM restarts through the launcher, and otherwise
     * originalOnResume continues.
     */
    private void onResumeCheck() {
        Arm64Manager.registerContext(this);
        long lastTime = ResumeTimeTracker.getInstance().getLastTime();
        long diffTime = System.currentTimeMillis() - lastTime;
        Log.d(TAG, "onResume: diffTime = " + diffTime);
        if (Math.abs(diffTime) < 1000) {
            return;
        }

        VersionChecker versionChecker = VersionChecker.getInstance(context);
        PendingLaunchInfo upl = versionChecker.getUpdateInfo();
        Log.d(TAG, "onResume: upl = " + upl + ", targetUpdateUserClickRefuse = " + updateRefused);
        // All must hold: update info exists, forced update is on, a version code is present and
        // newer, and that version name has not been checked yet.
        if (upl != null && versionChecker.isForceUpdate(context)
            && !TextUtils.isEmpty(upl.getVersionCode())
            && versionChecker.hasNewVersion(upl.getVersionCode())
            && !versionChecker.isVersionChecked(context, upl.getVersionName())) {
            if (updateRefused) {
                LogUtil.logDebug(TAG, "finish 012");
                finish();
                return;
            }
            // The listener decides the outcome: confirm finishes, cancel resumes normally and
            // records the refusal. This method returns without waiting for either.
            versionChecker.setListener(new VersionChecker.UpdateListener() {
                @Override
                public void onConfirm() {
                    ToastUtil.show(context, R.string.dialog_loading);
                    LogUtil.logDebug(TAG, "finish 013");
                    finish();
                }

                @Override
                public void onCancel() {
                    originalOnResume();
                    updateRefused = true;
                }
            });
            versionChecker.setSkipReset(true);
            versionChecker.parseServerConfig(context, true);
            return;
        } else {
            VmConfigBean vmConfigBean = ActivityReadyHelper.getVmConfig(context);
            LogUtil.logDebug(TAG, "realOnResume: vmConfigBean = " + vmConfigBean);
            // Applies only when the VM config names a package and has a positive count; a VM that
            // is loaded but not running is restarted through the launcher activity.
            if (vmConfigBean != null
                    && vmConfigBean.getVmInfo() != null
                    && vmConfigBean.getVmInfo().getCount() > 0
                    && !TextUtils.isEmpty(vmConfigBean.getVmInfo().getPkgName())) {
                boolean hasVmLoaded = ActivityReadyHelper.hasVmLoaded(context);
                boolean isVmRunning = ActivityReadyHelper.isVmRunning(context);
                if (hasVmLoaded && !isVmRunning) {
                    startLauncherActivity(context);
                    return;
                }
            }
        }
        originalOnResume();
    }

    /**
     * Sends a non-VIP user without channel status, with the pay-success flag and passing checkVip,
     * to login with payPreToLogin and finishes. Otherwise the work continues on a worker, then on
     * IO, in mOnResumeRunnable.
     */
    private void originalOnResume() {
        Log.d(TAG, "OriginalOnResume: ");
        boolean hasChannel = ChannelIdUtil.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
        if (GameUtil.isNotVip(context) && !hasChannel && VipStatusHelper.checkVip(context, true)
            && SpHelper.get(context, "pay_pre_use_file", "user_pay_success", false)) {
            Map<String, Object> map = new HashMap<>();
            map.put("payPreToLogin", true);
            map.put("form", "main");
            GameUtil.startLoginActivity(this, map);
            LogUtil.logDebug(TAG, "finish 014");
            finish();
            return;
        }
        ThreadUtil.postTask(this::postResume);
    }

    private void postResume() {
        ThreadUtil.runIo(mOnResumeRunnable);
    }

    /**
     * Runs on the IO executor; UI work is posted to the handler and the run returns. Steps:
     * shell-package handoff, ABI check, usage record, login, offline and permission gates,
     * repeat-resume handling, then afterCheckImport on the UI thread.
     */
    Runnable mOnResumeRunnable = new Runnable() {
        @Override
        public void run() {
            // If the app belongs to a shell package that has a launch intent, callMultiAction
            // hands the launch to that package and the rest is skipped.
            if (AppInfoManager.getInstance().isInstalled(context, gameLib, userId)) {
                String belongFfhPkg = GameUtil.getBelongFfhPkg(context, gameLib, userId);
                if (!TextUtils.isEmpty(belongFfhPkg)) {
                    try {
                        if (context.getPackageManager().getLaunchIntentForPackage(belongFfhPkg) != null) {
                            String path = GameUtil.getInstalledApkPath(context, gameLib);
                            callMultiAction(context, path, gameLib, userId, belongFfhPkg);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed ABI check finishes without launching.
            boolean canNext = AbiManager.checkAbiStatusCanUse(context, false);
            Log.d(TAG, "mOnResumeRunnable checkAbiStatusCanUse: " + canNext);
            if (!canNext) {
                LogUtil.logDebug(TAG, "finish 015");
                finish();
                return;
            }
            Log.d(TAG, " mOnResumeRunnable run: ");
            if (appInfo != null) {
                UsageRecorder.record(context.getApplicationContext(), appInfo, true);
            }

            // These gates apply only to a non-zero uid; uid 0 skips the login, offline and
            // permission checks.
            if (appInfo != null && appInfo.getUid() != 0) {
                boolean isLogin = ChannelIdUtil.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
                boolean offLineSuccess = userPrefs.getBoolean("OFFLINE_NOTICE", false);//下线
                // Logged in but flagged offline by requestServer: the local user data is cleared
                // and the offline dialog is shown.
                if (isLogin && offLineSuccess) {
                    Log.d(TAG, "弹窗提示下线");
                    Log.d(TAG, "clearLocalUserInfo4: ");
                    CommonParamsBuilder.getInstance().clearLocalUser(userPrefs, context);
                    String message = context.getString(R.string.force_off_line);
                    String messageRight = context.getString(R.string.dialog_cancel);
                    String messageLeft = context.getString(R.string.user_login);
                    handler.post(() -> showOfflineDialog(message, messageRight, messageLeft));
                    Log.d(TAG, "show Offline return");
                    return;
                } else if (AppPermissionChecker.isAllowed(context, appInfo.getAppPackageName(), appInfo.getUid())
                    || VipStatusHelper.hasPaidRights(context)) {
                    // Allowed or paid: if the shell package is installed, only the mirror ad SDK
                    // may be started and the run ends; otherwise the run falls through to the
                    // launch steps.
                    String belongFFH = appInfo.getBelongFfhPkg();
                    Log.d(TAG, "run: mAppInfo.getBelongFfhPkg()=" + belongFFH);
                    if (PackageInstallChecker.isInstalled(context, belongFFH)) {
                        handler.post(() -> showSplashAd());
                        return;
                    }
                } else {
                    // Neither allowed nor paid: the VIP prompt is shown instead of a launch.
                    handler.post(() -> showVipDialogFor(isLogin));
                    return;
                }
            }

            // An installed shell package ends the run here for any uid.
            if (appInfo != null && PackageInstallChecker.isInstalled(context, appInfo.getBelongFfhPkg())) {
                return;
            }
            if (appInfo != null && appInfo.getUid() != 0) {
                if (!AppPermissionChecker.isAllowed(context, appInfo.getAppPackageName(), appInfo.getUid())
                    && !VipStatusHelper.hasPaidRights(context)) {
                    return;
                }
            }
            if (loadingAnimation != null && launchMode != 2) {
                handler.post(() -> clearViews());
            }
            // Recorded once per instance; later passes keep the first value.
            if (resumeTime == 0) {
                resumeTime = System.currentTimeMillis();
            }
            Log.d(TAG, "onResume 1 mGameLib = " + gameLib);
            // from holds the intent's gameid. On a repeat resume for the same game, more than 1000
            // ms since resumeTime finishes now; otherwise a finish is queued after 100 ms (3000 ms
            // in launchMode 2), unless the app runs in the assistant.
            String from = getIntent().getStringExtra("gameid");
            if (!firstResume && from != null && from.equals(gameId)) {
                Log.d(TAG, "onResume finish ");
                if (Math.abs(System.currentTimeMillis() - resumeTime) > 1000) {
                    LogUtil.logDebug(TAG, "finish 018");
                    finish();
                } else {
                    handler.removeMessages(MSG_FINISH);
                    LogUtil.logDebug(TAG, "finish 101 " + (appInfo != null ? appInfo.isInAssistant() : null));
                    if (appInfo != null && !appInfo.isInAssistant()) {
                        handler.sendEmptyMessageDelayed(MSG_FINISH, launchMode != 2 ? 100 : 3000);
                    }
                }
                return;
            }
            GameUtil.getInstance().attachActivity(ShortCutActivity.this);
            AppInfoManager appInfoManager = AppInfoManager.getInstance();
            appInfoManager.attach(context);
            // Snapshots the fields, because the posted lambda runs later on the UI thread, when
            // onNewIntent may already have replaced them.
            final String gamelib = gameLib;
            final int user = userId;
            final GaltenorAppInfo baseInfo = appInfo;
            Log.d(TAG, "run: appInfo = " + baseInfo);
            if (baseInfo != null) {
                handler.post(() -> afterCheckImport(appInfoManager, gamelib, user, baseInfo));
            } else {
                handler.post(() -> showAlreadyRemoved());
            }
            // Only passes that reach this point clear firstResume.
            firstResume = false;

            Log.d(TAG, "onResume 2");
        }

        // Both buttons finish; the right one also opens login and shows a toast. The dialog is
        // shown only while the activity is not finishing, ignores outside touches, and finishes
        // the activity when dismissed.
        private void showOfflineDialog(String message, String messageRight, String messageLeft) {
            Dialog dialog = DialogBuilder.create(context, message, false, messageRight, messageLeft, new DialogBuilder.DialogClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    LogUtil.logDebug(TAG, "finish 016");
                    finish();
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    String tips = context.getString(R.string.login_over);
                    if (!TextUtils.isEmpty(tips)) {
                        ToastUtil.show(context, tips);
                    } else {
                        ToastUtil.show(context, "登录完成后请再次点击快捷图标启动双开应用");
                    }
                    LogUtil.logDebug(TAG, "finish 017");
                    finish();
                }
            });
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (dialog != null && !((Activity) context).isFinishing()) {
                dialog.setOnDismissListener(dialog1 -> finishOnOfflineDismiss(dialog1));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }

        private void finishOnOfflineDismiss(DialogInterface dialogInterface) {
            finish();
        }

        private void showVipDialogFor(boolean isLogin) {
            showVipDialog(context, 137, isLogin);
        }

        // Starts the mirror ad SDK only when ads are enabled and the user is V002 type four; no
        // launch follows from here.
        private void showSplashAd() {
            if (ContextHolder.isAdEnabled(context)
                && VipStatusHelper.isUserV002TypeFour(context)) {
                new LaunchAdSdk().initMirrorSdk(getApplication());
            }
        }

        private void clearViews() {
            ShortCutActivity.this.clearViews();
        }
    };

    /**
     * Hands the launch to the shell package through an activity intent with action shellPkg +
     * ".act.action.ext". Setting isLaunchingApp blocks finish() until onStop, which clears it
     * because callingMultiAction is set. Errors from the start are caught and logged.
     */
    public void callMultiAction(Context context, String path, String pkg, int user, String shellPkg) {

        setLaunchingApp(true);
        callingMultiAction = true;
        LogUtil.logDebug(TAG, "callMultiAction: extPkg=" + shellPkg + "pkg = " + pkg + ", uid = " + user);
        Intent srvIntent = new Intent(shellPkg + ".act.action.ext");
        srvIntent.setPackage(shellPkg);
        srvIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String rid = ChannelIdUtil.getInstance().getChannelId(context);
        // rid upgrade: an empty or "0" channel id becomes "1" for free pay, and a remaining "0"
        // becomes "1" with VIP rights. Example: rid "" without free pay stays "", since the second
        // check matches only "0".
        if (TextUtils.isEmpty(rid) || TextUtils.equals(rid, "0")) {
            if (PayUtil.isFreePay(context)) {
                rid = "1";
            }
        }
        if (TextUtils.equals(rid, "0")) {
            if (VipStatusHelper.hasVipRights(context, false)) {
                rid = "1";
            }
        }
        LogUtil.logDebug(TAG, "rid = " + rid + ", path = " + path + ", pkg = " + pkg + ", uid = " + user);
        srvIntent.putExtra("pre_start", false);
        LogUtil.logDebug(TAG, "callMultiAction: ..........");
        // Sends the shell the Arm64Manager busy state as "dont_check".
        srvIntent.putExtra("dont_check", Arm64Manager.isBusy());
        srvIntent.putExtra("type", 2);
        srvIntent.putExtra("path", path);
        srvIntent.putExtra("spkg", context.getPackageName());
        srvIntent.putExtra("pkg", pkg);
        srvIntent.putExtra("uid", user);
        srvIntent.putExtra("rid", rid);
        try {
            srvIntent.putExtra("aid", PhoneInfoUser.getAid(context));
            LogUtil.logDebug(TAG, "callMultiAction: srvIntent = " + srvIntent);
            context.startActivity(srvIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toast errors are caught, so the finish still happens.
     */
    private void showAlreadyRemoved() {
        try {
            Toast.makeText(this, getResources().getString(R.string.already_removed), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.logDebug(TAG, "finish 019");
        finish();
    }

    /**
     * Runs on the UI thread. A non-arm64 record that Arm64Manager says needs the 64-bit apk ends
     * with a toast and finish. If checkPermission returns true, the flow continues later through
     * its callbacks; otherwise SpecialAppDialogUtil either continues to afterCheckNotice or
     * finishes.
     */
    private void afterCheckImport(AppInfoManager appInfoManager, String gamelib, int user, GaltenorAppInfo appInfo) {
        Log.d(TAG, "afterCheckImportLogin: " + appInfo);
        final GaltenorAppInfo baseInfo = appInfo;
        if (!appInfo.isArm64()) {
            boolean result = Arm64Manager.needInstallTo64Apk(gamelib);
            Log.d(TAG, "afterCheckImportLogin:" + "not can use result = " + result);
            if (result) {
                ToastUtil.show(context, String.format(context.getString(R.string.cry_cx_handle), context.getString(com.qq.e.R.string.app_name)));
                LogUtil.logDebug(TAG, "finish 020");
                finish();
                return;
            }
        }

        if (PermissionCallbacks.checkPermission(this.context, appInfo.getAppPackageName(), () -> launchAfterCheck(appInfoManager, gamelib, user, baseInfo), () -> finishCancelled())) {
            return;
        }

        SpecialAppDialogUtil.launchWithTips(this.context, appInfo, () -> afterCheckNoticeDelegate(appInfoManager, gamelib, user, baseInfo),
            () -> finishQuietly()
        );
    }

    private void launchAfterCheck(AppInfoManager appInfoManager, String gamelib, int user, GaltenorAppInfo baseInfo) {
        afterCheckNotice(appInfoManager, gamelib, user, baseInfo);
    }

    private void finishCancelled() {
        LogUtil.logDebug(TAG, "finish 021");
        finish();
    }

    private void afterCheckNoticeDelegate(AppInfoManager appInfoManager, String gamelib, int user, GaltenorAppInfo baseInfo) {
        afterCheckNotice(appInfoManager, gamelib, user, baseInfo);
    }

    private void finishQuietly() {
        LogUtil.logDebug(TAG, "finish 022");
        finish();
    }

    private void afterCheckNotice(AppInfoManager appInfoManager, String gamelib, int user, GaltenorAppInfo baseInfo) {
        Log.d(TAG, "afterCheckNotice: " + gamelib + ", " + user);
        // The launch continues only when the notice reports result 1; any other result finishes.
        DataInstallHelper.showNotice(context, baseInfo, result -> afterNoticeResult(baseInfo, gamelib, user, appInfoManager, result));
    }

    private void afterNoticeResult(GaltenorAppInfo baseInfo, String gamelib, int user, AppInfoManager appInfoManager, int result) {
        Log.d(TAG, "afterCheckNotice onResult: " + result);
        if (result == 1) {
            proceedWork(baseInfo, gamelib, user, appInfoManager);
        } else {
            LogUtil.logDebug(TAG, "finish 023");
            finish();
        }
    }

    /**
     * All work needs a non-null path. It fills a missing icon, stops if a launch is already in
     * progress, sends assistant apps to MainActivity when needed, then lets InnerHandleUtil decide
     * before handleLaunch.
     */
    private void proceedWork(GaltenorAppInfo baseInfo, String gamelib, int user, AppInfoManager appInfoManager) {
        final String path = baseInfo.getPath();
        Log.d(TAG, "afterCheckImportLogin: " + path);
        if (path != null) {
            Log.d(TAG, "afterCheckImportLogin: " + path + ", " + GameUtil.getInstance().getAppApkPath(gamelib) + ", updatePath = false");
            baseInfo.setPath(path);
            // Icon lookup order: an existing file at iconPath, then a drawable resource named
            // iconPath, then the installed package's icon. An iconPath equal to this app's package
            // name counts as absent.
            if (baseInfo.getAppIcon() == null) {
                String iconPath = baseInfo.getIconPath();
                if (iconPath.equalsIgnoreCase(this.getPackageName())) {
                    iconPath = null;
                }
                Bitmap bitmap = null;
                if (iconPath != null && (new File(iconPath)).exists()) {
                    bitmap = BitmapFactory.decodeFile(iconPath);
                }
                if (bitmap == null && iconPath != null) {
                    int resId = context.getResources().getIdentifier(iconPath, "drawable", context.getPackageName());
                    if (resId > 0) {
                        try {
                            bitmap = GameUtil.drawableToBitmap(context.getResources().getDrawable(resId));
                        } catch (Exception e) {
                            Log.d(TAG, "Resources Not Found");
                        }
                    }
                }
                if (bitmap == null) {
                    try {
                        PackageManager pm = getPackageManager();
                        ApplicationInfo appinfo = pm.getApplicationInfo(baseInfo.getAppPackageName(), 0);
                        Drawable drawable = GameUtil.getAppIcon(appinfo, pm);
                        baseInfo.setIcon(GameUtil.drawableToBitmap(drawable));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    baseInfo.setIcon(bitmap);
                }
            }

            Log.d(TAG, "afterCheckImportLogin: mIsRalArm64 = " + isRalArm64 + ", " + baseInfo.isArm64() + ", " + baseInfo);
            Log.d(TAG, "afterCheckImportLogin: " + baseInfo.isRalArm64() + ", " + baseInfo);
            // The flag is cleared before finish(), which would otherwise ignore the call.
            if (isLaunchingApp()) {
                setLaunchingApp(false);
                LogUtil.logDebug(TAG, "finish 029");
                finish();
                return;
            }

            Log.d(TAG, "proceedWork: checkHandleSelf");
            if (baseInfo.isInAssistant()) {
                boolean installPkgSuccess = AbiManager.checkAssistantPkgInstalled(getContext());
                boolean upgradePkgSuccess = false;
                if (installPkgSuccess) {
                    upgradePkgSuccess = AbiManager.checkUpdateAssistantPkg(getContext());
                }
                // Example: an installed assistant package with checkUpdateAssistantPkg false gives
                // true and false, so the launch goes on; a missing package, or an update check
                // returning true, opens MainActivity and finishes.
                if(!installPkgSuccess || upgradePkgSuccess) {
                    startMainActivity(baseInfo);
                    LogUtil.logDebug(TAG, "finish 034");
                    finish();
                    return;
                }
            }
            // Codes 1001 and 1002 open MainActivity after 600 ms and finish at 1000 ms, so the new
            // screen starts before this one closes. The trailing lambda continues to handleLaunch
            // with vip false.
            InnerHandleUtil.checkAndHandleSelf(getContext(), baseInfo.getAppPackageName(), baseInfo.getUid(), new InnerHandleUtil.CodeWithPkgCallback() {
                    @Override
                    public void onCode(int code) {
                        Log.d(TAG, "handleUI: flag = " + code);
                    }

                    @Override
                    public void onCodeWithPkg(int code, String pkgName) {
                        Log.d(TAG, "handleUIWithPkg: " + code + ", " + pkgName);
                        if (code == 1002) {
                            ThreadUtil.postTask(() -> startMain(baseInfo), 600);
                            ThreadUtil.postTask(() -> finishSelf(), 1000);
                        } else if (code == 1001) {
                            ThreadUtil.postTask(() -> startMain(baseInfo), 600);
                            ThreadUtil.postTask(() -> finishSelf(), 1000);
                        }
                    }

                    private void startMain(GaltenorAppInfo appInfo) {
                        startMainActivity(appInfo);
                    }

                    private void finishSelf() {
                        LogUtil.logDebug(TAG, "finish 030");
                        finish();
                    }
                },() -> handleLaunch(baseInfo, path, false)
            );
        }
    }

    /**
     * LaunchGate may take over and later call launchAfterPermission; both paths clear the launch
     * flag and pass checkNeedInstall = isRalArm64 || launchMode == 1.
     */
    private void handleLaunch(GaltenorAppInfo appInfo, String path, boolean vip) {
        Log.d(TAG, "handleLaunch: " + isLaunchingApp());
        if (LaunchGate.checkGate(context, appInfo, () -> launchAfterPermission(appInfo, path, vip))) {
            return;
        }
        setLaunchingApp(false);
        checkNeedInstall32Wx(appInfo, path, vip, isRalArm64 || launchMode == 1);
    }

    private void launchAfterPermission(GaltenorAppInfo appInfo, String path, boolean vip) {
        setLaunchingApp(false);
        checkNeedInstall32Wx(appInfo, path, vip, isRalArm64 || launchMode == 1);
    }

    /**
     * A null appInfo starts MainActivity without extras; otherwise from, uid and pkgName are
     * passed.
     */
    private void startMainActivity(GaltenorAppInfo appInfo) {
        Log.d(TAG, "startMainActivity: " + appInfo);
        Intent intent = new Intent(context, MainActivity.class);
        if (appInfo != null) {
            intent.putExtra("from", "UIWrapperProvider");
            intent.putExtra("uid", appInfo.getUid());
            intent.putExtra("pkgName", appInfo.getAppPackageName());
        }
        startActivity(intent);
    }

    /**
     * Moves the permission and install decision to the serial executor; a null record is logged
     * and dropped.
     */
    private void checkNeedInstall32Wx(GaltenorAppInfo baseInfo, String path, boolean vipFlag, boolean checkNeedInstall) {
        Log.d(TAG, "aftercheckNeedInstall32Wx: " + baseInfo);
        if (baseInfo == null) {
            Log.e(TAG, "aftercheckNeedInstall32Wx: appInfo is null");
            return;
        }
        Log.d(TAG, "aftercheckNeedInstall32Wx: mIsRalArm64 = " + isRalArm64 + ", " + baseInfo.isArm64() + ", " + splashTimeOk);
        ThreadUtil.runSerial(() -> this.checkPermissionAndStart(baseInfo, vipFlag, path, checkNeedInstall));
    }

    /**
     * Runs on the serial executor. When the app still needs install and no splash or interstitial
     * was allowed, startMultiApp runs at once without animation. Otherwise the wait timeout is
     * armed and the animation message is sent after 0 ms if checkNeedInstall is true, else 200 ms.
     */
    private void checkPermissionAndStart(GaltenorAppInfo baseInfo, boolean vipFlag, String path, boolean checkNeedInstall) {
        boolean condition1 = true;
        if (ApkInstaller.getInstance().needsInstall(context, baseInfo.getAppPackageName(), baseInfo.getUid()) && !splashTimeOk) {
            condition1 = false;
        }
        Log.d(TAG, "aftercheckNeedInstall32Wx: condition1 = " + condition1);
        if (condition1) {
            handler.removeMessages(MSG_WAIT_START_APP);
            // Armed before the animation starts; clearViews cancels it once the launch clears its
            // views.
            handler.sendEmptyMessageDelayed(MSG_WAIT_START_APP,
                LaunchGate.isSpecialPkg(baseInfo.getAppPackageName()) ? TimeUnit.MINUTES.toMillis(5) : TimeUnit.SECONDS.toMillis(100));
            handler.removeMessages(MSG_START_APP_AFTER_ANIMATION);
            // The layout must match the unpacking in the MSG_START_APP_AFTER_ANIMATION case: info,
            // a Boolean vip, then path.
            Message msg = handler.obtainMessage(MSG_START_APP_AFTER_ANIMATION);
            msg.obj = new Object[]{baseInfo, vipFlag, path};
            handler.sendMessageDelayed(msg, checkNeedInstall ? 0 : 200);
        } else {
            startMultiApp(baseInfo, vipFlag, path);
        }
    }

    /**
     * Starts directly if the VM is loaded; otherwise it requests one MSG_LOAD_PLT, guarded by
     * loading. The payload is the path when vipFlag is true and the app info otherwise; a path
     * leads to an install, app info to MSG_START_PLT_ACT. Example: the proceedWork chain passes
     * vip false, so app info is sent.
     */
    private void startMultiApp(GaltenorAppInfo baseInfo, boolean vipFlag, String path) {
        Log.d(TAG, "startMultiApp: mLoading = " + loading + ", " + GameUtil.isVmLoaded() + ", " + baseInfo);
        if (GameUtil.isVmLoaded()) {
            startAppAfterCheck(baseInfo);
            return;
        }
        if (!loading) {
            loading = true;
            handler.removeMessages(MSG_LOAD_PLT);
            Message msgLoadPlt = handler.obtainMessage(MSG_LOAD_PLT);
            msgLoadPlt.obj = vipFlag ? path : baseInfo;
            handler.sendMessageDelayed(msgLoadPlt, 10);
        }
    }

    /**
     * Reads the not-remind setting on the calling thread, then decides on the UI thread.
     */
    private void startAppAfterCheck(GaltenorAppInfo baseInfo) {
        boolean mAssistantShow = SpHelper.get(context, "abi_config", "start_assistant_pkg_permission_not_remind", false);
        ThreadUtil.runUi(() -> startAssistantCheck(baseInfo, mAssistantShow));
    }

    /**
     * The assistant prompt is needed only for assistant apps while the not-remind setting is
     * unset.
     */
    private void startAssistantCheck(GaltenorAppInfo baseInfo, boolean mAssistantShow) {
        startApp(baseInfo, baseInfo.isInAssistant() && !mAssistantShow);
    }

    /**
     * With b true it shows the assistant-start dialog and returns: the left button finishes, the
     * right one saves the not-remind choice and calls startApp again with false. With b false it
     * launches on the serial executor.
     */
    private void startApp(GaltenorAppInfo baseInfo, boolean b) {
        Log.d(TAG, "startApp: " + baseInfo.isInAssistant());
        if (b) {
            keyDialog = AbiManager.showDialogForStartAssistantPkg(context, baseInfo, new DialogBuilder.DialogClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    finish();
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    StatisticUtil.reportLinkPermit(context, baseInfo.getAppPackageName(), baseInfo.getUid());
                    Log.d(TAG, "onClickRight: mStartAssistantPkgPermissionNotRemind=" + AbiManager.mStartAssistantPkgPermissionNotRemind);
                    SpHelper.put(context, "abi_config", "start_assistant_pkg_permission_not_remind", AbiManager.mStartAssistantPkgPermissionNotRemind);
                    startApp(baseInfo, false);
                }
            }, notRemind -> setAssistantNotRemind(notRemind));
            if(keyDialog!=null) {
                keyDialog.setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
            }
            return;
        }

        if(context ==null) {
            Log.e(TAG, "mContext==null");
            return;
        }
        ThreadUtil.runSerial(() -> launchAdapterApp(baseInfo));
    }

    /**
     * Receives the not-remind choice from the dialog; it is persisted only when the right button
     * is clicked.
     */
    private static void setAssistantNotRemind(boolean notRemind) {
        AbiManager.mStartAssistantPkgPermissionNotRemind = notRemind;
    }

    /**
     * Back key down finishes; returning false leaves the event to the dialog.
     */
    private boolean onDialogKey(DialogInterface dialog, int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d(TAG, "onKey: finish");
            finish();
        }
        return false;
    }

    /**
     * Stops if ActivityUtil reports the context unusable. It prepares the app in the bridge only
     * when the VM is loaded, notifies the adapter, starts the app and sets needFinish, so the next
     * qualifying resume finishes.
     */
    private void launchAdapterApp(GaltenorAppInfo baseInfo) {
        if (!ActivityUtil.isUsable(context)) {
            return;
        }
        Log.d(TAG, "mAdapter: startApp");
        if (GameUtil.isVmLoaded()) {
            AppBridge.getInstance(context).prepareApp(baseInfo.getUid(), baseInfo.getAppPackageName());
        }
        AppBridge.getInstance(context).notifyAdapter(-1, null);
        new AppStartupManager(context).startApp(baseInfo, true);
        needFinish = true;
    }

    /**
     * Skipped while launching. Otherwise a finish is queued 2000 ms later when the VM is not
     * loaded, or when it is loaded and the app info is absent or runs in the assistant.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "LifeCycleUtil onPause " + isLaunchingApp() + ", " + GameUtil.isVmLoaded() + ", " + (appInfo != null ? appInfo.isInAssistant() : null));
        super.onPause();
        if (isLaunchingApp()) return;

        Arm64Manager.unRegisterContext();
        if (GameUtil.isVmLoaded()) {
            if (appInfo == null || appInfo.isInAssistant()) {
                LogUtil.logDebug(TAG, "finish 031 ");
                handler.removeMessages(MSG_FINISH);
                handler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
            }
        } else {
            handler.removeMessages(MSG_FINISH);
            handler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "LifeCycleUtil onStart: ");
        if (isLaunchingApp()) {
        }
    }

    /**
     * A shell handoff clears the launch flag first, so finish() takes effect. Unless launching, it
     * then copies shared prefs and dismisses dialogs; with shouldFinishOnStop set and the VM
     * loaded, it finishes at once for a non-assistant app and after 2000 ms otherwise.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "LifeCycleUtil onStop " + shouldFinishOnStop + ", " + isLaunchingApp() + ", " + GameUtil.isVmLoaded() + ", " + callingMultiAction);
        if (callingMultiAction) {
            setLaunchingApp(false);
            finish();
        }
        if (isLaunchingApp()) return;

        GameUtil.copySharedPrefs(this);
        if (keyDialog != null && keyDialog.isShowing()) {
            keyDialog.dismiss();
        }
        PermissionAndPrivacy.getInstance().dismissDialog();
        if (shouldFinishOnStop) {
            if (GameUtil.isVmLoaded()) {
                if (appInfo != null && !appInfo.isInAssistant()) {
                    clearViews();
                    LogUtil.logDebug(TAG, "finish 033");
                    finish();
                } else {
                    handler.postDelayed(() -> finishAfterStop(), 2000);
                }
            }
        } else {
            shouldFinishOnStop = true;
        }
    }

    private void finishAfterStop() {
        clearViews();
        LogUtil.logDebug(TAG, "finish 032");
        finish();
    }

    /**
     * Removes every handler message and callback, so no delayed finish or animation step runs
     * after destruction.
     */
    @Override
    protected void onDestroy() {
        Log.v(TAG, "LifeCycleUtil ondestroy");
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            LaunchWindowAnimation.getInstance().dismissDialog();
            LaunchWindowAnimation.getInstance().unregisterReceiver(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VersionChecker.getInstance(context).dismissUpdateDialog();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        ThreadUtil.quit(TAG);
        ThreadUtil.release();
    }

    /**
     * Only on API 24 (Build.VERSION_CODES.N) is the task moved to the back first and a finish
     * queued after 100 ms; the default back handling then runs on any version while not finishing.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "LifeCycleUtil onBackPressed: ");
        if (!isFinishing()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                try {
                    moveTaskToBack(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.removeMessages(MSG_FINISH);
                LogUtil.logDebug(TAG, "finish 102");
                handler.sendEmptyMessageDelayed(MSG_FINISH, 100);
            }
            super.onBackPressed();
        }
    }

    /**
     * Also cancels the MSG_WAIT_START_APP timeout, so a launch that clears its views is not
     * followed by that timeout.
     */
    private void clearViews() {
        handler.removeMessages(MSG_WAIT_START_APP);
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    /**
     * Queues recordPath on the serial executor at most once until that job finishes.
     */
    private void startStatistics(String path) {
        if (statSent) {
            return;
        }
        statSent = true;
        ThreadUtil.runSerial(() -> recordPath(path));
    }

    /**
     * If the flag add_path_only_icon_<uid>_<gamelib> is set (e.g.
     * add_path_only_icon_3_com.example.app for uid 3), the installer is marked busy for gamelib,
     * which makes onResume return early. A forced install with plugin follows, then statSent is
     * reset and MSG_START_PLT_ACT queries and starts the app.
     */
    private void recordPath(String path) {

        if(SpHelper.get(context, "statistic", "add_path_only_icon_" + userId +"_" + gameLib, false)){
            ApkInstaller.getInstance().setInstalling(true);
            ApkInstaller.getInstance().setPkg(gameLib);
        }

        new ApkInstaller.InstallRequestBuilder()
            .setPath(path)
            .setUid(userId)
            .setWithPlugin(true)
            .setIgnoreLimit(true)
            .setForce(true)
            .start(context);
        statSent = false;
        handler.removeMessages(MSG_START_PLT_ACT);
        handler.sendEmptyMessage(MSG_START_PLT_ACT);
    }

    /**
     * Acts only with AbTestSwitch on and a positive userId; otherwise launchMode keeps its
     * previous static value. Sets launchMode 1 when the stored ext package is installed and
     * enabled, else 0, and resets ApkInstaller's pending packages when the plugin process pkg +
     * ":platform.gameplugin" is not running and pending entries exist.
     */
    private void checkExtApp() {
        if(AbTestSwitch.isEnabled()) {
            if (userId <= 0) return;
            GameUtil.getInstance().registerExtReceiver(context);
            boolean enabled = false;
            try {
                enabled = SpHelper.get(context, "ext_app_info", "enabled", -1) == 1;
            } catch (Exception e) {
                // Older storage kept the flag as a boolean; migrate it to the int form
                try {
                    enabled = SpHelper.get(context, "ext_app_info", "enabled", false);
                    try {
                        SpHelper.remove(context, "ext_app_info", "enabled");
                        if (enabled) {
                            SpHelper.put(context, "ext_app_info", "enabled", 1);
                        }
                    } catch (Exception ex) {

                    }
                } catch (Exception ex) {
                    // Any failure in the fallback read counts as disabled; a failed migration
                    // write keeps the value already read.
                    enabled = false;
                }
            }
            String pkg = SpHelper.get(context, "ext_app_info", "pkg", "");
            boolean isAppInstalled = GameUtil.isAppInstalled(context, pkg);
            if (isAppInstalled && enabled) {
                launchMode = 1;
                String pkgPlugin = pkg + ":platform.gameplugin";
                boolean currentProcessAvaliable = GameUtil.getInstance().isProcessRunning(context, pkgPlugin);
                if (!currentProcessAvaliable) {
                    Map<String, Boolean> pending = ApkInstaller.getInstance().getPending();
                    int pendingCount = pending != null ? pending.size() : 0;
                    if (pendingCount != 0) {
                        ApkInstaller.getInstance().resetPkg((String) null, (String) null);
                    }
                }
            } else {
                launchMode = 0;
            }
        }
    }

    /**
     * Ignored while isLaunchingApp is true; callers that must close during a launch clear the flag
     * first or use finishActivity. After a real finish the flag is cleared.
     */
    @Override
    public void finish() {
        boolean launchApp = isLaunchingApp();
        Log.d(TAG, "LifeCycleUtil finish: isLaunchApp = " + launchApp);
        if (launchApp) {
            Log.d(TAG, "finish: return");
            return;
        }
        Log.d(TAG, "finish: ShortCutActivity");
        super.finish();
        setLaunchingApp(false);
    }

    /**
     * Closes without checking or clearing isLaunchingApp.
     */
    public void finishActivity() {
        Log.d(TAG, "finishActivity: ");
        super.finish();
    }

    private static boolean onKeyUnhandled(int i, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Fixed page name used in the da_activity, da_dialog and da_view values of the BI events sent
     * from this class.
     */
    @Override
    public String getPageName() {
        return "快捷方式界面";
    }
}
