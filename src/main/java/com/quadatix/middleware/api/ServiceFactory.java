package com.quadatix.middleware.api;

import com.galtenor.kxqp.util.CommonData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Makes Retrofit services of the app's server (CommonData's base URL) whose methods return
 * {@link ApiCall}.
 */
public class ServiceFactory {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private ServiceFactory() {
    }

    public static <T> T create(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(CommonData.getBaseUrl())
                .client(CLIENT)
                .addCallAdapterFactory(new ApiCallAdapterFactory())
                .build()
                .create(service);
    }

    private static class ApiCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != ApiCall.class || !(returnType instanceof ParameterizedType)) {
                return null;
            }
            final Type dataType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<ResponseBody, ApiCall<?>>() {
                @Override
                public Type responseType() {
                    return ResponseBody.class;
                }

                @Override
                public ApiCall<?> adapt(Call<ResponseBody> call) {
                    return new ApiCall<Object>(call, dataType);
                }
            };
        }
    }
}
