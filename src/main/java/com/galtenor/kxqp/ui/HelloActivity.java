/*
 * Launcher screen that decides what happens on start-up: a low-storage warning, a pending update
 * dialog, a privacy agreement, or moving on to the navigation screen or MainActivity, sometimes
 * after loading a splash ad first. onCreate reads the "nav" flag and the user-agreement state,
 * then calls nextStep directly or through the permission callback, or shows the agreement flow.
 * nextStep starts background services and calls startInitFlow, which leads to initStart. initStart
 * either launches NavActivity2 or MainActivity and finishes, or updates the platform and
 * display-style preferences and calls startMainActivity. startMainActivity may load a splash ad
 * and continue in onSplashResult. Static fields such as ckServiceBundle, displayStyle, firstRun
 * and navStarted last across instances in the same process.
 */
package com.galtenor.kxqp.ui;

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
import android.os.Environment;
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

import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.JDAdAwakeStatisticUtil;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.splash.ADSplashLauncher;
import com.android.app.content.avds.splash.SplashTimeChecker;
import com.android.app.content.avds.strategy.StrategyConfig;
import com.android.router.service.ServiceRouter;
import com.bumptech.glide.Glide;
import com.example.bytedancebi.BiEvent;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.ExportBaseActivity;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.ServiceStarter;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.init.AppInitializer;
import com.galtenor.kxqp.repository.WorkService;
import com.galtenor.kxqp.service.DynamicJarProcessService;
import com.welrilio.wfx.app.launch.GesturePasswordService;
import com.galtenor.kxqp.service.StartupService;
import com.galtenor.kxqp.swipe.DisplayStyleConfig;
import com.galtenor.kxqp.swipe.NavActivity2;
import com.galtenor.kxqp.util.DisplayStyleUtil;
import com.galtenor.kxqp.util.GuideManager;
import com.galtenor.kxqp.util.LaunchStatistics;
import com.galtenor.kxqp.util.MainPageHelper;
import com.galtenor.kxqp.util.PermissionHelper;
import com.galtenor.kxqp.util.PrivacyDialogHelper;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.VersionUpdateHelper;
import com.galtenor.kxqp.utils.ApkDownloadCompleteReceiver;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.utils.PermissionRequester;
import com.welrilio.wfx.R;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 展示一张图片,加载完了就进入导航页
 */
public class HelloActivity extends ExportBaseActivity implements PageNameProvider {
    /**
     * Message codes for the main-thread handler. MSG_INIT_SERVICE starts SmtServService unless
     * navigation has already started. MSG_COUNTDOWN drives the countdown that ends in initStart.
     */
    private static final int MSG_INIT_SERVICE = 0;
    private static final int MSG_COUNTDOWN = 20;
    /**
     * Values of splashLoadStatus, which is -1 until startMainActivity asks for a splash. onPause
     * and the close-dialogs receiver read it for analytics.
     */
    private static final int SPLASH_LOADING = 1;
    private static final int SPLASH_LOADED = 2;

    protected String logTag = "HelloActivity";
    /**
     * Ticks left before the countdown handler calls initStart. Starting at 2, the first tick
     * leaves 1 and reposts after 1000 ms. The second tick reaches 0, removes pending ticks and
     * calls initStart.
     */
    private int countdown = 2;
    /**
     * Read from the "hello" preference "nav" and set true on the Gh/Zy path in initStart. It
     * chooses which branch initStart takes and whether nextStep runs the splash time check.
     */
    private boolean isNav = false;
    /**
     * Forced true on the nav path and in direct-main mode. onSplashResult finishes this screen 500
     * ms after launching main only when this is true.
     */
    private boolean guided = false;
    /**
     * Static, so startWorkService runs once per process even when this activity is created again.
     */
    private static boolean firstRun = true;
    private boolean gameCenterFirstStart = false;
    /**
     * Free-space threshold for isLowMemory: 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    private final long minFreeSpace = 50 * 1024 * 1024;
    /**
     * Both flags are derived in initStart from displayStyle. A style of 7 sets isDisplayStyle7; a
     * style of 9 clears isNotDisplayStyle9.
     */
    public static boolean isDisplayStyle7;
    public static boolean isNotDisplayStyle9;
    /**
     * Static update payload, taken from the "fromCkService" extra when "from" is "update". While
     * it is non-null, startMainActivity launches nothing, onSplashResult does not finish, and
     * nextStep skips the version check.
     */
    public static Bundle ckServiceBundle;
    /**
     * Loaded from "process_check_version" for the current version code. Like ckServiceBundle, it
     * blocks startMainActivity until the update dialog's left button clears it.
     */
    boolean hasNewVersion = false;
    private Context appContext;
    private PrivacyDialogHelper noticeDialog = null;
    private boolean userAgreed;
    /**
     * Static guard so onDestroy unregisters finishHelloReceiver only after onCreate registered it.
     */
    private static boolean receiverRegistered;
    private SharedPreferences platformPrefs,
        extractInfoPrefs,
        globalConfigPrefs,
        helloPrefs;
    /**
     * Static; -1 until the nav branch of initStart reads "defDisplayStyle" or onAgreePrivacy
     * computes it. It is passed to the next screen as the "defDisplayStyle" extra.
     */
    private static int displayStyle = -1;

