/*
 * Hashes text with MD5 over its UTF-8 bytes and returns 32 lower-case hex characters.
 */
package com.mp.shared.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes a password (or any text) as the lower-case hex of its MD5 digest, which is safe in a URL.
 */
public class PasswordEncoder {
    public static String encode(String text) {
        try {
            // A null text throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits and prints a negative byte as unsigned, for
                // example -1 as ff. The 16 digest bytes therefore always give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this case is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
