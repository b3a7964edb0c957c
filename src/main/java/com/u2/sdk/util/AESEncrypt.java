/*
 * Encrypts text with AES in CBC mode and PKCS5 padding, taking the key and IV as UTF-8 strings,
 * and returns the ciphertext as standard Base64.
 */
package com.u2.sdk.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okio.ByteString;

/**
 * AES/CBC/PKCS5Padding, Base64 output.
 */
public class AESEncrypt {

    /**
     * The key must encode to 16, 24 or 32 bytes and the IV to 16 bytes, or init throws.
     */
    public static String encrypt(String content, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        byte[] out = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        return ByteString.of(out).base64();
    }
}
