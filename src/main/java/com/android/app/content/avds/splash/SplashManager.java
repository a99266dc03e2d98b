/*
 * Decides whether a splash ad may be shown for a given position and reports every stage of a
 * splash ad's life to several statistics channels, through one lazily created shared instance.
 * checkTimeIsOk runs the gates in a fixed order: VIP or paid status, old-user status, dual-app
 * launch, then stored interval times. It sends a start event and one outcome event per call.
 * reportSplashStatistic takes an action code and a platform data map, works out the price, and
 * sends BI events, platform reports and EventReporter jars. Request (1000), show (1004), exposure
 * (1006) and click (1005) share the fields clickCount, showReported, exposed, adUniqueId and
 * timer, which only reset() clears between splash sessions.
 */
package com.android.app.content.avds.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AdStatistics;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.bean.AdReportBiBaseBean;
import com.android.app.content.avds.cache.AdCacheUtil;
import com.android.app.content.avds.report.AdPlatReporter;
import com.example.bytedancebi.BiEventBuilder;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.AdClickHelper;
import com.galtenor.kxqp.util.ParamsBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.welrilio.wfx.launch.PayUtil;
import com.welrilio.wfx.launch.VipStatusHelper;
import com.welrilio.wfx.launch.AppStartup;
import com.welrilio.wfx.launch.SplashTimeUtil;
import com.welrilio.wfx.launch.AdConfigManager;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.app.EventReporter;

import java.util.Map;

/**
 * 开屏广告管理类
 */
public class SplashManager {

    /**
     * The single instance, created on first use by getInstance and shared by every caller.
     */
    private static SplashManager sSplashManager;

    protected final int baseValue = 1;
    /**
     * Counts reported clicks; once it reaches 1, later 1005 actions return before anything is
     * sent, until reset() sets it back to 0.
     */
    protected int clickCount = 0;
    /**
     * Set by the first 1001 (fill) action so the fill BI event goes out once per session; reset()
     * clears it.
     */
    protected boolean showReported = false;
    /**
     * Set by a 1006 exposure action and read by the exposure timeout started on a show. If it is
     * still false when the timer ends, a show-failure event is sent.
     */
    protected boolean exposed = false;
    /**
     * Incremented on each 1000 request action and used only in log output; reset() clears it.
     */
    private int loadCount = 0;
    /**
     * Static launch counter shared by all callers; isColdStart reads it, so it also decides the
     * cold/hot start label on every event.
     */
    private static int sLaunchCount = 0;
    private boolean enabled = false;
    /**
     * Built on each 1004 show from the device id and the current millis, for example
     * "<deviceId>_<millis>". Later exposure, click and bean-based events carry it, and it is null
     * until the first show.
     */
    private String adUniqueId;
    private NexCallback callback;
    /**
     * Pending exposure timeout from the latest show; a 1006 exposure cancels it and the next show
     * replaces it.
     */
    private CountDownTimer timer;

    /**
     * Only stored and returned by the accessors below; nothing here invokes handleNex.
     */
    public interface NexCallback {
        void handleNex();
    }

    private SplashManager() {
    }

    /**
     * 单例模式
     */
    public static SplashManager getInstance() {
        // Checks, then locks and checks again, so two threads racing on first use still create one
        // instance.
        if (sSplashManager == null) {
            synchronized (SplashManager.class) {
                if (sSplashManager == null) {
                    sSplashManager = new SplashManager();
                }
            }
        }
        return sSplashManager;
    }

    public static void addLaunchStatus() {
        Log.d("SplashManager", "addLauchStatus: " + sLaunchCount);
        // The increment happens only while the counter is 0 or 1, so it goes 0 to 1 to 2 and then
        // stays at 2. The second test never changes the result once the first holds.
        if (sLaunchCount <= 1 && sLaunchCount < 5) {
            sLaunchCount = sLaunchCount + 1;
        }
    }

