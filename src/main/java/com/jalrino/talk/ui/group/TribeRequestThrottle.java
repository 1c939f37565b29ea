/*
 * Throttles tribe requests per key with tokens drawn from one increasing counter. acquireToken
 * hands out a token or refuses with 0, isTokenValid checks a token against the latest record, and
 * release clears the pending flag. resetKey wipes all state when the current key changes, and
 * invalidate drops a key's record and stamps the key with a new sequence that currentSequence and
 * matchesSequence compare against. Every method is synchronized on the instance.
 */
package com.jalrino.talk.ui.group;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class TribeRequestThrottle {
    /**
     * While a request is still pending, new tokens for its key are refused within this window.
     */
    private static final long ACTIVE_WINDOW_MS = 15_000L;
    /**
     * Callers not in the foreground are refused within this window, pending or not.
     */
    private static final long PASSIVE_WINDOW_MS = 30_000L;

    private String currentKey;
    private long sequence;
    private long defaultSequence;
    private final Map<String, RequestRecord> requests = new HashMap<>();
    private final Map<String, Long> invalidated = new HashMap<>();

    public synchronized long acquireToken(String key, long now, boolean foreground) {
        RequestRecord old = requests.get(key);
        // With a pending request at t=0, a foreground call at 10000 gets 0 and one at 16000
        // succeeds. After release, a foreground call at 5000 succeeds, while a background call at
        // 20000 gets 0 and one at 31000 succeeds.
        if (old != null && ((old.pending && now - old.timestamp < ACTIVE_WINDOW_MS)
                || (!foreground && now - old.timestamp < PASSIVE_WINDOW_MS))) return 0L;
        RequestRecord record = new RequestRecord();
        // Pre-increment makes the first token 1, so 0 is never issued and can mean refusal.
        record.seq = ++sequence;
        record.timestamp = now;
        record.pending = true;
        // The new record replaces the old one, so the earlier token stops passing isTokenValid.
        requests.put(key, record);
        return record.seq;
    }

    public synchronized boolean isTokenValid(String key, long token) {
        RequestRecord record = requests.get(key);
        return token != 0L && record != null && record.seq == token;
    }

    public synchronized void resetKey(String key) {
        // Calling with the same key does nothing. A new key clears every record and stamp, and
        // moves defaultSequence to a fresh value.
        if (!Objects.equals(currentKey, key)) {
            currentKey = key;
            requests.clear();
            invalidated.clear();
            defaultSequence = ++sequence;
        }
    }

    public synchronized void invalidate(String key) {
        requests.remove(key);
        // Removing the record invalidates any outstanding token, and the fresh stamp changes this
        // key's currentSequence.
        invalidated.put(key, ++sequence);
    }

    public synchronized void release(String key, long token) {
        RequestRecord record = requests.get(key);
        // Only the matching token clears pending, so releasing an older token cannot unblock a
        // newer request.
        if (isTokenValid(key, token)) record.pending = false;
    }

    public synchronized long currentSequence(String key) {
        Long local = invalidated.get(key);
        // Keys not invalidated since the last reset share defaultSequence.
        return local == null ? defaultSequence : local;
    }

    public synchronized boolean matchesSequence(String key, long expectedSequence) {
        return currentSequence(key) == expectedSequence;
    }

    private static final class RequestRecord {
        long seq;
        long timestamp;
        boolean pending;
    }
}
