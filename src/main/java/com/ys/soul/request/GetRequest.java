package com.ys.soul.request;

import com.ys.soul.request.base.Request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        // The method name goes out as given, in upper case.
        super(url, "GET");
    }
}
