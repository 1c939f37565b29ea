/*
 * Tracks at most one pending request by key and sequence number. begin starts it, acknowledge or
 * confirm ends it only for the current pair, and reset voids it.
 */
package com.jalrino.talk.ui.sharing;

public final class RequestToken {
    private long sequence;
    private String pendingKey;
    private String confirmedKey;
    private boolean active;

    /**
     * Both must match, so replies for a superseded or reset request are ignored.
     */
    private boolean isPending(long value, String token) {
        return active && value == sequence && pendingKey != null && pendingKey.equals(token);
    }

    public synchronized long begin(String token) {
        // Returns -1 for a repeat of the active key; token must not be null.
        if (active && token.equals(pendingKey)) return -1L;
        pendingKey = token;
        confirmedKey = null;
        active = true;
        // E.g. begin("a") returns 1, then begin("b") returns 2, so acknowledge(1, "a") fails.
        return ++sequence;
    }

    public synchronized boolean acknowledge(long value, String token) {
        if (!isPending(value, token)) return false;
        active = false;
        confirmedKey = null;
        return true;
    }

    public synchronized boolean isConfirmed(String token) {
        return token != null && token.equals(confirmedKey);
    }

    public synchronized boolean confirm(long value, String token) {
        if (!isPending(value, token)) return false;
        active = false;
        // Unlike acknowledge, this keeps the key, so isConfirmed holds until the next begin or
        // reset.
        confirmedKey = pendingKey;
        return true;
    }

    public synchronized void reset() {
        // Bumping the sequence voids any value already handed out.
        sequence++;
        active = false;
        confirmedKey = null;
        pendingKey = null;
    }
}
