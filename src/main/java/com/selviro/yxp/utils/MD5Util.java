/*
 * Reads the file in 8 KB chunks into one MD5 digest.
 */
package com.selviro.yxp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Util {

    /**
     * Lower-case hex MD5 of the file's bytes; "" when it can't be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // BigInteger(1, ..) treats the digest as positive, and %032x keeps leading zeros, so a
            // digest starting with byte 0x0a begins with "0a".
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            // Any failure, such as a missing file, gives ""; try-with-resources still closes the
            // stream.
            return "";
        }
    }
}
