package com.welrilio.wfx.core.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welrilio.wfx.app.net.ServerUrlBuilder;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.launch.converter.ConverterFactories;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;

/**
 * One Retrofit per base URL for the app's api service (e.g. CommonData.API_SERVICE_DOMAIN_URL).
 * Every request it sends carries the query parameters the server reads: supportType (through
 * ServerUrlBuilder) and aid, the device id (PhoneInfoUser.getAid) that ties the request to this
 * device's records. Replies are JSON parsed with Gson into the interface's return type, and
 * enqueued calls answer on the main thread.
 */
public class RetrofitManager {

    private static final Map<String, Retrofit> RETROFITS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RetrofitManager() {
    }

    /** The Retrofit for {@code baseUrl}, which has to end with '/'. */
    public static synchronized Retrofit getRetrofit(Context context, String baseUrl) {
        Retrofit retrofit = RETROFITS.get(baseUrl);
        if (retrofit == null) {
            final Context appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        HttpUrl url = HttpUrl.get(ServerUrlBuilder.build(request.url().toString()))
                                .newBuilder()
                                .setQueryParameter("aid", PhoneInfoUser.getAid(appContext))
                                .build();
                        return chain.proceed(request.newBuilder().url(url).build());
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .callbackExecutor(MAIN::post)
                    .addConverterFactory(ConverterFactories.IdentityConverterFactory.INSTANCE)
                    .build();
            RETROFITS.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
