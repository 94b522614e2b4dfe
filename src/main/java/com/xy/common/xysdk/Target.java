package com.xy.common.xysdk;

/** Where a load's resource goes; Glide's TargetTracker tracks it through ImageRequestManager. */
public interface Target<R> extends com.bumptech.glide.request.target.Target<R> {
    /**
     * Narrows the return type, so callers get an ImageRequest without a cast.
     */
    @Override
    ImageRequest getRequest();
}
