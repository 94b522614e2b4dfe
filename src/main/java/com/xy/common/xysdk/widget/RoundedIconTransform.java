/*
 * Gives an icon rounded corners. transform hands the source to roundBitmap, which draws it through
 * a clamped BitmapShader as a rounded rectangle onto a same-size ARGB_8888 bitmap, taken from the
 * pool or newly created. The radius is set once, from dp, in the constructor.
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

public class RoundedIconTransform extends BitmapTransformer {
    /**
     * This instance's corner radius in pixels.
     */
    private float radius = 0f;

    /** The float ball's icon: corners of half the 50 dp ball, so a ball-sized icon comes out round. */
    public RoundedIconTransform(Context context) {
        this(context, 25);
    }

    public RoundedIconTransform(Context context, int dp) {
        // This uses the system density, not the context's, so 25 dp at density 3.0 gives a 75 px
        // radius.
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

        // A pooled bitmap matching the source's size is reused when the pool returns one;
        // otherwise one is allocated.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // The shader maps source pixels one to one because the rect starts at 0,0 and matches the
        // source size.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return result;
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
