package com.ys.soul.convert;

import com.ys.soul.exception.HttpException;

/**
 * Turns a raw response into the caller's type. Every Callback is one.
 */
public abstract class Converter<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    /**
     * AbsCall hands a JsonConvert the body text it has already read; other converters read the
     * response itself.
     */
    public T convertResponse(String body) throws Throwable {
        // Every converter but JsonConvert keeps this, so only JsonConvert accepts text.
        throw HttpException.COMMON("this converter reads the response, not text");
    }
}
