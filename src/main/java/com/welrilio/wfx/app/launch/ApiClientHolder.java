package com.welrilio.wfx.app.launch;

import com.galtenor.kxqp.util.CommonData;
import com.welrilio.wfx.launch.ApiService;
import com.welrilio.wfx.launch.converter.ConverterFactories;

import retrofit2.Retrofit;

/**
 * Holds the Retrofit client of the api service; Java callers reach it through {@link #INSTANCE}.
 * The client is made again when the base URL has changed.
 */
public final class ApiClientHolder {

    public static final ApiClientHolder INSTANCE = new ApiClientHolder();

    private ApiService apiService;
    private String baseUrl;

    private ApiClientHolder() {
    }

    public synchronized ApiService getApiService() {
        String url = CommonData.API_SERVICE_DOMAIN_URL;
        if (apiService == null || !url.equals(baseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(ConverterFactories.IdentityConverterFactory.INSTANCE)
                    .build();
            apiService = retrofit.create(ApiService.class);
            baseUrl = url;
        }
        return apiService;
    }
}