    /**
     * 冷启动判断
     */
    public static boolean isColdStart() {
        // True while the counter is 0 or 1, so the first addLaunchStatus call still counts as cold
        // and the second one makes every later check hot.
        return sLaunchCount <= 1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public NexCallback getCallback() {
        return callback;
    }

    public void setCallback(NexCallback callback) {
        this.callback = callback;
    }

    /**
     * 检查是否可以展示开屏广告
     */
    public boolean canShowSplash(Context context) {
        // Main-screen splash checks use position 1, which also selects the home/shortcut
        // comparison in checkTimeIsOk.
        return checkTimeIsOk(context, 1);
    }

    /**
     * 检查时间是否满足展示条件
     */
    public boolean checkTimeIsOk(Context context, int position) {
        LogUtil.d("SplashManager", "getTimeIsOk: position = " + position);
        // The start event is sent before any gate. Each return path below then sends exactly one
        // outcome event, so starts and outcomes pair up per call.
        BiEventBuilder.create()
                .put("da_ad_position_new", AdStatistics.AdReportHelper.AdReportKeys.getPositionName(position))
                .put("da_ad_type_new", "开屏广告")
                .put("da_ad_pull_status", "频控判断开始")
                .put("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                .send("da_ad_event_show");
        //vip不显示
        if (VipStatusHelper.isVip(context) || PayUtil.isPaid(context) || VipStatusHelper.isVipTypeFive(context)) {
            BiEventBuilder.create()
                    .put("da_ad_position_new", AdStatistics.AdReportHelper.AdReportKeys.getPositionName(position))
                    .put("da_ad_type_new", "开屏广告")
                    .put("da_ad_pull_status", "频控不满足")
                    .put("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                    .put("da_ad_time_not_ok_reason", "VIP用户")
                    .send("da_ad_event_show");
            return false;
        }
        // Mode 0 is Context.MODE_PRIVATE; settings and last-show times are kept in two separate
        // preference files.
        SharedPreferences ads = context.getSharedPreferences("adSwitcher", 0);
        SharedPreferences time = context.getSharedPreferences("adSwitcherTime", 0);
        //获取设置数值
        String preName = InitFactory.getPref("sl", position);
        //展示时间间隔设置
        int ti = ads.getInt(preName + "time", 0);
        int miniTime = ads.getInt(preName + "minInterTime", 0);
        long soldTime = System.currentTimeMillis();
        //上次展示时间
        long lastTime = time.getLong(getLastTimeKey(position), 0L);
        LogUtil.d("SplashManager", "getTimeIsOk: ti = " + ti + ", diffTime = " + Math.abs(soldTime - lastTime) + ", lastTime = " + lastTime);
        // This is recorded before any gate decides, so it runs even when this call later returns
        // false for the old-user or dual-app reason.
        SplashTimeUtil.recordSplashStart(context, position);
        //在时间间隔之后
        boolean timeIsOk = SplashTimeUtil.isSplashReady(context, ti, lastTime, miniTime, position);
        //新用户不展示
        int realPosition = position;
        // Position 4 is passed as 8 and position 5 as 13 only to checkOldUser; the events still
        // use the original position.
        if (position == 4) {
            realPosition = 8;
        } else if (position == 5) {
            realPosition = 13;
        }
        boolean checkOldMan = AdConfigManager.getInstance().checkOldUser(context, realPosition);
        Log.d("SplashManager", "getTimeIsOk: checkOldMan = " + checkOldMan + ", timeIsOk = " + timeIsOk);
        if (!checkOldMan) {
            BiEventBuilder.create()
                    .put("da_ad_position_new", AdStatistics.AdReportHelper.AdReportKeys.getPositionName(position))
                    .put("da_ad_type_new", "开屏广告")
                    .put("da_ad_pull_status", "频控不满足")
                    .put("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                    .put("da_ad_time_not_ok_reason", "新用户")
                    .send("da_ad_event_show");
            return false;
        }
        //切换应用开屏需要启动过双开应用才展示
        if (position == 5 && !DualaidApkInfo.isLaunchAppSuccess(context)) {
            BiEventBuilder.create()
                    .put("da_ad_position_new", AdStatistics.AdReportHelper.AdReportKeys.getPositionName(position))
                    .put("da_ad_type_new", "开屏广告")
                    .put("da_ad_pull_status", "频控不满足")
                    .put("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                    .put("da_ad_time_not_ok_reason", "未启动过双开应用")
                    .send("da_ad_event_show");
            return false;
        }
        //时间已到后 是否为快捷方式展示
        long diffTime = 0L;
        // Second interval gate: the time since the most recent other splash must reach miniTime
        // minutes. Example: with miniTime 5, a shortcut splash 2 minutes ago and a home splash 10
        // minutes ago, diffTime = min(120000, 600000) = 120000 ms, which is below 300000 ms, so
        // timeIsOk becomes false.
        if (timeIsOk) {
            long shortcutSplashLastTime = time.getLong("shortcut_splash_lasttime", 0L);
            if (position == 1) {
                long homeSplashLastTime = time.getLong("home_splash_lasttime", 0L);
                LogUtil.d("SplashManager", "getTimeIsOk: shortcutSplashLastTime = " + shortcutSplashLastTime + ", " + homeSplashLastTime);
                // Math.abs makes a stored time in the future count like one in the past, and a
                // missing time (0) gives a very large gap that never blocks.
                diffTime = Math.min(Math.abs(soldTime - shortcutSplashLastTime), Math.abs(soldTime - homeSplashLastTime));
            } else if (position == 4 || position == 5) {
                long mainSplashLastTime = time.getLong("main_splash_lasttime", 0L);
                diffTime = Math.min(Math.abs(soldTime - shortcutSplashLastTime), Math.abs(soldTime - mainSplashLastTime));
            }
            // Positions other than 1, 4 and 5 leave diffTime at 0. They then fail whenever
            // miniTime is above 0 and pass only when miniTime is 0, since 0 < 0 is false.
            if (diffTime < miniTime * 60 * 1000L) {
                timeIsOk = false;
            }
        }
        LogUtil.d("SplashManager", "getTimeIsOk: diffTime = " + (diffTime / 1000 / 60.0f) + ", min(" + diffTime + "), timeIsOk = " + timeIsOk + ", miniTime = " + miniTime);

        LogUtil.d("SplashManager", "getTimeIsOk: end timeIsOk = " + timeIsOk);
        // Sends the final outcome. The not-ok reason here covers both the isSplashReady result and
        // the second interval gate.
        if (timeIsOk) {
            BiEventBuilder.create()
                    .put("da_ad_position_new", AdStatistics.AdReportHelper.AdReportKeys.getPositionName(position))
                    .put("da_ad_type_new", "开屏广告")
                    .put("da_ad_pull_status", "频控满足")
                    .put("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                    .send("da_ad_event_show");
        } else {
            BiEventBuilder.create()
                    .put("da_ad_position_new", AdStatistics.AdReportHelper.AdReportKeys.getPositionName(position))
                    .put("da_ad_type_new", "开屏广告")
                    .put("da_ad_pull_status", "频控不满足")
                    .put("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                    .put("da_ad_time_not_ok_reason", "频控时间未到")
                    .send("da_ad_event_show");
        }
        return timeIsOk;
    }

    /**
     * 处理开屏广告统计上报
     */
    synchronized public void reportSplashStatistic(Context context, int action, Map<String, Object> map, int position, boolean stat) {
        // Synchronized on the instance so concurrent platform callbacks update the shared
        // counters, flags and adUniqueId one at a time. The BI events are sent inside the switch;
        // the platform report and the 163 jar are sent after it.
        String actionString = null;
        String positionString = "";
        LogUtil.d("SplashManager", "handleSplashStatistic: " + action + ", " + map + ", " + position + ", thread-name = " + Thread.currentThread().getName());
        // A null map ends the call before any counter changes or report is sent.
        if (map == null) {
            Log.e("SplashManager", "handleSplashStatistic: map is null");
            return;
        }
        // The map must carry an adPlat that parses as an int. A missing key becomes the string
        // "null" through String.valueOf, and Integer.parseInt then throws.
        int adplat = Integer.parseInt(String.valueOf(map.get("adPlat")));
        // Missing adId or tag values become the literal string "null" rather than null.
        String adid = String.valueOf(map.get("adId"));
        String tag = String.valueOf(map.get("tag"));
        Object mFactory = map.get("factory");
        int price = 0;
        // Price is worked out only for fill, show, exposure, self-render exposure and click; every
        // other action reports a price of 0.
        if (action == 1004 || action == 1001 || action == 1006 || action == 1008 || action == 1005) {
            String mPrice = String.valueOf(map.get("price"));
            String mPriceParam = String.valueOf(map.get("price_param"));
            String winPrice = String.valueOf(map.get("win_price"));
            LogUtil.d("SplashManager", "handleSplashResult: action = " + action + ", " + adplat + ", " + adid + ", tag = " + tag + ", priceObj = " + mPrice + ", winPrice = " + winPrice + ", pricePObj = " + mPriceParam);
            // win_price overrides price when it is all digits, and a usable price then overrides
            // price_param. Example: price "null", price_param "150", win_price "null" gives 150;
            // the same with win_price "200" gives 200.
            if (!TextUtils.isEmpty(winPrice) && TextUtils.isDigitsOnly(winPrice)) {
                mPrice = winPrice;
            }
            if (!TextUtils.isEmpty(mPrice) && !mPrice.equalsIgnoreCase("null")) {
                mPriceParam = mPrice;
            }
            if (!TextUtils.isEmpty(mPriceParam) && TextUtils.isDigitsOnly(mPriceParam)) {
                price = Integer.parseInt(mPriceParam);
            }
        }

        // A missing or unparsable factory gives -2, so the factory key is left out of params.
        int factory = parseIntSafe(mFactory);
        Object mLayout = map.get("layout");
        int layout = -1;
        // layout must be an Integer when present; -1 marks it absent and stops every aCsjJar send
        // below.
        if (mLayout != null) {
            layout = (int) mLayout;
        }
        // Parameters for the 163 jar. Cases may add bidding_price or win_price before it is built
        // after the switch.
        ParamsBuilder params = ParamsBuilder.getInstance().start();
        params.put("apkVer", com.galtenor.kxqp.util.CommonUtil.AppVersionUtil.getVersionCode(context))
                .put("adId", adid)
                .put("action", action)
                .put("tag", tag)
                .put("ty", AdStatistics.AdReportHelper.AdReportKeys.getStrategyType("splash"))
                .put("adPlat", adplat)
                .put("position", position);
        // Filled only when a layout is present. Its params are fixed into aCsjJar when that jar is
        // created below.
        ParamsBuilder paramCsj = ParamsBuilder.getInstance().start();
        if (layout != -1) {
            paramCsj.put("adId", adid)
                    .put("action", action)
                    .put("layout", layout)
                    .put("adPlat", adplat)
                    .put("position", position);
        }
        // Only the main-screen position adds a start status: 1 for cold, 2 for hot.
        if (position == 1) {
            int status = isColdStart() ? 1 : 2;
            LogUtil.d("SplashManager", "handleSplashStatistic: status : " + status);
            params.put("status", status);
        }
        if (factory >= 0) {
            params.put("factory", factory);
        }
        int newAdPlat = adplat;
        // For adPlat 28 the jar type is taken from adId, so adId must be numeric there or parseInt
        // throws.
        if (adplat == 28) {
            newAdPlat = Integer.parseInt(adid);
        }
        // Both jars are prepared for every action. Only the 163 jar is sent at the end; the 181
        // jar goes out only in the show, self-render and click cases, and only when a layout
        // exists.
        EventReporter aJar = EventReporter.getInstance().start().setId(163).setType(newAdPlat);
        EventReporter aCsjJar = EventReporter.getInstance().start().setId(181).setType(newAdPlat).setParams(paramCsj.build());
        // An actionCode of -1 means no AdPlatReporter report; unknown actions keep it, as do the
        // factory-status and self-render cases.
        int actionCode = -1;
        switch (action) {
            case 1000:
                actionString = "请求";
                actionCode = 0;
                ++loadCount;
                LogUtil.d("SplashManager", "handleSplashStatistic: loadCount = " + loadCount);
                break;
            case 1001:
                actionString = "请求成功";
                actionCode = 1;
                if (!showReported) {
                    showReported = true;
                    BiEventBuilder.create().put("da_ad_position_new", AdStatistics.AdReportHelper.AdReportKeys.getPositionName(position))
                            .put("da_ad_type_new", AdStatistics.AdReportHelper.AdReportKeys.getAdTypeName(4))
                            .put("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .put("da_ad_pull_status", "广告平台填充")
                            .put("da_ad_app_is_foreground", AppStartup.isForeground())
                            .put("da_ad_plat", adplat)
                            .put("da_ad_id", adid)
                            .put("da_tag", tag)
                            .put("da_strategy_type", AdStatistics.AdReportHelper.AdReportKeys.getStrategyType("splash"))
                            .send("da_ad_event_show");
                }
                Object priceObj = map.get("price");
                Object pricePObj = map.get("price_param");
                int priceInt = parseIntSafe(priceObj);
                int pricePInt = parseIntSafe(pricePObj);
                // bidding_price is added only when price_param parses to exactly -1 and price is
                // non-negative. A missing price_param gives -2 from parseIntSafe, so it does not
                // qualify.
                if (pricePInt == -1 && priceInt >= 0) {
                    params.put("bidding_price", priceInt);
                }
                break;
            case 1002:
                actionString = "请求失败";
                actionCode = 2;
                break;
            case 1003:
                actionString = "请求超时";
                actionCode = 3;
                break;
            case 1004:
                actionCode = 4;
                LogUtil.d("SplashManager", "handleSplashStatistic: 展示 loadCount = " + loadCount);
                actionString = "展示";
                //jar统计广告展示上报
                AdStatisticUtil.uploadSplashAction(context, toAdPosition(position), tag ,
                        3);
                // A new id for each show, so exposure and click events after it can be joined to
                // this show.
                adUniqueId = PhoneInfoUser.getDeviceId(context) + "_" + System.currentTimeMillis();
                AdCacheUtil.recordShow(context, String.valueOf(adplat), adid);
                BiEventBuilder bi = BiEventBuilder.create().put("da_ad_position_new", AdStatistics.AdReportHelper.AdReportKeys.getPositionName(position))
                        .put("da_ad_type_new", AdStatistics.AdReportHelper.AdReportKeys.getAdTypeName(4))
                        .put("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .put("da_ad_pull_status", "广告jar展示回调")
                        .put("da_ad_app_is_foreground", AppStartup.isForeground())
                        .put("da_ad_unique_id", adUniqueId)
                        .put("da_ad_plat", adplat)
                        .put("da_ad_id", adid)
                        .put("da_ad_price", price)
                        .put("da_tag", tag)
                        .put("da_strategy_type", AdStatistics.AdReportHelper.AdReportKeys.getStrategyType("splash"))
                        .put("da_ad_diff_load_time", AdStatistics.AdReportHelper.AdReportKeys.getDiffLoadTime("splash" + "_" + position));
                // Platforms numbered 1000 and up add material type and package name; a missing
                // material type is sent as the string "null".
                if (adplat >= 1000) {
                    String material_type = String.valueOf(map.get("material_type"));
                    String pkg_name = String.valueOf(map.get("pkgName"));
                    bi.put("da_ad_material_type", material_type);
                    if (!TextUtils.isEmpty(pkg_name)) {
                        bi.put("da_ad_pkgname", pkg_name);
                    }
                }
                bi.send("da_ad_event_show");
                //显示接口未返回则统计展示失败
                if (adplat < 1000) {
                    // CountDownTimer posts its callbacks through a Handler, so it is created on
                    // the UI thread, whose looper delivers onFinish.
                    ThreadUtil.runOnUiThread(() -> {
                        startExposureTimeout(bi);
                    });
                }
                // win_price is cast to Integer here, so when the key is present its value must be
                // an Integer and not a string.
                if (map.containsKey("win_price")) {
                    params.put("win_price", (Integer) map.get("win_price"));
                    Log.d("SplashManager", "handleSplashStatistic: 展示" + params.build());
                }
                if (layout != -1) {
                    if (stat){
                        aCsjJar.send(context.getApplicationContext());
                    } else {
                        aCsjJar.send(context.getApplicationContext());
                    }
                }
                break;
            case 1007:
                actionString = "广告工厂状态";
                actionCode = -1;
                break;
            case 1008:
                actionString = "自渲染曝光";
                actionCode = -1;
                // Self-render exposure sends a BI event and the jars but no platform report,
                // because actionCode stays -1.
                BiEventBuilder.create()
                        .put("da_ad_position_new", AdStatistics.AdReportHelper.AdReportKeys.getPositionName(position))
                        .put("da_ad_type_new", AdStatistics.AdReportHelper.AdReportKeys.getAdTypeName(4))
                        .put("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .put("da_ad_pull_status", "广告自渲染曝光")
                        .put("da_ad_app_is_foreground", AppStartup.isForeground())
                        .put("da_ad_unique_id", adUniqueId)
                        .put("da_ad_plat", adplat)
                        .put("da_ad_id", adid)
                        .put("da_ad_price", price)
                        .put("da_tag", tag)
                        .put("da_strategy_type", AdStatistics.AdReportHelper.AdReportKeys.getStrategyType("splash"))
                        .send("da_ad_event_show");
                if (layout != -1) {
                    if (stat){
                        aCsjJar.send(context.getApplicationContext());
                    } else {
                        aCsjJar.send(context.getApplicationContext());
                    }
                }
                break;
            case 1005:
                actionCode = 6;
                Log.d("SplashManager", "handleSplashStatistic: 点击 adClickStatisticCount = " + clickCount);
                actionString = "点击";
                // A repeat click returns here before the BI event, the platform report and the 163
                // jar, so each session counts one click until reset().
                if (clickCount >= 1) {
                    return;
                } else {
                    ++clickCount;
                }
                AdStatisticUtil.uploadSplashAction(context, toAdPosition(position), tag ,
                        4);
                BiEventBuilder clickBiBuilder = BiEventBuilder.create()
                        .put("da_ad_position_new", AdStatistics.AdReportHelper.AdReportKeys.getPositionName(position))
                        .put("da_ad_type_new", AdStatistics.AdReportHelper.AdReportKeys.getAdTypeName(4))
                        .put("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .put("da_ad_unique_id", adUniqueId)
                        .put("da_pull_status", "广告素材点击")
                        .put("da_ad_plat", adplat)
                        .put("da_ad_id", adid)
                        .put("da_ad_price", price)
                        .put("da_tag", tag)
                        .put("da_strategy_type", AdStatistics.AdReportHelper.AdReportKeys.getStrategyType("splash"));
                if (adplat >= 1000) {
                    Object material_type = map.get("material_type");
                    if (material_type != null) {
                        clickBiBuilder.put("da_ad_material_type", String.valueOf(material_type));
                    }
                    Object pkgName = map.get("pkgName");
                    if (pkgName != null) {
                        String strPkg = String.valueOf(pkgName);
                        if (!TextUtils.isEmpty(strPkg)) {
                            clickBiBuilder.put("da_ad_pkgname", strPkg);
                        }
                    }
                    Object hasDeeplinkClickObj = map.get("has_deeplink_click");
                    Object loadDeeplinkClickObj = map.get("load_deeplink_click");
                    if (hasDeeplinkClickObj != null) {
                        clickBiBuilder.put("da_is_deeplink", Integer.parseInt(hasDeeplinkClickObj.toString()));
                    }
                    if (loadDeeplinkClickObj != null) {
                        clickBiBuilder.put("da_load_deeplink", Integer.parseInt(loadDeeplinkClickObj.toString()));
                    }
                    Object deeplinkPre = map.get("deeplink_pre");
                    if (deeplinkPre != null) {
                        clickBiBuilder.put("da_deeplink_pre", deeplinkPre.toString());
                    }
                }
                clickBiBuilder.send("da_ad_event_click");

                //标记广告点击过
                AdStatistics.AdReportHelper.AdReportKeys.markAction("splash" + "_" + position, "点击广告素材");
                AdClickHelper.onAdClick(context);
                if (layout != -1) {
                    if (stat){
                        aCsjJar.send(context.getApplicationContext());
                    } else {
                        aCsjJar.send(context.getApplicationContext());
                    }
                }
                break;
            case 1006:
                // Cancelling the timer stops the pending failure event. Setting exposed also
                // covers an onFinish that already fired or is queued.
                if (timer != null) {
                    timer.cancel();
                }
                exposed = true;
                actionCode = 5;
                actionString = "曝光";
                BiEventBuilder.create().put("da_ad_position_new", AdStatistics.AdReportHelper.AdReportKeys.getPositionName(position))
                        .put("da_ad_type_new", AdStatistics.AdReportHelper.AdReportKeys.getAdTypeName(4))
                        .put("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .put("da_ad_pull_status", "广告平台展示回调")
                        .put("da_ad_app_is_foreground", AppStartup.isForeground())
                        .put("da_ad_unique_id", adUniqueId)
                        .put("da_ad_plat", adplat)
                        .put("da_ad_id", adid)
                        .put("da_ad_price", price)
                        .put("da_tag", tag)
                        .put("da_strategy_type", AdStatistics.AdReportHelper.AdReportKeys.getStrategyType("splash"))
                        .send("da_ad_event_show");
                break;
            default:
                break;
        }

        // The position label is used only in the log line below.
        switch (position) {
            case 1:
                positionString = "主界面";
                break;
            case 2:
                positionString = "应用开屏";
                break;
            case 3:
                positionString = "快捷方式";
                break;
            case 4:
                positionString = "HOME";
                break;
            case 5:
                positionString = "切换应用";
                break;
        }

        // The platform reporter gets the resolved price only for actions that mapped to a code.
        if (actionCode != -1) {
            AdPlatReporter.getInstance().report(String.valueOf(adplat), adid, actionCode, price);
        }


        // Built after the switch so values added by a case, such as bidding_price or win_price,
        // are included.
        String paramStart = params.build();

        LogUtil.d("SplashManager", "handleSplashStatistic: " +
                "\ttag: " + tag + ", ty = " + AdStatistics.AdReportHelper.AdReportKeys.getStrategyType("splash") + ", adPlat: " + adplat + ", \t" + adid +
                ", \t\t" + action + ":" + actionString +
                ", \t\t" + position + ":" + positionString +
                ", \t\t" + (stat ? "实时" : "非实时") +
                ", \t\t" + paramStart);
        if (aJar != null) {
            aJar.setParams(paramStart);
            if (stat) {
                aJar.send(context.getApplicationContext());
            } else {
                aJar.send(context.getApplicationContext());
            }
        }
    }

    /**
     * Replaces any earlier timeout, waits 2000 ms (the 1000 ms ticks do nothing), then sends the
     * show event again with a failure status. Example: show at 0 ms and exposure at 1500 ms gives
     * no failure event. exposed is not cleared here, so a later show without reset() in between
     * never reports a failure.
     */
    private void startExposureTimeout(BiEventBuilder bi) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(2000L, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                Log.d("SplashManager", "onFinish: AD_PLAT_SHOW_FAIL：" + exposed);
                if (!exposed) {
                    bi.put("da_ad_pull_status", "广告平台展示回调失败")
                            .put("da_ad_app_is_foreground", AppStartup.isForeground())
                            .send("da_ad_event_show");
                }
            }
        };
        timer.start();
    }

    /**
     * 将对象转为int，为空或失败返回-2
     */
    private  int parseIntSafe(Object object) {
        if (object != null) {
            try {
                return Integer.parseInt(String.valueOf(object));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    /**
     * Maps positions 1 to 5 to enum values; any other position falls back to MAIN.
     */
    private AdStatisticUtil.AD_POSITION toAdPosition(int position) {
        AdStatisticUtil.AD_POSITION result = AdStatisticUtil.AD_POSITION.MAIN;
        switch (position) {
            case 1:
                result = AdStatisticUtil.AD_POSITION.MAIN;
                break;
            case 2:
                result = AdStatisticUtil.AD_POSITION.APP;
                break;
            case 3:
                result = AdStatisticUtil.AD_POSITION.SHORT;
                break;
            case 4:
                result = AdStatisticUtil.AD_POSITION.HOME;
                break;
            case 5:
                result = AdStatisticUtil.AD_POSITION.SWITCH;
                break;
        }
        return result;
    }

    /**
     * Starts a new splash session. adUniqueId, the pending timer, enabled and callback are left as
     * they are.
     */
    public void reset() {
        clickCount = 0;
        showReported = false;
        exposed = false;
        loadCount = 0;
    }

    /**
     * 上报广告操作
     *
     * @param bean 相关上报信息
     * @param code 操作类型
     */
    public void reportAdAction(AdReportBiBaseBean bean, String code) {
        // A null bean sends nothing.
        if (bean == null) {
            return;
        }
        String position = AdStatistics.AdReportHelper.AdReportKeys.getPositionName(bean.getPosition());
        String typeName = "-去广告按钮";
        String actionName = "去广告按钮曝光";
        String clickActionName = "会员去广告按钮点击";
        // An extra flag of 2 switches the labels from the remove-ad button to the remove-ad
        // banner; any other value keeps the button labels.
        if (bean.getExtraFlag() == 2) {
            typeName = "-去广告横幅";
            actionName = "去广告横幅曝光";
            clickActionName = "会员去广告横幅点击";
        }
        // Event id joins the position name, the ad-type name for type 4 and the button or banner
        // suffix.
        String eventId = position + AdStatistics.AdReportHelper.AdReportKeys.getAdTypeName(4) + typeName;
        BiEventBuilder bi = createStatisticBuilder(bean);
        // Only the show and click event names are handled: each sends a track call plus the base
        // event under the same name. Any other code returns without sending.
        switch (code) {
            case "da_ad_event_show":
                bi.put("da_ad_pull_status", actionName)
                        .put("da_ad_diff_load_time", AdStatistics.AdReportHelper.AdReportKeys.getDiffLoadTime("splash" + "_" + bean.getPosition()));
                BiEventBuilder.create()
                        .trackShow(position, eventId);
                break;
            case "da_ad_event_click":
                bi.put("da_pull_status", clickActionName);
                // Marks the session as a remove-ad click, alongside the ad-click and close marks
                // set elsewhere.
                AdStatistics.AdReportHelper.AdReportKeys.markAction("splash" + "_" + bean.getPosition(), "点击去广告");
                BiEventBuilder.create()
                        .trackClick(position, eventId);
                break;
            default:
                return;
        }
        bi.send(code);
    }

    /**
     * 上报关闭去广告
     *
     * @param bean 上报数据
     * @param code 事件名
     */
    public void reportCloseAd(AdReportBiBaseBean bean, String code) {
        if (bean == null) {
            return;
        }
        // Only the close-ad label marks the session; other codes are still sent as click events
        // with that code as the status.
        if (TextUtils.equals(code, "关闭广告")) {
            AdStatistics.AdReportHelper.AdReportKeys.markAction("splash" + "_" + bean.getPosition(), "点击关闭");
        }
        BiEventBuilder bi = createStatisticBuilder(bean);
        bi.put("da_pull_status", code);
        bi.send("da_ad_event_click");
    }

    /**
     * 上报deeplink跳转
     *
     * @param bean          上报信息
     * @param data          平台数据
     * @param realTimeClick 是否完全遮盖app
     */
    public void reportDeeplinkLeave(AdReportBiBaseBean bean, Map<String, Object> data, boolean realTimeClick) {
        if (bean == null) {
            return;
        }
        BiEventBuilder builder = createStatisticBuilder(bean);
        // The status tells a deeplink that fully covered the app apart from a plain deeplink
        // departure.
        if (realTimeClick) {
            builder.put("da_pull_status", "deeplink离开app完全遮盖");
        } else {
            builder.put("da_pull_status", "deeplink离开app");
        }
        // data must not be null because it is read directly. Each optional key is added only when
        // present.
        Object material_type = data.get("material_type");
        if (material_type != null) {
            builder.put("da_ad_material_type", String.valueOf(material_type));
        }
        Object pkgName = data.get("pkgName");
        if (pkgName != null) {
            String strPkg = String.valueOf(pkgName);
            if (!TextUtils.isEmpty(strPkg)) {
                builder.put("da_ad_pkgname", strPkg);
            }
        }
        Object hasDeeplinkClickObj = data.get("has_deeplink_click");
        Object loadDeeplinkClickObj = data.get("load_deeplink_click");
        Object deeplinkPre = data.get("deeplink_pre");
        if (hasDeeplinkClickObj != null) {
            // The deeplink flags must be integer strings; a non-numeric value makes
            // Integer.parseInt throw before anything is sent.
            builder.put("da_is_deeplink", Integer.parseInt(hasDeeplinkClickObj.toString()));
        }
        if (loadDeeplinkClickObj != null) {
            builder.put("da_load_deeplink", Integer.parseInt(loadDeeplinkClickObj.toString()));
        }
        if (deeplinkPre != null) {
            builder.put("da_deeplink_pre", deeplinkPre.toString());
        }
        builder.send("da_ad_event_click");
    }

    /**
     * bi基础数据
     */
    private BiEventBuilder createStatisticBuilder(AdReportBiBaseBean bean) {
        // The bean price counts only when it is all digits; an empty or non-numeric price reports
        // 0.
        int price = 0;
        if (!TextUtils.isEmpty(bean.getPrice()) && TextUtils.isDigitsOnly(bean.getPrice())) {
            price = Integer.parseInt(bean.getPrice());
        }
        return BiEventBuilder.create()
                .put("da_ad_position_new", AdStatistics.AdReportHelper.AdReportKeys.getPositionName(bean.getPosition()))
                .put("da_ad_type_new", AdStatistics.AdReportHelper.AdReportKeys.getAdTypeName(4))
                .put("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                .put("da_ad_app_is_foreground", AppStartup.isForeground())
                .put("da_ad_plat", bean.getAdPlat())
                .put("da_ad_id", bean.getAdId())
                .put("da_ad_price", price)
                .put("da_ad_unique_id", adUniqueId)
                .put("da_strategy_type", AdStatistics.AdReportHelper.AdReportKeys.getStrategyType("splash"))
                .put("da_tag", bean.getTag());
    }

    /**
     * 上次展示时间的key
     */
    private String getLastTimeKey(int position) {
        // Positions 4 and 5 have their own last-show keys; every other position shares "lasttime".
        String key = "lasttime";
        if (position == 4) {
            key = "home_lasttime";
        } else if (position == 5) {
            key = "switch_lasttime";
        }
        return key;
    }
}
