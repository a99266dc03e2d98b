package com.galtenor.kxqp.util;

import android.util.Log;

import com.welrilio.wfx.launch.converter.ConverterFactories;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Runs Retrofit calls for the app: a full-URL GET/POST service, blocking execution, and
 * enqueueing with an {@link OkNetUtil.Callback} answered on the main thread. The members are
 * static; Java callers reach them through {@link #INSTANCE}, Kotlin callers directly.
 */
public final class RetrofitUtil {

    private static final String TAG = "RetrofitUtil";

    public static final RetrofitUtil INSTANCE = new RetrofitUtil();

    private static UrlService service;

    /**
     * Requests to a full URL; a String body goes out as plain text.
     */
    public interface UrlService {
        @GET
        Call<ResponseBody> getUrl(@Url String url);

        @POST
        Call<ResponseBody> postUrl(@Url String url, @Body String body);
    }

    private RetrofitUtil() {
    }

    /**
     * The shared full-URL service. Every method takes an absolute @Url, so the base URL below is
     * only the placeholder Retrofit requires and is never requested.
     */
    public static synchronized UrlService create() {
        if (service == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://localhost/")
                    .client(OkNetUtil.client())
                    .addConverterFactory(ConverterFactories.IdentityConverterFactory.INSTANCE)
                    .build();
            service = retrofit.create(UrlService.class);
        }
        return service;
    }

    /**
     * Runs the call on the calling thread and returns the reply text; null on a failed or
     * unsuccessful call. Not for the main thread.
     */
    public static String executeRetrofitCall(Call<ResponseBody> call) {
        try {
            Response<ResponseBody> response = call.execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.d(TAG, "executeRetrofitCall: HTTP " + response.code());
                return null;
            }
            return body.string();
        } catch (IOException e) {
            Log.d(TAG, "executeRetrofitCall: " + e);
            return null;
        }
    }

    /**
     * Enqueues the call; the callback gets the reply text or a failure reason on the main thread.
     */
    public static void enqueueRetrofitCall(Call<ResponseBody> call, final OkNetUtil.Callback callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String text = null;
                String error = null;
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    error = "HTTP " + response.code();
                } else {
                    try {
                        text = body.string();
                    } catch (IOException e) {
                        error = e.getMessage();
                    }
                }
                final String result = text;
                final String reason = error;
                OkNetUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (reason == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed(reason);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, final Throwable t) {
                Log.d(TAG, "enqueueRetrofitCall onFailure: " + t);
                OkNetUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(t.getMessage());
                    }
                });
            }
        });
    }
}
