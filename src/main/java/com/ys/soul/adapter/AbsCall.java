/*
 * Runs one request either synchronously or through the OkHttp async queue, and routes the outcome
 * to a Callback. prepareRawCall allows a single use: a second call throws, and a cancel that came
 * earlier is applied to the freshly built raw call. Socket timeouts are retried with a new raw
 * call until currentRetryCount reaches the request's retry count, and 404 or any 5xx becomes a
 * NET_ERROR response. When the converter is a JsonConvert, the async path also requires an "errno"
 * of "200" in the body. Callbacks run on the main thread through the Soul handler unless
 * notBackMainLoop is set, in which case they run on the worker or network thread.
 */
package com.ys.soul.adapter;

import com.ys.soul.Soul;
import com.ys.soul.callback.Callback;
import com.ys.soul.convert.JsonConvert;
import com.ys.soul.exception.HttpException;
import com.ys.soul.model.Response;
import com.ys.soul.request.base.Request;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsCall<T> implements Call<T> {

    /**
     * Volatile so a cancel from another thread is seen by the retry paths and by isCanceled
     * without locking.
     */
    protected volatile boolean canceled;  
    /**
     * Set once in prepareRawCall, under the object's lock.
     */
    protected boolean executed;           
    /**
     * When true, the async start runs on a new Thread and results are delivered on the OkHttp
     * thread instead of through the main handler.
     */
    protected boolean notBackMainLoop;    
    protected Request<T, ? extends Request> request;  
    /**
     * Replaced on each timeout retry, so it refers to the latest attempt.
     */
    protected okhttp3.Call rawCall;       
    /**
     * Set by requestAsync; onSuccess and onError dereference it, so they must run only after an
     * async start.
     */
    protected Callback<T> mCallback;      
    /**
     * Counts retries over the whole call; with a retry count of 2, the third timeout ends in an
     * error.
     */
    protected volatile int currentRetryCount = 0;  

    public AbsCall(Request<T, ? extends Request> request, boolean notBackMainLoop) {
        this.request = request;
        this.notBackMainLoop = notBackMainLoop;
    }
 
    /**
     * Needs the main handler, which getInstance creates on demand through init.
     */
    protected void runOnUiThread(Runnable runnable) {
        Soul.getInstance().mainHandler.post(runnable);
    }

    /**
     * onSuccess and then onFinish run on the same thread in that order, so onFinish follows the
     * result.
     */
    public void onSuccess(final Response<T> success) {
        if (notBackMainLoop) {
            mCallback.onSuccess(success);
            mCallback.onFinish();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSuccess(success);
                    mCallback.onFinish();
                }
            });
        }

    }

    public void onError(final Response<T> error) {
        if (notBackMainLoop) {
            mCallback.onError(error);
            mCallback.onFinish();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError(error);
                    mCallback.onFinish();
                }
            });
        }
    }

     
    /**
     * Synchronized with the block in isCanceled so executed and rawCall are read and written under
     * one lock. If cancel ran earlier, the new call is cancelled at once and OkHttp makes its
     * execution fail.
     */
    public synchronized okhttp3.Call prepareRawCall() throws Throwable {
        if (executed) throw HttpException.COMMON("Already executed!");
        executed = true;

        rawCall = request.getRawCall();
        if (canceled) rawCall.cancel();
        return rawCall;
    }

    public Response<T> requestSync() {
        try {
            prepareRawCall();
        } catch (Throwable throwable) {
            // On a repeated call rawCall is the earlier attempt's call, or null if getRawCall
            // threw before it was built.
            return Response.error(false, rawCall, null, throwable);
        }
         
        return requestNetworkSync();
    }

    protected Response<T> requestNetworkSync() {
        try {
            okhttp3.Response response = rawCall.execute();
            int responseCode = response.code();
            // 404 and every status of 500 or above count as network errors and the body is not
            // read; other codes, other 4xx included, go to the converter.
            if (responseCode == 404 || responseCode >= 500) {
                return Response.error(false, rawCall, response, HttpException.NET_ERROR());
            } else {
                T body = request.getConverter().convertResponse(response);
                return Response.success(false, body, rawCall, response);
            }
        } catch (Throwable throwable) {
            // Only a SocketTimeoutException with retries left leads to a retry: a new raw call is
            // built and this method recurses. If cancel came in meanwhile, the new call is
            // cancelled and the timeout error is returned instead.
            if (throwable instanceof SocketTimeoutException && currentRetryCount < request.getRetryCount()) {
                currentRetryCount++;
                rawCall = request.getRawCall();
                if (canceled) {
                    rawCall.cancel();
                } else {
                    return requestNetworkSync();
                }
            }
            return Response.error(false, rawCall, null, throwable);
        }
    }

    /**
     * The callback is stored before the task runs; onStart is called from inside the task, so it
     * runs later on the new thread or the main thread, not inside this call.
     */
    public void requestAsync(Callback<T> callback) {
        this.mCallback = callback;

        Runnable mAsyncTask = new Runnable() {
            @Override
            public void run() {
                mCallback.onStart(request);
                try {
                    prepareRawCall();
                } catch (Throwable throwable) {
                    Response<T> error = Response.error(false, rawCall, null, throwable);
                    // Errors from prepareRawCall go straight to the callback without the thread
                    // switch of onError, since the task already runs on the chosen thread.
                    mCallback.onError(error);
                    mCallback.onFinish();
                    return;
                }
                requestNetworkAsync();
            }
        };
        // With notBackMainLoop a new thread does the start; otherwise the task is posted to the
        // main looper, and enqueue keeps the network I/O off that thread.
        if (notBackMainLoop) {
            new Thread(mAsyncTask).start();
        } else {
            runOnUiThread(mAsyncTask);
        }
    }

    protected void requestNetworkAsync() {
        rawCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // The same callback object is enqueued again on a fresh raw call, so every retry
                // comes back here. A retry cancelled this way ends with no onError or onFinish.
                if (e instanceof SocketTimeoutException && currentRetryCount < request.getRetryCount()) {
                    currentRetryCount++;
                    rawCall = request.getRawCall();
                    if (canceled) {
                        rawCall.cancel();
                    } else {
                        rawCall.enqueue(this);
                    }
                } else if (!call.isCanceled()) {
                    // Reached for failures other than a timeout, or a timeout with no retries
                    // left, unless the call was cancelled, in which case no callback fires.
                    Response<T> error = Response.error(false, call, null, e);
                    onError(error);
                }
            }

            @Override
            public void onResponse(final okhttp3.Call call, final okhttp3.Response response) throws IOException {
                int responseCode = response.code();
                if (responseCode == 404 || responseCode >= 500) {
                    // The body is closed before the error is delivered because it is never read on
                    // this path.
                    response.close();
                    responseError(call, response, null);
                    return;
                }

                // For JsonConvert only, the body is read once into bodyString because an OkHttp
                // body can be consumed only once. It must be JSON with "errno" equal to "200"
                // after trimming. A missing errno, non-JSON text or a body cut short becomes a
                // network error.
                JSONObject json = null;
                String bodyString = "";
                boolean convertJson = request.getConverter() instanceof JsonConvert;

                if (response.body() != null && convertJson) {
                    try {
                        bodyString = response.body().string().trim();
                        json = new JSONObject(bodyString);

                        String errno = json.getString("errno");
                        if (!"200".equals(errno.trim())) {
                            // The parsed JSON is passed on so its errno and msg reach the error
                            // response.
                            responseError(call, response, json);
                            return;
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        responseError(call, response, null);
                        return;
                    }
                }
                /** 交给子类对比获取 */
                if (onAnalysisResponse(call, response, json)) return;

                try {
                    // For JsonConvert the trimmed string read above is converted, because the
                    // response body was already consumed; other converters read the response
                    // itself.
                    T t = convertJson ? request.getConverter().convertResponse(bodyString) : request.getConverter().convertResponse(response);
                    Response<T> success = Response.success(false, t, call, response);
                    onSuccess(success);
                } catch (Throwable t) {
                    Response<T> error = Response.error(false, call, response, t);
                    onError(error);
                }
            }
        });
    }

     
    /**
     * The error is always NET_ERROR; when JSON is given, errno and msg are copied into resultCode
     * and resultMsg. If msg is missing, resultCode stays set and the error is still delivered.
     */
    private void responseError(okhttp3.Call call, okhttp3.Response response, JSONObject json) {
        Response<T> error = Response.error(false, call, response, HttpException.NET_ERROR());
        if (json != null) {
            try {
                error.resultCode = json.getString("errno");
                error.resultMsg = json.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        onError(error);
    }

     
    /**
     * Hook called on the async path after the status and errno checks and before conversion;
     * returning true means the subclass took over and no success or error is sent from here.
     */
    abstract boolean onAnalysisResponse(final okhttp3.Call call, final okhttp3.Response response, JSONObject json);

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public void cancel() {
        // The flag is set first so prepareRawCall and the retry paths also cancel any call built
        // later.
        canceled = true;
        if (rawCall != null) rawCall.cancel();
    }

    @Override
    public boolean isCanceled() {
        // The volatile flag answers without locking; otherwise the raw call's own state is checked
        // under the lock used by prepareRawCall.
        if (canceled) return true;

        synchronized (this) {
            return rawCall != null && rawCall.isCanceled();
        }
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public Call<T> clone() {
        // Builds a fresh, unexecuted call for the same request and thread mode; the retry count,
        // cancel flag and callback are not carried over.
        return new CallImpl<>(request, notBackMainLoop);
    }

}
