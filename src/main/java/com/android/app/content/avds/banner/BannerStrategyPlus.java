/*
 * Implements the same banner strategy as `BannerParallelStrategy`, but on `ParallelAdBaseShared`,
 * whose ad slot `adObject` and overrides use untyped `Object`. Each override casts to `NativeAvd`
 * and passes to a typed method. For example, `loadAd` calls `loadNativeAd`, and `destroyAd` calls
 * `destroyNativeAd`. Rendering and showing cast `adObject` in place. Shake settings are read once
 * in the constructor, and `onHandle` forwards only the timeout status 1003 to `BannerStatistics`.
 */
package com.android.app.content.avds.banner;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.parallel.shared.ParallelAdBaseShared;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.content.avds.AdStatistics.AdReportHelper.AdReportKeys;
import com.example.bytedancebi.BiEventBuilder;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.LogUtil;
import com.welrilio.wfx.launch.AppStartup;

import java.util.List;
import java.util.Map;

public class BannerStrategyPlus extends ParallelAdBaseShared {

    private final Map<Integer, List<ShakeBean>> shakeBeanMap;

    public BannerStrategyPlus(Context context, BannerAdManager callback) {
        // `logTag` comes from the base class; here it labels `showBanner`'s log line.
        this.logTag = "BannerStrategyPlus2";
        shakeBeanMap = AdConfigUtil.getShakeBeanMap(context);
        this.callback = callback;
    }

    /**
     * Handed to each `BannerCallBack` created in `loadNativeAd`.
     */
    BannerAdManager callback;

    @Override
    public void setRefreshMode(int refreshMode) {
        this.refreshMode = refreshMode;
    }

    /**
     * Left empty; `needsPreload` returns false.
     */
    @Override
    public void preload(Activity activity) {

    }

    @Override
    public void renderBanner() {
        try {
            // The cast is safe only while the shared slot holds a `NativeAvd`; any exception, a
            // failed cast included, is caught and printed.
            if (adObject != null) {
                ((NativeAvd) adObject).renderAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getPositionName() {
        return "banner";
    }

    @Override
    public String getDescription() {
        return "<Banner>";
    }

    @Override
    public boolean needsPreload() {
        return false;
    }

    @Override
    public void onHandle(Context context, int status, Map map, int settingPull, boolean deepHome) {
        if (map == null) {
            return;
        }
        // Only the timeout status is reported; other statuses and a null map produce nothing.
        if (status == 1003) {
            BannerStatistics.reportBannerStatistic(context, status, map, settingPull, deepHome);
        }
    }

    @Override
    public int getAdType() {
        return 1;
    }

    /**
     * Throws `ClassCastException` if `adObject` holds anything other than a `NativeAvd`; returns
     * null when the slot is empty.
     */
    public NativeAvd getNativeAvd() {
        return (NativeAvd) adObject;
    }

    @Override
    public boolean showBanner(ViewGroup bannerContainer) {

        LogUtil.d(logTag, "showAd: " + bannerContainer + ", " + adObject);
        try {
            // This path calls `AdStatisticUtil`, the BI event and `showAd` in the same order as
            // `BannerParallelStrategy`; any exception, including a null `parallelAdBean`, makes it
            // return false.
            if (adObject != null) {

                AdStatisticUtil.INSTANCE.uploadBannerShow(((NativeAvd) adObject).context, AdStatisticUtil.AD_POSITION.MAIN);

                BiEventBuilder.create()
                        .put("da_ad_position_new",  AdReportKeys.getPositionName(adPosition))
                        .put("da_ad_type_new",  AdReportKeys.getAdTypeName(getAdType()))
                        .put("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .put("da_ad_pull_status", "广告即将展示")
                        .put("da_ad_app_is_foreground", AppStartup.isForeground())
                        .put("da_ad_refresh_mode", AdReportKeys.getRefreshModeName(refreshMode))
                        .put("da_ad_plat", parallelAdBean.getAdPlat())
                        .put("da_ad_id", parallelAdBean.getAdId())
                        .put("da_ad_price", parallelAdBean.getPrice())
                        .put("da_tag", tag)
                        .put("da_strategy_type", strategyType)
                        .put("da_ad_diff_load_time", getDiffLoadTime())
                        .put("da_ad_diff_success_time", getDiffSuccessTime())
                        .send("da_ad_event_show");

                ((NativeAvd) adObject).showAd();

                // True only after `showAd` returned without throwing.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The bean is stored under "ad_info_key" before the request, and the shake settings are
     * applied to the callback before `applyNativeAd` starts it.
     */
    protected void loadNativeAd(Context context, AvdParallelCallBack parallelCallBack, ViewGroup adContainer, Map<String, Object> devicesCustomParams, NativeAvd adObject, ParallelAdBean adBean) {
        adObject.putInfoMap("ad_info_key", adBean);
        BannerCallBack bannerCallBack = new BannerCallBack(context, adBean, parallelCallBack, adPosition, adObject, callback);
        bannerCallBack.applyShakeConfig(shakeBeanMap, devicesCustomParams);

        adObject.applyNativeAd(context, bannerCallBack, devicesCustomParams);
    }

    @Override
    protected void loadAd(Context context, AvdParallelCallBack parallelCallBack, ViewGroup adContainer, Map devicesCustomParams, Object o, ParallelAdBean adBean) {
        // The untyped object must be a `NativeAvd`, or the cast throws before any request is made.
        loadNativeAd(context, parallelCallBack, adContainer, devicesCustomParams, (NativeAvd) o, adBean);
    }

    @Override
    public Object getNativeAd() {
        // Exposes the shared slot through the typed getter, so callers receive the same object as
        // `adObject`.
        return getNativeAvd();
    }

    public void destroyNativeAd(NativeAvd adObject) {
        // Null-safe, so an empty slot can be passed through `destroyAd`.
        if (adObject != null) {
            adObject.destroy();
        }
    }

    @Override
    public void destroyAd(Object o) {
        // A null argument passes the cast and is ignored by `destroyNativeAd`.
        destroyNativeAd((NativeAvd) o);
    }

}
