/*
 * Turns strings into Base64 AES ciphertext with one built-in key in ECB mode and back again, and
 * adds a URL-safe Base64 helper. ECB uses no IV, so equal plaintexts always give equal ciphertext,
 * and decrypt(encrypt(s)) returns s. Both directions return null for null input and for any crypto
 * or decoding failure instead of throwing.
 */
package com.u2.sdk.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okio.ByteString;

/**
 * 数据加解密: AES/ECB/PKCS5Padding with a fixed key, Base64 text. Deterministic, so an encrypted
 * key can be looked up again.
 */
public class Encrypt {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /**
     * AES needs this to encode to 16, 24 or 32 bytes.
     */
    private static final byte[] KEY = "u2sdk-local-key1".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String content) {
        if (content == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] out = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            // This is standard Base64 with padding, the form decrypt reads back.
            return ByteString.of(out).base64();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * null for null or undecryptable input.
     */
    public static String decrypt(String content) {
        if (content == null) {
            return null;
        }
        try {
            // trim drops surrounding whitespace such as a trailing newline. decodeBase64 returns
            // null for invalid text, and the NullPointerException that follows is caught below.
            byte[] in = ByteString.decodeBase64(content.trim()).toByteArray();
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // A wrong key or damaged data usually fails the padding check in doFinal, which is
            // then reported as null.
            return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the URL-safe alphabet ('-' and '_' in place of '+' and '/') and is not related to the
     * cipher above.
     */
    public static String base64UrlEncode(String content) {
        return ByteString.encodeUtf8(content).base64Url();
    }
}
