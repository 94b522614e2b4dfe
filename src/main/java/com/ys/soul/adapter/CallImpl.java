/*
 * A concrete call with no extra response handling: execute() blocks through requestSync,
 * execute(callback) starts requestAsync, and onAnalysisResponse returns false so every async
 * response that passes the checks goes to the converter.
 */
package com.ys.soul.adapter;

import com.ys.soul.callback.Callback;
import com.ys.soul.model.Response;
import com.ys.soul.request.base.Request;

import org.json.JSONObject;

public class CallImpl<T> extends AbsCall<T> {

    public CallImpl(Request<T, ? extends Request> request, boolean notBackMainLoop) {
        super(request, notBackMainLoop);
    }

     
    @Override
    public Response<T> execute() throws Exception {
        // Failures come back inside the returned Response instead of being thrown.
        return requestSync();
    }

     
    @Override
    public void execute(Callback<T> callback) {
        requestAsync(callback);
    }

     
    @Override
    boolean onAnalysisResponse(final okhttp3.Call call, final okhttp3.Response response, JSONObject json) {
        return false;
    }

    @Override
    public Call<T> clone() {
        return new CallImpl<>(request, notBackMainLoop);
    }

}
