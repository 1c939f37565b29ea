/*
 * Keyed cache of list snapshots bound to one scope at a time: put and get first switch to the
 * given scope, which empties the cache when it differs from the current one. Entries hold an
 * unmodifiable copy, expire after ttlMillis and are evicted oldest-stored first beyond maxEntries.
 */
package com.jalrino.talk.ui.chatloading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * Keeps list cache entries bound to an authority scope and an immutable snapshot.
 *
 * <p>Any scope switch clears every entry.</p>
 */
public final class ScopedListCache<T> {
    private static final class Entry<T> {
        final List<T> items;
        final long storedAt;

        Entry(List<T> items, long storedAt) {
            this.items = Collections.unmodifiableList(new ArrayList<>(items));
            this.storedAt = storedAt;
        }
    }

    private final int maxEntries;
    private final long ttlMillis;
    private final LinkedHashMap<String, Entry<T>> entries = new LinkedHashMap<>();
    private String scope;

    public ScopedListCache(int maxEntries, long ttlMillis) {
        this.maxEntries = Math.max(1, maxEntries);
        this.ttlMillis = Math.max(1L, ttlMillis);
    }

    private void switchScope(String newScope) {
        if (!Objects.equals(scope, newScope)) {
            entries.clear();
            scope = newScope;
        }
    }

    public synchronized void put(String newScope,
                                 String key,
                                 List<T> items,
                                 long storedAt) {
        switchScope(newScope);
        // The scope switch runs before this check, so a null or empty scope still clears the
        // entries but stores nothing.
        if (newScope == null || newScope.isEmpty() || items == null) {
            return;
        }
        // Removing first moves a re-stored key to the end of insertion order, so eviction drops
        // the least recently stored key; get does not reorder.
        entries.remove(key);
        entries.put(key, new Entry<>(items, storedAt));
        while (entries.size() > maxEntries) {
            String oldest = entries.keySet().iterator().next();
            entries.remove(oldest);
        }
    }

    public synchronized List<T> get(String newScope,
                                    String key,
                                    long now) {
        switchScope(newScope);
        Entry<T> entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        // Expired once age reaches ttlMillis: with ttl 1000 and storedAt 5000, now 5999 hits and
        // 6000 misses. A now earlier than storedAt also evicts.
        if (now < entry.storedAt
                || now - entry.storedAt >= ttlMillis) {
            entries.remove(key);
            return null;
        }
        // A fresh mutable copy, so callers cannot change the cached snapshot.
        return new ArrayList<>(entry.items);
    }
}
