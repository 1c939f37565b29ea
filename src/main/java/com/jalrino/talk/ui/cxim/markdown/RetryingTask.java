/*
 * Submits a task to an executor. When the executor rejects it, the task reposts itself through a
 * Scheduler after a delay that doubles from 160 ms up to 1000 ms. pause and cancel withdraw a
 * pending retry. resume starts a submission when none is in flight or scheduled.
 */
package com.jalrino.talk.ui.cxim.markdown;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

final class RetryingTask implements Runnable {
    interface Scheduler {
        void post(Runnable runnable, long delayMillis);

        void remove(Runnable runnable);
    }

    private final Executor executor;
    private final Scheduler scheduler;
    private final Runnable task;
    private volatile boolean cancelled;
    private boolean paused;
    private boolean executing;
    private boolean scheduled;
    private long delayMillis = 160;

    RetryingTask(Executor executor, Scheduler scheduler, Runnable task) {
        this.executor = executor;
        this.scheduler = scheduler;
        this.task = task;
    }

    /**
     * Retry delays run 160, 320, 640, 1000, 1000 ms. The delay doubles after each rejection and is
     * capped.
     */
    private void execute() {
        executing = true;
        try {
            executor.execute(() -> {
                // cancelled is read again on the worker thread, which is why it is volatile.
                if (!cancelled) task.run();
            });
        } catch (RejectedExecutionException ignored) {
            executing = false;
            if (!cancelled && !paused) {
                scheduled = true;
                scheduler.post(this, delayMillis);
                delayMillis = Math.min(1000, delayMillis * 2);
            }
        }
    }

    void cancel() {
        cancelled = true;
        pause();
    }

    void pause() {
        paused = true;
        if (scheduled) {
            scheduler.remove(this);
            scheduled = false;
        }
    }

    void resume() {
        paused = false;
        if (!cancelled && !executing && !scheduled) execute();
    }

    @Override
    public void run() {
        scheduled = false;
        if (!cancelled && !paused && !executing) execute();
    }
}
