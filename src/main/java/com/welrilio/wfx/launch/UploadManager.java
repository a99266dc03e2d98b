package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.packagehelper.PackageManagerHelper;
import com.galtenor.kxqp.util.Md5Util;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.app.GameUtil;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads the apk of an installed app when the server asks for it (AppUploadUtil), and resumes
 * such an upload that did not get through.
 */
public class UploadManager {
    private static final String TAG = "UploadManager";
    private static final String SP_FILE = "upload_task";
    private static final String KEY_PENDING = "pending_task";
    private static final String KEY_DONE_PREFIX = "uploaded_";

    private static UploadManager instance;

    private final AtomicBoolean uploading = new AtomicBoolean(false);

    private UploadManager() {
    }

    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * Uploads the installed apk of info's package to info's host and action, unless a file of
     * that name was already sent. The task is kept as pending until the server took it. Runs on
     * the calling thread, or on a worker when called on the main thread.
     */
    public void startUpload(Context context, UploadFileInfo info) {
        final Context appContext = context.getApplicationContext();
        if (SpHelper.getBoolean(appContext, SP_FILE, KEY_DONE_PREFIX + info.getFileName(), false)) {
            Log.d(TAG, "startUpload: already uploaded " + info);
            return;
        }
        SpHelper.putString(appContext, SP_FILE, KEY_PENDING, info.toJson());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadUtil.runOnWorker(() -> upload(appContext, info));
        } else {
            upload(appContext, info);
        }
    }

    /**
     * Resumes the pending upload, if any, while the installed package still has the signature and
     * version it was asked for; otherwise the pending task is dropped.
     */
    public void checkUploadTask(Context context) {
        Context appContext = context.getApplicationContext();
        String pending = SpHelper.getString(appContext, SP_FILE, KEY_PENDING, "");
        Log.d(TAG, "checkUploadTask: " + pending);
        if (TextUtils.isEmpty(pending)) {
            return;
        }
        UploadFileInfo info = UploadFileInfo.fromJson(pending);
        if (info == null || !info.isUsable() || !matchesInstalled(appContext, info)) {
            SpHelper.remove(appContext, SP_FILE, KEY_PENDING);
            return;
        }
        startUpload(appContext, info);
    }

    private boolean matchesInstalled(Context context, UploadFileInfo info) {
        String signature = GameUtil.getAppSignature(context, info.getPkg());
        if (TextUtils.isEmpty(signature)) {
            return false;
        }
        String sign = Md5Util.getStringMd5(signature);
        return sign != null && sign.equalsIgnoreCase(info.getSign())
                && GameUtil.getVersionCode(context, info.getPkg()) == info.getVerCode();
    }

    private void upload(Context context, UploadFileInfo info) {
        if (!uploading.compareAndSet(false, true)) {
            Log.d(TAG, "upload: another upload is running");
            return;
        }
        try {
            ApplicationInfo applicationInfo = PackageManagerHelper.getApplicationInfo(context, info.getPkg());
            String apkPath = applicationInfo != null ? GameUtil.getApkPath(applicationInfo) : null;
            if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
                Log.d(TAG, "upload: no apk for " + info.getPkg());
                SpHelper.remove(context, SP_FILE, KEY_PENDING);
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("token", info.getToken());
            params.put("pkg", info.getPkg());
            params.put("filename", info.getFileName());
            params.put("sign", info.getSign());
            params.put("abi", String.valueOf(info.getAbi()));
            params.put("verCode", String.valueOf(info.getVerCode()));
            String url = joinUrl(info.getHost(), info.getAction());
            String result = FileUploader.uploadFileToServer(info.getFileName(), apkPath, params, new URL(url));
            Log.d(TAG, "upload: " + info.getPkg() + " -> " + url + ", result = " + result);
            if (result != null) {
                SpHelper.remove(context, SP_FILE, KEY_PENDING);
                SpHelper.putBoolean(context, SP_FILE, KEY_DONE_PREFIX + info.getFileName(), true);
            }
        } catch (Exception e) {
            Log.e(TAG, "upload: " + e.getMessage());
        } finally {
            uploading.set(false);
        }
    }

    /** host + action with exactly one '/' between them. */
    private static String joinUrl(String host, String action) {
        if (host.endsWith("/") && action.startsWith("/")) {
            return host + action.substring(1);
        }
        if (!host.endsWith("/") && !action.startsWith("/")) {
            return host + "/" + action;
        }
        return host + action;
    }
}
