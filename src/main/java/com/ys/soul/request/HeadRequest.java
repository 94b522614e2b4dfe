package com.ys.soul.request;

import com.ys.soul.request.base.Request;

public class HeadRequest<T> extends Request<T, HeadRequest<T>> {

    public HeadRequest(String url) {
        // A HEAD reply has no body, so StringCallback gets "" and JsonCallback ends in onError.
        super(url, "HEAD");
    }
}
