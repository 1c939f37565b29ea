/*
 * Keeps timing state per (user, target) pair for one (group, actor) scope and hands out at most
 * two concurrent leases in that scope. Each public method except releaseLease first calls
 * switchScope, so a call naming another group or actor wipes every slot before doing its own work.
 * slotFor creates slots on demand. acquireLease refuses a pair that is leased, cooling down or
 * held. releaseLease or lease expiry starts a 10 s cooldown, and extendHold and applyCooldown set
 * or end holds. All public methods synchronize on the tracker.
 */
package com.jalrino.talk.ui.management;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Tracks leases, holds and cooldowns per (user, target) pair within one group/actor scope. The map is
 * bounded and evicts the least recently used idle entry when full.
 */
public final class CooldownTracker {
    /**
     * Handle returned by acquireLease. It records the scope it was issued in and its slot, so
     * releaseLease can reject a handle from another scope or one already expired or replaced.
     * expiresAt is fixed at issue: now 1_000 gives 31_000.
     */
    public static final class Lease {
        final String groupId;
        final String actorId;
        final Slot slot;
        final long expiresAt;

        Lease(String groupId, String actorId, Slot slot, long now) {
            this.groupId = groupId;
            this.actorId = actorId;
            this.slot = slot;
            expiresAt = now + LEASE_MS;
        }
    }

    private static final int MAX_ENTRIES = 256;
    private static final int MAX_ACTIVE = 2;
    private static final long HOLD_MS = 30_000L;
    private static final long COOLDOWN_MS = 10_000L;
    private static final long LEASE_MS = 30_000L;

    /**
     * The third argument true makes iteration run from least to most recently accessed, and get
     * counts as an access. slotFor relies on this when it evicts the first idle entry it meets.
     */
    private final LinkedHashMap<ScopeKey, Slot> entries = new LinkedHashMap<>(16, .75f, true);
    private String groupId;
    private String actorId;

    private boolean matchesScope(String groupId, String actorId) {
        return Objects.equals(this.groupId, groupId) && Objects.equals(this.actorId, actorId);
    }

    /** Only an actual scope change resets the tracked entries. */
    private void switchScope(String groupId, String actorId) {
        if (!matchesScope(groupId, actorId)) {
            entries.clear();
            this.groupId = groupId;
            this.actorId = actorId;
        }
    }

    /**
     * Ends any hold and starts a 10 s cooldown for the pair, creating the slot if needed. With a
     * null user or target it only switches scope. cleared stays set until the slot is evicted or
     * the scope changes.
     */
    public synchronized void applyCooldown(
            String groupId, String actorId, String userId, String targetId, long now) {
        switchScope(groupId, actorId);
        if (userId == null || targetId == null) {
            return;
        }
        Slot slot = slotFor(new ScopeKey(userId, targetId));
        if (slot == null) {
            return; // full of active leases — nothing to cool down yet
        }
        slot.holdUntil = 0L;
        slot.cooldownUntil = now + COOLDOWN_MS;
        // Later holds are ignored for this slot.
        slot.cleared = true;
    }

    /**
     * Pushes the hold deadline to now + 30 s. Unlike applyCooldown it also skips empty ids, and a
     * cleared slot keeps its hold at 0.
     */
    public synchronized void extendHold(String groupId, String actorId, String userId, String targetId, long now) {
        switchScope(groupId, actorId);
        if (userId == null || userId.isEmpty() || targetId == null || targetId.isEmpty()) {
            return;
        }
        Slot slot = slotFor(new ScopeKey(userId, targetId));
        if (slot != null && !slot.cleared) {
            slot.holdUntil = now + HOLD_MS;
        }
    }

    /**
     * Runs before the lease checks in acquireLease and releaseLease so that expired leases free
     * their slot. The cooldown starts at now, not at expiresAt, so a late call gives a later
     * cooldown end.
     */
    private void expireLeases(long now) {
        for (Slot slot : entries.values()) {
            Lease lease = slot.lease;
            if (lease != null && now >= lease.expiresAt) {
                slot.lease = null;
                slot.cooldownUntil = now + COOLDOWN_MS;
            }
        }
    }

