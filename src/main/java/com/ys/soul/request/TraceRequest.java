package com.ys.soul.request;

import com.ys.soul.request.base.Request;

/**
 * Fixes the method to TRACE, so the params go into the query and no body is sent.
 */
public class TraceRequest<T> extends Request<T, TraceRequest<T>> {

    public TraceRequest(String url) {
        super(url, "TRACE");
    }
}
