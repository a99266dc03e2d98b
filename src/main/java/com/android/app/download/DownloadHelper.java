/*
 * Runs the download-and-install flow for one app at a time. The start dialog first looks for an
 * already stored APK. Without one it downloads over Wi-Fi, or over mobile data after saved or
 * per-request consent, or shows a no-network toast. A worker thread fetches the download entries
 * and downloads the first entry, falling back once to the second. The finished file is
 * MD5-checked, moved into the package's APK directory, recorded and passed to the finish listener;
 * for showDownloadInstallDialog that listener installs the APK and reports the install. The
 * singleton's fields are set by each showDownloadStartDialog call and read later by the download
 * callbacks, so they reflect the most recent request.
 */
package com.android.app.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.app.download.dialog.DownloadConfirmDialog;
import com.android.app.download.dialog.DownloadStartDialog;
import com.android.app.download.dialog.DownloadingDialog;
import com.android.app.download.dialog.MobileNetworkDialog;
import com.android.app.download.model.DownloadInfo;
import com.android.downloadmodule.FileDownloader;
import com.example.bytedancebi.BiEventBuilder;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.ApkPathUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.app.ApkInstaller;
import com.welrilio.wfx.launch.InnerHandleUtil;
import com.galtenor.kxqp.util.Md5Util;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.app.storage.ApkStorage;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;
import com.welrilio.wfx.info.PhoneInfoUser;

import java.io.File;
import java.util.List;

