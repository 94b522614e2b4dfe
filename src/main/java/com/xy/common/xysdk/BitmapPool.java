package com.xy.common.xysdk;

import android.graphics.Bitmap;

/** Hands out bitmaps to transforms. It keeps none for reuse, so each one is new. */
public class BitmapPool {
    /**
     * The caller owns the returned bitmap; this class keeps no reference to it.
     */
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
