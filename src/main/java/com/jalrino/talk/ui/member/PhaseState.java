/*
 * Holds per-phase UI state: the current phase, an enabled flag, a message with a 60-second expiry,
 * and a busy flag guarded by a generation counter so that only the latest operation can clear it.
 */
package com.jalrino.talk.ui.member;

public final class PhaseState {
    public String phase = "";
    public boolean enabled;
    public boolean busy;
    public long expiresAt;
    public String message = "";
    private long generation;

    public void setEnabled(boolean value) {
        if (enabled != value) {
            enabled = value;
            // Changing enabled or phase bumps the generation, so an operation started earlier can
            // no longer release busy.
            resetPending();
        }
    }

    public void setPhase(String value) {
        if (!phase.equals(value)) {
            phase = value;
            message = "";
            expiresAt = 0L;
            resetPending();
        }
    }

    public void setMessage(String value, long now) {
        message = value;
        expiresAt = now + 60000L;
    }

    public int secondsLeft(long now) {
        // Rounds up to whole seconds and never goes below 0: 1500 ms left gives 2, and 0 or less
        // gives 0.
        return (int) Math.max(0, (expiresAt - now + 999) / 1000);
    }

    /**
     * Returns -1 while busy; otherwise returns a token the caller must pass to releaseIfCurrent.
     */
    public long acquire() {
        if (busy) {
            return -1L;
        }
        busy = true;
        return ++generation;
    }

    public boolean isCurrent(long token) {
        return token == generation;
    }

    public void releaseIfCurrent(long token) {
        if (isCurrent(token)) {
            busy = false;
        }
    }

    private void resetPending() {
        busy = false;
        generation++;
    }
}
