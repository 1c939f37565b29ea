package com.jalrino.talk.ui.tool.util;

import java.security.SecureRandom;

/**
 * Random helpers for request uniqueness values.
 */
public class RandomUtils {

    private static final SecureRandom random = new SecureRandom();

    /** A string of n random decimal digits (leading zeros kept). */
    public static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder(Math.max(n, 0));
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
