package com.ys.soul.callback;

import com.ys.soul.model.Progress;
import com.ys.soul.model.Response;
import com.ys.soul.request.base.Request;

/**
 * Does nothing on each event, so a caller overrides only what it needs (mostly onSuccess). An
 * error's cause is printed.
 */
public abstract class AbsCallback<T> extends Callback<T> {

    /**
     * Every event does nothing by default; subclasses still supply convertResponse.
     */
    @Override
    public void onStart(Request<T, ? extends Request> request) {
    }

    @Override
    public void onSuccess(Response<T> response) {
    }

    @Override
    public void onError(Response<T> response) {
        // Guarded because an error Response can be built with a null cause.
        if (response.getException() != null) response.getException().printStackTrace();
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void downloadProgress(Progress progress) {
    }

    @Override
    public void uploadProgress(Progress progress) {
    }
}
