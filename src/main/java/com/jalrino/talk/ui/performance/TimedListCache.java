/*
 * Caches list snapshots by key for one scope at a time, and discards everything when a call
 * arrives with a different scope. Entries expire after ttlMillis, measured against timestamps the
 * caller supplies. Once capacity is exceeded, the earliest insertion is evicted. Both put and get
 * copy the list, so callers never share the stored list.
 */
package com.jalrino.talk.ui.performance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/** Small TTL cache bound to one scope; holds a bounded entry set and evicts the oldest put first. */
public final class TimedListCache<T> {
    private static final class CacheEntry<T> {
        final List<T> items; final long timestamp;
        CacheEntry(List<T> items, long timestamp) {
            this.items = Collections.unmodifiableList(new ArrayList<>(items));
            this.timestamp = timestamp;
        }
    }
    private final int capacity; private final long ttlMillis;
    private final LinkedHashMap<String, CacheEntry<T>> entries = new LinkedHashMap<>();
    private String scopeKey;

    public TimedListCache(int capacity, long ttlMillis) {
        // Values below 1 are raised to 1, so a zero capacity still holds one entry and a zero TTL
        // keeps an entry only for its own millisecond.
        this.capacity = Math.max(1, capacity); this.ttlMillis = Math.max(1, ttlMillis);
    }

    private void setScope(String scope) {
        if (!Objects.equals(scopeKey, scope)) { entries.clear(); scopeKey = scope; }
    }

    public synchronized void put(String scope, String key, List<T> items, long timestamp) {
        setScope(scope);
        // The scope switch happens before this check, so a put with a null or empty scope still
        // clears the cache but stores nothing.
        if (scope == null || scope.isEmpty() || items == null) return;
        // Removing first moves a re-put key to the end of insertion order, so it becomes the
        // newest instead of keeping its old eviction slot.
        entries.remove(key);
        entries.put(key, new CacheEntry<>(items, timestamp));
        while (entries.size() > capacity) entries.remove(entries.keySet().iterator().next());
    }

    public synchronized List<T> get(String scope, String key, long now) {
        setScope(scope);
        CacheEntry<T> entry = entries.get(key);
        if (entry == null) return null;
        // A timestamp in the future also counts as stale. With a TTL of 1000 and an entry stored
        // at 5000, reads from 5000 to 5999 hit, and a read at 6000 drops the entry.
        if (now < entry.timestamp || now - entry.timestamp >= ttlMillis) {
            entries.remove(key); return null;
        }
        return new ArrayList<>(entry.items);
    }
}
