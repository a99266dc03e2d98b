package com.welrilio.wfx.launch;

import android.content.Context;

/**
 * The free-trial store: the trial flags the server last gave for VIP, no-ad, multi-open and app
 * lock (1 = in trial, 2 = ended, 0 = not told), the free-trial status, and the free-pay state,
 * kept in the "free_trial" preferences. Nothing is on until the server's answer is stored.
 */
public class FreeTrialChecker {

    private static final String PREFS = "free_trial";
    /** The file where FreeTrialUtil keeps the trial end times, in seconds. */
    private static final String END_TIME_PREFS = "alipay";
    private static final int FLAG_IN_TRIAL = 1;

    private static volatile FreeTrialChecker instance;
    private final Context context;

    private FreeTrialChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FreeTrialChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (FreeTrialChecker.class) {
                if (instance == null) {
                    instance = new FreeTrialChecker(context != null ? context : ContextHolder.getContext());
                }
            }
        }
        return instance;
    }

    // ---- trial flags, as the server last gave them ----

    public boolean isVipTrial() {
        return getInt("vip_flag") == FLAG_IN_TRIAL;
    }

    public void setVipFlag(int flag) {
        putInt("vip_flag", flag);
    }

    public boolean checkVipTrial(int flag) {
        return flag == FLAG_IN_TRIAL;
    }

    public boolean isNoAdTrial() {
        return getInt("no_ad_flag") == FLAG_IN_TRIAL;
    }

    public void setNoAdFlag(int flag) {
        putInt("no_ad_flag", flag);
    }

    public boolean checkNoAdTrial(int flag) {
        return flag == FLAG_IN_TRIAL;
    }

    public boolean isMultiTrial() {
        return getInt("multi_flag") == FLAG_IN_TRIAL;
    }

    public void setMultiFlag(int flag) {
        putInt("multi_flag", flag);
    }

    public boolean checkMultiTrial(int flag) {
        return flag == FLAG_IN_TRIAL;
    }

    public boolean isAppLockTrial() {
        return getInt("app_lock_flag") == FLAG_IN_TRIAL;
    }

    public void setAppLockFlag(int flag) {
        putInt("app_lock_flag", flag);
    }

    public boolean checkAppLockTrial(int flag) {
        return flag == FLAG_IN_TRIAL;
    }

    /** Whether any trial is on, as the server last said (so its end is worth asking about). */
    public boolean hasFreeTrial() {
        return isVipTrial() || isNoAdTrial() || isMultiTrial() || isAppLockTrial();
    }

    // ---- trials in force now: flag on and end time not passed ----

    /** The no-ad trial (the rights of VIP type 5) is on now. */
    public boolean isVipTypeFiveActive() {
        return isNoAdTrial() && beforeEnd("no_ad_trial_endTime");
    }

    /** The multi-open trial (the rights of VIP type 6) is on now. */
    public boolean isVipTypeSixActive() {
        return isMultiTrial() && beforeEnd("multi_trial_endTime");
    }

    private boolean beforeEnd(String endKey) {
        long endSeconds = SpHelper.getLong(context, END_TIME_PREFS, endKey, 0L);
        return System.currentTimeMillis() / 1000 < endSeconds;
    }

    // ---- free-trial status: 1 = may try, 2 = tried and ended, 3 = trying, 0 = not told ----

    public void setFreeStatus(int status) {
        putInt("free_status", status);
    }

    public void setAppLockStatus(int status) {
        putInt("app_lock_status", status);
    }

    /** The VIP free trial has not been used yet. */
    public boolean canTrial() {
        int status = getInt("free_status");
        return status != 2 && status != 3;
    }

    // ---- free-pay state: 0 = not decided, 1 = free pay on, 2 = off ----

    /** 1 while the server's VIP trial is in force (PayUtil.isTrialVip); else the stored state. */
    public int getCode() {
        if (PayUtil.isTrialVip(context)) {
            return 1;
        }
        return getInt("free_pay_state");
    }

    public boolean getResult(int code) {
        return code == 1;
    }

    public void setState(int state) {
        putInt("free_pay_state", state);
    }

    private int getInt(String key) {
        return SpHelper.getInt(context, PREFS, key, 0);
    }

    private void putInt(String key, int value) {
        SpHelper.putInt(context, PREFS, key, value);
    }
}
