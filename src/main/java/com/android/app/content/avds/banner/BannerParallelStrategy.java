/*
 * Implements the banner ad strategy on the generic parallel-loading base, with the inherited
 * `nativeAvd` field as the ad to act on. `loadAd` tags each `NativeAvd` with its `ParallelAdBean`
 * and builds a `BannerCallBack` that carries the shake settings and the `BannerAdManager`. It then
 * starts the native request with that callback. `renderBanner` and `showBanner` act on `nativeAvd`
 * and do nothing when it is null. `onHandle` forwards only the timeout status to
 * `BannerStatistics`. The shake settings are read once in the constructor and shared by every
 * load.
 */
package com.android.app.content.avds.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.parallel.ParallelAdBase;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.content.avds.AdStatistics.AdReportHelper.AdReportKeys;
import com.example.bytedancebi.BiEventBuilder;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.LogUtil;
import com.welrilio.wfx.launch.AppStartup;

import java.util.List;
import java.util.Map;

public class BannerParallelStrategy extends ParallelAdBase<NativeAvd> {

    /**
     * Filled once from `AdConfigUtil` in the constructor and passed unchanged to every
     * `BannerCallBack` that `loadAd` creates.
     */
    private final Map<Integer, List<ShakeBean>> shakeBeanMap;

    public BannerParallelStrategy(Context context, BannerAdManager callback) {
        shakeBeanMap = AdConfigUtil.getShakeBeanMap(context);
        this.callback = callback;
    }

    /**
     * Handed to each `BannerCallBack` together with the ad object and the ad bean.
     */
    BannerAdManager callback;

    @Override
    public void setRefreshMode(int refreshMode) {
        // The stored mode is turned into a readable name by `AdReportKeys.getRefreshModeName` for
        // the show event in `showBanner`.
        this.refreshMode = refreshMode;
    }

    /**
     * Left empty; `needsPreload` returns false for this strategy.
     */
    @Override
    public void preload(Context context, ParallelAdBean bean) {

    }

    @Override
    public void renderBanner() {
        try {
            // Rendering needs an ad to exist; any exception is caught and printed so the caller
            // never sees it.
            if (nativeAvd != null) {
                nativeAvd.renderAd();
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
    public void onHandle(Context context, int status, Map<String, Object> map, int settingPull, boolean deepHome) {
        // A null map produces no report at all, not even for a timeout.
        if (map == null) {
            return;
        }
        // Only status 1003 is reported from here; `BannerStatistics` maps it to its "request
        // timeout" branch, and every other status is ignored.
        if (status == 1003) {
            BannerStatistics.reportBannerStatistic(context, status, map, settingPull, deepHome);
        }
    }

    @Override
    protected int getAdType() {
        // The same value is passed to `AdReportKeys.getAdTypeName` in `showBanner`.
        return 1;
    }

    @Override
    public boolean showBanner(ViewGroup bannerContainer) {

        LogUtil.d("BannerParallelStrategy", "showAd: " + bannerContainer + ", " + nativeAvd);
        try {
            if (nativeAvd != null) {

                // The show is counted before the BI event is sent and before `showAd` runs.
                AdStatisticUtil.INSTANCE.uploadBannerShow(nativeAvd.context, AdStatisticUtil.AD_POSITION.MAIN);

                // This reads `parallelAdBean`, `tag`, `strategyType` and the load timings from the
                // base class; if any call throws, the catch returns false and `showAd` is not
                // reached.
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

                nativeAvd.showAd();

                // True only when the event was sent and `showAd` returned without throwing.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected Object getAdInfo(NativeAvd adObject) {
        // Reads back the `ParallelAdBean` that `loadAd` stored under the same key.
        return adObject.getValueFromInfoMap("ad_info_key");
    }

    @Override
    protected void loadAd(Context context, AvdParallelCallBack parallelCallBack, ViewGroup adContainer, Map<String, Object> devicesCustomParams, NativeAvd adObject, ParallelAdBean adBean) {
        // Stored before the request starts so that `getAdInfo` can find the bean for this ad
        // object.
        adObject.putInfoMap("ad_info_key", adBean);
        BannerCallBack bannerCallBack = new BannerCallBack(context, adBean, parallelCallBack, adPosition, adObject, callback);
        // Shake settings are applied to the callback before `applyNativeAd`, so they are in place
        // for the whole request.
        bannerCallBack.applyShakeConfig(shakeBeanMap, devicesCustomParams);

        adObject.applyNativeAd(context, bannerCallBack, devicesCustomParams);
    }

    @Override
    public void destroyAd(NativeAvd adObject) {
        // Null-safe, so the caller may pass an ad slot that never got an object.
        if (adObject != null) {
            adObject.destroy();
        }
    }

}
