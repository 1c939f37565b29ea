/*
 * Two kinds of token share one increasing counter. Fetch slots are handed out by tryAcquire and
 * checked by isHeld; invalidation and reset stamps are returned by tokenOf and checked by matches.
 * A new slot replaces the previous one, so an older token stops being held as soon as another
 * fetch starts.
 */
package com.jalrino.talk.ui.role;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Hands out per-group fetch tokens so that stale responses can be recognised and dropped.
 */
public final class TokenGate {
    private static final long RETRY_WINDOW_MS = 15_000L;
    private static final long REFRESH_WINDOW_MS = 30_000L;

    private static final class TokenSlot {
        long token;
        long startedAt;
        boolean active;
    }

    private final Map<String, TokenSlot> pendingSlots = new HashMap<>();
    private final Map<String, Long> invalidatedAt = new HashMap<>();
    private long tokenCounter;
    private long resetToken;
    private String accountKey;

    /**
     * Returns 0 while an active slot is under 15 s old, and for a non-forced call within 30 s of
     * the last start. For example, a slot started at 0 s and released at 10 s blocks non-forced
     * calls until 30 s, while a forced call at 12 s succeeds. The counter starts at 1, so 0 never
     * names a slot.
     */
    public synchronized long tryAcquire(String groupId, long nowMs, boolean force) {
        TokenSlot slot = pendingSlots.get(groupId);
        if (slot != null) {
            if (slot.active && nowMs - slot.startedAt < RETRY_WINDOW_MS) return 0;
            if (!force && nowMs - slot.startedAt < REFRESH_WINDOW_MS) return 0;
        }
        slot = new TokenSlot();
        slot.token = ++tokenCounter;
        slot.startedAt = nowMs;
        slot.active = true;
        pendingSlots.put(groupId, slot);
        return slot.token;
    }

    public synchronized boolean isHeld(String groupId, long token) {
        TokenSlot slot = pendingSlots.get(groupId);
        return token != 0 && slot != null && slot.token == token;
    }

    /**
     * A new account drops every slot and stamp and takes a fresh reset stamp, so tokens from the
     * old account no longer match.
     */
    public synchronized void reset(String newAccountKey) {
        if (!Objects.equals(accountKey, newAccountKey)) {
            accountKey = newAccountKey;
            pendingSlots.clear();
            invalidatedAt.clear();
            resetToken = ++tokenCounter;
        }
    }

    public synchronized void invalidate(String groupId) {
        pendingSlots.remove(groupId);
        invalidatedAt.put(groupId, ++tokenCounter);
    }

    /**
     * Marks the slot inactive but keeps it, so its startedAt still enforces the 30 s refresh
     * window.
     */
    public synchronized void release(String groupId, long token) {
        TokenSlot slot = pendingSlots.get(groupId);
        if (isHeld(groupId, token)) slot.active = false;
    }

    /**
     * Groups never invalidated, or not invalidated since the last reset, all share the reset
     * stamp.
     */
    public synchronized long tokenOf(String groupId) {
        Long stamped = invalidatedAt.get(groupId);
        return stamped != null ? stamped : resetToken;
    }

    public synchronized boolean matches(String groupId, long token) {
        return tokenOf(groupId) == token;
    }
}
