/*
 * Gathers app and device facts for the rest of the app: version numbers, first-install and
 * new-user records, main and sub channel ids, the OAID and a server-issued UUID, the compat
 * version, apk-change detection, free storage and ABI support. Many getters keep a static field
 * and use 0 or empty as "not loaded yet", so a stored value that really is 0 is read again on
 * every call. Values live in several SharedPreferences files and in the SpHelper "user_phone_info"
 * store. OAID and UUID work runs on ThreadUtil background tasks. The OAID path ends in
 * AdClickHelper.onOaidReady even when the lookup fails.
 */
package com.welrilio.wfx.tae78mti.apkinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.helper.OAIDHelper;
import com.example.bytedancebi.BiManager;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.CommonUtil;
import com.galtenor.kxqp.util.CommonUtil.AppVersionUtil;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.AdClickHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.welrilio.wfx.launch.SpHelper;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.app.UqIdProvider;
import com.welrilio.wfx.app.ProcessInfo;
import com.galtenor.dualaid.uuid.UUIDHelper;
import com.galtenor.dualaid.uuid.http.request.UUIDRequest;
import com.galtenor.dualaid.uuid.interfaces.IUUIDRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 获取apk信息
 */

public class DualaidApkInfo extends AppVersionUtil {
    /**
     * Opened on first use with the first caller's Context, then reused for the life of the
     * process.
     */
    private static SharedPreferences mainProcessPrefs;
    /**
     * Holds currentApkVersion, lastApkVersion, the first-install versions and one copy of the
     * new-user flags.
     */
    private static SharedPreferences helloPrefs;
    /**
     * 0 means getCurrentApkVersion has not run yet in this process.
     */
    private static int cachedApkVersion;
    /**
     * Memo for getFirstApkVersion; a result of 0 is not memoised, so the prefs are read again next
     * time.
     */
    private static int firstApkVersion;
    /**
     * Set from outside; initOaid branches on it, and isLaunchAppSuccess uses it as its default.
     */
    private static boolean oaidReady;
    private static String oaid;

    /**
     * Channel caches: 0 means not loaded, so an id that resolves to 0 is looked up again on each
     * call.
     */
    private static int mainChannelId = 0;
    private static int lastMainChannelId = 0;
    private static int subChannelId = 0;
    private static int lastSubChannelId = 0;
    /**
     * Filled from the "phone_oaid" entry on the first read that finds a non-empty value.
     */
    private static String cachedOaid;

    /**
     * Compat version in use; 0 means it has not been read from the "platform" prefs yet.
     */
    private static int currentCompVersion;

    /**
     * Opened in MODE_MULTI_PROCESS because every process calls checkApkModified, but only the main
     * process writes.
     */
    private static SharedPreferences vmUpdatePrefs;
    /**
     * apk 文件是否被修改过（首次记录或修改时间变更）
     */
    private static boolean sApkModify;//修改版本
    /**
     * 在{@link #checkApkModified} 检测中被赋值
     */
    private static boolean sApkModifyGot; //如果为false，说明本进程尚未检测过

    /**
     * ///设置缓存oaid
     */
    public static void setOaid(String oaid) {
        DualaidApkInfo.oaid = oaid;
    }


    public static boolean isOaidReady() {
        return oaidReady;
    }

    public static void setOaidReady(boolean oaidReady) {
        DualaidApkInfo.oaidReady = oaidReady;
    }

    /**
     * Returns a fixed code whatever the context. saveCurrentApkVersion persists this value, and
     * checkApkModified uses it in its key name.
     */
    public static int getApkVersion(Context context) {
        logDebug("getApkVersion: 410");
        return 410;
    }

    public static String getApkVersionName(Context context) {
        logDebug("getApkVersionName: 1.4.1.0");
        return "1.4.1.0";
    }


    /**
     * Compares the stored version with the installed version code. Example: stored 400 and
     * installed 410 records lastApkVersion 400, saves getApkVersion's value as current, and
     * returns 410. A stored 0 on a fresh install skips the lastApkVersion write. If stored >=
     * installed, the stored value is returned unchanged.
     */
    public static int getCurrentApkVersion(Context context) {
        // Only the first call in a process reads prefs and can write the upgrade records.
        if (cachedApkVersion != 0) {
            return cachedApkVersion;
        }
        int apkVersion = AppVersionUtil.getInstalledVersionCode(context);
        int currentApkVersion = getHelloPrefs(context).getInt("currentApkVersion", 0);
        if (currentApkVersion < apkVersion) {
            if (currentApkVersion > 0) {
                //有旧版本记录时才保存上一版本
                setLastApkVersion(context, currentApkVersion);
            }
            // commit() writes synchronously, so the new value is on disk before the method
            // returns.
            saveCurrentApkVersion(context);
            currentApkVersion = apkVersion;
        }

        cachedApkVersion = currentApkVersion;

        return currentApkVersion;
    }

