/*
 * Helpers for mention text. One checks that a range is an '@' followed by no spaces or further
 * '@'. The other matches a query as a case-insensitive substring of a name or an id.
 */
package com.jalrino.talk.widget;

import java.util.Locale;

public final class MentionMatcher {
    private MentionMatcher() {
    }

    public static boolean isValidMentionRange(CharSequence text, int start, int end) {
        // Example: in "hi @bo x", range 3..6 ("@bo") is valid, while 3..7 includes the space and
        // fails.
        if (start < 0 || end <= start || end > text.length() || text.charAt(start) != '@') {
            return false;
        }
        for (int i = start + 1; i < end; i++) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch) || ch == '@') {
                return false;
            }
        }
        return true;
    }

    public static boolean matchesName(String displayName, String userId, String query) {
        // Locale.ROOT keeps lowercasing the same on every device; an empty query matches any
        // non-null name or id.
        String normalizedQuery = query.toLowerCase(Locale.ROOT);
        return displayName != null && displayName.toLowerCase(Locale.ROOT).contains(normalizedQuery)
                || userId != null && userId.toLowerCase(Locale.ROOT).contains(normalizedQuery);
    }
}
