/*
 * Joins trimmed non-blank names with '、' into a label of at most 20 chars, and reduces an edited
 * draft to its trimmed value, or "" when it is unchanged.
 */
package com.jalrino.talk.ui.chat;

import java.util.List;

public final class NameTextUtils {
    private NameTextUtils() {}

    public static String joinNames(List<String> names) {
        StringBuilder value = new StringBuilder();
        for (String name : names) {
            if (name == null || name.trim().isEmpty()) continue;
            if (value.length() > 0) value.append('、');
            value.append(name.trim());
        }
        // Cap at 20 chars without splitting a surrogate pair
        int end = Math.min(20, value.length());
        // If index 19 holds a high surrogate, the cut moves to 19 so the pair stays whole.
        if (end > 0 && Character.isHighSurrogate(value.charAt(end - 1))) end--;
        return value.substring(0, end);
    }

    public static String trimIfChanged(String current, String draft) {
        String value = draft == null ? "" : draft.trim();
        // Returns "" both for an unchanged draft and for a blank or null one.
        return value.equals(current) ? "" : value;
    }
}
