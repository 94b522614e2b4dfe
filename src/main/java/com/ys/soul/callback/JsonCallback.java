package com.ys.soul.callback;

import com.google.gson.reflect.TypeToken;
import com.ys.soul.convert.JsonConvert;

/**
 * Reads the reply as JSON into T (the body text as it is when T is String). Malformed JSON ends
 * in onError; a reply the server refuses by its own errno still arrives in onSuccess.
 */
public class JsonCallback<T> extends AbsCallback<T> {

    private final JsonConvert<T> convert;

    public JsonCallback(TypeToken<T> type) {
        // The TypeToken keeps generic arguments, e.g. new TypeToken<List<Foo>>(){}, which T alone
        // loses to erasure.
        convert = new JsonConvert<>(type.getType());
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        return convert.convertResponse(response);
    }
}
