/*
 * Allows one tracked request at a time, identified by a rising sequence number and a cache key. A
 * result counts only if both its number and its key match the open request. Static helpers check
 * that a cached response has a matching key and only titled items before it is reused.
 */
package com.jalrino.talk.ui.main.fragment;

import com.jalrino.talk.ui.personal.model.FoundResponse;

import java.util.List;

/**
 * Tracks one pending request by sequence number and validates cached FoundResponse entries.
 */
public final class FoundResponseCache {

    public static final class CacheEntry {
        public String key;
        public FoundResponse response;

        public CacheEntry(String key, FoundResponse response) {
            this.key = key;
            this.response = response;
        }
    }

    private long sequence;
    private boolean pending;
    private String pendingKey;

    /**
     * Returns 0 when a request is already open or the key is null or empty. Started requests get 1
     * or more, since the sequence is raised before it is returned, so callers can treat 0 as "not
     * started".
     */
    public long beginRequest(String cacheKey) {
        if (pending || cacheKey == null || cacheKey.isEmpty()) {
            return 0L;
        }
        pendingKey = cacheKey;
        pending = true;
        sequence++;
        return sequence;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean completeRequest(long requestSequence, String cacheKey) {
        // Rejects a completion whose number is older than the current sequence, including one
        // started before reset(). pendingKey is non-null whenever pending is true, so the equals
        // call is safe here.
        if (!pending || requestSequence != sequence || !pendingKey.equals(cacheKey)) {
            return false;
        }
        pending = false;
        return true;
    }

    public void reset() {
        // Raising the sequence makes any request still open fail completeRequest when it comes
        // back.
        sequence++;
        pending = false;
        pendingKey = null;
    }

    /**
     * An empty list of rows passes. Any null row or item, or any title that is null or only
     * whitespace, fails the whole response.
     */
    public static boolean isValid(FoundResponse response) {
        if (response == null || response.getResultData() == null) return false;
        for (List<FoundResponse.ResultDataEntity> row : response.getResultData()) {
            if (row == null) return false;
            for (FoundResponse.ResultDataEntity item : row) {
                if (item == null || item.getTitle() == null || item.getTitle().trim().isEmpty()) return false;
            }
        }
        return true;
    }

    /**
     * Returns the cached response only for an exact key match with a valid response, and null in
     * every other case.
     */
    public static FoundResponse getCached(CacheEntry cache, String localCacheKey) {
        if (localCacheKey == null || localCacheKey.isEmpty() || cache == null) {
            return null;
        }
        if (!localCacheKey.equals(cache.key)) {
            return null;
        }
        if (!isValid(cache.response)) {
            return null;
        }
        return cache.response;
    }
}
