package com.welrilio.wfx.launch;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.galtenor.kxqp.util.Md5Util;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.launch.AlertDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's self-update: the update dialog for an offered version (built from VersionChecker's
 * bundle) and the download of the new apk, checked against the offered MD5, then installed.
 */
public class UpdateDialogFactory {

    private static final String TAG = "UpdateDialogFactory";
    private static final String CHANNEL_ID = "app_update";
    private static final int NOTIFICATION_ID = 85000;
    private static final String APK_NAME = "update.apk";

    private static volatile boolean downloading;

    private UpdateDialogFactory() {
    }

    /**
     * The update dialog, not shown yet. Bundle keys: verName, content, showDialog ("3" forced:
     * only the update button), ignoreNotRemind. A "2" offer not forced by ignoreNotRemind gets a
     * "don't remind" box, which stores verName as "isCheckVn" in PrefsStore.
     */
    public static Dialog createUpdateDialog(final Context context, Bundle bundle,
                                            DialogBuilder.DialogClickListener listener) {
        if (context == null || bundle == null) {
            return null;
        }
        final String verName = bundle.getString("verName", "");
        String content = bundle.getString("content", "");
        String showDialog = bundle.getString("showDialog");
        boolean forced = TextUtils.equals(showDialog, "3");
        boolean canSkip = TextUtils.equals(showDialog, "2") && !bundle.getBoolean("ignoreNotRemind", false);
        return new AlertDialogBuilder.DialogBuilder()
                .setTitle(context.getString(R.string.update_dialog_title, verName))
                .setContent(TextUtils.isEmpty(content) ? context.getString(R.string.update_dialog_content) : content)
                .setShowCheckBox(canSkip && !TextUtils.isEmpty(verName))
                .setCheckedChangeListener(new AlertDialogBuilder.CheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        if (isChecked) {
                            PrefsStore.getInstance(context).putString("isCheckVn", verName);
                        } else {
                            PrefsStore.getInstance(context).remove("isCheckVn");
                        }
                    }
                })
                .setSingleButton(forced)
                .setLeftText(context.getString(R.string.update_later))
                .setRightText(context.getString(R.string.update_yes))
                .setCancelable(!forced)
                .setClickListener(listener)
                .build(context);
    }

    /**
     * Downloads the apk at {@code url} in the background and opens the installer for it when its
     * MD5 matches the one the check stored ("MD5" in PrefsStore; none stored skips the check). A
     * mismatch deletes the file. Unless {@code silent}, a notification shows the progress and a
     * toast the outcome. A second call while one runs is ignored.
     */
    public static void startDownload(Context context, final String url, final boolean silent) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (UpdateDialogFactory.class) {
            if (downloading) {
                Log.d(TAG, "startDownload: already running");
                return;
            }
            downloading = true;
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    File apk = download(app, url, silent);
                    if (apk != null) {
                        ApkInstallUtil.install(app, apk);
                    }
                } finally {
                    downloading = false;
                }
            }
        });
    }

    /** The checked apk, or null when the download failed or its MD5 did not match. */
    private static File download(Context context, String url, boolean silent) {
        File dir = context.getExternalFilesDir("update");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "update");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "download: cannot create " + dir);
            return null;
        }
        File part = new File(dir, APK_NAME + ".tmp");
        File apk = new File(dir, APK_NAME);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification = silent ? null : newNotification(context, nm);
        HttpURLConnection conn = null;
        boolean ok = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download: http " + code + " for " + url);
            } else {
                long total = conn.getContentLength();
                long done = 0;
                int lastPercent = -1;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (notification != null && percent != lastPercent) {
                            lastPercent = percent;
                            notification.setProgress(100, percent, total <= 0);
                            nm.notify(NOTIFICATION_ID, notification.build());
                        }
                    }
                }
                ok = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "download: " + url + ", " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (ok) {
            String expected = PrefsStore.getInstance(context).getString("MD5", "");
            ok = md5Matches(part, expected);
            if (!ok) {
                Log.e(TAG, "download: md5 mismatch, expected " + expected);
            }
        }
        if (ok) {
            apk.delete();
            ok = part.renameTo(apk);
        }
        if (!ok) {
            part.delete();
        }
        if (notification != null) {
            nm.cancel(NOTIFICATION_ID);
            final Context ctx = context;
            final int msg = ok ? R.string.update_download_done : R.string.update_download_failed;
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(ctx, msg);
                }
            });
        }
        Log.d(TAG, "download: " + url + " -> " + (ok ? apk : "failed"));
        return ok ? apk : null;
    }

    private static boolean md5Matches(File file, String expected) {
        if (TextUtils.isEmpty(expected)) {
            return true;
        }
        try {
            return expected.trim().equalsIgnoreCase(Md5Util.getFileMd5(file));
        } catch (Exception e) {
            Log.e(TAG, "md5Matches: " + e.getMessage());
            return false;
        }
    }

    private static NotificationCompat.Builder newNotification(Context context, NotificationManager nm) {
        if (nm == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.update_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.update_downloading))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setProgress(100, 0, true);
    }
}
