package com.jalrino.talk.ui.agent;

/** Counts up to {@code limit} and reports the step that reaches it. */
public final class SelectionCounter {
    private final int limit;
    private int count;

    public SelectionCounter(int limit) {
        if (limit < 1) throw new IllegalArgumentException("Empty selection");
        this.limit = limit;
    }

    public synchronized boolean incrementUntilLimit() {
        if (count >= limit) return false;
        return ++count == limit;
    }
}
