package com.android.downloadmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one url to a file over okhttp and reports start, progress (0-100), success (the
 * file's path) and failure on the main thread.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;

    /** What a download reports, always on the main thread. */
    public interface DownloadCallback {
        void onStart();

        void onSuccess(String filePath);

        void onProgress(int progress);

        void onFailed(String msg);
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Starts downloading url into target (its folder is created; an older file there is
     * replaced). A failed download leaves no file behind.
     */
    public static void download(Context context, final String url, final File target, final DownloadCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            Log.e(TAG, "download: bad url " + url);
            postFailed(callback, "bad url: " + url);
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download failed: " + url + ", " + e.getMessage());
                postFailed(callback, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    save(response, target, callback);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(target.getAbsolutePath());
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "download failed: " + url + ", " + e.getMessage());
                    target.delete();
                    postFailed(callback, e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void save(Response response, File target, final DownloadCallback callback) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("http " + response.code());
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty body");
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long total = body.contentLength();
        long done = 0;
        int lastProgress = -1;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(target);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    final int progress = (int) (done * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onProgress(progress);
                                }
                            }
                        });
                    }
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
    }

    private static void postFailed(final DownloadCallback callback, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(msg);
                }
            }
        });
    }
}
