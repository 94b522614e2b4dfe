package com.ys.soul.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.ResponseBody;

/**
 * The reply's body decoded as an image; null when it is not one.
 */
public class BitmapCallback extends AbsCallback<Bitmap> {

    @Override
    public Bitmap convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        try {
            // decodeStream gives null for bytes that are not an image.
            return BitmapFactory.decodeStream(body.byteStream());
        } finally {
            // Closed even when decoding throws, which frees the connection.
            body.close();
        }
    }
}
