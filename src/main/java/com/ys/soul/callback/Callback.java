/*
 * Callback extends Converter, so one object both turns the response into T and receives the
 * lifecycle events: AbsCall calls onStart before preparing the call, then onSuccess or onError,
 * each followed by onFinish.
 */
package com.ys.soul.callback;

import com.ys.soul.convert.Converter;
import com.ys.soul.model.Progress;
import com.ys.soul.model.Response;
import com.ys.soul.request.base.Request;

public abstract class Callback<T> extends Converter<T> {

     
    public abstract void onStart(Request<T, ? extends Request> request);

    public abstract void onFinish();

     
    public abstract void onSuccess(Response<T> response);

    public abstract void onError(Response<T> response);

     
    public abstract void downloadProgress(Progress progress);

     
    public abstract void uploadProgress(Progress progress);


}
