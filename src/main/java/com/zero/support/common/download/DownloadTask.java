package com.zero.support.common.download;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.Md5Util;
import com.zero.support.work.Snapshot;
import com.zero.support.work.TaskPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a {@link DownloadRequest} into its file, publishing running snapshots with the bytes
 * done; it succeeds when the file is complete and matches the request's md5, else fails (and a
 * mismatching file is deleted).
 */
public class DownloadTask extends TaskPool.Task<DownloadRequest> {

    private static final String TAG = "DownloadTask";

    public DownloadTask(DownloadRequest request) {
        super(request);
    }

    @Override
    protected void execute() {
        DownloadRequest request = param;
        File file = request.file;
        if (file.isFile() && !TextUtils.isEmpty(request.md5) && md5Matches(file, request.md5)) {
            publish(Snapshot.Status.SUCCESS, file.length(), file.length());
            return;
        }
        Thread.currentThread().setPriority(Math.max(Thread.MIN_PRIORITY,
                Math.min(Thread.MAX_PRIORITY, Thread.NORM_PRIORITY + request.priority)));
        long done = request.offset > 0 && file.length() >= request.offset ? request.offset : 0;
        long total = request.size;
        try {
            URLConnection conn = new URL(request.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            if (conn instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) conn).getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new java.io.IOException("HTTP " + code);
                }
            }
            long length = conn.getContentLengthLong();
            if (length > 0) {
                total = done + length;
            }
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            if (done > 0) {
                try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                    raf.setLength(done);
                }
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buf = new byte[8192];
                int n;
                publish(Snapshot.Status.RUNNING, done, total);
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    publish(Snapshot.Status.RUNNING, done, total);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "execute: " + request + ", " + e);
            publish(Snapshot.Status.FAILED, done, total);
            return;
        }
        if (!TextUtils.isEmpty(request.md5) && !md5Matches(file, request.md5)) {
            Log.e(TAG, "execute: md5 mismatch for " + request);
            file.delete();
            publish(Snapshot.Status.FAILED, done, total);
            return;
        }
        publish(Snapshot.Status.SUCCESS, done, done);
    }

    private static boolean md5Matches(File file, String md5) {
        try {
            return md5.trim().equalsIgnoreCase(Md5Util.getFileMd5(file));
        } catch (Exception e) {
            return false;
        }
    }
}
