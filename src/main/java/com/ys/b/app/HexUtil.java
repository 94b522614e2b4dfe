package com.ys.b.app;

public class HexUtil {

    /**
     * Two hex digits (either case) per byte.
     */
    public static byte[] toBytes(String hex) {
        // An odd length drops the last digit; a pair that is not hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps pairs above 7f as negative bytes, e.g. "ff" becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
