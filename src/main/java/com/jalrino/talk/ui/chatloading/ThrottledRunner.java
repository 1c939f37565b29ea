package com.jalrino.talk.ui.chatloading;

/**
 * Limits the number of runs in time while coalescing suppressed calls.
 *
 * <p>A flush request attaches the newest pending work source. When the interval
 * has passed and no flush is running it runs immediately; otherwise one
 * trailing call is reserved for the next allowed instant. At the scheduled
 * instant, the newest source still pending is requested. Cancellation fences
 * stale completions.</p>
 */
public final class ThrottledRunner {
    public interface Source {
        void request(Runnable onComplete);
    }

    public interface Scheduler {
        long now();

        void post(Runnable task, long delayMillis);

        void cancel(Runnable task);
    }

    private final Scheduler scheduler;
    private final long intervalMillis;
    /**
     * One shared instance so cancel removes exactly the task that was posted.
     */
    private final Runnable flushTask = this::flush;

    private Source source;
    private long sequence;
    private long activeToken;
    private long nextAllowedTime;
    private boolean cancelled;

    public ThrottledRunner(Scheduler scheduler, long intervalMillis) {
        this.scheduler = scheduler;
        this.intervalMillis = Math.max(0L, intervalMillis);
    }

    public void attach(Source newSource) {
        if (cancelled) {
            return;
        }
        source = newSource;
        // While a flush is running the new source just waits; completeFlush picks it up.
        if (activeToken == 0L) {
            reschedule();
        }
    }

    /**
     * Irreversible: later attach calls are ignored and an outstanding completion is dropped.
     */
    public void cancel2() {
        cancelled = true;
        source = null;
        activeToken = 0L;
        scheduler.cancel(flushTask);
    }

    private void reschedule() {
        // Cancelling first keeps at most one trailing flush queued.
        scheduler.cancel(flushTask);
        if (cancelled || source == null || activeToken != 0L) {
            return;
        }
        // nextAllowedTime starts at 0, so the first attach flushes synchronously.
        long delay = Math.max(0L, nextAllowedTime - scheduler.now());
        if (delay == 0L) {
            flush();
        } else {
            scheduler.post(flushTask, delay);
        }
    }

    private void flush() {
        if (cancelled || activeToken != 0L || source == null) {
            return;
        }
        Source snapshot = source;
        // Cleared before the request so a source attached during it is kept for the next flush.
        source = null;
        // Tokens start at 1, so a completion called twice finds activeToken 0 and is ignored.
        long token = ++sequence;
        activeToken = token;
        snapshot.request(() -> completeFlush(token));
    }

    private void completeFlush(long token) {
        if (cancelled || activeToken != token) {
            return;
        }
        activeToken = 0L;
        // Counted from completion: finishing at 1000 with a 500 ms interval allows the next flush
        // at 1500.
        nextAllowedTime = scheduler.now() + intervalMillis;
        reschedule();
    }
}