/**
 * 下载安装辅助类
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    /**
     * Created once by getInstance; every caller shares the request fields below.
     */
    private static DownloadHelper instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Context from the latest showDownloadStartDialog call, used for network checks, the toast,
     * storage paths and the install itself.
     */
    private Context appContext;
    private String appName;
    /**
     * Read when a download completes rather than captured per download, so the saved path and
     * listener call use whichever package was requested last.
     */
    private String packageName;
    /**
     * Built once from the application context on the first showDownloadStartDialog call; methods
     * that use it assume that call has happened.
     */
    private DownloadModel downloadModel;
    /**
     * Cached while showing; its dismiss listener clears the field so the next request builds a
     * fresh dialog.
     */
    private DownloadStartDialog startDialog;
    private DownloadingDialog downloadingDialog;
    /**
     * Called with a null path when no download entry is found, the download fails or the MD5 check
     * fails.
     */
    private DownloadFinishListener downloadListener;

    /**
     * Wires the finish listener to installDownloadedApk, so both a stored APK and a fresh download
     * end in an install into the app's uid.
     */
    public void showDownloadInstallDialog(Context context, GaltenorAppInfo appInfo) {
        if (context == null || appInfo == null) {
            Log.d(TAG, "showDownloadInstallDialog params invalidate.");
            return;
        }
        showDownloadStartDialog(context, appInfo.getAppPackageName(), appInfo.getAppName(),
                (packageName, filePath) -> installDownloadedApk(appInfo, context, packageName, filePath));
    }

    //安装下载完成的apk
    private void installDownloadedApk(GaltenorAppInfo appInfo, Context context, String packageName, String filePath) {
        // An empty path means the request failed earlier, so nothing is installed or recorded.
        if (TextUtils.isEmpty(filePath)) {
            Log.d(TAG, "showDownloadInstallDialog apkPath is null.");
            return;
        }
        // The app info takes the new path before the install is attempted, whatever its outcome.
        appInfo.setPath(filePath);
        // Silent install into the app's uid with signature check and replace; the boolean result
        // feeds both the config update and the install report.
        boolean success = new ApkInstaller.InstallRequestBuilder()
                .setApkPath(filePath)
                .setSilent(true)
                .setUid(appInfo.getUid())
                .setCheckSign(true)
                .setReplace(true)
                .setNotify(true)
                .install(appContext);
        // The config file is updated even when the install failed, with the success flag telling
        // the two cases apart.
        InnerHandleUtil.updateAppConfigFile(
                context, appInfo.getUid(), appInfo.getAppPackageName(), filePath, success, false);

        if (success) {
            // Only a successful install is reported to the third party.
            reportThirdInstall(appInfo.getAppPackageName());
        }
    }

    //显示开始下载apk dialog
    public void showDownloadStartDialog(Context context, String packageName, String appName,
            DownloadFinishListener downloadFinishListener) {
        // On an unsupported ABI nothing is shown and the listener is never called.
        if (DualaidApkInfo.isUnsupportedAbi()) {
            return;
        }
        // These fields are overwritten on every call and are read later by the download callbacks.
        this.appContext = context;
        this.appName = appName;
        this.packageName = packageName;
        this.downloadListener = downloadFinishListener;
        LogUtil.info(TAG, "showDownloadStartDialog packageName : " + packageName);
        if (downloadModel == null) {
            downloadModel = new DownloadModel(context.getApplicationContext());
        }
        // A dialog that is still showing is reused, and its confirm handler is replaced below.
        if (startDialog == null) {
            startDialog = new DownloadStartDialog(context);
            startDialog.setOnDismissListener(dialog -> startDialog = null);
        }
        // The report and the download use the packageName parameter, while the stored-APK lookup
        // uses the field; both hold the same value unless another request has started since.
        startDialog.setOnConfirmClick(view -> {
            reportDialogViewExposure(
                    startDialog.getDialogName(), packageName, startDialog.getViewName(), 0);
            String apkPath = ApkPathUtil.getApkPath(this.packageName);
            LogUtil.debug(TAG, "showDownloadStartDialog apkPath : " + apkPath);
            // A stored APK that still exists skips the download entirely: the listener gets that
            // path straight away.
            if (!TextUtils.isEmpty(apkPath) && new File(apkPath).exists()) {
                if (downloadListener != null) {
                    downloadListener.onDownloadFinish(this.packageName, apkPath);
                }
                return;
            }
            // Checks run in order: Wi-Fi downloads at once; mobile data downloads only with saved
            // consent, otherwise it asks first; with neither, a toast is shown.
            if (com.galtenor.kxqp.network.NetworkUtil.isWifiConnected(appContext)) {
                beginDownload(context, packageName);
            } else if (PhoneInfoUser.isMobileConnected(appContext)) {
                if (downloadModel.isMobileNetworkAlways()) {
                    beginDownload(context, packageName);
                } else {
                    showMobileNetworkDialog(context, packageName);
                }
            } else {
                ToastUtil.show(appContext, "网络未连接", Toast.LENGTH_SHORT);
            }
        });
        startDialog.setAppName(appName);
        startDialog.show();
        reportDialogExposure(startDialog.getDialogName(), packageName, 0);
    }

    //展示使用移动网络弹框
    public void showMobileNetworkDialog(Context context, String packageName) {
        // Both buttons start the download. Only the positive one also saves permanent consent, so
        // later requests skip this dialog.
        MobileNetworkDialog mobileNetworkDialog = new MobileNetworkDialog(context);
        mobileNetworkDialog.setOnClickListeners(
                (view) -> {
                    // Needs downloadModel, which showDownloadStartDialog creates.
                    downloadModel.enableMobileNetworkAlways();
                    beginDownload(context, packageName);
                    reportDialogViewExposure(
                            mobileNetworkDialog.getDialogName(), packageName, "positive", 0);
                },
                (view) -> {
                    beginDownload(context, packageName);
                    reportDialogViewExposure(
                            mobileNetworkDialog.getDialogName(), packageName, "negative", 0);
                }
        );
        mobileNetworkDialog.show();
        reportDialogExposure(mobileNetworkDialog.getDialogName(), packageName, 0);
    }

    //下载中 请稍等dialog
    public void showDownloadingDialog(Context context) {
        // Reused while it is showing; the dismiss listener clears the field so progress updates
        // stop once it is gone.
        if (downloadingDialog == null) {
            downloadingDialog = new DownloadingDialog(context);
            downloadingDialog.setOnDismissListener(dialog -> downloadingDialog = null);
        }
        downloadingDialog.show();
        reportDialogExposure(downloadingDialog.getDialogName(), packageName, 0);
    }

    //安装上报
    public void reportThirdInstall(String appPackageName) {
        // Nothing is reported until showDownloadStartDialog has created the model.
        if (downloadModel == null) {
            return;
        }
        // popThirdInfo also deletes the stored value, so each value saved at download success is
        // reported at most once.
        String thirdInfo = downloadModel.popThirdInfo(appPackageName);
        if (TextUtils.isEmpty(thirdInfo)) {
            return;
        }
        downloadModel.reportDownloadToThird(
                thirdInfo, "install");
    }

    /**
     * onDownloadComplete runs on a worker thread, so the dismiss is posted to the main thread.
     */
    private void scheduleDismissDialog() {
        ThreadUtil.runOnMainThread(this::dismissDownloadingDialog);
    }

    private void dismissDownloadingDialog() {
        if (downloadingDialog != null) {
            downloadingDialog.dismiss();
        }
    }

    /**
     * Posted to the main thread because it is called from startDownloadImpl on a worker thread.
     */
    private void scheduleShowConfirmDialog(Context context, String appName) {
        ThreadUtil.runOnMainThread(() -> showDownloadConfirmDialog(context, appName));
    }

    private void showDownloadConfirmDialog(Context context, String appName) {
        DownloadConfirmDialog confirmDialog = new DownloadConfirmDialog(context, appName);
        // The confirm button only sends the exposure event.
        confirmDialog.setOnConfirmClick(view -> reportDialogViewExposure(
                confirmDialog.getDialogName(), packageName, confirmDialog.getViewName(), 0));
        confirmDialog.show();
        reportDialogExposure(confirmDialog.getDialogName(), packageName, 0);
    }

    //处理下载完成
    public void onDownloadComplete(String apkCachePath, String expectMd5) {
        // Returns false for a null path or MD5, so every failure path skips the move and gives the
        // listener a null path.
        boolean md5Ok = checkFileMd5(apkCachePath, expectMd5);
        Log.d(TAG, "onDownloadComplete filePath : " + apkCachePath + " checkMd5 : " + md5Ok);
        String targetPackageApkPath = null;
        if (md5Ok) {
            // The directory string must end with a separator, because "base.apk" is appended to it
            // directly.
            String packageApkDir = ApkStorage.getPackageApkDir(appContext, packageName);
            File packageApkDirFile = new File(packageApkDir);
            if (!packageApkDirFile.exists()) {
                packageApkDirFile.mkdirs();
            }
            targetPackageApkPath = packageApkDir + "base.apk";
            // md5Ok now holds the rename result. The path is saved only when the rename succeeds,
            // but targetPackageApkPath stays set either way.
            md5Ok = new File(apkCachePath).renameTo(new File(targetPackageApkPath));
            Log.d(TAG, "onDownloadComplete renameTo : " + md5Ok + " " + targetPackageApkPath);
            if (md5Ok) {
                downloadModel.saveDownloadPath(this.packageName, targetPackageApkPath);
            }
        }
        if (!TextUtils.isEmpty(apkCachePath)) {
            // Deletes the whole parent directory of the downloaded file, which is the storage
            // directory chosen in startDownloadImpl, whether or not the check passed.
            FileUtil.deleteAll(new File(apkCachePath).getParentFile());
        }
        if (downloadListener != null) {
            // The listener gets null only when the MD5 check failed; otherwise it gets the target
            // path.
            downloadListener.onDownloadFinish(this.packageName, targetPackageApkPath);
        }
        // The downloading dialog is dismissed after every outcome, success or failure.
        scheduleDismissDialog();
    }

    private void beginDownload(Context context, String packageName) {
        // The dialog is shown on the calling thread; the blocking server request and the download
        // start move to a worker thread.
        showDownloadingDialog(context);
        ThreadUtil.runOnWorkThread(() -> runStartDownload(context, packageName));
    }

    private void runStartDownload(Context context, String packageName) {
        startDownloadImpl(context, packageName);
    }

    /**
     * Uses the first valid entry as the primary and the second, if any, as the standby. A null or
     * empty list completes with a null path, which calls the listener and dismisses the dialog,
     * and then shows the confirm dialog. Its boolean result is ignored by runStartDownload.
     */
    private boolean startDownloadImpl(Context context, String packageName) {
        //向远程请求下载信息
        List<DownloadInfo> downloadInfoList = downloadModel.requestDownloadInfo(packageName);
        if (downloadInfoList != null && downloadInfoList.size() > 0) {
            //主地址
            DownloadInfo downloadInfo = downloadInfoList.get(0);
            //备用地址
            DownloadInfo standbyInfo =
                    downloadInfoList.size() >= 2 ? downloadInfoList.get(1) : null;
            // The file is saved as base.apk under the storage directory for the entry's package;
            // onDownloadComplete later deletes that directory.
            String apkStorageDir = ApkStorage.getApkStorageDir(
                    context, downloadInfo.packageName);
            String filePath = apkStorageDir + "base.apk";
            startDownloadFile(context, downloadInfo, filePath, standbyInfo);
            return true;
        } else {
            Log.d(TAG, "failed in startDownloadImpl : " + downloadInfoList);
            onDownloadComplete(null, null);
            scheduleShowConfirmDialog(context, this.appName);
        }
        return false;
    }

    /**
     * Downloads one URL into targetApkFile. A failure can recurse once onto the standby entry,
     * passed with a null standby so there is at most one fallback.
     */
    private void startDownloadFile(
            Context context, DownloadInfo info, String filePath, DownloadInfo standbyInfo) {
        File targetApkFile = new File(filePath);
        FileDownloader.download(context, info.downloadUrl, targetApkFile,
                new FileDownloader.DownloadCallback() {
                    @Override
                    public void onStart() {
                        if (downloadModel != null) {
                            // Sends the "download" action with this entry's third-party info when
                            // the transfer starts.
                            downloadModel.reportDownloadToThird(
                                    info.thirdInfo, "download");
                        }
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        Log.d(TAG, "startDownLoadFile onSuccess url : " + info.downloadUrl);
                        // Moves to a worker thread. It saves the third-party info for the later
                        // install report before verifying the file.
                        ThreadUtil.runOnWorkThread(() -> {
                            if (downloadModel != null && !TextUtils.isEmpty(packageName)) {
                                downloadModel.saveThirdInfo(packageName, info.thirdInfo);
                            }
                            //校验文件，通知安装
                            onDownloadComplete(filePath, info.md5);
                        });
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (downloadingDialog != null) {
                            // Progress is shown out of 100; the null check covers a dialog already
                            // dismissed.
                            downloadingDialog.setProgress(progress, 100);
                        }
                    }

                    @Override
                    public void onFailed(String errCode) {
                        // The partial file is deleted before any retry reuses the same path.
                        if (targetApkFile.exists()) {
                            targetApkFile.delete();
                        }
                        // Falls back only when a standby exists, the dialog shows no progress and
                        // the network is available. For example, a primary failing at 0% with
                        // network retries the standby, while one failing at 40% completes with a
                        // null path.
                        if (standbyInfo != null && getDownloadingProgress() <= 0
                                && com.galtenor.kxqp.network.NetworkUtil.isAvailable(appContext)) {
                            startDownloadFile(context, standbyInfo, filePath, null);
                        } else {
                            onDownloadComplete(null, null);
                        }
                    }
                });
    }

    private int getDownloadingProgress() {
        // Returns 0 once the dialog is gone, which still allows the fallback.
        return downloadingDialog != null ? downloadingDialog.getDownloadProgress() : 0;
    }

    /**
     * A missing path or MD5, or any hashing exception, gives false. The comparison ignores case,
     * so upper- and lower-case hex digests both match.
     */
    private boolean checkFileMd5(String filePath, String md5) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(md5)) {
            return false;
        }
        String fileMd5 = null;
        try {
            fileMd5 = Md5Util.fileMd5(new File(filePath));
        } catch (Exception e) {
        }
        return md5.equalsIgnoreCase(fileMd5);
    }

    /**
     * Callers here always pass 0 for da_uid; the dialog name gets the same screen prefix as the
     * activity value.
     */
    private void reportDialogExposure(String dialogName, String pakageName, int da_uid) {
        BiEventBuilder.create()
                .put("da_activity", "主界面")
                .put("da_dialog", "主界面-" + dialogName)
                .put("da_pkg", pakageName)
                .put("da_uid", da_uid)
                .send("da_dialog_exposure");
    }

    private void reportDialogViewExposure(
            String dialogName, String dialogPkg, String viewName, int da_uid) {
        // da_view extends the prefixed dialog string with "-" and the view name, so the mobile
        // dialog's positive button becomes the dialog string followed by "-positive".
        String daDialogStr = "主界面-" + dialogName;
        BiEventBuilder.create()
                .put("da_activity", "主界面")
                .put("da_dialog", daDialogStr)
                .put("da_pkg", dialogPkg)
                .put("da_uid", da_uid)
                .put("da_view", daDialogStr + "-" + viewName)
                .send("da_dialog_exposure");
    }

}
