/*
 * A synchronized gate that admits one holder at a time. After close, tryAcquire always fails and
 * release does nothing.
 */
package com.jalrino.talk.ui.sharing;

public final class OneShotGate {
    private boolean busy;
    private boolean closed;

    public synchronized boolean tryAcquire() {
        if (busy || closed) return false;
        busy = true;
        return true;
    }

    public synchronized void release() {
        if (!closed) busy = false;
    }

    public synchronized void close() {
        closed = true;
        busy = false;
    }
}
