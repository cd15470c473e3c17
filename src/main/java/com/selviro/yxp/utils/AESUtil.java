/*
 * Encrypts and decrypts strings carried as Base64 text, with the cipher work done by Cryptos and a
 * key given in Base64. encryption Base64-encodes the plaintext, encrypts those bytes and
 * Base64-encodes the result, and decryption undoes the same layers in reverse order.
 */
package com.selviro.yxp.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class AESUtil {

    private static Charset CHARSET = Charset.forName("UTF-8");
    private static String AES_MODE = "AES/CBC/PKCS5Padding";

    /**
     * 解密
     *
     * @param content 需要解密的内容
     */

    public static String decryption(String content, String key) {
        try {
            // Newlines are removed first, so wrapped Base64 input decodes the same as a single
            // line.
            byte[] encryptContent = Base64.decode(content.replace("\n", "").getBytes(), Base64.DEFAULT);
            byte[] keyb = Base64.decode(key.getBytes(), Base64.DEFAULT);

            byte[] decryptResult = Cryptos.aesDecrypt(encryptContent, keyb, keyb);
            // The decrypted bytes are still Base64 text from the inner layer that encryption adds,
            // so they are decoded once more before the UTF-8 conversion.
            return new String(Base64.decode(decryptResult, Base64.DEFAULT), CHARSET);
        } catch (Exception e) {
            // Any failure, such as malformed Base64 or a wrong key, returns the literal "-1", so
            // callers must check for it.
            return "-1";
        }

    }

    /**
     * 加密
     *
     * @param content 需要加密的内容
     * @param key     加密密码
     */
    public static String encryption(String content, String key) {
        try {
            byte[] encryptContent = Base64.encode(content.getBytes(), Base64.NO_WRAP);
            byte[] keyb = Base64.decode(key.getBytes(), Base64.NO_WRAP);
            byte[] encryptResult = Cryptos.aesEncrypt(encryptContent, keyb, keyb);
            return Base64.encodeToString(encryptResult, Base64.NO_WRAP);
        } catch (Exception e) {
            return e.getMessage();
        }
    }

}
