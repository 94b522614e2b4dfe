/*
 * Captures the current window as a bitmap and saves bitmaps as JPEG files. captureScreen renders
 * the activity's decor view through its drawing cache. saveBitmap writes into an "xyyou" folder at
 * the external storage root and asks the media scanner to index the new file.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotUtils {  
    public static Bitmap captureScreen(Activity activity) {  
        // 获取屏幕截图  
        View decorview = activity.getWindow().getDecorView();  
        // The cache must be enabled and built before getDrawingCache returns pixels.
        decorview.setDrawingCacheEnabled(true);  
        decorview.buildDrawingCache();  
        Bitmap bmp = decorview.getDrawingCache();// 获取屏幕截图  

        // The drawing cache can be null, for example for a view not yet laid out, and then null is
        // returned; otherwise the bitmap is cut to the view's measured size.
        if (null != bmp) {  
            bmp = Bitmap.createBitmap(bmp, 0, 0, decorview.getMeasuredWidth(),  
                    decorview.getMeasuredHeight());  
        }  
        // 释放资源  
        decorview.setDrawingCacheEnabled(false);  
        decorview.destroyDrawingCache();  
        return bmp;  
    }  
  
    public static boolean saveBitmap(Context context, Bitmap bitmap) {  
    	String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"xyyou";

    	File dir = new File(savePath);
    	if(!dir.exists()){
    		// mkdir creates only this last folder, so the storage root must already exist.
    		dir.mkdir();
    	}

        // File names differ by the millisecond time of the call.
        String fileName = "xyyou" + System.currentTimeMillis() + ".jpg";  
        File filePic = new File(dir, fileName);  

        try {  
            FileOutputStream fos = new FileOutputStream(filePic);  
            // JPEG quality is 60 of 100; this boolean becomes the method's result once the file is
            // closed and announced.
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();  
            fos.close();  
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(filePic)));
            return result;
        } catch (Exception e) {  
            e.printStackTrace();
        }  
        return false;  
    }  
  
}
