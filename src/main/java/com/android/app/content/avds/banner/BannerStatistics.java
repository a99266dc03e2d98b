/*
 * Turns a banner ad pull status and its parameter map into reports. It first builds a common
 * `ParamsBuilder` parameter set from the map. It then picks an `EventReporter` type and a numeric
 * status for each pair of codes: 100/1000 start, 101/1001 fill, 105/1002 error, 1003 timeout.
 * Recognized statuses also go to `AdErrorReporter` with a price. The `EventReporter` event with id
 * 164 is sent for every non-null map. While the ad-check flag in `BannerAdManager` is unset, a
 * fill also sends one BI event and sets the flag.
 */
package com.android.app.content.avds.banner;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.content.avds.report.AdErrorReporter;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.content.avds.AdStatistics.AdReportHelper.AdReportKeys;
import com.example.bytedancebi.BiEventBuilder;
import com.galtenor.kxqp.util.CommonUtil;
import com.galtenor.kxqp.network.NetworkUtil;
import com.galtenor.kxqp.util.ParamsBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.welrilio.wfx.app.EventReporter;
import com.welrilio.wfx.launch.AppStartup;

import java.util.Map;

public class BannerStatistics {

    private static final String TAG = "StatisticForBanner";

    /**
     * 按广告拉取状态上报横幅广告统计
     */
    public static void reportBannerStatistic(Context context, int status, Map<String, Object> map, int settingPull, boolean deepHome) {

        if (map == null) {
            return;
        }

        String adStatus = null;
        int intStatus = -1;
        // `adPlat` must be present and numeric; a missing key becomes the string "null" and
        // `parseInt` throws.
        int adPlat = Integer.parseInt(String.valueOf(map.get("adPlat")));
        Object orderO = map.get("order");
        // When present, `order` must be boxed as an `Integer` for this cast; a missing order
        // reports as 0.
        int order = orderO != null ?  (int) orderO : 0;
        // A missing key here yields the literal string "null", not null.
        String adId = String.valueOf(map.get("adId"));
        String tag = String.valueOf(map.get("tag"));
        String defPrice = String.valueOf(map.get("price"));
        String priceP = String.valueOf(map.get("price_param"));

        ParamsBuilder paramsBuilder = ParamsBuilder.getInstance().start();
        paramsBuilder
                .put("apkVer", CommonUtil.AppVersionUtil.getVersionCode(context))
                .put("order", order)
                .put("page", settingPull)
                .put("adId", adId)
                .put("netType", NetworkUtil.isWifiConnected(context) ? 1 : 0)
                .put("tag", tag)
                .put("ty", AdReportKeys.getStrategyType("banner"))
                .put("adPlat", adPlat);
        // One reporter per call, with id 164; the switch below sets its type, and the params are
        // attached just before sending.
        EventReporter eventReporter = EventReporter.getInstance().start().setId(164);

        // An unlisted status leaves `adStatus` null and `intStatus` at -1, so `AdErrorReporter` is
        // skipped, but the event is still sent without a type.
        switch (status) {
            case 100:
            case 1000:
                eventReporter.setType(100);
                adStatus = "开始拉取";
                intStatus = 0;
                break;
            case 101:
            case 1001:
                LogUtil.d(TAG, "onHandle: priceP=" + priceP + ", " + defPrice);
                // 价格参数为 -1 时上报实际出价
                if (parseIntSafe(priceP) == -1 && parseIntSafe(defPrice) >= 0) {
                    paramsBuilder.put("bidding_price", defPrice);
                }
                eventReporter.setType(101);
                // The flag makes the BI fill event go out only on the first fill seen while it is
                // unset; later fills skip it.
                if (!BannerAdManager.getAdCheckFlag()) {
                    BannerAdManager.setAdCheckFlag(true);
                    BiEventBuilder.create()
                            .put("da_ad_position_new",  AdReportKeys.getPositionName(1))
                            .put("da_ad_type_new",  AdReportKeys.getAdTypeName(1))
                            .put("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                            .put("da_ad_refresh_mode", AdReportKeys.getRefreshModeName( AdReportKeys.getRequestPath()))
                            .put("da_ad_pull_status", "广告平台填充")
                            .put("da_ad_app_is_foreground", AppStartup.isForeground())
                            .put("da_ad_plat", adPlat)
                            .put("da_ad_id", adId)
                            .put("da_tag", tag)
                            .put("da_strategy_type", AdReportKeys.getStrategyType("banner"))
                            .send("da_ad_event_show");
                }
                adStatus = "拉取广告成功";
                intStatus = 1;
                break;
            case 105:
            case 1002:
                // Errors add `adError`=1 to the shared params, in addition to the reporter type
                // 106.
                paramsBuilder.put("adError", 1);
                adStatus = "拉取广告错误";
                intStatus = 2;
                eventReporter.setType(106);
                break;
            case 1003:
                adStatus = "请求超时";
                intStatus = 3;
                eventReporter.setType(108);
                break;
        }

        // Only the four recognized status groups reach `AdErrorReporter`, with `intStatus` values
        // 0 to 3.
        if (intStatus != -1) {
            // `isDigitsOnly` rejects values such as "-1", "12.5" and "null"; those fall through
            // and report price 0.
            if (!TextUtils.isEmpty(defPrice) && TextUtils.isDigitsOnly(defPrice)) {
                AdErrorReporter.getInstance().report(String.valueOf(adPlat), adId, intStatus, Integer.parseInt(defPrice));
            } else {
                AdErrorReporter.getInstance().report(String.valueOf(adPlat), adId, intStatus, 0);
            }
        }

        // Built after the switch so that `bidding_price` and `adError`, added per status, are
        // included.
        String params = paramsBuilder.build();
        LogUtil.d(TAG, "handleBannerStatistic: \t" +
                "tag: " + tag + ", ty = " + AdReportKeys.getStrategyType("banner") + ", adPlat: " + adPlat + ", \t" +
                adId + ", \t\t" + status + ": " + adStatus + ", \t\t" +
                (deepHome ? "实时" : "非实时") + ", \t\t" + params);
        if (eventReporter != null) {
            eventReporter.setParams(params);
            if (deepHome) {
                eventReporter.send(context.getApplicationContext());
            } else {
                eventReporter.send(context.getApplicationContext());
            }
        }
    }

    /**
     * Returns -2 for a null or non-integer value; this is kept distinct from the -1 that the price
     * check above looks for.
     */
    private static int parseIntSafe(Object o) {
        if (o != null) {
            try {
                return Integer.parseInt(String.valueOf(o));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }
}
