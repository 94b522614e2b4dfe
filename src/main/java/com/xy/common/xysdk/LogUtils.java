/*
 * Static helpers that write to the Android log, with verbose output gated by a public flag.
 */
package com.xy.common.xysdk;

import android.util.Log;

public class LogUtils {
    /**
     * 是否显示 verbose 日志消息
     */
    public static boolean isVerboseLogging = false;

    public static void logVerbose(String tag,String msg) {
        if (isVerboseLogging) {
            String msgLog  = "verbose/" + tag;
            // Concatenating with "" turns a null message into the text "null".
            Log.v(msgLog, "" + msg);
        }
    }

    public static void logDebug(String tag,String msg) {
        Log.d(tag, "" + msg);
    }

    public static void logError(String tag,String msg) {
        Log.e(tag, "" + msg);
    }
}
