/*
 * Log helpers that write under the tag "XYSDK" only while the static enabled flag is true. The
 * flag starts false, so nothing is logged until a caller sets it.
 */
package com.xy.common.xysdk.util;

import android.util.Log;

public class Logger {
    public static boolean enabled;

    public static void logInfo(String content) {
        if(enabled) {
            Log.i("XYSDK", content);
        }
    }

    public static void logDebug(String content) {
        if(enabled) {
            Log.d("XYSDK", content);
        }

    }

    public static void logError(String content) {
        if(enabled) {
            Log.e("XYSDK", content);
        }
    }
}
