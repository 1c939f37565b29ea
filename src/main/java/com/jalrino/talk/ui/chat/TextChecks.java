/*
 * True only for a non-null string that still has a character left after trim().
 */
package com.jalrino.talk.ui.chat;

public final class TextChecks {
    private TextChecks() {}

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
