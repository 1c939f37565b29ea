/*
 * Remembers, per URL, whether the link service reported it blocked. checkBlocked answers from the
 * cache or asks the checker once for all waiters of a URL; an answer {"blocked": true} blocks the
 * link, any other answer, an error (for example CAPABILITY_ABSENT when the service is not offered)
 * or no answer within CHECK_TIMEOUT_MS lets it open. Verdicts are kept for TTL_MS (errors and
 * timeouts are not kept), at most MAX_ENTRIES of them. Once the owner's liveness check fails,
 * answers are dropped.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

final class BlockStatusCache {
    interface Checker {
        void check(String url, ResponseCallback callback);
    }

    interface Clock {
        long now();
    }

    interface Scheduler {
        void schedule(long delayMs, Runnable task);
    }

    interface Verdict {
        void onVerdict(boolean allowed);
    }

    private static final long TTL_MS = 10 * 60_000L;
    private static final long CHECK_TIMEOUT_MS = 5_000L;
    private static final int MAX_ENTRIES = 256;

    private final Checker checker;
    private final Clock clock;
    private final Scheduler scheduler;
    private final BooleanSupplier active;
    private final LinkedHashMap<String, long[]> verdicts = new LinkedHashMap<>(16, .75f, true);
    private final Map<String, List<Verdict>> pending = new HashMap<>();

    BlockStatusCache(Checker checker, Clock clock, Scheduler scheduler, BooleanSupplier active) {
        this.checker = checker;
        this.clock = clock;
        this.scheduler = scheduler;
        this.active = active;
    }

    /** Only the cached answer: true when a fresh verdict says the URL is blocked. */
    synchronized boolean isBlocked(String url) {
        long[] verdict = fresh(url);
        return verdict != null && verdict[0] == 1;
    }

    void checkBlocked(String url, Verdict callback) {
        List<Verdict> waiters;
        synchronized (this) {
            long[] verdict = fresh(url);
            if (verdict == null) {
                waiters = pending.get(url);
                if (waiters != null) {
                    waiters.add(callback);
                    return;
                }
                waiters = new ArrayList<>();
                waiters.add(callback);
                pending.put(url, waiters);
            } else {
                waiters = null;
            }
            if (waiters == null) {
                boolean allowed = verdict[0] == 0;
                callback.onVerdict(allowed);
                return;
            }
        }
        List<Verdict> load = waiters;
        scheduler.schedule(CHECK_TIMEOUT_MS, () -> complete(url, load, null));
        try {
            checker.check(url, (result, error) -> complete(url, load, error == null ? result : null));
        } catch (RuntimeException e) {
            complete(url, load, null);
        }
    }

    private void complete(String url, List<Verdict> waiters, JsonObject result) {
        boolean blocked;
        synchronized (this) {
            if (pending.get(url) != waiters) return;
            pending.remove(url);
            blocked = false;
            if (result != null) {
                try {
                    blocked = result.has("blocked") && result.get("blocked").getAsBoolean();
                    verdicts.put(url, new long[]{blocked ? 1 : 0, clock.now() + TTL_MS});
                    while (verdicts.size() > MAX_ENTRIES) verdicts.remove(verdicts.keySet().iterator().next());
                } catch (RuntimeException ignored) {
                    blocked = false;
                }
            }
        }
        if (!active.getAsBoolean()) return;
        for (Verdict waiter : waiters) {
            try {
                waiter.onVerdict(!blocked);
            } catch (RuntimeException ignored) {
                // One failing waiter does not keep the others from hearing the verdict.
            }
        }
    }

    private long[] fresh(String url) {
        long[] verdict = verdicts.get(url);
        if (verdict != null && clock.now() >= verdict[1]) {
            verdicts.remove(url);
            return null;
        }
        return verdict;
    }
}
