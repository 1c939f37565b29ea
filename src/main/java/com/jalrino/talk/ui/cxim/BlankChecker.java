package com.jalrino.talk.ui.cxim;

/** Pure validation helpers that can be tested without Android framework collaborators. */
public final class BlankChecker {
    private BlankChecker() {}

    /**
     * Blank means only characters that String.trim removes, up to U+0020.
     */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
