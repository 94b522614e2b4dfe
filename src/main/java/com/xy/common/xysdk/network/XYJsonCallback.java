package com.xy.common.xysdk.network;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ys.b.app.NetworkErrorCallback;

/**
 * The SDK screens' JSON callback. A failed request (no reply, 404/5xx, unreadable body) is
 * reported and toasted as a network error by NetworkErrorCallback; a reply the server refuses
 * arrives in onSuccess with isSuccess() false.
 */
public class XYJsonCallback<T> extends NetworkErrorCallback<T> {

    /**
     * type carries the reply's full generic type, which erasure would otherwise lose at run time.
     */
    public XYJsonCallback(TypeToken<T> type, Context context) {
        super(type, context);
    }
}
