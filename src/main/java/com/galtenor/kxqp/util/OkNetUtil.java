package com.galtenor.kxqp.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * POSTs the app's text request bodies (encrypted strings or JSON) over one shared OkHttpClient:
 * asynchronously with a {@link Callback} delivered on the main thread, or blocking for callers
 * already on a worker thread.
 */
public class OkNetUtil {

    private static final String TAG = "OkNetUtil";
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile OkNetUtil instance;

    /**
     * Result of a request: the reply body on an HTTP success, otherwise a short reason.
     * Both run on the main thread.
     */
    public interface Callback {
        void onSuccess(String response);

        void onFailed(String info);
    }

    private OkNetUtil() {
    }

    public static OkNetUtil getInstance() {
        if (instance == null) {
            synchronized (OkNetUtil.class) {
                if (instance == null) {
                    instance = new OkNetUtil();
                }
            }
        }
        return instance;
    }

    static OkHttpClient client() {
        return CLIENT;
    }

    static void runOnMain(Runnable runnable) {
        MAIN.post(runnable);
    }

    /**
     * Posts body as plain text to url without blocking; the callback gets the reply on the
     * main thread.
     */
    public void post(String url, String body, final Callback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(RequestBody.create(TEXT, body == null ? "" : body)).build();
        } catch (final IllegalArgumentException e) {
            Log.d(TAG, "post: bad url " + url);
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(e.getMessage());
                }
            });
            return;
        }
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d(TAG, "post onFailure: " + e);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final boolean ok = response.isSuccessful();
                final int code = response.code();
                String text;
                try {
                    ResponseBody responseBody = response.body();
                    text = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                final String result = text;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed("HTTP " + code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts body as plain text and waits for the reply; null on any failure. Not for the main
     * thread.
     */
    public static String post(String url, String body) {
        return execute(url, RequestBody.create(TEXT, body == null ? "" : body));
    }

    /**
     * Posts json as application/json and waits for the reply; null on any failure. Not for the
     * main thread.
     */
    public static String postJson(String url, String json) {
        return execute(url, RequestBody.create(JSON, json == null ? "" : json));
    }

    private static String execute(String url, RequestBody body) {
        try {
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = CLIENT.newCall(request).execute();
            try {
                ResponseBody responseBody = response.body();
                if (!response.isSuccessful() || responseBody == null) {
                    Log.d(TAG, "execute: " + url + " -> HTTP " + response.code());
                    return null;
                }
                return responseBody.string();
            } finally {
                response.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.d(TAG, "execute: " + url + " failed: " + e);
            return null;
        }
    }
}
