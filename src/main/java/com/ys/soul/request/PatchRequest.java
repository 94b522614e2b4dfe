package com.ys.soul.request;

import com.ys.soul.request.base.Request;

/**
 * Fixes the method to PATCH, so the params go out as a form body.
 */
public class PatchRequest<T> extends Request<T, PatchRequest<T>> {

    public PatchRequest(String url) {
        super(url, "PATCH");
    }
}
