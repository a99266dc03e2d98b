/*
 * Requests and checks free trials against a server and mirrors the results into local trial state.
 * The public entry points build a small parameter map (action 1 to start a trial of one type, 2 to
 * check for expiry, 3 to query status) and hand it to a background thread. There,
 * sendFreeTrialRequest merges it over device and version fields, encrypts the JSON and posts it
 * through RetrofitUtil. The reply is dispatched by its action to handleAddResult,
 * handleCheckExpired or handleCheckStatus. These write flags through the shared FreeTrialChecker
 * and end times through SpHelper under the "alipay" store, then report through the
 * FreeTrialCallback. The "free_last_check_time" value links successful expiry replies to the
 * 30-minute throttle in checkFreeTimeoutNow.
 */
package com.welrilio.wfx.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.crypto.util.EncryptUtil;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.app.EventReporter;
import com.welrilio.wfx.app.JsonUtil;
import com.welrilio.wfx.app.net.ServerUrlBuilder;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 请求免费试用相关
 */
public class FreeTrialUtil {
    private static final String TAG = "FreeTrialUtil";
    /**
     * Three days in seconds: 3 × 86,400 = 259,200.
     */
    public static final long THREE_DAYS_SECONDS = TimeUnit.DAYS .toSeconds(3);
    /**
     * When true, checkFreeTimeoutNow skips its 30-minute throttle and onSuccess replaces the
     * server reply with a fixed JSON reply matching the request's action; being static, it applies
     * to every request from the singleton.
     */
    public static boolean forceCheck = false;
    /**
     * Holds the per-type trial flags and statuses that every handler reads before a reply and
     * writes after it.
     */
    private FreeTrialChecker trialStore;
    private static FreeTrialUtil instance;
    private final Context appContext;

    private FreeTrialUtil(Context context) {
        this.appContext = context.getApplicationContext();
        this.trialStore = FreeTrialChecker.getInstance(context);
    }

