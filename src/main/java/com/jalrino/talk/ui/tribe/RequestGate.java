/*
 * Hands out numbered tokens so only the latest in-flight request may consume, complete or cancel
 * it; cancel and close are permanent, after which begin returns 0.
 */
package com.jalrino.talk.ui.tribe;

public final class RequestGate {
    private long counter;
    private boolean active;
    private boolean cancelled;
    private boolean consumed;
    private boolean closed;

    public synchronized long begin() {
        if (active || cancelled || closed) {
            return 0L;
        }
        active = true;
        consumed = false;
        // Example: begin gives 1; tryConsume(1) is true, then false; tryComplete(1) lets the next
        // begin give 2, after which token 1 is never current.
        return ++counter;
    }

    public synchronized boolean isCurrent(long token) {
        return token > 0L && token == counter && active && !closed && !cancelled;
    }

    public synchronized boolean tryConsume(long token) {
        if (!isCurrent(token) || consumed) {
            return false;
        }
        consumed = true;
        return true;
    }

    public synchronized boolean tryCancel(long token) {
        if (!isCurrent(token)) {
            return false;
        }
        active = false;
        cancelled = true;
        return true;
    }

    public synchronized void close() {
        closed = true;
        active = false;
    }

    public synchronized boolean tryComplete(long token) {
        if (!isCurrent(token)) {
            return false;
        }
        active = false;
        return true;
    }
}