    /**
     * Reports only an uncleared hold that has not run out, and never creates a slot. cooldownUntil
     * is not consulted here.
     */
    public synchronized boolean isCoolingDown(
            String groupId, String actorId, String userId, String targetId, long now) {
        switchScope(groupId, actorId);
        if (userId == null || targetId == null) {
            return false;
        }
        Slot slot = entries.get(new ScopeKey(userId, targetId));
        return slot != null && !slot.cleared && now < slot.holdUntil;
    }

    /**
     * Returns the existing slot or a new one. At 256 entries it removes the eldest slot without a
     * lease, and returns null if every slot holds one.
     */
    private Slot slotFor(ScopeKey key) {
        Slot slot = entries.get(key);
        if (slot != null) {
            return slot; // access order already marks this entry recently used
        }
        if (entries.size() >= MAX_ENTRIES) {
            Iterator<Map.Entry<ScopeKey, Slot>> idle = entries.entrySet().iterator();
            // Evict only idle entries; an active lease is never evicted.
            while (idle.hasNext()) {
                if (idle.next().getValue().lease == null) {
                    idle.remove();
                    break;
                }
            }
            if (entries.size() >= MAX_ENTRIES) {
                return null;
            }
        }
        slot = new Slot();
        entries.put(key, slot);
        return slot;
    }

    /**
     * The scope switch and lease expiry run before validation, so even rejected calls update
     * state. Rejects when the pair's slot is leased, cooling down or held, or when two leases are
     * already active. Example: live leases on (a,x) and (b,y) make a request for (c,z) return null
     * until one is released or expires.
     */
    public synchronized Lease acquireLease(
            String groupId, String actorId, String userId, String targetId, long now) {
        switchScope(groupId, actorId);
        expireLeases(now);
        if (groupId == null
                || groupId.isEmpty()
                || actorId == null
                || actorId.isEmpty()
                || userId == null
                || userId.isEmpty()
                || targetId == null
                || targetId.isEmpty()) {
            return null;
        }
        Slot existing = entries.get(new ScopeKey(userId, targetId));
        if (existing != null
                && (existing.lease != null
                || now < existing.cooldownUntil
                || now < existing.holdUntil)) {
            return null;
        }
        // Counted after expireLeases, so expired leases never count toward MAX_ACTIVE.
        int active = 0;
        for (Slot candidate : entries.values()) {
            if (candidate.lease != null) {
                active++;
            }
        }
        if (active >= MAX_ACTIVE) {
            return null;
        }
        Slot slot = existing != null ? existing : slotFor(new ScopeKey(userId, targetId));
        if (slot == null) {
            return null;
        }
        Lease lease = new Lease(groupId, actorId, slot, now);
        slot.lease = lease;
        return lease;
    }

    /**
     * Does not switch scope. A lease from an earlier scope fails matchesScope, and one that
     * expired or was superseded fails the identity check. Success starts a cooldown for the pair.
     */
    public synchronized boolean releaseLease(Lease lease, long now) {
        expireLeases(now);
        if (lease == null || !matchesScope(lease.groupId, lease.actorId) || lease.slot.lease != lease) {
            return false;
        }
        lease.slot.lease = null;
        lease.slot.cooldownUntil = now + COOLDOWN_MS;
        return true;
    }

    synchronized int entryCount() {
        return entries.size();
    }

    /**
     * Deadlines are absolute in the caller's clock. The default 0 never blocks a non-negative now.
     */
    private static final class Slot {
        long holdUntil;
        long cooldownUntil;
        boolean cleared;
        Lease lease;
    }

    /**
     * Map key for a pair inside the current scope. equals dereferences both fields, so callers
     * reject null ids before building one.
     */
    private static final class ScopeKey {
        final String userId;
        final String targetId;

        ScopeKey(String userId, String targetId) {
            this.userId = userId;
            this.targetId = targetId;
        }

        @Override
        public boolean equals(Object object) {
            return object instanceof ScopeKey
                    && userId.equals(((ScopeKey) object).userId)
                    && targetId.equals(((ScopeKey) object).targetId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(userId, targetId);
        }
    }
}
