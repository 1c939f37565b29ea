/*
 * Holds one list per key and merges concurrent subscribers onto a single in-flight Request. That
 * request loads local data first and then remote data. Local or cached data is pushed with
 * complete=false; only a successful remote result is pushed with complete=true and starts a
 * 1-second freshness window. A request ends on remote success, on any failure, or after a
 * 30-second timeout. Stale requests are rejected by isCurrent, which compares them against
 * request, done and the live key.
 */
package com.jalrino.talk.ui.cxim.h2.group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

public final class KeyedCache<T> {

    /**
     * post must run commands on the thread that owns the cache state. now must be a millisecond
     * clock, because it is compared against loadedAt.
     */
    public interface Scheduler {
        void post(Runnable r);

        void postDelayed(Runnable r, long ms);

        long now();
    }

    public interface Callback2<T> {
        void data(List<T> items, boolean complete);

        void failure(String message);
    }

    public interface LoadCallback<T> {
        void onResult(List<T> items, String error);
    }

    public interface DataSource2<T> {
        void fetchLocal(String key, LoadCallback<T> cb);

        void fetchRemote(String key, LoadCallback<T> cb);
    }

    private final DataSource2<T> source;
    private final Scheduler scheduler;
    private final Supplier<String> keySupplier;

    private String key;
    private List<T> items;
    /**
     * Long.MIN_VALUE means no remote load has completed for the current key.
     */
    private long loadedAt = Long.MIN_VALUE;
    /**
     * Null when idle. Otherwise it is the only load in flight; a second fetch never starts
     * alongside it.
     */
    private Request request;

    public KeyedCache(DataSource2<T> source, Scheduler scheduler, Supplier<String> keySupplier) {
        this.source = source;
        this.scheduler = scheduler;
        this.keySupplier = keySupplier;
    }

    public Runnable subscribe(Callback2<T> callback) {
        String wanted = keySupplier.get();
        if (wanted == null || wanted.isEmpty()) {
            // A missing key fails at once, and the returned unsubscribe does nothing.
            callback.failure("正在连接，请稍后重试");
            return () -> {};
        }
        // On a key change the cached items are dropped, so data loaded under the previous key is
        // never shown under the new one.
        if (!Objects.equals(wanted, key)) {
            key = wanted;
            items = null;
            loadedAt = Long.MIN_VALUE;
        }
        if (request != null && !Objects.equals(wanted, request.key)) {
            // Marking the outdated request done makes its late local, remote or timeout results
            // no-ops.
            request.done = true;
            request.listeners.clear();
            request = null;
        }
        if (request != null) {
            Request representing = request;
            // A late subscriber joins the running load and immediately gets any partial items it
            // already has.
            representing.listeners.add(callback);
            if (representing.items != null) {
                callback.data(representing.items, false);
            }
            // Removal is routed through the scheduler so it touches listeners on the same thread
            // that delivers results.
            return () -> scheduler.post(() -> representing.listeners.remove(callback));
        }

        // For example, with loadedAt 5000, a subscriber at 5800 (800 < 1000) gets the items as
        // complete without any fetch. At 6000 a new request starts.
        if (items != null && loadedAt != Long.MIN_VALUE && scheduler.now() - loadedAt < 1000L) {
            callback.data(items, true);
            return () -> {};
        }

        Request current = new Request(wanted);
        request = current;
        current.listeners.add(callback);
        // Stale items are shown as partial while the refresh runs.
        if (items != null) {
            current.items = items;
            callback.data(items, false);
        }
        // If the request has already finished or been replaced, isCurrent fails and the timeout
        // does nothing.
        scheduler.postDelayed(() -> finish(current, null, "加载超时，点击重试"), 30_000L);

        try {
            source.fetchLocal(wanted, (local, localError) -> scheduler.post(() -> {
                if (!isCurrent(current)) return;
                // An empty local list may not overwrite items already shown; it is accepted only
                // when nothing is shown yet.
                if (local != null && (!local.isEmpty() || current.items == null)) {
                    items = snapshot(local);
                    current.items = items;
                    // The loop iterates over a copy because an inline-posted unsubscribe inside a
                    // listener would otherwise modify the list mid-loop.
                    for (Callback2<T> listener : new ArrayList<Callback2<T>>(current.listeners)) {
                        listener.data(current.items, false);
                    }
                }
                try {
                    // The remote fetch starts even when the local load failed.
                    source.fetchRemote(wanted, (remote, remoteError) -> scheduler.post(() -> finish(current, remote, remoteError)));
                } catch (RuntimeException e) {
                    finish(current, null, "加载失败，点击重试");
                }
            }));
        } catch (RuntimeException e) {
            finish(current, null, "加载失败，点击重试");
        }

        return () -> scheduler.post(() -> current.listeners.remove(callback));
    }

    private void finish(Request current, List<T> result, String error) {
        if (!isCurrent(current)) return;
        current.done = true;
        request = null;
        // A null result without an error counts as failure and gets the generic incomplete-data
        // message.
        if (error == null && result != null) {
            items = snapshot(result);
            key = current.key;
            loadedAt = scheduler.now();
            for (Callback2<T> listener : new ArrayList<Callback2<T>>(current.listeners)) {
                listener.data(items, true);
            }
        } else {
            for (Callback2<T> listener : new ArrayList<Callback2<T>>(current.listeners)) {
                listener.failure(error == null ? "返回数据不完整，点击重试" : error);
            }
        }
        // Clearing listeners releases subscriber references once the request is over.
        current.listeners.clear();
    }

    private boolean isCurrent(Request current) {
        return request == current && !current.done && Objects.equals(current.key, keySupplier.get());
    }

    private List<T> snapshot(List<T> source) {
        // The list is copied and wrapped, so changes to the caller's list are not seen and
        // subscribers cannot modify it.
        return Collections.unmodifiableList(new ArrayList<T>(source));
    }

    private final class Request {
        final String key;
        final List<Callback2<T>> listeners = new ArrayList<Callback2<T>>();
        List<T> items;
        boolean done;

        Request(String key) {
            this.key = key;
        }
    }
}