    public static void saveCurrentApkVersion(Context context) {
        int apkVersion = DualaidApkInfo.getApkVersion(context);
        getHelloPrefs(context).edit().putInt("currentApkVersion", apkVersion).commit();
    }

    public static int getLastApkVersion(Context context) {
        // Runs getCurrentApkVersion first so any upgrade bookkeeping is done before lastApkVersion
        // is read; with no record the result equals the current version.
        int current = getCurrentApkVersion(context);
        return getHelloPrefs(context).getInt("lastApkVersion", current);
    }

    public static void setLastApkVersion(Context context, int lastApkVersion) {
        getHelloPrefs(context).edit().putInt("lastApkVersion", lastApkVersion).commit();
    }

    /**
     * 获取首次安装的 apk 版本号
     */
    public static int getFirstApkVersion(Context context) {
        if (firstApkVersion != 0) {
            return firstApkVersion;
        }
        // Both stores may hold the first-install version. Example: hello 300 and main 280 gives
        // min 280. Hello 0 and main 280 gives min 0, which falls back to firstVer 0, and then the
        // check below picks 280. Hello 300 and main 0 gives 300.
        int firstVer = getHelloPrefs(context).getInt("new_user_version", 0);
        int main = getMainProcessPrefs(context).getInt("new_user_version", 0);
        logDebug("getFirstApkVersion main = " + main + ", firstVer = " + firstVer);
        int minVersion = Math.min(firstVer, main);//尽量使用最小值
        int firstApkVersion = minVersion != 0 ? minVersion : firstVer;
        LogUtil.log("1getFirstApkVersion = " + firstApkVersion);

        // Covers the case where only the "main_process" store has a value, since the min is then
        // 0.
        if ((firstApkVersion == 0) && (main > 0)) {
            firstApkVersion = main;
        }
        LogUtil.log("2getFirstApkVersion = " + firstApkVersion);
        DualaidApkInfo.firstApkVersion = firstApkVersion;
        return firstApkVersion;
    }

    /**
     * 首次安装 apk 的主版本号
     */
    public static int getFirstMainVersion(Context context) {
        return getHelloPrefs(context).getInt("firstMainVersion", 0);
    }

    /**
     * 首次安装 apk 的小版本号
     */
    public static int getFirstCompVersion(Context context) {
        return getHelloPrefs(context).getInt("firstCompVersion", 0);
    }

    /**
     * @return true 表示新用户
     */
    public static boolean isNewUser(Context context) {
        // True if either store has the flag set; false when neither has it.
        return getHelloPrefs(context).getBoolean("new_usr", false)
                || getMainProcessPrefs(context).getBoolean("new_usr", false);
    }

    public static long getNewUserTime(Context context) {
        long time1 = getHelloPrefs(context).getLong("new_usr_time", 0);
        long time2 = getMainProcessPrefs(context).getLong("new_usr_time", 0);
        // The later of the two timestamps; 0 when neither store has one.
        return time2 > time1 ? time2 : time1;
    }

    private static SharedPreferences getMainProcessPrefs(Context context) {
        if (mainProcessPrefs == null) {
            mainProcessPrefs = context.getSharedPreferences("main_process", Context.MODE_PRIVATE);
        }

        return mainProcessPrefs;
    }

