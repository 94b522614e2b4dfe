/*
 * Rounds the corners of a bitmap for the BitmapTransformer pipeline. transform passes the source
 * to roundBitmap, which paints it as a rounded rectangle through a clamped BitmapShader into a
 * same-size ARGB_8888 bitmap, taken from the pool when one is available. The radius is fixed at
 * construction.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.xy.common.xysdk.BitmapPool;
import com.xy.common.xysdk.BitmapTransformer;

import java.security.MessageDigest;

public class RoundedCornersTransform extends BitmapTransformer {
    /**
     * This instance's corner radius in pixels.
     */
    private float radius = 0f;

    public RoundedCornersTransform(Context context, int dp) {
        // dp are turned into pixels with the system display density, so 8 dp at density 2.0 gives
        // 16 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;

    }
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        // The pool is asked for a bitmap of the source's own size; a new one is made only when the
        // pool returns none.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return result;
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
