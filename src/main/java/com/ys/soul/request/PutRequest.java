package com.ys.soul.request;

import com.ys.soul.request.base.Request;

/**
 * Fixes the method to PUT, so the params go out as a form body.
 */
public class PutRequest<T> extends Request<T, PutRequest<T>> {

    public PutRequest(String url) {
        super(url, "PUT");
    }
}
