/*
 * Runs a full-screen activity that shows a launch splash ad, an interstitial ad, or both, then
 * leaves for the next screen chosen by integer positions carried in the intent. The static entry
 * points fill the "position", "interstitial_position" and "from" extras, and onCreate reads them
 * back. onCreate shows a splash already held by SplashAdManager or loads one, and hands the
 * interstitial to an AdInsertChecker. Splash events come through adCallback into onSplashResult,
 * which builds the pay button, the countdown and the reports. A main-looper handler drives the
 * countdown, the work done on return and the timeouts. Most exits go through finishByAdType,
 * guarded by finishSelf so a pending splash is not cut short, and releaseResources runs once
 * whether reached from finish or onDestroy.
 */
package com.welrilio.wfx.launch;

import com.galtenor.kxqp.ui.BaseActivity;
import com.welrilio.wfx.app.launch.DensityUtil;
import com.galtenor.kxqp.util.ToastUtil;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.alone.AloneMode;
import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AdToPayUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.insert.AdInsertChecker;
import com.android.app.content.avds.insert.InsertShowRecorder;
import com.android.app.content.avds.bean.AdPubConfig;
import com.android.app.content.avds.bean.AdReportBiBaseBean;
import com.android.app.content.avds.AdStatistics.AdReportHelper;
import com.android.app.content.avds.result.AdResultReporter;
import com.android.app.content.avds.splash.SplashAdManager;
import com.android.app.content.avds.splash.SplashManager;
import com.example.bytedancebi.BiEventBuilder;
import com.example.bytedancebi.PageNameProvider;
import com.example.bytedancebi.PageUrlProvider;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.model.ToNoAdBtnBean;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.LaunchAdSdk;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.app.PayIntentHelper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 闪屏页展示页面
 */
public class SplashActivity extends BaseActivity implements PageNameProvider {

    private static final String TAG = "SplashActivity";

