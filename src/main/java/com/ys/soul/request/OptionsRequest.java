package com.ys.soul.request;

import com.ys.soul.request.base.Request;

public class OptionsRequest<T> extends Request<T, OptionsRequest<T>> {

    public OptionsRequest(String url) {
        // The method name goes out as given, in upper case.
        super(url, "OPTIONS");
    }
}
