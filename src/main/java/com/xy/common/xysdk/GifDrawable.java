package com.xy.common.xysdk;

import android.graphics.drawable.Drawable;

/** The decode type of an animated image. No load asks for it; a GIF loads as its first frame. */
public abstract class GifDrawable extends Drawable {
}
