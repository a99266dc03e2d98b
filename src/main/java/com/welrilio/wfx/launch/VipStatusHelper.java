/*
 * Answers and records a user's VIP state for an Android app, backed by ChannelIdUtil and shared
 * preferences and mirrored to BiManager analytics. The VIP type is read through queryVipType,
 * which caches the value in static fields for one second; almost every check reaches it via
 * getVipType. Rights checks combine free-pay state from PayUtil, VIP types 1 to 3, trial-driven
 * types 5 and 6 from FreeTrialChecker, type 7 and a USER_V002 value of 1. Setters persist the new
 * value, reset or bypass the cache where needed, and push the value to BiManager. Most entry
 * points replace a null context with ContextHolder's.
 */
package com.welrilio.wfx.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.example.bytedancebi.BiManager;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.LogUtil;

public class VipStatusHelper {
    public static boolean ready;
    private static final String TAG = "pqo27pk09tkwy";
    /**
     * Time of the last real read and the value it returned, shared by all query paths.
     */
    private static long lastQueryTime;
    private static int cachedStatus;

    public static boolean isVipTypeSeven(Context context) {
        return getVipType(context) == 7;
    }

    public static boolean isVip(Context context) {
        return checkVip(context, false);
    }

    /**
     * A USER_V002 of 1 wins outright; otherwise types -1, 0 and 4 give false and, for example, 5
     * gives true.
     */
    public static boolean checkVip(Context context, boolean forceRefresh) {
        if (context == null) {
            context = ContextHolder.getContext();
        }
        if (isUserV002TypeOne(context)) {
            return true;
        }
        int status = queryVipType(context, forceRefresh);
        return (status <= 0 || status == 4) ? false : true;
    }

    public static void setVipType(Context context, int type) {
        if (context == null) {
            context = ContextHolder.getContext();
        }
        ChannelIdUtil.getInstance().setVipType(context, type);
        // Without this reset a query within a second would still return the old type, and the
        // BiManager flag computed below would use it.
        resetCache();
        if (type == 4) {
            SpHelper.remove(context, "ext_app_info", "pkg");
        }
        BiManager.setVipType(type);
        BiManager.setVipUser(!isUserV002TypeOne(context) && (hasVipRights(context, false) || PayUtil.isPaid(context) || isVipTypeFive(context)));
    }

    public static int getVipType(Context context) {
        return queryVipType(context, false);
    }

    public static int queryVipType(Context context, boolean forceRefresh) {
        if (context == null) {
            context = ContextHolder.getContext();
        }
        long currentTimeMillis = System.currentTimeMillis();
        // 1秒内重复查询直接返回缓存的状态
        if (!forceRefresh && Math.abs(currentTimeMillis - lastQueryTime) < 1000) {
            return cachedStatus;
        }
        lastQueryTime = currentTimeMillis;
        cachedStatus = ChannelIdUtil.getInstance().getVipType(context);
        // Type 4 is never recorded, so v_p_last_type keeps the type before it.
        if (cachedStatus != 4) {
            saveLastVipType(context, cachedStatus);
        }
        return cachedStatus;
    }

    public static void resetCache() {
        // A zero time is far over a second away, so the next non-forced query reads fresh.
        lastQueryTime = 0;
    }

    public static boolean hasVipRights(Context context, boolean checkFreePay) {
        return hasAnyVipRights(context, checkFreePay, true);
    }

    public static boolean hasAnyVipRights(Context context, boolean checkFreePay, boolean includeTypeSeven) {
        return resolveVipRights(context, checkFreePay, includeTypeSeven, true);
    }

    public static boolean checkIsFirstEnterInDueFreePay(Context context) {
        log("checkIsFirstEnterInDueFreePay: ");
        boolean result = false;
        // Read before isVipOrFreePay runs, which may rewrite this flag. Example: flag 1, no VIP
        // and no free pay: the call flips the stored flag to 2, the local copy is still 1, so this
        // returns false; the next call reads 2 and returns true.
        int vipStatus = SpHelper.getInt(context, "v_p_temp", "vip_status", 0);
        if (!isVipOrFreePay(context) ? vipStatus == 2 : vipStatus == 1) {
            result = true;
        }
        log("checkIsFirstEnterInDueFreePay: result = " + result);
        return result;
    }

    /**
     * Free pay is checked first and can grant rights alone; only then are the VIP type and the
     * type 6, USER_V002 and optional type 7 checks tried.
     */
    public static boolean resolveVipRights(Context context, boolean checkFreePay, boolean includeTypeSeven, boolean updateFreePayState) {
        if (context == null) {
            context = ContextHolder.getContext();
        }
        if (checkFreePay) {
            if (PayUtil.checkFreePay(context, false, updateFreePayState)) {
                return true;
            }
            // A failed free-pay check turns a stored flag of 1 into 2; other values are left
            // alone.
            if (updateFreePayState && SpHelper.getInt(context, "v_p_temp", "vip_status", 0) == 1) {
                SpHelper.putInt(context, "v_p_temp", "vip_status", 2);
            }
        }
        int status = getVipType(context);
        if (status == 1 || status == 2 || status == 3) {
            return true;
        }
        return isVipTypeSix(context) || isUserV002TypeOne(context) || (includeTypeSeven && isVipTypeSeven(context));
    }