    private static SharedPreferences getHelloPrefs(Context context) {
        if (helloPrefs == null) {
            helloPrefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        return helloPrefs;
    }

    public static int getTargetSdkVersion(Context context) {
        if (context == null) {
            return 0;
        } else {
            // The targetSdkVersion from the manifest; a null context gives 0 instead.
            return context.getApplicationInfo().targetSdkVersion;
        }
    }

    /**
     * 获取applicationinfo
     */
    public static ApplicationInfo getAppInfo(Context context) {
        ApplicationInfo ai = null;
        try {
            // GET_META_DATA is needed or ai.metaData stays null; the result is null if the own
            // package lookup throws NameNotFoundException.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai;
    }

    /**
     * 读取 meta-data 中的 int 值
     */
    public static int getIntMetaData(Context context, String key) {
        Log.d("DualaidApkInfoUser", "getIntMetaData: " + context + ", " + key);
        // A null context or empty key gives 0 without touching the PackageManager.
        if (context == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        int value = 0;
        ApplicationInfo ai = getAppInfo(context);
        if (ai != null && ai.metaData != null) {
            // Bundle.getInt returns 0 for an absent key or a value of another type, so 0 also
            // means "not set".
            value = ai.metaData.getInt(key);
        }
        return value;
    }

    /**
     * Resolution order: the cached field, then the map loaded by loadChannelInfos (allInfos and
     * the lookup come from AppVersionUtil), then the "MainChId" meta-data. If every source gives
     * 0, the whole chain runs again on the next call.
     */
    public static int getMainChannelId(Context context) {
        if (mainChannelId == 0) {
            if (allInfos == null) {
                loadChannelInfos(context);
            }
            mainChannelId = AppVersionUtil.getMainChIdFromInfos(context);

            if (mainChannelId == 0) {
                //仅当返回0时才从 meta-data 读取
                mainChannelId = getIntMetaData(context, "MainChId");
                Log.d("DualaidApkInfoUser", "getMainChId: mainChIdFromConfig = " + mainChannelId);
            }

        }
        Log.d("DualaidApkInfoUser", "getMainChId: " + mainChannelId);
        return mainChannelId;
    }


    /**
     * 设置主渠道
     */
    public static void setMainChannelId(Context context, int mainChId) {
        // apply() writes in the background while the field is updated at once. getMainChannelId
        // reads the field, the map and meta-data, not this "mainChannalId" key.
        context.getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE)
                .edit().putInt("mainChannalId", mainChId).apply();
        mainChannelId = mainChId;
    }

    public static void setLastMainChannelId(Context context, int last) {
        Log.d("DualaidApkInfoUser", "setLastMainChId: " + last);
        context.getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE)
                .edit().putInt("last_mainChannalId", last).apply();
        lastMainChannelId = last;
    }

    public static int getLastMainChannelId(Context context) {
        if (lastMainChannelId == 0) {
            // Read once and kept, unless the stored value is 0, in which case it is read again
            // each call.
            lastMainChannelId = context.getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE)
                    .getInt("last_mainChannalId", 0);
        }
        Log.d("DualaidApkInfoUser", "getLastMainChId = " + lastMainChannelId);
        return lastMainChannelId;
    }


    public static int getSubChannelId(Context context) {
        // Same order as getMainChannelId, using the "SubChId" meta-data key as the last fallback.
        if (subChannelId == 0) {
            if (allInfos == null) {
                loadChannelInfos(context);
            }
            subChannelId = AppVersionUtil.getSubChIdFromInfos(context);
            if (subChannelId == 0) { //仅当返回0时才从 meta-data 读取
                subChannelId = getIntMetaData(context, "SubChId");
                Log.d("DualaidApkInfoUser", "getSubChId: subChIdFromConfig = " + subChannelId);
            }
        }
        Log.d("DualaidApkInfoUser", "getSubChId: " + subChannelId);
        return subChannelId;
    }

    /**
     * Loads the channel map by reflection from the class named by the inherited className, calling
     * its static getAllInfos(Context). Any failure leaves allInfos null, so the next channel
     * getter tries again.
     */
    public static void loadChannelInfos(Context context) {
        if (allInfos == null) {
            try {
                // The application context's class loader is preferred; the given context is used
                // when it has none.
                Context ctx = context.getApplicationContext();
                if (ctx == null) {
                    ctx = context;
                }

                // initialize=false only looks the class up; its static setup runs when the method
                // is invoked.
                Class<?> aClass = Class.forName(className, false, ctx.getClassLoader());
                Method getAllInfos = aClass.getDeclaredMethod("getAllInfos", Context.class);
                getAllInfos.setAccessible(true);
                // The null receiver works only because getAllInfos is static.
                allInfos = (Map<String, String>) getAllInfos.invoke(null, context);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (NoClassDefFoundError ignored) {
            }
        }
    }

    /**
     * 设置子渠道
     */
    public static void setSubChannelId(Context context, int subId) {
        context.getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE)
                .edit().putInt("subChannalId", subId).apply();
        subChannelId = subId;
    }

