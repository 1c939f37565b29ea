/*
 * Waits, for one send, until the current capability decides how it goes. Each attempt first
 * checks that the account is unchanged (otherwise SESSION_CHANGED), then asks the planner: no
 * plan yet, or a plan whose path is available but not ready, asks for a capability refresh and
 * tries again after RETRY_DELAY_MS; an unavailable path gives LEGACY and an available, ready one
 * MANAGED. After TIMEOUT_MS without a decision the outcome is CAPABILITY_TIMEOUT. Every outcome
 * is reported once.
 */
package com.jalrino.talk.ui.media;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

final class RetryScheduler {
    private static final long RETRY_DELAY_MS = 500L;
    private static final long TIMEOUT_MS = 10_000L;

    interface Scheduler {
        void schedule(long delayMs, Runnable task);
    }

    /** available: the moderated path exists for this content; ready: it can take sends now. */
    static final class RetryPlan {
        final boolean available;
        final boolean ready;

        RetryPlan(boolean available, boolean ready) {
            this.available = available;
            this.ready = ready;
        }
    }

    private final LongSupplier clock;
    private final Scheduler scheduler;
    private long startedAt;
    private boolean done;

    RetryScheduler(LongSupplier clock, Scheduler scheduler) {
        this.clock = clock;
        this.scheduler = scheduler;
    }

    /**
     * onLegacy runs for LEGACY; every other outcome goes to onFailure.
     */
    void schedule(BooleanSupplier stillValid, Supplier<RetryPlan> planner, Runnable refresh,
                  Runnable onLegacy, Consumer<String> onFailure) {
        schedule(stillValid, planner, refresh, reason -> {
            if ("LEGACY".equals(reason)) {
                onLegacy.run();
            } else {
                onFailure.accept(reason);
            }
        });
    }

    void schedule(BooleanSupplier stillValid, Supplier<RetryPlan> planner, Runnable refresh,
                  Consumer<String> outcome) {
        startedAt = clock.getAsLong();
        attempt(stillValid, planner, refresh, outcome);
    }

    private void attempt(BooleanSupplier stillValid, Supplier<RetryPlan> planner, Runnable refresh,
                         Consumer<String> outcome) {
        if (done) return;
        if (!stillValid.getAsBoolean()) {
            finish(outcome, "SESSION_CHANGED");
            return;
        }
        RetryPlan plan = planner.get();
        if (plan != null && !plan.available) {
            finish(outcome, "LEGACY");
            return;
        }
        if (plan != null && plan.ready) {
            finish(outcome, "MANAGED");
            return;
        }
        if (clock.getAsLong() - startedAt >= TIMEOUT_MS) {
            finish(outcome, "CAPABILITY_TIMEOUT");
            return;
        }
        refresh.run();
        scheduler.schedule(RETRY_DELAY_MS, () -> attempt(stillValid, planner, refresh, outcome));
    }

    private void finish(Consumer<String> outcome, String reason) {
        done = true;
        outcome.accept(reason);
    }
}
