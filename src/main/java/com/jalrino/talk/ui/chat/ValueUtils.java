/*
 * Small helpers for comparing, choosing and range-checking values that tolerate null strings.
 */
package com.jalrino.talk.ui.chat;

public final class ValueUtils {
    private ValueUtils() {}
    public static boolean equalsIfEnabled(String lhs, String rhs, boolean enabled) {
        return enabled && lhs != null && lhs.equals(rhs);
    }

    public static String orDefault(boolean useValue, String value, String fallback) {
        String result = useValue ? value : fallback;
        return result == null ? "" : result;
    }

    /**
     * Checks a non-empty half-open span: start 2, end 5, length 5 passes, and end equal to start
     * fails.
     */
    public static boolean isInRange(int start, int end, int length) {
        return start >= 0 && end > start && end <= length;
    }
}
