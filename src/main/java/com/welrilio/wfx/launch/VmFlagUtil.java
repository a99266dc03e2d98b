/*
 * Keeps a per-package table of VM flag settings fetched from a server, and pushes flags and
 * sandbox types into the virtual environment through FakeLocationProvider. pullFlagConfig reports
 * installed and container apps to the server; the reply is parsed in the background and saved to
 * the vm_flag_config preferences, and when the package list changes every container app is
 * rechecked. checkFlag builds a package's flag from its server entry or the stub-app entry and
 * writes it with updateFlag; makeFlagEffective then applies it or repairs the app. Callers share
 * one singleton, and flag lookups return null until a pull has succeeded.
 */
package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.apk.ApkUtil;
import com.android.packagehelper.PackageManagerHelper;
import com.galtenor.kxqp.SmtServService;
import com.quadatix.mirror.model.VMFlagBean;
import com.quadatix.mirror.model.VmSeverConfigBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CollectionUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.JsonDelegate;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.StringEncoder;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrilio.wfx.app.ApkInstaller;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.PackageInfoStore.FakeLocationProvider;
import com.welrilio.wfx.app.VersionManagerExtend;
import com.welrilio.wfx.app.config.AppPackageConfig;
import com.welrilio.wfx.info.PhoneInfoUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VmFlagUtil {
    private static final String LOGTAG = "VMCapFlagUtil";
    private static final String SP_NAME = "vm_flag_config";
    //未使用local config flag
    private static final long flagNone = 0;
    //使用local config flag
    private static final long flagLocal = 1;
    //使用特殊flag
    private static final long flagSpecial = 2;
    //同时使用local config与 special flag
    private static final long flagBoth = flagLocal + flagSpecial;

    /**
     * Current per-package entries, restored from FLAG_BEAN_JSON at construction and refilled in
     * place by parseConfig; the field itself is never reassigned.
     */
    private final List<VMFlagBean> flagBeans;
    // 服务器配置原始数据
    private VmSeverConfigBean serverConfig = null;

    /**
     * VM-side store that flags and sandbox types are read from and written to.
     */
    private final FakeLocationProvider vmManager = FakeLocationProvider.getInstance();
    private final Context context;
    /**
     * Set while a request is outstanding so that repeated pullFlagConfig calls are dropped; both
     * network callbacks clear it.
     */
    private boolean pulling;
    /**
     * True once a successful pull has replaced the flag list, and saved under
     * VM_FLAG_PULL_SUCCESS; it gates getFlagFromServerConfig and checkSandboxType and turns
     * clearOldFlagCache off.
     */
    private boolean pullSuccess;

    private static VmFlagUtil instance;

    /**
     * Creates the instance lazily under the class lock; only the first caller's context is used,
     * reduced to the application context.
     */
    public synchronized static VmFlagUtil getInstance(Context context) {
        if (instance == null) {
            instance = new VmFlagUtil(context);
        }
        return instance;
    }

    private VmFlagUtil(Context context) {
        this.context = context.getApplicationContext();
        // Restores the last pull state, the raw server reply and the flag list from preferences,
        // so flag checks work before this session's first pull; a stored reply that fails to parse
        // leaves serverConfig null.
        pullSuccess = SpHelper.getBoolean(this.context, SP_NAME, Pre.VM_FLAG_PULL_SUCCESS, false);
        try {
            String allData = SpHelper.getString(this.context, SP_NAME, Pre.VM_FLAG_ALL_DATA, "");
            if (!TextUtils.isEmpty(allData)) {
                serverConfig = new Gson().fromJson(allData, VmSeverConfigBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = SpHelper.getString(this.context, SP_NAME, Pre.FLAG_BEAN_JSON, "");
        List<VMFlagBean> list = (List<VMFlagBean>) JsonDelegate.fromJson(jsonStr, new TypeToken<ArrayList<VMFlagBean>>() {
        }.getType());
        flagBeans = CollectionUtil.nonNullList(list);
    }

    /**
     * Starts from the phone info JSON and adds fixed key, apiver and imported fields, with the
     * package list under pkgs2 as a JSON string rather than a nested array. A JSONException is
     * only printed, so the body can lack the later fields.
     */
    public static String buildBlacklistJson(Context mContext) {
        JSONObject json = VersionManagerExtend.getPhoneInfoJson(mContext);
        try {
            json.put("key", "blacklist");
            json.put("apiver", 5);
            json.put("imported", true);
            json.put("pkgs2", buildPkgList(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.verbose(LOGTAG, () -> describeBlackList(json));
        return json.toString();
    }

    private static String describeBlackList(JSONObject json) {
        return "getBlackList: " + json;
    }

    /**
     * Lists installed apps first, then container apps not yet listed, each as {pkg, vc}. The
     * version code comes from the system when cached package info exists; for container apps it
     * falls back to the VM's package info when the VM is loaded, otherwise to ApkUtil, where 0
     * means unknown and is left out. An exception stops the walk and returns the entries built so
     * far.
     */
    public static String buildPkgList(Context mContext) {
        JSONArray jsonArray = new JSONArray();
        try {
            mContext.getPackageManager();
            List<ApplicationInfo> installed = AppListHelper.getInstalledApps(mContext);
            List<GaltenorAppInfo> allAppInfos = AbiManager.getAllAppInfos(mContext);
            if (installed != null) {
                for (ApplicationInfo applicationInfo : installed) {
                    JSONObject appJsonObject = new JSONObject();
                    appJsonObject.put("pkg", applicationInfo.packageName);
                    if (PackageManagerHelper.getCachedPackageInfo(mContext, applicationInfo.packageName) != null) {
                        appJsonObject.put("vc", GameUtil.getVersionCode(mContext, applicationInfo.packageName));
                    }
                    jsonArray.put(appJsonObject);
                }
            }
            if (allAppInfos != null && allAppInfos.size() > 0) {
                for (GaltenorAppInfo galtenorAppInfo : allAppInfos) {
                    // Duplicates are found by searching the serialized array text for the package
                    // name, so the array is serialized again for each container app.
                    if (!jsonArray.toString().contains(galtenorAppInfo.getAppPackageName())) {
                        JSONObject appJsonObject = new JSONObject();
                        appJsonObject.put("pkg", galtenorAppInfo.getAppPackageName());
                        if (PackageManagerHelper.getCachedPackageInfo(mContext, galtenorAppInfo.getAppPackageName()) != null) {
                            appJsonObject.put("vc", GameUtil.getVersionCode(mContext, galtenorAppInfo.getAppPackageName()));
                        } else if (GameUtil.isVmLoaded()) {
                            // The VM lookup uses the container app's own uid with flags 0.
                            PackageInfo paramPackageInfo = FakeLocationProvider.getInstance().getPackageInfo(galtenorAppInfo.getUid(), galtenorAppInfo.getAppPackageName(), 0);
                            if (paramPackageInfo != null) {
                                appJsonObject.put("vc", paramPackageInfo.versionCode);
                            }
                        } else {
                            int apkVersionCode = ApkUtil.getApkVersionCode(mContext, galtenorAppInfo.getAppPackageName());
                            if (apkVersionCode != 0) {
                                appJsonObject.put("vc", apkVersionCode);
                            }
                        }
                        jsonArray.put(appJsonObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Only one request runs at a time; a call made while pulling returns at once and gets no
     * result.
     */
    public void pullFlagConfig() {
        if (pulling) {
            return;
        }
        pulling = true;
        boolean runArm64 = false;
        LogUtil.d(LOGTAG, "pullFlagConfig: arm64 = " + runArm64);
        Runnable runnable = this::requestFlagConfig;
        // On the main thread the request moves to a background thread; on any other thread it
        // starts on the caller's thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ThreadUtil.runInBackground(runnable);
        } else {
            runnable.run();
        }
    }

    private void requestFlagConfig() {
        String blackListJson = buildBlacklistJson(context);
        LogUtil.verbose(LOGTAG, "pullFlagConfig: content = " + blackListJson);
        // The body goes through StringEncoder first and is then XOR-encoded with
        // CommonData.AESKey, in that order.
        blackListJson = StringEncoder.encode(blackListJson);
        LogUtil.d(LOGTAG, "pullFlagConfig url = " + CommonData.VM_FLAG_PULL_URL);
        blackListJson = PayUtil.xorEncodeWithKey(blackListJson, CommonData.AESKey);
        LogUtil.verbose(LOGTAG, "pullFlagConfig: encrypt content = " + blackListJson);
        OkNetUtil.getInstance().post(CommonData.VM_FLAG_PULL_URL, blackListJson, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.verbose(LOGTAG, "onSuccess: response = " + response);
                // handleResponse only schedules parsing, so pulling is cleared before the new
                // config is in place.
                handleResponse(response);
                pulling = false;
            }

            @Override
            public void onFailed(String err) {
                LogUtil.d(LOGTAG, "onFailed: ");
                pulling = false;
            }
        });
    }

    /**
     * Sends info to SmtServService as an intent limited to this package, with action "<own
     * package>.action.write.info" and type 6; null or empty info sends nothing.
     */
    public void startService(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        Intent intent = new Intent(context, SmtServService.class);
        intent.setAction(context.getPackageName() + ".action.write.info");
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 6);
        intent.putExtra("info", info);
        VersionManagerExtend.startServiceSafely(context, intent);
    }

    public void handleResponse(String response) {
        ThreadUtil.runInBackground(() -> parseConfig(response));
    }

    private void parseConfig(String response) {
        try {
            serverConfig = new Gson().fromJson(response, VmSeverConfigBean.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        LogUtil.d(LOGTAG, "parseConfig: response = " + serverConfig);
        // Goes on only when serverConfig is non-null with code 1; the raw reply is then saved so
        // that the constructor can restore it.
        if (serverConfig == null || serverConfig.getCode() != 1) {
            return;
        }
        SpHelper.putString(context, SP_NAME, Pre.VM_FLAG_ALL_DATA, response);
        boolean isNotEqual = false;

        List<VMFlagBean> newFlagBeans = CollectionUtil.toList(serverConfig.getData());
        // Per-package work runs only when the new list differs from the current one; an identical
        // reply only refreshes the stored raw data.
        isNotEqual = CollectionUtil.isNotEqual(flagBeans, newFlagBeans);
        LogUtil.d(LOGTAG, "parseConfig: isNotEqual = " + isNotEqual);
        if (isNotEqual) {
            flagBeans.clear();
            flagBeans.addAll(newFlagBeans);
            // cacheDataToSp runs before pullSuccess is set, so on the first successful pull
            // clearOldFlagCache still sees false and deletes the old prefixed keys; on later pulls
            // it does nothing.
            cacheDataToSp();
            if (!pullSuccess) {
                pullSuccess = true;
                SpHelper.putBoolean(context, SP_NAME, Pre.VM_FLAG_PULL_SUCCESS, true);
            }
            // Recomputes flags for every container app so the new config takes effect without
            // waiting for a launch.
            checkFlagAfterConfigUpdate();
        }
    }

    private void cacheDataToSp() {
        LogUtil.d(LOGTAG, "cacheDataToSp: ");
        clearOldFlagCache();
        SpHelper.putString(context, SP_NAME, Pre.FLAG_BEAN_JSON, JsonDelegate.toJson(flagBeans));
    }

    /**
     * Removes every vm_flag_config key that starts with VM_CAP_FLAG_PREFIX, applied
     * asynchronously; skipped once pullSuccess is true.
     */
    private void clearOldFlagCache() {
        if (pullSuccess) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        Map<String, ?> all = sp.getAll();
        SharedPreferences.Editor editor = sp.edit();
        for (String key : all.keySet()) {
            if (key.startsWith(Pre.VM_CAP_FLAG_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Returns the first entry whose pkg equals the given name; an empty name or no match yields a
     * new VMFlagBean, so callers never receive null.
     */
    private VMFlagBean getFlagBean(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            Log.e(LOGTAG, "getFlagBean: pkg is empty");
            return new VMFlagBean();
        }
        VMFlagBean flagBean = CollectionUtil.find(flagBeans, t -> isSamePkg(pkg, t));
        if (flagBean == null) {
            flagBean = new VMFlagBean();
        }
        return flagBean;
    }

    private static boolean isSamePkg(String pkg, VMFlagBean t) {
        return pkg.equals(t.getPkg());
    }

    private void checkFlagAfterConfigUpdate() {
        // Does nothing unless the VM is loaded. Apps are gathered for indices 0 through vmCount
        // inclusive, so vmCount 2 reads three lists, and each app then goes through
        // checkFlagAndEffective.
        if (!GameUtil.isVmLoaded()) {
            return;
        }
        LogUtil.d(LOGTAG, "checkFlagAfterConfigUpdate: ");
        int vmCount = ApkInstaller.getVmCount(context);
        ArrayList<GaltenorAppInfo> result = new ArrayList<>();
        for (int i = 0; i <= vmCount; i++) {
            ArrayList<GaltenorAppInfo> installedAppList = InitialData.getInstance(context).getAppList(-1, i);
            result.addAll(installedAppList);
        }
        for (GaltenorAppInfo info : result) {
            checkFlagAndEffective(info.getUid(), info.getAppPackageName());
        }
    }

    public void makeFlagEffective(int uid, String pkg, long flag) {
        LogUtil.d(LOGTAG, "makeFlagEffective: ");
        if (!GameUtil.isVmLoaded()) {
            return;
        }
        try {
            // The package is repaired when shouldApplyFlag asks for it or when a marker from an
            // unfinished earlier repair is still stored; otherwise vmManager applies the flag
            // directly. Errors are printed and swallowed.
            VMFlagBean flagBean = getFlagBean(pkg);
            boolean shouldApplyFlag = shouldApplyFlag(flagBean.getFlag(), flag) || SpHelper.getBoolean(context, SP_NAME, Pre.VM_CAP_FLAG_REMOVE_64_BIT_PKG_PREFIX + buildPkgKey(uid, pkg), false);
            if (shouldApplyFlag) {
                //对新的flag生效后需要重新安装，如果安装的过程中进程被杀将继续重新安装
                ArrayList<GaltenorAppInfo> apps = InitialData.getInstance(context).getAppList(-1, uid);
                for (GaltenorAppInfo ea : apps) {
                    if (pkg.equals(ea.getAppPackageName())) {
                        // Only the first matching app is repaired. Marker key example: uid 10 and
                        // pkg a.b give vm_cap_flag_remove_64bit_pkg_10_a.b.
                        SpHelper.putBoolean(context, SP_NAME, Pre.VM_CAP_FLAG_REMOVE_64_BIT_PKG_PREFIX + buildPkgKey(uid, pkg), true);
                        GameUtil.oneKeyRepair(context, ea, false);
                        SpHelper.remove(context, SP_NAME, Pre.VM_CAP_FLAG_REMOVE_64_BIT_PKG_PREFIX + buildPkgKey(uid, pkg));
                        break;
                    }
                }
            } else {
                vmManager.applyFlag(uid, pkg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkFlagAndEffective(int uid, String pkg) {
        LogUtil.d(LOGTAG, "checkFlagAndEffective:");
        // checkFlag returns only flagLocal or flagNone, so makeFlagEffective runs only when
        // updateFlag reported success.
        long flag = checkFlag(uid, pkg);
        if (hasAnyFlag(flag)) {
            makeFlagEffective(uid, pkg, flag);
        }
    }

    public long checkFlag(int uid, String pkg) {
        LogUtil.d(LOGTAG, "checkFlag:");
        // A null server flag returns flagNone. Example: a server flag of 0x100002 has bit 0 clear,
        // so the special flag is used; the mask drops the low 20 bits to leave 0x100000, and the
        // package's special flag is ORed in before updateFlag writes the result.
        Long flag = getFlagFromServerConfig(uid, pkg);
        if (flag == null) {
            return flagNone;
        }
        boolean useLocalConfig = useLocalConfig(flag);
        LogUtil.d(LOGTAG, "checkFlag: useLocalConfig = " + useLocalConfig + ", " + flag);
        // Clears the low 20 bits, including bits 0 and 1 that useLocalConfig and the has*Flag
        // checks read, before the value goes to the VM.
        flag = flag & ~0xfffffL;
        if (useLocalConfig) {
            long specialFlag = getSpecialFlag(context, uid, pkg);
            flag = flag | specialFlag;
        }
        LogUtil.d(LOGTAG, "checkFlag: flag after = " + flag);
        return updateFlag(uid, pkg, flag) ? flagLocal : flagNone;
    }

    /**
     * flagBean为从服务器更新过来的json中获取
     */
    public Long getFlagFromServerConfig(int uid, String pkg) {
        // Null means there is no usable config: no successful pull yet, or the VM is not loaded.
        // Stub-app packages take the shared stubapp flag unless they are listed in
        // forceUsePkgSetting; all other packages use their own entry.
        if (!pullSuccess) {
            return null;
        }
        if (!GameUtil.isVmLoaded()) {
            return null;
        }
        long flag = 0;
        if (serverConfig != null && serverConfig.getStubapp() != null && isQihooShell(pkg, uid) && !isForceUsePkg(pkg)) {
            if (isQihooShell(pkg, uid)) {
                flag = serverConfig != null && serverConfig.getStubapp() != null ? serverConfig.getStubapp().getFlag() : 0;
            }
        } else {
            flag = getFlagBean(pkg).getFlag();
        }
        Log.d(LOGTAG, "getFlagFromServerConfig:  pkg = " + pkg + " flag = " + flag + ":" + Long.toBinaryString(flag) + ":" + bitIndexList(flag));
        return flag;
    }

    /**
     * 是否为360加固应用
     */
    public static boolean isQihooShell(String pkg, int uid) {
        Context context = ContextHolder.getContext();
        // Looks up the application info normally and, if that fails, through the overload called
        // with true; a package with no info at all counts as not a stub app.
        ApplicationInfo appInfo = PackageManagerHelper.getApplicationInfo(context, pkg);
        if (appInfo == null) {
            appInfo = PackageManagerHelper.getApplicationInfo(context, pkg, true);
        }
        boolean result = appInfo != null && PhoneInfoUser.isStubApp(appInfo);
        android.util.Log.d(LOGTAG, "isQihooShell: result = " + result + ", " + pkg);
        return result;
    }

    public boolean isForceUsePkg(String pkg) {
        boolean contains = false;
        // True only when the server config lists pkg in forceUsePkgSetting, which keeps a stub-app
        // package on its own per-package entry.
        if (serverConfig != null && serverConfig.getForceUsePkgSetting() != null) {
            contains = serverConfig.getForceUsePkgSetting().contains(pkg);
        }
        Log.d(LOGTAG, "forceUsePkgSetting: contains = " + contains);
        return contains;
    }

    public int getSandboxType(int uid, String pkg) {
        int sandbox = 0;
        // Uses the same selection as getFlagFromServerConfig but reads the sandbox field, and
        // skips the pull and VM checks.
        if (serverConfig != null && serverConfig.getStubapp() != null && isQihooShell(pkg, uid) && !isForceUsePkg(pkg)) {
            if (isQihooShell(pkg, uid)) {
                sandbox = serverConfig != null && serverConfig.getStubapp() != null ? serverConfig.getStubapp().getSandbox() : 0;
            }
        } else {
            sandbox = getFlagBean(pkg).getSandbox();
        }
        android.util.Log.d(LOGTAG, "getSandboxType: " + sandbox + ", uid = " + uid + ", pkg = " + pkg);
        return sandbox;
    }

    public void checkSandboxType(int uid, String pkg) {
        Log.d(LOGTAG, "checkSandboxType: " + uid + ", " + pkg);
        // Writes to the VM only after a successful pull, only with the VM loaded, and only when
        // the configured type differs from the current one.
        if (!pullSuccess) {
            return;
        }
        if (!GameUtil.isVmLoaded()) {
            return;
        }
        LogUtil.d(LOGTAG, "checkSandboxType: vmSeverConfigBean = " + serverConfig);
        int sandboxType = getSandboxType(uid, pkg);
        int currentSandboxType = FakeLocationProvider.getInstance().getSandboxType(uid, pkg);
        LogUtil.d(LOGTAG, "checkSandbox: uid = " + uid + " pkg = " + pkg + " type = " + currentSandboxType + "=>" + sandboxType);
        if (currentSandboxType != sandboxType) {
            FakeLocationProvider.getInstance().setSandboxType(uid, pkg, sandboxType);
        }
    }

    private long getSpecialFlag(Context context, int uid, String pkg) {
        // Returns a fixed flag for a short list of package names and for
        // AppPackageConfig.ADJUST_CONTAINER_PKGS; any other package gets 0, which leaves the
        // server flag unchanged when ORed in.
        long flag = 0;
        if (TextUtils.equals(pkg, "ctrip.android.view")) {
            flag = 549755813888L;
        } else if (TextUtils.equals(pkg, "com.yicong.ants")) {
            flag = 1048576L;
        } else if (TextUtils.equals(pkg, "com.tencent.tmgp.sgqyz") || TextUtils.equals(pkg, "com.tencent.tmgp.tstl")
                || TextUtils.equals(pkg, "com.sofunny.Sausage")) {
            flag = 9289301297725440L;
        } else if (TextUtils.equals(pkg, "com.lilithgames.rok.offical.cn")) {
            flag = 2207613190144L;
        } else if (AppPackageConfig.ADJUST_CONTAINER_PKGS.contains(pkg)) {
            flag = 2203318222848L;
        } else if (TextUtils.equals(pkg, "com.tgc.sky.android.test.gold")) {
            flag = 4294967296L;
        } else if (TextUtils.equals(pkg, "com.moutai.mall")) {
            flag = 17592186044416L;
        } else if (TextUtils.equals(pkg, "com.tencent.qqmusic")) {
            flag = 1048576L;
        }
        return flag;
    }

    private boolean updateFlag(int uid, String pkg, long flag) {
        LogUtil.verbose(LOGTAG, () -> describeUpdate(uid, pkg, flag));
        boolean result = false;
        try {
            // When some bits differ and the old flag was non-zero, the differing bits are first
            // passed with true, then the full new flag is written with false. Example: old 0b110
            // and new 0b011 give dif 0b101. With an old flag of 0, dif equals the new flag and the
            // first call is skipped. Returns the second setFlag result, or false on an exception.
            long old = vmManager.getFlag(uid, pkg);
            LogUtil.d(LOGTAG, "updateFlag: old = " + old + ":" + Long.toBinaryString(old) + ":" + bitIndexList(old));
            LogUtil.d(LOGTAG, "updateFlag: new = " + flag + ":" + Long.toBinaryString(flag) + ":" + bitIndexList(flag));
            long dif = old ^ flag;
            LogUtil.d(LOGTAG, "updateFlag: dif = " + dif + ":" + Long.toBinaryString(dif) + ":" + bitIndexList(dif));
            if (dif != 0 && dif != flag) {
                boolean clearFlag = vmManager.setFlag(uid, pkg, dif, true);
                LogUtil.d(LOGTAG, "updateFlag: clearFlag = " + clearFlag);
            }
            result = vmManager.setFlag(uid, pkg, flag, false);
            LogUtil.d(LOGTAG, "updateFlag: result = " + result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private static String describeUpdate(int uid, String pkg, long flag) {
        return "updateFlag: uid = " + uid + " pkg = " + pkg + " flag = " + flag + ":" + Long.toBinaryString(flag) + ":" + bitIndexList(flag);
    }

    public static String bitIndexList(long flag) {
        // Lists the indices of set bits, lowest first. Example: 5 is "101" and gives "[0,2]". The
        // top character of a non-zero value is always '1', so no trailing comma appears, and 0
        // gives "[]".
        String binaryFlag = Long.toBinaryString(flag);
        char[] chars = binaryFlag.toCharArray();
        int length = chars.length;
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < length; i++) {
            if (chars[length - i - 1] == '1') {
                if (i == length - 1) {
                    sb.append(i);
                } else {
                    sb.append(i);
                    sb.append(",");
                }
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * 判断是否需要生效新的flag
     */
    private boolean shouldApplyFlag(long oldFlag, long flag) {
        // Here oldFlag is the package's server entry. With bit 0 set in flag, the result is true
        // when oldFlag has 0x2000000000 set; with bit 1 set, it is true when that bit is clear.
        // The ~0xfffff mask does not touch that bit. Example: flag 1 with oldFlag 0x2000000000
        // gives true.
        boolean result = false;
        if (hasLocalFlag(flag)) {
            if ((oldFlag & ~0xfffffL & 0x2000000000L) == 0x2000000000L) {
                result |= true;
            }
        }
        if (hasSpecialFlag(flag)) {
            if ((~oldFlag & ~0xfffffL & 0x2000000000L) == 0x2000000000L) {
                result |= true;
            }
        }
        return result;
    }

    //<editor-fold desc="解析flag">

    /**
     * 是否pull的flag
     */
    public static boolean isPullSuccessFlag(long flag) {
        // Tests 0x100000, the lowest bit that the ~0xfffff mask in checkFlag keeps.
        boolean result = (flag & 0x100000L) == 0x100000L;
        Log.d(LOGTAG, "isPullSuccessFlag: " + flag + ", result = " + result);
        return result;
    }

    private String buildPkgKey(int uid, String pkg) {
        return uid + "_" + pkg;
    }

    /**
     * 是否使用local配置
     */
    private boolean useLocalConfig(long flag) {
        // True when bit 0 is clear, so a server flag without that bit is the one that gets the
        // special flag added.
        return (flag & flagLocal) != flagLocal;
    }

    /**
     * 是否存在任意标志位
     */
    private boolean hasAnyFlag(long flag) {
        // True when bit 0, bit 1 or both are set.
        return (flag & flagBoth) != flagNone;
    }

    /**
     * 是否存在local配置标志位
     */
    private boolean hasLocalFlag(long flag) {
        return (flag & flagLocal) == flagLocal;
    }

    /**
     * 是否存在特殊配置标志位
     */
    private boolean hasSpecialFlag(long flag) {
        return (flag & flagSpecial) == flagSpecial;
    }
    //</editor-fold>

    private static class Pre {
        /**
         * Keys inside vm_flag_config. clearOldFlagCache deletes the keys that start with
         * VM_CAP_FLAG_PREFIX, and the remove-64-bit prefix is followed by uid_pkg from
         * buildPkgKey.
         */
        private static final String VM_FLAG_ALL_DATA = "vm_flag_all_data";
        private static final String VM_FLAG_PULL_SUCCESS = "vm_flag_pull_success";
        private static final String FLAG_BEAN_JSON = "flag_bean_json";

        private static final String VM_CAP_FLAG_PREFIX = "vm_cap_flag_pkg_";
        private static final String VM_CAP_FLAG_REMOVE_64_BIT_PKG_PREFIX = "vm_cap_flag_remove_64bit_pkg_";
    }

    public static String lastMessage;

    public static int lastFlag = -1;
}
