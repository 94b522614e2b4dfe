package com.xy.common.xysdk.util;

import com.ys.b.app.HashUtil;

public class HashUtils {

    /**
     * MD5 as 32 lowercase hex digits, the same digest the blacklist library uses.
     */
    public static String hash(String text) {
        // Null or empty input gets whatever HashUtil.md5 does with it.
        return HashUtil.md5(text);
    }
}
