/*
 * Writes debug and error logs, only when the public enabled flag is set, tagged with the calling
 * class, method and line.
 */
package com.xy.common.xysdk;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    /**
     * 统一控制日志输出的开关
     */

    public static boolean enabled = false;

    public static String tag = "";

    private static String callerTag() {
        // The fixed index 4 counts the frames above the real caller, so it only names the right
        // frame when this is reached through debug or error.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];

        String className = caller.getClassName();
        String tag = String.format("%s.%s(L:%d)",
                className.substring(className.lastIndexOf(".") + 1),
                caller.getMethodName(),
                caller.getLineNumber()
        );

        if (!TextUtils.isEmpty(Logger.tag)) {
            tag = Logger.tag + ":" + tag;
        }
        return tag;
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d(callerTag(), message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e(callerTag(), message);
        }
    }
}
