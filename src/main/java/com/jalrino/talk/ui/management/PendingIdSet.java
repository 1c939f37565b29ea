/*
 * Tracks one batch of ids awaiting deletion. It reports finished only when a batch was started and
 * every id was removed as deleted. Not synchronized.
 */
package com.jalrino.talk.ui.management;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class PendingIdSet {
    private final Set<Long> pendingIds = new HashSet<>();
    private boolean aborted;
    private boolean started;

    public boolean addPending(Collection<Long> ids) {
        // A new batch is refused while ids remain, and a null or empty collection is refused too.
        // The aborted flag is reset only here.
        if (hasPending() || ids == null || ids.isEmpty()) return false;
        pendingIds.addAll(ids);
        aborted = false;
        started = true;
        return true;
    }

    public boolean hasPending() {
        return !pendingIds.isEmpty();
    }

    public boolean removePending(long id, boolean deleted) {
        if (!pendingIds.remove(id)) return false;
        // A single non-deleted removal marks the whole batch aborted. The return value is true
        // only when this removal emptied the set.
        if (!deleted) aborted = true;
        return pendingIds.isEmpty();
    }

    public boolean isFinished() {
        return started && !hasPending() && !aborted;
    }
}
