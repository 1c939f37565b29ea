/*
 * Caches one value for one key at a time with a 15-second lifetime, sharing a single loader call
 * among all callers that ask while it runs. A version counter is bumped by clear, key changes,
 * forced reloads and direct writes. A loader result that arrives after any of these is dropped
 * silently. Callers are notified outside the lock, in the order they asked.
 */
package com.jalrino.talk.ui.member;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class TimedCache<T> {
    public interface Clock {
        long now();
    }

    public interface Loader<T> {
        void load(Callback2<T> callback);
    }

    public interface Callback2<T> {
        void onSuccess(T value);
        void failure(String code, String message);
    }

    private static final long CACHE_TTL_MS = 15000L;
    private final Clock clock;
    private String key;
    private T value;
    private long loadedAt;
    private boolean loading;
    /**
     * Compared against the version captured when a load started; a mismatch means the result is
     * stale.
     */
    private long version;
    private final List<Callback2<T>> waiters = new ArrayList<>();

    public TimedCache(Clock clock) {
        this.clock = clock;
    }

    public synchronized long getVersion() {
        return version;
    }

    /**
     * Returns the value for a matching key regardless of its age.
     */
    public synchronized T get(String currentKey) {
        if (currentKey == null || currentKey.isEmpty() || !Objects.equals(key, currentKey)) {
            return null;
        }
        return value;
    }

    /**
     * Waiting callbacks are dropped without being called, and the version bump discards any result
     * still in flight.
     */
    public synchronized void clear() {
        key = null;
        value = null;
        loading = false;
        waiters.clear();
        version++;
    }

    public void load(String currentKey, boolean forceRefresh, Loader<T> loader, Callback2<T> callback) {
        if (currentKey == null || currentKey.isEmpty()) {
            callback.failure("401", "登录已失效，请重新登录");
            return;
        }
        boolean canReuse;
        T cached;
        long requestVersion;
        synchronized (this) {
            // A different key clears the old entry first, so one account never receives another's
            // value.
            switchKey(currentKey);
            long ageMillis = clock.now() - loadedAt;
            // For example, with loadedAt at 1000, a call at 10000 reuses the value, while a call
            // at 17000 starts a load.
            canReuse = !forceRefresh && value != null
                    && ageMillis >= 0 && ageMillis < CACHE_TTL_MS;
            cached = canReuse ? value : null;
            if (!canReuse) {
                waiters.add(callback);
                // A non-forced call during a load only joins the waiters and is answered by that
                // load.
                if (loading && !forceRefresh) {
                    return;
                }
                // A forced call during a load bumps the version so the earlier load's result is
                // ignored; its waiters stay queued and get the new result.
                if (loading) {
                    version++;
                }
                loading = true;
            }
            requestVersion = version;
        }
        if (canReuse) {
            callback.onSuccess(cached);
            return;
        }
        loader.load(new Callback2<T>() {
            @Override
            public void onSuccess(T result) {
                List<Callback2<T>> callbacks;
                synchronized (TimedCache.this) {
                    // Results from a superseded load are dropped without notifying anyone.
                    if (requestVersion != version) {
                        return;
                    }
                    value = result;
                    loadedAt = clock.now();
                    loading = false;
                    callbacks = new ArrayList<>(waiters);
                    waiters.clear();
                }
                for (Callback2<T> waiter : callbacks) {
                    waiter.onSuccess(result);
                }
            }

            @Override
            public void failure(String code, String message) {
                List<Callback2<T>> callbacks;
                synchronized (TimedCache.this) {
                    if (requestVersion != version) {
                        return;
                    }
                    // On failure the previous value and load time are left as they were.
                    loading = false;
                    callbacks = new ArrayList<>(waiters);
                    waiters.clear();
                }
                for (Callback2<T> waiter : callbacks) {
                    waiter.failure(code, message);
                }
            }
        });
    }

    public void put(String currentKey, T newValue) {
        // Passing -1 skips the version check, so the write applies for any non-empty key.
        putIfVersion(currentKey, newValue, -1L);
    }

    public void putIfVersion(String currentKey, T newValue, long expectedVersion) {
        if (currentKey == null || currentKey.isEmpty()) {
            return;
        }
        List<Callback2<T>> callbacks;
        synchronized (this) {
            // A non-negative expected version must equal the current one; otherwise the write is
            // skipped.
            if (expectedVersion >= 0 && expectedVersion != version) {
                return;
            }
            switchKey(currentKey);
            // Bumping the version also cancels any in-flight load, and its waiters receive this
            // value instead.
            version++;
            value = newValue;
            loadedAt = clock.now();
            loading = false;
            callbacks = new ArrayList<>(waiters);
            waiters.clear();
        }
        for (Callback2<T> waiter : callbacks) {
            waiter.onSuccess(newValue);
        }
    }

    private void switchKey(String newKey) {
        if (!Objects.equals(key, newKey)) {
            clear();
            key = newKey;
        }
    }
}
