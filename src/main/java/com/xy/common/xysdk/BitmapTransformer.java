package com.xy.common.xysdk;

import android.graphics.Bitmap;

import java.security.MessageDigest;

/** Changes a loaded bitmap before it is shown, e.g. rounds its corners. */
public abstract class BitmapTransformer {

    /** outWidth and outHeight are the size wanted; loads here keep the image's own size. */
    protected abstract Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    /** Adds what sets this transform apart to a cache key. */
    public abstract void updateDiskCacheKey(MessageDigest messageDigest);
}
