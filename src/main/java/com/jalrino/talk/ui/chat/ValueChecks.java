/*
 * Reports true for any value except the exact text "0", including null and "00".
 */
package com.jalrino.talk.ui.chat;

final class ValueChecks {
    static boolean isNotZero(String value) {
        return !"0".equals(value);
    }
}
