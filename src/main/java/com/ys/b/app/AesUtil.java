/*
 * Decrypts AES/CBC/PKCS5Padding ciphertext, given as text that HexUtil.toBytes turns into bytes,
 * and returns the plaintext, or null on any failure.
 */
package com.ys.b.app;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    public static String decrypt(String content, String password, String iv) {
        try {
            // A null password returns null here. A null iv throws at iv.length(), and the outer
            // catch returns null.
            if (password == null) {
                System.out.print("Key为空null");
                return null;
            }
            // A key or iv that is not exactly 16 characters is replaced by characters 8 to 23 of
            // its HashUtil.md5 result, so 16 characters are used.
            if (password.length() != 16) {
                password = HashUtil.md5(password).substring(8, 24);
            }
            SecretKeySpec key = new SecretKeySpec(password.getBytes("ASCII"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (iv.length() != 16) {
                iv = HashUtil.md5(iv).substring(8, 24);
            }

            IvParameterSpec ivParam = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, ivParam);
            byte[] byteContent = HexUtil.toBytes(content);
            byte[] result;
            try {
                result = cipher.doFinal(byteContent);
                // The plaintext bytes are decoded with the platform default charset.
                return new String(result);
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return null;
    }
}
