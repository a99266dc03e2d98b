/*
 * Launcher screen that decides, on each start, whether to show a low-storage warning, a pending
 * version-update prompt or the privacy consent dialog, or to forward the user to the guide or main
 * screen. onCreate reads several SharedPreferences files and the launching intent. It then runs
 * either the privacy flow or nextStep, startWithDelay and initStart, where initStart branches on
 * isNav. On the isNav path, startMainActivity may request a splash ad and launch the main screen
 * only when SplashAdManager reports back, then the activity finishes itself after a short delay.
 * Static fields (ckServiceExtras, initDone, displayStyle, firstRun, receiverRegistered) keep state
 * across instances in one process, and package-prefixed broadcasts let other screens close this
 * one.
 */
package com.welrilio.wfx.app.launch;

import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.launch.LaunchChecker;
import com.welrilio.wfx.launch.PermissionCallbacks;
import com.welrilio.wfx.launch.UserGuideActivity;
import com.welrilio.wfx.launch.VersionChecker;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.ads.AdSdkInitializer;
import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.content.avds.AdStatistics;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.splash.SplashAdManager;
import com.android.app.content.avds.splash.SplashManager;
import com.android.router.service.ServiceRouter;
import com.example.bytedancebi.BiEventBuilder;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.repository.WorkService;
import com.galtenor.kxqp.ui.FlavorUtil;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.AdClickHelper;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.DisplayStyleHelper;
import com.galtenor.kxqp.util.GuideTracker;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PermissionAndPrivacy;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.app.BaseActivity2;
import com.welrilio.wfx.app.FeatureConfig;
import com.welrilio.wfx.app.VersionManagerExtend;
import com.welrilio.wfx.app.StartupProxy;

import java.io.File;
import java.lang.reflect.Field;

public class HelloActivity extends BaseActivity2 implements PageNameProvider {
    protected String tag = "HelloActivity";
    /**
     * Ticks left for message 20: each tick decrements it and initStart runs when it reaches zero,
     * so starting from 2 the first tick leaves 1 and reposts after 1000 ms, and the second tick
     * reaches 0 and starts.
     */
    private int countdown = 2;
    /**
     * Read from the "nav" preference in onCreate; it selects the branch in initStart and gates the
     * restart in onNewIntent.
     */
    private boolean isNav = false;
    private boolean guided = false;
    private Context appContext;
    private StartupProxy proxy;
    private ScreenReceiver screenReceiver;
    private HomeKeyReceiver homeReceiver;
    boolean hasNewVersion = false;
    /**
     * Static, -1 until set by onPrivacyAgreed or by the isNav branch of initStart; it is forwarded
     * to the next screen and the init service as the "defDisplayStyle" extra.
     */
    private static int displayStyle = -1;
    /**
     * Fallback style 7, replaced by the "defDisplayStyle2" value from global_config on the isNav
     * path and passed to DisplayStyleHelper.
     */
    private static int defaultDisplayStyle = 7;
    public static boolean isStyleSeven;
    private SharedPreferences platformPrefs;
    private boolean userAgreed;
    private PermissionAndPrivacy privacyHelper = null;
    /**
     * Static; set once the first-run branch of initStart has started its next screen, and checked
     * by the delayed message 0 so the init service is not started from there afterwards.
     */
    private static boolean initDone;
    /**
     * Static bundle kept only from launches whose "from" extra is "update". While it is non-null,
     * startMainActivity does not open the main screen and startMainOrService starts
     * CheckVersionService. Because it is static, a later launch with "from" = "hello" still sees
     * it and finishes at once.
     */
    private static Bundle ckServiceExtras;
    private SharedPreferences extractPrefs;
    private boolean gameCenterFirstStart;

    /**
     * Static flag so onDestroy unregisters finishReceiver only while a registration made in
     * onCreate is recorded.
     */
    private static boolean receiverRegistered;
    /** Static, so WorkService is started only once per process, even across launcher instances. */
    private static boolean firstRun = true;
    private Dialog alertDialog;
    /**
     * Runs on the main looper. Message 20 drives the countdown to initStart, and message 0 starts
     * the init service after the 100 ms delay set in initStart.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20: {
                    countdown--;
                    if (countdown <= 0) {
                        // Pending ticks are removed before initStart so that a queued message 20
                        // cannot start the next screen a second time.
                        handler.removeMessages(20);
                        initStart();
                    } else {
                        handler.sendEmptyMessageDelayed(20, 1000);
                    }
                }
                break;
                case 0: {
                    // initStart sets initDone right after posting this message, and when the user
                    // has agreed it also starts the same service directly.
                    if (!initDone) {
                        Intent intent = new Intent("com.galtenor.kxqp.action.init");
                        intent.setComponent(new ComponentName(appContext.getPackageName(), SmtServService.class.getName()));
                        VersionManagerExtend.startServiceSafely(appContext, intent);
                    }
                }
                break;
            }
        }
    };

    /**
     * Threshold of 50 * 1024 * 1024 = 52,428,800 bytes, compared in isLowMemory with the free
     * space on /data.
     */
    private final long minMemory = 50 * 1024 * 1024;//50M

