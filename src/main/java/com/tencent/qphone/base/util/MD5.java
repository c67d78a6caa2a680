/*
 * Computes MD5 digests of raw bytes or of a string's UTF-8 bytes, and formats a digest as hex.
 */
package com.tencent.qphone.base.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static byte[] toMD5Byte(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is rethrown unchecked
            // instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] toMD5Byte(String text) {
        return toMD5Byte(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Upper-case hex of the string's MD5. */
    public static String toMD5(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : toMD5Byte(text)) {
            // Masking gives an int from 0 to 255, so byte -1 prints as FF rather than FFFFFFFF; a
            // 16-byte digest yields 32 characters.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
