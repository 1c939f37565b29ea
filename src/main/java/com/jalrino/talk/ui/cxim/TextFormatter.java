package com.jalrino.talk.ui.cxim;

import java.util.List;

/** Formats user-provided text without renderer side effects. */
public final class TextFormatter {
    private TextFormatter() {}

    /** Joins trimmed names in order and limits the result by UTF-16 code units. */
    public static String joinNames(List<String> names) {
        StringBuilder result = new StringBuilder();
        for (String name : names) {
            // Null and blank names are skipped and add no separator.
            if (name == null || name.trim().isEmpty()) continue;
            if (result.length() > 0) result.append('\u3001');
            result.append(name.trim());
        }
        int end = Math.min(20, result.length());
        // Cutting right after a high surrogate would leave half a pair, so the cut moves back one:
        // 19 letters followed by an emoji give 19 units.
        if (end > 0 && Character.isHighSurrogate(result.charAt(end - 1))) end--;
        return result.substring(0, end);
    }

    /** Returns a trimmed copy only when the trimmed text differs from current input. */
    public static String trimIfChanged(String current, String typed) {
        String normalized = typed == null ? "" : typed.trim();
        // "" means either no change or blank input.
        return normalized.equals(current) ? "" : normalized;
    }
}
