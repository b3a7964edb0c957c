/*
 * Hashes strings or raw bytes with MD5 and writes the 16-byte digest as lowercase hex.
 */
package com.u2.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * 32 lowercase hex characters.
     */
    public static String md5(String str) {
        // str must not be null. It is hashed as its UTF-8 bytes.
        return md5Bytes(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Package-private, so only classes in com.u2.sdk.util can hash raw bytes through it.
     */
    static String md5Bytes(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift keeps the sign bits of negative bytes out. 0xAB gives 'a'
            // then 'b', so each byte yields exactly two characters and leading zeros are kept.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
