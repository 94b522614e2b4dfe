package com.ys.soul.request;

import com.ys.soul.request.base.Request;

/**
 * Fixes the method to POST, so the params go out as a form body.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url, "POST");
    }
}
