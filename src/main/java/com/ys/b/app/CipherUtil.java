package com.ys.b.app;

/**
 * Opens the blacklist payload: hex AES ciphertext o, with the reply's t as the IV seed.
 */
public class CipherUtil {

    public static final String KEY = "YOUR_BLACKLIST_KEY";

    /**
     * The same KEY opens every payload; only the seed t changes per reply.
     */
    public static String decrypt(String o, String t) {
        return AesUtil.decrypt(o, KEY, t);
    }
}
