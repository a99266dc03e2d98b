package com.welrilio.wfx.launch.converter;

import androidx.arch.core.util.Function;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Retrofit response converter: reads the reply text, runs it through the config's response
 * mapper when one is set, and returns it as a String or parses it with Gson into the wanted type.
 */
public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private static final Gson GSON = new Gson();

    private final MapperConfig config;
    private final Type type;

    public ResponseBodyConverter(MapperConfig config, Type type) {
        this.config = config;
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T convert(ResponseBody value) throws IOException {
        String text;
        try {
            text = value.string();
        } finally {
            value.close();
        }
        Function<String, String> mapper = config.getResponseMapper();
        if (mapper != null) {
            text = mapper.apply(text);
        }
        if (type == String.class) {
            return (T) text;
        }
        return GSON.fromJson(text, type);
    }
}
