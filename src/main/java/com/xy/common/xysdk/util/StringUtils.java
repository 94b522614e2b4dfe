package com.xy.common.xysdk.util;

/**
 * The SDK's shared state and string helpers.
 */
public class StringUtils {

    public static String appid = "", aid = "", bdVid = "", desginId = "";

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
