/*
 * Tracks one request through a sequence number. start hands out a new token, and complete or
 * completeWithCode accept only the latest token while it is in flight. reset bumps the sequence so
 * that tokens already given out stop matching. The last accepted value stays in result across
 * later starts and resets.
 */
package com.jalrino.talk.ui.team.background;

/**
 * Token-checked request state. Only the in-flight request may complete, and a
 * reset returns to the idle state.
 */
public final class PendingRequest {
    private static final int EMPTY_RESULT_CODE = 100021;

    private long seq;
    private boolean inFlight;
    private boolean completed;
    private String result = "";

    public long start() {
        inFlight = true;
        completed = false;
        return ++seq;
    }

    public void reset() {
        seq++;
        inFlight = false;
        completed = false;
    }

    public String getResult() {
        return result;
    }

    public boolean hasResult() {
        return completed;
    }

    public boolean isInFlight() {
        return inFlight;
    }

    public boolean complete(long token, String value) {
        if (!isActive(token)) {
            return false;
        }
        inFlight = false;
        completed = true;
        result = value == null ? "" : value;
        return true;
    }

    /**
     * The code held in EMPTY_RESULT_CODE counts as an empty result. Any other code ends the
     * request with hasResult false and the earlier result string untouched, yet still returns
     * true.
     */
    public boolean completeWithCode(long token, int code) {
        if (!isActive(token)) {
            return false;
        }
        if (code == EMPTY_RESULT_CODE) {
            return complete(token, "");
        }
        inFlight = false;
        completed = false;
        return true;
    }

    public boolean isDone(boolean fragmentAlive) {
        return fragmentAlive && completed && !inFlight;
    }

    public boolean isActive(long token) {
        // Tokens start at 1, so 0 or a negative value never matches. Example: start returns 3,
        // then reset makes seq 4, and token 3 is refused.
        return token > 0 && token == seq && inFlight;
    }
}
