/*
 * Maps a raw status to 0, 1 or 4, with MISSING for null and INVALID for anything else, and treats
 * MISSING and 4 as final.
 */
package com.jalrino.talk.ui.personal.state;

public final class StateCodes {
    public static final int MISSING = -2;
    public static final int INVALID = -1;

    private StateCodes() {
    }

    public static int parseStatus(Object value) {
        if (value == null) {
            return MISSING;
        }
        if (!(value instanceof Number)) {
            return INVALID;
        }
        // The check is done on the double, so 1.0 maps to 1, while 1.5 or the string "1" is
        // INVALID.
        double number = ((Number) value).doubleValue();
        if (number == 0 || number == 1 || number == 4) {
            return (int) number;
        }
        return INVALID;
    }

    public static boolean isFinal(int code) {
        return code == MISSING || code == 4;
    }
}
