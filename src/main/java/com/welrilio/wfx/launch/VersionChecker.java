/*
 * Checks the app's own version against a server and drives the update prompts that follow. A
 * singleton holding the application context collects channel, device, version and per-app package
 * data into JSON, encrypts it into the check URL, and makes a blocking Retrofit call whose body
 * UpdateInfoParser turns into the shared updateInfo. parseServerConfig copies updateInfo into a
 * Bundle and preferences, then posts handleVersionResult to the main thread. That method either
 * shows the main update dialog or moves on to a version check of a separate assistant package.
 * Dialog clicks report events, may clear updateInfo, and notify a one-shot UpdateListener.
 */
package com.welrilio.wfx.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.CommonUtil.Encoder;
import com.galtenor.kxqp.network.NetworkUtil;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ParamsBuilder;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.StringUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.AppLauncher;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.app.ApkInstaller;
import com.welrilio.wfx.app.VersionManagerExtend;
import com.welrilio.wfx.app.EventReporter;
import com.welrilio.wfx.app.PackageInfoStore.FakeLocationProvider;
import com.welrilio.wfx.app.ProcessInfo;
import com.welrilio.wfx.app.launch.Arm64Manager;
import com.welrilio.wfx.app.launch.CheckVersionService;
import com.welrilio.wfx.app.net.ServerUrlBuilder;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Keeps mutable state across calls (updateInfo, listener, skipReset, the open dialog), so every
 * caller must share the instance returned by getInstance for those fields to line up.
 */
public class VersionChecker {

    private static final String TAG = "ApkVersionInfo";

    private static VersionChecker instance;
    private int cachedVersion = -1;
    private String versionName;
    private String downloadUrl;
    private String serialNumber;
    /**
     * Static, so it outlives the singleton. Once a non-null uid has been read it is returned
     * without touching preferences again, while a null result is looked up again on every call.
     */
    private static String cachedUid;
    /**
     * Sent as the "ent" value when checkNewVersion builds the check URL; it is public and static,
     * so any caller can change it for later checks.
     */
    public static int updateType = 1;
    private Context appContext;
    /**
     * When true, handleVersionResult treats the version as not yet dismissed. It is copied into
     * the Bundle and set back to false after a showDialog "2" prompt is shown.
     */
    private boolean ignoreNotRemind = false;
    /**
     * Last parsed server reply. checkNewVersion sets it, parseServerConfig and isForceUpdate read
     * it, and a left click on the update dialog clears it unless skipReset is set.
     */
    private PendingLaunchInfo updateInfo;
    /**
     * One-shot flag: the left-click handler reads it once and then always sets it back to false.
     */
    private boolean skipReset;
    /**
     * Only one main update dialog is tracked; showUpdateDialog dismisses the old one before it
     * builds a new one.
     */
    private Dialog updateDialog;
    /**
     * Bound to the main looper so that UI work started from checkNewVersion's calling thread runs
     * where dialogs can be shown.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One-shot: the dialog handlers set it to null right after calling onCancel or onConfirm.
     */
    private UpdateListener listener;
    /**
     * Added to the reported app list after every other source. buildAppListJson copies it before
     * it iterates.
     */
    private List<String> extraPackages = new ArrayList<>();

    public void setIgnoreNotRemind(boolean ignoreNotRemind) {
        this.ignoreNotRemind = ignoreNotRemind;
    }