    public static boolean isVipOrFreePay(Context context) {
        return hasVipRights(context, true);
    }

    public static boolean isVipTypeFive(Context context) {
        return checkVipTypeFive(context, true);
    }

    public static boolean checkVipTypeFive(Context context, boolean checkTrial) {
        if (context == null) {
            context = ContextHolder.getContext();
        }
        // True when the type is 5, or when checkTrial is set and the type 5 trial is active.
        return ((!checkTrial || !FreeTrialChecker.getInstance(context).isVipTypeFiveActive()) && getVipType(context) != 5) ? false : true;
    }

    public static boolean isVipTypeSix(Context context) {
        return checkVipTypeSix(context, true);
    }

    public static boolean checkVipTypeSix(Context context, boolean checkTrial) {
        // Same rule for type 6; this variant has no null-context fallback.
        return ((!checkTrial || !FreeTrialChecker.getInstance(context).isVipTypeSixActive()) && getVipType(context) != 6) ? false : true;
    }

    public static boolean isUserV002TypeOne(Context context) {
        return getUserV002(context) == 1;
    }

    public static int getUserV002(Context context) {
        // Has no null-context fallback, so callers must pass a real context.
        return ChannelIdUtil.getInstance().getInt(context.getSharedPreferences("USERINFO", 0), "USER_V002");
    }

    public static void setUserV002(Context context, int value) {
        BiManager.setUserV002(value);
        ChannelIdUtil.getInstance().putInt(context.getSharedPreferences("USERINFO", 0), "USER_V002", value);
        // Computed after the write so BiManager sees the value just stored.
        BiManager.setUserV002Active(isUserV002TypeOne(context));
    }

    public static boolean isUserV002TypeFour(Context context) {
        return getUserV002(context) == 4;
    }

    /**
     * Stores the SVIP status the server's user-status answer gives ("svip"); like the VIP type,
     * 0 and 4 mean none.
     */
    public static void saveUserStatus(Context context, int svipStatus) {
        if (context == null) {
            context = ContextHolder.getContext();
        }
        ChannelIdUtil.getInstance().putInt(context.getSharedPreferences("USERINFO", 0), "USER_SVIP", svipStatus);
    }

    /** Whether the stored SVIP status (see saveUserStatus) is an active one. */
    public static boolean isSuperVip(Context context) {
        if (context == null) {
            context = ContextHolder.getContext();
        }
        int status = ChannelIdUtil.getInstance().getInt(context.getSharedPreferences("USERINFO", 0), "USER_SVIP");
        // Example: 2 gives true; 0, 4 or negative give false.
        return status > 0 && status != 4;
    }

    public static void saveLastVipType(Context context, int type) {
        SpHelper.putInt(context, "v_p_temp", "v_p_last_type", type);
    }

    public static int getEffectiveVipType(Context context) {
        // The forced read refreshes the cache that hasVipRights reads next. Returns -1 only when
        // there are no VIP rights but the cached free-pay check passes.
        int status = queryVipType(context, true);
        if (!hasVipRights(context, false) && PayUtil.checkFreePayCached(context, true)) {
            return -1;
        }
        return status;
    }

    public static boolean hasPaidRights(Context context) {
        return hasVipRights(context, true) || PayUtil.isPaid(context) || isVipTypeSix(context);
    }

    public static void initUserInfoForBI(Context context) {
        String userId = ChannelIdUtil.getInstance().getUserId(context);
        int vipType = getVipType(context);
        int v002 = getUserV002(context);
        log("initUserInfoForBI: " + userId + ", " + vipType + ", " + v002);
        BiManager.setUserId(userId);
        BiManager.setVipType(vipType);
        BiManager.setUserV002(v002);
    }

    public static void setUserId(Context context, int userId) {
        BiManager.setUserId(String.valueOf(userId));
        ChannelIdUtil.getInstance().setUserId(context, userId);
    }

    public static void saveVipValidityTime(Context context, String time) {
        SpHelper.putString(context, "alipay", "vip_validity_time", time);
    }

    public static void saveSvipValidityTime(Context context, String time) {
        SpHelper.putString(context, "alipay", "svip_validity_time", time);
    }

    public static void saveNoAdVipValidityTime(Context context, String time) {
        String empty = "";
        // Empty or any-case "null" input is stored as an empty string instead.
        if (TextUtils.isEmpty(time) || "null".equalsIgnoreCase(time)) {
            time = empty;
        }
        SpHelper.putString(context, "alipay", "no_ad_vip_validity_time", time);
    }

    private static void log(String msg) {
        // Logs only when LogUtil.debug is set.
        if (LogUtil.debug) {
            Log.d(TAG, msg);
        }
    }
}
