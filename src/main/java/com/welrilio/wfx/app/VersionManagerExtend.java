/*
 * Builds request parameters from app, channel and device data, posts them as EncryptUtil's Base64
 * output to several server endpoints, and stores each reply in SharedPreferences through SpHelper
 * and in caches held by ContextHolder and AbiManager. Most pull methods start from
 * buildBaseParams, add their own keys, convert the map with mapToJson, post with 15-second
 * timeouts and parse the reply with Gson. pullApiReqCheck caches per-endpoint rules that
 * checkNeedUpload reads later to skip a pull or redirect it to another path. updatePullSuccessTime
 * records, in seconds, when an endpoint last succeeded, and checkNeedUpload compares that time
 * with the server's utime. Smaller helpers read system properties, pick a data directory with
 * enough space, parse integers and parse upload file lists.
 */
package com.welrilio.wfx.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.app.content.avds.AdConfigUtil;
import com.android.crypto.util.EncryptUtil;
import com.example.bytedancebi.BiManager;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.model.AbiConfigBean;
import com.galtenor.kxqp.model.AdToNoAdBean;
import com.galtenor.kxqp.model.ApiReqCheckBean;
import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.model.BackupAppConfigBean;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.model.MainPkgInfoBean;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.network.NetworkUtil;
import com.google.gson.Gson;
import com.welrilio.wfx.app.config.AppPackageConfig;
import com.welrilio.wfx.app.net.ServerUrlBuilder;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.launch.AbiManager;
import com.welrilio.wfx.launch.ActivityReadyHelper;
import com.welrilio.wfx.launch.AppUploadUtil;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.launch.DeviceTypeHelper;
import com.welrilio.wfx.launch.HarmonyUtils;
import com.welrilio.wfx.app.launch.Arm64Manager;
import com.welrilio.wfx.launch.SpHelper;
import com.welrilio.wfx.launch.UploadFileInfo;
import com.welrilio.wfx.launch.VersionChecker;
import com.welrilio.wfx.launch.VipStatusHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本相关的操作及拓展
 */
public class VersionManagerExtend {

    /**
     * Accepts an optional leading sign followed by zero or more digits, so "+12" and "-3" pass,
     * but so do "-", "+" and strings of digits too large for an int; those still fail in
     * Integer.parseInt and fall back to the default.
     */
    private static Pattern numberPattern = Pattern.compile("^[-\\+]?[\\d]*$");

    /**
     * 填充设备及版本参数
     */
    public static void fillDeviceParams(Context context, Map map) {
        // A null map makes the call do nothing. Each key written here replaces any earlier value
        // under that key, and callers that put keys afterwards replace these in turn;
        // pullMainPkgInfo, for example, replaces "abi".
        if (map == null) {
            return;
        }
        // compver is the larger of the packaged and in-use compatibility versions, as computed by
        // getCompVersion.
        map.put("compver", getCompVersion(context));
        map.put("mainver", String.valueOf(DualaidApkInfo.getApkMainVersion(context)));
        map.put("chid", DualaidApkInfo.getMainChannelId(context));
        map.put("subchid", DualaidApkInfo.getSubChannelId(context));
        map.put("type", DualaidApkInfo.getType(context));

        map.put("api", Build.VERSION.SDK_INT);
        map.put("release", Build.VERSION.RELEASE);

        // abi and abi2 come straight from the Build fields, while the lists below are read as
        // system properties.
        map.put("abi", Build.CPU_ABI);
        map.put("abi2", Build.CPU_ABI2);

        // The lists are read through getSystemProperty, so a device that lacks a property sends an
        // empty string rather than null.
        map.put("abilist", getSystemProperty("ro.product.cpu.abilist"));
        map.put("abilist32", getSystemProperty("ro.product.cpu.abilist32"));
        map.put("abilist64", getSystemProperty("ro.product.cpu.abilist64"));

        map.put("brand", Build.BRAND);
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("model", Build.MODEL);
        map.put("product", Build.PRODUCT);

        map.put("memory", PhoneInfoUser.getTotalMemory(true));
    }

    /**
     * Compares the compatibility version built into the APK with the one currently in use and
     * returns the larger as a decimal string; for example 3 and 5 give "5".
     */
    public static String getCompVersion(Context context) {
        int apkCompVersion = DualaidApkInfo.getApkCompVersion();
        int currentCompVersion = DualaidApkInfo.getCurrentUseCompVersion(context);
        Log.d("VersionManagerExtend", "getCompVersion: apkCompVersion = " + apkCompVersion + ", currentCompVersion = "
                + currentCompVersion);
        int max = Math.max(apkCompVersion, currentCompVersion);
        Log.d("VersionManagerExtend", "getCompVersion: " + max);
        return String.valueOf(max);
    }