    public static void setLastSubChannelId(Context context, int last) {
        Log.d("DualaidApkInfoUser", "setLastSubChId: " + last);
        context.getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE)
                .edit().putInt("last_subChannalId", last).apply();
        lastSubChannelId = last;
    }

    public static int getLastSubChannelId(Context context) {
        if (lastSubChannelId == 0) {
            lastSubChannelId = context.getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE)
                    .getInt("last_subChannalId", 0);
        }
        Log.d("DualaidApkInfoUser", "getLastSubChId = " + lastSubChannelId);
        return lastSubChannelId;
    }

    public static boolean hasChangeChannel(Context context) {
        // Defaults to false, so a fresh install reports no channel change.
        boolean b = context.getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE)
                .getBoolean("hasChangeChannel", false);
        Log.d("DualaidApkInfoUser", "hasChangeChannel: " + b);
        return b;
    }

    public static void setHasChangeChannel(Context context, boolean hasChangeChId) {
        context.getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE)
                .edit().putBoolean("hasChangeChannel", hasChangeChId).apply();
        Log.d("DualaidApkInfoUser", "setHasChangeChannel: " + hasChangeChId);
    }

    ///oaid 初始化
    public static void initOaid(Context context) {
        Log.d("DualaidApkInfoUser", "setOAID: context="+context);
        // When ready, the OAID already held by ContextHolder is stored and listeners are told at
        // once; otherwise the lookup runs on a background thread.
        if (isOaidReady()) {
            updateOaid(context, ContextHolder.getOaid());
            AdClickHelper.onOaidReady(context);
        } else {
            ThreadUtil.execute(() -> fetchOaid(context));
        }
    }


    /**
     * The native library must load before OAIDHelper is used. If loading or the call throws,
     * onOaidReady is still called so code waiting on it goes on without an OAID.
     */
    private static void fetchOaid(Context context) {
        try {
            System.loadLibrary("msaoaidsec");
        } catch (Throwable e) {
            e.printStackTrace();
            //while OAID get fail. can exec here.
            AdClickHelper.onOaidReady(context);
            return;
        }
        // The helper is built with the certificate URL from CommonData.
        OAIDHelper helper = new OAIDHelper(CommonData.OAID_CERT_URL);
        try {
            helper.getOAID(context, (isSupport, oaid) ->
                    DualaidApkInfo.onOaidResult(context, isSupport, oaid)
            );
        } catch (Throwable e) {
            e.printStackTrace();
            //while OAID get fail. can exec here.
            AdClickHelper.onOaidReady(context);
        }
    }

    /**
     * Callback from OAIDHelper; the support flag is only logged, and updateOaid decides by whether
     * the string is empty.
     */
    private static void onOaidResult(Context context, boolean support, String oaid) {
        Log.d("DualaidApkInfoUser", "setOAID OnSupport: isSupport=" + support +
                ", " + oaid);
        updateOaid(context, oaid);

    }

    /**
     * 更新并保存 OAID
     */
    public static void updateOaid(Context context, String oaid) {
        LogUtil.d("DualaidApkInfoUser", "updateOaid: oaid=" + oaid);
        if (!TextUtils.isEmpty(oaid)) {
            String lastOaid = getCachedOaid(context);
            if (!TextUtils.equals(lastOaid, oaid)) {
                BiManager.INSTANCE.reportOaid(oaid);
            }
            SpHelper.putString(context, "user_phone_info", "phone_oaid", oaid);
            AdClickHelper.onOaidReady(context);
        }
    }

    /**
     * 获取OAID
     */
    public static String getCachedOaid(Context context) {
        // An empty value is not kept, so until an OAID is stored every call reads SpHelper again.
        if (TextUtils.isEmpty(cachedOaid)) {
            cachedOaid = SpHelper.getString(context, "user_phone_info", "phone_oaid", "");
        }
        return cachedOaid;
    }

    /**
     * 获取 apk 小版本号
     */
    public static int getApkCompVersion() {
        Log.d("DualaidApkInfoUser", "getApkCompVersion: " + 105414);
        return 105414;
    }


    public static void setCurrentUseCompVersion(Context context, int compVersion) {
        Log.d("DualaidApkInfoUser", "setCurrentUseCompVersion: " + compVersion);
        // MODE_MULTI_PROCESS and commit() let other processes see the new value; the field is
        // updated for this process.
        context.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS)
                .edit().putInt("current_use_compversion", compVersion).commit();
        currentCompVersion = compVersion;
    }

    public static int getCurrentUseCompVersion(Context context) {
        // Cached once non-zero; a stored 0 means the prefs are read on every call.
        if (currentCompVersion == 0) {
            currentCompVersion = context.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS)
                    .getInt("current_use_compversion", 0);
        }
        Log.d("DualaidApkInfoUser", "getCurrentUseCompVersion: " + currentCompVersion);
        return currentCompVersion;
    }

    public static void setServerCompVersion(Context context, int compVersion) {
        Log.d("DualaidApkInfoUser", "setSeverCompVersion: " + compVersion);
        context.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS)
                .edit().putInt("server_compversion", compVersion).commit();
    }

    public static int getServerCompVersion(Context context) {
        Log.d("DualaidApkInfoUser", "getSeverCompVersion: ");
        // Not cached, so each call reads the "platform" prefs.
        return context.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS)
                .getInt("server_compversion", 0);
    }

    public static int getApkMainVersion(Context context) {
        Log.d("DualaidApkInfoUser", "getApkMainVersion: " + 309500);
        return 309500;
    }

    /**
     * 是否升级过版本
     *
     * @return true 表示当前版本高于首次安装版本
     */
    public static boolean hasUpgraded(Context context) {
        // Example: first install 300 and current 410 gives true; a first version of 0 (unknown)
        // always gives false.
        final int firstInstall = getFirstApkVersion(context);
        int current = getCurrentApkVersion(context);
        return (firstInstall > 0 && current > firstInstall);
    }

    /**
     * 在后台从服务器获取 UUID 并保存
     */
    public static void pullUuidFromServer(Context context) {
        Log.d("DualaidApkInfoUser", "pullUUIdFromServer: " + context);

        // The request blocks, so it runs on a ThreadUtil thread; the caller gets no result and
        // reads it later with getUuid.
        ThreadUtil.execute(() -> requestUuid(context));

    }

    private static void requestUuid(Context context) {

        // UUIDHelper calls build, so every field is read at request time, including the cached
        // OAID, which may still be empty.
        IUUIDRequestBuilder uuidRequestBuilder = new IUUIDRequestBuilder() {
            @Override
            public UUIDRequest build(UUIDRequest.Builder builder) {
                String channelId = ChannelIdUtil.getInstance().getChannelId(context);

                // An empty channel id becomes 0; non-numeric text makes Integer.parseInt throw
                // NumberFormatException.
                int channelIdIntValue = TextUtils.isEmpty(channelId) ? 0 : Integer.parseInt(channelId);

                return builder.setPlatform("Android")
                        .setOsVersion(CommonUtil.getOsVersion())
                        .setSdkVersion(CommonUtil.getSdkVersion())
                        .setModel(CommonUtil.getModel())
                        .setBrand(CommonUtil.getBrand())
                        .setManufacturer(CommonUtil.getManufacturer())
                        .setApkVersion(DualaidApkInfo.getApkVersion(context))
                        .setApkVersionName(DualaidApkInfo.getApkVersionName(context))
                        .setMainChId(DualaidApkInfo.getMainChannelId(context))
                        .setSubChId(DualaidApkInfo.getSubChannelId(context))
                        .setPackageName(context.getPackageName())
                        .setProductType(30)
                        .setChannelId(channelIdIntValue)
                        .setClickInfo(AdClickHelper.getClickInfo(context))
                        .setAid(CommonUtil.getAid(context))
                        .setOaid(getCachedOaid(context))
                        .setDeviceId(CommonUtil.getDeviceId(context))
                        .setBaseUrl(CommonData.userIconServerHostUrlSsl + "gw/user/")
                        .build();
            }

        };
        String userId = null;
        try {
            // Exceptions from the request are caught below; an empty or null result is not stored,
            // so any earlier UUID is kept.
            userId = UUIDHelper.with(context, uuidRequestBuilder).fetchUuid();
            logDebug("pullUUIdFromServer: userId = " + userId);
            if (!TextUtils.isEmpty(userId)) {
                SpHelper.putString(context, "user_phone_info", "app_uuid", userId);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUuid(Context context) {
        // Empty string until a pull has stored a non-empty UUID.
        String uuid = SpHelper.getString(context, "user_phone_info", "app_uuid", "");
        Log.d("DualaidApkInfoUser", "getUUId: " + uuid);
        return uuid;
    }


    private static void logDebug(String msg) {
        // Only logs when LogUtil.debug is on.
        if (LogUtil.debug) {
            Log.d("DualaidApkInfoUser", msg);
        }
    }

    /**
     * Compares the apk file's modification time with the one stored for this version key, once per
     * process. Example: stored 0 (first run) or stored T1 with file T2 gives true, and equal times
     * give false. synchronized keeps threads from running the check twice.
     */
    public static synchronized boolean checkApkModified(Context context) {

        // The answer is fixed for the rest of the process after the first check.
        if (sApkModifyGot) return sApkModify;


        int apkVersion = DualaidApkInfo.getApkVersion(context);
        if (vmUpdatePrefs == null) {
            vmUpdatePrefs = context.getSharedPreferences("vmUpdate", Context.MODE_MULTI_PROCESS);
        }
        String processName = ProcessInfo.getProcessName();
        long modifiedTimeCache = vmUpdatePrefs.getLong("version_resource_modified_time_" + apkVersion, 0);

        String packageResourcePath = context.getPackageResourcePath();
        Log.d("DualaidApkInfoUser", processName + ", pid:" + Process.myPid() + ", " + Thread.currentThread().getName() + ", " +
                "checkApkHadModify: packageResourcePath = " + packageResourcePath);
        // File.lastModified returns 0 if the file cannot be read; the compare below then treats a
        // stored time as changed.
        long lastModifiedTime = new File(packageResourcePath).lastModified();
        Log.d("DualaidApkInfoUser", processName + ", pid:" + Process.myPid() + ", " + Thread.currentThread().getName() + ", " +
                "checkApkHadModify: apkVersion = " + apkVersion
                + ", modifiedTimeCache = " + modifiedTimeCache + ", lastModifiedTime = " + lastModifiedTime);
        if (modifiedTimeCache == 0 || modifiedTimeCache != lastModifiedTime) {
            //第一次存储 or  变更
            sApkModify = true;
            //仅在主进程才提交
            if (TextUtils.equals(processName, context.getPackageName())) {
                Log.d("DualaidApkInfoUser", processName + ", pid:" + Process.myPid() + ", " + Thread.currentThread().getName() + ", " +
                        "checkApkHadModify: commit new time = " + lastModifiedTime);
                // clear() removes every key, including times stored for other versions, so only
                // the current version's entry is left after the second commit.
                vmUpdatePrefs.edit().clear().commit();//更新，将旧的版本删除
                vmUpdatePrefs.edit().putLong("version_resource_modified_time_" + apkVersion, lastModifiedTime).commit();
            }
        }
        Log.d("DualaidApkInfoUser", processName + ", pid:" + Process.myPid() + ", " + Thread.currentThread().getName() + ", " +
                "checkApkHadModify: sApkModify = " + sApkModify);
        sApkModifyGot = true;
        return sApkModify;
    }


    /**
     * 获取 /data 分区可用存储空间
     */
    public static String getAvailableStorage() {
        String storage;
        // On a StatFs failure this stays 0, and the result is "0.00K".
        float availableBlocksLong = 0;

        try {
            StatFs statFs = new StatFs("/data");
            statFs.restat("/data");
            availableBlocksLong = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DualaidApkInfoUser", "getAvailableStorage: has exception = " + e.getMessage());
        }

        // The thresholds are 2^30 and 2^20 bytes. Example: 3,221,225,472 bytes gives "3.00G" and
        // 524,288 bytes gives "512.00K". String.format uses the default locale, so the decimal
        // separator may be a comma.
        if (availableBlocksLong > 1073741824) {
            float f = availableBlocksLong * 1.0f;
            storage = String.format("%.2f", f / 1024 / 1024 / 1024) + "G";
        } else if (availableBlocksLong > 1048576) {
            float f = availableBlocksLong * 1.0f;
            storage = String.format("%.2f", f / 1024 / 1024) + "M";
        } else {
            float f = availableBlocksLong * 1.0f;
            storage = String.format("%.2f", f / 1024) + "K";
        }
        Log.d("DualaidApkInfoUser", "getAvailableStorage: " + storage);
        return storage;
    }

    public static void setCityIp(Context context, String ip) {
        SpHelper.putString(context, "user_phone_info", "city_ip", ip);
    }

    public static String getCityIp(Context context) {
        String ip = SpHelper.getString(context, "user_phone_info", "city_ip", "");
        return ip;
    }


    public static boolean isLaunchAppSuccess(Context context) {
        // When the flag was never stored, the current OAID-ready state is returned instead.
        return SpHelper.getBoolean(context, "user_phone_info", "launch_app_success", isOaidReady());
    }

    public static String getUqId(Context context) {
        return UqIdProvider.getUqID(context);
    }

    /**
     * True only for text that Integer.parseInt accepts: a leading sign is allowed, and values
     * outside the int range, such as "3000000000", give false.
     */
    public static boolean isNumeric(String aid) {
        if (aid == null) return false;
        try {
            Integer.parseInt(aid);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isAidValid(String aid) {
        boolean valid = true;
        if (TextUtils.isEmpty(aid)) {
            valid = false;
        } else {
            //去掉 0 和 -，或去掉 o 和 - 后为空，则视为无效
            String s = aid.replaceAll("[0-]", "");
            String s2 = aid.replaceAll("[o-]", "");
            LogUtil.d("DualaidApkInfoUser", "checkAidIsInvalid: aid = " + aid + ", s = "
                    + s + ", s2 = " + s2);
            if (s.isEmpty() || s2.isEmpty()) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * aid 无效时改用渠道工具返回的数字 id
     */
    public static String getDeviceUuid(Context context) {
        // Same emptiness test as isAidValid, done inline. When it fails, the channel id is used,
        // but only if it is a non-zero number; otherwise the result is "".
        String aid = CommonUtil.getAid(context);
        String s = aid.replaceAll("[0-]", "");
        String s2 = aid.replaceAll("[o-]", "");
        LogUtil.d("DualaidApkInfoUser", "getDeviceUuid: aid = " + aid + ", s = "
                + s + ", s2 = " + s2);
        if (TextUtils.isEmpty(aid) || s.isEmpty() || s2.isEmpty()) {
            Log.d("DualaidApkInfoUser", "getDeviceUuid: aid is invalid");
            aid = ChannelIdUtil.getInstance().getChannelId(context); //返回值可能为"0"
            // Rejects empty text, the literal "0" and non-numeric text, leaving an empty id.
            if (TextUtils.isEmpty(aid) || TextUtils.equals(aid, "0") || !isNumeric(aid)) { //仍然可能为空
                aid = "";
            }
        }
        LogUtil.d("DualaidApkInfoUser", "getDeviceUuid: uuid = " + aid);
        return aid;
    }

    /**
     * Copies an asset to targetFile, XORing each byte with a key from 1 to 9. The key is picked
     * from the AbTestSwitch flags in a fixed order, where the first true flag wins and 1 is the
     * default. XOR with the same key undoes itself, so reading the file back needs the same flag
     * state.
     */
    public static void extractAssetXor(Context context, String filePath, File targetFile) throws IOException {
        Log.d("DualaidApkInfoUser", "xOrExtractAsset: " + context + ", " + filePath +
                ", " + targetFile.getAbsolutePath());
        InputStream inputStream = context.getAssets().open(filePath);
        OutputStream outputStream = new FileOutputStream(targetFile);

        byte[] buffer = new byte[8192];
        int count;
        int xorKey = 1;
        boolean noB64Enc = AbTestSwitch.usesDefaultXorKey();
        if (noB64Enc) {
            //保持默认密钥
            xorKey = 1;
        } else if (AbTestSwitch.usesXorKey2()) {
            xorKey = 2;
        } else if (AbTestSwitch.usesXorKey3()) {
            xorKey = 3;
        } else if (AbTestSwitch.usesXorKey4()) {
            xorKey = 4;
        } else if (AbTestSwitch.usesXorKey5()) {
            xorKey = 5;
        } else if (AbTestSwitch.usesXorKey6()) {
            xorKey = 6;
        } else if (AbTestSwitch.usesXorKey7()) {
            xorKey = 7;
        } else if (AbTestSwitch.usesXorKey8()) {
            xorKey = 8;
        } else if (AbTestSwitch.usesXorKey9()) {
            xorKey = 9;
        }
        // read() may return fewer than 8192 bytes; only the first count bytes are changed and
        // written.
        while ((count = inputStream.read(buffer)) != -1) {
            // 对读取的数据进行异或运算
            for (int i = 0; i < count; i++) {
                buffer[i] = (byte) (buffer[i] ^ xorKey); // 异或运算
            }
            outputStream.write(buffer, 0, count);
        }

        inputStream.close();
        outputStream.close();
    }

    /**
     * Uses a fixed key of 1, so running it twice gives back the original bytes and a file written
     * by extractAssetXor with key 1 is restored.
     */
    public static void xorCopyFile(File sourceFile, File targetFile) throws IOException {
        InputStream inputStream = new FileInputStream(sourceFile);
        OutputStream outputStream = new FileOutputStream(targetFile);

        byte[] buffer = new byte[8192];
        int count;
        int xorKey = 1; // 异或密钥

        while ((count = inputStream.read(buffer)) != -1) {
            // 对读取的数据进行异或运算
            for (int i = 0; i < count; i++) {
                buffer[i] = (byte) (buffer[i] ^ xorKey); // 异或运算
            }
            outputStream.write(buffer, 0, count);
        }

        inputStream.close();
        outputStream.close();
    }

    //获取第一次成功打开的app的类型
    public static int getFirstLaunchSuccessType(Context context) {
        // -1 means no app has been recorded as launched successfully yet.
        return SpHelper.getInt(context, "user_phone_info", "first_launch_success_type", -1);
    }

    public static void setFirstLaunchSuccessAppType(Context context, int appType) {
        //添加标志位，第一次成功打开什么APP
        final int lastLaunchSuccessAppType = getFirstLaunchSuccessType(context);
        Log.d("DualaidApkInfoUser", "setFirstLaunchSuccessAppType: firstLaunchSuccessAppType = "
                + lastLaunchSuccessAppType + ", appType = " + appType);
        // Write-once: only the first call with a stored -1 writes, and later app types are
        // ignored.
        if (lastLaunchSuccessAppType == -1) {
            SpHelper.putInt(context, "user_phone_info", "first_launch_success_type", appType);
        }
    }

    // ---- build variant and device ABI ----

    /** This build is the main app: not the mirror variant, not the ad-free pure variant. */
    private static final boolean MIRROR = false;
    private static final boolean PURE_MODE = false;
    /** Privacy consent is asked for; it is not assumed. */
    private static final boolean AGREE_BY_DEFAULT = false;
    /** Product type of this app in the server's requests. */
    private static final int PRODUCT_TYPE = 30;

    /**
     * The context is ignored; the result is always PRODUCT_TYPE.
     */
    public static int getType(Context context) {
        return PRODUCT_TYPE;
    }

    public static boolean isMirror() {
        return MIRROR;
    }

    public static boolean isPureMode() {
        return PURE_MODE;
    }

    public static boolean isAgreeByDefault() {
        return AGREE_BY_DEFAULT;
    }

    /** API level of the device, sent as "sdkver". */
    public static int getSdkVersion(Context context) {
        // The context is not used.
        return Build.VERSION.SDK_INT;
    }

    /** The app's minSdkVersion; 0 where the platform does not report it (before API 24). */
    public static int getMinVersionCode(Context context) {
        if (Build.VERSION.SDK_INT >= 24 && context != null) {
            return context.getApplicationInfo().minSdkVersion;
        }
        return 0;
    }

    /** The compat (VM) version in use: the installed one, else the one bundled in the apk. */
    public static int getVm(Context context) {
        // Example: nothing stored yet (0) returns the bundled getApkCompVersion value; a stored
        // 105414 is returned as is.
        int current = getCurrentUseCompVersion(context);
        return current > 0 ? current : getApkCompVersion();
    }

    /** Whether this process runs 64-bit code. */
    public static boolean is64Bit(Context context) {
        // Process.is64Bit needs API 23. Older devices fall back to the os.arch property, such as
        // "aarch64", which contains "64".
        if (Build.VERSION.SDK_INT >= 23) {
            return Process.is64Bit();
        }
        String arch = System.getProperty("os.arch");
        return arch != null && arch.contains("64");
    }

    /** 64 or 32: the ABI width this process runs. */
    public static int getAbiType(Context context) {
        return is64Bit(context) ? 64 : 32;
    }

    /** The device offers both 32- and 64-bit ABIs, so which one the app runs must be checked. */
    public static boolean needAbiCheck(Context context) {
        return Build.SUPPORTED_32_BIT_ABIS.length > 0 && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    /** The device has no ARM ABI, so the app's native code and clones cannot run. */
    public static boolean isUnsupportedAbi() {
        // Example: ["x86_64", "x86"] gives true; any entry starting with "arm", such as
        // "arm64-v8a", gives false; an empty list gives true.
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi != null && abi.startsWith("arm")) {
                return false;
            }
        }
        return true;
    }

    /** The clone engine is not started on a device it cannot run on. */
    public static boolean isVmBlocked() {
        // Blocked exactly when no ARM ABI is offered; isAvailable is the negation.
        return isUnsupportedAbi();
    }

    /** Whether the clone engine can run on this device. */
    public static boolean isAvailable() {
        return !isVmBlocked();
    }
}
