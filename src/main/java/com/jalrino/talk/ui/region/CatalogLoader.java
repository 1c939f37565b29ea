/*
 * Reads the bundled region JSON asset on a single background thread, parses it into a
 * RegionCatalog and hands the result to subscribers on the main thread. Subscribers that arrive
 * while a read is running wait in pendingCallbacks and are released together by finishLoad. A
 * successful result is cached for later subscribers. A failure is delivered as null and leaves the
 * cache empty, so the next subscribe starts a fresh read. Listeners are held weakly, so a caller
 * must keep its own strong reference until delivery.
 */
package com.jalrino.talk.ui.region;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class CatalogLoader {

    interface CatalogListener {
        void onLoaded(RegionCatalog catalog);
    }

    /**
     * Every finishLoad call is posted through this handler, so finishLoad changes loading and
     * pendingCallbacks only on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Single daemon worker with a one-slot queue; further submissions are rejected.
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1, 1, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<>(1),
            action -> {
                Thread thread = new Thread(action, "region-catalog");
                thread.setDaemon(true);
                return thread;
            }, new ThreadPoolExecutor.AbortPolicy());

    /**
     * Set only by finishLoad and only with a non-null catalog; subscribe reads it without locking.
     */
    private static volatile RegionCatalog cachedCatalog;
    // True while a load is in progress.
    private static boolean loading;
    private static final List<CatalogSubscription> pendingCallbacks = new ArrayList<>();

    private CatalogLoader() {
    }

    static List pendingCallbacks() {
        return pendingCallbacks;
    }

    static final class CatalogSubscription {
        private final WeakReference<CatalogListener> listener;
        private boolean cancelled;

        CatalogSubscription(CatalogListener listener) {
            // Held weakly so a queued subscription does not keep the listener, or whatever it
            // captures, alive until the read finishes.
            this.listener = new WeakReference<>(listener);
        }

        void cancel() {
            cancelled = true;
            listener.clear();
            pendingCallbacks().remove(this);
        }

        /**
         * Does nothing after cancel or once the listener has been collected; catalog may be null
         * after a failed read.
         */
        void deliver(RegionCatalog catalog) {
            CatalogListener value = listener.get();
            if (!cancelled && value != null) value.onLoaded(catalog);
        }
    }

    /**
     * Delivers the cached catalog at once; otherwise queues the listener and
     * starts reading the asset unless a load is already running. Waiting
     * listeners receive null when loading fails.
     */
    static CatalogSubscription subscribe(
            Context context, CatalogListener listener) {
        CatalogSubscription subscription = new CatalogSubscription(listener);
        if (cachedCatalog != null) {
            subscription.deliver(cachedCatalog);
            return subscription;
        }
        pendingCallbacks.add(subscription);
        if (loading) return subscription;
        loading = true;
        // The worker captures only the application context, so a running read holds no reference
        // to the caller's activity.
        Context applicationContext = context.getApplicationContext();
        try {
            executor.execute(() -> {
                RegionCatalog catalog = null;
                try (InputStream input = applicationContext.getAssets()
                        .open("mina_regions.json")) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }
                    // fromJson throws IllegalArgumentException for malformed or empty data, and
                    // the catch below turns that into a null result like any read error.
                    catalog = RegionCatalog.fromJson(output.toString("UTF-8"));
                } catch (Exception ignored) {
                    // A null result lets waiting listeners offer a retry.
                    ignored.getClass().getSimpleName();
                }
                RegionCatalog resolved = catalog;
                mainHandler.post(() -> finishLoad(resolved));
            });
        } catch (RejectedExecutionException rejected) {
            rejected.getClass().getSimpleName();
            // The pool has one thread, a one-slot queue and AbortPolicy, so a refused task still
            // ends the load through finishLoad with null. That clears loading and releases the
            // waiting subscribers.
            mainHandler.post(() -> finishLoad(null));
        }
        return subscription;
    }

    private static void finishLoad(RegionCatalog catalog) {
        loading = false;
        if (catalog != null) cachedCatalog = catalog;
        // Iterates a copy, so a listener that subscribes or cancels during delivery changes
        // pendingCallbacks rather than the list being walked.
        List<CatalogSubscription> waiting = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (CatalogSubscription subscription : waiting) {
            subscription.deliver(catalog);
        }
    }

}
