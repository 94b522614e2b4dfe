/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, producing and accepting
 * Base64 text. Both methods build the key and the IV the same way: a 16-character input is used as
 * is, and an input of any other length is replaced by characters 8 through 23 of HashUtils.hash of
 * it. Decrypting therefore needs the same key and IV seed that were used to encrypt. encrypt
 * returns null for a null key and lets other failures throw, while decrypt turns every failure
 * into a null result.
 */
package com.xy.common.xysdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密
 */

public class AesCipher {
    /**

     * AES加密

     * @param content
     *            需要被加密的字符串

     * @param encryptKey
     *            加密需要的KEY

     * @return 加密后的字符串

     * @throws Exception

     */

    public static String encrypt(String content, String encryptKey,String ivSeed) throws Exception {

        String ivText = "";
        String keyText;
        if (encryptKey == null) {

            System.out.print("Key\u4e3a\u7a7anull");

            return null;

        }

        // 判断Key是否为16位
        if (encryptKey.length() != 16) {
            // A key of any other length, say 5 characters, becomes the 16 characters at indexes 8
            // through 23 of its hash, so the hash output must be at least 24 characters long; AES
            // then gets a 128-bit key when those characters are single-byte.
            keyText = HashUtils.hash(encryptKey).substring(8,24);
        } else {
            keyText = encryptKey;
        }

        // Key bytes come from the platform default charset here, while decrypt encodes the key as
        // ASCII; the two give the same bytes only for ASCII keys.
        byte[] raw = keyText.getBytes();

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

        // "算法/模式/补码方式"

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // The IV seed follows the same 16-character rule as the key, because CBC needs exactly 16
        // IV bytes; a null seed throws here.
        if (ivSeed.length() != 16) {
            ivText = HashUtils.hash(ivSeed).substring(8,24);
        } else {
            ivText = ivSeed;
        }

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(ivText.getBytes()));

        // Plaintext bytes use the default charset, and padding grows them to the next multiple of
        // 16 before Base64 encoding, so 20 bytes become 32.
        byte[] encrypted = cipher.doFinal(content.getBytes());

        return Base64.encode(encrypted);

    }

    /**

     * 解密

     *

     * @param content
     *
     *            待解密内容

     * @param encryptKey
     *
     *            解密密钥

     * @return 解密后的字符串

     * @throws Exception
     *
     */

    public static String decrypt(String content, String encryptKey, String ivSeed) throws Exception {

        try {

            if (encryptKey == null) {

                System.out.print("Key\u4e3a\u7a7anull");

                return null;

            }

            String keyText;
            String ivText;
            // 判断Key是否为16位
            if (encryptKey.length() != 16) {
                keyText = HashUtils.hash(encryptKey).substring(8,24);
            } else {
                keyText = encryptKey;
            }

            // Keys with non-ASCII characters do not map one byte per character in this charset, so
            // such a key must go through the hashing branch to be usable.
            byte[] raw = keyText.getBytes("ASCII");

            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

            // "算法/模式/补码方式"

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");


            if (ivSeed.length() != 16) {
                ivText = HashUtils.hash(ivSeed).substring(8,24);
            } else {
                ivText = ivSeed;
            }

            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivText.getBytes()));

            byte[] encrypted = Base64.decode(content);

            try {

                // A wrong key or IV, or damaged ciphertext, usually fails the padding check inside
                // doFinal and gives null here instead of an exception.
                byte[] original = cipher.doFinal(encrypted);

                return new String(original);

            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }

        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }

}
