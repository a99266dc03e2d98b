package com.welrilio.wfx.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.model.ApiReqCheckBean;
import com.galtenor.kxqp.model.BackupAppConfigBean;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.google.gson.Gson;
import com.welrilio.wfx.app.AbTestSwitch;

/**
 * Process-wide access to the application context, plus the small state questions asked with it:
 * storage and phone permissions, display-style group and A/B labels, user type, and the server
 * config beans kept in memory and in "global_config_from_server" / "user_phone_info".
 */
public class ContextHolder {

    private static final String CONFIG_PREFS = "global_config_from_server";
    private static final String KEY_USED_START_APP = "used_start_app_config_value";
    private static final String KEY_BACKUP_APP = "backup_app_config_value";
    private static final String PHONE_PREFS = "user_phone_info";
    private static final String KEY_API_CHECK = "api_check_req";
    private static final String KEY_OAID = "phone_oaid";
    private static final String NEW_PAY_ACTIVITY = "com.galtenor.kxqp.pay.ali.NewPayVipActivity";

    private static volatile Application application;

    private static ApiReqCheckBean apiReqCheckBean;
    private static GlobalConfigBean globalConfigBean;
    private static StartAppConfigBean startAppConfigBean;
    private static UsedStartAppConfigBean usedStartAppConfigBean;
    private static BackupAppConfigBean backupAppConfigBean;

    // ---- context ----

    /** The running application, looked up once from the process's ActivityThread. */
    public static Application getApp() {
        if (application == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                application = (Application) app;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return application;
    }

    public static Application getApplication() {
        return getApp();
    }

    public static Context getContext() {
        return getApp();
    }

    public static Context getAppContext() {
        return getApp();
    }

    public static Context getCurrentContext() {
        return getApp();
    }

    /** A usable context: not null, and not an activity that is finishing or destroyed. */
    public static boolean isValidContext(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    // ---- storage and permissions ----

    public static boolean isSdCardMode(Context context) {
        return GlobalConfig.hasExternalStorage(context);
    }

    public static boolean useExternalStorage(Context context) {
        return GlobalConfig.hasExternalStorage(context);
    }

    public static boolean canUseSdCard(Context context) {
        return GlobalConfig.hasExternalStorage(context);
    }

    public static boolean isAvailable(Context context) {
        return GlobalConfig.hasExternalStorage(context);
    }

    public static boolean hasStoragePermission(Context context) {
        return GlobalConfig.hasExternalStorage(context);
    }

    public static boolean hasStoragePermission(Context context, boolean ignoreMediaLocation) {
        return GlobalConfig.checkExternalStorage(context, ignoreMediaLocation);
    }

    public static boolean hasPhonePermission(Context context) {
        return GlobalConfig.hasPhoneStatePermission(context);
    }

    // ---- display style, group and A/B labels ----

    public static int getDisplayStyle(Context context) {
        return GlobalConfig.getDisplayStyle(context);
    }

    /** The group number is the display style. */
    public static int getGroup(Context context) {
        return GlobalConfig.getDisplayStyle(context);
    }

    public static String getGroupName(int group) {
        return GlobalConfig.findGroup(group);
    }

    public static int getAbBranch(Context context) {
        return getGroup(context);
    }

    public static String getAbBranchName(Context context) {
        return GlobalConfig.getGroup(context);
    }

    /** The A/B type of a display style: its group name. */
    public static String getAbTestType(int displayStyle) {
        return GlobalConfig.findGroup(displayStyle);
    }

    /** The A/B type stored on first start ("global_config"/"abTestType"), else the current group. */
    public static String getAbTest(Context context) {
        String abTest = context.getSharedPreferences(GlobalConfig.GLOBAL_PREFS_NAME, Context.MODE_PRIVATE)
                .getString("abTestType", null);
        return abTest != null ? abTest : getAbTestType(getDisplayStyle(context));
    }

    /** The A/B type of this install; the label does not depend on the user type. */
    public static String getAbTest(int userType) {
        return getAbTest(getContext());
    }

    /** The guide may be skipped once it has been viewed. */
    public static boolean canSkipGuide(Context context) {
        return context.getSharedPreferences(GlobalConfig.HELLO_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("guide_viewed", false);
    }

    /** When this user first started the app; 0 when never recorded. */
    public static long getFirstTime(Context context) {
        return GlobalConfig.getNewUserTime(context);
    }

    // ---- user, VIP, pay and feature switches ----

    public static int getUserType(Context context) {
        return ChannelIdUtil.getInstance().getVipType(context);
    }

    /** Types 1..3 and 5+ are VIP; 0 is none and 4 is an expired VIP. */
    public static boolean isVip(int userType) {
        return userType > 0 && userType != 4;
    }

    public static boolean isAdEnabled(Context context) {
        return !isVip(getUserType(context));
    }

    /** The Alipay VIP page is used when this build declares it. */
    public static boolean isPayPageEnabled(Context context) {
        Intent intent = new Intent().setClassName(context, NEW_PAY_ACTIVITY);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static boolean useAliPay(Context context) {
        return isPayPageEnabled(context);
    }

    public static boolean isWechatDisabled(Context context) {
        return !AbTestSwitch.isWechatEnabled();
    }

    public static boolean shouldSkipWxImport(Context context) {
        return isWechatDisabled(context);
    }

    public static boolean isVmReady() {
        return PMW.getInstance().isServiceReady();
    }

    public static String getOaid() {
        Context context = getContext();
        return context == null ? "" : SpHelper.getString(context, PHONE_PREFS, KEY_OAID, "");
    }

    // ---- server config beans ----

    public static void setApiReqCheckBean(ApiReqCheckBean bean) {
        apiReqCheckBean = bean;
    }

    /** The cached check bean, else the one stored in "user_phone_info"/"api_check_req". */
    public static ApiReqCheckBean getApiReqCheckBean(Context context) {
        if (apiReqCheckBean == null) {
            apiReqCheckBean = fromJson(SpHelper.getString(context, PHONE_PREFS, KEY_API_CHECK, ""),
                    ApiReqCheckBean.class);
        }
        return apiReqCheckBean;
    }

    public static void setGlobalConfigBean(GlobalConfigBean bean) {
        globalConfigBean = bean;
    }

    public static void setStartAppConfigBean(StartAppConfigBean bean) {
        startAppConfigBean = bean;
    }

    /** The cached or stored list of start-app entries in use; empty when none was stored. */
    public static UsedStartAppConfigBean getUsedStartAppConfigBean(Context context) {
        if (usedStartAppConfigBean == null) {
            usedStartAppConfigBean = fromJson(
                    SpHelper.getString(context, CONFIG_PREFS, KEY_USED_START_APP, ""),
                    UsedStartAppConfigBean.class);
            if (usedStartAppConfigBean == null) {
                usedStartAppConfigBean = new UsedStartAppConfigBean();
            }
        }
        return usedStartAppConfigBean;
    }

    public static void setUsedStartAppConfigBean(Context context, UsedStartAppConfigBean bean) {
        usedStartAppConfigBean = bean;
        SpHelper.putString(context, CONFIG_PREFS, KEY_USED_START_APP, new Gson().toJson(bean));
    }

    public static void setBackupAppConfigBean(Context context, BackupAppConfigBean bean) {
        backupAppConfigBean = bean;
        SpHelper.putString(context, CONFIG_PREFS, KEY_BACKUP_APP, new Gson().toJson(bean));
    }

    private static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
