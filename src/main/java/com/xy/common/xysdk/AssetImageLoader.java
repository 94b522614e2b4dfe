/*
 * Loads images from the app's assets, always under the prefix in assetDir, as either a Bitmap or a
 * BitmapDrawable. Two methods delegate to ViewStyles.loadAssetBitmap, and the third opens and
 * decodes the stream itself.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.xy.common.xysdk.util.ViewStyles;

import java.io.IOException;
import java.io.InputStream;

public class AssetImageLoader {
    /**
     * A public mutable prefix; changing it redirects every later load from all three methods.
     */
    public static String assetDir = "xy3default/";
    public static Bitmap loadBitmap(Context ctx, String assetPath){
        return ViewStyles.loadAssetBitmap(ctx,assetDir + assetPath);
    }
    public static Drawable loadDrawable(Context ctx, String assetPath){
        return new BitmapDrawable(ctx.getResources(), ViewStyles.loadAssetBitmap(ctx,assetDir + assetPath));
    }
    /**
     * Returns null when the asset cannot be opened or decoded; errors are printed and not thrown.
     */
    public static Bitmap loadBitmapFromAssets(Context context  , String fileName) {
        AssetManager am = null;
        InputStream is = null;
        Bitmap image = null;
        am = context.getResources().getAssets();
        try {
            is = am.open(assetDir  + fileName);
            image = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return image;
    }
}