    /** call load & show . */
    public static void pullSplashOrInsertAd(Context context, int position, Runnable jumpAction) {
        // Decides whether this activity must open for a splash, an interstitial or both at the
        // given position, and opens it only if at least one check passes. Only position 4 can
        // request a splash, through SplashManager's time check. The interstitial check runs for
        // every position. Example: position 5 with the interstitial allowed gives
        // interstitial_position=5 and from="switch" with no "position" extra, so onCreate reads
        // splashPosition as -1.
        Log.d(TAG, "pullSplashOrInsertAd: position = " + position);
        // The launch status is bumped on every call, before either check and whether or not the
        // activity opens.
        SplashManager.addLaunchStatus();
        boolean insertPathOk = false;
        boolean splashTimeIsOk = false;
        String fromStr = "未知";
        // For position 4, a BI event records which page the user came back from, with "未知" and a
        // null url as defaults.
        if (position == 4) {
            String uiName = "未知";
            String url = null;
            try {
                // The page name and url come only from a context that implements the provider
                // interfaces. Exceptions in these lookups are printed and swallowed, so the event
                // is still sent with whatever values were found.
                if (context instanceof PageNameProvider) {
                    PageNameProvider pageNameProvider = (PageNameProvider) context;
                    if (pageNameProvider != null) {
                        uiName = pageNameProvider.getPageName();
                    }
                }
                if (context instanceof PageUrlProvider) {
                    PageUrlProvider bi = (PageUrlProvider) context;
                    if (bi != null) {
                        url = bi.getPageUrl();
                    }
                }
                // The class name is used only when a provider returned an empty name, because the
                // "未知" default is never empty.
                if (TextUtils.isEmpty(uiName)) {
                    if (context instanceof Activity) {
                        uiName = ((Activity) context).getClass().getName();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "pullSplashOrInsertAd: uiName = " + uiName + ", url = " + url);
            BiEventBuilder.create().put("da_activity", uiName)
                    .put("da_ui_event_name", "homeBack").put("da_url", url)
                    .send("da_ui_activity_event");
            fromStr = "home";
        } else if (position == 5) {
            fromStr = "switch";
        }
        Intent intent = new Intent(context, SplashActivity.class);
        if (position == 4) {
            splashTimeIsOk = SplashManager.getInstance().checkTimeIsOk(context, position);
        }
        if (splashTimeIsOk) {
            intent.putExtra("position", position);
        }
        // The interstitial check is independent of the splash result, so one intent can carry both
        // extras and the activity then runs both ads.
        insertPathOk = AdInsertChecker.checkTimeIsOk(context, position);
        if (insertPathOk) {
            // jumpAction runs before the activity starts and only when the interstitial path
            // passes; a null action is skipped.
            if (jumpAction != null) {
                jumpAction.run();
            }
            intent.putExtra("interstitial_position", position);
        }
        Log.d(TAG, "pullSplashOrInsertAd: timeIsOk = " + splashTimeIsOk
                + ", " + insertPathOk + ", " + fromStr);
        if (splashTimeIsOk || insertPathOk) {
            // A failed startActivity is printed and ignored, but the zero-duration transition that
            // follows still casts context to Activity, so callers must pass an Activity whenever a
            // check can pass.
            intent.putExtra("from", fromStr);
            try {
                context.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /** enter splash activity. */
    public static void enterSplashActivity(Activity activity) {
        // Opens the splash for position 1 with from="main" and no interstitial extra. Zero
        // transitions make the splash appear without animation over the caller.
        Log.d(TAG, "enterSplashActivity: loadSplash in Launcher and show in Main " + activity);
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.putExtra("position", 1);
        intent.putExtra("from", "main");
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Every pay or banner button built later shares this listener, which routes to onPayClick. The
     * two flags start false so the exposure wait and the app launch are armed fresh for each
     * instance.
     */
    public SplashActivity() {
        clickListener = v -> onPayClick(v);
        waitExposure = false;
        toLaunchApp = false;
    }

    /**
     * Set to this activity in onCreate and used for resources, preferences, density conversions
     * and the ad managers.
     */
    Context context;
    private ViewGroup splashContainer;
    private ViewGroup adContainer;
    private boolean destroyed;
    private TextView skipTextView;
    private TextView payButtonView;
    private AdReportBiBaseBean reportBean;
    /**
     * -1 when the intent has no "position" extra. Values 1 to 5 map to the MAIN, APP, SHORT, HOME
     * and SWITCH statistic positions, and they pick the exit branch in finishByAdType.
     */
    private int splashPosition;
    /**
     * -1 means no interstitial; any other value starts an AdInsertChecker in dealInterstitialAd.
     */
    private int interstitialPosition;
    /**
     * Creation time in milliseconds, used by onBackPressed to ignore back presses in the first 15
     * seconds.
     */
    private long createTime;
    private AdPubConfig adPubConfig;
    private boolean fromVp;
    /**
     * True between onPause and resumeAds, and also set by the interstitial listener. While it is
     * true, the countdown cannot finish the splash and a dismiss is deferred.
     */
    private boolean paused;
    /**
     * Set when the interstitial timeout fires while the user is away. The handler's resume step
     * consumes it to close the interstitial on return.
     */
    private boolean pendingFinish;
    /**
     * The "adSwitcher" preferences, where rememberSplashTime writes a failed count and a last time
     * under the splashPref prefix.
     */
    SharedPreferences splashPrefs;
    /**
     * Seconds left on the splash countdown. Each MSG_TIME_COUNT_DOWN tick lowers it until it is
     * held at zero.
     */
    private int countDown;
    private boolean isHome;
    /**
     * True only when code 1004 showed the skip text and the pay button together. It selects
     * SplashConfig.skipCountDown instead of the default length and adds close reports when the
     * countdown ends.
     */
    private boolean skipWithPay;
    /**
     * True when a dismiss arrived while paused. resumeAds then replays handleSplashDismiss instead
     * of resuming the ad.
     */
    private boolean dismissHandled;
    private boolean clickedToPay;
    private String gameLib;
    private int userId;
    private String gameId;
    private String fromSource;
    private boolean interstitialClicked;
    /**
     * Set once code 1004 has run. onBackPressed and the resume step use it to tell a splash that
     * was shown from one that never appeared.
     */
    private boolean adLoaded = false;
    /**
     * Key prefix from InitFactory for this splash position, combined with "failedcount" and
     * "lasttime" in splashPrefs.
     */
    private String splashPref;
    /**
     * Guards finishByAdType so toLaunchApp() starts the next activity at most once per instance.
     */
    boolean toLaunchApp;
    /**
     * Set in onStop and by the interstitial listener, and cleared on resume or a new intent. While
     * it is true, the shortcut path does not launch the app.
     */
    private boolean hasStopped = false;
    private boolean splashShown;
    /**
     * Becomes true the first time finishByAdType(4) runs with a splash position. finishSelf and
     * the interstitial callbacks wait for it before leaving.
     */
    private boolean splashDone;
    /**
     * Set on code 1005. The countdown will not close the splash after a click; the resume step
     * closes it when the user returns.
     */
    private boolean adClicked;

    private boolean loadTimeout = false;


    /**
     * Registered with SplashAdManager before any splash is shown, so this is the only route by
     * which splash events reach the activity.
     */
    private final CallBackForAdAction adCallback = new CallBackForAdAction() {
        @Override
        public void onRemember() {
            // Forwards the request to record the splash time, the same bookkeeping code 1004 does.
            rememberSplashTime();
        }

        @Override
        public void onHandle(int what, Map<String, Object> map) {
            // Forwards every numeric result code with its data map, which onSplashResult parses.
            onSplashResult(what, map);
        }

        @Override
        public void onAdDismiss(int cause) {
            // Cause 1 comes from the skip text through onSkipClick. Cause 2 adds a countdown-ended
            // report to the close report.
            Log.d(TAG, "setCallBackForAdParallel onAdDismiss: " + cause);
            int adSource = getBestAdPlat();
            // these platforms dismiss by themselves after a click
            if ((adSource == 70 || adSource == 72 || adSource == 79) && adClicked) {
                return;
            }
            // Close reports need reportBean, which is only built on code 1004. A dismiss before
            // that still ends the splash but reports nothing.
            if (reportBean != null) {
                SplashManager.getInstance().reportCloseAd(reportBean, "关闭广告");
                if (cause == 2) {
                    SplashManager.getInstance().reportCloseAd(reportBean, "倒计时结束");
                }
            }
            handleSplashDismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, because requestWindowFeature must be
        // called before any content is added.
        setupWindow();
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
        Log.d(TAG, "onCreate: ");
        context = this;

        clickedToPay = false;
        // Read once. Its local mode decides in finishByAdType and onStop whether position 1 hands
        // off to LaunchAdSdk.
        adPubConfig = AdConfigUtil.getAdPubConfig(this);
        // Enabled here and disabled again in finishByAdType, onHomeClick and releaseResources.
        SplashManager.getInstance().setEnabled(true);

        setContentView(R.layout.activity_splash);

        splashPrefs = ContextHolder.getContext().getSharedPreferences("adSwitcher", MODE_PRIVATE);

        Intent intent = getIntent();
        // Home and recent presses route to onHomeClick until releaseResources unregisters the
        // watcher.
        HomeKeyWatcher.register(this, () -> onHomeClick());

        isHome = false;
        dismissHandled = false;
        skipWithPay = false;
        // Both default to -1, which the later checks read as "not requested".
        splashPosition = intent.getIntExtra("position", -1);
        interstitialPosition = intent.getIntExtra("interstitial_position", -1);
        fromSource = intent.getStringExtra("from");
        Log.d(TAG, "onCreate: intentFrom = " + fromSource);
        BiEventBuilder biEventBuilder = BiEventBuilder.create()
                .put("da_activity", getPageName()).put("da_splash_pos", splashPosition)
                .put("da_insert_pos", interstitialPosition);
        // An empty or missing "from" becomes "other" for the event only after it has been logged.
        if (TextUtils.isEmpty(fromSource)) {
            fromSource = "other";
        }
        biEventBuilder.put("da_from", fromSource);
        // Positions 1 and 3 add cold-start and best-ad fields. Position 3 also bumps the launch
        // status here, because it does not arrive through pullSplashOrInsertAd.
        if (splashPosition == 1 || splashPosition == 3) {
            if (splashPosition == 3) {
                SplashManager.addLaunchStatus();
            }
            biEventBuilder.put("da_best_ad", SplashAdManager.getInstance().getBestSplash() != null ? "da_success" : "da_fail")
                    .put("da_code_launch", SplashManager.isColdStart() ? 1 : 2)
                    .put("da_tag", AdStatisticUtil.INSTANCE.getSplashTag())
                    .put("da_strategy_type", AdReportHelper.AdReportKeys.getStrategyType("splash"));
        }
        biEventBuilder.put("da_ui_event_name", "onCreate").send("da_ui_activity_event");
        Log.d(TAG, "onCreate: splashPosition = " + splashPosition + ", " + interstitialPosition);
        // With neither ad requested, finishSelf goes to finishByAdType(-1). No position branch
        // matches, so it only disables SplashManager and posts finishIfAlive. The return skips
        // initView, which is safe because adType -1 never touches the views.
        if (splashPosition == -1 && interstitialPosition == -1) {
            finishSelf();
            return;
        }

        // Must run before setSplashBackground and the ad code, which read rootView and
        // adContainer.
        initView();
        // Positions 2 and 3 carry the target app's extras for toLaunchApp. The background call
        // only has an effect for position 2, since setSplashBackground ignores position 3.
        if ((splashPosition == 3) || (splashPosition == 2) || (interstitialPosition == 3)
                || (interstitialPosition == 2)) {
            setSplashBackground(false);
            gameLib = intent.getStringExtra("gamelib");
            userId = intent.getIntExtra("user", 0);
            gameId = intent.getStringExtra("gameid");
            fromVp = getIntent().getBooleanExtra("vp", false);
        }
        // The key prefix is computed even when splashPosition is -1. rememberSplashTime only runs
        // from splash events, so a -1 key does not get written in practice.
        splashPref = InitFactory.getPref("sl", splashPosition);
        if (splashPosition != -1) {
            // The position is used only in the load callback's statistics. Any value outside 1 to
            // 5 keeps the MAIN default.
            AdStatisticUtil.AD_POSITION adPosition = AdStatisticUtil.AD_POSITION.MAIN;
            switch (splashPosition) {
                case 1:
                    adPosition = AdStatisticUtil.AD_POSITION.MAIN;
                    break;
                case 2:
                    adPosition = AdStatisticUtil.AD_POSITION.APP;
                    break;
                case 3:
                    adPosition = AdStatisticUtil.AD_POSITION.SHORT;
                    break;
                case 4:
                    adPosition = AdStatisticUtil.AD_POSITION.HOME;
                    break;
                case 5:
                    adPosition = AdStatisticUtil.AD_POSITION.SWITCH;
                    break;
                default:
                    break;
            }

            // A splash preloaded by SplashAdManager is shown at once. Otherwise loadSplash fetches
            // one and calls back into onSplashAdCallback.
            splashAd = SplashAdManager.getInstance().getBestSplash();
            parallelAd = SplashAdManager.getInstance().getBestParallelAdBean();
            Log.d(TAG, "onCreate: bestSplash = " + splashAd
                    + ", bestParallelAdBean = " + parallelAd);
            if (splashAd != null) {
                SplashAdManager.getInstance().setCallback(adCallback);
                // Posting defers showSplash until after onCreate returns. showSplash then checks
                // isFinishing in case the activity closed in the meantime.
                adContainer.post(() -> showSplash());
            } else {
                final AdStatisticUtil.AD_POSITION adPos = adPosition;
                // The position is copied to a final local so the lambda can capture it.
                SplashAdManager.getInstance().loadSplash(context, splashPosition, avd -> onSplashAdCallback(adPos, avd));
            }
        }
        // The interstitial starts alongside the splash. The splashDone checks keep it from
        // finishing the activity before the splash ends.
        dealInterstitialAd(this);
    }

    private void onHomeClick() {
        // While paused, home presses are ignored unless the user went to the pay page, whose own
        // key presses still count.
        if (paused && !clickedToPay) {
            Log.d(TAG, "onCreate: User click home or recent, but current ui is Pause");
            return;
        }
        Log.d(TAG, "User click home or recent, splashPostion = " + splashShown
                + ", insertPosition = " + interstitialPosition);
        // Sends the home event, then closes the activity for every interstitial position except 5,
        // which stays open across home.
        if (splashPosition != -1 || interstitialPosition != -1) {
            BiEventBuilder biEventBuilder = BiEventBuilder.create()
                    .put("da_activity", getPageName()).put("da_splash_pos", splashPosition)
                    .put("da_insert_pos", interstitialPosition);
            if (splashPosition != -1) {
                String tag = AdStatisticUtil.INSTANCE.getSplashTag();
                if (!TextUtils.isEmpty(tag)) {
                    biEventBuilder.put("da_tag", tag)
                            .put("da_strategy_type", AdReportHelper.AdReportKeys.getStrategyType("splash"));
                }
            }
            if (splashPosition == 1 || splashPosition == 3) {
                biEventBuilder.put("da_code_launch", SplashManager.isColdStart() ? 1 : 2);
                if (splashPosition == 1) {
                    biEventBuilder.put("da_best_ad", SplashAdManager.getInstance().getBestSplash() != null ? "da_success" : "da_fail")
                            .put("da_ad_has_show", splashShown ? 1 : 0);
                }
            }
            biEventBuilder.send("da_ui_home");
            biEventBuilder.put("da_ui_event_name", "HomeClick").send("da_ui_activity_event");
            if (interstitialPosition != 5) {
                Log.d(TAG, "finish001");
                // Lets the interstitial run its jump handling first. Its result is not used here,
                // because finish follows regardless.
                if (interstitialPosition != -1) {
                    isInterstitialClosed();
                }
                finish();
                SplashManager.getInstance().setEnabled(false);
            }
        }
        // Set even when nothing above ran. The resume step and the interstitial timeout read it to
        // tell that the user left by home.
        isHome = true;
        if (interstitialPosition != 5) {
            overridePendingTransition(0, 0);
        }
    }

    private void showSplash() {
        // The call is posted, so the activity may already be finishing when it runs.
        if (isFinishing()) {
            return;
        }
        splashShown = true;
        setSplashBackground(true);
        // A false return from show means nothing could be displayed, so the splash is dismissed at
        // once. handleLoadAdSuccess then only acts for platform code 50.
        if (!SplashAdManager.getInstance().show(this, adContainer)) {
            handleSplashDismiss();
        }
        if (splashAd != null) {
            handleLoadAdSuccess();
        }
    }

    private void onSplashAdCallback(AdStatisticUtil.AD_POSITION position, SplashAvd image) {
        // Success reports statistic action 2 and failure reports action 5. A failure is reported
        // only when a splash tag exists.
        Log.d(TAG, "onCreate: call ad: " + image
                + ", " + AdStatisticUtil.INSTANCE.getSplashTag());
        splashAd = image;
        if (splashAd != null) {
            parallelAd = SplashAdManager.getInstance().getBestParallelAdBean();
            AdStatisticUtil.uploadSplashAction(context, position,
                    AdStatisticUtil.INSTANCE.getSplashTag(), 2);
        } else {
            if (!TextUtils.isEmpty(AdStatisticUtil.INSTANCE.getSplashTag())) {
                AdStatisticUtil.uploadSplashAction(context, position,
                        AdStatisticUtil.INSTANCE.getSplashTag(), 5);
            }
        }

        // The statistics are sent even for a finishing activity, but no view work is done after
        // this point.
        if (isFinishing()) {
            return;
        }
        setSplashBackground(true);
        if (image != null) {
            // The callback is registered and the context set before show, so events raised during
            // show reach this activity.
            SplashAdManager.getInstance().setCallback(adCallback);
            image.setContext(this);
            if (!SplashAdManager.getInstance().show(this, adContainer)) {
                handleSplashDismiss();
            }
            if (splashAd != null) {
                splashShown = true;
                handleLoadAdSuccess();
            }
        } else {
            // No ad was loaded, so the splash is dismissed. Unless the activity is paused, this
            // finishes through finishByAdType(4).
            handleSplashDismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when an existing instance receives a new intent. The extras are not reread, so both
        // positions keep their onCreate values, and only hasStopped is reset so the app launch can
        // proceed.
        super.onNewIntent(intent);
        LogUtil.d(TAG, "onNewIntent: splashPosition = " + splashPosition
                + ", mInsertPosition = " + interstitialPosition);
        hasStopped = false;
        BiEventBuilder biEventBuilder = BiEventBuilder.create()
                .put("da_activity", getPageName()).put("da_splash_pos", splashPosition)
                .put("da_insert_pos", interstitialPosition);
        if (splashPosition != -1) {
            String tag = AdStatisticUtil.INSTANCE.getSplashTag();
            if (!TextUtils.isEmpty(tag)) {
                biEventBuilder.put("da_tag", tag)
                        .put("da_strategy_type", AdReportHelper.AdReportKeys.getStrategyType("splash"));
            }
        }
        if (splashPosition == 1 || splashPosition == 3) {
            biEventBuilder.put("da_code_launch", SplashManager.isColdStart() ? 1 : 2);
            if (splashPosition == 1) {
                biEventBuilder.put("da_best_ad", SplashAdManager.getInstance().getBestSplash() != null ? "da_success" : "da_fail")
                        .put("da_ad_has_show", splashShown ? 1 : 0);
            }
        }
        biEventBuilder.put("da_ui_event_name", "onNewIntent").send("da_ui_activity_event");
        // A shortcut interstitial does not survive a new intent. finishSelf still waits for a
        // pending splash.
        if (interstitialPosition == 3) {
            finishSelf();
        }
    }

    /** app 启动界面的背景显示控制.
     * @param show 是否显示背景
     */
    private void setSplashBackground(boolean show) {
        // Acts only when either position is 2 or 4, or the splash position is 5. Under the AB
        // switch it toggles the root's visibility; otherwise it swaps the adv_bg drawable and also
        // hides the root for interstitial position 5.
        Log.d(TAG, "checkAppBgShow: " + show + ", " + splashPosition + ", " + interstitialPosition);
        if ((splashPosition == 2) || (interstitialPosition == 2)
                || splashPosition == 4 || interstitialPosition == 4 || splashPosition == 5) {
            if (AbTestSwitch.isEnabled()) {
                rootView.setVisibility(show ? View.VISIBLE : View.GONE);
            } else {
                rootView.setBackgroundResource(show ? R.drawable.adv_bg : 0);
                if (interstitialPosition == 5 && !show) {
                    rootView.setVisibility(View.GONE);
                }
            }
        }
    }

    private boolean isInterstitialClosed() {
        // Returns false when no interstitial was started. Callers then finish the activity
        // themselves, while a true result leaves closing to the interstitial.
        boolean isInsertCloseDone = false;
        if (interstitialManager != null) {
            isInsertCloseDone = interstitialManager.handleJumpAd(interstitialManager.getBestAd());
        }
        Log.d(TAG, "handleInterstitialJumpAd: isClose = " + isInsertCloseDone);
        return isInsertCloseDone;
    }

    private void dealInterstitialAd(Activity activity) {
        Log.d(TAG, "dealInterstitialAvd: " + interstitialPosition);
        // The manager exists only when the intent asked for an interstitial, so every later use is
        // null-checked.
        if (interstitialPosition == -1) {
            return;
        }
        interstitialManager = new AdInsertChecker();
        // Without a splash, nothing has to finish first, so the interstitial is told to show as
        // soon as it can.
        if (splashPosition == -1) {
            interstitialManager.setShowDirectly(true);
        }
        interstitialManager.setListener(new AdInsertChecker.InterstitialAdListener() {
            @Override
            public void onFinish() {
                // Leaves only when there is no splash or the splash has ended, so an early
                // interstitial finish does not cut the splash short.
                Log.d(TAG, "onCreate: interstitialAdManager finish" +
                        ", mSplashDone = " + splashDone
                        + ", splashPosition = " + splashPosition);
                if (destroyed) {
                    return;
                }
                if (splashPosition == -1 || splashDone) {
                    finishSelf();
                }
            }

            @Override
            public void onStartTimeout() {
                // A timeout of 0 means no timeout is scheduled. Otherwise
                // MSG_INTERSTITIAL_TIME_OUT fires after that many milliseconds.
                long timeout = interstitialManager.getTimeout();
                if (timeout != 0) {
                    handler.sendEmptyMessageDelayed(MSG_INTERSTITIAL_TIME_OUT, timeout);
                }
            }

            @Override
            public void onResume(Activity activity) {
                Log.d(TAG, "onResume: interstitialAdManager resume");
                // Reuses the activity's resume logic, including the delayed MSG_RESUME_START_APP
                // check.
                resumeAds();
            }

            @Override
            public void onPause(Activity activity) {
                Log.d(TAG, "onPause: interstitialAdManager pause");
                paused = true;
            }

            @Override
            public void onStop(Activity activity, int adSource) {
                Log.d(TAG, "onStop: interstitialAdManager adPlat = " + adSource
                        + ", interstitialAdHasClicked = " + interstitialClicked);
                // Marks the activity as stopped, which blocks the shortcut path from launching the
                // app.
                hasStopped = true;
            }

            @Override
            public void onDestroy(Activity activity) {
                Log.d(TAG, "onDestory: interstitialAdManager destory");
                String activityName = activity.getComponentName().getClassName();
                hasStopped = false;

                // After releaseResources the handler is cleared, so nothing is scheduled once
                // destroyed is true.
                if (destroyed) {
                    return;
                }
                // The pending timeout is cancelled, and finishSelf runs 100 ms later, still
                // subject to the splash guard.
                handler.removeMessages(MSG_INTERSTITIAL_TIME_OUT);
                handler.postDelayed(() -> {
                    finishSelf();
                }, 100);
            }

            @Override
            public void onAdShow(ParallelAdBean bestInsertAdManager, InterstitialAvd bestInsertAd) {
                Log.d(TAG, "onAdShow: interstitialAdManager show: " + interstitialPosition
                        + ", splashPosition = " + splashPosition
                        + ", mSplashDone = " + splashDone
                        + ", bestInsertAd = " + bestInsertAd
                        + ", bestParallelAdBean = " + bestInsertAdManager);
                // Nothing is shown or recorded for an activity that is already finishing.
                if (isFinishing()) {
                    return;
                }
                InsertShowRecorder.record();
                // For position 4 the background is hidden only when an ad is present. Every other
                // position shows the background behind the interstitial.
                if (interstitialPosition == 4) {
                    if (bestInsertAd != null) {
                        setSplashBackground(false);
                    }
                } else {
                    setSplashBackground(true);
                }
                // A null bean or ad means there is nothing to show. The activity then leaves if no
                // splash is pending.
                if ((bestInsertAdManager == null || bestInsertAd == null)
                        && (splashPosition == -1 || splashDone)) {
                    finishSelf();
                }
            }

            @Override
            public void onAdClick(int adSource, String adId) {
                Log.d(TAG, "onAdClick: interstitialAdManager click: " + adSource
                        + ", adId = " + adId);
                // The resume step and the interstitial timeout read this flag to handle the user's
                // return from the ad.
                interstitialClicked = true;
            }

            @Override
            public void onClickToPay() {
                // A pay click inside the interstitial counts like the splash pay button. The
                // countdown holds, and the return is handled on resume.
                clickedToPay = true;
            }
        });
        // Starts only after the listener is set, so no early callback is lost.
        interstitialManager.start(activity, interstitialPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The interstitial manager gets its own onResume after the shared resume logic, and the
        // shake manager resumes last.
        resumeAds();
        if (interstitialManager != null) {
            interstitialManager.onResume();
        }
        AdShakeManager.getInstance(context).resume();
    }

    private void resumeAds() {
        Log.d(TAG, "onResume: adHasClicked = " + adClicked
                + ", mHasHandleAdDismiss " + dismissHandled
                + ", mSplashDone = " + splashDone);
        // Clears both pause flags first, so the deferred dismiss below can finish the activity.
        paused = false;
        hasStopped = false;
        // A dismiss that arrived while paused is replayed now and the ad is not resumed. Example:
        // skip pressed while paused, then resume, leads to handleSplashDismiss with paused false,
        // so finishByAdType(4) runs.
        if (dismissHandled && !splashDone) {
            clickedToPay = false;
            handleSplashDismiss();
            return;
        }
        // The held splash and the manager's best splash are resumed separately; they may be the
        // same object.
        if (splashAd != null) {
            splashAd.onResume();
        }
        if (SplashAdManager.getInstance() != null
                && SplashAdManager.getInstance().getBestSplash() != null) {
            SplashAdManager.getInstance().getBestSplash().onResume();
        }
        // The delayed message lets the resume settle. onPause removes it, so a quick pause cancels
        // the check.
        handler.sendEmptyMessageDelayed(MSG_RESUME_START_APP, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause: adHasClicked = " + adClicked);
        AdShakeManager.getInstance(context).pause();
        // Cancels the resume check scheduled by resumeAds, so a resume followed quickly by a pause
        // does nothing.
        handler.removeMessages(MSG_RESUME_START_APP);
        paused = true;
        if (splashAd != null) {
            splashAd.onPause();
        }
        if (interstitialManager != null) {
            interstitialManager.onPause();
        }
        if (SplashAdManager.getInstance() != null
                && SplashAdManager.getInstance().getBestSplash() != null) {
            SplashAdManager.getInstance().getBestSplash().onPause();
        }
    }

    private int getBestAdPlat() {
        // Returns -1 when no best splash exists. Otherwise it returns the splash's ad_source code,
        // which the platform checks compare against.
        int adSource = -1;
        if (SplashAdManager.getInstance() != null
                && SplashAdManager.getInstance().getBestSplash() != null) {
            adSource = SplashAdManager.getInstance().getBestSplash().getAd_source();
        }
        Log.d(TAG, "getBestAdPlat: adSource=" + adSource);
        return adSource;
    }

    private int getBestInterstitialAdPlat() {
        // Returns -1 without a manager or a best parallel bean, so the platform-31 check in onStop
        // then fails.
        int adSource = -1;
        if (interstitialManager != null) {
            ParallelAdBean parallelAdBean = interstitialManager.getBestParallelAdBean();
            if (parallelAdBean != null) {
                adSource = parallelAdBean.getAdPlat();
            }
        }
        Log.d(TAG, "getBestInterstitialAdPlat: adSource=" + adSource);
        return adSource;
    }

    @Override
    protected void onStop() {
        try {
            // Exceptions from super.onStop are printed and swallowed so the checks below still
            // run.
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int adSource = getBestAdPlat();
        // For platform code 68, hasStopped is left unchanged and the local-mode finish is skipped.
        if (adSource == 68) {
            return;
        }
        boolean isKlevinInsert = false;
        int interstitialSource = getBestInterstitialAdPlat();
        // For interstitial platform 31, the stop counts only after a click or a home press. Every
        // other stop always sets hasStopped.
        if (interstitialPosition != -1 && interstitialSource == 31) {
            isKlevinInsert = true;
        }
        if (isKlevinInsert) {
            if (adClicked || isHome || interstitialClicked) {
                hasStopped = true;
            }
        } else {
            hasStopped = true;
        }
        Log.d(TAG, "onStop: " + interstitialSource);
        // Once position 1 has handed off to LaunchAdSdk in local mode, the next stop finishes this
        // activity 200 ms later.
        if (adPubConfig != null && adPubConfig.getLocalMode() == 1 && adLaunchStarted) {
            ThreadUtil.postDelayed(() -> finishOnStop(), 200);
        }
    }

    private void finishOnStop() {
        Log.d(TAG, "onStop: hasStartMain finish");
        finish();
    }

    private void startJumpCountDown() {
        // The skip text is a fixed string, not the remaining number. The first tick fires after
        // one second, and any earlier tick is removed first.
        Log.d(TAG, "jumpTimeStart: " + countDown);
        if (skipTextView.getVisibility() == View.VISIBLE) {
            skipTextView.setText(getString(R.string.skip_text));
        }
        handler.removeMessages(MSG_TIME_COUNT_DOWN);
        handler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1 * 1000);
    }

    private void initView() {
        // Finds the views that the later code needs. The splash container is made visible here and
        // hidden by finishByAdType(4).
        rootView = findViewById(R.id.rl_root);
        skipTextView = findViewById(R.id.tv_jump);
        // The skip text acts like a dismiss with cause 1, going through the same reporting as SDK
        // dismisses.
        skipTextView.setOnClickListener(this::onSkipClick);
        splashContainer = findViewById(R.id.splash_container);
        splashContainer.setVisibility(View.VISIBLE);
        adContainer = findViewById(R.id.adsRl);
        bottomLayout = findViewById(R.id.splashBottomView);
        Log.d(TAG, "initView: ");
    }

    private void onSkipClick(View v) {
        adCallback.onAdDismiss(1);
    }

    /**
     * Built in the constructor so every button can attach it before any click arrives.
     */
    View.OnClickListener clickListener;
    /**
     * Set by checkBottomView on code 1004, and read again in the 1004 and 1006 branches to place
     * the pay button.
     */
    private ToNoAdBtnBean noAdBtnBean;

    private void checkBottomView() {
        // Positions 4 and 5 look up the button config under 8 and 13. Any other position is looked
        // up as is.
        Log.d(TAG, "checkSplashBottomView: ");
        int splashPos = splashPosition;
        if (splashPosition == 4) {
            splashPos = 8;
        } else if (splashPosition == 5) {
            splashPos = 13;
        }
        noAdBtnBean = AdConfigUtil.getNoAdBtnBean(splashPos);
        if (noAdBtnBean != null) {
            int btnPos = noAdBtnBean.getSplashPos();
            int btnStyle = noAdBtnBean.getBtnStyle();
            // Style 1 at position 3 uses the "b" bottom layout and styles its pay button at once.
            // Example: style 1 at position 2 falls to the default layout here, and onSplashResult
            // styles its button later.
            if (btnStyle == 1 && btnPos == 3) {
                LayoutInflater.from(this).inflate(R.layout.merge_splash_bottom_b, bottomLayout);
                payButtonView = (TextView) findViewById(R.id.bottom_btn_ad_to_pay);
                setupPayButton(noAdBtnBean, payButtonView);
            } else {
                // A style-2 banner that builds returns early and skips the logo lookups below.
                // Those fields stay null, which updateSplashViews allows.
                if (btnStyle == 2 && setupBannerButton(noAdBtnBean)) {
                    return;
                }
                showDefaultBottomView();
            }
        } else {
            showDefaultBottomView();
        }
        // Looked up after inflation, because the inflated bottom layout provides these ids.
        logoView = findViewById(R.id.iv_logo);
        appNameView = findViewById(R.id.tv_app_name);
        descriptView = findViewById(R.id.tv_descript);
    }

    private void showDefaultBottomView() {
        // The default layout's pay button is found but not styled here. It stays as inflated until
        // a later branch calls setupPayButton on it.
        LayoutInflater.from(this).inflate(R.layout.merge_splash_bottom, bottomLayout);
        payButtonView = (TextView)
                findViewById(R.id.outside_btn_ad_to_pay);
        bottomLayout.setGravity(Gravity.CENTER);
    }

    private boolean setupBannerButton(ToNoAdBtnBean btnBean) {
        // Only banner positions 2 and 3 have layouts. Any other position returns false, so
        // checkBottomView falls back to the default bottom view.
        switch (btnBean.getSplashPos()) {
            case 2:
                LayoutInflater.from(this).inflate(R.layout.no_ad_banner_1, bottomLayout);
                payButtonView = (TextView)
                        findViewById(R.id.bottom_btn_ad_to_pay);
                TextView btnTitle = (TextView)
                        findViewById(R.id.banner_ad_to_pay_title);
                btnTitle.setText(btnBean.getBannerStr());
                btnTitle.setTextColor(Color.parseColor(btnBean.getBannerStrColor()));
                Drawable superscriptVip = context.getResources().getDrawable(R.drawable.superscript_vip);
                // setCompoundDrawables uses the drawable's own bounds, so the bounds are set to a
                // 15 dp square first.
                int size = DensityUtil.dp2px(context, 15F);
                superscriptVip.setBounds(0, 0, size, size);
                btnTitle.setCompoundDrawables(superscriptVip, null, null, null);
                // This banner's pay button uses an 18 dp corner radius, not the default 12.
                setupPayButtonStyled(btnBean, payButtonView, 18);
                break;
            case 3:
                LayoutInflater.from(this).inflate(R.layout.no_ad_banner_2, bottomLayout);
                TextView btnTitle2 = (TextView)
                        findViewById(R.id.banner_ad_to_pay_title);
                TextView btnSubTitle2 = (TextView)
                        findViewById(R.id.banner_ad_to_pay_sub_title);
                View arrowView1 = findViewById(R.id.banner_ad_to_pay_arrow);
                View arrowView2 = findViewById(R.id.banner_arrow);
                arrowView1.setBackground(AdToPayUtil.getWhiteArrowDrawable(context));
                arrowView2.setBackground(AdToPayUtil.getBtnServerDrawable(btnBean,
                        DensityUtil.dp2px(context, 19F), 1));
                btnTitle2.setText(btnBean.getBannerStr());
                btnSubTitle2.setText(btnBean.getBannerStrSub());
                btnTitle2.setTextColor(Color.parseColor(btnBean.getBannerStrColor()));
                btnSubTitle2.setTextColor(Color.parseColor(btnBean.getBannerStrColor()));
                // A btnAct of 2 adds the scale animation to the arrow view, as it does for pay
                // buttons.
                if (btnBean.getBtnAct() == 2) {
                    AdToPayUtil.scaleAnimation(arrowView2);
                }
                break;
            default:
                return false;
        }
        bottomLayout.setGravity(Gravity.CENTER);
        // Both banner layouts share this id. The background is a left-to-right gradient when both
        // colors are set, a solid color when only the start color is set, and the default
        // otherwise.
        View bannerButton = findViewById(R.id.banner_ad_to_pay);
        if (bannerButton != null) {
            bannerButton.setOnClickListener(clickListener);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(DensityUtil.dp2px(context, 12));
            if (!TextUtils.isEmpty(btnBean.getBannerColor())
                    && !TextUtils.isEmpty(btnBean.getBannerColorEnd())) {
                int[] colors = new int[2];
                colors[0] = Color.parseColor(btnBean.getBannerColor());
                colors[1] = Color.parseColor(btnBean.getBannerColorEnd());
                drawable.setColors(colors);
                drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            } else if (!TextUtils.isEmpty(btnBean.getBannerColor())) {
                drawable.setColor(Color.parseColor(btnBean.getBannerColor()));
            }
            bannerButton.setBackground(drawable);
        }
        return true;
    }

    private void onPayClick(View v) {
        Intent intent;
        // Set before the pay screen starts, so the countdown will not close the splash behind it
        // and the resume step knows the user returned from paying.
        clickedToPay = true;
        // The click is reported only after code 1004 has built reportBean.
        if (reportBean != null) {
            SplashManager.getInstance().reportAdAction(reportBean, "da_ad_event_click");
        }
        intent = PayIntentHelper.getPayIntent(SplashActivity.this);
        // Shortcut entries tag the pay intent "shortcut" so the pay screen can tell where the user
        // came from.
        if (splashPosition == 3 || interstitialPosition == 3) {
            intent.putExtra("from", "shortcut");
        }
        startActivity(intent);
    }

    private void handleSplashDismiss() {
        Log.d(TAG, "handleSplashDismiss: " + paused);
        // The countdown stops in both cases. If paused, only the flag is set, and resumeAds
        // replays the dismiss.
        handler.removeMessages(MSG_TIME_COUNT_DOWN);
        if (!paused) {
            finishByAdType(4);
            dismissHandled = false;
        } else {
            dismissHandled = true;
        }
    }

    private void onSplashResult(int what, Map<String, Object> map) {
        LogUtil.d(TAG, "handleSplashResult: " + what + ", " + map);
        // The map must hold "adPlat" as an integer string, or parseInt throws. Missing text keys
        // become the string "null" through String.valueOf.
        int adPlat = Integer.parseInt(String.valueOf(map.get("adPlat")));
        String adId = String.valueOf(map.get("adId"));
        String tag = String.valueOf(map.get("tag"));
        String priceObj = String.valueOf(map.get("price"));
        String pricePObj = String.valueOf(map.get("price_param"));
        String winPrice = String.valueOf(map.get("win_price"));
        LogUtil.d(TAG, "handleSplashResult: " + adPlat + ", " + adId + ", "
                + what + ", tag = " + tag + ", priceObj = " + priceObj + ", winPrice = " + winPrice
                + ", pricePObj = " + pricePObj);
        // The price is taken in order: a digits-only win_price, then price, then price_param.
        // Example: win_price "null" and price absent gives "null", so priceObj becomes
        // price_param.
        if (!TextUtils.isEmpty(winPrice) && TextUtils.isDigitsOnly(winPrice)) {
            priceObj = winPrice;
        }
        if (TextUtils.isEmpty(priceObj) || priceObj.equalsIgnoreCase("null")) {
            priceObj = pricePObj;
        }
        if (what == 1004) {
            LogUtil.d(TAG, "handleSplashResult: price = " + priceObj);
        }
        boolean showBtnAdToPay = false;
        // Codes 1000 and up are reported on a background thread. The report counts as valid when
        // there is no parallel bean or its is_now flag is set.
        if (adPlat >= 1000) {
            Log.d(TAG, "handleSplashResult: s2s = " + parallelAd);
            final boolean valid = parallelAd == null || parallelAd.getIs_now();
            final int finalWhat = what;
            ThreadUtil.runAsync(() -> reportSplashEvent(finalWhat, map, valid));
        }
        // Only codes 1001 to 1006 change state; any other code only reaches the report below.
        switch (what) {
            case 1001:
                handleLoadAdSuccess();
                break;
            case 1002:
            case 1003:
                // Codes 1002 and 1003 end the splash at once through the splash finish path.
                finishByAdType(4);
                break;
            case 1004:
                // Code 1004 resets the exposure wait, builds the bottom view, creates reportBean
                // and starts the countdown. Platform code 100 always shows the skip text.
                waitExposure = false;
                checkBottomView();
                if (adPlat == 100) {
                    skipTextView.setVisibility(View.VISIBLE);
                }
                reportBean = new AdReportBiBaseBean(splashPosition, adPlat, adId, priceObj, tag);
                boolean showBtnToPay = false;
                if (noAdBtnBean != null) {
                    int btnPos = noAdBtnBean.getSplashPos();
                    int btnStyle = noAdBtnBean.getBtnStyle();
                    reportBean.setExtraFlag(btnStyle);
                    // Style 1 at position 2 places the pay button in one of three ways, depending
                    // on the platform and the SDK's show_jump flag.
                    if (btnStyle == 1 && btnPos == 2) {
                        Object showJump = map.get("show_jump");
                        boolean showJumpBtn = true;
                        if (showJump != null) {
                            // A missing show_jump counts as true. Only an explicit false lets
                            // platform 31 take the first branch.
                            showJumpBtn = (boolean) showJump;
                        }
                        // Example: platform 31 with show_jump false shows the skip text and the
                        // pay button together. That sets skipWithPay, which changes the countdown
                        // length.
                        if ((adPlat == 31 && !showJumpBtn) || adPlat == 100) {
                            skipTextView.setVisibility(View.VISIBLE);
                            payButtonView.setVisibility(View.VISIBLE);
                            setupPayButton(noAdBtnBean, payButtonView);
                            showBtnToPay = true;
                            skipWithPay = true;
                        } else if (adPlat == 17 || adPlat == 93) {
                            waitExposure = true;
                        } else {
                            // For other platforms, the button is styled inside the SDK's ad view
                            // when it provides one with R.id.btn_ad_to_pay.
                            ViewGroup adView = null;
                            Object adViewObj = map.get("adView");
                            if (adViewObj != null) {
                                adView = (ViewGroup) adViewObj;
                            }
                            Log.d(TAG, "handleSplashStatistic: noAdBtnBean=" + noAdBtnBean + ", " + adView);
                            if (adView != null) {
                                TextView toPayButton = (TextView)
                                        adView.findViewById(R.id.btn_ad_to_pay);
                                setupPayButton(noAdBtnBean, toPayButton);
                                showBtnToPay = true;
                            }
                        }
                    } else if (btnPos == 3 || (btnStyle == 2 && btnPos != 1)) {
                        showBtnToPay = true;
                    }
                }
                showBtnAdToPay = showBtnToPay;
                // The time is recorded before the countdown starts. adLoaded turns on last, so
                // back presses close the splash until this point.
                rememberSplashTime();
                updateSplashViews();
                startCountDown();
                adLoaded = true;
                if (AppToolsForUserUtil.isDebugMode(context)) {
                    ToastUtil.show(context, "开屏-平台:" + adPlat
                            + ", Id:" + adId + ", tag: " + tag
                            + ", " + AdReportHelper.AdReportKeys.getStrategyType("splash") + ", price = " + priceObj);
                }
                break;
            case 1006:
                // Code 1006 acts only after code 1004 left the exposure wait on for platforms 17
                // or 93 with a button config.
                if (!(noAdBtnBean == null || !waitExposure
                        || !(adPlat == 17 || adPlat == 93))) {
                    ViewGroup adView = null;
                    Object adViewObj = map.get("adView");
                    if (adViewObj != null) {
                        adView = (ViewGroup) adViewObj;
                    }
                    if (adView != null) {
                        TextView textView = findSkipTextView(adView);
                        if (textView != null) {
                            int[] location = new int[2];
                            textView.getLocationInWindow(location);
                            // The button is moved only when the skip text's x is positive.
                            // Example: a 1080 px screen with skip text at x=900 gives rightMargin
                            // 220 and a topMargin equal to the text's y.
                            if (location[0] > 0) {
                                Log.d(TAG, "ACTION_AD_EXPOSURE handleSplashResult: location="
                                        + Arrays.toString(location) + ", " + textView.getWidth()
                                        + ", " + DensityUtil.getScreenWidth(this.context));
                                payButtonView.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams layoutParams =
                                        (RelativeLayout.LayoutParams) payButtonView.getLayoutParams();
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                layoutParams.rightMargin = DensityUtil.getScreenWidth(this.context)
                                        - location[0] + 40;
                                layoutParams.topMargin = location[1];
                            }
                        }
                        Log.d(TAG, "ACTION_AD_EXPOSURE handleSplashStatistic: textView=" + textView);
                    }
                    // The button is styled even when no skip text was found, keeping its inflated
                    // position.
                    setupPayButton(noAdBtnBean, payButtonView);
                    showBtnAdToPay = true;
                }
                break;
            case 1005:
                // Only the first click is reported. For platforms 1000 and up, the deep-link
                // listener reports a leave on pause (false) and on stop (true).
                if (!adClicked) {
                    AdAwakeStatisticUtil.INSTANCE.click(this, adPlat, adId);
                    if (adPlat >= 1000) {
                        AdAwakeStatisticUtil.INSTANCE.checkDeepLinkLeaveApp(this, map, reportBean,
                                new CleanupScheduler.ActivityLifecycleListener() {

                                    @Override
                                    public void onActivityCreated(Activity activity) {
                                    }

                                    @Override
                                    public void onActivityDestroyed(Activity activity) {
                                    }

                                    @Override
                                    public void onActivityStarted(Activity activity) {
                                    }

                                    @Override
                                    public void onActivityResumed(Activity activity) {
                                    }


                                    @Override
                                    public void onActivityPaused(Activity activity) {
                                        SplashManager.getInstance().reportDeeplinkLeave(reportBean, map, false);
                                    }

                                    @Override
                                    public void onActivityStopped(Activity activity) {
                                        SplashManager.getInstance().reportDeeplinkLeave(reportBean, map, true);
                                    }

                                });
                    }
                }
                // Set after the reporting so the first-click check above works. The countdown then
                // stops closing the splash.
                adClicked = true;
                break;
            default:
                break;
        }
        LogUtil.d(TAG, "handleSplashResult: showBtnAdToPay=" + showBtnAdToPay);
        // The show report waits 100 ms, so it runs after the button set up above.
        if (showBtnAdToPay) {
            ThreadUtil.postDelayed(() -> reportAdShow(), 100);
        }
    }

    private void reportSplashEvent(int what, Map map, boolean haveRepeatPrice) {
        // Runs on the ThreadUtil background thread, reading the map that was passed to
        // onSplashResult.
        SplashManager.getInstance().reportSplashStatistic(this, what, map, splashPosition, haveRepeatPrice);
    }

    private void reportAdShow() {
        SplashManager.getInstance().reportAdAction(reportBean, "da_ad_event_show");
    }

    private void setupPayButton(ToNoAdBtnBean btnBean, TextView btn) {
        // The default corner radius in dp; banners pass 18 instead.
        int roundRadius = 12;
        setupPayButtonStyled(btnBean, btn, roundRadius);
    }

    private void setupPayButtonStyled(ToNoAdBtnBean btnBean, TextView btn, int roundRadius) {
        // A null config or button leaves the button untouched. That covers ad views without the
        // expected button id.
        if (btnBean != null && btn != null) {
            Log.d(TAG, "setBtnAdToPay: " + btn + ", " + btnBean);
            btn.setVisibility(View.VISIBLE);
            btn.setText(btnBean.getBtnStr());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(DensityUtil.dp2px(context, roundRadius));
            // The background is a gradient when both colors are set, and a solid color when only
            // the start color is set. The config strings go to Color.parseColor, which throws
            // IllegalArgumentException for text it cannot parse.
            if (!TextUtils.isEmpty(btnBean.getBtnColor())
                    && !TextUtils.isEmpty(btnBean.getBtnColorEnd())) {
                int[] colors = new int[2];
                colors[0] = Color.parseColor(btnBean.getBtnColor());
                colors[1] = Color.parseColor(btnBean.getBtnColorEnd());
                drawable.setColors(colors);
                drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            } else if (!TextUtils.isEmpty(btnBean.getBtnColor())) {
                drawable.setColor(Color.parseColor(btnBean.getBtnColor()));
            }
            btn.setBackground(drawable);
            if (!TextUtils.isEmpty(btnBean.getStrColor())) {
                btn.setTextColor(Color.parseColor(btnBean.getStrColor()));
            }
            btn.setOnClickListener(clickListener);
            if (btnBean.getBtnAct() == 2) {
                AdToPayUtil.scaleAnimation(btn);
            }
        }
    }

    private TextView findSkipTextView(ViewGroup parent) {
        // Searches depth-first and returns the first TextView whose text contains "跳过". A child
        // group is searched completely before later siblings, and null is returned when nothing
        // matches.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            Log.d(TAG, "findTextViewWithSkipText: child=" + child);
            if (child instanceof ViewGroup) {
                TextView textView = findSkipTextView((ViewGroup) child);
                if (textView != null) {
                    return textView;
                }
            } else if (child instanceof TextView) {
                TextView textView = (TextView) child;
                String text = textView.getText().toString();
                if (text.contains("跳过")) {
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * These stay null until checkBottomView finds them, and stay null when a banner returned
     * early.
     */
    private ImageView logoView;
    private TextView appNameView;
    private View descriptView;
    private RelativeLayout bottomLayout;

    private void handleLoadAdSuccess() {
        Log.d(TAG, "handleLoadAdSuccess: ");
        // Platform code 50 does not use the countdown: the time is recorded and the splash
        // finishes as soon as loading succeeds.
        if (getBestAdPlat() == 50) {
            Log.d(TAG, "xiaomi ad");
            rememberSplashTime();
            finishByAdType(4);
        }
    }

    private void rememberSplashTime() {
        LogUtil.d(TAG, "rememberSplashTime: pref = " + splashPref);
        // Resets the failed count and stores the show time under the position's prefix, with
        // separate edits applied asynchronously.
        splashPrefs.edit().putInt(splashPref + "failedcount", 0)
                .apply();
        splashPrefs.edit().putLong(splashPref + "lasttime", System.currentTimeMillis())
                .apply();
        SharedPreferences switcherTimePrefs =
                ContextHolder.getContext().getSharedPreferences("adSwitcherTime",
                        MODE_PRIVATE);
        // Two keys in "adSwitcherTime" get the same time. Example: position 4 writes
        // "home_lasttime" and "home_splash_lasttime"; position 1 writes "lasttime" and
        // "main_splash_lasttime"; position 2 writes "icon_lasttime" and
        // "shortcut_splash_lasttime".
        String key = "lasttime";
        String timeKey = "shortcut_splash_lasttime";
        long currentTime = System.currentTimeMillis();
        if (splashPosition == 1) {
            timeKey = "main_splash_lasttime";
        } else if (splashPosition == 2) {
            key = "icon_lasttime";
        } else if (splashPosition == 3) {
            key = "shortcut_lasttime";
        } else if (splashPosition == 4) {
            key = "home_lasttime";
            timeKey = "home_splash_lasttime";
        } else if (splashPosition == 5) {
            key = "switch_lasttime";
            timeKey = "switch_splash_lasttime";
        }
        Log.d(TAG, "rememberSplashTime: lastTimeKey = " + key + ", " + splashPosition);
        switcherTimePrefs.edit().putLong(key, currentTime).apply();
        switcherTimePrefs.edit().putLong(timeKey, currentTime).apply();
    }

    private void finishSelf() {
        LogUtil.d(TAG, "finishSelf: mSplashDone = " + splashDone
                + ", splashPosition = " + splashPosition);
        // Waits for the splash. With a splash position that is not done yet, the call does nothing
        // and the splash's own end finishes the activity.
        if (splashPosition == -1 || splashDone) {
            finishByAdType(-1);
        }
    }

    private void finishByAdType(int adType) {
        // Splash paths pass 4 and finishSelf passes -1. Only 4 hides the splash container, marks
        // the splash done and lets the shortcut and home paths keep the activity for the
        // interstitial.
        LogUtil.d(TAG, "finishSelf: adHasClicked = " + adClicked
                + ", toLaunchApp = " + toLaunchApp + ", hasOnPause = " + paused
                + ", splashPosition = " + splashPosition + ", mInsertPosition = " + interstitialPosition
                + ", mSplashDone = " + splashDone
                + ", adType = " + adType);
        if (adType == 4) {
            splashContainer.setVisibility(View.GONE);
        }
        // With both ads running, a second splash end after the splash is already done only hides
        // the container and returns.
        if (adType == 4 && splashPosition != -1 && interstitialPosition != -1 && splashDone) {
            return;
        }
        if (adType == 4) {
            // The check on platform 68 runs 200 ms later, after the splash's own screens have had
            // time to react.
            ThreadUtil.postDelayed(() -> destroyKlevinIfNeeded(), 200);
        }
        // splashDone is set before any branch runs, so finishSelf calls from the interstitial can
        // finish afterwards.
        if (splashPosition != -1 && adType == 4) {
            splashDone = true;
            if (splashAd != null) {
                splashAd.destroy();
            }
            AdShakeManager.getInstance(context).destroy();
        }
        if (splashPosition == 1) {
            Intent intent = getIntent();
            if (intent == null) {
                intent = new Intent();
            }
            // In local mode, position 1 hands the intent to LaunchAdSdk and stays open. onStop
            // then finishes it once adLaunchStarted is set.
            if (adPubConfig != null && adPubConfig.getLocalMode() == 1) {
                new LaunchAdSdk().onIntentReceived(context, intent);
                adLaunchStarted = true;
            } else {
                Log.d(TAG, "finish003");
                finish();
            }
        } else if ((splashPosition == 2) || interstitialPosition == 2) {
            // Only splash endings ask shouldContinueInsert. A true answer keeps the activity for
            // the interstitial and skips the tail below.
            if (adType != -1 && interstitialPosition == 2 && shouldContinueInsert()) {
                return;
            }
            setSplashBackground(false);
            // The next-step callback is cleared before it is invoked, so it runs only once.
            SplashManager.NexCallback callback = SplashManager.getInstance().getCallback();
            if (callback != null) {
                SplashManager.getInstance().setCallback(null);
                callback.handleNex();
            }
        } else if (splashPosition == 3 || interstitialPosition == 3) {
            if (adType != -1 && interstitialPosition == 3 && shouldContinueInsert()) {
                return;
            }
            Log.d(TAG, "finishSelf: toLaunchApp=" + toLaunchApp + ", mHasStop=" + hasStopped);
            // The app is launched at most once, and not while the activity is stopped. A later
            // finishSelf after a resume can launch it instead.
            if (!toLaunchApp && !hasStopped) {
                toLaunchApp = true;
                toLaunchApp();
            }
        } else if (splashPosition == 4 || interstitialPosition == 4) {
            setSplashBackground(false);
            // Position 4 hides the background before deciding, so a kept activity shows only the
            // interstitial.
            if (adType != -1 && interstitialPosition == 4 && shouldContinueInsert()) {
                return;
            }
            finish();
        } else if (splashPosition == 5 || interstitialPosition == 5) {
            setSplashBackground(false);
            if (adType != -1 && interstitialPosition == 5 && shouldContinueInsert()) {
                return;
            }
            finish();
        }
        // Every branch that did not return reaches this tail. finishIfAlive runs 200 ms later to
        // close paths that did not call finish, such as the shortcut launch.
        SplashManager.getInstance().setEnabled(false);
        overridePendingTransition(0, 0);
        handler.postDelayed(() -> finishIfAlive(), 200);
    }

    private void destroyKlevinIfNeeded() {
        // Only a best splash with platform code 68 triggers the search for its activity.
        int adSource = getBestAdPlat();
        if (adSource == 68) {
            destroyKlevinSplash();
        }
    }

    private void finishIfAlive() {
        // Skips the call when finish already ran, so releaseResources is not triggered a second
        // time.
        if (!isFinishing()) {
            Log.d(TAG, "finish004");
            finish();
        }
    }

    private boolean shouldContinueInsert() {
        // Without a splash or a manager, or for VIP and super-VIP users, the activity does not
        // wait for the interstitial.
        if (splashPosition == -1 || interstitialManager == null
                || VipStatusHelper.isVip(context)
                || VipStatusHelper.isSuperVip(context)) {
            return false;
        }
        int status = interstitialManager.getInsertStrategyStatus();
        Log.d(TAG, "isContinueShowInsert: insertStrategyStatus = " + status);
        switch (status) {
            // Status 0 switches the interstitial to show directly and keeps the activity open.
            case 0:
                if (interstitialManager != null) {
                    interstitialManager.setShowDirectly(true);
                }
                return true;
            case 1:
                // Status 1 with no ready ad keeps the activity only while the splash is not done.
                // With an ad, it shows now and calls showPending 5 seconds later.
                if (interstitialManager.getBestAd() == null) {
                    return !splashDone;
                }
                ThreadUtil.postDelayed(() -> showInsertAd(), 5000);
                interstitialManager.show(this);
                return true;
            // Status 2 lets the activity leave. Any unknown status keeps it.
            case 2:
                return false;
            default:
                return true;
        }
    }

    private static void showInsertAd() {
        // Static, so the delayed call does not keep a reference to the activity.
        AdResultReporter.getInstance().showPending();
    }

    private void toLaunchApp() {
        Log.d(TAG, "toLaunchApp: " + userId + ", " + gameLib);
        // In alone mode, a launch from "mirror" only sets RESULT_OK for the caller and does not
        // start ShortCutActivity.
        if (AloneMode.INSTANCE.isEnabled()) {
            String from = getIntent().getStringExtra("from");
            Log.d(TAG, "toLaunchApp: from=" + from);
            if (TextUtils.equals(from, "mirror")) {
                setResult(RESULT_OK);
                return;
            }
        }
        if (AbTestSwitch.isEnabled()) {
            setResult(RESULT_OK);
            return;
        }
        // Forwards the extras read in onCreate for positions 2 and 3, adding
        // from="SplashActivity". This activity is closed by finishIfAlive, not here.
        Intent intent = new Intent(context, ShortCutActivity.class);
        intent.putExtra("user", userId);
        intent.putExtra("gamelib", gameLib);
        intent.putExtra("gameid", gameId);
        intent.putExtra("vp", fromVp);
        intent.putExtra("from", "SplashActivity");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: adHasShow = " + adLoaded + ", adHasClicked = " + adClicked
                + ", " + interstitialPosition);
        BiEventBuilder.create().put("da_activity", getPageName()).put("da_splash_pos", splashPosition)
                .put("da_insert_pos", interstitialPosition)
                .put("da_ui_event_name", "onBackPressed").send("da_ui_activity_event");
        // Back is ignored while a loaded ad is still unclicked. Otherwise it is ignored within 15
        // s of creation. Example: no ad 20 s after creation means back calls super and ends the
        // splash.
        if (adClicked || !adLoaded) {
            if (Math.abs(System.currentTimeMillis() - createTime) < 15000L) {
                Log.d(TAG, "onBackPressed: in 15s");
                return;
            }
            super.onBackPressed();
            finishByAdType(4);
        }
    }

    @Deprecated
    @Override
    public void finish() {
        // Resources are released at finish time, not only in onDestroy. The destroyed flag makes
        // the second call a no-op.
        super.finish();
        Log.d(TAG, "finish: ");
        releaseResources();
    }

    private View rootView;

    private void startCountDown() {
        // skipWithPay keeps SplashConfig.skipCountDown; every other splash uses the default.
        // Example: the default of 7 gives seven one-second ticks before the splash closes.
        countDown = SplashConfig.skipCountDown;
        if (!skipWithPay) {
            countDown = INTERSTITIAL_JUMP_TOTAL;
        }
        startJumpCountDown();
    }

    private void updateSplashViews() {
        // Reveals the bottom area built by checkBottomView.
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // Positions 1 and 4 show the app's name and icon without the description. Other positions
        // show the description only.
        if (splashPosition == 1 || splashPosition == 4) {
            if (descriptView != null) {
                descriptView.setVisibility(View.GONE);
            }
            if (appNameView != null) {
                appNameView.setText(R.string.app_name);
            }
            if (logoView != null) {
                logoView.setImageResource(R.drawable.icon);
            }
        } else if (descriptView != null) {
            descriptView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Shares the idempotent release with finish, so whichever runs first does the work.
        super.onDestroy();
        Log.d(TAG, "onDestroy: " + splashAd);
        releaseResources();
    }

    private static final int MSG_TIME_COUNT_DOWN = 1;
    private static final int MSG_RESUME_START_APP = 2;
    private static final int MSG_TIME_OUT = 3;
    private static final int MSG_INTERSTITIAL_TIME_OUT = 4;
    /**
     * The default countdown length in seconds, used when skipWithPay is false.
     */
    private static final int INTERSTITIAL_JUMP_TOTAL = 7;

    /**
     * Runs on the main looper so the view updates are safe. releaseResources removes every pending
     * message, so none arrives after destroy.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.d(TAG, "handleMessage: msg=" + msg.what);
            switch (msg.what) {
                case MSG_TIME_COUNT_DOWN:
                    // Ticks once a second until zero. At zero the splash ends only if there was no
                    // click, pause or pay trip. A zero reached while paused is picked up by the
                    // resume step through adLoaded with countDown 0.
                    countDown--;
                    Log.d(TAG, "handleMessage: MSG_TIME_COUNT_DOWN "
                            + countDown + ", " + adClicked + ", " + paused
                            + ", clickToPay=" + clickedToPay + ", " + skipWithPay);
                    // Removes duplicate ticks, such as one queued by startJumpCountDown, before
                    // rescheduling.
                    removeMessages(MSG_TIME_COUNT_DOWN);
                    if (countDown <= 0) {
                        countDown = 0;
                    } else {
                        sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1 * 1000);
                    }
                    if (skipTextView.getVisibility() == View.VISIBLE && countDown > 0) {
                        skipTextView.setText(getString(R.string.skip_text));
                    }
                    if (countDown == 0 && !adClicked && !paused && !clickedToPay) {
                        // The close reports are sent here only for the skip-with-pay layout.
                        if (skipWithPay) {
                            SplashManager.getInstance().reportCloseAd(reportBean, "关闭广告");
                            SplashManager.getInstance().reportCloseAd(reportBean, "倒计时结束");
                        }
                        finishByAdType(4);
                    }
                    break;
                case MSG_RESUME_START_APP:
                    LogUtil.d(TAG, "handleMessage: MSG_RESUME_START_APP adHasClicked = "
                            + adClicked + ", interstitialAdHasClicked = " + interstitialClicked
                            + ", mIsHome = " + isHome + ", clickToPay = " + clickedToPay
                            + ", " + pendingFinish + ", " + splashDone);
                    // Runs 300 ms after resume. It acts only when the user came back from an ad
                    // click, home, the pay page, a deferred interstitial timeout, or a splash
                    // countdown that ended while paused.
                    if (adClicked || interstitialClicked || isHome
                            || clickedToPay || pendingFinish
                            || (adLoaded && countDown == 0 && !splashDone)) {
                        // AvdsFactory decides which interstitial platforms need a click-return
                        // close.
                        int interstitialSource = getBestInterstitialAdPlat();
                        boolean isKlevinInsert = AvdsFactory.isJDInsertPlat(interstitialSource);
                        // The user counts as VIP now only if they went to pay and VIP status is
                        // true on return.
                        boolean isVipNow = clickedToPay
                                && (VipStatusHelper.isVip(context)
                                || VipStatusHelper.isSuperVip(context));
                        // Cleared before the checks, so a second resume does not repeat the pay
                        // handling.
                        clickedToPay = false;
                        Log.d(TAG, "handleMessage: " + isVipNow + ", "
                                + "mCountDown=" + countDown + ", " + isKlevinInsert);
                        // The interstitial is closed on a deferred timeout, after a purchase, or
                        // on return from a click on the checked platform. When the interstitial
                        // does not close itself, finishSelf does it.
                        if (interstitialPosition != -1 && (pendingFinish || isVipNow
                                || (interstitialClicked && isKlevinInsert))) {
                            if (isKlevinInsert) {
                                interstitialClicked = false;
                            }
                            if (pendingFinish && interstitialManager != null) {
                                interstitialManager.setTimedOut(true);
                            }
                            if (!isInterstitialClosed()) {
                                finishSelf();
                            }
                        }
                        // A splash that is still running ends on return, with a countdown report
                        // when the countdown has reached zero.
                        if (splashPosition != -1 && !splashDone) {
                            SplashManager.getInstance().reportCloseAd(reportBean, "关闭广告");
                            if (countDown == 0) {
                                SplashManager.getInstance().reportCloseAd(reportBean, "倒计时结束");
                            }
                            removeMessages(MSG_TIME_COUNT_DOWN);
                            finishByAdType(4);
                        }
                        // The return flags are cleared so the next resume does not act on the same
                        // trip away.
                        adClicked = false;
                        interstitialClicked = false;
                        isHome = false;
                    }
                    break;
                case MSG_INTERSTITIAL_TIME_OUT:
                    LogUtil.d(TAG, "handleMessage: MSG_INTERSTITIAL_TIME_OUT ,"
                            + paused + ", " + interstitialClicked + ", " + isHome
                            + ", " + clickedToPay);
                    // A timeout while the user is away is deferred as pendingFinish. Otherwise the
                    // interstitial is marked timed out and closed, or the activity finishes.
                    if ((interstitialClicked && paused) || isHome || clickedToPay) {
                        pendingFinish = true;
                    } else {
                        if (interstitialManager != null) {
                            interstitialManager.setTimedOut(true);
                        }
                        if (!isInterstitialClosed()) {
                            finishSelf();
                        }
                    }
                    break;
                case MSG_TIME_OUT:
                    Log.e(TAG, "handleMessage: MSG_TIME_OUT load ad time out ");
                    // Ends the splash through the normal path after flagging the timeout.
                    loadTimeout = true;
                    finishByAdType(4);
                    break;
            }
        }
    };

    private void releaseResources() {
        Log.d(TAG, "destroy: mHasDestroy=" + destroyed);
        // Guarded so finish and onDestroy release everything only once.
        if (destroyed) {
            return;
        }
        SplashManager.getInstance().setEnabled(false);
        destroyed = true;
        splashShown = false;
        HomeKeyWatcher.unregister(this);
        // A splash with platform code 50 is not destroyed here; finishByAdType destroys the splash
        // when it marks it done.
        if (splashAd != null   && getBestAdPlat() != 50) {
            splashAd.destroy();
        }
        // Drops every pending countdown, resume and timeout message, so no handler work runs after
        // release.
        handler.removeCallbacksAndMessages(null);
        if (interstitialManager != null) {
            interstitialManager.destroy();
        }
        // The shared splash manager is released last, after this activity's own ad objects.
        SplashAdManager.getInstance().release();
    }

    private void setupWindow() {
        // Removes the title bar and writes layoutInDisplayCutoutMode by reflection. The value 1 is
        // the platform's short-edges mode, so content can extend into a display cutout on API 28
        // and up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window w = getWindow();
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = w.getAttributes();
            try {
                Field layoutInDisplayCutoutMode = lp.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutMode.setAccessible(true);
                layoutInDisplayCutoutMode.set(lp, 1);
                w.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= 16) {
            View decorView = getWindow().getDecorView();
            // Lays content out behind the status bar and hides it. From API 21 the status bar is
            // also made transparent.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    private void destroyKlevinSplash() {
        // Finishes the first tracked activity whose class name equals the hard-coded string, then
        // stops searching.
        List<Activity> allActivities = CleanupScheduler.getActivities();
        Log.d(TAG, "destroyKlevinSplash: " + allActivities);
        for (Activity activity : allActivities) {
            String className = activity.getComponentName().getClassName();
            Log.d(TAG, "destroyKlevinSplash: activity=" + className + ", " + activity);
            if (TextUtils.equals("com.tencent.klevin.ads.view.SplashAdActivity", className)) {
                activity.finish();
                break;
            }
        }
    }

    @Override
    public String getPageName() {
        // A fixed name sent as da_activity in every BI event from this screen.
        return "开屏页面";
    }

    /**
     * Null unless the intent asked for an interstitial. Every use is null-checked.
     */
    private AdInsertChecker interstitialManager;

    /**
     * Filled with the splash and read on codes 1000 and up to decide report validity.
     */
    private ParallelAdBean parallelAd;
    private SplashAvd splashAd;

    /**
     * Set on code 1004 for platforms 17 and 93, and checked on code 1006 before placing the pay
     * button.
     */
    boolean waitExposure;
    /**
     * Set after position 1 hands off to LaunchAdSdk, so onStop then finishes this activity.
     */
    private boolean adLaunchStarted;
}
