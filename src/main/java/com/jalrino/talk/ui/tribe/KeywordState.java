/*
 * Holds a trimmed search keyword and an enabled flag; updateKeyword reports whether the stored
 * keyword really changed.
 */
package com.jalrino.talk.ui.tribe;

public final class KeywordState {
    private String keyword = "";
    private boolean enabled;

    public boolean updateKeyword(String value) {
        // Null counts as empty, so null and "  " both normalize to "" and return false when the
        // keyword is already empty.
        String normalizedValue = value == null ? "" : value.trim();
        if (normalizedValue.equals(keyword)) {
            return false;
        }
        keyword = normalizedValue;
        return true;
    }

    public boolean isEnabledAndEmpty() {
        return enabled && keyword.isEmpty();
    }

    public String getKeyword() {
        return keyword;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
