package com.jalrino.talk.ui.chatloading;

/**
 * Ensures a requested operation runs at most once in a given asynchronous turn.
 *
 * <p>The state is not synchronized; callers use a single execution context.
 * While a run is scheduled, any number of further requests collapse into that
 * scheduled run. Work requested by the action starts a new turn only after the
 * action has started.</p>
 */
public final class RunCoalescer {
    /** Minimal scheduling abstraction, independent from Android types. */
    public interface Executor2 {
        void execute(Runnable runnable);
    }

    private final Executor2 executor;
    private final Runnable action;
    private boolean scheduled;
    private boolean disposed;

    public RunCoalescer(Executor2 executor, Runnable action) {
        this.executor = executor;
        this.action = action;
    }

    /** Prevents future requests and suppresses a run already scheduled. */
    public void dispose() {
        disposed = true;
    }

    /** Returns without duplicating the turn while a previous request is queued. */
    public void schedule() {
        // Once disposed, requests are ignored for good; while a run is queued, extra requests add
        // nothing.
        if (disposed || scheduled) {
            return;
        }
        scheduled = true;
        executor.execute(() -> {
            // Cleared before the action runs, so a request made from inside the action queues a
            // fresh run instead of being swallowed.
            scheduled = false;
            // A dispose between queueing and running suppresses the action.
            if (!disposed) {
                action.run();
            }
        });
    }
}
