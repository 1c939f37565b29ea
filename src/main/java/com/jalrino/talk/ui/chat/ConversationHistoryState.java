/*
 * Picks one of four history states from render, retry, timestamp and connection inputs. It runs
 * actions that swallow runtime failures only in the two settled states. It also debounces a single
 * action through scheduling and cancelling hooks the caller supplies.
 */
package com.jalrino.talk.ui.chat;

import java.util.function.Consumer;

public final class ConversationHistoryState {
    public enum Result { LOADED, EMPTY, WAIT, UNAVAILABLE }

    private ConversationHistoryState() {
    }
    
    /** Keeps at most one scheduled action pending; cancel() withdraws it. */
    public static final class Debouncer {
        private final Consumer<Runnable> scheduler;
        private final Consumer<Runnable> canceler;
        private Runnable pending;

        public Debouncer(Consumer<Runnable> scheduler, Consumer<Runnable> canceler) {
            this.scheduler = scheduler;
            this.canceler = canceler;
        }

        public void schedule(Runnable action) {
            if (pending != null) return;
            // The wrapper checks that it is still the pending action, so it does nothing if run
            // after cancel() or if a newer action replaced it. It clears pending before running
            // the action, so the action may schedule again.
            pending = new Runnable() {
                @Override public void run() {
                    if (pending != this) return;
                    pending = null;
                    action.run();
                }
            };
            scheduler.accept(pending);
        }

        public void cancel() {
            if (pending != null) canceler.accept(pending);
            pending = null;
        }
    }

    public static Result resolveState(boolean rendered, int retries, long before,
                               boolean connected) {
        // Order matters. Rendered with retries 1 gives LOADED even when before is 0. Rendered with
        // retries 0 and before 0 gives EMPTY. Anything not rendered falls through to the
        // connection check.
        if (rendered && retries > 0) return Result.LOADED;
        if (rendered && before <= 0) return Result.EMPTY;
        return connected ? Result.UNAVAILABLE : Result.WAIT;
    }

    public static boolean runSafely(Result state, Runnable action) {
        try {
            action.run();
            return true;
        } catch (RuntimeException e) {
            // Only EMPTY and LOADED turn a RuntimeException into a false result; every other state
            // rethrows it.
            if (state == Result.EMPTY || state == Result.LOADED) return false;
            throw e;
        }
    }
}
