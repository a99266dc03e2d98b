/*
 * Receives event callbacks from one banner ad request, forwards them to a parent callback, reports
 * statistics, and drives the banner's display and its optional shake-hint animation. onHandle
 * routes every event onto the main thread and into handleAction. handleAction first maps the
 * action code to a parent callback code and an error type, then builds report payloads. For the
 * show event 102, it stores the ad in the host's per-page map and shows it through either the
 * polling layout or the AdManager proxy view. Shake settings from applyShakeConfig must be in
 * place before event 102, because initShake reads shakeEnabled and shakeBean at that point. A
 * main-looper Handler carries the delayed work (shake show and hide, a platform-show-failure
 * report that event 107 cancels, and an exposure recheck), and a window-focus listener on the
 * proxy view restarts or cancels those timers as focus changes.
 */
package com.android.app.content.avds.banner;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.bean.AdReportBiBaseBean;
import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.android.app.content.avds.AdStatistics.AdReportHelper.AdReportKeys;
import com.android.app.content.avds.cache.AdCacheUtil;
import com.android.app.content.avds.report.AdErrorReporter;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.content.avds.view.banner.VideoBannerRenderViewStyle1;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.AdClickHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ParamsBuilder;
import com.galtenor.kxqp.util.StringResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.CommonUtil.AppVersionUtil;
import com.galtenor.kxqp.network.NetworkUtil;
import com.example.bytedancebi.BiEventBuilder;
import com.google.android.material.button.MaterialButton;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.AdManager;
import com.welrilio.wfx.ads.launch.BannerProxyView;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.app.EventReporter;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.launch.AppStartup;
import com.welrilio.wfx.launch.AppToolsForUserUtil;
import com.welrilio.wfx.launch.CarouselElement;
import com.welrilio.wfx.launch.CleanupScheduler;
import com.welrilio.wfx.app.launch.DebugInfoUtil;
import com.welrilio.wfx.app.launch.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one ParallelAdBean on one page, so its flags (adClickedOnce,
 * showFailReported) and its timers apply to that ad only. The host BannerAdManager owns the
 * per-page CarouselElement map that this class fills in on show.
 */
public class BannerCallBack extends AvdCallBackImp {
    /**
     * Created in initShake during the show event and null before it; showShakeAnim,
     * startShakeMoveAnim and onCloseClicked read it without a null check, so they depend on show
     * having happened first.
     */
    ShakeViewHelper shakeHelper;
    Context context;
    ParallelAdBean parallelAd;
    private ShakeBean shakeBean;
    /**
     * Page index used as the key into bannerHost.getSdkAdMap() and as part of the load-time key in
     * getLoadDuration.
     */
    int page;
    NativeAvd nativeAvd;
    AvdParallelCallBack adCallBack;
    /**
     * AdManager singleton; its adRequest field is the proxy view that onAdLoaded shows ads in,
     * filled lazily by the constructor if still empty.
     */
    AdManager bannerProxyManager;
    /**
     * Set on the show event from the device id plus the current time, then reused so click and
     * platform-exposure reports carry the same id as the show report.
     */
    private String uniqueId;
    /**
     * Once true, later click events return early in handleAction, so only the first click of this
     * ad is reported.
     */
    boolean adClickedOnce = false;
    final int MSG_SHOW_SHAKE = 1;
    final int MSG_HIDE_SHAKE = 2;
    final int MSG_CHECK_FOCUS = 3;
    final int MSG_PLAT_SHOW_FAIL = 4;
    /**
     * Runs on the main looper so the delayed messages can touch views. Every delayed step is
     * re-armed with removeMessages before sendEmptyMessageDelayed, which keeps at most one pending
     * message per code.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 如果当前最佳广告与广告不是同一个 则取消操作
            ParallelAdBean topData = bannerHost.getBestParallelAd();
            if (topData != null) {
                LogUtil.d("BannerCallBack", "handleMessage: msg.what=" + msg.what + ", " + parallelAd.hashCode() + ", " + topData.hashCode());
                if ((msg.what == MSG_SHOW_SHAKE || msg.what == MSG_HIDE_SHAKE) && parallelAd.hashCode() != topData.hashCode()) {
                    // Also clears any other queued copies of the same code, so a stale shake for a
                    // replaced ad cannot fire later.
                    removeMessages(msg.what);
                    return;
                }
            }
            if (msg.what == MSG_SHOW_SHAKE) {
                showShakeAnim();
            } else if (msg.what == MSG_HIDE_SHAKE) {
                startShakeMoveAnim();
            } else if (msg.what == MSG_PLAT_SHOW_FAIL) {
                Log.d("BannerCallBack", "run: AD_PLAT_SHOW_FAIL " + showFailReported + ", " + bannerStats);
                // showFailReported is shared with event 107. Whichever of the failure timer or the
                // platform show callback comes first reports, and the other is ignored.
                if (showFailReported) {
                    return;
                }
                showFailReported = true;
                // bannerStats is the builder kept from the show event, so the failure report
                // resends the same fields with only the pull status and foreground flag
                // overwritten.
                if (bannerStats != null) {
                    bannerStats.put("da_ad_pull_status", "广告平台展示回调失败")
                        .put("da_ad_app_is_foreground", AppStartup.isForeground())
                        .send("da_ad_event_show");
                }
            } else if (msg.what == MSG_CHECK_FOCUS) {
                // Exposure recheck after the 10-second delay: sends type 110 on statsBuilder,
                // which holds the ad id and platform from the most recent handleAction call that
                // had non-null extra.
                if (AbTestSwitch.isExposureCheckEnabled() && statsBuilder != null) {
                    EventReporter reporter = statsBuilder.setType(110);
                    if (parallelAd.getIs_now()) {
                        reporter.send(context.getApplicationContext());
                    } else {
                        reporter.send(context.getApplicationContext());
                    }
                }
            }
        }
    };
    /**
     * Registered on bannerProxy by initShake. It is removed on close, when the proxy is no longer
     * visible, and when the shake moves to the corner, so focus changes stop re-arming timers
     * after those points.
     */
    private ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;
    /**
     * The view whose window focus gates shake and show-failure timing: the polling layout in
     * polling style, otherwise the AdManager proxy view. Null until initShake runs.
     */
    View bannerProxy;
    private final BannerAdManager bannerHost;
    /**
     * Set only by applyShakeConfig; stays false when no config matches, so no shake timers are
     * ever armed.
     */
    private boolean shakeEnabled;
    /**
     * Rebuilt with id 182 on every handleAction call that has non-null extra, carrying adId,
     * adPlat and requestPath; its type is set per use (102, 107, 110).
     */
    private EventReporter statsBuilder;
    /**
     * Show-event report builder, kept so the delayed MSG_PLAT_SHOW_FAIL handler can send a failure
     * variant of it.
     */
    private BiEventBuilder bannerStats;
    private boolean showFailReported;
    /**
     * Created once by showShakeAnim and then paused and restarted rather than recreated.
     */
    private ObjectAnimator shakeAnimator;
    /**
     * Incremented on each action 100 and only used in log output.
     */
    private int loadCount = 0;
    /**
     * Filled on the show event with price and tag; onCloseClicked reports only when it is set, and
     * the deeplink check on click receives it.
     */
    private AdReportBiBaseBean adStatInfo;
    /**
     * Read once from the host at construction and attached to every BI event this instance sends.
     */
    private final String strategyType;

