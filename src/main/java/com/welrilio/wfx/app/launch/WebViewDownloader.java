package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.downloadmodule.FileDownloader;
import com.galtenor.kxqp.network.NetworkUtil;
import com.galtenor.kxqp.util.Md5Util;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;

/**
 * Downloads one built-in 64-bit apk (through FileDownloader, over okhttp) and feeds its progress
 * to Arm64Manager's download dialog; a failed download reports Arm64Manager.downloadError.
 */
public class WebViewDownloader {
    private static final String TAG = "WebViewDownloader";

    /** Told once the download request has gone out (Arm64Manager then starts its timeout). */
    public interface WebDownloadCallback {
        void onFinish();
    }

    /** False while Arm64Manager does not want progress or error reports from this download. */
    public boolean callbackEnabled = true;
    public WebDownloadCallback finishListener;

    private final Context context;
    private String url;
    private String md5;
    private int size;
    private boolean showUi;
    private boolean restart;
    private boolean downloading;

    public WebViewDownloader(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /** Expected size in bytes; checks a finished file when no md5 is known. */
    public void setSize(int size) {
        this.size = size;
    }

    public void setShowUi(boolean showUi) {
        this.showUi = showUi;
    }

    /** Whether the progress of this download is shown in a dialog. */
    public boolean isShowUi() {
        return showUi;
    }

    /** Lets the next startDownload begin again even if one is running, with reports on. */
    public void setRestart(boolean restart) {
        this.restart = restart;
        if (restart) {
            callbackEnabled = true;
        }
    }

    /**
     * Starts the download. A finished file already in place counts as done (100) unless force is
     * set; wifiOnly refuses to start off Wi-Fi; useDataPath puts the file in the app's files dir,
     * else in its external files dir. Returns false when nothing could be started.
     */
    public boolean startDownload(boolean force, boolean wifiOnly, boolean useDataPath) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (downloading && !restart) {
            return true;
        }
        restart = false;
        final File target = getDownloadFile(context, url, useDataPath);
        if (!force && isComplete(target)) {
            Log.d(TAG, "startDownload: already downloaded " + target);
            report(100);
            return true;
        }
        if (wifiOnly && !NetworkUtil.isWifi(context)) {
            return false;
        }
        final File temp = new File(target.getAbsolutePath() + ".tmp");
        downloading = true;
        FileDownloader.download(context, url, temp, new FileDownloader.DownloadCallback() {
            @Override
            public void onStart() {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }

            @Override
            public void onSuccess(String filePath) {
                ThreadUtil.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        boolean ok = isComplete(temp);
                        if (ok) {
                            target.delete();
                            ok = temp.renameTo(target);
                        } else {
                            Log.e(TAG, "onSuccess: md5/size mismatch " + url);
                            temp.delete();
                        }
                        final boolean done = ok;
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                downloading = false;
                                if (done) {
                                    report(100);
                                } else {
                                    fail();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
                if (progress < 100) {
                    report(progress);
                }
            }

            @Override
            public void onFailed(String msg) {
                downloading = false;
                temp.delete();
                fail();
            }
        });
        return true;
    }

    private boolean isComplete(File file) {
        if (!file.isFile()) {
            return false;
        }
        if (!TextUtils.isEmpty(md5)) {
            try {
                return md5.equalsIgnoreCase(Md5Util.getFileMd5(file));
            } catch (Exception e) {
                return false;
            }
        }
        return size <= 0 || file.length() == size;
    }

    private void report(int progress) {
        if (callbackEnabled) {
            Arm64Manager.getInstance().showProgressForDownload(context, progress);
        }
    }

    private void fail() {
        if (callbackEnabled) {
            Arm64Manager.getInstance().downloadError(context);
        }
    }

    /** The file a download of url ends in (ArmBean.getTempPath looks there too). */
    public static File getDownloadFile(Context context, String url, boolean useDataPath) {
        File dir = null;
        if (!useDataPath) {
            dir = context.getExternalFilesDir("arm64");
        }
        if (dir == null) {
            dir = new File(context.getFilesDir(), "arm64");
        }
        return new File(dir, Md5Util.md5(String.valueOf(url)) + ".apk");
    }
}