    /**
     * Lazily creates the single instance; only the first caller's context matters, and only its
     * application context is kept, so an Activity passed here is not retained.
     */
    public static FreeTrialUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (FreeTrialUtil.class) {
                if (instance == null) {
                    instance = new FreeTrialUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * Action 3 with no type, so sendFreeTrialRequest reads the type as "all"; the reply goes to
     * handleCheckStatus.
     */
    public void queryTrialStatus(AppLockChecker.FreeTrialCallback callback) {
        ParamsBuilder paramsBuilder = new ParamsBuilder()
                .put("action", 3);

        tryFreeTrialAsync(paramsBuilder.build(), callback);
    }

    /**
     * 试用VIP
     */
    public void tryVipFreeTrial(AppLockChecker.FreeTrialCallback callback) {
        // Action 1 with type "free" starts the VIP trial; it is the only request that sends the
        // usage event in sendFreeTrialRequest, and its result sets the free status.
        LogUtil.d(TAG, "tryVipFreeTrial: ");
        ParamsBuilder paramsBuilder = new ParamsBuilder()
                .put("action", 1)
                .put("type", "free");

        tryFreeTrialAsync(paramsBuilder.build(),  callback);
    }

    /**
     * 试用免广
     */
    public void tryNoAdFreeTrial(AppLockChecker.FreeTrialCallback callback) {
        // Type "ad" goes to the no-ad branch of handleAddResult, which stores its end time under
        // "no_ad_trial_endTime".
        LogUtil.d(TAG, "tryNoAdFreeTrial: ");
        ParamsBuilder paramsBuilder = new ParamsBuilder()
                .put("action", 1)
                .put("type", "ad");

        tryFreeTrialAsync(paramsBuilder.build(), callback);
    }

    /**
     * 试用卷
     */
    public void tryCouponFreeTrial(CouponTicket ticket, AppLockChecker.FreeTrialCallback callback) {
        // The ticket id is sent as "ticketId"; a null ticket throws here on the caller's thread,
        // before anything is queued.
        LogUtil.d(TAG, "tryCouponFreeTrial: ");
        ParamsBuilder paramsBuilder = new ParamsBuilder()
                .put("action", 1)
                .put("type", "coupon")
                .put("ticketId", ticket.getTicketId());

        tryFreeTrialAsync(paramsBuilder.build(), callback);
    }

    private void tryFreeTrialAsync(final Map<String, Object> params,  final AppLockChecker.FreeTrialCallback callback) {
        LogUtil.d(TAG, "tryFreeTrialAsyn: ");
        // Building the request, including every DualaidApkInfo lookup, runs inside
        // ThreadUtil.runAsync rather than on the caller's thread.
        ThreadUtil.runAsync(() -> runFreeTrial(params, callback));
    }

    private void runFreeTrial(Map<String, Object> params,  AppLockChecker.FreeTrialCallback callback) {
        sendFreeTrialRequest(params, callback);
    }

    /**
     * Reached from both public paths; checkFreeTimeoutNow already runs on a background thread and
     * calls it directly.
     */
    private void sendFreeTrialRequest(Map<String, Object> params, AppLockChecker.FreeTrialCallback callback) {
        LogUtil.d(TAG, "tryFreeTrial: ");
        // Device and version fields are added first and putAll adds the caller's map last, so a
        // caller key such as "action" or "type" replaces a common one; put drops values whose text
        // form is empty, while putAll copies everything unchanged.
        Map<String, Object> paramsProducer = new ParamsBuilder()
                .put("sdkver", DualaidApkInfo.getSdkVersion(appContext))
                .put("vc", DualaidApkInfo.getCurrentApkVersion(appContext))
                .put("vn", DualaidApkInfo.getApkVersionName(appContext))
                .put("compver", DualaidApkInfo.getCurrentUseCompVersion(appContext))
                .put("mainver", DualaidApkInfo.getApkMainVersion(appContext))
                .put("chid", DualaidApkInfo.getMainChannelId(appContext))
                .put("subchid", DualaidApkInfo.getSubChannelId(appContext))
                .put("uid", VersionChecker.getInstance(appContext).getUid())
                .put("aid", com.welrilio.wfx.info.PhoneInfoUser.getAid(appContext))
                .put("rid", ChannelIdUtil.getInstance().getRid(appContext))
                .put("issl", "0")
                .put("level", VipStatusHelper.getVipType(appContext))
                .put("pkgName", appContext.getPackageName())
                .putAll(params)
                .build();
        // The defaults match an expiry check: a map with no "action" counts as 2, and one with no
        // "type" counts as "all". For queryTrialStatus this gives action 3 with type "all".
        int action = valueOrDefault(paramsProducer.get("action"), 2);
        String type = valueOrDefault(paramsProducer.get("type"), "all");

        String url = ServerUrlBuilder.build(CommonData.FREE_TRIAL_URL);
        Log.d(TAG, "tryFreeTrial: " + url );

        JSONObject reqObject = JsonUtil.toJson(paramsProducer);
        LogUtil.d(TAG, "tryFreeTrial: " + reqObject.toString());
        // Only the encrypted JSON text is posted as the request body.
        String encryptData = EncryptUtil.encrypt(reqObject.toString());
        LogUtil.d(TAG, "tryFreeTrial: " + encryptData);

        // Only a VIP trial start (action 1, "free") is counted. The event is sent before the
        // request, so requests that later fail are counted too.
        if (action == 1 && TextUtils.equals(type, "free")) {
            Log.d(TAG, "tryFreeTrial: ACTION_ADD TYPE_VIP");
            EventReporter.getInstance().start().setName("3天VIP试用请求次数").setId(106000).setType(5).send(appContext);
        }

        // Every failure path ends in onTrialError, which calls only callback.onError; success
        // paths report through the handler chosen by the action.
        OkNetUtil.Callback okCallback = new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                // canned responses used when forceCheck is set
                if (forceCheck) {
                    // Each fixed reply carries the request's own action, so it passes the action
                    // check below; for action 1 the key freeFlag is renamed to the requested type
                    // so that handleAddResult finds it.
                    if (action == 1) {
                        response = "{" +
                                "    'code':1," +
                                "    'msg':'success'," +
                                "    'data':{" +
                                "        'action':1," +
                                "        'time':1586484171," +
                                "        'trial':{" +
                                "            'freeFlag':{" +
                                "                'flag':1," +
                                "                'endTime':1587903317" +
                                "            }" +
                                "        }" +
                                "    }" +
                                "}";
                        response = response.replace("freeFlag", type);
                    } else if (action == 2) {
                        response = "{" +
                                "  'code': 1," +
                                "  'msg': 'success'," +
                                "  'data': {" +
                                "    'action': 2," +
                                "    'time': 1586484171," +
                                "    'trial': {" +
                                "      'free': {" +
                                "        'flag': 2," +
                                "        'endTime': 1587903317" +
                                "      }," +
                                "      'multi': {" +
                                "        'flag': 2," +
                                "        'endTime': 1587903317" +
                                "      }," +
                                "      'ad': {" +
                                "        'flag': 2," +
                                "        'endTime': 1587903317" +
                                "      }," +
                                "      'coupon': { " +
                                "        'flag': 2," +
                                "        'endTime': 1587903317" +
                                "        }," +
                                "      'adVip': { " +
                                "        'flag': 2," +
                                "        'endTime': 1587903317" +
                                "        }" +
                                "      }" +
                                "    }" +
                                "  }";
                    } else if (action == 3) {
                        response = "{" +
                                "    'code':1," +
                                "    'msg':'success'," +
                                "    'data':{" +
                                "        'action':3," +
                                "        'time':1586484171," +
                                "        'trial':{" +
                                "            'free':{" +
                                "                'flag':1," +
                                "                'endTime':1587903317," +
                                "            }" +
                                "        }" +
                                "    }" +
                                "}";
                    }
                }
                LogUtil.d(TAG, "tryFreeTrial onSuccess: response = " + response);
                try {
                    // org.json accepts the single-quoted fixed replies as well as standard JSON.
                    JSONObject jsonResponse = new JSONObject(response);
                    // optInt returns 0 when "code" is absent, which leads to the error branch.
                    int code = jsonResponse.optInt("code");
                    if (code == 1) {
                        // If "data" is missing, dataJson is null and the next call throws; the
                        // generic Exception branch turns that into onTrialError.
                        JSONObject dataJson = jsonResponse.optJSONObject("data");
                        Log.d(TAG, "onSuccess: data = " + dataJson + ", action=" + action);
                        int actionInData = dataJson.optInt("action");
                        // A reply carrying a different action is rejected, so it cannot be handled
                        // as another kind of request.
                        if (actionInData == action) {
                            if (action == 1) {
                                handleAddResult(dataJson, type, callback);
                            } else if (action == 2) {
                                // Only a successful expiry reply (code 1, matching action) records
                                // the time that checkFreeTimeoutNow compares against. A failed
                                // check leaves it unchanged, so the next call is not throttled.
                                SpHelper.putLong(appContext, "alipay",
                                        "free_last_check_time", System.currentTimeMillis());
                                handleCheckExpired(dataJson, callback);
                            } else if (action == 3) {
                                handleCheckStatus(dataJson, callback);
                            } else {
                                onTrialError(callback, "unknown action");
                            }
                        } else {
                            // not the request action
                            onTrialError(callback, "not request action");
                        }
                    } else {
                        onTrialError(callback, "code = " + code + " msg = " + jsonResponse
                                .optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onTrialError(callback, "JSONException");
                } catch (Exception e) {
                    e.printStackTrace();
                    onTrialError(callback, "Exception");
                }
            }

            @Override
            public void onFailed(String info) {
                LogUtil.d(TAG, "onFailed: info = " + info);
                onTrialError(callback, "onFailed");
            }
        };
        Call<ResponseBody> call = RetrofitUtil.create().postUrl(url, encryptData);
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(call, okCallback);
    }

    /**
     * The reason is only logged, because onError takes no arguments.
     */
    private void onTrialError(AppLockChecker.FreeTrialCallback callback, String msg) {
        LogUtil.d(TAG, "onError msg:" + msg);
        if (callback != null) {
            callback.onError();
        }
    }

    /**
     * Applies the result of starting a trial for one type. The reply's "trial" object must hold a
     * key equal to the requested type, and a missing key or trial object goes to onTrialError. A
     * flag of 0, however, returns with no callback at all.
     */
    private void handleAddResult(JSONObject dataJson, String type, AppLockChecker.FreeTrialCallback callback) throws
            JSONException {
        LogUtil.d(TAG, "handlerAddResult: ");
        JSONObject trialObj = dataJson.optJSONObject("trial");
        if (trialObj != null) {
            JSONObject typeResult = trialObj.optJSONObject(type);
            if (typeResult != null) {
                boolean beforeTrial = false;
                // handle by type
                int flag = typeResult.optInt("flag", 0);
                if (flag == 0) {
                    LogUtil.d(TAG, "handlerAddResult get default value, type = " + type);
                    return;
                }
                long end = typeResult.optLong("endTime", 0);
                boolean success = false;
                // A switch on a String compares with equals, so "free", "coupon" and "adVip" share
                // one branch.
                switch (type) {
                    case "free":
                    case "coupon":
                    case "adVip":
                        PayUtil.resetFreePayCache();
                        // beforeTrial is read before the new flag is stored, so onTrialResult can
                        // report a change such as false to true.
                        beforeTrial = trialStore.isVipTrial();
                        if (type != "coupon") {
                            // don't change flag if coupon
                            trialStore.setVipFlag(flag);
                            SpHelper.putLong(appContext, "alipay", "trial_endTime", end);
                        }
                        // success comes from FreeTrialChecker's reading of the reply flag for each
                        // type in this branch, coupon included.
                        success = trialStore.checkVipTrial(flag);
                        if (type == "free") {
                            // The free status becomes 3 when the trial took effect and 2
                            // otherwise.
                            trialStore.setFreeStatus(success ? 3 : 2);
                        }
                        break;
                    case "ad":
                        beforeTrial = trialStore.isNoAdTrial();
                        trialStore.setNoAdFlag(flag);
                        success = trialStore.checkNoAdTrial(flag);
                        SpHelper.putLong(appContext, "alipay", "no_ad_trial_endTime", end);
                        break;
                    case "multi":
                        beforeTrial = trialStore.isMultiTrial();
                        trialStore.setMultiFlag(flag);
                        success = trialStore.checkMultiTrial(flag);
                        SpHelper.putLong(appContext, "alipay", "multi_trial_endTime", end);
                        break;
                    case "appLock":
                        beforeTrial = trialStore.isAppLockTrial();
                        trialStore.setAppLockFlag(flag);
                        success = trialStore.checkAppLockTrial(flag);
                        SpHelper.putLong(appContext, "alipay", "app_lock_trial_endTime", end);
                        break;
                    default:
                        break;
                }

                // Coupon results skip onRefresh. Every other type gets onRefresh and then
                // onTrialResult, including a type that fell to default, which reports false,
                // false.
                if (callback != null) {
                    if(type != "coupon") {
                        callback.onRefresh();
                    }
                    callback.onTrialResult(beforeTrial, success);
                }
            } else {
                // key of result not found
                onTrialError(callback, "handlerAddResult typeResult empty");
            }
        } else {
            // key of trial not found
            onTrialError(callback, "handlerAddResult trial empty");
        }
    }

    /**
     * Handles an expiry check (action 2). It re-reads only the types that are active locally and
     * reports before/after pairs for each.
     */
    private void handleCheckExpired(JSONObject dataJson, AppLockChecker.FreeTrialCallback callback) {
        LogUtil.d(TAG, "handlerCheckExpired: ");
        JSONObject trialObj = dataJson.optJSONObject("trial");
        if (trialObj != null) {
            // Local state before the reply decides which keys are read: a type that is not in
            // trial now is never checked, so the reply cannot switch it on here.
            boolean freeBeforeTrial = trialStore.isVipTrial();
            boolean multiBeforeTrail = trialStore.isMultiTrial();
            boolean adBeforeTrail = trialStore.isNoAdTrial();
            boolean appLockBeforeTrail = trialStore.isAppLockTrial();

            JSONObject typeResult;
            List<String> typeList = new ArrayList<>();
            // VIP has two reply keys, "free" and "adVip", added to the list in that order.
            if (freeBeforeTrial) {
                typeList.add("free");
                typeList.add("adVip");
            }
            if (multiBeforeTrail) {
                typeList.add("multi");
            }
            if (adBeforeTrail) {
                typeList.add("ad");
            }
            if (appLockBeforeTrail) {
                typeList.add("appLock");
            }

            // After-values start equal to before-values, so a type absent from the reply or
            // carrying flag 0 reports no change.
            boolean freeAfterTrial = freeBeforeTrial;
            boolean multiAfterTrial = multiBeforeTrail;
            boolean adAfterTrial = adBeforeTrail;
            boolean appLockAfterTrial = appLockBeforeTrail;

            boolean freeUpdate = false;
            for (String type : typeList) {
                typeResult = trialObj.optJSONObject(type);
                if (typeResult == null) {
                    continue;
                }
                int flag = typeResult.optInt("flag", 0);
                if (flag == 0) {
                    LogUtil.d(TAG, "handlerCheckExpired get default value, type = " + type);
                    continue;
                }

                switch (type) {
                    case "free":
                        // A free flag of 2 is also written as the free status before execution
                        // falls through to the shared VIP update.
                        if (flag == 2) {
                            trialStore.setFreeStatus(flag);
                        }
                        // falls through
                    case "adVip":
                        // the VIP flag is only taken from the first of the two results
                        if (freeUpdate) {
                            // This continue moves to the next list entry. Once "free" has been
                            // applied, "adVip" is skipped, and "adVip" is applied only when "free"
                            // is absent or has flag 0.
                            continue;
                        }
                        trialStore.setVipFlag(flag);
                        freeAfterTrial = trialStore.checkVipTrial(flag);
                        // Expiry callbacks fire only on a true-to-false change. Because the list
                        // holds only types that were active before, the before-value is always
                        // true here.
                        if (!freeAfterTrial && callback != null) {
                            if (freeBeforeTrial) {
                                callback.onVipTrialExpired();
                            }
                        }
                        freeUpdate = true;
                        break;
                    case "multi":
                        trialStore.setMultiFlag(flag);
                        multiAfterTrial = trialStore.checkMultiTrial(flag);
                        if (!multiAfterTrial && callback != null) {
                            if (multiBeforeTrail) {
                                callback.onMultiTrialExpired();
                            }
                        }
                        break;
                    case "ad":
                        trialStore.setNoAdFlag(flag);
                        adAfterTrial = trialStore.checkNoAdTrial(flag);
                        if (!adAfterTrial && callback != null) {
                            if (adBeforeTrail) {
                                callback.onNoAdTrialExpired();
                            }
                        }
                        break;
                    case "appLock":
                        trialStore.setAppLockFlag(flag);
                        // Only an appLock flag of 2 is copied into the app-lock status, as with
                        // the free status above.
                        if(flag == 2) {
                            trialStore.setAppLockStatus(flag);
                        }
                        appLockAfterTrial = trialStore.checkAppLockTrial(flag);
                        if (!appLockAfterTrial && callback != null) {
                            if (appLockBeforeTrail) {
                                callback.onAppLockTrialExpired();
                            }
                        }
                        break;
                }
            }
            // The pay cache is cleared once after all types, even when nothing changed.
            PayUtil.resetFreePayCache();
            if (callback != null) {
                callback.onRefresh();
                // App-lock has no checked callback and plays no part in onTrialStateChanged.
                callback.onVipTrialChecked(freeBeforeTrial, freeAfterTrial);
                callback.onMultiTrialChecked(multiBeforeTrail, multiAfterTrial);
                callback.onNoAdTrialChecked(adBeforeTrail, adAfterTrial);
                // A change is reported when VIP changed, and otherwise only when VIP is now off
                // and multi or no-ad changed. Example: VIP true to true with multi true to false
                // gives false, because an active VIP trial hides the multi change.
                boolean status = freeBeforeTrial != freeAfterTrial;
                if (!status) {
                    status = freeAfterTrial ? false : multiBeforeTrail != multiAfterTrial || adBeforeTrail != adAfterTrial;
                }
                if (status) {
                    callback.onTrialStateChanged();
                }
            }
        } else {
            // key of trial not found
            onTrialError(callback, "handlerCheckExpired trial empty");
        }
    }

    /**
     * Handles a status query (action 3) by reading "free" and "appLock" independently. A reply
     * holding neither key produces no callback, and onRefresh is sent only when "free" is present.
     */
    private void handleCheckStatus(JSONObject dataJson, AppLockChecker.FreeTrialCallback callback) {
        LogUtil.d(TAG, "handlerCheckStatus: ");
        JSONObject trialObj = dataJson.optJSONObject("trial");
        if (trialObj != null) {
            JSONObject freeRes = trialObj.optJSONObject("free");
            if (freeRes != null) {

                int flag = freeRes.optInt("flag", 0);
                long endTime = freeRes.optLong("endTime", 0L);
                if (endTime != 0) {
                    // don't clean if endTime = 0;
                    SpHelper.putLong(appContext, "alipay", "trial_endTime", endTime);
                }
                // A flag of 0 leaves the stored free status unchanged.
                if (flag != 0) {
                    trialStore.setFreeStatus(flag);
                } else {
                    LogUtil.d(TAG, "handlerCheckStatus get default value, type = free");
                }
                if (callback != null) {
                    callback.onRefresh();
                }
            }
            JSONObject appLockRes = trialObj.optJSONObject("appLock");
            if (appLockRes != null) {

                int flag = appLockRes.optInt("flag", 0);
                long endTime = appLockRes.optLong("endTime", 0L);
                if (endTime != 0) {
                    // don't clean if endTime = 0;
                    SpHelper.putLong(appContext, "alipay", "trial_endTime", endTime);
                }
                if (flag != 0) {
                    trialStore.setAppLockStatus(flag);
                }
            }
        } else {
            onTrialError(callback, "handlerCheckStatus trial empty");
        }
    }

    /**
     * 检查是否有全免到期的情况
     *
     * @param callback see {@link AppLockChecker.FreeTrialCallback}
     */
    public void checkAllFreeTimeout(AppLockChecker.FreeTrialCallback callback) {
        // Sends type "all" with action 2; handleCheckExpired still picks the keys to read from
        // local state, not from this type.
        checkFreeTimeout("all", callback);
    }

    public void checkFreeTimeout(String type, AppLockChecker.FreeTrialCallback callback) {
        LogUtil.d(TAG, "checkFreeTimeout: " + type);
        // Both the throttle check and the request run on a background thread. The caller learns
        // the outcome only through callbacks, and gets none when the check is skipped.
        ThreadUtil.runAsync(() -> checkFreeTimeoutNow(type, callback));
    }

    private void checkFreeTimeoutNow(String type, AppLockChecker.FreeTrialCallback callback) {
        // 30 minutes is 1,800,000 ms.
        long MIN_THRESHOLD = TimeUnit.MINUTES.toMillis(30);

        long currentTime = System.currentTimeMillis();
        //读取上次查询的时间
        long lastTime = SpHelper.getLong(appContext, "alipay",
                "free_last_check_time", 0L);
        LogUtil.d(TAG, "checkFreeTimeout: lastCheckTime = " + lastTime);

        // Math.abs also throttles when the clock has moved back. For example, lastTime at minute
        // 600 and now at minute 590 gives a 10-minute gap, so the check is skipped.
        if (!forceCheck && Math.abs(currentTime - lastTime) < MIN_THRESHOLD) {
            return;
        }
        // With no free trial active there is nothing to expire, so the check time is recorded
        // without a request, which throttles further calls for 30 minutes.
        boolean freeStatus = trialStore.hasFreeTrial();
        LogUtil.d(TAG, "checkFreeTimeout: freeStatus = " + freeStatus);
        if (!freeStatus) {
            SpHelper.putLong(appContext, "alipay",
                    "free_last_check_time", currentTime);
            return;
        }

        Map<String, Object> paramsProducer = new ParamsBuilder()
                .put("action", 2)
                .put("type", type)
                .build();
        sendFreeTrialRequest(paramsProducer, callback);
    }

    /**
     * The cast is unchecked, so a non-null value of the wrong type surfaces as a
     * ClassCastException where the caller assigns the result.
     */
    public <T> T valueOrDefault(Object value, T defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return (T) value;
    }

    /**
     * Collects request fields in insertion order; build returns the live map, not a copy, so later
     * put calls still change it.
     */
    class ParamsBuilder {
        private Map<String, Object> params = new LinkedHashMap<>();

        public ParamsBuilder() {
        }

        public ParamsBuilder put(String key, Object value) {
            // String.valueOf turns null into "null", so a null value is kept while an empty string
            // is dropped: put("type", "") adds nothing.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(String.valueOf(value))) {
                params.put(key, value);
            }
            return this;
        }

        /**
         * Copies every entry without the emptiness filter, overwriting existing keys.
         */
        public ParamsBuilder putAll(Map<String, Object> params) {
            for (String key : params.keySet()) {
                this.params.put(key, params.get(key));
            }
            return this;
        }

        public Map<String, Object> build() {
            return params;
        }
    }
}
