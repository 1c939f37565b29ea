/*
 * Joins a type and target into a key, e.g. 2 and "abc" give "2:abc", and compares keys
 * null-safely.
 */
package com.jalrino.talk.ui.sharing;

public final class KeyUtil {
    private KeyUtil() {}

    public static String buildKey(int type, String target) {
        return type + ":" + target;
    }

    public static boolean matchesKey(Object value, String expectedKey) {
        return expectedKey != null && expectedKey.equals(value);
    }
}
