package com.ys.soul.adapter;

import com.ys.soul.callback.Callback;
import com.ys.soul.model.Response;
import com.ys.soul.request.base.Request;

/**
 * One run of a Request, sync or async; a clone is a fresh call on the same request.
 */
public interface Call<T> {

    Response<T> execute() throws Exception;

    /**
     * The async form: the result arrives through callback, not as a return value.
     */
    void execute(Callback<T> callback);

    boolean isExecuted();

    void cancel();

    boolean isCanceled();

    Request getRequest();

    Call<T> clone();
}
