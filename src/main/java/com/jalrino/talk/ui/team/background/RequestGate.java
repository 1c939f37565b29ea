/*
 * Issues at most one outstanding token at a time. release frees the gate for another issue, while
 * acknowledge or close end it for good, after which issue returns 0. Each method that changes
 * state is synchronized on the instance. Two static helpers check text for visible characters and
 * accept a status value.
 */
package com.jalrino.talk.ui.team.background;

/**
 * Token-checked request gate. Only one request may be pending, and an
 * acknowledgement permanently closes the gate.
 */
public final class RequestGate {
    private long token;
    private boolean pending;
    private boolean acked;
    private boolean closed;

    private boolean isCurrent(long value) {
        return value > 0 && value == token && pending && !closed && !acked;
    }

    /**
     * Returns 0 when refused; issued tokens start at 1, and 0 never passes isCurrent.
     */
    public synchronized long issue() {
        if (pending || acked || closed) {
            return 0;
        }
        pending = true;
        return ++token;
    }

    public synchronized boolean acknowledge(long value) {
        if (!isCurrent(value)) {
            return false;
        }
        pending = false;
        acked = true;
        return true;
    }

    public synchronized boolean release(long value) {
        if (!isCurrent(value)) {
            return false;
        }
        pending = false;
        return true;
    }

    /**
     * Clearing pending makes the outstanding token fail isCurrent, so a later acknowledge or
     * release returns false.
     */
    public synchronized void close() {
        closed = true;
        pending = false;
    }

    public static boolean hasVisibleText(String value) {
        // Strings over 300 chars are rejected before any scan. Otherwise one character that is
        // neither whitespace nor a space char is enough, so " a " passes while a string of only
        // no-break spaces does not.
        if (value == null || value.length() > 300) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            if (!Character.isWhitespace(character)
                    && !Character.isSpaceChar(character)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isStatusOk(Integer status) {
        // Null is accepted along with 1 and 2; the null check runs first, so the unboxing
        // comparisons never see null.
        return status == null || status == 1
                || status == 2;
    }
}
