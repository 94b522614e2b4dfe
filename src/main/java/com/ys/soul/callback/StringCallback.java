package com.ys.soul.callback;

/**
 * The reply's body as text.
 */
public class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        // With no body the result is an empty string, never null.
        return response.body() == null ? "" : response.body().string();
    }
}
