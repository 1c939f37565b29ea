/*
 * Generates and checks random receipt strings of 43 URL-safe Base64 characters without padding,
 * built from 32 SecureRandom bytes.
 */
package com.jalrino.talk.ui.cancelaccount;

import java.security.SecureRandom;

public final class ReceiptTokens {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final SecureRandom RANDOM = new SecureRandom();

    private ReceiptTokens() {
    }

    public static String generateReceipt() {
        byte[] value = new byte[32];
        RANDOM.nextBytes(value);
        StringBuilder result = new StringBuilder(43);
        int buffer = 0;
        int bits = 0;
        for (byte item : value) {
            buffer = (buffer << 8) | (item & 0xff);
            bits += 8;
            while (bits >= 6) {
                bits -= 6;
                result.append(ALPHABET.charAt((buffer >>> bits) & 0x3f));
            }
        }
        // 256 bits give 42 full characters plus 4 leftover bits, which are shifted up with two
        // zero bits into the 43rd character.
        if (bits > 0) {
            result.append(ALPHABET.charAt((buffer << (6 - bits)) & 0x3f));
        }
        return result.toString();
    }

    public static boolean isValidReceipt(String value) {
        // Those two zero bits make the last character's alphabet index a multiple of 4, which is
        // required here.
        return value != null && value.matches("[A-Za-z0-9_-]{43}")
                && ALPHABET.indexOf(value.charAt(42)) % 4 == 0;
    }
}
