/*
 * Holds process-wide SDK state in static fields (log level, enabled flag, Context, label) with no
 * logic.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

/**
 * 辅助类
 *
 */

public class SdkGlobals {

    /**
     * 日志打印
     */
    public static int logLevel = 1;

    /**
     * 是否启用
     */
    public static boolean enabled;

    private static boolean initialized = false;

    public static Context context;

    public static String label = "";


}