    /**
     * 获取手机系统属性
     *
     * @param key
     * @return 如果没有该属性, 返回空字符串
     */
    public static String getSystemProperty(String key) {
        try {
            // android.os.SystemProperties is not public API, so it is found by reflection, and its
            // static get(key, default) is invoked with a null receiver and "" as the default.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("get",
                    new Class<?>[]{String.class, String.class});
            getMethod.setAccessible(true);

            String sysPropertyNew = (String) getMethod.invoke(null, key, "");
            // A null from the invoked method falls through to the empty-string return below, as
            // does any exception, such as the class or method being unavailable.
            if (sysPropertyNew != null) {
                return sysPropertyNew;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 找到适合的/data/data目录, 以适合释放游戏资源文件
     */
    public static String getDataDirIfSpaceAvailable(Context context, long needSpace) {
        // data分区可用空间
        File dataPartition = new File(context.getApplicationInfo().dataDir.replace(context.getPackageName(), ""));
        // 空闲空间
        long freeSpace = GameUtil.getFreeSpace(dataPartition);

        //空间要至少比需要的多20MB
        long safeSpace = needSpace + 20 * 1024 * 1024;
        // Removing the package name from the app's data dir leaves the parent directory, whose
        // free space is measured. More than needSpace plus 20 MB must be free; for needSpace 0
        // that is more than 20,971,520 bytes. On success the app's own data dir is returned with a
        // trailing slash, otherwise null.
        return freeSpace > safeSpace ? context.getApplicationInfo().dataDir + "/" : null;
    }

    /**
     * 游戏所在的files的目录
     */
    public static String getFilesDirPath(Context context) {
        // The trailing separator lets callers append a file name directly.
        return context.getFilesDir() + File.separator;
    }

    /**
     * 保存兼容数据版本
     */
    public static void saveCompVersion(Context context, String ver) {
        // Null, empty or whitespace-only versions are ignored and nothing is written.
        if (ver == null || ver.trim().length() <= 0) {
            return;
        }
        // The need passed in is zero, so only the 20 MB margin applies when
        // getDataDirIfSpaceAvailable decides whether the data dir is used.
        String path =
                VersionManagerExtend.getDataDirIfSpaceAvailable(context, 0) + "game_res/compVersion";
        File file = new File(path);
        try {
            // An existing file is deleted and its parent directories created before the version
            // string is written with the platform default charset.
            if (file.exists()) {
                file.delete();
            }
            file.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(file);
            os.write(ver.getBytes());
            os.flush();
            os.close();

            // The same version is stored as current_version in the platform preferences. commit
            // writes synchronously, and this step is reached only if the file write did not throw.
            context
                    .getSharedPreferences("platform", Context.MODE_MULTI_PROCESS)
                    .edit()
                    .putString("current_version", ver)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 访问http
     */
    public static String requestHttp(String url, boolean encode, int connectTimeout,
            int socketTimeout) {
        // A null url gives null without any request.
        if (url == null) {
            return null;
        }

        // Only urls whose lower-cased form starts with http are requested. With encode set the
        // call is a POST with an empty body; otherwise it goes through HttpUtil.request. Every
        // other url returns null.
        if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
            return encode ? HttpUtil.post(url, "", connectTimeout,
                    socketTimeout) : HttpUtil.request(url, connectTimeout,
                    socketTimeout);
        }
        return null;
    }

    public static int parseIntOrMinusOne(final String num) {
        // -1 is returned for empty, non-numeric or out-of-range strings.
        return parseIntOrDefault(num, -1);
    }

    public static int parseIntOrDefault(final String num, int defaultValue) {
        // Examples: "42" gives 42; "4a" fails the pattern; "2147483648" matches it but overflows
        // parseInt. The last two both give defaultValue.
        if (!TextUtils.isEmpty(num) && numberPattern.matcher(num).matches()) {
            try {
                return Integer.parseInt(num);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static String buildUserInfoJson(Context context) {
        // Collects identity, network and version fields into one JSON object, followed by the list
        // of user app package names under gamelist.
        String uid = UserInfoHelper.getInstance().getUid();
        String androidId = PhoneInfoUser.getAid(context);
        String netWorkType = NetworkUtil.getNetworkType(context);
        JSONObject jb = new JSONObject();
        try {
            jb.put("uid", uid);
            jb.put("androidId", androidId);
            jb.put("networkType", netWorkType);
            jb.put("ver", DualaidApkInfo.getCurrentApkVersion(context));
            jb.put("verName", DualaidApkInfo.getApkVersionName(context));
            jb.put("pkg", context.getPackageName());
            jb.put("chid", DualaidApkInfo.getMainChannelId(context));
            jb.put("subChid", DualaidApkInfo.getSubChannelId(context));
            String oaid = DualaidApkInfo.getCachedOaid(context);
            // oaid and rid are added only when non-empty, so the keys are absent rather than
            // blank.
            if (!TextUtils.isEmpty(oaid)) {
                jb.put("oaid", oaid);
            }
            String rid = ChannelIdUtil.getInstance().getRid(context);
            if (!TextUtils.isEmpty(rid)) {
                jb.put("rid", rid);
            }
            // getUserAppsJson returns a non-null array on every path, so the JSON string is
            // returned whenever nothing threw; the empty string therefore marks an exception.
            JSONArray array = getUserAppsJson(context);
            if (array != null) {
                jb.put("gamelist", array);
                return jb.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static JSONArray getUserAppsJson(Context context) {
        JSONArray array = new JSONArray();
        try {
            // If getUserApps throws, the catch returns the still-empty array, without even the
            // app's own package.
            List<GaltenorAppInfo> userApps = getUserApps(context);
            //添加本软件信息
            array.put(context.getPackageName());
            if (userApps == null) {
                return array;
            }
            int size = userApps.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    // Each package name is added as a string; through the concatenation a null
                    // name becomes the text "null".
                    array.put("" + userApps.get(i).getAppPackageName());
                }
                return array;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    public static List<GaltenorAppInfo> getUserApps(Context context) {
        // A null context gives null, which getUserAppsJson turns into an array holding only the
        // app's own package.
        if (context == null) {
            return null;
        }
        int maxRunUid = PlatSdk.getMaxSpaceNum(context);
        List<GaltenorAppInfo> allApps = new ArrayList<>();
        LogUtil.d("VersionManagerExtend", "getUserApp: maxUid = " + maxRunUid);
        // The loop includes maxRunUid itself, so a maximum of 2 queries spaces 0, 1 and 2. Their
        // lists are concatenated without removing duplicates.
        for (int i = 0; i <= maxRunUid; i++) {
            List<GaltenorAppInfo> apps = InitialData.getInstance(context).getAppList(-1, i);
            allApps.addAll(apps);
        }
        // Apps listed under type 1 are appended after the per-space lists, and the combined list
        // is logged entry by entry.
        ArrayList<GaltenorAppInfo> mult = InitialData.getInstance(context).getAppListByType(1);
        if (mult != null && mult.size() > 0) {
            allApps.addAll(mult);
        }
        for (int i = 0; i < allApps.size(); i++) {
            LogUtil.d("VersionManagerExtend", "getUserApp: " + allApps.get(i));
        }

        return allApps;
    }

    /**
     * 解析上传文件信息
     */
    public static List<UploadFileInfo> parseUploadFileList(String jsonValue) {
        LogUtil.d("VersionManagerExtend", "parserUploadFile: " + jsonValue);
        List<UploadFileInfo> fileList = new ArrayList<>();
        // An empty or null input, or any parse error, gives an empty list or the entries gathered
        // before the error; null is never returned.
        if (!TextUtils.isEmpty(jsonValue)) {
            try {
                JSONObject all = new JSONObject(jsonValue);
                int code = all.optInt("code");
                String msg = all.optString("msg");
                // Only replies whose msg is exactly "success" are parsed, and their entries are
                // read from the data array.
                if (TextUtils.equals(msg, "success")) {
                    JSONArray jUpload = all.optJSONArray("data");
                    if (jUpload != null) {
                        int length = jUpload.length();
                        for (int i = 0; i < length; i++) {
                            // getJSONObject throws for an element that is not an object, which
                            // ends parsing. The entries collected so far are still returned.
                            JSONObject jObj = jUpload.getJSONObject(i);
                            if (jObj != null) {
                                String action = jObj.optString("action");
                                String fileName = jObj.optString("filename");
                                String host = jObj.optString("host");
                                String packagename = jObj.optString("pkg");
                                String token = jObj.optString("token");
                                UploadFileInfo uploadFileInfo = new UploadFileInfo(action,
                                        fileName, packagename, token, host);
                                LogUtil.d("VersionManagerExtend",
                                        "parserUploadFile: isUsable = " + uploadFileInfo.isUsable());
                                // Entries are kept only when UploadFileInfo reports them usable;
                                // the others are only logged.
                                if (uploadFileInfo.isUsable()) {
                                    fileList.add(uploadFileInfo);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileList;
    }

    /**
     * Exceptions from startService, such as the IllegalStateException newer Android versions throw
     * when a background app starts a service, are logged and swallowed, so the caller cannot tell
     * whether the service started.
     */
    public static void startServiceSafely(Context context, Intent intent) {
        LogUtil.d("VersionManagerExtend", "SERVICE_TEST startServiceSupport: " + intent);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VersionManagerExtend", "startServiceSupport: " + e.getMessage());
        }
    }

    public static JSONObject getPhoneInfoJson(Context context) {
        // Starts from a fresh object, so the result holds only the keys fillPhoneInfo writes.
        return fillPhoneInfo(context, new JSONObject());
    }

    /**
     * Fills jb in place and returns that same object. If an exception escapes, for example from
     * the package lookup, keys already put remain and the rest are missing.
     */
    public static JSONObject fillPhoneInfo(Context context, JSONObject jb) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            int versionCode = pi.versionCode;
            String versionName = pi.versionName;
            String pkgName = context.getPackageName();
            // Each device field defaults to a single space and is lower-cased when present. model
            // instead comes from NetworkUtil.getModel whenever Build.MODEL is non-empty. Each read
            // has its own try, so one failure leaves the other fields intact.
            String brand = " ";
            String model = " ";
            String manufacturer = " ";
            String product = " ";
            try {
                brand = TextUtils.isEmpty(Build.BRAND) ? brand : Build.BRAND.toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                model = TextUtils.isEmpty(Build.MODEL) ? model : NetworkUtil.getModel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                manufacturer =
                        TextUtils.isEmpty(Build.MANUFACTURER) ? manufacturer
                                : Build.MANUFACTURER.toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                product = TextUtils.isEmpty(Build.PRODUCT) ? product : Build.PRODUCT.toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
            }

            VersionManager versionManager = VersionManager.getInstance();
            Integer apkMainch = DualaidApkInfo.getMainChannelId(context);
            Integer apkSubch = DualaidApkInfo.getSubChannelId(context);
            Integer otaVersion = DualaidApkInfo.getCurrentApkVersion(context);
            Integer compver = DualaidApkInfo.getApkCompVersion();
            String currcompver = String.valueOf(DualaidApkInfo.getCurrentUseCompVersion(context));
            Integer mainver = DualaidApkInfo.getApkMainVersion(context);
            String currmainver = String.valueOf(DualaidApkInfo.getApkMainVersion(context));
            String rid = ChannelIdUtil.getInstance().getRid(context);
            // UserInfoHelper is initialised with the context before the uid is read.
            UserInfoHelper appInfo = UserInfoHelper.getInstance();
            appInfo.init(context);
            String uid = appInfo.getUid();

            jb.put("pkgName", pkgName);
            jb.put("vc", versionCode);
            jb.put("vn", versionName);
            jb.put("brand", brand);
            jb.put("manufacturer", manufacturer);
            jb.put("rid", rid);
            jb.put("model", model);
            jb.put("product", product);
            // The channel ids are sent twice with the same values, once as apkmainch/apksubch and
            // once as chid/subchid.
            jb.put("apkmainch", apkMainch);
            jb.put("apksubch", apkSubch);
            jb.put("chid", apkMainch);
            jb.put("subchid", apkSubch);
            // otaVersion is the current APK version, while compver is the packaged compatibility
            // version and currcompver the in-use one as a string.
            jb.put("otaVersion", otaVersion);
            jb.put("currcompver", currcompver);
            jb.put("compver", compver);
            jb.put("uid", uid);
            // andid and aid both carry the same PhoneInfoUser.getAid value.
            jb.put("andid", PhoneInfoUser.getAid(context));
            jb.put("aid", PhoneInfoUser.getAid(context));

            jb.put("sdkInt", NetworkUtil.getSdkInt());
            jb.put("release", NetworkUtil.getRelease());

            // currmainver and mainver hold the same main version, once as a string and once as a
            // number.
            jb.put("currmainver", currmainver);
            jb.put("issl", 1);
            jb.put("mainver", mainver);
            jb.put("mirror", DualaidApkInfo.isMirror() ? 1 : 0);

            String cqid = GameUtil.getInstance().getCqid(context);
            String uqid = GameUtil.getUqID(context);
            // cqid and uqid are added only when non-null.
            if (cqid != null) {
                jb.put("cqid", cqid);
            }
            if (uqid != null) {
                jb.put("uqid", uqid);
            }
            // hasShowForUser is written as 1 only when the stored flag is true; otherwise the key
            // is absent rather than 0.
            if (SpHelper.getBoolean(context, "user_phone_info", "new_user_gift_has_show_ticket", false)) {
                jb.put("hasShowForUser", 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jb;
    }

    public static void pullApiReqCheck(Context context) {
        // Fetches per-endpoint request rules that checkNeedUpload reads from ContextHolder. If no
        // bean is available, checkNeedUpload lets every request through.
        Map<String, Object> param = buildBaseParams(context);
        param.put("brand", Build.BRAND);
        param.put("manufacturer", Build.MANUFACTURER);
        param.put("model", Build.MODEL);
        param.put("product", Build.PRODUCT);
        param.put("memory", PhoneInfoUser.getTotalMemory(true));

        // The parameters become JSON, are encrypted to Base64 by EncryptUtil and are posted as the
        // request body with 15-second connect and socket timeouts; the other pull methods follow
        // the same sequence.
        JSONObject jb = mapToJson(param);
        LogUtil.d("VersionManagerExtend", "pullApiReqCheckFromServer: " + jb);
        String jbCode = EncryptUtil.encryptToBase64(jb.toString());
        LogUtil.d("VersionManagerExtend", "pullApiReqCheckFromServer: " + jbCode);
        String url = ServerUrlBuilder.build(CommonData.URL_API_REQ_CHECK);
        LogUtil.d("VersionManagerExtend", "pullApiReqCheckFromServer: " + url);
        String result = HttpUtil.post(url, jbCode, 15000,
                15000);
        LogUtil.d("VersionManagerExtend", "pullApiReqCheckFromServer: result = " + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                int code = object.optInt("code");
                // Only code 1 with a data object is kept. The parsed bean goes to ContextHolder
                // and the raw data JSON to the api_check_req preference, so the cached and stored
                // forms match. Other replies leave both unchanged.
                if (code == 1) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        Gson gson = new Gson();
                        ApiReqCheckBean bean = gson
                                .fromJson(data.toString(), ApiReqCheckBean.class);
                        if (bean != null) {
                            Log.d("VersionManagerExtend",
                                    "pullApiReqCheckFromServer: " + bean.toString());
                            //保存到缓存中
                            ContextHolder.setApiReqCheckBean(bean);
                            //持久化
                            SpHelper.putString(context, "user_phone_info", "api_check_req",
                                    data.toString());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拉取缓存中的配置及数据更新到缓存中
     */
    public static boolean pullConfigDefault(Context context) {
        // Uses neither a renew action nor wxVerZero, and runs in the foreground mode, so no upload
        // check is made.
        return pullConfig(context, false, false);
    }

    /**
     * 拉取配置及数据更新
     */
    public static boolean pullConfig(Context context, boolean isRenewAction, boolean wxVerZero) {
        // Always passes inBack as false, so checkNeedUpload is not consulted.
        return pullConfigWithOptions(context, isRenewAction, wxVerZero, false);
    }

    public static boolean pullConfigWithOptions(Context context, boolean isRenewAction,
            boolean wxVerZero, boolean inBack) {
        // severAB stays false on this path. Only callers that call withSeverAB themselves reach
        // the A/B branch in pullConfigFromServer.
        GlobalConfigParams params = new GlobalConfigParams().withRenewAction(isRenewAction)
                .withWxVerZero(wxVerZero).withInBack(inBack);
        return pullConfigFromServer(context, params);
    }

    /**
     * 按参数拉取全局配置
     */
    public static boolean pullConfigFromServer(Context context, GlobalConfigParams params) {
        Log.d("VersionManagerExtend",
                "pullConfigFromServer: " + params + ", " + Thread.currentThread().getName());
        // A null params object returns false without any request.
        if (params == null) {
            return false;
        }
        String urlKey = CommonData.GLOBAL_CONFIG_URL;
        // In background mode checkNeedUpload may swap urlKey for a server-given path. An empty
        // result means the endpoint was already pulled since the server's last update, so true is
        // returned without a request.
        if (params.inBack) {
            //放到后台时, 需要验证是否需要执行
            urlKey = checkNeedUpload(context, urlKey);
            if (TextUtils.isEmpty(urlKey)) {
                //不需要执行, 代表已经上传过
                return true;
            }
        }
        // Keys added after buildBaseParams replace same-named ones: type becomes "1" for a renew
        // action, and brand, manufacturer, model, product and memory are written again with the
        // same values.
        Map<String, Object> param = buildBaseParams(context);
        param.put("wxAbi", "64");
        param.put("wxCode", 0);
        // wxCode is always sent as 0, while realWxCode carries the version code GameUtil reports
        // for the package named here.
        param.put("realWxCode",
                GameUtil.getVersionCode(context, "com.tencent.mm"));
        if (params.isRenewAction) {
            param.put("type", "1");
        }
        param.put("douyin", "1");
        param.put("supportOthers", "1");
        param.put("supportApkVer", "1");
        param.put("brand", Build.BRAND);
        param.put("manufacturer", Build.MANUFACTURER);
        param.put("model", Build.MODEL);
        param.put("product", Build.PRODUCT);
        param.put("memory", PhoneInfoUser.getTotalMemory(true));
        param.put("get_switch", 1);
        param.put("abTest", ContextHolder.getAbTest(context));
        param.put("dontNeedApk", 1);
        if (params.severAB) {
            param.put("severAB", 1);
        }
        param.put("apiVer", 3);
        AdToNoAdBean tag = AdConfigUtil.getAdToNoAdBean(context);
        if (tag != null) {
            // adDelBtn is sent only when AdConfigUtil has an AdToNoAdBean.
            param.put("adDelBtn", tag.getTag());
        }
        long firstTime = ContextHolder.getFirstTime(context);
        // A stored first time of 0 counts as unset and is replaced by the current time in
        // milliseconds.
        long value = firstTime != 0 ? firstTime : System.currentTimeMillis();
        param.put("firstTime", value);

        boolean vipNow = VipStatusHelper.isVip(context);
        boolean freeVip = VipStatusHelper.isVipOrFreePay(context);
        // isVipNoAd is 1 when either VIP check passes, otherwise 0.
        param.put("isVipNoAd", vipNow || freeVip ? 1 : 0);

        boolean tabletDevice = DeviceTypeHelper.isTablet(context);
        param.put("isTablet", tabletDevice ? 1 : 0);
        {
            // Each subdirectory of the packages dir is named with its package before the first
            // "-". The first .apk file listFiles returns in it supplies the version code, and the
            // highest code per package is kept. For example, com.a-1 at version 10 and com.a-2 at
            // 12 yield {"com.a":12}.
            String dirName = Arm64Manager.getPackagesDir(context);
            File dir = new File(dirName);
            // If the directory is missing or empty, no pkgVerList key is sent.
            if (!dir.exists()) {
                dir = null;
            }
            if (dir != null) {
                File[] listDir = dir.listFiles();
                if (listDir != null && listDir.length > 0) {
                    JSONObject jb = new JSONObject();
                    Map<String, Integer> pkgVerMap = new HashMap<>();
                    for (File file : listDir) {
                        LogUtil.d("VersionManagerExtend", "pullConfigFromServer: file=" + file);
                        if (file.isDirectory()) {
                            String fileName = file.getName();
                            String pkgName = fileName.split("-")[0];
                            // listFiles gives no guaranteed order, so when a directory holds
                            // several APKs, which one is read depends on the file system.
                            File[] childFiles = file.listFiles((child) -> isApkFile(child));
                            if (childFiles != null && childFiles.length > 0) {
                                String absolutePath = childFiles[0].getAbsolutePath();
                                int apkVersionCode = GameUtil
                                        .getApkVersionCode(context, absolutePath);
                                if (pkgVerMap.containsKey(pkgName)) {
                                    Integer integer = pkgVerMap.get(pkgName);
                                    if (apkVersionCode > integer) {
                                        pkgVerMap.put(pkgName, apkVersionCode);
                                    }
                                } else {
                                    pkgVerMap.put(pkgName, apkVersionCode);
                                }
                            }
                        }
                    }
                    Set<String> keySet = pkgVerMap.keySet();
                    for (String key : keySet) {
                        Integer value1 = pkgVerMap.get(key);
                        try {
                            jb.put(key, value1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // The JSON is encoded as UTF-8 Base64, then every whitespace character and
                        // any asterisk is removed. This strips the line breaks that Base64.DEFAULT
                        // inserts.
                        String listValue = Base64.encodeToString(jb.toString().getBytes("UTF-8"),
                                Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
                        param.put("pkgVerList", listValue);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        JSONObject jb = mapToJson(param);
        LogUtil.log("VersionManagerExtend", "pullConfigFromServer: jb = " + jb.toString());
        String jbCode = EncryptUtil.encryptToBase64(jb.toString());
        LogUtil.log("VersionManagerExtend", "pullConfigFromServer: encryptToBase64 = " + jbCode);
        // The url is built from urlKey, which in background mode may already have been replaced by
        // the server's req_path.
        String url = ServerUrlBuilder.build(urlKey);
        LogUtil.d("VersionManagerExtend", "pullConfigFromServer: url = " + url);
        String result = HttpUtil.post(url, jbCode, 15000,
                15000);
        LogUtil.log("VersionManagerExtend", "pullConfigFromServer: result = " + result);
        // Any non-empty reply is saved as config_value_all before parsing, so even a reply that
        // fails later or carries another code replaces the stored copy.
        if (!TextUtils.isEmpty(result)) {
            try {
                //1.先保存全量
                SpHelper.putString(context, "global_config_from_server", "config_value_all",
                        result);
                //这里更新缓存
                try {
                    // Gson parsing has its own try, so a bad reply does not stop the code check
                    // below. The bean is cached whatever the reply code.
                    Gson gson = new Gson();
                    GlobalConfigBean globalConfigBean = gson.fromJson(result,
                            GlobalConfigBean.class);
                    ContextHolder.setGlobalConfigBean(globalConfigBean);
                    // In A/B mode adDelBtn is stored as JSON under sever_btn_ab_config even when
                    // it is null. Its tag is passed to BiManager only when it is present.
                    if (params.severAB) {
                        //读取adab
                        GlobalConfigBean.DataBean bean = globalConfigBean.getData();
                        if (bean != null) {
                            AdToNoAdBean adDelBtn = bean.getAdDelBtn();
                            String s = new Gson().toJson(adDelBtn);
                            SpHelper.putString(context, "adConfig", "sever_btn_ab_config",
                                    s);
                            if (adDelBtn != null) {
                                BiManager.setServerAdAbGroup(adDelBtn.getTag());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject object = new JSONObject(result);
                int code = object.optInt("code");
                // Only code 1 counts as success: the pull time is recorded, the data stored, a
                // local broadcast sent and true returned. Every other outcome, including a JSON
                // parse error, returns false.
                if (code == 1) {
                    updatePullSuccessTime(context, url);
                    //获取上传数据成功
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && !TextUtils.isEmpty(data.toString())) {
                        // The main process writes the data preference directly. Other processes
                        // hand it to SmtServService with the write-info action, type 7 and the
                        // package set on the intent.
                        if (ProcessInfo.isMainProcess(context)) {
                            //主进程中
                            //2.保存一份juConf数据
                            SpHelper.putString(context, "global_config_from_server",
                                    "config_value", data.toString());
                        } else {
                            //2.保存一份juConf数据
                            Intent intent = new Intent(context, SmtServService.class);
                            intent.setAction(context.getPackageName() + ".action.write.info");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("type", 7);
                            intent.putExtra("info", data.toString());
                            startServiceSafely(context, intent);
                        }
                    }
                    // 发送广播
                    Intent intent = new Intent(
                            context.getPackageName() + ".global_config_update");
                    // LocalBroadcastManager delivers only to receivers registered in this process.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Only a name ending in lower-case ".apk" matches; a null file is rejected.
     */
    private static boolean isApkFile(File file) {
        if (file == null) {
            return false;
        }
        return file.getName().endsWith(".apk");
    }

    /**
     * 创建基本的上传参数
     */
    public static Map<String, Object> buildBaseParams(Context context) {
        // A LinkedHashMap keeps keys in insertion order. A later put under an existing key
        // replaces its value but keeps its position.
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("sdkver", DualaidApkInfo.getSdkVersion(context));
        param.put("vc", DualaidApkInfo.getCurrentApkVersion(context));
        param.put("vn", DualaidApkInfo.getApkVersionName(context));
        param.put("firstVer", DualaidApkInfo.getFirstApkVersion(context));
        // fillDeviceParams adds the version, channel, ABI and device keys after the four version
        // keys above.
        VersionManagerExtend.fillDeviceParams(context, param);
        LogUtil.d("VersionManagerExtend", "chid=" + DualaidApkInfo.getMainChannelId(context)
                + "subchid=" + DualaidApkInfo.getSubChannelId(context));

        UserInfoHelper info = UserInfoHelper.getInstance();
        info.init(context);
        String uid = info.getUid();
        // uid is added only when non-null. rid is put even if null, and the org.json put that
        // mapToJson uses removes a key whose value is null, so a null rid is absent from the JSON.
        if (uid != null) {
            param.put("uid", uid);
        }
        String rid = ChannelIdUtil.getInstance().getRid(context);
        LogUtil.d("VersionManagerExtend", "pullConfigFromServer: rid=" + rid);
        param.put("rid", rid);
        param.put("pkg", context.getPackageName());
        param.put("aid", PhoneInfoUser.getAid(context));
        param.put("issl", "1");

        String oaid = DualaidApkInfo.getCachedOaid(context);
        if (!TextUtils.isEmpty(oaid)) {
            param.put("oaid", oaid);
        }
        // os comes from HarmonyUtils.getOsName.
        param.put("os", HarmonyUtils.getOsName());
        return param;
    }

    /**
     * 拉取启动程序配置并保存到缓存和硬盘中
     */
    public static void pullStartAppConfigDefault(Context context) {
        // Passes no package list, so VersionChecker builds the multi-app list from a null
        // argument.
        pullStartAppConfig(context, (ArrayList< String >) null);
    }

    /**
     * 拉取启动程序配置并保存到缓存和硬盘中
     */
    public static void pullStartAppConfig(Context context, List<String> multPkgs) {
        // A null context falls back to the application context from ContextHolder. Preloading then
        // runs on a background thread while the request is built and sent here.
        if (context == null) {
            context = ContextHolder.getAppContext();
        }
        Context finalContext = context;
        ThreadUtil.runAsync(() -> initPreload(finalContext));
        Map<String, Object> param = new LinkedHashMap<>();

        param.put("vc", DualaidApkInfo.getCurrentApkVersion(context));
        param.put("chid", DualaidApkInfo.getMainChannelId(context));
        param.put("subchid", DualaidApkInfo.getSubChannelId(context));
        param.put("pkgname", context.getPackageName());
        param.put("api", Build.VERSION.SDK_INT);
        // A missing model is sent as a single space; otherwise NetworkUtil.getModel is used, as in
        // fillPhoneInfo.
        String model = TextUtils.isEmpty(Build.MODEL) ? " " : NetworkUtil.getModel();
        param.put("model", model);
        param.put("abTest", ContextHolder.getAbTest(context));
        param.put("mainVer", String.valueOf(DualaidApkInfo.getApkMainVersion(context)));

        param.put("vmVer", DualaidApkInfo.getVm(context));
        param.put("aid", PhoneInfoUser.getAid(context));
        param.put("rid", ChannelIdUtil.getInstance().getRid(context));

        param.put("targetSdkVer", DualaidApkInfo.getTargetSdkVersion(context));
        String brand = !TextUtils.isEmpty(Build.BRAND) ? Build.BRAND.toLowerCase() : " ";
        param.put("brand", brand);
        param.put("lang", Locale.getDefault().getLanguage());
        param.put("issl", "1");
        //会员信息添加
        param.put("vipType", VipStatusHelper.getEffectiveVipType(context));
        //黑名单判断
        param.put("supportBlackList", 1);

        try {
            // The multi-app list JSON is encoded and stripped of whitespace the same way as
            // pkgVerList. If encoding fails, the AllMultiAppListStr key is left out.
            String multListStr = VersionChecker.getInstance(context).getAppListJsonFrom(multPkgs);
            String contentTxt = Base64.encodeToString(multListStr.getBytes("UTF-8"),
                    Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
            param.put("AllMultiAppListStr", contentTxt);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONObject jb = mapToJson(param);
        //1.app参数信息
        LogUtil.d("VersionManagerExtend", "pullConfigForStartApp: " + jb.toString());
        String jbCode = EncryptUtil.encryptToBase64(jb.toString());
        LogUtil.d("VersionManagerExtend", "pullConfigForStartApp: " + jbCode);

        String url = ServerUrlBuilder.build(CommonData.START_APP_CONFIG_URL);
        // Unlike the other pulls, this one uses HttpUtil's default timeouts.
        String result = HttpUtil.postWithDefaultTimeout(url, jbCode);
        LogUtil.d("VersionManagerExtend", "pullConfigForStartApp: result = " + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                //1.先保存全量
                SpHelper.putString(context, "global_config_from_server",
                        "start_app_config_value", result);
                //这里更新缓存
                try {
                    // The raw reply was already saved as start_app_config_value, so it stays
                    // stored even if parsing or reconciliation below throws.
                    Gson gson = new Gson();
                    StartAppConfigBean startAppConfigBean = gson.fromJson(result,
                            StartAppConfigBean.class);

                    //备份中的数据以服务器返回为准， 没有返回的删除
                    UsedStartAppConfigBean usedBean = ContextHolder.getUsedStartAppConfigBean(context);
                    // Reconciles the backup of used entries with the new server list. An entry
                    // whose package the server does not list is removed. An entry whose package is
                    // listed is removed when both tip ids are set (server not 0, used not -1) and
                    // they differ.
                    List<UsedStartAppConfigBean.UsedDataBean> data = usedBean.getData();
                    if (data != null) {
                        Iterator<UsedStartAppConfigBean.UsedDataBean> iterator = data.iterator();
                        while (iterator.hasNext()) {
                            UsedStartAppConfigBean.UsedDataBean usedDataBean = iterator.next();
                            //如果应用包名不在服务返回的数据中，则删除包
                            List<StartAppConfigBean.DataBean> serverPkgList = startAppConfigBean
                                    .getData();
                            Iterator<StartAppConfigBean.DataBean> configIterator = serverPkgList
                                    .iterator();
                            boolean isInServer = false;
                            while (configIterator.hasNext()) {
                                StartAppConfigBean.DataBean serverDataBean = configIterator.next();
                                if (TextUtils.equals(serverDataBean.getPkg(),
                                        usedDataBean.getPkg())) {
                                    //存在
                                    //tip_id不一致，清理数据
                                    boolean needRemove = false;
                                    // Example: used tip 5 with server tip 7 removes the entry.
                                    // Used 5 with server 5 keeps it and sets the server entry's
                                    // tip id to 0. A server tip of 0, or a used tip of -1, keeps
                                    // the entry without changes.
                                    if (serverDataBean.getTip_id() != 0
                                            && usedDataBean.getTip_id() != -1) {
                                        if (usedDataBean.getTip_id() != serverDataBean.getTip_id()) {
                                            needRemove = true;
                                        } else {
                                            serverDataBean.getTip().setTip_id(0);
                                        }
                                    }
                                    if (needRemove) {
                                        iterator.remove();
                                    }
                                    isInServer = true;
                                }
                            }
                            // Only entries found under some server package survive this check.
                            if (!isInServer) {
                                iterator.remove();
                            }
                        }
                        //更新备份缓存
                        ContextHolder.setUsedStartAppConfigBean(context, usedBean);
                    }
                    // The server bean is cached after reconciliation, so it carries any tip ids
                    // zeroed above. If the backup has no data list, the backup is left as it was,
                    // but this cache is still updated.
                    ContextHolder.setStartAppConfigBean(startAppConfigBean);
                } catch (Exception e) {
                    Log.e("VersionManagerExtend",
                            "pullConfigForStartApp : has exception = " + e.getMessage());
                }
            } catch (Exception e) {
                Log.e("VersionManagerExtend",
                        "pullConfigForStartApp : has exception = " + e.getMessage());
            }
        }

    }

    /**
     * Runs on the background thread started by pullStartAppConfig.
     */
    private static void initPreload(Context context) {
        ActivityReadyHelper.preload(context);
    }

    public static void pullBackupPackage(Context context, boolean checkUpdate) {
        String urlKey = CommonData.BACK_UP_APP_CONFIG_URL;
        Log.d("VersionManagerExtend", "pullBackupPackage: " + checkUpdate);
        // With checkUpdate set, an empty result from checkNeedUpload means the backup list was
        // already pulled since the server's last update, so nothing is requested.
        if (checkUpdate) {
            if (TextUtils.isEmpty(checkNeedUpload(context, urlKey))) {
                //已经上传过
                return;
            }
        }
        String url = ServerUrlBuilder.build(CommonData.BACK_UP_APP_CONFIG_URL);
        // The request body is the phone info JSON from getPhoneInfoJson rather than
        // buildBaseParams.
        JSONObject jb = getPhoneInfoJson(context);
        Log.d("VersionManagerExtend", "pullBackupPackage: " + jb.toString());
        String jbCode = EncryptUtil.encryptToBase64(jb.toString());
        LogUtil.d("VersionManagerExtend", "pullBackUpPackage: requestUrl = " + url);
        String result = HttpUtil.post(url, jbCode, 15000,
                15000);
        LogUtil.d("VersionManagerExtend", "pullBackUpPackage: result = " + result);
        // Any non-empty reply records the success time before parsing, so a reply that fails to
        // parse still counts as pulled and keeps the previous backup config.
        if (!TextUtils.isEmpty(result)) {
            //缓存更新成功时间
            updatePullSuccessTime(context, url);
            try {
                Gson gson = new Gson();
                BackupAppConfigBean backupAppConfigBean = gson.fromJson(result,
                        BackupAppConfigBean.class);
                //更新缓存及硬盘数据
                ContextHolder.setBackupAppConfigBean(context, backupAppConfigBean);
            } catch (Exception e) {
                Log.e("VersionManagerExtend",
                        "pullBackupPackage : has exception = " + e.getMessage());
            }
        } else {
            //用local里的包备份
            BackupAppConfigBean backupAppConfigBean = new BackupAppConfigBean();
            // An empty or null reply installs the packages from
            // AppPackageConfig.defaultBackupPackages as the backup config.
            backupAppConfigBean.setData(Arrays.asList(AppPackageConfig.defaultBackupPackages));
            //更新备份缓存
            ContextHolder.setBackupAppConfigBean(context, backupAppConfigBean);
        }
    }

    /**
     * Returns null for a null map. Each key is put separately, so a value that org.json rejects is
     * skipped without losing the other keys.
     */
    public static JSONObject mapToJson(final Map<String, Object> param) {
        JSONObject object = null;
        if (param != null) {
            object = new JSONObject();
            Set<String> stringObjectMap = param.keySet();
            for (String key : stringObjectMap) {
                try {
                    object.put(key, param.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return object;
    }

    /**
     * 拉取abi配置
     */
    public static boolean pullAbiConfigDefault(Context context) {
        return pullAbiConfig(context, false);
    }

    /**
     * 拉取abi配置
     */
    public static boolean pullAbiConfig(Context context, boolean need32Pkg) {
        // Sends the base parameters with need32Pkg and the default app config as pkgInfos.
        String url = ServerUrlBuilder.build(CommonData.GLOBAL_CONFIG_ABI_64_URL);
        Map<String, Object> param = buildBaseParams(context);
        param.put("need32Pkg", 1);

        Log.d("VersionManagerExtend", "pullAbiConfigFromServer: okgInfos");
        String appConfig = AppUploadUtil.getDefaultAppConfig(context);
        LogUtil.d("VersionManagerExtend", "pullAbiConfigFromServer: appConfig = " + appConfig);
        try {
            // The app config is encoded as UTF-8 Base64 with whitespace removed. On failure
            // pkgInfos is left out and the request is still sent.
            String pkgStr = Base64
                    .encodeToString(appConfig.getBytes("UTF-8"), Base64.DEFAULT)
                    .replaceAll("[\\s*\t\n\r]", "");
            LogUtil.log("VersionManagerExtend", "pullAbiConfigFromServer: pkgStr = " + pkgStr);
            param.put("pkgInfos", pkgStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("VersionManagerExtend", "pullAbiConfigFromServer: url = " + url);
        JSONObject jb = mapToJson(param);
        String content = jb.toString();
        LogUtil.d("VersionManagerExtend", "pullAbiConfigFromServer: content = " + content);
        String contentCode = EncryptUtil.encryptToBase64(content);
        Log.d("VersionManagerExtend",
                "pullAbiConfigFromServer: encryptToBase64 = " + contentCode);
        try {
            String result = HttpUtil.post(url, contentCode, 15000,
                    15000);
            LogUtil.log("VersionManagerExtend", true + ", pullAbiConfigFromServer: result = " + result);
            // Any non-empty reply that parses is cached in AbiManager, stored under abi_config,
            // and makes the method return true, even when its code is not 1. Only code 1 updates
            // abi_config_time. A parse failure stores nothing and returns false.
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                AbiConfigBean abiConfigBean = gson.fromJson(result, AbiConfigBean.class);
                //更新缓存
                AbiManager.setsAbiConfigBean(abiConfigBean);
                //保存到持久化文件
                SpHelper.putString(context, "abi_config", "abi_config",
                        result);
                if (abiConfigBean != null && abiConfigBean.getCode() == 1) {
                    //保存新的拉取时间
                    SpHelper.putLong(context, "abi_config", "abi_config_time",
                            System.currentTimeMillis());
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VersionManagerExtend",
                    "pullAbiConfigFromServer: has exception = " + e.getMessage());
        }
        return false;
    }

    /**
     * 拉取游戏助手版本信息
     */
    public synchronized static boolean pullAssistantInfo(Context context) {
        // synchronized on the class, so it cannot overlap with the other synchronized methods
        // here, such as checkNeedUpload or pullMainPkgInfo.
        Map<String, Object> param = buildBaseParams(context);
        param.put("pkg_sup", AbiManager.getAssistantPkgName(context));
        param.put("sup_new", 876);
        JSONObject jb = mapToJson(param);
        LogUtil.d("VersionManagerExtend", "pullAssistantInfo: " + jb);
        String jbCode = EncryptUtil.encryptToBase64(jb.toString());
        LogUtil.d("VersionManagerExtend", "pullAssistantInfo: encryptToBase64 = " + jbCode);
        String url = ServerUrlBuilder.build(CommonData.ASSISTENT_PKG_URL);
        LogUtil.d("VersionManagerExtend", "pullAssistantInfo: " + url);
        String result = HttpUtil.post(url, jbCode, 15000,
                15000);
        LogUtil.d("VersionManagerExtend", "pullAssistantInfo: result = " + result);
        try {
            // A non-empty reply that parses is cached in AbiManager, stored as assistant_config
            // and reported as true; an empty reply or a parse failure gives false.
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                AssistantInfoBean assistantInfoBean = gson.fromJson(result, AssistantInfoBean.class);
                //更新缓存
                AbiManager.setAssistantInfoBean(assistantInfoBean);
                //保存到持久化文件
                SpHelper.putString(context, "abi_config", "assistant_config",
                        result);
                return true;
            }
        } catch (Exception e) {
            Log.e("VersionManagerExtend",
                    "pullAbiConfigFromServer: has exception = " + e.getMessage());
        }
        return false;
    }

    /**
     * 拉取主包信息并保存
     */
    public synchronized static MainPkgInfoBean pullMainPkgInfo(Context context, int abiType) {
        Map<String, Object> param = buildBaseParams(context);
        // Replaces the abi value that fillDeviceParams put from Build.CPU_ABI with the caller's
        // abiType.
        param.put("abi", abiType);

        JSONObject jb = mapToJson(param);
        Log.d("VersionManagerExtend", "pullMainPkgInfo: " + jb.toString());
        String jbCode = EncryptUtil.encryptToBase64(jb.toString());
        Log.d("VersionManagerExtend", "pullMainPkgInfo: encryptToBase64 = " + jbCode);
        String url = ServerUrlBuilder.build(CommonData.MAIN_PKG_URL);
        Log.d("VersionManagerExtend", "pullMainPkgInfo: " + url);
        String result = HttpUtil.post(url, jbCode, 15000,
                15000);
        Log.d("VersionManagerExtend", "pullMainPkgInfo: result = " + result);
        try {
            // Returns the parsed bean and stores the raw reply as main_pkg_config only after
            // parsing succeeds; an empty reply or a parse failure gives null.
            if (!TextUtils.isEmpty(result)) {
                //返回结果不为空
                Gson gson = new Gson();
                MainPkgInfoBean mainPkgInfoBean = gson.fromJson(result, MainPkgInfoBean.class);
                //保存到持久化文件
                SpHelper.putString(context, "abi_config", "main_pkg_config",
                        result);
                return mainPkgInfoBean;
            }
        } catch (Exception e) {
            Log.e("VersionManagerExtend",
                    "pullAbiConfigFromServer: has exception = " + e.getMessage());
        }
        return null;
    }

    /**
     * 检查是否需要上传
     */
    public synchronized static String checkNeedUpload(Context context, String urlKey) {
        // Returns urlKey, possibly replaced by the server's req_path, when the request should go
        // ahead, and the empty string when the endpoint was already pulled after the server's last
        // update. With no bean, urlKey comes back unchanged.
        ApiReqCheckBean bean = ContextHolder.getApiReqCheckBean(context);
        LogUtil.d("VersionManagerExtend", "checkNeedUpload: " + bean);
        if (bean != null) {
            //首先验证时间
            int currentTime = bean.getCurrentTime();
            LogUtil.d("VersionManagerExtend",
                    "checkNeedUpload: " + currentTime + ", " + System.currentTimeMillis() / 1000);
            // Times are compared in seconds. For example, a server time of 1000 against a client
            // time of 1400 differs by 400, which is over 300, so the original urlKey is returned
            // without checking any rule.
            if (Math.abs(System.currentTimeMillis() / 1000 - currentTime) > 5 * 60) {
                //客户端与服务器时间相差超过5分钟时直接返回原地址
                Log.d("VersionManagerExtend", "checkNeedUpload: client diff time 5min with server");
                return urlKey;
            }
        }
        int serverUpdateTime = 0;
        String pos = "";
        // The first rule whose pos is a suffix of urlKey ends the search, whether or not it
        // applies. Only a rule with switchX equal to 1 replaces the path, when req_path is
        // non-empty, and records utime and pos.
        if (bean != null && bean.getReqData() != null && bean.getReqData().size() > 0) {
            Iterator< ApiReqCheckBean.ReqDataBean > iterator = bean.getReqData()
                    .iterator();
            while (iterator.hasNext()) {
                ApiReqCheckBean.ReqDataBean reqDataBean = iterator.next();
                LogUtil.d("VersionManagerExtend",
                        "checkNeedUpload: URL_KEY = " + reqDataBean.getPos() + ", " + urlKey);
                if (!TextUtils.isEmpty(reqDataBean.getPos())
                        && urlKey.endsWith(reqDataBean.getPos())) {
                    if (reqDataBean.getSwitchX() == 1) {
                        //切换状态打开
                        String reqPath = reqDataBean.getReq_path();
                        if (!TextUtils.isEmpty(reqPath)) {
                            //替换地址
                            urlKey = reqPath;
                        }
                        serverUpdateTime = reqDataBean.getUtime();
                        pos = reqDataBean.getPos();
                    }
                    break;
                }
            }
        }

        LogUtil.d("VersionManagerExtend",
                "checkNeedUpload: serverUpdateTime = " + serverUpdateTime + ", " + pos);
        Log.d("VersionManagerExtend", "checkNeedUpload: URL_KEY = " + pos);
        // If no enabled rule matched, pos stays empty and urlKey is returned.
        if (!TextUtils.isEmpty(pos)) {
            int localUpdateTime = SpHelper
                    .getInt(context, "user_phone_info", "url_update_time_" + pos, 0);
            Log.d("VersionManagerExtend",
                    "checkNeedUpload: lastUpdateTime = " + localUpdateTime + ", serverUpdateTime = "
                            + serverUpdateTime + ", diff = " + (localUpdateTime
                            - serverUpdateTime));
            // The stored time is written by updatePullSuccessTime under the url's last path
            // segment, so it only lines up when pos equals that segment. Example: a local 1700
            // against a server utime of 1600 skips the pull, and a local 0, meaning never
            // recorded, always lets it through.
            if (localUpdateTime != 0 && localUpdateTime >= serverUpdateTime) {
                Log.d("VersionManagerExtend", "checkNeedUpload: local hasUpdate");
                //上次更新时间在服务器之后, 不再更新
                String url = "";
                Log.d("VersionManagerExtend", "checkNeedUpload: url = " + url);
                return url;
            }
        }
        Log.d("VersionManagerExtend", "checkNeedUpload: url = " + urlKey);
        return urlKey;
    }

    /**
     * Returns the text after the last "/" with any ?supportType=202207 suffix cut off; for example
     * "x/y/conf?supportType=202207" gives "conf", and "x/y/conf" gives "conf" too.
     */
    public synchronized static String getUrlRealApi(String logicUrl) {
        if (TextUtils.isEmpty(logicUrl)) {
            return null;
        }
        int lastIndex = logicUrl.lastIndexOf("/");
        int supportTypeIndex = logicUrl.lastIndexOf("?supportType=202207");
        if (supportTypeIndex != -1) {
            return logicUrl.substring(lastIndex + 1, supportTypeIndex);
        }

        String tmp = logicUrl.substring(lastIndex + 1);
        Log.d("VersionManagerExtend", "getURLRealApi: " + tmp);
        return tmp;
    }

    /**
     * Fluent holder for pullConfigFromServer options; every flag starts false, and each with
     * method sets one flag and returns the same instance for chaining.
     */
    public static class GlobalConfigParams {

        boolean isRenewAction;
        boolean wxVerZero;
        boolean inBack;
        boolean severAB;

        public GlobalConfigParams withRenewAction(boolean isRenewAction) {
            this.isRenewAction = isRenewAction;
            return this;
        }

        public GlobalConfigParams withWxVerZero(boolean wxVerZero) {
            this.wxVerZero = wxVerZero;
            return this;
        }

        public GlobalConfigParams withInBack(boolean inBack) {
            this.inBack = inBack;
            return this;
        }

        public GlobalConfigParams withSeverAB(boolean severAB) {
            this.severAB = severAB;
            return this;
        }

        @Override
        public String toString() {
            return "GlobalConfigParams{" +
                    "isRenewAction=" + isRenewAction +
                    ", wxVerZero=" + wxVerZero +
                    ", inBack=" + inBack +
                    ", severAB=" + severAB +
                    '}';
        }
    }

    /**
     * Stores the current time in whole seconds, cast to int, under url_update_time_ plus the url's
     * last segment; a null or empty segment stores nothing.
     */
    public synchronized static void updatePullSuccessTime(Context context, String logicUrl) {
        String api = getUrlRealApi(logicUrl);
        Log.d("VersionManagerExtend", "updatePullSuccessTime: " + api);
        if (TextUtils.isEmpty(api)) {
            return;
        }
        SpHelper.putInt(context, "user_phone_info", "url_update_time_" + api,
                (int) (System.currentTimeMillis() / 1000));
    }

}
