package com.jalrino.talk.ui.tribe;

/**
 * Numbers the submissions of one form (join application, tribe creation) so only the newest
 * one's result is applied. begin hands out a new id and makes every earlier id stale; after
 * cancel it hands out 0, which callers take as "do not start". reset makes the ids handed out so
 * far stale without closing the tracker. consume accepts a current id once.
 */
public final class RequestTracker {
    private long counter;
    private long consumed;
    private boolean cancelled;

    public synchronized long begin() {
        if (cancelled) {
            return 0L;
        }
        return ++counter;
    }

    public synchronized boolean isCurrent(long id) {
        return id > 0L && id == counter && !cancelled;
    }

    public synchronized boolean isLatest(long id) {
        return isCurrent(id);
    }

    /** True the first time it is called with the current id. */
    public synchronized boolean consume(long id) {
        if (!isCurrent(id) || consumed == id) {
            return false;
        }
        consumed = id;
        return true;
    }

    public synchronized void markDone(long id) {
        consume(id);
    }

    public synchronized void markFailed(long id) {
        consume(id);
    }

    public synchronized void reset() {
        counter++;
    }

    public synchronized void cancel() {
        cancelled = true;
        counter++;
    }
}
