/*
 * Static checks on profile input: whether text has visible content within a length limit, and
 * which state-code transitions are permitted.
 */
package com.jalrino.talk.ui.avatar;

/** Contains pure profile-input rules. */
public final class InputValidator {
    public static final int MAX_LENGTH = 150;

    private InputValidator() {}

    /** Requires visible text and rejects spaces-only or oversized input. */
    public static boolean hasVisibleText(String value) {
        // Null is rejected, and length counts UTF-16 units, so 150 units pass and 151 fail.
        if (value == null || value.length() > MAX_LENGTH) return false;
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            // A character counts as visible only if it is neither Java whitespace nor a Unicode
            // space char; a string of only no-break spaces therefore returns false.
            if (!Character.isWhitespace(character) && !Character.isSpaceChar(character)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the pair of state codes is an accepted combination.
     *
     * @param currentState current state code.
     * @param targetState requested state code.
     * @return true when the target state is allowed.
     */
    public static boolean isValidState(String currentState, String targetState) {
        // From "1", any of "1" to "4" is allowed, including staying at "1"; "2" and "3" may only
        // go to "0"; every other current state, null included, allows nothing.
        if ("1".equals(currentState)) {
            return "1".equals(targetState) || "2".equals(targetState)
                    || "3".equals(targetState) || "4".equals(targetState);
        }
        if ("2".equals(currentState) || "3".equals(currentState)) {
            return "0".equals(targetState);
        }
        return false;
    }
}