    /**
     * Extra key and values matched by HomeKeyReceiver against ACTION_CLOSE_SYSTEM_DIALOGS
     * broadcasts; "fs_gesture" is checked there as a literal.
     */
    private String reasonExtra = "reason";
    private String homeReason = "homekey";
    private String recentReason = "recentapps";
    /**
     * -1 before any splash request, 1 while SplashAdManager is loading, 2 once onSplashResult ran;
     * it is reported with home-key and pause events.
     */
    private int splashStatus = -1;
    /**
     * Closes this screen on the "<package>action.finish.hello" broadcast that sendFinishBroadcast
     * sends; instances of LauncherVariantActivity ignore it because isOnlyLauncher returns false
     * for them.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(tag, "onReceive: mContext = " + appContext);
            if (isOnlyLauncher(HelloActivity.this) &&
                    intent.getAction().equals(context.getPackageName() + "action.finish.hello")) {
                if (!HelloActivity.this.isFinishing()) {
                    Log.e(tag, "finish00018");
                    finish();
                }
            }
        }
    };
    /**
     * Set from SplashManager.canShowSplash only in nextStep when isNav or direct-launch mode
     * holds, otherwise false. It chooses the 5 s delay in startWithDelay and whether
     * startMainActivity requests a splash.
     */
    private boolean adTimeOk;
    /**
     * When the gesture password service reports it will show its page, launchIntent stops starting
     * the main screen.
     */
    private boolean gesturePasswordShown;
    private SharedPreferences globalConfigPrefs;
    private SharedPreferences helloPrefs;

