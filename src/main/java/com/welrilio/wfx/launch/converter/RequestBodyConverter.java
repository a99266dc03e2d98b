package com.welrilio.wfx.launch.converter;

import androidx.arch.core.util.Function;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;

/**
 * Retrofit request converter: a String body is sent as is, any other value as Gson JSON, each
 * run through the config's request mapper when one is set, as UTF-8 plain text.
 */
public class RequestBodyConverter<T> implements Converter<T, RequestBody> {

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final Gson GSON = new Gson();

    private final MapperConfig config;
    private final Type type;

    public RequestBodyConverter(MapperConfig config, Type type) {
        this.config = config;
        this.type = type;
    }

    @Override
    public RequestBody convert(T value) {
        String text = value instanceof String ? (String) value : GSON.toJson(value, type);
        Function<String, String> mapper = config.getRequestMapper();
        if (mapper != null) {
            text = mapper.apply(text);
        }
        return RequestBody.create(TEXT, text);
    }
}
