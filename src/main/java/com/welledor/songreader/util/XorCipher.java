/*
 * Turns text into a hex string and back with a repeating-key XOR: encrypt XORs the UTF-8 bytes
 * with the key's UTF-8 bytes and writes two lowercase hex digits per byte, decrypt parses the
 * pairs back and applies the same XOR, which undoes itself.
 */
package com.welledor.songreader.util;

import java.nio.charset.StandardCharsets;

/**
 * Xor of the UTF-8 bytes of a text with a key, stored as hex digits.
 */
public class XorCipher {

    public static String encrypt(String text, String key) {
        byte[] data = xor(text.getBytes(StandardCharsets.UTF_8), key);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // The mask drops the sign bits the shift copies in: byte 0xA5 is negative in Java, yet
            // (b >> 4) & 0xF is 10 and b & 0xF is 5, giving "a5".
            hex.append(Character.forDigit((b >> 4) & 0xF, 16));
            hex.append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    public static String decrypt(String text, String key) {
        // Two characters per byte; an odd trailing character is ignored.
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            data[i] = (byte) ((high << 4) | (low & 0xF));
        }
        return new String(xor(data, key), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            // The data array is changed in place and returned; both callers pass a freshly made
            // array. Index i % keyBytes.length repeats the key over data longer than it.
            data[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return data;
    }
}
