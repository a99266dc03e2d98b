package com.galtenor.kxqp.ui.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;

/**
 * A file download a web page started, through the system DownloadManager into the app's
 * Downloads folder; starting it again while it still runs only says so.
 */
public class DownloadTask {

    private final Activity activity;
    private String url;
    private long downloadId = -1;

    /** A task with no page behind it; it starts nothing. */
    public DownloadTask() {
        this(null);
    }

    public DownloadTask(Activity activity) {
        this.activity = activity;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void start() {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }
        if (downloadId != -1 && isRunning(manager)) {
            ToastUtil.show(activity, R.string.download_app_ing);
            return;
        }
        String fileName = URLUtil.guessFileName(url, null, null);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadId = manager.enqueue(request);
        ToastUtil.show(activity, R.string.stream_download_started);
    }

    private boolean isRunning(DownloadManager manager) {
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                    || status == DownloadManager.STATUS_PAUSED;
        } finally {
            cursor.close();
        }
    }
}
