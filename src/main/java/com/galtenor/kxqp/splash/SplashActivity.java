/*
 * Shows a full-screen splash ad, an interstitial ad, or both, then hands control back to the main
 * screen, a shortcut target or a callback. onCreate reads the splash and interstitial positions
 * from the intent, shows a preloaded splash or loads one, and starts an InterstitialAdManager;
 * splash events arrive through adCallback and interstitial events through the manager's listener.
 * Timed steps run mostly on one main-thread handler: a one-second countdown, a check 300 ms after
 * each resume, and an interstitial timeout. Flags such as adClicked, paused, clickedToPay,
 * isHomePressed, pendingFinish and dismissHandled record what happened while the user was away, so
 * the resume check can finish what an ad could not. finishWithType routes the end of the flow by
 * position, and finish and onDestroy both run release, which acts only on its first call.
 */
package com.galtenor.kxqp.splash;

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

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AdToPayUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.JDAdAwakeStatisticUtil;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.bean.AdPubConfig;
import com.android.app.content.avds.bean.AdStatBean;
import com.android.app.content.avds.cache.InterstitialCache;
import com.android.app.content.avds.interstitial.InterstitialAdManager;
import com.android.app.content.avds.splash.SplashAdLoader;
import com.android.app.content.avds.splash.SplashAdManager;
import com.android.app.content.avds.strategy.StrategyHelper;
import com.example.bytedancebi.BiEventBuilder;
import com.example.bytedancebi.UiNameBuilder;
import com.example.bytedancebi.UiUrlBuilder;
import com.galtenor.dualaid.GameUtil;
import com.galtenor.dualaid.debug.DebugSwitch;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.dualaid.vip.VipManager;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.model.ToNoAdBtnBean;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.swipe.ActivityStack;
import com.galtenor.kxqp.swipe.ContextProvider;
import com.galtenor.kxqp.ui.BaseTransparentFragmentActivity;
import com.galtenor.kxqp.ui.UiConfig;
import com.galtenor.kxqp.ui.ad.AdConstants;
import com.galtenor.kxqp.ui.home.HomeAdChecker;
import com.galtenor.kxqp.util.HomeWatcher;
import com.galtenor.kxqp.util.PixelUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ToastUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Implements UiNameBuilder; getUiName supplies the da_activity value sent with the analytics
 * events this screen builds.
 */
public class SplashActivity extends BaseTransparentFragmentActivity implements UiNameBuilder {
    /**
     * Message codes for the handler below: 1 is a countdown tick, 2 the check after resume, 3 a
     * splash load timeout and 4 an interstitial timeout.
     */
    private static final int MSG_TIME_COUNT_DOWN = 1;
    private static final int MSG_RESUME_START_APP = 2;
    private static final int MSG_TIME_OUT = 3;
    private static final int MSG_INTERSTITIAL_TIME_OUT = 4;
    /**
     * Receives splash ad events from SplashAdLoader; it is registered with setCallback just before
     * each showSplash call, and the skip label reuses onAdDismiss with type 1.
     */
    private final CallBackForAdAction adCallback = new CallBackForAdAction() {
        @Override
        public void onHandle(int type, Map<String, Object> map) {
            handleSplashResult(type, map);
        }

        @Override
        public void onAdDismiss(int type) {
            Log.d(TAG, "setCallBackForAdParallel onAdDismiss: " + type);
            // For platforms 70, 72 and 79 a dismiss that follows an ad click is ignored here;
            // adClicked stays set, so the resume check later reports the close and ends the splash
            // instead.
            int adPlat = getBestAdPlatform();
            if ((adPlat == 70 || adPlat == 72 || adPlat == 79)
                    && adClicked) {
                return;
            }
            if (adStatBean != null) {
                SplashAdManager.getInstance().reportAction(adStatBean, "关闭广告");
                // Only type 2 adds the second, countdown-end report; the skip label passes 1 and
                // so sends only the close report.
                if (type == 2) {
                    SplashAdManager.getInstance().reportAction(adStatBean, "倒计时结束");
                }
            }
            // handleDismiss ends the splash now, or defers it to the next resume when the screen
            // is paused.
            handleDismiss();
        }

        @Override
        public void onRemember() {
            rememberSplashTime();
        }
    };
    private final static String TAG = "SplashActivity";
    private final static String EXTRA_POS = "position";
    private final static String EXTRA_INSERT_POS = "interstitial_position";
    private final static String EXTRA_FROM = "from";
    private final static String EXTRA_GAME_LIB = "gamelib";
    private final static String EXTRA_USER = "user";
    private final static String EXTRA_GAME_ID = "gameid";
    private final static String EXTRA_VP = "vp";

    private TextView skipTextView;
    private ViewGroup splashContainer;
    private ViewGroup adContainer;
    /**
     * Main-looper handler for the timed steps; release removes every message and callback on it,
     * so no tick or check runs after teardown.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.log(TAG, "handleMessage: msg=" + msg.what);
            switch (msg.what) {
                // Each tick lowers countDown by one and reschedules itself a second later until it
                // reaches zero; removing pending ticks first keeps only one queued. Example: with
                // no skip button initCountdown sets 7, so ticks arrive 1 s to 7 s after
                // jumpTimeStart and the seventh ends the splash.
                case MSG_TIME_COUNT_DOWN -> {
                    countDown--;
                    Log.d(TAG, "handleMessage: MSG_TIME_COUNT_DOWN " + countDown
                            + ", " + adClicked + ", " + paused + ", clickToPay=" + clickedToPay + ", " + hasSkipButton);
                    handler.removeMessages(MSG_TIME_COUNT_DOWN);
                    if (countDown <= 0) {
                        countDown = 0;
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1000L);
                    }
                    if (skipTextView.getVisibility() == View.VISIBLE && countDown > 0) {
                        skipTextView.setText(getString(com.qq.e.R.string.skip_text));
                    }
                    // At zero the splash ends only if the user is present and clicked neither the
                    // ad nor the pay button; otherwise countDown stays 0 and the resume check ends
                    // the splash through its adHasShown and countDown test.
                    if (countDown == 0 && !adClicked && !paused && !clickedToPay) {
                        // Only when this screen drew its own skip label does it send the close
                        // reports itself.
                        if (hasSkipButton) {
                            SplashAdManager.getInstance().reportAction(adStatBean, "关闭广告");
                            SplashAdManager.getInstance().reportAction(adStatBean, "倒计时结束");
                        }
                        finishWithType(4);
                    }
                }
                case MSG_RESUME_START_APP -> {
                    LogUtil.log(TAG, "handleMessage: MSG_RESUME_START_APP adHasClicked = "
                            + adClicked + ", interstitialAdHasClicked = " + interstitialClicked + ", mIsHome = " + isHomePressed +
                            ", clickToPay = " + clickedToPay + ", " + pendingFinish + ", " + splashDone);

                    // Runs 300 ms after resume. It acts only if the user left and came back: an ad
                    // click, an interstitial click, Home, a pay click, a timeout that was
                    // postponed, or a splash countdown that ended while paused.
                    if (adClicked || interstitialClicked || isHomePressed || clickedToPay || pendingFinish
                            || (adHasShown && countDown == 0 && !splashDone)) {
                        int bestInterstitialAdPlat = getBestInterstitialPlatform();
                        boolean isJDAd = AvdsFactory.isJDInsertPlat(bestInterstitialAdPlat);
                        // A pay click counts as paid only if the user is now VIP or super VIP;
                        // clickedToPay is cleared at once so a later resume does not count it
                        // again.
                        boolean adToPay = clickedToPay && (VipManager.isVip(appContext) || VipManager.isSuperVip(appContext));
                        clickedToPay = false;
                        Log.d(TAG, "handleMessage: " + adToPay + ", mCountDown=" + countDown + ", " + isJDAd);
                        // The interstitial is wound up when a timeout was deferred, the user paid,
                        // or its ad was clicked on platform 67 or a platform isJDInsertPlat
                        // accepts; a deferred timeout is first passed to the manager through
                        // setTimeOut(true).
                        if (insertPosition != -1) {
                            if (pendingFinish || adToPay || (interstitialClicked && (bestInterstitialAdPlat == 67 || isJDAd))) {
                                if (isJDAd) {
                                    interstitialClicked = false;
                                }
                                if (pendingFinish) {
                                    if (interstitialManager != null) {
                                        interstitialManager.setTimeOut(true);
                                    }
                                }
                                // finishIfDone runs only when isInterstitialClosed returns false,
                                // and it closes the screen only if no splash is still pending.
                                if (!isInterstitialClosed()) {
                                    finishIfDone();
                                }
                            }
                        }
                        // A splash that has not ended yet is closed now; this covers a return
                        // after an ad click or Home, where the countdown either stopped at zero or
                        // was cut short by the pause.
                        if (splashPosition != -1 && !splashDone) {
                            SplashAdManager.getInstance().reportAction(adStatBean, "关闭广告");
                            if (countDown == 0) {
                                SplashAdManager.getInstance().reportAction(adStatBean, "倒计时结束");
                            }
                            handler.removeMessages(MSG_TIME_COUNT_DOWN);
                            finishWithType(4);
                        }
                        // Clearing these flags makes the next resume check a no-op unless
                        // something new happens; pendingFinish and dismissHandled are left as they
                        // are.
                        adClicked = false;
                        interstitialClicked = false;
                        isHomePressed = false;
                    }
                }
                case MSG_TIME_OUT -> {
                    Log.e(TAG, "handleMessage: MSG_TIME_OUT load ad time out ");
                    // Marks the load as timed out and ends the splash the same way a dismiss does.
                    adTimedOut = true;
                    finishWithType(4);
                }
                case MSG_INTERSTITIAL_TIME_OUT -> {
                    LogUtil.log(TAG, "handleMessage: MSG_INTERSTITIAL_TIME_OUT ," + paused + ", " + interstitialClicked + ", " + isHomePressed + ", " + clickedToPay);
                    // While the user is away on the clicked interstitial, on Home or on the pay
                    // screen, the timeout is only recorded in pendingFinish, which the resume
                    // check acts on later.
                    if ((interstitialClicked && paused) || isHomePressed || clickedToPay) {
                        pendingFinish = true;
                    } else {
                        if (interstitialManager != null) {
                            interstitialManager.setTimeOut(true);
                        }
                        if (!isInterstitialClosed()) {
                            finishIfDone();
                        }
                    }
                }
            }
        }
    };
    /**
     * Seconds left on the splash countdown, set by initCountdown and lowered by the handler; zero
     * also means no tick is pending.
     */
    private int countDown;
    private RelativeLayout bottomView;
    private View descriptView;
    private TextView appNameView;
    private ImageView logoView;
    /**
     * Splash slot from the position extra, mapped in onCreate as 1 main, 2 app, 3 shortcut, 4
     * home; -1 means no splash. insertPosition uses the same codes for the interstitial.
     */
    private int splashPosition;
    private int insertPosition;
    private SplashAvd bestSplashAd;
    private ParallelAdBean bestParallelAd;
    private AdStatBean adStatBean;
    /**
     * Set when a splash is shown, cleared by release; reported as da_ad_has_show for main-slot
     * events.
     */
    private boolean adLoaded = false;
    private boolean adHasShown = false;
    private boolean adClicked = false;
    /**
     * Set by the interstitial listener's onAdClick and cleared by the resume check.
     */
    private boolean interstitialClicked;
    private TextView payButtonView;
    private ToNoAdBtnBean noAdBtnBean;
    /**
     * Set by onHomeOrRecent; the handler treats it as the user being away.
     */
    private boolean isHomePressed;
    private boolean paused = false;
    private boolean adTimedOut = false;
    /**
     * Set by release; the interstitial listener checks it so callbacks arriving after teardown do
     * nothing.
     */
    private boolean destroyed;
    Context appContext;
    private View rootView;

