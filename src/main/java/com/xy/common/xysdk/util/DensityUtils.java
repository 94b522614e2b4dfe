/*
 * Converts dp to pixels, caching the display density on first use.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
 */
public class DensityUtils {
    static float density;

    /**
     * dp to px
     */
    public static int dpToPx(Context context, float dp) {
        if (density == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
        }
        // Adding 0.5 rounds positive values to nearest: 10 dp at density 2.75 gives 27.5 + 0.5,
        // cast to 28.
        return (int) (dp * density + 0.5f);
    }

    static int cachedWidth;
    static int cachedHeight;

}
