package com.galtenor.kxqp.util;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP calls for the config pulls: POST a text body or GET a URL with the caller's
 * timeouts, over OkNetUtil's shared client. Returns the reply text, or null on any failure.
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final int DEFAULT_TIMEOUT = 15000;

    /**
     * Posts body as plain text to url; timeouts in milliseconds. Not for the main thread.
     */
    public static String post(String url, String body, int connectTimeout, int readTimeout) {
        try {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(TEXT, body == null ? "" : body)).build();
            return execute(request, connectTimeout, readTimeout);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "post: bad url " + url);
            return null;
        }
    }

    /** Posts body with the 15 s default timeouts. */
    public static String postWithDefaultTimeout(String url, String body) {
        return post(url, body, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    /**
     * GETs url; timeouts in milliseconds. Not for the main thread.
     */
    public static String request(String url, int connectTimeout, int readTimeout) {
        try {
            return execute(new Request.Builder().url(url).get().build(), connectTimeout, readTimeout);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "request: bad url " + url);
            return null;
        }
    }

    private static String execute(Request request, int connectTimeout, int readTimeout) {
        OkHttpClient client = OkNetUtil.client().newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.d(TAG, "execute: " + request.url() + " -> HTTP " + response.code());
                return null;
            }
            return body.string();
        } catch (IOException e) {
            Log.d(TAG, "execute: " + request.url() + " failed: " + e);
            return null;
        }
    }
}