    public BannerCallBack(Context context, ParallelAdBean parallelAd, AvdParallelCallBack adCallBack, int page, NativeAvd nativeAvd, BannerAdManager bannerHost) {
        // The host's root view becomes the shared proxy only when AdManager has none yet and the
        // root is a BannerProxyView. Otherwise adRequest may stay null, and onAdLoaded then shows
        // nothing.
        bannerProxyManager = AdManager.getInstance();
        if (bannerProxyManager.adRequest == null) {
            ViewGroup rootView = bannerHost.getRootView();
            if (rootView instanceof BannerProxyView) {
                bannerProxyManager.adRequest = (BannerProxyView) rootView;
            }
        }
        this.context = context;
        this.parallelAd = parallelAd;
        this.page = page;
        this.adCallBack = adCallBack;
        this.nativeAvd = nativeAvd;
        this.bannerHost = bannerHost;
        shakeEnabled = false;
        showFailReported = false;
        strategyType = bannerHost.getStrategyType();
    }

    /**
     * Chooses the first ShakeBean for this ad's platform whose pos list contains 7 and whose
     * checkShakeId accepts this ad id, then stops looking. It records shake parameters into extra
     * and stores the bean for the show-time timers. A missing platform entry leaves shakeEnabled
     * and shakeBean as they were.
     */
    public void applyShakeConfig(Map<Integer, List<ShakeBean>> shakeConfig, Map<String, Object> extra) {
        if (shakeConfig != null && shakeConfig.containsKey(parallelAd.getAdPlat())) {
            List<ShakeBean> shakeBeans = shakeConfig.get(parallelAd.getAdPlat());
            if (shakeBeans == null) {
                return;
            }
            for (ShakeBean shakeBean : shakeBeans) {
                if (shakeBean.getPos() != null && !shakeBean.getPos().isEmpty() && shakeBean.getPos().contains(7)) {
                    if (shakeBean.checkShakeId(parallelAd.getAdId())) {
                        //检查新用户
                        if (!AdConfigUtil.checkShakeForNewUser(shakeBean)) {
                            // Failing the new-user check stops the search entirely rather than
                            // trying later beans.
                            return;
                        }
                        if (shakeBean.getShakeType() == 1) {
                            // Type 1 uses a plain on/off flag: showShake 1 enables, any other
                            // value disables.
                            shakeEnabled = shakeBean.getShowShake() == 1;
                            extra.put("show_shake", shakeBean.getShowShake());
                        } else {
                            // Other types need an sk array of at least three entries; e.g. an
                            // array of length 2 or null leaves shake disabled while shake_range is
                            // still put into extra.
                            shakeEnabled = shakeBean.getSk() != null && shakeBean.getSk().length >= 3;
                            extra.put("shake_range", shakeBean.getSk());
                        }
                        // Platform 101 never shakes. The bean is still stored below, so the delay
                        // and length fields remain available.
                        if (parallelAd.getAdPlat() == 101) {
                            shakeEnabled = false;
                        }
                        this.shakeBean = shakeBean;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Non-polling show path: fills the element's text slots, wires the close button and
     * interaction tracking, then hands the element to the proxy view and AdManager.
     */
    public void onAdLoaded(ViewGroup view, CarouselElement carouselement) {
        if (carouselement == null) {
            Log.e("BannerCallBack", "onAdLoadedReal: carouselement of BannerCallBack is null");
            return;
        }
        LogUtil.d("BannerCallBack", "onAdLoadedReal: carouselement.ad_source:" + carouselement.getAd_source() + ", nativeAd = " + carouselement.nativeAd + ", carouselement.i:" + carouselement.requestOrder);
        // Clears the reported flag so this freshly loaded element can be reported again.
        carouselement.reported = false;
        final String anAnAction = StringResUtil.getString(context, R.string.ad_click_see);
        //查看
        String adActionText = anAnAction;
        // App-install ads get the download label; everything else keeps the "see" label read
        // above.
        if (carouselement.nativeAd != null && carouselement.nativeAd.isApp) {
            //下载
            adActionText = StringResUtil.getString(context, R.string.ad_click_download);
        }
        //设置文本信息
        if (carouselement.nativeAd != null) {
            // Slots 0 to 3 hold title, action label, body and ad logo; the action label falls back
            // to an empty string when the resource lookup returns null.
            carouselement.textArray.append(0, carouselement.nativeAd.getAd_title());
            carouselement.textArray.append(1, adActionText == null ? "" : adActionText);
            carouselement.textArray.append(2, carouselement.nativeAd != null ? carouselement.nativeAd.getAd_body() : "");
            //广告标识
            carouselement.textArray.append(3, carouselement.nativeAd.getAdLogo());
        }


        //容器判空
        if (view == null) {
            // With no container, only a log line is written: no close listener, no interaction
            // registration and no proxy display.
            Log.e("BannerCallBack", "onAdLoadedReal: view is null");
        } else {
            // 设置关闭监听
            setAdCloseClickListener(carouselement);
            //注册广告事件
            carouselement.nativeAd.registerForViewInteraction(carouselement.adView, null);

            // 开启广告轮播
            if (bannerProxyManager.adRequest != null) {
                //展示广告
                bannerProxyManager.adRequest.showAd(carouselement);
                // showAd runs before loadAd, so the proxy already displays this element when
                // AdManager processes it.
                bannerProxyManager.loadAd(context, carouselement);
                LogUtil.d("BannerCallBack", "onAdLoadedReal: carouselement:" + carouselement.nativeAd.getAd_title());
            }
        }
    }

    /**
     * Wires the close action for the element's adView, which must contain close_ad and ad_but
     * views. Depending on A/B switches, close is either folded into the ad_but text as a trailing
     * icon, or shown as the separate close_ad view.
     */
    public void setAdCloseClickListener(CarouselElement carouselement) {
        View itemView = carouselement.adView;
        Log.d("BannerCallBack", "setAdCloseClickListener: " + itemView);
        View close = itemView.findViewById(com.qq.e.R.id.close_ad);
        View.OnClickListener listener = v -> onCloseClicked(carouselement, v);
        // 调整底部文字和关闭的图片
        if (AbTestSwitch.isExposureCheckEnabled() || AbTestSwitch.isCloseInButton()) {
            // In this layout the separate close view is hidden and ad_but itself becomes the close
            // control.
            close.setVisibility(View.GONE);
            //关闭
            TextView tv = itemView.findViewById(com.qq.e.R.id.ad_but);
            //调整大小
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            lp.rightMargin = DensityUtil.dp2px(context, 3);
            int leftPadding = DensityUtil.dp2px(context, 4);
            int topPadding = DensityUtil.dp2px(context, 2);
            int iconWidth = DensityUtil.dp2px(context, 14);
            tv.setPadding(leftPadding, topPadding, leftPadding, topPadding);
            Drawable drawable = context.getResources().getDrawable(R.drawable.banner_close);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set here.
            // E.g. at density 2, topPadding is 4px and iconWidth 28px, giving bounds (4, 0, 32,
            // 28): a 28px square shifted 4px right.
            drawable.setBounds(topPadding, 0, iconWidth + topPadding, iconWidth);
            tv.setCompoundDrawables(null, null, drawable, null);
            tv.setOnClickListener(listener);
        } else {
            // When this switch is on, the action button opens the VIP screen; otherwise it keeps
            // whatever click handling the ad view already had.
            if (AbTestSwitch.isButtonOpensVip()) {
                itemView.findViewById(com.qq.e.R.id.ad_but).setOnClickListener(
                        this::openAppHome);
            }
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(listener);
        }
    }

    /**
     * Sends a close BI event when the show event recorded adStatInfo, then delegates removal to
     * AdManager's remove listener, which receives destroyAd as its callback. If shake was enabled,
     * the shake is swapped for the small rotating corner ball.
     */
    private void onCloseClicked(CarouselElement carouselement, View v) {
        if (adStatInfo != null) {
            String price = adStatInfo.getPrice();
            BiEventBuilder.create()
                .put("da_ad_position_new", AdReportKeys.getPositionName(1))
                .put("da_ad_type_new", AdReportKeys.getAdTypeName(1))
                .put("da_ad_start_mode", (SplashManager.isColdStart() ? "冷启动" : "热启动"))
                .put("da_ad_refresh_mode", AdReportKeys.getRefreshModeName(AdReportKeys.getRequestPath()))
                .put("da_pull_status", "关闭广告")
                .put("da_ad_plat", adStatInfo.getAdPlat())
                .put("da_ad_id", adStatInfo.getAdId())
                .put("da_ad_price", TextUtils.isDigitsOnly(price) ? Integer.parseInt(price) : 0)
                .put("da_tag", adStatInfo.getTag())
                .put("da_strategy_type", strategyType)
                .send("da_ad_event_click");
        }
        // AdManager may return null, in which case the ad is not removed here.
        View.OnClickListener rm = AdManager.getInstance().getRemoveAdListener(context, view -> destroyAd(carouselement, view));
        if (rm != null) {
            rm.onClick(v);
        }
        //需要摇一摇
        if (shakeEnabled) {
            // Cancels a pending shake and hides the mask, so the full shake hint cannot appear
            // after the user closed the ad.
            stopShakeAnim();
            if (shakeHelper.getCornerShakeImage() != null) {
                //显示转动球
                shakeHelper.getCornerShakeImage().setVisibility(View.VISIBLE);
                // Pivot height 24dp matches the corner ball used at the end of startShakeMoveAnim.
                startRotateAnim(shakeHelper.getCornerShakeImage(), 24);
            }
            //移除焦点监听
            if (windowFocusListener != null && bannerProxy != null) {
                // Detached so later focus changes cannot re-arm the shake or the show-failure
                // timer for a closed ad.
                bannerProxy.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            }
        }
    }

    /**
     * Releases the SDK ad object; runs as AdManager's removal callback.
     */
    private static void destroyAd(CarouselElement carouselement, View view) {
        if (carouselement.nativeAd != null) {
            carouselement.nativeAd.destroy();
        }
    }

    private void openAppHome(View view) {
        // Requires context to be able to start activities; GameUtil builds the target intent.
        context.startActivity(GameUtil.getVipIntent(context));
    }

    /**
     * SDK entry point for events such as 100 (fetch start), 101 (fill), 102 (show), 103 (click),
     * 104 (ad type), 105 (error), 107 (platform exposure) and 109 (data ready), as labelled in
     * handleAction. The base class runs first.
     */
    @Override
    public void onHandle(int event, Map<String, Object> extra) {
        super.onHandle(event, extra);
        LogUtil.d("BannerCallBack", "onHandle: action = " + event + ", " + extra + ", thread-name = " + Thread.currentThread().getName());
        // Calls from the main thread are handled at once; others are posted to the UI thread,
        // since the show path creates and changes views.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            handleAction(event, extra);
        } else {
            ThreadUtil.runOnUiThread(() -> handleActionOnMain(event, extra));
        }
    }

    private void handleActionOnMain(int action, Map extra) {
        handleAction(action, extra);
    }

    /**
     * Synchronized so two events for this instance cannot interleave their updates to
     * statsBuilder, showFailReported and the click flag. The first switch forwards mapped codes to
     * the parent: 100→1000, 101→1001, 102→1004, 103→1005, 105→1002, 107→1006. It also picks the
     * error type for AdErrorReporter. Unlisted actions forward nothing.
     */
    private synchronized void handleAction(int action, Map<String, Object> extra) {
        int callBack = 0;
        int errType = -1;
        // With no parent callback, errType stays -1, so no error report is made either, though
        // statistics below still are.
        if (adCallBack != null) {
            switch (action) {
                case 100:
                    callBack = 1000;
                    loadCount++;
                    errType = 0;
                    LogUtil.d("BannerCallBack", "postStaticForBanner: loadCount = " + loadCount);
                    break;
                case 101:
                    callBack = 1001;
                    errType = 1;
                    break;
                case 102:
                    callBack = 1004;
                    errType = 4;
                    LogUtil.d("BannerCallBack", "postStaticForBanner: 展示 loadCount = " + loadCount);
                    break;
                case 103:
                    callBack = 1005;
                    errType = 6;
                    break;
                case 105:
                    callBack = 1002;
                    errType = 2;
                    break;
                case 107:
                    callBack = 1006;
                    errType = 5;
                    break;
            }
            if (callBack != 0) {
                adCallBack.onAdHandle(callBack, extra);
            }
        }
        // Forwarding to the parent has already happened, so a null extra only skips the reporting
        // and display work.
        if (extra == null) {
            return;
        }
        // String.valueOf turns a missing key into the text "null", which is why tag is checked
        // against "null" as well as empty.
        String adId = String.valueOf(extra.get("ad_id"));
        String tag = String.valueOf(extra.get("tag"));
        if (TextUtils.isEmpty(tag) || TextUtils.equals(tag, "null")) {
            // Falls back to the host's own ad tag when the event carries none.
            tag = bannerHost.getAdTag();
        }
        String price = String.valueOf(extra.get("price"));
        String priceP = String.valueOf(extra.get("price_param"));
        String winPrice = String.valueOf(extra.get("win_price"));
        LogUtil.d("BannerCallBack", "onHandle: price = " + price + ", priceP = " + priceP + ", winPrice = " + winPrice + ", action = " + action);
        // Price selection: a digits-only win_price wins. Otherwise price is kept, unless it is
        // empty or "null", in which case price_param is used. E.g. win_price "null", price "null",
        // price_param "-1" gives price "-1".
        if (!TextUtils.isEmpty(winPrice) && TextUtils.isDigitsOnly(winPrice)) {
            price = winPrice;
        }
        if (TextUtils.isEmpty(price) || price.equalsIgnoreCase("null")) {
            price = priceP;
        }
        ParamsBuilder paramsBuilder = ParamsBuilder.getInstance().start();
        boolean connectedType = false;
        // A failing Wi-Fi check is printed and treated as a non-Wi-Fi network (netType 0).
        try {
            connectedType = NetworkUtil.isWifi(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paramsBuilder.put("apkVer", AppVersionUtil.getApkVersion(context))
                .put("order", parallelAd.getRequestOrder())
                .put("page", page)
                .put("adId", adId)
                .put("netType", connectedType ? 1 : 0)
                .put("tag", tag)
                .put("ty", AdReportKeys.getStrategyType("banner"));
        int realAdPlat = parallelAd.getAdPlat();
        paramsBuilder.put("adPlat", realAdPlat);
        // Only mapped actions carry an error type; non-digit prices, including negatives like
        // "-1", are reported with price 0.
        if (errType != -1) {
            if (!TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price)) {
                AdErrorReporter.getInstance().report(String.valueOf(realAdPlat), adId, errType, Integer.parseInt(price));
            } else {
                AdErrorReporter.getInstance().report(String.valueOf(realAdPlat), adId, errType, 0);
            }
        }
        LogUtil.d("BannerCallBack", "onHandle: tag = " + tag + ", mTag = " + bannerHost.getAdTag() + ", action = " + action + ", adPlat = " + realAdPlat + ", adId = " + adId + ", requestPath = " + AdReportKeys.getRequestPath() + ", price = " + price);
        boolean isNow = parallelAd.getIs_now();
        String type = null;
        // Per-action report with id 164; the switch sets its type and payload, and it is sent
        // after the switch. Paths that return early never send it.
        EventReporter reporter = EventReporter.getInstance().start().setId(164);
        ParamsBuilder baseInfo = ParamsBuilder.getInstance().start()
                .put("adId", adId)
                .put("adPlat", realAdPlat)
                .put("requestPath", AdReportKeys.getRequestPath());
        // Replaced on every call, so a pending MSG_CHECK_FOCUS reports with the data of the latest
        // event rather than the show event.
        statsBuilder = EventReporter.getInstance().start()
                .setId(182)
                .setParams(baseInfo.build());
        switch (action) {
            case 100:
                //开始拉取广告
                String dataJson = paramsBuilder.build();
                LogUtil.d("BannerCallBack", realAdPlat + ", " + action + ", onHandle: fetBannerAd: " + dataJson);
                reporter.setType(100)
                        .setParams(dataJson);
                type = "开始拉取";
                break;
            case 101:
                //拉取广告成功
                LogUtil.d("BannerCallBack", "onHandle: priceP=" + priceP + ", " + price);
                // bidding_price is added only when price_param parses to exactly -1 and price
                // parses to 0 or more. A missing or non-numeric price_param gives -2, so it does
                // not qualify. E.g. price_param "-1" and price "120" adds bidding_price "120".
                if (parseIntOrDefault(priceP) == -1 && parseIntOrDefault(price) >= 0) {
                    paramsBuilder.put("bidding_price", price);
                }
                dataJson = paramsBuilder.build();
                LogUtil.d("BannerCallBack", realAdPlat + ", " + action + ", onHandle: dataJson = " + dataJson);
                reporter.setType(101)
                        .setParams(dataJson);
                type = "拉取广告成功";
                // The flag is a static on BannerAdManager, so the fill event goes out once across
                // all banner callbacks until something resets the flag.
                if (!BannerAdManager.getAdCheckFlag()) {
                    BannerAdManager.setAdCheckFlag(true);
                    BiEventBuilder.create()
                    .put("da_ad_position_new", AdReportKeys.getPositionName(1))
                    .put("da_ad_type_new", AdReportKeys.getAdTypeName(1))
                    .put("da_ad_start_mode", (SplashManager.isColdStart() ? "冷启动" : "热启动" ))
                    .put("da_ad_refresh_mode", AdReportKeys.getRefreshModeName(AdReportKeys.getRequestPath()))
                    .put("da_ad_pull_status", "广告平台填充")
                    .put("da_ad_app_is_foreground", AppStartup.isForeground())
                    .put("da_ad_plat", realAdPlat)
                    .put("da_ad_id", adId)
                    .put("da_tag", tag)
                    .put("da_strategy_type", strategyType)
                    .send("da_ad_event_show");
                }
                break;
            case 102:
                ViewGroup view = (ViewGroup) extra.get("ad_view");
                // Reuses the page's element from the host map, or creates and registers one, then
                // overwrites its ad fields with this ad's data.
                CarouselElement carouselement = bannerHost.getSdkAdMap().get(page);
                Log.d("BannerCallBack", "applyAvd: " + carouselement + ", " + bannerHost.getSdkAdMap() + ", " + page);
                if (carouselement == null) {
                    carouselement = new CarouselElement(page);
                    bannerHost.getSdkAdMap().put(page, carouselement);
                }
                carouselement.rootFactory = nativeAvd.rootFactory;
                carouselement.adPlat = parallelAd.getAdPlat();
                carouselement.requestOrder = parallelAd.getRequestOrder();
                carouselement.setAd_source(parallelAd.getAdPlat());
                carouselement.nativeAd = nativeAvd;
                carouselement.realAdPlat = realAdPlat;
                carouselement.isNow = parallelAd.getIs_now();
                carouselement.adView = view;
                carouselement.adId = adId;
                // Only the video style-1 banner has this bottom area; it is shown when any of the
                // three switches is on.
                if (carouselement.adView instanceof VideoBannerRenderViewStyle1) {
                    View bottomContentView = carouselement.adView.findViewById(com.qq.e.R.id.rl_bottom_content);
                    if (bottomContentView != null) {
                        bottomContentView.setVisibility((AbTestSwitch.isBottomContentEnabled() || AbTestSwitch.isPollingStyle() || AbTestSwitch.isPollingStyleExtended())
                                ? View.VISIBLE : View.GONE);
                    }
                }
                adStatInfo = new AdReportBiBaseBean(1, realAdPlat, adId, price, tag);
                LogUtil.d("BannerCallBack", "onHandle: realAdPlat = " + realAdPlat + ", " + carouselement.adPlat + ", " + parallelAd);
                //展示广告
                if (AbTestSwitch.isPollingStyle() || AbTestSwitch.isPollingStyleExtended()) {
                    //容器判空
                    if (view != null) {
                        setAdCloseClickListener(carouselement);
                        showBanner(carouselement, tag, price);
                    }
                } else {
                    onAdLoaded(view, carouselement);
                }
                // Debug-mode overlay only; any failure while building or showing it is swallowed.
                if (AppToolsForUserUtil.isDebugMode(context)) {
                    try {
                        DebugInfoUtil.show(context, "Banner-平台:" + carouselement.nativeAd.getAd_source()
                                + ", 页数:" + carouselement.pageIndex + ", Id:" + carouselement.adId
                                + ", tag:" + tag + ", " + strategyType + ", price:" + price);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // For platforms below 1000, a failure report is scheduled 2 seconds out. Event 107
                // cancels it, initShake cancels it while the proxy lacks focus, and regaining
                // focus re-arms it.
                if (carouselement.adPlat < 1000) {
                    handler.removeMessages(MSG_PLAT_SHOW_FAIL);
                    handler.sendEmptyMessageDelayed(MSG_PLAT_SHOW_FAIL, 2000);
                }
                // Must follow the failure scheduling above, because initShake may cancel that
                // message when the proxy has no window focus.
                initShake(context, carouselement);
                bannerHost.setFocusStartTime(System.currentTimeMillis());
                // Added before the params are built for the id 164 show report below.
                if (parallelAd.isCompeteAd() && parallelAd.getPrice() != -1) {
                    paramsBuilder.put("win_price", parallelAd.getPrice());
                }
                uniqueId = PhoneInfoUser.getDeviceId(context) + "_" + System.currentTimeMillis();
                AdCacheUtil.recordShow(context, String.valueOf(realAdPlat), adId);
                // Kept in a field so the MSG_PLAT_SHOW_FAIL handler can resend it with a failure
                // status.
                bannerStats = BiEventBuilder.create()
                        .put("da_ad_position_new", AdReportKeys.getPositionName(1))
                        .put("da_ad_type_new", AdReportKeys.getAdTypeName(1))
                        .put("da_ad_start_mode", (SplashManager.isColdStart() ? "冷启动" : "热启动") )
                        .put("da_ad_pull_status", "广告jar展示回调")
                        .put("da_ad_app_is_foreground", AppStartup.isForeground())
                        .put("da_ad_refresh_mode", AdReportKeys.getRefreshModeName(AdReportKeys.getRequestPath()))
                        .put("da_ad_unique_id", uniqueId)
                        .put("da_ad_plat", realAdPlat)
                        .put("da_ad_id", adId)
                        .put("da_ad_price", TextUtils.isDigitsOnly(price) ? Integer.parseInt(price) : 0)
                        .put("da_tag", tag)
                        .put("da_strategy_type", strategyType)
                        .put("da_ad_diff_load_time", getLoadDuration());
                // For platforms 1000 and above, material type and package name are attached. A
                // missing key becomes the text "null", which passes the isEmpty check and is sent.
                if (realAdPlat >= 1000) {
                    String materialType = String.valueOf(extra.get("material_type"));
                    String packName = String.valueOf(extra.get("pkgName"));
                    bannerStats.put("da_ad_material_type", materialType);
                    if (!TextUtils.isEmpty(packName)) {
                        bannerStats.put("da_ad_pkgname", packName);
                    }
                }
                bannerStats.send("da_ad_event_show");
                AdStatisticUtil.uploadBannerAction(context, tag, 3);
                //广告sdk展示
                reporter.setType(102)
                        .setParams(paramsBuilder.build());
                // Sends the id 64000 show counters for this element.
                reportBannerStatistic(context, carouselement);
                type = "展示";
                //发起广告展现上报
                if (AbTestSwitch.isExposureCheckEnabled()) {
                    EventReporter statsBuilder = this.statsBuilder.setType(102);
                    if (isNow) {
                        // Both branches send identically on the application context.
                        statsBuilder.send(context.getApplicationContext());
                    } else {
                        statsBuilder.send(context.getApplicationContext());
                    }
                    //是否有效区域
                    LogUtil.d("BannerCallBack", "onHandle: isValidArea=" + bannerHost.isShowing() + ", " + (bannerProxy != null && bannerProxy.hasWindowFocus()));
                    // If the banner is not visible or focused at show time, exposure is rechecked
                    // after 10 seconds; case 107 cancels that check when the platform confirms
                    // exposure. A bannerProxy left unset by initShake counts as not focused.
                    if (!bannerHost.isShowing() || bannerProxy == null || !bannerProxy.hasWindowFocus()) {
                        handler.removeMessages(MSG_CHECK_FOCUS);
                        handler.sendEmptyMessageDelayed(MSG_CHECK_FOCUS, 10000);
                    }
                }
                break;
            case 105:
                //拉取广告错误
                String msg = String.valueOf(extra.get("ERROR_MSG"));
                // Stays -1 when ERROR_CODE is missing or not an integer; code and message are only
                // logged, and the report carries adError 1.
                int error = -1;
                try {
                    error = Integer.parseInt(String.valueOf(extra.get("ERROR_CODE")));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("BannerCallBack", "has exception = " + e.getMessage());
                }
                LogUtil.d("BannerCallBack", "onHandle: error = " + msg + ", " + error);
                dataJson = paramsBuilder.put("adError", 1)
                        .build();
                LogUtil.d("BannerCallBack", realAdPlat + ", " + action + ", onHandle: dataJson = " + dataJson);
                // The error event is reported as type 106, not 105.
                reporter.setType(106)
                        .setParams(dataJson);
                type = "拉取广告错误";
                break;
            case 103:
                //广告被点击
                Log.d("BannerCallBack", "onHandle: adClickOnce=" + adClickedOnce);
                // Returning here also skips the final id 164 send, so repeat clicks produce no
                // reports at all.
                if (adClickedOnce) {
                    return;
                }
                AdClickHelper.onAdClick(context);
                // Casts context to Activity, so clicks require this callback to have been built
                // with an Activity.
                AdAwakeStatisticUtil.INSTANCE.click((Activity) context, realAdPlat, adId);
                adClickedOnce = true;
                BiEventBuilder builder1 = BiEventBuilder.create()
                    .put("da_ad_position_new", AdReportKeys.getPositionName(1))
                    .put("da_ad_type_new", AdReportKeys.getAdTypeName(1))
                    .put("da_ad_start_mode", (SplashManager.isColdStart() ? "冷启动" : "热启动"))
                    .put("da_ad_refresh_mode", AdReportKeys.getRefreshModeName(AdReportKeys.getRequestPath()))
                    .put("da_ad_unique_id", uniqueId)
                    .put("da_pull_status", "广告素材点击")
                    .put("da_ad_plat", realAdPlat)
                    .put("da_ad_id", adId)
                    .put("da_ad_price", TextUtils.isDigitsOnly(price) ? Integer.parseInt(price) : 0)
                    .put("da_tag", tag)
                    .put("da_strategy_type", strategyType);
                if (realAdPlat >= 1000) {
                    // Deeplink fields are added only when present; the two flags are parsed as
                    // integers from their text.
                    Object o = extra.get("material_type");
                    if (o != null) {
                        builder1.put("da_ad_material_type", String.valueOf(o));
                    }
                    Object pkgNameObj = extra.get("pkgName");
                    if (pkgNameObj != null) {
                        String pkgName = String.valueOf(pkgNameObj);
                        if (!TextUtils.isEmpty(pkgName)) {
                            builder1.put("da_ad_pkgname", pkgName);
                        }
                    }
                    Object deeplinkObj = extra.get("has_deeplink_click");
                    Object loadDeepLinkObj = extra.get("load_deeplink_click");
                    Object deepLinkPre = extra.get("deeplink_pre");
                    if (deeplinkObj != null) {
                        builder1.put("da_is_deeplink", Integer.parseInt(deeplinkObj.toString()));
                    }
                    if (loadDeepLinkObj != null) {
                        builder1.put("da_load_deeplink", Integer.parseInt(loadDeepLinkObj.toString()));
                    }
                    if (deepLinkPre != null) {
                        builder1.put("da_deeplink_pre", deepLinkPre.toString());
                    }
                    // builder1 is captured by this listener. When the activity pauses or stops
                    // after a deeplink, the same builder is sent again with a new pull status,
                    // reusing all the fields set above.
                    AdAwakeStatisticUtil.INSTANCE.checkDeepLinkLeaveApp((Activity) context, extra, adStatInfo, new CleanupScheduler.ActivityLifecycleListener() {
                        @Override
                        public void onActivityCreated(Activity activity) {

                        }

                        @Override
                        public void onActivityStarted(Activity activity) {

                        }

                        @Override
                        public void onActivityResumed(Activity activity) {

                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            builder1.put("da_pull_status", "deeplink离开app").send("da_ad_event_click");
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            builder1.put("da_pull_status", "deeplink离开app完全遮盖").send("da_ad_event_click");
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {

                        }
                    });
                }
                // Immediate click report, sent before any deeplink follow-up from the listener.
                builder1.send("da_ad_event_click");
                dataJson = paramsBuilder.build();
                LogUtil.d("BannerCallBack", realAdPlat + ", " + action + ", onHandle: dataJson = " + dataJson);
                reporter.setType(103)
                        .setParams(dataJson);
                type = "广告点击";
                AdStatisticUtil.uploadBannerAction(context, tag, 4);

                // Platform 1012 additionally counts a click under id 64000 type 14, matching the
                // extra show counter in reportBannerStatistic.
                if (realAdPlat == 1012) {
                    EventReporter clickReporter = EventReporter.getInstance().start()
                            .setId(64000)
                            .setType(14)
                            .setName("点击");
                    if (isNow){
                        clickReporter.send(context);
                    }else {
                        clickReporter.send(context);
                    }
                }
                break;
            case 107:
                {
                    // Same guard as MSG_PLAT_SHOW_FAIL: after the failure report has gone out, a
                    // late platform confirmation is ignored, and vice versa.
                    if (showFailReported) {
                        return;
                    }
                    showFailReported = true;
                    // The platform confirmed the show, so the pending failure report is cancelled.
                    handler.removeMessages(MSG_PLAT_SHOW_FAIL);
                    dataJson = paramsBuilder.build();
                    LogUtil.d("BannerCallBack", realAdPlat + ", " + action + ", onHandle: fetBannerAd: " + dataJson + ", price = " + price);
                    BiEventBuilder.create()
                            .put("da_ad_position_new", AdReportKeys.getPositionName(1))
                            .put("da_ad_type_new", AdReportKeys.getAdTypeName(1))
                            .put("da_ad_start_mode", (SplashManager.isColdStart() ? "冷启动" : "热启动"))
                            .put("da_ad_pull_status", "广告平台展示回调")
                            .put("da_ad_app_is_foreground", AppStartup.isForeground())
                            .put("da_ad_refresh_mode", AdReportKeys.getRefreshModeName(AdReportKeys.getRequestPath()))
                            .put("da_ad_unique_id", uniqueId)
                            .put("da_ad_plat", realAdPlat)
                            .put("da_ad_id", adId)
                            .put("da_ad_price", TextUtils.isDigitsOnly(price) ? Integer.parseInt(price) : 0)
                            .put("da_tag", tag)
                            .put("da_strategy_type", strategyType)
                            .send("da_ad_event_show");
                    reporter.setType(107)
                            .setParams(dataJson);
                    type = "广告平台曝光";
                    // The platform exposure replaces the 10-second recheck scheduled on show, so
                    // that recheck is cancelled and a type 107 is sent instead.
                    if (AbTestSwitch.isExposureCheckEnabled()) {
                        //取消广告展现上报
                        handler.removeMessages(MSG_CHECK_FOCUS);
                        EventReporter statsBuilder = this.statsBuilder.setType(107);
                        if (isNow) {
                            statsBuilder.send(context.getApplicationContext());
                        } else {
                            statsBuilder.send(context.getApplicationContext());
                        }
                    }
                    //延迟上报广告异常
                    ThreadUtil.postDelayed(BannerCallBack::flushReport, 300);
                }
                break;
            case 104:
                //广告类型
                Object o = extra.get("ad_type");
                // Expects ad_type to be an Integer when present; a missing value is reported as 0.
                int adType = o != null ? (int) o : 0;
                dataJson = paramsBuilder.put("adType", adType)
                        .build();
                Log.d("BannerCallBack", realAdPlat + ", " + action + ", onHandle: dataJson = " + dataJson);
                reporter.setType(104)
                        .setParams(dataJson);
                type = "广告类型";
                break;
            case 109:
                //广告数据可以展示
                dataJson = paramsBuilder.build();
                Log.d("BannerCallBack", realAdPlat + ", " + action + ", onHandle: dataJson = " + dataJson);
                reporter.setType(109)
                        .setParams(dataJson);
                type = "有广告数据可用";

                break;
            // Unknown actions stop here and send no id 164 report.
            default:
                return;
        }
        LogUtil.d("BannerCallBack", "handleBannerStatistic: \t" +
                "tag: " + tag
                + ", ty = " + AdReportKeys.getStrategyType("banner")
                + ", adPlat: " + realAdPlat + ", \t" +
                adId + ", \t\t" +
                action
                + ", \t\t" +
                type
                + ", \t\t" + page
                + ", \t\t" + (isNow ? "实时" : "非实时") + ", \t\t" +
                paramsBuilder.build());
        // Sends the id 164 event with the type and payload chosen in the switch; both branches use
        // the application context.
        if (reporter != null) {
            if (isNow) {
                reporter.send(context.getApplicationContext());
            } else {
                reporter.send(context.getApplicationContext());
            }
        }
    }

    private static void flushReport() {
        AdErrorReporter.getInstance().flush();
    }

    /**
     * Polling-style display: replaces the host polling layout's views with this one ad view and
     * makes the layout visible. Nothing happens if the host has no polling layout.
     */
    public void showBanner(CarouselElement carouselement, String s, String s1) {
        Log.d("BannerCallBack", "showBanner: ");
        ViewPollingLayout layout = bannerHost.getPollingLayout();
        if (layout != null) {
            View adv_but_bottom = carouselement.adView.findViewById(com.qq.e.R.id.adv_but_bottom);
            if (adv_but_bottom instanceof MaterialButton) {
                // material 1.0 has no inset setters; dropping the minimum height keeps the
                // banner's height the same way.
                ((MaterialButton) adv_but_bottom).setMinHeight(0);
                adv_but_bottom.setMinimumHeight(0);
            }
            layout.setVisibility(View.VISIBLE);
            List<View> list = new ArrayList<>();
            list.add(carouselement.adView);
            layout.setViewList(list);
        }
    }

    /**
     * Sends the id 64000 show counter (type 7) for any element with ad source 1 or higher. Source
     * 34 is replaced by realAdPlat before checking for 1012, e.g. source 34 with realAdPlat 1012
     * sends both type 7 and type 14.
     */
    public void reportBannerStatistic(Context context, CarouselElement carouselement) {
        if (carouselement != null && context != null) {
            LogUtil.d("BannerCallBack", "bannerStatistic: " + carouselement);
            if (carouselement.getAd_source() >= 1) {
                LogUtil.force("BannerCallBack",
                        " bd to show " + carouselement.pageIndex + ", fg = " + carouselement.getAd_flag_upload());
                int adType = carouselement.getAd_source();
                if (adType == 34) {
                    adType = carouselement.realAdPlat;
                }
                EventReporter.getInstance().start().setId(64000).setType(7).setName("展示").send(context);
                if (adType == 1012) {
                    EventReporter.getInstance().start().setId(64000).setType(14).setName("展示").send(context);
                }
            }
        }
    }

    /**
     * Chooses the focus-tracking view, builds the shake helper over the ad view, sets the hint
     * text, and arms the shake timer if the view already has focus. It also registers the focus
     * listener that drives later timing. The context must be an Activity for the helper cast.
     */
    private void initShake(Context context, CarouselElement carouselement) {
        if (AbTestSwitch.isPollingStyle() || AbTestSwitch.isPollingStyleExtended()) {
            bannerProxy = bannerHost.getPollingLayout();
        } else {
            bannerProxy = bannerProxyManager.adRequest;
        }
        shakeHelper = new ShakeViewHelper((Activity) context, carouselement.adView);
        LogUtil.d("BannerCallBack", "initShake: " + shakeEnabled + ", " + bannerProxy);
        if (shakeHelper.getCornerShakeImage() != null) {
            // The corner ball starts hidden; it only appears after the shake moves to the corner
            // or the ad is closed.
            shakeHelper.getCornerShakeImage().setVisibility(View.GONE);
        }
        if (bannerProxy != null) {
            if (shakeHelper.getShakeHintText() != null) {
                if (shakeEnabled) {
                    shakeHelper.getShakeHintText().setText(com.qq.e.R.string.shake_click_tip);
                    shakeHelper.getShakeHintText().setTextSize(AbTestSwitch.isCompactShake() ? 10 : 12);
                }
            }
            //选择隐藏舔屏区域的广告平台
            LogUtil.d("BannerCallBack", "initShake: " + windowFocusListener + ", " + bannerProxy.hasWindowFocus() + ", " + carouselement.adPlat);
            // For platforms 85, 90, 88 and 91, the ad view is hidden while the proxy lacks focus
            // and shown again when focus returns.
            boolean hideWindow = (carouselement.adPlat == 85 || carouselement.adPlat == 90 || carouselement.adPlat == 88 || carouselement.adPlat == 91);
            if (!bannerProxy.hasWindowFocus() && hideWindow) {
                carouselement.adView.setVisibility(View.INVISIBLE);
            }
            //还没有焦点，临时移除延迟上报
            if (!bannerProxy.hasWindowFocus()) {
                // Without focus the show cannot be judged yet, so the 2-second failure report
                // scheduled on show is withdrawn until focus arrives.
                handler.removeMessages(MSG_PLAT_SHOW_FAIL);
            }
            //拿到焦点以后开始计算
            if (bannerProxy.hasWindowFocus() && shakeEnabled && shakeBean != null) {
                handler.removeMessages(MSG_SHOW_SHAKE);
                handler.sendEmptyMessageDelayed(MSG_SHOW_SHAKE, shakeBean.getDelayTime());
            }
            // Registers a new listener each time this runs; the field keeps the latest one for
            // later removal.
            windowFocusListener = hasFocus -> onWindowFocusChanged(hideWindow, carouselement, hasFocus);
            bannerProxy.getViewTreeObserver()
                    .addOnWindowFocusChangeListener(windowFocusListener);
        }
    }

    /**
     * Reacts to focus changes of the proxy view's window. A proxy that is no longer visible
     * detaches the listener and stops here. Otherwise it toggles hidden-platform ads, re-times the
     * show-failure report, and restarts or stops the shake.
     */
    private void onWindowFocusChanged(boolean hideWindow, CarouselElement carouselement, boolean hasFocus) {
        LogUtil.d("BannerCallBack", "initShake: bannerProxy.getVisibility=" + bannerProxy.getVisibility());
        if (bannerProxy.getVisibility() != View.VISIBLE) {
            if (windowFocusListener != null && bannerProxy != null) {
                bannerProxy.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            }
            return;
        }
        if (hideWindow) {
            carouselement.adView.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        }
        //如果有焦点了统计上报
        if (!showFailReported) {
            if (hasFocus) {
                Log.d("BannerCallBack", "initShake:hasFocus= " + this);
                if (carouselement.adPlat < 1000) {
                    //有焦点以后的2s以后才上报
                    handler.removeMessages(MSG_PLAT_SHOW_FAIL);
                    handler.sendEmptyMessageDelayed(MSG_PLAT_SHOW_FAIL, 2000);
                }
            } else {
                //失去焦点不进行上报
                handler.removeMessages(MSG_PLAT_SHOW_FAIL);
            }
        }
        LogUtil.d("BannerCallBack", "BannerCallBack: " + hasFocus + ", " + shakeBean + ", " + this);
        // Regaining focus restarts the shake delay from zero; any other case stops a running
        // shake.
        if (hasFocus && shakeEnabled && shakeBean != null) {
            handler.removeMessages(MSG_SHOW_SHAKE);
            handler.sendEmptyMessageDelayed(MSG_SHOW_SHAKE, shakeBean.getDelayTime());
        } else {
            stopShakeAnim();
        }
    }

    /**
     * Runs from MSG_SHOW_SHAKE: shows the translucent mask and hint and spins the large ball
     * around a 40dp pivot. It schedules MSG_HIDE_SHAKE after shakeBean's length, which leads to
     * startShakeMoveAnim.
     */
    private void showShakeAnim() {
        LogUtil.d("BannerCallBack", "showBannerShakeAnim: ");
        if (shakeHelper.getMaskLayout() != null) {
            shakeHelper.getMaskLayout().setVisibility(View.VISIBLE);
            shakeHelper.getMaskLayout().setBackgroundResource(com.qq.e.R.drawable.bg_translucent_circle);
        }
        if (shakeHelper.getShakeHintView() != null) {
            shakeHelper.getShakeHintView().setVisibility(View.VISIBLE);
        }
        //转动球开始转动
        if (shakeAnimator == null) {
            // startRotateAnim returns null for a missing image, so a later show tries to create
            // the animator again.
            shakeAnimator = startRotateAnim(shakeHelper.getShakeImage(), 40);
        } else {
            shakeAnimator.start();
        }
        handler.removeMessages(MSG_HIDE_SHAKE);
        handler.sendEmptyMessageDelayed(MSG_HIDE_SHAKE, shakeBean.getLen());
    }

    /**
     * Runs from MSG_HIDE_SHAKE: detaches the focus listener so the shake won't replay, pauses the
     * ball, and animates the mask toward the corner ball's parent while shrinking it to 60%. When
     * the animation ends, the mask is hidden and the corner ball starts spinning.
     */
    private void startShakeMoveAnim() {
        if (windowFocusListener != null && bannerProxy != null) {
            bannerProxy.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        }
        if (shakeAnimator != null) {
            //取消转动
            shakeAnimator.pause();
        }
        int[] arrowLocation = new int[2];
        int[] arrowParentLocation = new int[2];
        View shakeArrowView = shakeHelper.getShakeImage();
        if (shakeArrowView != null) {
            // Views that are missing leave their location at (0, 0), which then enters the
            // translation below unchanged.
            shakeArrowView.getLocationInWindow(arrowLocation);
        }
        View visualArrowParent = shakeHelper.getCornerShakeImage();
        if (visualArrowParent != null) {
            //广告自带父容器的位置
            ((View) visualArrowParent.getParent()).getLocationInWindow(arrowParentLocation);
        }

        RelativeLayout shakeMask = shakeHelper.getMaskLayout();
        if (shakeMask != null) {
            shakeMask.setBackground(null);
        }
        if (shakeHelper.getShakeHintView() != null) {
            shakeHelper.getShakeHintView().setVisibility(View.GONE);
        }
        if (AbTestSwitch.isCompactShake()) {
            // Compact style targets a point 114dp lower in the parent.
            arrowParentLocation[1] += DensityUtil.dp2px(context, 114);
        }
        // Translation from the mask's position to the corner container. E.g. parent at (600, 300),
        // arrow at (100, 250), mask 200×150 and non-compact: x = 600 − 100 − 200 = 300 and y = 300
        // − 250 + 150 = 200.
        float translateX = arrowParentLocation[0] - arrowLocation[0] - (shakeMask == null ? 0 : shakeMask.getWidth());
        float translateY = arrowParentLocation[1] - arrowLocation[1] + (AbTestSwitch.isCompactShake() || shakeMask == null ? 0 : shakeMask.getHeight());
        Log.d("BannerCallBack", "showShakeAndMoveAnimation: " + Arrays.toString(arrowLocation) + Arrays.toString(arrowParentLocation) + ", " + translateX + ", " + translateY);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, translateX, 0, translateY);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.6f, 1f, 0.6f);
        AnimationSet set = new AnimationSet(false);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addAnimation(translateAnimation);
        set.addAnimation(scaleAnimation);
        set.setDuration(800);
        // fillBefore keeps the start transform applied before the set begins, so the mask does not
        // jump before moving.
        set.setFillBefore(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (shakeMask != null) {
                    shakeMask.setVisibility(View.GONE);
                }
                if (shakeHelper.getCornerShakeImage() != null) {
                    shakeHelper.getCornerShakeImage().setVisibility(View.VISIBLE);
                    startRotateAnim(shakeHelper.getCornerShakeImage(), 24);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (shakeMask != null) {
            shakeMask.startAnimation(set);
        }

        // Compact style has no arrow, so the arrow slide is skipped.
        if (AbTestSwitch.isCompactShake()) {
            return;
        }
        //箭头移动
        View bannerShakeArrowRight = shakeHelper.getArrowView();
        // Slides the arrow 36dp to the right in 800 ms, the same length as the mask animation.
        TranslateAnimation translateAnimation1 = new TranslateAnimation(0f, DensityUtil.dp2px(context, 36), 0f, 0f);
        translateAnimation1.setInterpolator(new DecelerateInterpolator());
        translateAnimation1.setDuration(800);
        if (bannerShakeArrowRight != null) {
            bannerShakeArrowRight.startAnimation(translateAnimation1);
        }
    }

    /**
     * Cancels a pending shake. The mask is hidden and the hide message removed only when an
     * animator exists, that is, after a shake has started at least once.
     */
    private void stopShakeAnim() {
        handler.removeMessages(MSG_SHOW_SHAKE);
        if (shakeAnimator != null) {
            shakeAnimator.pause();
            handler.removeMessages(MSG_HIDE_SHAKE);
            if (shakeHelper.getMaskLayout() != null) {
                shakeHelper.getMaskLayout().setVisibility(View.GONE);
            }
        }
    }
    /**
     * Starts an endless 1-second wobble through 0°, −30°, 45° and back to 0°. The pivot sits at
     * half the converted size horizontally and the full size vertically, e.g. 24dp at density 3
     * gives 72px and a pivot of (36, 72). Returns null and does nothing for a null view.
     */
    public ObjectAnimator startRotateAnim(ImageView view, int rotatePointY) {
        if (view == null) {
            return null;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, -30f, 45f, 0f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        int rotatePoint = ObtainData.dip2px(view.getContext(), rotatePointY);
        view.setPivotX((float) (rotatePoint >> 1));
        view.setPivotY((float) rotatePoint);
        return animator;
    }

    /**
     * Returns -2 for null or non-integer input, kept apart from -1, which the fill branch treats
     * as a meaningful price_param value.
     */
    private int parseIntOrDefault(Object object) {
        try {
            if (object != null) {
                return Integer.parseInt(String.valueOf(object));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }

    /**
     * Looks up the load time recorded under the banner ad-type prefix plus "_" and this page, e.g.
     * prefix "x" and page 2 gives key "x_2".
     */
    public long getLoadDuration() {
        return AdReportKeys.getDiffLoadTime(AdReportKeys.getAdTypePrefix(1) + "_" + page);
    }
}
