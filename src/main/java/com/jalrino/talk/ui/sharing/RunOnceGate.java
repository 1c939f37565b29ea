/*
 * Admits one caller at a time; after finish, tryBegin always fails.
 */
package com.jalrino.talk.ui.sharing;

public final class RunOnceGate {
    private boolean running;
    private boolean finished;

    public synchronized boolean tryBegin() {
        if (running || finished) return false;
        running = true;
        return true;
    }

    public synchronized void release() {
        // After finish, release does nothing, so finished stays final.
        if (!finished) running = false;
    }

    public synchronized void finish() {
        finished = true;
        running = false;
    }
}
