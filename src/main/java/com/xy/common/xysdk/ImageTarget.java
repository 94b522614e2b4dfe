package com.xy.common.xysdk;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;

/** A target that only needs onResourceReady; it takes the image at its own size. */
public abstract class ImageTarget<Z> implements Target<Z> {
    /**
     * Set by the builder before the load starts, and set to null when a manager untracks the load.
     */
    private ImageRequest request;

    public ImageTarget() {
    }

    public abstract void onResourceReady(Z resource, Transition<? super Z> transition);

    /** Glide's form of the call; the loader always hands over its own Transition. */
    @Override
    public void onResourceReady(Z resource, com.bumptech.glide.request.transition.Transition<? super Z> transition) {
        onResourceReady(resource, (Transition<? super Z>) transition);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public void getSize(SizeReadyCallback callback) {
        // Asks for the image at its full size. ImageRequest itself never asks for a size.
        callback.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
    }

    @Override
    public void removeCallback(SizeReadyCallback callback) {
    }

    @Override
    public void setRequest(Request request) {
        // Only an ImageRequest may be set here. Any other Request type makes this cast throw.
        this.request = (ImageRequest) request;
    }

    @Override
    public ImageRequest getRequest() {
        return request;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