    /**
     * Fallback of 7 used when global_config has no "defDisplayStyle2" entry. The value read back
     * is kept for later reads.
     */
    private static int defaultDisplayStyle2 = 7;

    private ApkDownloadCompleteReceiver downloadReceiver;
    private Dialog dialog;
    /**
     * Set when the gesture-password service intercepts the launch. While it is true,
     * startActivitySafely launches nothing.
     */
    private boolean gesturePasswordShown;
    /**
     * Static. Set by initStart right before it starts SmtServService itself, so the
     * MSG_INIT_SERVICE posted 100 ms earlier finds it true and does not start the service a second
     * time.
     */
    private static boolean navStarted;
    private CloseSystemDialogReceiver closeDialogReceiver;
    /**
     * Optional, obtained in initProxy. When present it supplies the content view and the privacy
     * dialog and may take over the next-screen intent.
     */
    private StartupProxy startupProxy;
    /**
     * Extra key and values that CloseSystemDialogReceiver compares against the "reason" carried by
     * ACTION_CLOSE_SYSTEM_DIALOGS.
     */
    private String reasonExtraKey = "reason";
    private String homeKeyValue = "homekey";
    private String recentAppsValue = "recentapps";

    /**
     * Bound to the main looper, so both messages run on the UI thread and may touch the activity's
     * fields.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == MSG_INIT_SERVICE) {
                // Skipped once initStart has set navStarted, because that path starts the same
                // service directly.
                if (!navStarted) {
                    Intent init = new Intent("com.galtenor.kxqp.action.init");
                    init.setComponent(new ComponentName(appContext.getPackageName(),
                        SmtServService.class.getName()));
                    ServiceStarter.start(appContext, init);
                }
            } else if (what == MSG_COUNTDOWN) {
                countdown--;
                // Reposts itself every second until the count hits zero, then clears any extra
                // ticks before continuing.
                if (countdown <= 0) {
                    handler.removeMessages(MSG_COUNTDOWN);
                    initStart();
                } else {
                    handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000L);
                }
            }
        }
    };

    /**
     * Called before super.onCreate because requestWindowFeature must run before any content is
     * set. It keeps the window non-fullscreen but lets the layout extend under the status bar and
     * into the display cutout.
     */
    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //适配刘海屏手机
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            try {
                // Sets layoutInDisplayCutoutMode to 1, the platform's short-edges mode, through
                // reflection. Any failure is only logged and the default cutout handling stays.
                Field shortEdgesField = attributes.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                shortEdgesField.setAccessible(true);
                shortEdgesField.set(attributes, 1);
                window.setAttributes(attributes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((ViewGroup) getWindow().getDecorView()).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Routes the launch. An update-triggered relaunch may finish at once, a low-storage dialog
     * stops everything, direct-main flavors go straight to MainActivity, an agreed nav launch goes
     * to nextStep, and anything else shows the agreement flow. The finish-broadcast receiver is
     * registered only after the early returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initialized = false;
        setupWindow();
        super.onCreate(savedInstanceState);
        appContext = this;
        int flag;
        // Shared preferences are opened multi-process from Honeycomb on, so values written by
        // other processes are reloaded. "hello" uses mode 0, which is private.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            flag = Context.MODE_PRIVATE;
        } else {
            flag = Context.MODE_MULTI_PROCESS;
        }
        platformPrefs = getSharedPreferences("platform", flag);
        extractInfoPrefs = getSharedPreferences("extractInfo", flag);
        globalConfigPrefs = getSharedPreferences("global_config", flag);
        helloPrefs = getSharedPreferences("hello", 0);
        SharedPreferences spCheckVersion = getSharedPreferences("process_check_version", flag);
        initProxy();

        // Registered on every onCreate and unregistered in onDestroy inside a try block.
        if (closeDialogReceiver == null) {
            closeDialogReceiver = new CloseSystemDialogReceiver();
        }
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));


        Intent intent = getIntent();
        String from = null;
        if (intent != null) {
            from = intent.getStringExtra("from");
            Log.d(logTag, "onCreate: from = " + from);
            // Only launches marked "update" replace the static update bundle; other launches keep
            // whatever an earlier instance stored.
            if (TextUtils.equals(from, "update")) {
                ckServiceBundle = intent.getBundleExtra("fromCkService");
            }
        }

        int localVersionCode = VersionUpdateHelper.getInstance(appContext).getLocalVersionCode();
        Log.d(logTag, "onCreate: localVersionCode = " + localVersionCode);
        // The key includes the installed version code, so for code 120 it reads
        // "hasNewVersion_120" and a flag left by an older build is ignored.
        boolean hasNewVersionSp = spCheckVersion.getBoolean("hasNewVersion_" + localVersionCode, false);
        hasNewVersion = hasNewVersionSp;

        // A launch from the app's own flow ("from" equals "hello") while an update bundle is
        // pending closes immediately instead of running start-up again.
        if (ckServiceBundle != null && TextUtils.equals(from, "hello")) {
            LogUtil.log(logTag, "onCreate: from nav finish");
            Log.e(logTag, "finish00010");
            finish();
            return;
        }
        LogUtil.log(logTag, "onCreate: fromCkService = " + ckServiceBundle + ", "
            + hasNewVersionSp);
        // Shows the update dialog with the launcher flag set only around the show call. The right
        // button closes this screen. The left button clears the update state and resumes the
        // normal flow.
        if (ckServiceBundle != null) {
            setContentViewHello();
            VersionUpdateHelper.getInstance(appContext).setFromLauncher(true);
            VersionUpdateHelper.getInstance(appContext).showUpdateDialog(appContext, ckServiceBundle);
            VersionUpdateHelper.getInstance(appContext).setFromLauncher(false);
            VersionUpdateHelper.getInstance(appContext).setCallback(new VersionUpdateHelper.Callback() {
                @Override
                public void onClickRight() {
                    Log.d(logTag, "onClickRight: finish");
                    HelloActivity.this.finish();
                }

                @Override
                public void onClickLeft() {
                    ckServiceBundle = null;
                    hasNewVersion = false;
                    // After clearing ckServiceBundle and hasNewVersion, startMainActivity is no
                    // longer blocked.
                    if (FlavorUtil.isDirectMain()) {
                        guided = true;
                        startMainActivity();
                    } else {
                        startInitFlow();
                    }
                }
            });
        }

        // When free space on /data is under 50 MiB, this shows a non-cancelable dialog whose
        // button finishes the activity. The return skips all later setup.
        if (isLowMemory()) {
            showDialog(appContext.getString(R.string.low_memory),
                appContext.getString(R.string.dialog_i_know));
            return;
        }

        gameCenterFirstStart = extractInfoPrefs.getBoolean("gameCenterFirstStart", true);
        //导航页是第一次启动的，所以第一次导航页启动的标志要与第一次启动的标志设置为！异或
        LogUtil.log(logTag, "onCreate: " + gameCenterFirstStart);
        // The default for "nav" is the inverse of the first-start flag. On a first start "nav"
        // defaults to false; after that, if never written, it defaults to true.
        boolean nav_defValue = !gameCenterFirstStart;
        LogUtil.log(logTag, "onCreate: defValue=" + nav_defValue);

        isNav = helloPrefs.getBoolean("nav", nav_defValue);
        userAgreed = GameUtilBuild.isUserAgree(appContext);
        LogUtil.log(logTag, "onCreate: userAgree = " + userAgreed
            + ", mIsNav = " + isNav);
        IntentFilter filter = new IntentFilter();
        // The action is the package name followed directly by "action.finish.hello" with no
        // separator. sendFinishBroadcast builds the same string.
        filter.addAction(appContext.getPackageName() + "action.finish.hello");
        appContext.registerReceiver(finishHelloReceiver, filter);
        receiverRegistered = true;
        LogUtil.log(logTag, "onCreate: nav = " + isNav + ", userAgree = " + userAgreed);
        // Direct-main flavors mark the guide as seen and run nextStep only if the user has agreed.
        // They always call startMainActivity, which loads a splash only when agreed and the time
        // check passed.
        if (FlavorUtil.isDirectMain()) {
            guided = true;
            if (userAgreed) {
                nextStep();
            }
            startMainActivity();
        } else if (isNav && userAgreed) {
            // A false return from request runs nextStep now. Otherwise the hello layout is shown
            // and nextStep runs only when the request's callback calls continueNextStep.
            if (!PermissionRequester.request(appContext,
                () -> continueNextStep())) {
                nextStep();
            } else {
                setContentViewHello();
            }
        } else {
            showAgreementFlow();
        }
    }

    private void continueNextStep() {
        nextStep();
    }

    /**
     * Order matters here. The work service starts once per process, then the splash time check
     * runs, then analytics, ad config and app init, then the helper services start. startInitFlow
     * comes last except in direct-main mode, where onCreate starts main itself. Outside the nav
     * and direct-main cases, timeOk keeps its previous value, which is false on a new instance.
     */
    private void nextStep() {
        Log.d(logTag, "nextStep: ");
        if (firstRun) {
            firstRun = false;
            startWorkService();
        }
        if (isNav || FlavorUtil.isDirectMain()) {
            SplashTimeChecker.init();
            timeOk = SplashTimeChecker.getInstance().isTimeOk(appContext);
        }
        Log.d(logTag, "nextStep: timeIsOk = " + timeOk);
        if (isOnlyLauncherUi(this)) {
            String from = getIntent().getStringExtra("from");
            BiEvent.create().put("da_activity", getPageName()).put("da_time_ok", timeOk ? 1 : 2)
                .put("da_from", from).put("da_ui_event_name", "onCreate").report("da_ui_activity_event");
        }
        AdNewConfigUtil.loadAdConfig();
        String from = getIntent().getStringExtra("from");
        // Launches marked "hello" or "update" skip AppInitializer and the launch statistics, so
        // those two sources are not counted as app launches.
        if (!(TextUtils.equals(from, "hello") || TextUtils.equals(from, "update"))) {
            AppInitializer.init(appContext.getApplicationContext());
            LaunchStatistics.onAppLaunch(appContext);
        }
        try {
            Intent intent = new Intent(appContext, DynamicJarProcessService.class);
            appContext.startService(intent);
            // The version check is not restarted while an update bundle is already pending. An
            // exception from either service start is printed and the flow continues.
            if (ckServiceBundle == null) {
                startVersionCheckService();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        if (!FlavorUtil.isDirectMain()) {
            startInitFlow();
        }
    }

    /**
     * Looks up the "startup" service through ServiceRouter. A missing service, a null proxy or an
     * exception leaves startupProxy null, and the activity then uses its own layout and privacy
     * dialog.
     */
    private void initProxy() {
        try {
            StartupService startupService = ServiceRouter.getInstance()
                .getService("startup", StartupService.class);
            if (startupService == null) {
                return;
            }
            StartupProxy proxy = startupService.getProxy();
            startupProxy = proxy;
            if (proxy != null) {
                proxy.attach(this);
            }
        } catch (Exception e) {
            Log.e(logTag, "initProxy:" + e.getMessage());
        }
    }

    /**
     * Only the first grant result decides the outcome. The shared PermissionHelper callback is
     * cleared after it is invoked, so each callback fires at most once. Denials are also passed to
     * PermissionHelper.handleDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.log(logTag, "onRequestPermissionsResult");
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (PermissionHelper.callback != null) {
                PermissionHelper.callback.onGranted();
                PermissionHelper.callback = null;
            }
        } else {
            if (PermissionHelper.callback != null) {
                PermissionHelper.callback.onDenied();
                PermissionHelper.callback = null;
            }
            PermissionHelper.handleDenied(appContext, permissions, grantResults, requestCode);
        }
    }

    /**
     * Skipped for the isHw flavor. For the others, WorkService is started with the
     * "action.inflate.main.layout" action, and any failure is only printed.
     */
    private void startWorkService() {
        boolean needStart = !FlavorUtil.isHw();
        LogUtil.log(logTag, "startWorkService needStart : " + needStart);
        if (needStart) {
            try {
                Intent fcIntent = new Intent();
                ComponentName componentName = new ComponentName(
                    getPackageName(), WorkService.class.getName());
                fcIntent.setComponent(componentName);
                fcIntent.setAction("action.inflate.main.layout");
                appContext.startService(fcIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back key events are consumed here and never reach the default key handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void startInitFlow() {
        LogUtil.log(logTag, "onCreateMethod: ");
        initStart();
    }

    /**
     * When isNav is false, it picks the next screen (guide/nav or MainActivity), starts services
     * and finishes this screen. When isNav is true, it updates the platform and display-style
     * preferences and calls startMainActivity. It always returns true.
     */
    private boolean initStart() {
        LogUtil.log(logTag, "mIsNav = " + isNav);
        if (startupProxy != null) {
            startupProxy.onInitStart();
        }
        if (!isNav) {
            if (userAgreed) {
                // Any earlier pending message is removed first, so at most one delayed service
                // start is queued.
                handler.removeMessages(MSG_INIT_SERVICE);
                Message msg = handler.obtainMessage(MSG_INIT_SERVICE);
                handler.sendMessageDelayed(msg, 100);
            }
            // Clears the files under the game resource path before continuing. Directories are
            // left in place.
            String path = getGameResPath();
            if (path != null && new File(path).exists()) {
                deleteRecursively(new File(path));
            }
            guided = helloPrefs.getBoolean("guide_viewed", false);
            if (!guided) {

                GuideManager.getInstance().preload(appContext);
            }

            HelloActivity.isDisplayStyle7 = HelloActivity.displayStyle == 7;
            HelloActivity.isNotDisplayStyle9 = HelloActivity.displayStyle != 9;

            Intent nextIntent = new Intent();
            // When the proxy claims the intent it fills it in itself. Package and display-style
            // extras are still added below.
            if (startupProxy != null && startupProxy.interceptIntent(nextIntent)) {
                LogUtil.log(logTag, "proxy intercept");
            } else {
                // Gh and Zy flavors go straight to MainActivity and store nav=true, so later
                // launches take the isNav branch.
                if (FlavorUtil.isGh() || FlavorUtil.isZy()) {
                    nextIntent.setClassName(HelloActivity.this, MainActivity.class.getName());
                    MainPageHelper.prepare(appContext);
                    startVersionCheckService();
                    //表明已经执行过MainAct,下一次直接跳过appStart
                    helloPrefs.edit().putBoolean("nav", true).apply();
                } else {
                    //加载导航页之前先图片加载
                    Glide.with(appContext)
                        .h()
                        .a("https://images.example/app_img/32/1601264913893635.png")
                        .c();
                    nextIntent.setClassName(HelloActivity.this, NavActivity2.class.getName());
                }
            }
            nextIntent.setPackage(getPackageName());
            nextIntent.putExtra("defDisplayStyle", displayStyle);
            LogUtil.log(logTag, "enter Nav2");
            startActivity(nextIntent);
            deleteAdCacheFile();
            // Set before the direct service start, which runs only for agreed users. The queued
            // MSG_INIT_SERVICE then does nothing.
            navStarted = true;
            if (userAgreed) {
                Intent init = new Intent("com.galtenor.kxqp.action.init");
                init.setComponent(
                    new ComponentName(appContext.getPackageName(),
                        SmtServService.class.getName()));
                init.putExtra("defDisplayStyle", displayStyle);
                ServiceStarter.start(appContext, init);
            }
            Log.e(logTag, "finish00011");
            finish();
        } else {
            guided = helloPrefs.getBoolean("guide_viewed", false);
            LogUtil.log(logTag, "initStart: mGuided = " + guided);
            int ptype = GameUtilBuild.getPlatformType();
            int sptype = platformPrefs.getInt("ptype", -1);
            boolean firstStart = extractInfoPrefs.getBoolean("gameCenterFirstStart", true);
            LogUtil.log(logTag, "initStart: mFirstStart = " + firstStart);
            // Resets the guide and first-start flags when no type was ever stored (-1), or when a
            // stored positive type differs from the current one. For example, stored 3 and current
            // 5 resets them and then stores 5. Stored 0 and current 5 skips the reset but still
            // stores 5.
            if (sptype == -1 || (sptype > 0 && ptype != sptype)) {
                guided = false;
                helloPrefs.edit().remove("guide_viewed").apply();
                extractInfoPrefs.edit().remove("gameCenterFirstStart").apply();
            }

            // commit writes synchronously, so the new platform type is on disk before the flow
            // continues.
            if (sptype < 0 || ptype != sptype) {
                platformPrefs.edit().putInt("ptype", ptype).commit();
            }
            LogUtil.log(logTag, "initStart: mGuided = " + guided);
            //导航页操作有引导页这里就需要强制不再引导页
            guided = true;
            displayStyle = globalConfigPrefs.getInt("defDisplayStyle", -1);
            defaultDisplayStyle2 = globalConfigPrefs.getInt("defDisplayStyle2", defaultDisplayStyle2);
            DisplayStyleUtil.setDisplayStyle2(defaultDisplayStyle2);
            String abTypeStr = globalConfigPrefs.getString("abTestType", null);
            Log.d(logTag, "initStart: abtype = " + abTypeStr);
            // Only the first time: the A/B test type is derived from displayStyle and saved, so
            // later launches keep the first value.
            if (abTypeStr == null) {
                String abTypeAdStatic = DisplayStyleConfig.getAbTestType(displayStyle);
                globalConfigPrefs.edit().putString("abTestType", abTypeAdStatic).apply();
            }
            int mainVersion = platformPrefs.getInt("new_main_version", -1);
            LogUtil.log(logTag, "startMain>>>1 : " + mainVersion);
            startMainActivity();
            setAutoFinish(false);
        }
        return true;
    }

    private void startVersionCheckService() {
        GameUtilBuild.startServiceForCheckNewVersion(appContext);
    }

    /**
     * With no intent, this screen closes if the splash time check failed. Otherwise
     * finishNavActivity may broadcast a finish request.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Intent intent = getIntent();
        LogUtil.log(logTag, "onWindowFocusChanged: " + intent + ", timeIsOk = " + timeOk);
        if (intent == null) {
            if (!timeOk) {
                Log.e(logTag, "finish00017");
                finish();
            }
            return;
        }
        finishNavActivity(intent);
    }

    /**
     * When the launch carried any non-empty "from" value, it broadcasts the package name plus
     * "action.finish.self". A failure reading the extra leaves "from" null, so nothing is sent.
     */
    private void finishNavActivity(Intent intent) {
        String from = null;
        try {
            from = intent.getStringExtra("from");
            LogUtil.log(logTag, "finishNavActivity: hello = " + from);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(from)) {
            Intent finish = new Intent(appContext.getPackageName() + "action.finish.self");
            appContext.sendBroadcast(finish);
        }
    }

    /**
     * Removes game_res/adverinfo.cfg under the app root directory, but only when it exists as a
     * regular file.
     */
    private void deleteAdCacheFile() {
        String appRootDir = GameUtilBuild.getAppRootDir(this);
        File file = new File(appRootDir, "game_res/adverinfo.cfg");
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Only on the nav path, and only when PrivacyDialogHelper.shouldRestart allows it, a new
     * intent re-runs initStart.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isNav) {
            if (PrivacyDialogHelper.shouldRestart(this)) {
                initStart();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(logTag, "onBackPressed: ");
        BiEvent.create().put("da_activity", getPageName())
            .put("da_ui_event_name", "onBackPressed").report("da_ui_activity_event");
    }

    /**
     * Releases the proxy, the notice dialog, the posted countdown and all three receivers. Each
     * unregister is wrapped because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.log(logTag, "onDestroy: ");
        if (startupProxy != null) {
            startupProxy.onDestroy();
        }
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
        helloPrefs.edit().putString("add_game", "").apply();
        try {
            if (closeDialogReceiver != null) {
                unregisterReceiver(closeDialogReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.removeMessages(MSG_COUNTDOWN);
        // The static flag prevents a second unregister of the finish receiver and is cleared
        // afterward.
        if (finishHelloReceiver != null && receiverRegistered) {
            try {
                unregisterReceiver(finishHelloReceiver);
            } catch (Exception ignore) {
            }
            receiverRegistered = false;
        }
    }

    /**
     * Finishes only a plain launcher screen, not UpdateActivity, and only for the exact action
     * built by sendFinishBroadcast. The isFinishing check avoids finishing twice.
     */
    BroadcastReceiver finishHelloReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "onReceive: mContext = " + appContext);
            boolean isOnlyLauncherUI = isOnlyLauncherUi(HelloActivity.this);
            if (isOnlyLauncherUI && intent.getAction().equals(
                context.getPackageName() + "action.finish.hello")) {
                if (!isFinishing()) {
                    Log.e(logTag, "finish00018");
                    finish();
                }
            }
        }
    };

    public void sendFinishBroadcast(Context context) {
        Log.d(logTag, "finishSelfWithBroadCast: ");
        Intent intent = new Intent(context.getPackageName() + "action.finish.hello");
        context.sendBroadcast(intent);
    }

    /**
     * Returns true for this class and any subclass except UpdateActivity. That controls the
     * onCreate analytics event and the finish broadcast handling.
     */
    private boolean isOnlyLauncherUi(Activity activity) {
        boolean result = activity instanceof HelloActivity
            && !(activity instanceof UpdateActivity);
        Log.d(logTag, "isOnlyLauncherUI: " + result);
        return result;
    }

    /**
     * Builds a NEW_TASK intent for MainActivity that always has "from"="hello". It forwards "uid"
     * only when it is 0 or more and "pkgName" only when it is non-empty. For example, uid -1 and
     * pkgName "" add neither.
     */
    private void startMainActivity() {
        Intent startMainIntent = new Intent();
        startMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent = getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("from");
            LogUtil.log(logTag, "startMainActivity: from = " + from);

            startMainIntent.putExtra("from", "hello");
            int accelUid = intent.getIntExtra("uid", -1);
            if (accelUid >= 0) {
                startMainIntent.putExtra("uid", accelUid);
            }
            String accelPkgName = intent.getStringExtra("pkgName");
            LogUtil.log(logTag, "startMainActivity:"
                + " uid = " + accelUid + ", pkg = " + accelPkgName);
            if (!TextUtils.isEmpty(accelPkgName)) {
                startMainIntent.putExtra("pkgName", accelPkgName);
            }
        }
        startMainIntent.setComponent(new ComponentName(getPackageName(), MainActivity.class.getName()));
        JDAdAwakeStatisticUtil.INSTANCE.checkCacheClickInfo();
        LogUtil.log(logTag, "startMainActivity: mFromCkService = " + ckServiceBundle
            + ", hasNewVersion = " + hasNewVersion);
        // Nothing is launched while an update bundle or a new-version flag is pending. The update
        // dialog's left button later calls back into this method or the init flow.
        if (ckServiceBundle == null && !hasNewVersion) {
            gesturePasswordShown = false;
            //如果手势密码已设置，先启动手势密码Activity
            if (FlavorUtil.isHw()) {
                GesturePasswordService gestureService = ServiceRouter.getInstance().getService(
                    "gesture_password_service", GesturePasswordService.class);
                boolean gestureIntercept = gestureService != null
                    && gestureService.checkPassword(HelloActivity.this, getIntent(), true, 1);
                if (gestureIntercept) {
                    LogUtil.log(logTag, "startMainActivity: jump gesture password page");
                    gesturePasswordShown = true;
                }
            }

            SplashTimeChecker.getInstance().setTimeOk(timeOk);
            // The splash ad is loaded only for agreed users whose time check passed. The status
            // guard prevents a second load while one is in flight. Otherwise main opens at once
            // and this screen finishes.
            if (userAgreed && timeOk) {
                Log.d(logTag, "startMainActivity: loadSplash in launcher");
                setContentViewHello();

                if (splashLoadStatus != SPLASH_LOADING) {
                    splashLoadStatus = SPLASH_LOADING;
                    ADSplashLauncher.getInstance().loadSplash(appContext, 1, splashAvd -> {
                        onSplashResult(startMainIntent, splashAvd);
                    });
                }
            } else {
                startActivitySafely(startMainIntent);
                Log.e(logTag, "finish00012");
                finish();
            }
        } else {
            Log.d(logTag, "startMainActivity: mFromCkService has value");
        }
    }

    /**
     * A null ad marks the splash time as not OK and reports action 5; an ad reports action 2.
     * Either report is sent only if a splash tag exists. Main is then launched, and this screen
     * finishes 500 ms later only if guided and no update is pending.
     */
    private void onSplashResult(Intent intent, SplashAvd splashAvd) {
        splashLoadStatus = SPLASH_LOADED;
        Log.d(logTag, "startMainActivity call: " + splashAvd + ", " + AdStatisticUtil.INSTANCE.getSplashTag());
        if (splashAvd == null) {
            SplashTimeChecker.getInstance().setTimeOk(false);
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
        startActivitySafely(intent);

        if (guided && ckServiceBundle == null) {
            ThreadUtil.postDelayed(() ->
                finishActivity(), 500L);
        }
    }

    /**
     * Runs from the delayed post, so it checks isFinishing in case the screen already closed.
     */
    private void finishActivity() {
        Log.e(com.galtenor.kxqp.ui.HelloActivity.this.logTag, "finish010012");
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Skips the launch while the gesture-password page is showing. Launch exceptions are logged
     * instead of crashing start-up.
     */
    private void startActivitySafely(Intent intent) {
        if (gesturePasswordShown) {
            return;
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.e(logTag, "call: has exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, "onResume: ");
    }

    /**
     * -1 means no splash requested; it becomes SPLASH_LOADING when startMainActivity starts a load
     * and SPLASH_LOADED in onSplashResult.
     */
    private int splashLoadStatus = -1;

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, "onPause: " + splashLoadStatus);
        // Pause events are reported only after a splash load was requested, as a pause event and
        // as a generic activity event.
        if (splashLoadStatus == SPLASH_LOADING || splashLoadStatus == SPLASH_LOADED) {
            BiEvent.create().put("da_activity", getPageName())
                .put("da_splash_load_status", splashLoadStatus)
                .put("da_code_launch", SplashTimeChecker.isCodeLaunch() ? 1 : 2).report("da_ui_pause");
            BiEvent.create().put("da_activity", getPageName())
                .put("da_splash_load_status", splashLoadStatus)
                .put("da_code_launch", SplashTimeChecker.isCodeLaunch() ? 1 : 2)
                .put("da_ui_event_name", "onPause").report("da_ui_activity_event");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        LogUtil.log(logTag, "finish: " + guided);
        super.finish();
    }

    /**
     * At most one dialog is shown at a time. It is not cancelable, so the user must press the
     * button, which dismisses it and finishes the activity.
     */
    private void showDialog(String desc, String okMsg) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = DialogUtil.createDialog(appContext, desc, true, "", okMsg, new DialogUtil.Callback() {
            @Override
            public void onRightClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    Log.e(com.galtenor.kxqp.ui.HelloActivity.this.logTag, "finish00030");
                    finish();
                }
            }

            @Override
            public void onLeftClick(Dialog dialog) {
            }
        });
        if (dialog != null) {
            dialog.setCancelable(false);
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Computes available bytes on /data as blocks × block size. For example, 10,000 blocks of 4096
     * bytes is 40,960,000, which is below 52,428,800, so storage counts as low. Any StatFs error
     * is logged and reported as not low.
     */
    private boolean isLowMemory() {
        long free = 0;
        boolean low = false;
        try {
            StatFs fs = new StatFs("/data");
            fs.restat("/data");

            // API 18 and later use the long getters. The older path casts to long before
            // multiplying so the product cannot overflow an int.
            if (Build.VERSION.SDK_INT >= 18) {
                free = fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
            } else {
                free = (long) fs.getAvailableBlocks() * fs.getBlockSize();
            }

            LogUtil.log(logTag, "Memory:" + free / 1024 / 1024 + "M");

            if (free < minFreeSpace) {
                low = true;
            }
        } catch (Exception e) {
            LogUtil.log(logTag, "checkMemory" + e.getMessage());
        }
        return low;
    }



    /**
     * Joins the string pieces in order into a path suffix. It appends the suffix to external
     * storage when storage is mounted, otherwise to the app's data directory.
     */
    public String getGameResPath() {
        String[] fileDirStr = {"/.dyga", "meres.ap", "ps/game_", "res/3", "rd/con", "fig/"};
        String suffix = "";
        for (int i = 0; i < fileDirStr.length; i++) {
            suffix += fileDirStr[i];
        }

        String path = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().toString() + suffix;
        }

        // path stays null when external storage is not mounted, which selects the data directory.
        if (!TextUtils.isEmpty(path)) {
            return path;
        } else {
            return getApplicationInfo().dataDir + suffix;
        }
    }

    /**
     * Deletes files and descends into directories, leaving the directories themselves. A null
     * listFiles result, for an unreadable path or a non-directory, is skipped.
     */
    public void deleteRecursively(File from) {
        if (from.isFile()) {
            from.delete();
            return;
        }
        File[] files = from.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }

    /**
     * Result of the splash time check, set in nextStep. It is false on a new instance until then.
     */
    private boolean timeOk;

    class CloseSystemDialogReceiver extends BroadcastReceiver {
        /**
         * Reports home, recent-apps and "fs_gesture" presses with the current splash status.
         * Splash details are added only after a splash was requested. The same event is sent
         * twice, the second time with the "HomeClick" name.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtraKey);
                Log.d(logTag, "onReceive: reason = " + reason);
                boolean equals = TextUtils.equals(reason, homeKeyValue);
                boolean equals1 = TextUtils.equals(reason, recentAppsValue);
                boolean fs_gesture = TextUtils.equals(reason, "fs_gesture");
                if (equals || equals1 || fs_gesture) {
                    BiEvent event = BiEvent.create().put("da_activity", getPageName())
                        .put("da_splash_load_status", splashLoadStatus).put("da_key_type", reason);
                    if (splashLoadStatus != -1) {
                        event.put("da_code_launch", SplashTimeChecker.isCodeLaunch() ? 1 : 2)
                            .put("da_tag", AdStatisticUtil.INSTANCE.getSplashTag()).put("da_strategy_type",
                            StrategyConfig.INSTANCE.getStrategyType("splash"));
                    }
                    event.report("da_ui_home");
                    event.put("da_ui_event_name", "HomeClick").report("da_ui_activity_event");
                }
            }
        }
    }

    /**
     * Shows the hello layout first so the agreement dialog has a screen behind it.
     */
    private void showAgreementFlow() {
        setContentViewHello();
        showAgreementDialog();
    }

    /**
     * The proxy shows its own dialog when present. Otherwise the right button agrees, reports the
     * click and continues. The left button either finishes or, for some flavors or when
     * needsSecondDialog says so, shows a second dialog whose right button agrees and continues.
     */
    private void showAgreementDialog() {
        if (startupProxy != null) {
            startupProxy.showPrivacyDialog();
        } else {
            noticeDialog = new PrivacyDialogHelper();
            noticeDialog.show(appContext, new PrivacyDialogHelper.Callback() {
                    @Override
                    public void onLeftClick() {
                        boolean isGh = FlavorUtil.isGh();
                        boolean isZy = FlavorUtil.isZy();
                        boolean isEm = FlavorUtil.isEm();
                        boolean isWxz = FlavorUtil.isWxz();
                        boolean isHw = FlavorUtil.isHw();
                        boolean isLimiteDialogOrRecharge = isEm || isWxz || DisplayStyleConfig.needsSecondDialog();
                        // 1 for the Gh, Zy or Hw flavors. With the condition above, those flavors
                        // always get the second dialog before the screen can close.
                        int styleCode = isGh || isZy || isHw ? 1 : 0;
                        if (isLimiteDialogOrRecharge || styleCode != 0) {
                            //展示二次弹框
                            noticeDialog.showSecondDialog(appContext, new PrivacyDialogHelper.Callback() {
                                @Override
                                public void onLeftClick() {
                                    Log.d(logTag, "onLeftClick: finish");
                                    finish();
                                }

                                @Override
                                public void onRightClick() {
                                    onAgreePrivacy();
                                    startInitFlow();
                                }
                            });
                        } else {
                            Log.d(logTag, "onLeftClick: finish");
                            finish();
                        }
                    }

                    @Override
                    public void onRightClick() {
                        onAgreePrivacy();
                        PrivacyDialogHelper.uploadClick(appContext, "同意并继续按钮的点击次数", 84000, 1);
                        startInitFlow();
                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return false;
                    }
                });
        }
    }

    /**
     * Uses the proxy's view when one exists. Otherwise it turns on immersive mode and shows the
     * built-in layout.
     */
    private void setContentViewHello() {
        Log.d(logTag, "setContentViewHello: " + startupProxy);
        if (startupProxy != null) {
            startupProxy.showContentView();
        } else {
            setImmersiveMode(true);
            setContentView(R.layout.tp7);
        }
    }

    /**
     * 同意协议后的操作
     */
    private void onAgreePrivacy() {
        // Setting userAgreed lets a later initStart start SmtServService. The display style
        // computed here is what initStart passes on to the next screen.
        GameUtilBuild.agreePrivacy(appContext);
        userAgreed = true;
        BiEvent.create().put("da_activity", getPageName()).put("da_time_ok", timeOk ? 1 : 2)
            .put("da_ui_event_name", "onCreate").report("da_ui_activity_event");
        displayStyle = DisplayStyleConfig.getDisplayStyle(appContext);
    }

    /**
     * Value sent as "da_activity" in every analytics event from this screen.
     */
    @Override
    public String getPageName() {
        return "Launcher界面";
    }
}