    public PendingLaunchInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(PendingLaunchInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * Lazy creation with no locking. Only the first caller's context is used; contexts passed on
     * later calls are ignored.
     */
    public static VersionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new VersionChecker(context);
        }
        return instance;
    }

    private VersionChecker(Context context) {
        // Keeping only the application context stops the long-lived singleton from holding on to
        // an Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * 获取apk包的对应渠道的当前版本号
     */
    public int getCurrentVersion() {
        // hasNewVersion compares this value with the server's version code.
        return DualaidApkInfo.getCurrentApkVersion(appContext);
    }

    public String getPackageName() {
        return appContext.getPackageName();
    }

    /**
     * On NameNotFoundException the stack trace is printed and null is returned.
     */
    public ApplicationInfo getAppInfo() {
        ApplicationInfo ai = null;
        try {
            ai = appContext.getApplicationContext().getPackageManager().
                getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai;
    }

    public int getMainChannelId() {
        // Bundle.getInt gives 0 when the manifest meta-data has no "MainChId" key; getSubChannelId
        // works the same way for "SubChId".
        return getAppInfo().metaData.getInt("MainChId");
    }

    public int getSubChannelId() {
        return getAppInfo().metaData.getInt("SubChId");
    }

    public String getSerialNumber() {
        // The signature is computed once and cached; an empty or null result is computed again on
        // the next call.
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = GameUtil.getAppSignature(appContext,
                appContext.getPackageName());
        }
        return serialNumber;
    }

    /**
     * 获取Uid
     */
    public String getUid() {
        if (cachedUid != null) {
            return cachedUid;
        }
        //获取不到appContext时，返回空
        if (appContext == null) {
            return cachedUid;
        }
        try {
            // Reads "uid" from the private "userInfo" preferences. Any exception is swallowed, so
            // the method then returns null and will try again next time.
            SharedPreferences sp = appContext.
                getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            cachedUid = sp.getString("uid", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedUid;
    }

    /**
     * Builds the URL in three steps: a base URL from ServerUrlBuilder, the buildInfoObject JSON
     * plus "ent" and needInfo=1, and then that JSON encrypted, URL-encoded and added as "&data=…".
     * If encryption or encoding throws, the base URL is returned with no data parameter.
     */
    public String buildCheckUrl(int entrance) {
        String pathUrl = ServerUrlBuilder.build(CommonData.CHECKVERSIONURL);
        JSONObject obj = new JsonBuilder(buildInfoObject())
            .put("ent", entrance)
            .put("needInfo", 1).build();
        LogUtil.d(TAG, "getUrlPath: " + obj.toString());

        try {
            // URL-encoding comes after encryption so the ciphertext stays one intact query value.
            String enqe = com.android.crypto.util.EncryptUtil.encrypt(obj.toString());

            String qe = URLEncoder.encode(enqe, "UTF-8");

            String suffix = "";
            suffix += "&";
            suffix += "data" + "=";
            suffix += qe;
            pathUrl += suffix;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getUrlPath: " + pathUrl);
        return pathUrl;
    }

    /**
     * Builds a string that differs from buildInfoObject: it has no old_pkg, abi, manufacturer or
     * os, it adds wxAbi, and it puts appArray only when the list is not empty. Any exception makes
     * it return null instead of a partial object.
     */
    public String buildInfoJson() {
        String applist = getAppListJson();
        if (!TextUtils.isEmpty(applist)) {
            // Base64.DEFAULT wraps lines, and URL encoding then turns those line breaks into
            // escapes. If URL encoding throws, applist keeps the raw JSON and the Base64 text is
            // dropped.
            String applistEncode = Base64.encodeToString(applist.getBytes(), Base64.DEFAULT);
            try {
                applist = URLEncoder.encode(applistEncode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sent as wxAbi: "64" when Arm64Manager reports a match, otherwise "32".
        boolean isWeChatArm64 = Arm64Manager.isWxArmMatch(appContext);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("issl", 1);
            jsonObject.put("chid", getMainChannelId());
            jsonObject.put("subchid", getSubChannelId());
            jsonObject.put("pkg", getPackageName());
            jsonObject.put("sn", getSerialNumber());
            jsonObject.put("aid", PhoneInfoUser.getAid(appContext));
            jsonObject.put("uid", getUid());
            jsonObject.put("rid", ChannelIdUtil.getInstance().getRid(appContext));
            jsonObject.put("vipType", VipStatusHelper.getEffectiveVipType(appContext));
            jsonObject.put("api", Build.VERSION.SDK_INT);
            jsonObject.put("release", Build.VERSION.RELEASE);
            jsonObject.put("model", Encoder.encode(NetworkUtil.getModel()));
            jsonObject.put("brand", Encoder.encode(NetworkUtil.getBrand()));
            jsonObject.put("abTest", ContextHolder.getAbTest(appContext));
            if (!TextUtils.isEmpty(applist)) {
                jsonObject.put("appArray", applist);
            }
            // Sends the current, first and last APK versions, plus main and component versions, so
            // the server can see the upgrade history. mainver and apkMainVer both come from
            // getApkMainVersion.
            jsonObject.put("vc", DualaidApkInfo.getCurrentApkVersion(appContext)); // versionCode
            jsonObject.put("firstApkVer", DualaidApkInfo.getFirstApkVersion(appContext));
            jsonObject.put("lastApkVer", DualaidApkInfo.getLastApkVersion(appContext));
            jsonObject.put("mainver", DualaidApkInfo.getApkMainVersion(appContext));
            jsonObject.put("firstMainVer", DualaidApkInfo.getFirstMainVersion(appContext));
            jsonObject.put("apkMainVer", DualaidApkInfo.getApkMainVersion(appContext));
            jsonObject.put("compver", VersionManagerExtend.getCompVersion(appContext));
            jsonObject.put("firstCompVer", DualaidApkInfo.getFirstCompVersion(appContext));
            jsonObject.put("apkCompVer", DualaidApkInfo.getApkCompVersion());
            jsonObject.put("wxAbi", isWeChatArm64 ? "64" : "32");
            jsonObject.put("targetSdkVer", DualaidApkInfo.getTargetSdkVersion(appContext));
            jsonObject.put("lang", Locale.getDefault().getLanguage());

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called by buildCheckUrl. appArray is always included here, and it holds "" when no packages
     * were found, because getAppListJson returns an empty string for an empty list.
     */
    public JSONObject buildInfoObject() {
        String applist = getAppListJson();
        if (!TextUtils.isEmpty(applist)) {
            String applistEncode = Base64.encodeToString(applist.getBytes(), Base64.DEFAULT);
            try {
                applist = URLEncoder.encode(applistEncode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject obj = new JSONObject();
        // abi is chosen by AbiManager.checkIsAbi64: 64 when it returns true, otherwise 32. Model,
        // brand and manufacturer pass through Encoder.encode before they are stored.
        obj = new JsonBuilder(obj)
            .put("issl", 1)
            .put("chid", getMainChannelId())
            .put("subchid", getSubChannelId())
            .put("pkg", getPackageName())
            .put("old_pkg", "com.welrilio.wfx")
            .put("sn", getSerialNumber())
            .put("aid", PhoneInfoUser.getAid(appContext))
            .put("uid", getUid())
            .put("abi", AbiManager.checkIsAbi64() ? 64 : 32)
            .put("rid", ChannelIdUtil.getInstance().getRid(appContext))
            .put("vipType", VipStatusHelper.getEffectiveVipType(appContext))
            .put("api", Build.VERSION.SDK_INT)
            .put("release", Build.VERSION.RELEASE)
            .put("model", Encoder.encode(NetworkUtil.getModel()))
            .put("brand", Encoder.encode(NetworkUtil.getBrand()))
            .put("manufacturer", Encoder.encode(PhoneInfoUser.getManufacturer()))
            .put("abTest", ContextHolder.getAbTest(appContext))
            .put("appArray", applist)
            .put("vc", DualaidApkInfo.getCurrentApkVersion(appContext))
            .put("firstApkVer", DualaidApkInfo.getFirstApkVersion(appContext))
            .put("lastApkVer", DualaidApkInfo.getLastApkVersion(appContext))
            .put("mainver", DualaidApkInfo.getApkMainVersion(appContext))
            .put("firstMainVer", DualaidApkInfo.getFirstMainVersion(appContext))
            .put("apkMainVer", DualaidApkInfo.getApkMainVersion(appContext))
            .put("compver", VersionManagerExtend.getCompVersion(appContext))
            .put("firstCompVer", DualaidApkInfo.getFirstCompVersion(appContext))
            .put("apkCompVer", DualaidApkInfo.getApkCompVersion())
            .put("targetSdkVer", DualaidApkInfo.getTargetSdkVersion(appContext))
            .put("os", HarmonyUtils.getOsName())
            .put("lang", Locale.getDefault().getLanguage())
            .build();
        return obj;
    }

    public String getAppListJson() {
        // Passes no extra packages and calls the builder with is360 false, so the stub-app marker
        // entry is never added on this path.
        return getAppListJsonFrom(null);
    }

    public synchronized String getAppListJsonFrom(List<String> additionApkNames) {
        String json = buildAppListJson(additionApkNames, false);
        return json;
    }

    /**
     * 获取本地安装的app 的包名数组的字符串数据
     * 其中有360加固的应用时，额外增加 com.stub.StubApp360 一项
     */
    public synchronized String buildAppListJson(List<String> additionApkNames, boolean is360) {
        // Client indexes run from 0 to this maximum inclusive; for example, a maximum of 2 reads
        // the lists for indexes 0, 1 and 2.
        int galtenorClientMax = ApkInstaller.getMaxClientIndex(appContext);
        // Keeps package names in first-seen order with no duplicates. Each add does a linear
        // contains check, so the sources below can overlap safely.
        List<String> apkNames = new ArrayList<>();

        LogUtil.d(TAG, "getAllMultiAppListStr: start app list " + ProcessInfo.getCurrentProcessName() + ", with360 = " + is360);
        boolean s360pkg = false;


        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i <= galtenorClientMax; i++) {
            ArrayList<GaltenorAppInfo> galtenorAppInfos =
                InitialData.getInstance(appContext).getAppList(-1, i);
            for (int j = 0; j < galtenorAppInfos.size(); j++) {
                String apkName = galtenorAppInfos.get(j).getAppPackageName();
                if (!apkNames.contains(apkName)) {
                    apkNames.add(apkName);
                }
            }
        }
        // Type 1 apps are merged after the per-index lists; this result is checked for null, while
        // the per-index lists are used as returned.
        ArrayList<GaltenorAppInfo> galtenorAppInfos =
            InitialData.getInstance(appContext).getAppListByType(1);
        if (galtenorAppInfos != null && galtenorAppInfos.size() > 0) {

            for (int j = 0; j < galtenorAppInfos.size(); j++) {
                String apkName = galtenorAppInfos.get(j).getAppPackageName();
                if (!apkNames.contains(apkName)) {
                    apkNames.add(apkName);
                }
            }
        }

        if (additionApkNames != null && additionApkNames.size() > 0) {
            for (int i = 0; i < additionApkNames.size(); i++) {
                String apk = additionApkNames.get(i);
                if (!apkNames.contains(apk)) {
                    apkNames.add(apk);
                }
            }

        }
        // Iterating over a copy means the loop does not run over extraPackages itself.
        List<String> extraCopy = new ArrayList<>(extraPackages);
        if (extraCopy.size() > 0) {
            for (int i = 0; i < extraCopy.size(); i++) {
                String apk = extraCopy.get(i);
                if (!apkNames.contains(apk)) {
                    apkNames.add(apk);
                }
            }
        }

        // Empty names are skipped. Otherwise the version source is picked in this order: the
        // cached PackageInfo, which also supplies abi; then the VM's package data when
        // GameUtil.isVmLoaded is true; then ApkUtil's long version code. An exception drops only
        // that package's entry.
        for (int i = 0; i < apkNames.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            String pkg = apkNames.get(i);
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }
            try {
                jsonObject.put("pkg", pkg);
                PackageInfo packageInfo = com.android.packagehelper.PackageManagerHelper.getCachedPackageInfo(appContext, pkg);
                if (packageInfo != null) {
                    // s360pkg is set at most once and only when is360 was requested; it later
                    // decides whether the marker entry is appended.
                    if (is360 && !s360pkg && PhoneInfoUser.isStubApp(packageInfo.applicationInfo)) {
                        s360pkg = true;
                    }
                    int versionCode = GameUtil.getVersionCode(appContext, pkg);
                    jsonObject.put("ver", versionCode);
                    jsonObject.put("abi", Arm64Manager.needsInstall64(appContext, pkg) ? 64 : 32);
                } else if (GameUtil.isVmLoaded()) {
                    PackageInfo info = FakeLocationProvider.getInstance().getPackageInfo(pkg, 0);
                    if (info != null) {
                        if (is360 && !s360pkg && PhoneInfoUser.isStubApp(info.applicationInfo)) {
                            s360pkg = true;
                        }
                        jsonObject.put("ver", info.versionCode);
                    }
                } else {
                    long longVersionCode = com.android.apk.ApkUtil.getApkVersionCode(appContext, pkg);
                    jsonObject.put("ver", longVersionCode);
                }
                // innerVer is added only when a file exists at Arm64Manager's inner APK path for
                // this package.
                String innerPath = Arm64Manager.getInnerApkPath(appContext, pkg);
                File innerApkFile = new File(innerPath);
                if (innerApkFile.exists()) {
                    int apkVersionCode = GameUtil.getApkVersionCode(appContext, innerPath);
                    jsonObject.put("innerVer", apkVersionCode);
                }
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The marker entry is added only when the array already has entries, is360 was requested,
        // and at least one package was seen as a stub app.
        if (jsonArray.length() > 0 && is360 && s360pkg) {
            //如果apk中有360 的app 则需要标记jsonArray里面需要有 360 的访问
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pkg", "com.stub.StubApp360");
                jsonObject.put("ver", "1");
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.d(TAG, "getAllMultiAppListStr: end app list "
            + jsonArray.toString() + ", " + ProcessInfo.getCurrentProcessName());
        // Returns "" rather than "[]" for no packages, so callers can use TextUtils.isEmpty to
        // leave the field out.
        if (jsonArray.length() == 0) {
            return "";
        }
        return jsonArray.toString();
    }

    /**
     * 检测服务器版本号是否大于当前的版本号
     */
    public Boolean isNewerVersion(int current, int server) {
        // Strictly greater: current 120 and server 121 give true, while equal codes give false.
        return server > current ? true : false;
    }

    /**
     * 连接服务器分析是否有新版本
     */
    public boolean checkNewVersion(Context context, boolean isOperate) {
        // Uses call.execute, which blocks, so this must run off the main thread. It returns true
        // only when the parsed server version code is above the installed one, and false when the
        // request fails, returns no body, or throws. When isOperate is true it also triggers the
        // UI flow through parseServerConfig.
        ServerConfig.getInstance(context).refresh();
        String pathUrl = buildCheckUrl(updateType);
        LogUtil.d(TAG, "path = " + pathUrl + ", " + ProcessInfo.getCurrentProcessName());
        InputStream readXML = null;
        Call<ResponseBody> call;

        try {
            call = RetrofitUtil.INSTANCE.create().getUrl(pathUrl);
            if (call != null) {
                Response<ResponseBody> response = call.execute();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    readXML = response.body().byteStream();
                }
            }

            LogUtil.d(TAG, "checkIsNewVersion: readXML = " + readXML);
            if (readXML != null) {
                UpdateInfoParser parser = UpdateInfoParser.getInstance();
                // Replaces the shared updateInfo, which parseServerConfig and isForceUpdate read
                // afterward.
                updateInfo = parser.parse(readXML);
                Log.d(TAG, "checkIsNewVersion: upl = " + (updateInfo != null ? updateInfo.toString() : null));
                if (isOperate) {
                    parseServerConfig(context, true);
                }
                return hasNewVersion(updateInfo.getVersionCode());
            }
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(TAG, "checkIsNewVersion: has exception = " + e.getMessage());
        } finally {
            // The response stream is closed whether parsing succeeded or threw.
            if (readXML != null) {
                try {
                    readXML.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 解析服务器返回的更新信息
     *
     * @return false为成功
     */
    public boolean parseServerConfig(final Context context, boolean isHandle) {
        // Returns true when there is nothing to parse and false otherwise. It saves MD5, version
        // name and version code to PrefsStore before the UI sees them, so they persist even when
        // isHandle is false.
        LogUtil.d(TAG, "parseServerConfigForUpdateApk: " + updateInfo + ", " + isHandle);
        if (updateInfo == null) {
            return true;
        }
        String serverVersionCode = updateInfo.getVersionCode();
        downloadUrl = updateInfo.getDownloadUrl();
        String md5 = updateInfo.getMd5();
        PrefsStore.getInstance(context).putString("MD5", md5);
        versionName = updateInfo.getVersionName();
        String showDialog = updateInfo.getShowDialog();
        String content = updateInfo.getContent();
        final int targetUpdate = updateInfo.getTargetUpdate();
        final int targetId = updateInfo.getTargetId();

        Bundle bundle = new Bundle();
        bundle.putString("serverVersionCode", serverVersionCode);
        if (!TextUtils.isEmpty(showDialog)) {
            bundle.putString("showDialog", showDialog);
        }
        String size = updateInfo.getSize();
        if (size != null && size.length() > 0) {
            try {
                // Size must be a whole number: "2048" is stored as 2048.0f, while "12.5" fails to
                // parse and size is left out of the Bundle.
                bundle.putFloat("size", Integer.parseInt(size));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            bundle.putString("url", downloadUrl);
        }
        if (!TextUtils.isEmpty(versionName)) {
            bundle.putString("verName", versionName);
        }
        if (!TextUtils.isEmpty(content)) {
            bundle.putString("content", content);
        }
        // Target fields are always put, so showUpdateDialog can pick the event key from them.
        bundle.putInt("targetUpdate", targetUpdate);
        bundle.putInt("targetId", targetId);
        bundle.putBoolean("ignoreNotRemind", ignoreNotRemind);
        LogUtil.d(TAG, "verName = " + versionName);
        PrefsStore.getInstance(context).putString("mVerName", versionName);
        PrefsStore.getInstance(context).putString("mVerCose", serverVersionCode);

        // Posting keeps handleVersionResult on the main thread even when this method was called
        // from a background thread.
        if (isHandle)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleVersionResult(context, bundle);
                }
            });
        return false;
    }

    /**
     * With no server version code, it clears the stored isNewVersion flag and checks the assistant
     * package. For a newer version, showDialog "2" shows the dialog unless the user dismissed this
     * version name, "3" always shows it, and any other value checks the assistant instead. When
     * the version is not newer, it also checks the assistant.
     */
    public void handleVersionResult(final Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        final String serverVersionCode = (String) bundle.get("serverVersionCode");
        LogUtil.d(TAG, "serverVersionCode = " + serverVersionCode);
        String showDialog = (String) bundle.get("showDialog");
        versionName = bundle.getString("verName");
        if (!StringUtil.isEmpty(serverVersionCode)) {
            Boolean isNewVer = hasNewVersion(serverVersionCode);
            PrefsStore.getInstance(context).putBoolean("isNewVersion", isNewVer.booleanValue());
            // True when the stored dismissed version name equals this one, unless ignoreNotRemind
            // forces the prompt.
            boolean isCheck = isVersionChecked(context, versionName) && !ignoreNotRemind;
            if (isNewVer) {
                bundle.getFloat("size", 0);
                LogUtil.d(TAG, "showDialog = " + showDialog + ", " + isCheck
                    + ", " + ignoreNotRemind + ", " + versionName);
                if (TextUtils.equals(showDialog, "2")) {
                    if (!isCheck) {
                        showUpdateDialog(context, bundle);
                        // Resetting here limits ignoreNotRemind to the one prompt it was set for.
                        ignoreNotRemind = false;
                    } else {
                        checkAssistantVersion(context);
                    }
                } else if (TextUtils.equals(showDialog, "3")) {
                    showUpdateDialog(context, bundle);
                } else {
                    checkAssistantVersion(context);
                }
            } else {
                checkAssistantVersion(context);
            }
        } else {
            // Uses appContext rather than the passed context to reach the preferences.
            PrefsStore.getInstance(appContext).remove("isNewVersion");
            checkAssistantVersion(context);
        }
    }

    /**
     * 检测辅助app dialog区域
     */
    private void checkAssistantVersion(final Context context) {
        Log.d(TAG, "checkAssistantPkgHasNewVersion: ");
        // Returns early when the context is null or a finishing Activity. It also returns when no
        // assistant version was ever stored and the assistant package is not installed. Otherwise
        // it uses the cached AssistantInfoBean or fetches one in the background.
        if (isActivityIllegal(context)) {
            return;
        }

        int ver = SpHelper.getInt(context, "abi_config", "assistant_apk_ver", 0);
        Log.d(TAG, "checkAssistantPkgHasNewVersion: ver = " + ver);
        if (ver == 0 && !AbiManager.checkAssistantPkgInstalled(context.getApplicationContext())) {
            //无安装或者此前没有拉取过信息,则退出方法
            return;
        }
        // A one-element array lets the anonymous Runnable assign the bean through a final local.
        final AssistantInfoBean[] mAssistantInfoBean = {AbiManager.getAssistantInfoBean()};
        if (mAssistantInfoBean[0] == null) {
            ThreadUtil.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // The fetch runs on a background thread; handleAssistantUpdate then moves back
                    // to the main thread on its own.
                    boolean success = VersionManagerExtend.pullAssistantInfo(context.getApplicationContext());
                    Log.d(TAG, "pullAssistantInfo: " + success);
                    if (success) {
                        mAssistantInfoBean[0] = AbiManager.getAssistantInfoBean();
                        if (mAssistantInfoBean[0] != null) {
                            handleAssistantUpdate(context, mAssistantInfoBean[0]);
                        }
                    }
                }
            });
        } else {
            handleAssistantUpdate(context, mAssistantInfoBean[0]);
        }
    }

    /**
     * 判断活动是否已经结束
     */
    private boolean isActivityIllegal(Context ctx) {
        // Contexts that are not Activities always count as usable; only a null context or a
        // finishing Activity is rejected.
        if (ctx == null) {
            return true;
        }
        if (ctx instanceof Activity) {
            Activity acty = (Activity) ctx;
            if (acty.isFinishing()) {
                Log.d(TAG, "checkActivityIllegal: activity has finished");
                return true;
            }
        }
        return false;//正常
    }

    /**
     * 处理信息
     */
    private void handleAssistantUpdate(final Context context, final AssistantInfoBean assistantInfo) {
        // Runs on the main thread because it may show a dialog. It compares the installed
        // assistant version with the server's ver_code, which must be numeric for
        // Integer.parseInt. is_force "2" always prompts; "1" prompts unless the user opted out of
        // this exact version; any other value does nothing.
        Log.d(TAG, "handleAssistantPkgUpdateInfo: " + assistantInfo);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityIllegal(context)) {
                    return;
                }

                if (assistantInfo == null) {
                    return;
                }
                String ver_code = assistantInfo.getData().getVer_code();
                String is_force = assistantInfo.getData().getIs_force();
                int apkVersion = GameUtil.getVersionCode(context, AbiManager.getAssistantPkgName(context));
                Log.d(TAG, "handleAssistantPkgUpdateInfo: apkVersion = " + apkVersion);
                // A result of 0 is taken to mean the package lookup failed, so the version saved
                // under "assistant_apk_ver" is used instead.
                if (apkVersion == 0) {
                    //取包信息的结果为空，尝试从sp中获取
                    apkVersion = SpHelper.getInt(context, "abi_config",
                        "assistant_apk_ver", 0);
                    Log.d(TAG, "handleAssistantPkgUpdateInfo: from sp apkVersion = " + apkVersion);
                }
                Log.d(TAG, "handleAssistantPkgUpdateInfo: apkVersion = " + apkVersion + ", " + ver_code + ", is_force = " + is_force);
                if (apkVersion < Integer.parseInt(ver_code)) {
                    if (TextUtils.equals(is_force, "2")) {
                        showAssistantUpdateDialog(context, assistantInfo);
                    } else if (TextUtils.equals(is_force, "1")) {
                        int notremindver = SpHelper.getInt(context, "abi_config",
                            "assistant_not_remind_ver", 0);
                        // The opt-out stores a version code, so a newer server version prompts
                        // again; for example, an opt-out at 15 still prompts when ver_code becomes
                        // 16.
                        if (notremindver == Integer.parseInt(ver_code)) {
                            //提示更新，但是当前version勾选了不在提示，则跳过此方法
                            return;
                        }
                        showAssistantUpdateDialog(context, assistantInfo);

                    }
                }

            }
        });
    }

    /**
     * 展示进入下载
     */
    private void showAssistantUpdateDialog(final Context context, final AssistantInfoBean assistantInfo) {
        if (isActivityIllegal(context)) {
            return;
        }
        assistantInfo.getData().getDown_url();
        String up_msg = assistantInfo.getData().getUp_msg();
        assistantInfo.getData().getSize();
        final String ver_code = assistantInfo.getData().getVer_code();
        // The checkbox is hidden, and the force flag is set, only when is_force is "2".
        boolean isForce = TextUtils.equals(assistantInfo.getData().getIs_force(), "2");
        // Ticking the checkbox stores the current ver_code as the opt-out version that
        // handleAssistantUpdate checks; unticking removes it.
        Dialog dialog = new DialogBuilder.Builder()
            .setShowTitle(true)
            .setTitle(context.getResources().getString(R.string.assistant_update))
            .setShowMessage(true)
            .setContent(up_msg)
            .setShowCheckBox(!isForce)
            .setLeftText(context.getResources().getString(R.string.no_check))
            .setRightText(context.getResources().getString(R.string.yes_check))
            .setForceUpdate(isForce)
            .setOnCheckedChangeListener(new DialogBuilder.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    if (isChecked) {
                        SpHelper.putInt(context, "abi_config", "assistant_not_remind_ver", Integer.parseInt(ver_code));
                    } else {
                        SpHelper.remove(context, "abi_config", "assistant_not_remind_ver");
                    }
                }
            })
            .setListener(new DialogBuilder.DialogClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The download starts only after the dialog is dismissed, and only from the
                    // right button.
                    AbiManager.downloadAssistantPkg(context, assistantInfo);
                }
            }).build(context);
        if (dialog != null && !dialog.isShowing()) {
            if (isForce) {
                dialog.setCanceledOnTouchOutside(false);
            } else {
                dialog.setCancelable(false);
            }
            dialog.show();
        }

    }

    /**
     * Gives true when the last parsed reply has showDialog "2" or "3"; when no reply has been
     * parsed it gives false.
     */
    public boolean isForceUpdate(Context context) {
        if (updateInfo != null) {
            String showDialog = updateInfo.getShowDialog();
            if (TextUtils.equals(showDialog, "2") || TextUtils.equals(showDialog, "3")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断本地版本是否已经被选择过不再提醒了
     */
    public boolean isVersionChecked(Context context, String versionName) {
        // An empty or null name always gives false. Otherwise it matches the name against the
        // "isCheckVn" preference, where "" is the stored default.
        if (!TextUtils.isEmpty(versionName)) {
            String isCheckVn = PrefsStore.getInstance(context)
                .getString("isCheckVn", "");
            if (TextUtils.equals(isCheckVn, versionName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 比较版本号
     */
    public Boolean hasNewVersion(String serverVersionCode) {
        // Empty input gives false. Otherwise Integer.parseInt is used, which throws for text that
        // is not a number.
        LogUtil.d(TAG, "checkHasNewVersion: " + serverVersionCode);
        if (TextUtils.isEmpty(serverVersionCode)) {
            return false;
        }
        int serverVersion = Integer.parseInt(serverVersionCode);
        return isNewerVersion(getCurrentVersion(), serverVersion);
    }

    /**
     * 显示升级提示窗口
     */
    public void showUpdateDialog(final Context context, Bundle intent) {
        // Reads everything from the Bundle made by parseServerConfig. A "from" value of "market"
        // sends the confirm action to the store instead of a direct download.
        final String url = (String) intent.get("url");
        intent.getFloat("size", 0.0f);
        String showDialog = (String) intent.get("showDialog");
        final int targetUpdate = intent.getInt("targetUpdate", 0);
        final int targetId = intent.getInt("targetId", 0);
        String from = intent.getString("from", "");
        LogUtil.d(TAG, "showDialogUpdate: targetUpdate = "
            + targetUpdate + ", " + targetId + ", " + showDialog + ", from = " + from);
        final boolean fromMarket = TextUtils.equals(from, "market");
        final int typeFlag;
        // Only showDialog "3" gives typeFlag 1; "2" and every other value give 0.
        if (TextUtils.equals(showDialog, "2")) {
            typeFlag = 0;
        } else if (TextUtils.equals(showDialog, "3")) {
            typeFlag = 1;
        } else {
            typeFlag = 0;
        }
        // Any dialog already showing is dismissed first, so updateDialog always points at the
        // latest one.
        dismissUpdateDialog();
        updateDialog = UpdateDialogFactory.createUpdateDialog(context, intent, new DialogBuilder.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                // With typeFlag 1 the left button leaves the dialog open, but it still reports the
                // event, resets updateInfo and notifies the listener.
                if (typeFlag == 1) {
                    //强制更新不做任何处理
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                // intKey is targetId when targetUpdate is 1; for example, targetId 42 sends 42.
                // Otherwise it is 888888 for typeFlag 1 and 777777 for typeFlag 0.
                EventReporter.getInstance().start().setName("拒绝")
                    .setId(85000)
                    .setType(2)
                    .setParams(ParamsBuilder.getInstance().start().put("intKey", targetUpdate == 1 ? targetId :
                        (typeFlag == 1 ? 888888 :
                            777777)).build())
                    .build().send(context);
                // updateInfo is kept only when skipReset was set before this click; the flag is
                // cleared right afterward either way.
                if (!skipReset) {
                    setUpdateInfo(null);
                }
                skipReset = false;

                if (listener != null) {
                    listener.onCancel();
                    listener = null;
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Event reporting and the download or store launch run on a background thread.
                ThreadUtil.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        EventReporter.getInstance().start().setName("升级")
                            .setId(85000)
                            .setType(3)
                            .setParams(ParamsBuilder.getInstance().start().put("intKey", targetUpdate == 1 ? targetId :
                                (typeFlag == 1 ? 888888 :
                                    777777)).build())
                            .build().send(context);
                        if (listener != null) {
                            // The listener is checked here on the background thread, but it is
                            // called and cleared on the main thread.
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onConfirm();
                                        listener = null;
                                    }
                                }
                            });
                        }
                        if (!fromMarket) {
                            //非市场，直接下载更新
                            boolean silenceDown = listener == null;
                            startDownload(url, silenceDown);
                        } else {
                            //市场类型，直接启动商店更新
                            AppLauncher.ReportSender.openStore(context, "com.welrilio.wfx");
                        }
                    }
                });
            }
        });
        // The dialog is shown only for a live Activity context. Otherwise it is still stored in
        // updateDialog, but it is neither shown nor reported.
        if (updateDialog != null && context instanceof Activity
            && !((Activity) context).isFinishing()) {
            updateDialog.setCancelable(false);
            updateDialog.show();
            EventReporter.getInstance().start().setName("定向更新弹窗展示")
                .setId(85000)
                .setType(1)
                .setParams(ParamsBuilder.getInstance().start().put("intKey", (targetUpdate == 1) ? targetId :
                    ((typeFlag == 1) ? 888888 : 777777)).build())
                .build().send(context);
        }
    }

    /**
     * The reference is cleared only when the dialog was showing, and it is cleared even if dismiss
     * throws.
     */
    public void dismissUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            try {
                updateDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateDialog = null;
        }
    }

    /**
     * 开始下载
     */
    protected boolean startDownload(String downloadUrl, boolean silent) {
        // Returns false without starting anything when the URL is empty; it always downloads
        // through the application context.
        if (!StringUtil.isEmpty(downloadUrl) && downloadUrl != null) {
            UpdateDialogFactory.startDownload(appContext, downloadUrl, silent);
            return true;
        }
        return false;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void setSkipReset(boolean skipReset) {
        this.skipReset = skipReset;
    }

    /**
     * Each callback fires at most once per dialog, on the main thread, because the handlers set
     * the listener to null after calling it.
     */
    public interface UpdateListener {
        void onConfirm();

        void onCancel();
    }

    public void checkVersionOnStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE);

        //广告启动标记为真时，清除标记并延时4秒再检查版本
        final boolean optAdStart = prefs.getBoolean("optAdStart", false);
        if (optAdStart) {
            prefs.edit().putBoolean("optAdStart", false).apply();
        }

        // Without the flag, the task runs at once on the caller's thread; with it, the flag is
        // cleared first so that only this one start is delayed by 4000 ms.
        Runnable task = () -> launchVersionCheck(context);
        if (!optAdStart) {
            task.run();
        } else {
            ThreadUtil.runDelayed(task, 4000);
        }
    }

    /**
     * Static, and it uses only the passed context; the service is started through
     * VersionManagerExtend.startServiceSafely rather than by calling startService directly.
     */
    private static void launchVersionCheck(Context context) {
        Intent intent = new Intent(context, CheckVersionService.class);
        // The action is the package name plus a fixed suffix. For example, "com.welrilio.wfx" gives
        // "com.welrilio.wfx.action_main_process_check_version". setPackage keeps the intent inside
        // this app.
        intent.setAction(context.getPackageName() + ".action_main_process_check_version");
        intent.setPackage(context.getPackageName());
        VersionManagerExtend.startServiceSafely(context, intent);
    }
}
