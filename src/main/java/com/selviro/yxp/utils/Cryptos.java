/*
 * Both directions use one AES/CBC/PKCS5Padding cipher, made fresh on each call and keyed by the
 * raw key bytes and the given IV, so decrypting needs the same key and IV that encryption used.
 */
package com.selviro.yxp.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptos {

    public static byte[] aesEncrypt(byte[] data, byte[] key, byte[] iv) throws GeneralSecurityException {
        return aes(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] aesDecrypt(byte[] data, byte[] key, byte[] iv) throws GeneralSecurityException {
        return aes(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must be 16, 24 or 32 bytes and the IV 16 bytes; otherwise init throws a
        // GeneralSecurityException subclass.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // Padding rounds the output up to the next multiple of 16, so 20 bytes in gives 32 bytes
        // out, and 16 bytes in also gives 32.
        return cipher.doFinal(data);
    }
}
