package com.jalrino.talk.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** In-memory values kept for the signed-in account; cleared when the account is signed out. */
public class LocalCacheManager {

    private static final LocalCacheManager INSTANCE = new LocalCacheManager();

    private final Map<String, Object> cache = new ConcurrentHashMap<>();

    private LocalCacheManager() {
    }

    public static LocalCacheManager getInstance() {
        return INSTANCE;
    }

    /** Drops every cached value. */
    public void clear() {
        cache.clear();
    }
}