    private String gameLib;
    private int userId;
    private String gameId;
    private boolean isVpMode;
    /**
     * Set true by finishWithType(4) once the splash has ended; finishIfDone waits for it before
     * closing the interstitial flow.
     */
    private boolean splashDone;
    private InterstitialAdManager interstitialManager;
    private boolean stopped;
    /**
     * Set when the interstitial timeout fires while the user is away; the resume check then marks
     * the manager as timed out and finishes.
     */
    private boolean pendingFinish;
    private AdPubConfig adPubConfig;
    private long startTime;
    /**
     * Set when the main splash ends with ad type 1; onStop then finishes the screen 200 ms later.
     */
    private boolean pendingMainLaunch;
    /**
     * Set when a dismiss arrives while paused, so resumeSplashAd replays it; cleared when
     * handleDismiss runs unpaused.
     */
    private boolean dismissHandled;
    private String fromSource;
    SharedPreferences prefs;
    private String splashKey;
    /**
     * Set by a pay button or the interstitial's pay callback; holds back the countdown end and
     * lets the resume check test for a completed purchase.
     */
    private boolean clickedToPay;
    /**
     * True when this screen shows its own skip label; it picks the countdown length and makes the
     * countdown end send close reports.
     */
    private boolean hasSkipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupWindow calls requestWindowFeature, which must run before any content is set, so it
        // precedes super.onCreate and setContentView.
        setupWindow();
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        Log.d(TAG, "onCreate: ");
        appContext = SplashActivity.this;
        clickedToPay = false;
        adPubConfig = AdConfigUtil.getAdPubConfig(appContext);
        // Cleared again in finishWithType and release, so other code sees a splash as showing only
        // while this screen is alive.
        SplashAdManager.getInstance().setSplashShowing(true);
        setContentView(com.welrilio.wfx.R.layout.ue5);
        prefs = ContextProvider.getContext().getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        HomeWatcher.register(this, SplashActivity.this::onHomeOrRecent);
        isHomePressed = false;
        dismissHandled = false;
        hasSkipButton = false;
        // A missing extra gives -1; when both are -1 there is nothing to show and the screen
        // closes below.
        splashPosition = intent.getIntExtra(EXTRA_POS, -1);
        insertPosition = intent.getIntExtra(EXTRA_INSERT_POS, -1);
        fromSource = intent.getStringExtra(EXTRA_FROM);
        Log.d(TAG, "onCreate: intentFrom = " + fromSource);
        BiEventBuilder statBuilder = BiEventBuilder.create().put("da_activity",getUiName()).put("da_splash_pos",splashPosition).put("da_insert_pos",insertPosition);
        // An empty or absent source becomes other, so the event always carries a da_from value.
        if (TextUtils.isEmpty(fromSource)) {
            fromSource = "other";
        }
        statBuilder.put("da_from",fromSource);
        // Only main (1) and shortcut (3) splashes add launch and strategy details; slot 3 calls
        // updateCodeLaunch before isCodeLaunch is read.
        if (splashPosition == 1 || splashPosition == 3) {
            if (splashPosition == 3) {
                SplashAdManager.updateCodeLaunch();
            }
            statBuilder.
                    put("da_best_ad",
                            SplashAdLoader.getInstance().getBestSplash() == null ? "da_fail" : "da_success").
                    put("da_code_launch",SplashAdManager.isCodeLaunch() ? 1 : 2).
                    put("da_tag", AdStatisticUtil.INSTANCE.getSplashTag()).
                    put("da_strategy_type",StrategyHelper.INSTANCE.getStrategyType("splash"));
        }
        statBuilder.
                put("da_ui_event_name","onCreate").
                send("da_ui_activity_event");
        Log.d(TAG, "onCreate: splashPosition = " + splashPosition + ", " + insertPosition);
        // finishIfDone sees splashPosition -1 and calls finishWithType(-1), which does not touch
        // splashContainer, so this exit works before initViews has set the views.
        if (splashPosition == -1 && insertPosition == -1) {
            finishIfDone();
            return;
        }
        initViews();
        if ((splashPosition == 3) || (insertPosition == 3)) {
            AdNewConfigUtil.loadAdConfig();
        }
        // App (2) and shortcut (3) launches carry the target's game lib, user, game id and vp flag
        // for launchMainApp; for slot 2 the background stays hidden until an ad shows.
        if (splashPosition == 3 || splashPosition == 2
                || insertPosition == 3 || insertPosition == 2) {
            updateBgVisibility(false);
            gameLib = intent.getStringExtra(EXTRA_GAME_LIB);
            userId = intent.getIntExtra(EXTRA_USER, 0);
            gameId = intent.getStringExtra(EXTRA_GAME_ID);
            isVpMode = getIntent().getBooleanExtra(EXTRA_VP, false);
        }
        // Key prefix under which rememberSplashTime stores this slot's failure count and last show
        // time.
        splashKey = InitFactory.getPref("sl", splashPosition);
        if (splashPosition != -1) {
            // The slot mapping is used only for the statistics sent when an asynchronous load
            // returns.
            AdStatisticUtil.AD_POSITION position = AdStatisticUtil.AD_POSITION.MAIN;
            switch (splashPosition) {
                case 1 -> position = AdStatisticUtil.AD_POSITION.MAIN;
                case 2 -> position = AdStatisticUtil.AD_POSITION.APP;
                case 3 -> position = AdStatisticUtil.AD_POSITION.SHORT;
                case 4 -> position = AdStatisticUtil.AD_POSITION.HOME;
            }

            bestSplashAd = SplashAdLoader.getInstance().getBestSplash();
            bestParallelAd = SplashAdLoader.getInstance().getBestParallelAdBean();
            Log.d(TAG, "onCreate: bestSplash = " + bestSplashAd + ", bestParallelAdBean = " + bestParallelAd);
            // A splash already loaded by SplashAdLoader is shown through post, after the ad
            // container has been laid out; otherwise one is loaded now and onSplashAdLoaded shows
            // it.
            if (bestSplashAd != null) {
                SplashAdLoader.getInstance().setCallback(adCallback);
                adContainer.post(this::showSplashAd);
            } else {
                AdStatisticUtil.AD_POSITION fPosition = position;
                SplashAdLoader.getInstance().loadSplash(appContext, splashPosition, ad -> onSplashAdLoaded(fPosition, ad));
            }
        }
        // Sets up the interstitial for any start that has an interstitial position, with or
        // without a splash.
        dealInterstitialAvd(this);
    }

    /**
     * Registered with HomeWatcher in onCreate and removed in release. With either position set it
     * reports the Home or Recents press and finishes at once; isHomePressed is set in every case
     * for the handler's away checks.
     */
    private void onHomeOrRecent() {
        Log.d(TAG, "User click home or recent");
        if (splashPosition != -1 || insertPosition != -1) {
            BiEventBuilder statBuilder= BiEventBuilder.create().put("da_activity",getUiName()).put("da_splash_pos",splashPosition).put("da_insert_pos",insertPosition);
            if (splashPosition != -1) {
                String tag = AdStatisticUtil.INSTANCE.getSplashTag();
                if (!TextUtils.isEmpty(tag)) {
                    statBuilder.put("da_tag",tag).put("da_strategy_type",StrategyHelper.INSTANCE.getStrategyType("splash"));
                }
            }
            if (splashPosition == 1 || splashPosition == 3) {
                statBuilder.put("da_code_launch",SplashAdManager.isCodeLaunch() ? 1 : 2);
                if (splashPosition == 1){
                    statBuilder.put("da_best_ad",((SplashAdLoader.getInstance().getBestSplash() == null) ? "da_fail" : "da_success")).put("da_ad_has_show",(adLoaded ? 1 : 0));
                }
            }
            statBuilder.send("da_ui_home");
            statBuilder.
                    put("da_ui_event_name","HomeClick").
                    send("da_ui_activity_event");
            Log.d(TAG, "finish001");
            if (insertPosition != -1) {
                // Lets the interstitial manager handle its ad through handleJumpAd before the
                // screen finishes.
                isInterstitialClosed();
            }
            finish();
            SplashAdManager.getInstance().setSplashShowing(false);
        }

        isHomePressed = true;
        overridePendingTransition(0, 0);
    }

    /**
     * Posted from onCreate and skipped when the screen is already finishing. A false from
     * showSplash is treated as a dismiss, and handleLoadSuccess then checks for platform 50, which
     * ends the splash at once.
     */
    private void showSplashAd() {
        if (isFinishing()) {
            return;
        }
        adLoaded = true;
        updateBgVisibility(true);
        if (!SplashAdLoader.getInstance().showSplash(this, adContainer)) {
            handleDismiss();
        }
        if (bestSplashAd != null) {
            handleLoadSuccess();
        }
    }

    /**
     * Load callback: a null ad is reported with code 5 when a splash tag exists and then handled
     * as a dismiss; a loaded ad is reported with code 2, bound to this activity and shown.
     */
    private void onSplashAdLoaded(AdStatisticUtil.AD_POSITION position, SplashAvd ad) {
        Log.d(TAG, "onCreate: call ad: " + ad + ", " + AdStatisticUtil.INSTANCE.getSplashTag());
        bestSplashAd = ad;
        if (ad != null) {
            bestParallelAd = SplashAdLoader.getInstance().getBestParallelAdBean();
            AdStatisticUtil.uploadSplashAction(appContext, position, AdStatisticUtil.INSTANCE.getSplashTag(),
                    2);
        } else if (!TextUtils.isEmpty(AdStatisticUtil.INSTANCE.getSplashTag())) {
            AdStatisticUtil.uploadSplashAction(appContext, position,
                    AdStatisticUtil.INSTANCE.getSplashTag(), 5);
        }
        // The statistics above are sent even when the screen is already finishing; only the
        // display steps are skipped.
        if (isFinishing()) {
            return;
        }
        updateBgVisibility(true);
        if (ad != null) {
            SplashAdLoader.getInstance().setCallback(adCallback);
            ad.setContext(SplashActivity.this);
            if (!SplashAdLoader.getInstance().showSplash(this, adContainer)) {
                handleDismiss();
            }
            if (ad != null) {
                adLoaded = true;
                handleLoadSuccess();
            }
        } else {
            handleDismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when a running instance receives a new start; it clears stopped, reports the event,
        // and for a shortcut interstitial (3) tries to close once the splash has ended.
        super.onNewIntent(intent);
        LogUtil.log(TAG, "onNewIntent: splashPosition = " + splashPosition + ", mInsertPosition = " + insertPosition);
        stopped = false;
        BiEventBuilder statBuilder= BiEventBuilder.create().put("da_activity",getUiName()).put("da_splash_pos",splashPosition).put("da_insert_pos",insertPosition);
        if (splashPosition != -1) {
            String tag = AdStatisticUtil.INSTANCE.getSplashTag();
            if (!TextUtils.isEmpty(tag)) {
                statBuilder.put("da_tag",tag).put("da_strategy_type",StrategyHelper.INSTANCE.getStrategyType("splash"));
            }
        }
        if (splashPosition == 1 || splashPosition == 3) {
            statBuilder.put("da_code_launch",SplashAdManager.isCodeLaunch() ? 1 : 2);
            if (splashPosition == 1){
                statBuilder.put("da_best_ad",((SplashAdLoader.getInstance().getCachedSplash() == null) ? "da_fail" : "da_success")).put("da_ad_has_show",(adLoaded ? 1 : 0));
            }
        }
        statBuilder.send("da_ui_onnewintent");
        statBuilder.
                put("da_ui_event_name","onNewIntent").
                send("da_ui_activity_event");
        if (insertPosition == 3) {
            finishIfDone();
        }
    }

    /**
     * Acts only for app (2) or home (4) slots: in for-result mode the whole root view is shown or
     * removed, otherwise only its background drawable is set or cleared.
     */
    private void updateBgVisibility(boolean isShow) {
        Log.d(TAG, "checkAppBgShow: " + isShow + ", " + splashPosition + ", " + insertPosition);
        if (splashPosition == 2 || insertPosition == 2 || splashPosition == 4 || insertPosition == 4) {
            if (UiConfig.isForResult()) {
                rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            } else {
                rootView.setBackgroundResource(isShow ? com.welrilio.wfx.R.drawable.vm6 : 0);
            }
        }
    }

    /**
     * Returns handleJumpAd's result for the manager's best interstitial, or false with no manager;
     * the callers finish only when it returns false.
     */
    private boolean isInterstitialClosed() {
        boolean isClose = interstitialManager != null && interstitialManager.handleJumpAd(interstitialManager.getBestInterstitial());
        Log.d(TAG, "handleInterstitialJumpAd: isClose = " + isClose);
        return isClose;
    }

    /**
     * Does nothing without an interstitial position. With no splash, setShowDirectly(true) is set
     * before load. The listener turns the interstitial's lifecycle into this screen's flags and
     * finish calls; onFinish and onDestroy check destroyed first.
     */
    private void dealInterstitialAvd(Activity context) {
        Log.d(TAG, "dealInterstitialAvd: " + insertPosition);
        if (insertPosition == -1) {
            return;
        }

        interstitialManager = new InterstitialAdManager();
        if (splashPosition == -1) {
            interstitialManager.setShowDirectly(true);
        }
        interstitialManager.setListener(new InterstitialAdManager.Listener() {

            @Override
            public void onFinish() {
                Log.d(TAG, "onCreate: interstitialAdManager finish, mSplashDone = " + splashDone + ", splashPosition = " + splashPosition);
                if (destroyed) {
                    return;
                }
                // Without a splash, or after it ended, the interstitial's end closes the screen;
                // otherwise the splash's own end does it.
                if (splashPosition == -1 || splashDone) {
                    finishIfDone();
                }
            }

            @Override
            public void onResume(Activity activity) {
                Log.d(TAG, "onResume: interstitialAdManager resume");
                // The interstitial's own screen resuming counts as the user coming back, so the
                // same resume handling runs.
                resumeSplashAd();
            }

            @Override
            public void onPause(Activity activity) {
                Log.d(TAG, "onPause: interstitialAdManager pause");
                paused = true;
            }

            @Override
            public void onStop(Activity activity, int adPlat) {
                Log.d(TAG, "onStop: interstitialAdManager adPlat = " + adPlat + ", interstitialAdHasClicked = " + interstitialClicked);
                stopped = true;
            }

            @Override
            public void onDestroy(Activity activity) {
                Log.d(TAG, "onDestory: interstitialAdManager destory");
                activity.getComponentName().getClassName();
                stopped = false;
                if (destroyed){
                    return;
                }
                // The pending interstitial timeout is dropped and finishIfDone runs 100 ms later
                // instead.
                handler.removeMessages(MSG_INTERSTITIAL_TIME_OUT);
                handler.postDelayed(this::finishFromCallback, 100);
            }

            private void finishFromCallback() {
                finishIfDone();
            }

            @Override
            public void onAdShow(ParallelAdBean parallelAdBean, InterstitialAvd interstitialAvd) {
                Log.d(TAG, "onAdShow: interstitialAdManager show: " + insertPosition
                        + ", splashPosition = " + splashPosition + ", mSplashDone = " + splashDone
                        + ", bestInsertAd = " + interstitialAvd
                        + ", bestParallelAdBean = " + parallelAdBean);
                if (isFinishing()) {
                    return;
                }
                // The home slot hides the background only once an ad is present; other slots show
                // it as the interstitial appears.
                if(insertPosition == 4){
                    if(interstitialAvd != null){
                        updateBgVisibility(false);
                    }
                }else{
                    updateBgVisibility(true);
                }

                // A missing bean or ad leaves nothing to show, so the screen closes when no splash
                // is still pending.
                if (parallelAdBean == null || interstitialAvd == null) {
                    if (splashPosition == -1 || splashDone) {
                        finishIfDone();
                    }
                }
            }

            @Override
            public void onAdClick(int plat, String adId) {
                Log.d(TAG, "onAdClick: interstitialAdManager click: " + plat + ", adId = " + adId);
                interstitialClicked = true;
            }

            @Override
            public void onStartTiming() {
                // Starts the interstitial timeout using the manager's show time in milliseconds; a
                // value of 0 starts none.
                long showInsertTime = interstitialManager.getShowInsertTime();
                if (showInsertTime != 0) {
                    handler.sendEmptyMessageDelayed(MSG_INTERSTITIAL_TIME_OUT, showInsertTime);
                }
            }

            @Override
            public void onClickToPay() {
                clickedToPay = true;
            }
        });
        interstitialManager.load(context, insertPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the shared resume logic, then forwards the resume to the interstitial manager and
        // the shake manager.
        resumeSplashAd();
        if (interstitialManager != null) {
            interstitialManager.onResume();
        }
        AdShakeManager.getInstance(appContext).resume();
    }

    /**
     * Shared by onResume and the interstitial's resume callback. A dismiss that arrived while
     * paused is replayed now with the pay flag cleared; otherwise both splash references are
     * resumed and the 300 ms check is queued, which onPause cancels if the screen leaves again
     * first.
     */
    private void resumeSplashAd() {
        Log.d(TAG, "onResume: adHasClicked = " + adClicked + ", mHasHandleAdDismiss " + dismissHandled
                + ", mSplashDone = " + splashDone);
        paused = false;
        stopped = false;
        if (dismissHandled && !splashDone) {
            clickedToPay = false;
            handleDismiss();
        } else {
            if (bestSplashAd != null) {
                bestSplashAd.onResume();
            }
            if (SplashAdLoader.getInstance() != null && SplashAdLoader.getInstance().getBestSplash() != null) {
                SplashAdLoader.getInstance().getBestSplash().onResume();
            }
            handler.sendEmptyMessageDelayed(MSG_RESUME_START_APP, 300);
        }
    }

    /**
     * Click handler for the pay buttons set up here: it flags clickedToPay, reports the click when
     * an ad is tracked, and opens the no-ad pay screen, tagged shortcut for shortcut slots; on
     * return the resume check tests whether the user became VIP.
     */
    private void onAdClick(View view) {
        clickedToPay = true;
        if (adStatBean != null) {
            SplashAdManager.getInstance().reportEvent(adStatBean, "da_ad_event_click");
        }
        Intent intent = GameUtil.getNoAdPayIntent(SplashActivity.this);
        if(splashPosition == 3 || insertPosition == 3){
            intent.putExtra(EXTRA_FROM,"shortcut");
        }
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Marks paused, which holds back the countdown end and handleDismiss, and cancels a queued
        // resume check so it runs only after a resume that lasts 300 ms.
        super.onPause();
        LogUtil.log(TAG, "onPause: adHasClicked = " + adClicked);
        AdShakeManager.getInstance(appContext).pause();
        handler.removeMessages(MSG_RESUME_START_APP);
        paused = true;
        if (bestSplashAd != null) {
            bestSplashAd.onPause();
        }
        if (interstitialManager != null) {
            interstitialManager.onPause();
        }
        if (SplashAdLoader.getInstance() != null && SplashAdLoader.getInstance().getBestSplash() != null) {
            SplashAdLoader.getInstance().getBestSplash().onPause();
        }
    }

    /**
     * Returns -1 when no splash is loaded, so tests against platform codes such as 50 or 68 do not
     * match.
     */
    private int getBestAdPlatform() {
        int adPlat = SplashAdLoader.getInstance() == null || SplashAdLoader.getInstance().getBestSplash() == null ?
                -1 : SplashAdLoader.getInstance().getBestSplash().getAd_source();
        Log.d(TAG, "getBestAdPlat: adSource=" + adPlat);
        return adPlat;
    }

    /**
     * Returns -1 when there is no manager or no chosen interstitial.
     */
    private int getBestInterstitialPlatform() {
        ParallelAdBean parallelAdBean = interstitialManager == null ?
                null : interstitialManager.getBestParallelAdBean();
        int adPlat = parallelAdBean == null ?
                -1 : parallelAdBean.getAdPlat();
        Log.d(TAG, "getBestInterstitialAdPlat: adSource=" + adPlat);
        return adPlat;
    }

    @Override
    protected void onStop() {
        // Exceptions from super.onStop are caught and printed, so the flag updates below still
        // run.
        try{
            super.onStop();
        }catch (Exception e){
            e.printStackTrace();
        }
        // With a splash on platform 68 nothing is recorded. Otherwise stopped is set, except that
        // an interstitial on platform 31 counts only after a click or Home; stopped keeps
        // finishWithType from launching the shortcut target.
        if (getBestAdPlatform() != 68) {
            boolean ok = true;
            int bestInterporsterAdPlat = getBestInterstitialPlatform();
            if (insertPosition != -1
                    && bestInterporsterAdPlat == 31) {
                ok = adClicked || isHomePressed || interstitialClicked;
            }
            if (ok) {
                stopped = true;
            }
            Log.d(TAG, "onStop: " + bestInterporsterAdPlat);
            // With ad type 1 the main splash ran HomeAdChecker instead of finishing, so the screen
            // closes 200 ms after it stops.
            if (adPubConfig != null && adPubConfig.getAdType() == 1
                    && pendingMainLaunch) {
                ThreadUtil.postDelayed(SplashActivity.this::finishOnStop, 200);
            }
        }
    }

    private void finishOnStop() {
        Log.d(TAG, "onStop: hasStartMain finish");
        finish();
    }

    /**
     * Sets the skip label text and schedules the first tick one second out, replacing any pending
     * tick.
     */
    private void jumpTimeStart() {
        Log.d(TAG, "jumpTimeStart: " + countDown);
        if (skipTextView.getVisibility() == View.VISIBLE) {
            skipTextView.setText(getString(com.qq.e.R.string.skip_text));
        }
        handler.removeMessages(MSG_TIME_COUNT_DOWN);
        handler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1000L);
    }

    /**
     * Must run before finishWithType(4) or handleSplashResult, which use splashContainer,
     * skipTextView and adContainer without null checks.
     */
    private void initViews() {
        rootView = findViewById(com.welrilio.wfx.R.id.rl_root);
        skipTextView = findViewById(com.qq.e.R.id.tv_jump);
        skipTextView.setOnClickListener(this::onSkipClick);
        splashContainer = findViewById(com.welrilio.wfx.R.id.splash_container);
        splashContainer.setVisibility(View.VISIBLE);
        adContainer = findViewById(com.welrilio.wfx.R.id.adsRl);
        bottomView = findViewById(com.welrilio.wfx.R.id.splashBottomView);
        Log.d(TAG, "initView: ");
    }

    /**
     * Goes through the same path as an SDK dismiss with type 1, so the platform check and close
     * report apply.
     */
    private void onSkipClick(View view) {
        adCallback.onAdDismiss(1);
    }

    /**
     * Chooses the bottom area from the no-ad button config for this slot, looking up home (4) as
     * 8. Style 1 on slot 3 inflates the bottom button layout, style 2 uses a banner when
     * setupBannerAd accepts its slot, and every other case, including no config, inflates the
     * outside button. After a banner the logo, name and description lookups are skipped.
     */
    private void checkBottomView() {
        Log.d(TAG, "checkSplashBottomView: ");
        ToNoAdBtnBean bean = AdConfigUtil.getNoAdBtnBean(
                splashPosition == 4 ? 8 : splashPosition);
        noAdBtnBean = bean;
        if (bean != null) {
            int type = bean.getSplashPos();
            int style = noAdBtnBean.getBtnStyle();
            if (style == 1 && type == 3) {
                LayoutInflater.from(SplashActivity.this).inflate(com.welrilio.wfx.R.layout.o, bottomView);
                payButtonView = findViewById(com.welrilio.wfx.R.id.bottom_btn_ad_to_pay);
                setupPayButton(noAdBtnBean, payButtonView);
            } else if (style == 2 && setupBannerAd(bean)) {
                // the banner layout replaces the default bottom views
                return;
            } else {
                inflateOutsideButton();
            }
        } else {
            inflateOutsideButton();
        }
        logoView = findViewById(com.welrilio.wfx.R.id.iv_logo);
        appNameView = findViewById(com.welrilio.wfx.R.id.tv_app_name);
        descriptView = findViewById(com.welrilio.wfx.R.id.tv_descript);
    }

    /**
     * payButtonView now points at the outside button but is neither styled nor shown here;
     * handleSplashResult does that for style 1 on slot 2.
     */
    private void inflateOutsideButton() {
        LayoutInflater.from(SplashActivity.this).inflate(com.welrilio.wfx.R.layout.n, bottomView);
        payButtonView = findViewById(com.welrilio.wfx.R.id.outside_btn_ad_to_pay);
        bottomView.setGravity(Gravity.CENTER);
    }

    /**
     * Slot 2 inflates the first banner with a title, a 15 dp icon and a button with 18 dp corners;
     * slot 3 inflates the second banner with title, subtitle and an arrow that pulses when btnAct
     * is 2. Any other slot returns false and inflates nothing. getBannerStrColor must be a string
     * Color.parseColor accepts.
     */
    private boolean setupBannerAd(ToNoAdBtnBean bean) {
        int adpos = bean.getSplashPos();
        switch (adpos) {
            case 2 -> {
                LayoutInflater.from(SplashActivity.this).inflate(com.welrilio.wfx.R.layout.no_ad_banner_1, bottomView);
                payButtonView = findViewById(com.welrilio.wfx.R.id.bottom_btn_ad_to_pay);
                TextView payTitleView = findViewById(com.welrilio.wfx.R.id.banner_ad_to_pay_title);
                payTitleView.setText(bean.getBannerStr());
                payTitleView.setTextColor(Color.parseColor(bean.getBannerStrColor()));
                Drawable leftDrawable = appContext.getResources().getDrawable(com.welrilio.wfx.R.drawable.hb1);
                int drawableWidth = PixelUtil.dip2px(appContext, 15);
                leftDrawable.setBounds(0, 0, drawableWidth, drawableWidth);
                payTitleView.setCompoundDrawables(leftDrawable, null, null, null);
                setupPayButtonWithRadius(bean, payButtonView, 18);
            }
            case 3 -> {
                LayoutInflater.from(SplashActivity.this).inflate(com.welrilio.wfx.R.layout.no_ad_banner_2, bottomView);
                TextView payTitleView = findViewById(com.welrilio.wfx.R.id.banner_ad_to_pay_title);
                TextView paySubTitleView = findViewById(com.welrilio.wfx.R.id.banner_ad_to_pay_sub_title);
                // This local payButtonView shadows the field, so for slot 3 the field keeps its
                // earlier value and the banner itself takes the clicks.
                View payButtonView = findViewById(com.welrilio.wfx.R.id.banner_ad_to_pay_arrow);
                View arrowView = findViewById(com.welrilio.wfx.R.id.banner_arrow);
                payButtonView.setBackground(AdToPayUtil.getWhiteArrowDrawable(appContext));
                arrowView.setBackground(AdToPayUtil.getBtnServerDrawable(bean, PixelUtil.dip2px(appContext, 19), 1));
                payTitleView.setText(bean.getBannerStr());
                paySubTitleView.setText(bean.getBannerStrSub());
                payTitleView.setTextColor(Color.parseColor(bean.getBannerStrColor()));
                paySubTitleView.setTextColor(Color.parseColor(bean.getBannerStrColor()));
                if (bean.getBtnAct() == 2) {
                    AdToPayUtil.scaleAnimation(arrowView);
                }
            }
            default -> {
                return false;
            }
        }
        bottomView.setGravity(Gravity.CENTER);
        // The whole banner opens the pay screen; its 12 dp background is a left-to-right gradient
        // when both colors are set, a solid color with only the start color, and unfilled
        // otherwise.
        View bannerView = findViewById(com.welrilio.wfx.R.id.banner_ad_to_pay);
        if (bannerView != null) {
            bannerView.setOnClickListener(SplashActivity.this::onAdClick);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(PixelUtil.dip2px(appContext, 12));
            //判断背景时渐变还是纯色
            if (!TextUtils.isEmpty(bean.getBannerColor()) && !TextUtils.isEmpty(bean.getBannerColorEnd())) {
                int[] colors = new int[]{Color.parseColor(bean.getBannerColor()),
                        Color.parseColor(bean.getBannerColorEnd())};
                drawable.setColors(colors);
                drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            } else if (!TextUtils.isEmpty(bean.getBannerColor())) {
                drawable.setColor(Color.parseColor(bean.getBannerColor()));
            }
            bannerView.setBackground(drawable);
        }
        return true;
    }

    /**
     * Stops the countdown either way. While paused the end is only recorded in dismissHandled so
     * resumeSplashAd can replay it on return; otherwise the splash ends now.
     */
    private void handleDismiss() {
        Log.d(TAG, "handleSplashDismiss: " + paused);
        handler.removeMessages(MSG_TIME_COUNT_DOWN);
        if (!paused) {
            finishWithType(4);
            dismissHandled = false;
        } else {
            dismissHandled = true;
        }
    }

    /**
     * Dispatches splash events by type code. The map must carry adPlat as an integer;
     * String.valueOf of a missing entry yields "null", which parseInt rejects with
     * NumberFormatException.
     */
    private void handleSplashResult(int type, Map<String, Object> map) {
        LogUtil.log(TAG, "handleSplashResult: " + type + ", " + map);
        int adPlat = Integer.parseInt(String.valueOf(map.get("adPlat")));
        String adid = String.valueOf(map.get("adId"));
        String tag = String.valueOf(map.get("tag"));
        String priceObj = String.valueOf(map.get("price"));
        String priceOPObj = String.valueOf(map.get("price_param"));
        String winPriceObj = String.valueOf(map.get("win_price"));
        LogUtil.log(TAG, "handleSplashResult: " + adPlat + ", " + adid + ", " + type +
                ", tag = " + tag + ", priceObj = " + priceObj + ", winPrice = " + winPriceObj +
                ", pricePObj = " + priceOPObj);
        // Price choice: a win_price of digits only wins; otherwise price, and if that is empty or
        // the text "null" from a missing entry, price_param. Example: win_price "120" gives "120";
        // with neither win_price nor price, price_param is used.
        if (!TextUtils.isEmpty(winPriceObj) && TextUtils.isDigitsOnly(winPriceObj)) {
            priceObj = winPriceObj;
        }
        if (TextUtils.isEmpty(priceObj) || priceObj.equalsIgnoreCase("null")) {
            priceObj = priceOPObj;
        }
        if (type == 1004) {
            LogUtil.log(TAG, "handleSplashResult: price = " + priceObj);
        }
        // platforms from 1000 on are server-to-server ones
        if (adPlat >= 1000) {
            Log.d(TAG, "handleSplashResult: s2s = " + bestParallelAd);
            // Reported on a worker thread; reportAdResult reads bestParallelAd, which must be set
            // by then.
            ThreadUtil.execute(() -> SplashActivity.this.reportAdResult(type, map));
        }

        boolean showBtnAdToPay = false;
        switch (type) {
            // 1001 reaches handleLoadSuccess, which ends the splash only for platform 50; 1002 and
            // 1003 end it at once.
            case 1001 -> handleLoadSuccess();
            case 1002, 1003 ->
                    finishWithType(4);
            // The splash is on screen: build the bottom area, create adStatBean for later reports,
            // decide whether a pay button counts as shown, record the show time and start the
            // countdown.
            case 1004 -> {
                exposureWaiting = false;
                checkBottomView();
                if (adPlat == 100) {
                    skipTextView.setVisibility(View.VISIBLE);
                }
                adStatBean = new AdStatBean(splashPosition, adPlat, adid, priceObj, tag);
                if (noAdBtnBean != null) {
                    int adpos = noAdBtnBean.getSplashPos();
                    int style = noAdBtnBean.getBtnStyle();
                    adStatBean.setBtnStyle(style);
                    if (style == 1 && adpos == 2) {
                        // show_jump counts as true when absent. Platform 31 without its own skip
                        // view, or platform 100, gets this screen's skip label and the outside pay
                        // button; hasSkipButton then sets the countdown to AdConstants.COUNT_DOWN
                        // and makes its end send close reports.
                        boolean hasJumpView = map.get("show_jump") == null || ((boolean) map.get("show_jump"));
                        if (adPlat == 31 && !hasJumpView || adPlat == 100) {
                            skipTextView.setVisibility(View.VISIBLE);
                            payButtonView.setVisibility(View.VISIBLE);
                            setupPayButton(noAdBtnBean, payButtonView);
                            hasSkipButton = true;
                            showBtnAdToPay = true;
                        } else if (adPlat == 17 || adPlat == 93) {
                            // Platforms 17 and 93 wait for event 1006, when the ad's skip text can
                            // be located on screen.
                            exposureWaiting = true;
                        } else {
                            // Other platforms get the pay button inside the ad view when the event
                            // supplies one; without it no show is reported.
                            ViewGroup adView = map.get("adView") == null ? null : (ViewGroup) map.get("adView");
                            Log.d(TAG, "handleSplashStatistic: noAdBtnBean=" + noAdBtnBean + ", " + adView);
                            if (adView == null) {
                                showBtnAdToPay = false;
                            } else {
                                TextView button = adView.findViewById(com.qq.e.R.id.btn_ad_to_pay);
                                setupPayButton(noAdBtnBean, button);
                                showBtnAdToPay = true;
                            }
                        }
                    } else if (adpos == 3 || (style == 2 && adpos != 1)) {
                        showBtnAdToPay = true;
                    }
                }
                // Recording the show time here also resets the slot's failure count before the
                // countdown starts.
                rememberSplashTime();
                updateBottomViews();
                initCountdown();
                adHasShown = true;
                if (DebugSwitch.isAdDebugEnabled(appContext)) {
                    ToastUtil.showToast(appContext, "开屏-平台:" + adPlat + ", Id:" + adid + ", tag: " + tag
                            +", "+ StrategyHelper.INSTANCE.getStrategyType("splash")
                            + ", price = " + priceObj);
                }
            }
            // Only the first click on this screen reaches JDAdAwakeStatisticUtil.click; adClicked
            // then holds back the countdown end and ignored dismisses until the resume check
            // clears it.
            case 1005 -> {
                if (!adClicked) {
                    JDAdAwakeStatisticUtil.INSTANCE.click(this, adPlat, adid);
                }
                adClicked = true;
            }
            // Acts only if 1004 set exposureWaiting for platform 17 or 93; the pay button is
            // placed beside the ad's skip text when that text has a positive x, and styled either
            // way.
            case 1006 -> {
                if (noAdBtnBean != null && exposureWaiting &&
                        (adPlat == 17 || adPlat == 93)) {
                    showBtnAdToPay = true;
                    ViewGroup adView = map.get("adView") == null ? null : (ViewGroup) map.get("adView");
                    if (adView != null) {
                        TextView textView = findSkipTextView(adView);
                        if (textView != null) {
                            int[] location = new int[2];
                            textView.getLocationInWindow(location);
                            if (location[0] > 0) {
                                Log.d(TAG, "ACTION_AD_EXPOSURE handleSplashResult: location=" +
                                        Arrays.toString(location) + ", " + textView.getWidth() + ", " + PixelUtil.getScreenWidth(appContext));
                                payButtonView.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) payButtonView.getLayoutParams();
                                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                                // Right-aligned with a margin of screen width minus the skip
                                // text's x plus 40 px. Example: on a 1080 px screen with the skip
                                // text at x 900, the margin is 220 px, so the button ends 40 px
                                // left of that text.
                                params.rightMargin = PixelUtil.getScreenWidth(appContext) - location[0] + 40;
                                params.topMargin = location[1];
                            }
                        }
                        Log.d(TAG, "ACTION_AD_EXPOSURE handleSplashStatistic: textView=" + textView);
                    }
                    setupPayButton(noAdBtnBean, payButtonView);
                }
            }
        }

        LogUtil.log(TAG, "handleSplashResult: showBtnAdToPay=" + showBtnAdToPay);
        // The show report is posted 100 ms later through ThreadUtil and uses the adStatBean
        // created for event 1004.
        if (showBtnAdToPay) {
            ThreadUtil.postDelayed(SplashActivity.this::reportAdShow, 100);
        }
    }

    private void reportAdResult(int type, Map map) {
        // Passes the event to the server-to-server reporting together with the slot and the
        // parallel bean's is_now value.
        SplashAdManager.getInstance().reportS2sResult(this, type, map, splashPosition, bestParallelAd.getIs_now());
    }

    private void reportAdShow() {
        SplashAdManager.getInstance().reportEvent(adStatBean, "da_ad_event_show");
    }

    private boolean exposureWaiting;

    /**
     * Pay buttons default to 12 dp corners; the slot 2 banner passes 18 instead.
     */
    private void setupPayButton(ToNoAdBtnBean bean, TextView button) {
        setupPayButtonWithRadius(bean, button, 12);
    }

    /**
     * Does nothing when either argument is null. Otherwise it shows the button with the configured
     * text, a rounded background (gradient with both colors, solid with one, unfilled with none),
     * an optional text color, the pay click handler and, for btnAct 2, a scale animation.
     */
    private void setupPayButtonWithRadius(ToNoAdBtnBean bean, TextView button, int radius) {
        if (bean != null && button != null) {
            Log.d(TAG, "setBtnAdToPay: " + button + ", " + bean);
            button.setVisibility(View.VISIBLE);
            button.setText(bean.getBtnStr());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(PixelUtil.dip2px(appContext, radius));
            //判断背景时渐变还是纯色
            if (!TextUtils.isEmpty(bean.getBtnColor()) && !TextUtils.isEmpty(bean.getBtnColorEnd())) {
                int[] colors = new int[]{Color.parseColor(bean.getBtnColor()),
                        Color.parseColor(bean.getBtnColorEnd())};
                drawable.setColors(colors);
                drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            } else if (!TextUtils.isEmpty(bean.getBtnColor())) {
                drawable.setColor(Color.parseColor(bean.getBtnColor()));
            }
            button.setBackground(drawable);
            if (!TextUtils.isEmpty(bean.getStrColor())) {
                button.setTextColor(Color.parseColor(bean.getStrColor()));
            }
            button.setOnClickListener(SplashActivity.this::onAdClick);
            if (bean.getBtnAct() == 2) {
                AdToPayUtil.scaleAnimation(button);
            }
        }
    }

    /**
     * Depth-first search of the ad view: a nested group is searched before later siblings, and the
     * first plain TextView whose text contains the skip label is returned; null when none matches.
     */
    private TextView findSkipTextView(ViewGroup adView) {
        TextView result = null;
        for (int index = 0; index < adView.getChildCount(); index++) {
            View child = adView.getChildAt(index);
            Log.d(TAG, "findTextViewWithSkipText: child=" + child);
            if (child instanceof ViewGroup) {
                result = findSkipTextView((ViewGroup) child);
                if (result != null) {
                    break;
                }
            } else if (child instanceof TextView) {
                String text = ((TextView) child).getText().toString();
                if (text.contains("跳过")) {
                    result = (TextView) child;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Platform 50 records the show time and ends the splash as soon as loading succeeds, without
     * the countdown.
     */
    private void handleLoadSuccess() {
        Log.d(TAG, "handleLoadAdSuccess: ");
        if (getBestAdPlatform() == 50) {
            Log.d(TAG, "xiaomi ad");
            rememberSplashTime();
            finishWithType(4);
        }
    }

    /**
     * Resets this slot's failure count and stores the show time under splashKey, then writes the
     * same time under two per-slot keys in a second file. Example: slot 1 writes lasttime and
     * main_splash_lasttime; slot 3 shortcut_lasttime and shortcut_splash_lasttime; slot 2
     * icon_lasttime and shortcut_splash_lasttime.
     */
    private void rememberSplashTime() {
        LogUtil.log(TAG, "rememberSplashTime: " + splashKey);
        prefs.edit().putInt(splashKey + "failedcount", 0).apply();
        prefs.edit().putLong(splashKey + "lasttime", System.currentTimeMillis()).apply();

        SharedPreferences preferences = ContextProvider.getContext().getSharedPreferences("adSwitcherTime", 0);
        long curTime = System.currentTimeMillis();
        String lastTimeKey = "lasttime";
        String splashKeyKey = "shortcut_splash_lasttime";
        if (splashPosition == 1) {
            splashKeyKey = "main_splash_lasttime";
        } else if (splashPosition == 2) {
            lastTimeKey = "icon_lasttime";
        } else if (splashPosition == 3) {
            lastTimeKey = "shortcut_lasttime";
        } else if (splashPosition == 4) {
            lastTimeKey = "home_lasttime";
            splashKeyKey = "home_splash_lasttime";
        }
        Log.d(TAG, "rememberSplashTime: lastTimeKey = " + lastTimeKey + ", " + splashPosition);
        preferences.edit().putLong(lastTimeKey, curTime).apply();
        preferences.edit().putLong(splashKeyKey, curTime).apply();
    }

    /**
     * Used by the interstitial paths: it ends the flow with type -1 only when there is no splash
     * or the splash has already ended.
     */
    private void finishIfDone() {
        LogUtil.log(TAG, "finishSelf: mSplashDone = " + splashDone + ", splashPosition = " + splashPosition);
        if (splashPosition == -1 || splashDone) {
            finishWithType(-1);
        }
    }

    /**
     * Set once the shortcut target is started, so later calls to finishWithType do not start it
     * again.
     */
    private boolean toLaunchApp;

    /**
     * Callers pass 4 when the splash ends and -1 from finishIfDone. Type 4 hides the splash, marks
     * it done and frees it; both types then route by slot to finishing, the next handler or the
     * shortcut launch, and end with a fallback finish 200 ms later.
     */
    private void finishWithType(int type) {
        LogUtil.log(TAG, "finishSelf: adHasClicked = " + adClicked + ", toLaunchApp = "
                + toLaunchApp + ", hasOnPause = " + paused + ", splashPosition = "
                + splashPosition + ", mInsertPosition = " + insertPosition + ", mSplashDone = "
                + splashDone + ", adType = " + type);
        if (type == 4) {
            splashContainer.setVisibility(View.GONE);
        }
        // A later type-4 end, when both a splash and an interstitial are set and the splash
        // already ended, stops here after hiding the container.
        if (type == 4 && splashPosition != -1
                && insertPosition != -1 && splashDone) {
            return;
        }
        if (type == 4) {
            // destroyKlevinIfNeeded runs 200 ms later and acts only when the splash platform is
            // 68.
            ThreadUtil.postDelayed(SplashActivity.this::destroyKlevinIfNeeded, 200);
        }
        if (splashPosition != -1) {
            if (type == 4) {
                splashDone = true;
                if (bestSplashAd != null) {
                    bestSplashAd.destory();
                }
                AdShakeManager.getInstance(appContext).destroy();
            }
        }
        // The main slot is checked first, so its branch wins even when an interstitial uses
        // another slot.
        if (splashPosition == 1) {
            Intent intent = getIntent();
            if (null == intent) {
                intent = new Intent();
            }
            // With ad type 1 HomeAdChecker handles the intent and pendingMainLaunch lets onStop
            // finish the screen; otherwise it finishes now.
            if (adPubConfig != null && adPubConfig.getAdType() == 1) {
                new HomeAdChecker().check(appContext, intent);
                pendingMainLaunch = true;
            } else {
                Log.d(TAG, "finish003");
                finish();
            }
        } else if (splashPosition == 2 || insertPosition == 2) {
            // A splash end with an interstitial in the same slot asks shouldContinueInsert first;
            // true keeps the screen open for the interstitial, whose listener later calls
            // finishIfDone with type -1, which skips this check.
            if (type != -1 &&
                    insertPosition == 2
                    && shouldContinueInsert()) {
                return;
            }
            updateBgVisibility(false);
            // The next handler is cleared before it is called, so it runs at most once even if
            // this path repeats.
            SplashAdManager.NextHandler callback = SplashAdManager.getInstance().getNextHandler();
            if (callback != null) {
                SplashAdManager.getInstance().setNextHandler(null);
                callback.handleNex();
            }
        } else if (splashPosition == 3 || insertPosition == 3) {
            if (type != -1
                    && insertPosition == 3 && shouldContinueInsert()) {
                return;
            }
            Log.d(TAG, "finishSelf: toLaunchApp=" + toLaunchApp + ", mHasStop=" + stopped);
            // toLaunchApp makes the launch happen once, and after onStop has set stopped the
            // launch is skipped.
            if (!toLaunchApp && !stopped) {
                toLaunchApp = true;
                launchMainApp();
            }
        }else if (splashPosition == 4 || insertPosition == 4) {
            updateBgVisibility(false);
            if (type != -1
                    && insertPosition == 4 && shouldContinueInsert()) {
                return;
            }
            finish();
        }
        SplashAdManager.getInstance().setSplashShowing(false);
        overridePendingTransition(0, 0);
        // Fallback finish for branches that did not finish themselves, such as slots 2 and 3 or
        // the main slot with ad type 1.
        handler.postDelayed(SplashActivity.this::finishIfAlive, 200);
    }

    private void destroyKlevinIfNeeded() {
        // Platform 68 also needs its separate splash activity closed, which destroyKlevinSplash
        // finds by class name.
        if (getBestAdPlatform() == 68) {
            destroyKlevinSplash();
        }
    }

    private void finishIfAlive() {
        // Skipped when an earlier step already finished the screen.
        if (!isFinishing()) {
            Log.d(TAG, "finish004");
            finish();
        }
    }

    /**
     * Returns true to keep the screen open for the interstitial. No splash, no manager or a VIP
     * user gives false; status 0 sets showDirectly and keeps open, status 1 shows a loaded
     * interstitial and releases the cache 5 s later, status 2 gives false, and any other status
     * keeps open. From finishWithType, splashDone is already true here, so status 1 without an
     * interstitial returns false.
     */
    private boolean shouldContinueInsert() {
        if (splashPosition == -1 || interstitialManager == null) {
            return false;
        }
        if (VipManager.isVip(appContext) || VipManager.isSuperVip(appContext)) {
            return false;
        }
        int status = interstitialManager.getInsertStrategyStatus();
        Log.d(TAG, "isContinueShowInsert: insertStrategyStatus = " + status);
        switch (status) {
            case 0 -> {
                if (interstitialManager != null) {
                    interstitialManager.setShowDirectly(true);
                }
            }
            case 1 -> {
                if (interstitialManager.getBestInterstitial() == null) {
                    return !splashDone;
                }
                ThreadUtil.postDelayed(SplashActivity::releaseInterstitialCache, 5000);
                interstitialManager.show(this);
            }
            case 2 -> {
                return false;
            }
        }
        return true;
    }

    private static void releaseInterstitialCache() {
        InterstitialCache.getInstance().release();
    }

    /**
     * In for-result mode it only sets RESULT_OK for the caller; otherwise it starts
     * ShortCutActivity with the user, game lib, game id and vp values read in onCreate.
     */
    private void launchMainApp() {
        Log.d(TAG, "toLaunchApp: " + userId + ", " + gameLib);
        if(UiConfig.isForResult()){
            setResult(Activity.RESULT_OK);
            return;
        }
        Intent homeIntent = new Intent(appContext, ShortCutActivity.class);
        homeIntent.putExtra(EXTRA_USER, userId);
        homeIntent.putExtra(EXTRA_GAME_LIB, gameLib);
        homeIntent.putExtra(EXTRA_GAME_ID, gameId);
        homeIntent.putExtra(EXTRA_VP, isVpMode);
        homeIntent.putExtra(EXTRA_FROM, "SplashActivity");
        startActivity(homeIntent);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: adHasShow = " + adHasShown + ", adHasClicked = " + adClicked + ", " + insertPosition);

        BiEventBuilder.create().put("da_activity",getUiName()).put("da_splash_pos",splashPosition).
                put("da_insert_pos",insertPosition).put("da_ui_event_name","onBackPressed").send("da_ui_activity_event");
        // Back is honoured only before an ad shows or after a click, and then only 15 s after
        // onCreate; Math.abs keeps a clock step backwards from unlocking it. Example: back at 10 s
        // before any ad is ignored, at 16 s it ends the splash. With an unclicked ad shown, back
        // does nothing.
        if (adClicked || !adHasShown) {
            if (Math.abs(System.currentTimeMillis() - startTime) < 15000) {
                Log.d(TAG, "onBackPressed: in 15s");
                return;
            }
            super.onBackPressed();
            finishWithType(4);
        }
    }

    @Deprecated
    @Override
    public void finish() {
        // Runs release immediately instead of waiting for onDestroy; the destroyed flag makes the
        // later onDestroy call return early.
        super.finish();
        Log.d(TAG, "finish: ");
        release();
    }

    private void initCountdown() {
        // hasSkipButton is set earlier in the same 1004 handling, so this choice sees it:
        // AdConstants.COUNT_DOWN with this screen's skip label, 7 seconds otherwise.
        countDown = AdConstants.COUNT_DOWN;
        if (!hasSkipButton){
            countDown = 7;
        }
        jumpTimeStart();
    }

    /**
     * Main (1) and home (4) slots show the app name and icon and hide the description; other slots
     * show the description. Each view is null-checked because checkBottomView may not have found
     * it.
     */
    private void updateBottomViews() {
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
        }
        if(splashPosition == 1 || splashPosition == 4){
            if (descriptView != null) {
                descriptView.setVisibility(View.GONE);
            }
            if(appNameView != null){
                appNameView.setText(com.qq.e.R.string.app_name);
            }
            if(logoView != null){
                logoView.setImageResource(com.welrilio.wfx.R.drawable.icon);
            }
        }else if (descriptView != null) {
            descriptView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: " + bestSplashAd);
        release();
    }

    /**
     * Runs once, guarded by destroyed: it clears the showing flag, unregisters the Home watcher,
     * frees the splash ad except on platform 50, drops every handler message, destroys the
     * interstitial manager and releases the loader.
     */
    private void release() {
        Log.d(TAG, "destroy: mHasDestroy=" + destroyed);
        if (destroyed) {
            return;
        }
        SplashAdManager.getInstance().setSplashShowing(false);
        destroyed = true;
        adLoaded = false;
        HomeWatcher.unregister(SplashActivity.this);
        if (bestSplashAd != null && getBestAdPlatform() != 50) {
            bestSplashAd.destory();
        }
        handler.removeCallbacksAndMessages(null);
        if (interstitialManager != null) {
            interstitialManager.destroy();
        }
        SplashAdLoader.getInstance().release();
    }

    /**
     * On API 28 and later, layoutInDisplayCutoutMode is set by reflection to 1, the Android
     * short-edges mode; a failure is printed and the setup continues. The decor view then requests
     * fullscreen with a stable layout drawn under the system bars, and on API 21 and later a
     * transparent status bar.
     */
    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            try {
                //for android 9
                Field declaredField = lp.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                declaredField.setAccessible(true);
                declaredField.set(lp, 1);
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((ViewGroup) getWindow().getDecorView()).setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Finishes the first activity in ActivityStack whose class name equals the fixed SDK class
     * name; it runs through destroyKlevinIfNeeded only for platform 68.
     */
    private void destroyKlevinSplash() {
        List<Activity> list = ActivityStack.getActivities();
        Log.d(TAG, "destroyKlevinSplash: " + list);
        for (Activity activity : list) {
            String name = activity.getComponentName().getClassName();
            Log.d(TAG, "destroyKlevinSplash: activity=" + name + ", " + activity);
            if (TextUtils.equals("com.tencent.klevin.ads.view.SplashAdActivity", name)) {
                activity.finish();
                break;
            }
        }
    }


    public static void enterSplashActivity(Activity context) {
        // Starts the main-slot splash (position 1, from main) with no transition; no interstitial
        // position is set, so only the splash runs.
        Log.d(TAG, "enterSplashActivity: loadSplash in Launcher and show in Main " + context);
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("position", 1);
        intent.putExtra(EXTRA_FROM, "main");
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    //首页广告唤起
    public static void pullHomeAd(Context context, Runnable interstitialRunnable) {
        // The default name is kept unless the caller implements UiNameBuilder; the class name is
        // used only when getUiName returned an empty value. Lookup errors are caught and printed,
        // and the return is still reported.
        String activityName = "未知";
        String url = null;
        try {
            if(context instanceof UiNameBuilder){
                UiNameBuilder uiNameBuilder = (UiNameBuilder) context;
                if(uiNameBuilder != null){
                    activityName = uiNameBuilder.getUiName();
                }
            }
            if(context instanceof UiUrlBuilder){
                UiUrlBuilder uiUrlBuilder = (UiUrlBuilder) context;
                if(uiUrlBuilder != null){
                    url = uiUrlBuilder.getUrl();
                }
            }
            if(TextUtils.isEmpty(activityName) && context instanceof Activity){
                activityName = ((Activity)context).getClass().getName();
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }

        LogUtil.log(TAG,"pullHomeAd: uiName = " + activityName + ", url = " + url);
        BiEventBuilder.create().put("da_activity",activityName).put("da_ui_event_name","homeBack").put("da_url",url).send("da_ui_activity_event");

        // Starts this screen for the home slot when the splash interval check passes, the
        // interstitial interval check passes, or both; the interstitial case runs
        // interstitialRunnable first. Nothing starts when both checks fail. A start failure is
        // caught, but the transition call casts context to Activity, so a non-Activity context
        // throws ClassCastException there.
        boolean shouldStart = false;
        Intent intent = new Intent(context, SplashActivity.class);
        boolean timeIsOk = SplashAdManager.getInstance().isTimeOk(context, 4);
        if(timeIsOk){
            intent.putExtra(EXTRA_POS, 4);
            shouldStart = true;
        }
        boolean interstialIsOk = InterstitialAdManager.isTimeOk(context, 4);
        if(interstialIsOk){
            if(interstitialRunnable != null){
                interstitialRunnable.run();
            }
            intent.putExtra(EXTRA_INSERT_POS, 4);
            shouldStart = true;
        }

        Log.d(TAG, "pullHomeAd: timeIsOk=" + timeIsOk + ", " + interstialIsOk);
        if(shouldStart){
            intent.putExtra(EXTRA_FROM, "home");
            try{
                context.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    @Override
    public String getUiName() {
        // The fixed screen name sent as da_activity with this screen's own events.
        return "开屏页面";
    }
}
