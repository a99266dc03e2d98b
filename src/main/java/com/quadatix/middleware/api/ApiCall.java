package com.quadatix.middleware.api;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zero.support.work.Response;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * A request to the app's server whose answer is {"code": 1, "data": ...}: code 1 gives a success
 * with the data, any other code (or a failed call) an error.
 */
public class ApiCall<T> {

    private final Call<ResponseBody> call;
    private final Type dataType;

    ApiCall(Call<ResponseBody> call, Type dataType) {
        this.call = call;
        this.dataType = dataType;
    }

    /** Sends the request now; the outcome arrives as the live data's value. */
    public LiveData<Response<T>> asLiveData() {
        final MutableLiveData<Response<T>> result = new MutableLiveData<>();
        call.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, retrofit2.Response<ResponseBody> response) {
                result.postValue(parse(response));
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                result.postValue(Response.<T>error(-1));
            }
        });
        return result;
    }

    private Response<T> parse(retrofit2.Response<ResponseBody> response) {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            return Response.error(response.code());
        }
        try {
            JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
            int code = json.has("code") ? json.get("code").getAsInt() : -1;
            if (code != 1) {
                return Response.error(code);
            }
            JsonElement data = json.get("data");
            T value = data == null || data.isJsonNull() ? null : new Gson().<T>fromJson(data, dataType);
            return Response.success(value);
        } catch (IOException | RuntimeException e) {
            return Response.error(-1);
        } finally {
            body.close();
        }
    }
}