    //设置沉浸式状态栏
    private void setImmersiveWindow() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // From API 28 the cutout mode is set reflectively to 1, the platform value for
        // short-edges, so the layout can extend into a display cutout; any reflection failure is
        // only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            try {
                Field declaredField = lp.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                declaredField.setAccessible(true);
                declaredField.set(lp, 1);
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            //允许应用程序的内容显示在状态栏之下
            //隐藏状态栏
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 21) {
                //状态栏背景透明
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so the base class already sees false during its own
        // onCreate.
        baseInitEnabled = false;
        super.onCreate(savedInstanceState);
        appContext = this;
        // MODE_MULTI_PROCESS makes these two files reread values written by other processes of the
        // app.
        platformPrefs = getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
        extractPrefs = getSharedPreferences("extractInfo",  Context.MODE_MULTI_PROCESS);
        globalConfigPrefs = getSharedPreferences("global_config", 0);
        helloPrefs = getSharedPreferences("hello", 0);
        // Holds one flag per app version, keyed "hasNewVersion_<versionCode>"; for version 120 the
        // key read below is "hasNewVersion_120".
        SharedPreferences pref = getSharedPreferences("process_check_version", Context.MODE_MULTI_PROCESS);

        initProxy();
        if (homeReceiver == null) {
            homeReceiver = new HomeKeyReceiver();
        }
        // Registered on every onCreate, even when a later step returns early; onDestroy
        // unregisters it.
        registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        Intent intent = getIntent();
        String from = null;
        if (intent != null) {
            from = intent.getStringExtra("from");
            Log.d(tag, "onCreate: from = " + from);
            if (TextUtils.equals(from, "update")) {
                ckServiceExtras = intent.getBundleExtra("fromCkService");
            }
        }
        int currentVersion = VersionChecker.getInstance(appContext).getCurrentVersion();
        Log.d(tag, "onCreate: localVersionCode = " + currentVersion);
        hasNewVersion = pref.getBoolean("hasNewVersion_" + currentVersion, false);
        // A relaunch marked "hello" while an update bundle is still pending closes at once, so the
        // startup flow does not run a second time behind the update prompt.
        if (ckServiceExtras != null && TextUtils.equals(from, "hello")) {
            LogUtil.d(tag, "onCreate: from nav finish");
            Log.e(tag, "finish00010");
            finish();
            return;
        }

        LogUtil.d(tag, "onCreate: fromCkService = " + ckServiceExtras + ", " + hasNewVersion);
        // The update prompt is handled first. The ignore-not-remind flag is true only for this one
        // handleVersionResult call. Confirm closes the screen, while cancel clears the pending
        // state and goes on to the main screen or the regular flow. Execution still continues
        // below after this block.
        if (ckServiceExtras != null) {
            setupContentView();
            VersionChecker.getInstance(appContext).setIgnoreNotRemind(true);
            VersionChecker.getInstance(appContext).handleVersionResult(appContext, ckServiceExtras);
            VersionChecker.getInstance(appContext).setIgnoreNotRemind(false);
            VersionChecker.getInstance(appContext).setListener(new VersionChecker.UpdateListener() {
                @Override
                public void onConfirm() {
                    Log.d(tag, "onClickRight: finish");
                    finish();
                }

                @Override
                public void onCancel() {
                    ckServiceExtras = null;
                    hasNewVersion = false;
                    if (AbTestSwitch.isDirectLaunchMode()) {
                        guided = true;
                        startMainActivity();
                    } else {
                        enterMainFlow();
                    }
                }
            });
        }

        // Too little free storage shows a dialog and stops here, before finishReceiver is
        // registered and before any privacy or start step.
        if (isLowMemory()) {
            String errMsg = appContext.getString(R.string.low_memory);
            String okButton = appContext.getString(R.string.dialog_i_know);
            showErrorDialog(errMsg, okButton);
            return;
        }

        gameCenterFirstStart = extractPrefs.getBoolean("gameCenterFirstStart", true);
        LogUtil.d(tag, "onCreate: " + gameCenterFirstStart);
        // After the first start has been recorded (gameCenterFirstStart false), defValue is true,
        // so a missing "nav" preference counts as nav unless ABI settings already force it.
        boolean defValue = !gameCenterFirstStart;
        LogUtil.d(tag, "onCreate: defValue=" + defValue);
        isNav = helloPrefs.getBoolean("nav", FeatureConfig.AbiSettings.isEnabled() || defValue);
        userAgreed = GameUtilBuild.isUserAgree(appContext);
        LogUtil.d(tag, "onCreate: userAgree = " + userAgreed + ", mIsNav = " + isNav);

        IntentFilter filter = new IntentFilter();
        filter.addAction(appContext.getPackageName() + "action.finish.hello");
        appContext.registerReceiver(finishReceiver, filter);
        receiverRegistered = true;

        LogUtil.d(tag, "onCreate: nav = " + isNav + ", userAgree = " + userAgreed);
        // Only consented nav starts skip the privacy flow. LaunchChecker may show a loading screen
        // and later call continueStartup; if it shows nothing, the flow continues right away.
        if (isNav && userAgreed) {
            boolean loadingDisplayed = LaunchChecker.checkLaunch(appContext, () -> continueStartup());
            if (!loadingDisplayed) {
                nextStep();
            } else {
                setupContentView();
            }
        } else {
            setupPrivacyFlow();
        }
    }

    private void continueStartup() {
        nextStep();
    }


    private void nextStep() {
        Log.d(tag, "nextStep: ");
        // firstRun is static, so this starts WorkService only on the first nextStep in the
        // process.
        if (firstRun) {
            firstRun = false;
            startWorkService();
        }

        // Splash eligibility is computed only here; on other paths adTimeOk keeps its false
        // default.
        if (isNav || AbTestSwitch.isDirectLaunchMode()) {
            SplashManager.addLaunchStatus();
            adTimeOk = SplashManager.getInstance().canShowSplash(appContext);
        }
        Log.d(tag, "nextStep: timeIsOk = " + adTimeOk);
        // The BI event is sent only by this class itself, not by LauncherVariantActivity
        // instances.
        if (isOnlyLauncher(this)) {
            String from = getIntent().getStringExtra("from");
            BiEventBuilder.create().put("da_activity", getPageName())
                    .put("da_time_ok", adTimeOk ? 1 : 2)
                    .put("da_from", from)
                    .put("da_ui_event_name", "onCreate")
                    .send("da_ui_activity_event");
        }

        AdNewConfigUtil.loadAdConfig();
        Intent intent = getIntent();
        String from = intent.getStringExtra("from");
        // Launches marked "hello" or "update" come back from later screens, so the remote config
        // pull and AdClickHelper setup run only on a fresh start.
        boolean fromUpdate = TextUtils.equals(from, "hello") || TextUtils.equals(from, "update");
        if (!fromUpdate) {
            ThreadUtil.runInBackground(() -> VersionManagerExtend.pullConfigDefault(appContext.getApplicationContext()));
            AdClickHelper.init(appContext);
        }

        startWithDelay();
    }

    private void startWithDelay() {
        // The version-check start waits 5 s only when the user has agreed and a splash may show;
        // the choice is stored as "optAdStart". enterMainFlow is called right away in both cases.
        boolean use5sDelay = userAgreed && adTimeOk;
        helloPrefs.edit().putBoolean("optAdStart", use5sDelay).apply();

        Runnable runnable = () -> startMainOrService();
        if (!use5sDelay) {
            runnable.run();
        } else {
            ThreadUtil.postDelayed(runnable, 5 * 1000L);
        }

        enterMainFlow();
    }

    private void startMainOrService() {
        try {
            // With no pending update bundle the regular version-check start is used; otherwise
            // CheckVersionService is started directly. Failures are only printed.
            if (ckServiceExtras == null) {
                startVersionCheckService();
            } else {
                Intent intent = new Intent(appContext, CheckVersionService.class);
                appContext.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initProxy() {
        try {
            // The "startup" service is optional. When the router supplies a proxy, the proxy is
            // attached and later drives the content view, privacy dialog, guide interception and
            // initStart and onDestroy hooks.
            StartupService service = ServiceRouter.getInstance().getService("startup", StartupService.class);
            if (service == null) {
                return;
            }
            proxy = service.getProxy();
            if (proxy != null) {
                proxy.attachActivity(this);
            }
        } catch(Exception e) {
            Log.e(tag, "initProxy:" + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.d(tag, "onRequestPermissionsResult");
        // Only the first grant result decides. A pending callback is used once and then cleared,
        // and denials are also passed to PermissionCallbacks.handleResult.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (PermissionCallbacks.pendingCallback != null) {
                PermissionCallbacks.pendingCallback.onGranted();
                PermissionCallbacks.pendingCallback = null;
            }
        } else {
            if (PermissionCallbacks.pendingCallback != null) {
                PermissionCallbacks.pendingCallback.onDenied();
                PermissionCallbacks.pendingCallback = null;
            }
            PermissionCallbacks.handleResult(appContext, permissions, grantResults, requestCode);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed for every event, so back presses never reach the framework from
        // this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void enterMainFlow() {
        LogUtil.d(tag, "onCreateMethod: ");
        initStart();
    }

    /**
     * 进入主程序
     */
    private boolean initStart() {
        LogUtil.d(tag, "mIsNav = " + isNav);
        // The proxy is told before either branch runs.
        if (proxy != null) {
            proxy.initStart();
        }
        // First-run branch: schedule the init service, clear the config directory, pick guide,
        // main or proxy handling, start it and finish this screen.
        if (!isNav) {
            //gamecenter第一次运行时的初始化
            if (userAgreed) {
                handler.removeMessages(0);
                Message msg0 = handler.obtainMessage(0);
                handler.sendMessageDelayed(msg0, 100);
            }
            //首次进入删除数据目录下的配置文件
            String datapath = getDataPath();
            // getDataPath falls back to the app data directory, so it does not return null, but
            // the directory may not exist yet.
            if (datapath != null && new File(datapath).exists()) {
                deleteRecursive(new File(datapath));
            }
            guided = helloPrefs.getBoolean("guide_viewed", false);
            LogUtil.d(tag, "initStart: mGuided = " + guided);
            if (!guided) {
                GuideTracker.getInstance().onGuideNotViewed(appContext);
            }

            // displayStyle is still -1 here unless onPrivacyAgreed or an earlier isNav pass set
            // it.
            isStyleSeven = displayStyle == 7;

            Intent intentMain = new Intent();

            // A proxy that handles the guide, or any of the main-first switches, stores "nav" =
            // true so the next launch takes the isNav branch. The user-guide case leaves "nav"
            // unchanged here.
            if (proxy != null && proxy.startGuide(intentMain)) {
                helloPrefs.edit().putBoolean("nav",true).apply();
                LogUtil.d(tag, "proxy intercept");
            } else if (FeatureConfig.AbiSettings.isEnabled() || (AbTestSwitch.isConditionalSkipGuide() && ContextHolder.canSkipGuide(appContext)) || AbTestSwitch.isMainFirstMode() || AbTestSwitch.isMainOnlyMode()) {
                intentMain.setClassName(this, MainActivity.class.getName());//直接进入主程序
                MainEntryHelper.onEnterMain(appContext);
                startVersionCheckService();
                helloPrefs.edit().putBoolean("nav",true).apply();
            } else {
                intentMain.setClassName(this, UserGuideActivity.class.getName());//显示用户指南
            }
            intentMain.setPackage(getPackageName());
            intentMain.putExtra("defDisplayStyle", displayStyle);
            LogUtil.d(tag, "enter Nav2");
            startActivity(intentMain);
            deleteAdInfoFile();//首次进入则删除下载的广告信息
            // Set after startActivity so the delayed message 0 posted above finds it true.
            initDone = true;

            if (userAgreed) {
                Intent intent = new Intent("com.galtenor.kxqp.action.init");
                intent.setComponent(new ComponentName(appContext.getPackageName(), SmtServService.class.getName()));
                intent.putExtra("defDisplayStyle", displayStyle);
                VersionManagerExtend.startServiceSafely(appContext, intent);
            }
            Log.e(tag, "finish00011");
            finish();
            return true;
        } else {
            // isNav branch: refresh the platform record, load the display style, then go to
            // startMainActivity and stay open until the splash step finishes the screen.
            guided = helloPrefs.getBoolean("guide_viewed", false);
            LogUtil.d(tag, "initStart: mGuided = " + guided);

            int platform = GameUtilBuild.getPlatformType();
            int lastPlatform = this.platformPrefs.getInt("ptype", -1);
            boolean firstStart = this.extractPrefs.getBoolean("gameCenterFirstStart", true);
            LogUtil.d(tag, "initStart: mFirstStart = " + firstStart);
            // Guide state is reset on the very first run (no stored ptype) or when the platform
            // changes; with a stored 2 and a current 3 both flags are removed.
            if (lastPlatform == -1 ||//第一次运行
                    (lastPlatform > 0 && platform != lastPlatform)) {//或者切换了平台，则置guide为false
                guided = false;
                this.helloPrefs.edit().remove("guide_viewed").apply();
                this.extractPrefs.edit().remove("gameCenterFirstStart").apply();
            }
            // commit() writes synchronously so the new platform type is stored before the rest of
            // startup reads it.
            if (lastPlatform < 0 || platform != lastPlatform) {
                platformPrefs.edit().putInt("ptype", platform).commit();
            }
            LogUtil.d(tag, "initStart: mGuided = " + guided);

            // Forced true, so onSplashResult finishes this screen after launching the main one
            // whenever no update bundle is pending.
            guided = true; // 禁用引导界面

            displayStyle = globalConfigPrefs.getInt("defDisplayStyle", -1);
            defaultDisplayStyle = globalConfigPrefs.getInt("defDisplayStyle2", defaultDisplayStyle); // 默认显示第7種
            DisplayStyleHelper.setStyle(defaultDisplayStyle);
            String abTestType = globalConfigPrefs.getString("abTestType", null);
            Log.d(tag, "initStart: abtype = " + abTestType);
            // The A/B type is derived from the display style and written only once, while none is
            // stored.
            if (abTestType == null) {
                globalConfigPrefs.edit().putString("abTestType", ContextHolder.getAbTestType(displayStyle)).apply();
            }

            int mainversionOld = platformPrefs.getInt("new_main_version", -1);
            LogUtil.d(tag, "startMain>>>1 : " + mainversionOld);
            // The init service runs the start-up tasks (once per process) on this path as well.
            VersionManagerExtend.startServiceSafely(appContext, new Intent("com.galtenor.kxqp.action.init")
                    .setComponent(new ComponentName(appContext.getPackageName(), SmtServService.class.getName())));
            startMainActivity();
            setFinishWhenStopped(false);
            return true;
        }
    }

    private void startVersionCheckService() {
        GameUtilBuild.startServiceForCheckNewVersion(appContext);
    }

    /** Has WorkService pre-inflate the home screen's layout (not in the hw flavor). */
    private void startWorkService() {
        // The hw flavor skips the pre-inflation service.
        boolean needStart = !FlavorUtil.isHw();
        LogUtil.d(tag, "startWorkService needStart : " + needStart);
        if (needStart) {
            Intent intent = new Intent().setComponent(new ComponentName(getPackageName(), WorkService.class.getName()));
            intent.setAction("action.inflate.main.layout");
            VersionManagerExtend.startServiceSafely(appContext, intent);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Intent intent = getIntent();
        LogUtil.d(tag, "onWindowFocusChanged: " + intent + ", timeIsOk = " + adTimeOk);
        // Without a launch intent the screen closes only if no splash is allowed; otherwise focus
        // changes do nothing more here.
        if (intent == null) {
            if (!adTimeOk) {
                Log.e(tag, "finish00017");
                finish();
            }
            return;
        }
        broadcastFinishSelf(intent);
    }

    private void broadcastFinishSelf(Intent intent) {
        String hello = null;
        try {
            hello = intent.getStringExtra("from");
            LogUtil.d(tag, "finishNavActivity: hello = " + hello);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any non-empty "from" extra sends "<package>action.finish.self"; this screen listens for
        // the "finish.hello" action, not this one.
        if (!TextUtils.isEmpty(hello)) {
            Intent intent2 = new Intent(appContext.getPackageName() + "action.finish.self");
            appContext.sendBroadcast(intent2);
        }
    }

    private void deleteAdInfoFile() {
        // 删除广告信息文件
        String rootDir = GameUtilBuild.getAppRootDir(this);
        final File adInfoFile = new File(rootDir, "game_res/adverinfo.cfg");
        // Only a regular file is deleted; a directory at that path is left alone.
        if (adInfoFile.exists() && adInfoFile.isFile()) {
            adInfoFile.delete();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent restarts the flow only for consented nav starts, which runs
        // startMainActivity again.
        if (isNav) {
            if (PermissionAndPrivacy.isUserAgreed(this)) {
                initStart();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(tag, "onBackPressed: ");
        BiEventBuilder.create().put("da_activity", getPageName())
                .put("da_ui_event_name", "onBackPressed")
                .send("da_ui_activity_event");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(tag, "onDestroy: ");


        if (proxy != null) {
            proxy.onDestroy();
        }
        if (privacyHelper != null) {
            privacyHelper.dismissDialog();
        }

        // The "add_game" entry is cleared to an empty string each time the screen is destroyed.
        helloPrefs.edit().putString("add_game", "").apply();

        try {
            // Unregistering a receiver that is not registered throws, so each call is wrapped and
            // failures are only printed.
            if (homeReceiver != null) {
                unregisterReceiver(homeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.removeMessages(20);
        // finishReceiver is unregistered only while the static flag says a registration is
        // recorded, and the flag is cleared even if the call throws.
        if (finishReceiver != null && receiverRegistered) {
            try {
                unregisterReceiver(finishReceiver);
            } catch (Exception ignore) {

            }
            receiverRegistered = false;
        }
    }

    public void sendFinishBroadcast(Context context) {
        Log.d(tag, "finishSelfWithBroadCast: ");
        // The action is the package name with "action.finish.hello" appended, matching the filter
        // that onCreate registers.
        context.sendBroadcast(new Intent(context.getPackageName() + "action.finish.hello"));
    }

    private boolean isOnlyLauncher(Activity activity) {
        // Distinguishes this class from its LauncherVariantActivity subclass, which skips the
        // finish broadcast and the plain-launcher BI events.
        boolean isOnly = activity instanceof HelloActivity
                && !(activity instanceof LauncherVariantActivity);
        Log.d(tag, "isOnlyLauncherUI: " + isOnly);
        return isOnly;
    }

    private void startMainActivity() {
        Intent intent = new Intent();
        // NEW_TASK with "from" = "hello", the same marker that onCreate and nextStep test; uid is
        // copied only when it is 0 or more, and pkgName only when it is non-empty.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent0 = getIntent();
        if (intent0 != null) {
            String from = intent0.getStringExtra("from");
            LogUtil.d(tag, "startMainActivity: from = " + from);

            intent.putExtra("from", "hello");
            int uid = intent0.getIntExtra("uid", -1);
            if (uid >= 0) {
                intent.putExtra("uid", uid);
            }
            String pkgName = intent0.getStringExtra("pkgName");
            LogUtil.d(tag, "startMainActivity: uid = " + uid + ", pkg = " + pkgName);
            if (!TextUtils.isEmpty(pkgName)) {
                intent.putExtra("pkgName", pkgName);
            }
        }
        intent.setComponent(new ComponentName(getPackageName(), MainActivity.class.getName()));

        AdAwakeStatisticUtil.INSTANCE.checkCacheClickInfo();
        LogUtil.d(tag, "startMainActivity: mFromCkService = " + ckServiceExtras + ", hasNewVersion = " + hasNewVersion);
        // With a pending update bundle or a flagged new version, nothing is launched here; the
        // version listener's cancel path calls back later.
        if (ckServiceExtras == null && !hasNewVersion) {
            gesturePasswordShown = false;
            // In gesture-password mode the service may show its own page, in which case
            // launchIntent skips the main screen.
            if (AbTestSwitch.isGesturePasswordMode()) {
                GesturePasswordService gestureService = ServiceRouter.getInstance()
                        .getService("gesture_password_service", GesturePasswordService.class);
                if (gestureService != null) {

                    boolean showGesturePassword = gestureService.checkNeedPassword(this, getIntent(), true, 1);
                    if (showGesturePassword) {
                        LogUtil.d(tag, "startMainActivity: jump gesture password page");
                        gesturePasswordShown = true;
                    }
                }

            }

            SplashManager.getInstance().setEnabled(adTimeOk);
            // Without consent or splash eligibility the main screen opens at once and this screen
            // is finished by delayFinish.
            if (!userAgreed || !adTimeOk) {
                launchIntent(intent);
                Log.e(tag, "finish00012");
                if (SplashManager.isColdStart()) {
                    finishAfterDelay();
                } else {
                    delayFinish(200);
                }
                return;
            }
            AdSdkInitializer.init(getApplicationContext());
            Log.d(tag, "startMainActivity: loadSplash in launcher");
            setupContentView();
            // A second load is skipped while one is outstanding (status 1); the callback sets the
            // status to 2 before launching.
            if (splashStatus != 1) {
                splashStatus = 1;
                SplashAdManager.getInstance().loadSplash(appContext, 1, (avd) -> {
                    onSplashResult(intent, avd);
                });
            }


        } else {
            Log.d(tag, "startMainActivity: mFromCkService has value");
        }


    }

    private void onSplashResult(Intent intent, SplashAvd avd) {
        splashStatus = 2;
        Log.d(tag, "startMainActivity call: " + avd + ", " + AdStatisticUtil.INSTANCE.getSplashTag());
        // A null result means no ad: the splash is disabled and, when a splash tag exists, action
        // code 5 is reported; an ad reports code 2.
        if (avd == null) {
            SplashManager.getInstance().setEnabled(false);

            if (!TextUtils.isEmpty(AdStatisticUtil.INSTANCE.getSplashTag())) {
                AdStatisticUtil.uploadSplashAction(appContext, AdStatisticUtil.AD_POSITION.MAIN,
                        AdStatisticUtil.INSTANCE.getSplashTag(), 5);
            }
        } else {
            if (!TextUtils.isEmpty(AdStatisticUtil.INSTANCE.getSplashTag())) {
                AdStatisticUtil.uploadSplashAction(appContext, AdStatisticUtil.AD_POSITION.MAIN,
                        AdStatisticUtil.INSTANCE.getSplashTag(), 2);
            }
        }
        launchIntent(intent);
        // This screen closes after the launch only when guided is set and no update bundle is
        // pending.
        if (guided && ckServiceExtras == null) {
            finishAfterDelay();
        }
    }

    private void finishAfterDelay() {
        delayFinish(500);
    }

    private void delayFinish(int mills) {
        Log.d(tag, "delayFinish: " + mills);
        Runnable recover = () -> finishIfAlive();
        // The finish check is always posted 200 ms later; finishIfAlive then skips activities
        // already finishing or destroyed.
        ThreadUtil.postDelayed(recover, 200L);
    }

    private void finishIfAlive() {
        Log.d(tag, "delayFinish run");
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    private void launchIntent(Intent intent) {
        // When the gesture password page is showing, the main screen is not started from here.
        if (gesturePasswordShown) {
            return;
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.e(tag, "call: has exception = " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Logs home, recent-apps and "fs_gesture" presses that arrive through
     * ACTION_CLOSE_SYSTEM_DIALOGS, with the current splash state.
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtra);
                Log.d(tag, "onReceive: reason = " + reason);
                if (TextUtils.equals(reason, homeReason)
                        || TextUtils.equals(reason, recentReason)
                        || TextUtils.equals(reason, "fs_gesture")) {
                    BiEventBuilder bd = BiEventBuilder.create().put("da_activity", getPageName())
                            .put("da_splash_load_status", splashStatus)
                            .put("da_key_type", reason);

                    // Launch type, splash tag and strategy are added only after a splash was
                    // requested.
                    if (splashStatus != -1) {
                        bd.put("da_code_launch", SplashManager.isColdStart() ? 1 : 2)
                                .put("da_tag", AdStatisticUtil.INSTANCE.getSplashTag())
                                .put("da_strategy_type", AdStatistics.AdReportHelper.AdReportKeys.getStrategyType("splash"));
                    }
                    // The same builder is sent twice: first as "da_ui_home", then with an event
                    // name added as "da_ui_activity_event".
                    bd.send("da_ui_home");
                    bd.put("da_ui_event_name", "HomeClick")
                            .send("da_ui_activity_event");
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(tag, "onPause: " + splashStatus);
        // Pause events are reported only once a splash was requested or answered.
        if (splashStatus == 1 || splashStatus == 2) {
            BiEventBuilder.create().put("da_activity", getPageName())
                    .put("da_splash_load_status", splashStatus)
                    .put("da_code_launch", SplashManager.isColdStart() ? 1 : 2)
                    .send("da_ui_pause");
            BiEventBuilder.create().put("da_activity", getPageName())
                    .put("da_splash_load_status", splashStatus)
                    .put("da_code_launch", SplashManager.isColdStart() ? 1 : 2)
                    .put("da_ui_event_name", "onPause")
                    .send("da_ui_activity_event");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void finish() {
        LogUtil.d(tag, "finish: " + guided);
        super.finish();
    }

    /**
     * 弹出低内存的提示
     */
    private void showErrorDialog(String title, String subTitle) {
        // At most one dialog is shown; repeated calls while it is showing return at once.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        String cancel = "";
        String ok = subTitle;
        // The left button has an empty label and no action. The right button dismisses and
        // finishes, and the dialog is made non-cancelable below, so that button is the only way
        // out.
        alertDialog = DialogUtil.createDialog(appContext, title, true, cancel, ok, new DialogUtil.OnDialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {

            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    Log.e(tag, "finish00030");
                    finish();
                }
            }
        });
        if (alertDialog != null) {
            alertDialog.setCancelable(false);
        }
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
        }

    }

    /**
     * 低内存检测
     */
    private boolean isLowMemory() {
        boolean isLow = false;
        try {
            //得到磁盘存储对象
            StatFs mStatFs = new StatFs("/data");
            mStatFs.restat("/data");
            //获取每个block的SIZE
            long mBlockSize = mStatFs.getBlockSizeLong();
            //获取可供程序使用的Block的数量
            long mAvailaBlock = mStatFs.getAvailableBlocksLong();
            long mTotal = mAvailaBlock * mBlockSize;
            LogUtil.d(tag, "Memory:" + mTotal / 1024 / 1024 + "M");
            if (mTotal < minMemory) {
                isLow = true;
            }
        } catch (Exception e) {
            LogUtil.d(tag, "checkMemory" + e.getMessage());
        }
        return isLow;
    }

    public String getDataPath() {
        String[] paths = {"/.dyga", "meres.ap", "ps/game_", "res/3", "rd/con", "fig/"};
        String extpath = "";
        // The six fragments are joined in order into one relative path suffix.
        for (int i = 0; i < 6; i++) {
            extpath += paths[i];
        }
        String datapath = null;
        // External storage is used when mounted; otherwise the suffix is appended to the app's
        // data directory.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            datapath = android.os.Environment.getExternalStorageDirectory().toString() + extpath;
        }
        return TextUtils.isEmpty(datapath) ? getApplicationInfo().dataDir + extpath : datapath;
    }

    public void deleteRecursive(File file) {
        // Every file beneath the given path is deleted, and the directories themselves are left in
        // place.
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteRecursive(child);
            }
        }
    }

    private void setupPrivacyFlow() {
        setupContentView();
        showPrivacyOrLicense();
    }

    private void showPrivacyOrLicense() {
        // A proxy shows its own dialog. The public onPrivacyAccepted, onExit and onRetryEnter
        // methods offer the same consent, exit and continue steps that the built-in dialog's
        // callbacks use.
        if (proxy != null) {
            proxy.showPrivacyDialog();
        } else {
            privacyHelper = new PermissionAndPrivacy();
            privacyHelper.showPermissionDialog(appContext, new PermissionAndPrivacy.PermissionCallback() {
                @Override
                public void onAgree() {
                    onPrivacyAgreed();
                    PermissionAndPrivacy.sendStatistics(appContext, "同意并继续按钮的点击次数",
                            84000, 1);
                    enterMainFlow();
                }

                @Override
                public void onDisagree() {
                    // In these A/B modes a refusal gets a second, quit-confirmation dialog; in all
                    // other modes it closes the screen at once.
                    boolean gameConfig = AbTestSwitch.isMainFirstMode() || AbTestSwitch.isMainOnlyMode() || AbTestSwitch.isGesturePasswordMode();
                    if (gameConfig || AbTestSwitch.isQuitRetainMode() || AbTestSwitch.isQuitConfirmMode() || AbTestSwitch.isConditionalSkipGuide()) {
                        privacyHelper.showQuitDialog(appContext, new PermissionAndPrivacy.PermissionCallback() {
                            @Override
                            public void onAgree() {
                                onPrivacyAgreed();
                                enterMainFlow();
                            }

                            @Override
                            public void onDisagree() {
                                Log.d(tag, "onLeftClick: finish");
                                finish();
                            }
                        });
                    } else {
                        Log.d(tag, "onLeftClick: finish");
                        finish();
                    }
                }
            }, (dialog, keyCode, event) -> ignoreDialogKey(dialog, keyCode, event));
        }
    }

    public void onPrivacyAccepted() {
        // Unlike the built-in dialog path, this records consent without calling enterMainFlow;
        // onRetryEnter does that step.
        onPrivacyAgreed();
    }

    public void onExit() {
        finish();
    }

    public void onRetryEnter() {
        enterMainFlow();
    }

    private void setupContentView() {
        Log.d(tag, "setContentViewHello: " + proxy);
        // Failures while making the window immersive are ignored, so the layout is still set.
        try {
            setImmersiveWindow();
        } catch (Exception ignore) {

        }
        if (proxy != null) {
            proxy.setContentView();
        }
        else {
            setTranslucentMode(true);
            setContentView(R.layout.activity_hello);
        }
    }

    private void onPrivacyAgreed() {
        // Stores consent app-wide, updates the local flag read by later steps, and loads
        // displayStyle, which initStart forwards to the next screen.
        GameUtilBuild.agreePrivacy(appContext.getApplicationContext());
        userAgreed = true;

        BiEventBuilder.create().put("da_activity", getPageName())
                .put("da_time_ok", adTimeOk ? 1 : 2)
                .put("da_ui_event_name", "onCreate")
                .send("da_ui_activity_event");
        displayStyle = ContextHolder.getDisplayStyle(appContext);
    }

    private static boolean ignoreDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
    @Override
    public String getPageName() {
        // Used as the "da_activity" value in every BI event this screen sends.
        return "Launcher界面";
    }


}
