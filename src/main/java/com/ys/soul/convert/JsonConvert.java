package com.ys.soul.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Reads the body as JSON into the given type; a String type gets the body text as it is. An
 * empty or malformed body throws, so it ends as an error and not as a null result.
 */
public class JsonConvert<T> extends Converter<T> {

    private final Type type;

    public JsonConvert(Type type) {
        this.type = type;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        // A missing body reads as empty text, which Gson rejects for any type but String.
        return convertResponse(body == null ? "" : body.string());
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(String body) throws Throwable {
        // Compared by identity: only exactly String.class skips parsing.
        if (type == String.class) return (T) body;
        // Each call makes a new Gson; the adapter follows the full type, generics included.
        return (T) new Gson().getAdapter(TypeToken.get(type)).fromJson(body);
    }
}
