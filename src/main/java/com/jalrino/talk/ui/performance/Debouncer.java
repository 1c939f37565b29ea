/*
 * Merges repeated schedule calls into a single posted run: three calls before the poster runs the
 * task give one run.
 */
package com.jalrino.talk.ui.performance;

/**
 * 延迟合并任务提交：短时间内多次 schedule 只执行一次。
 */
public final class Debouncer {
    public interface Poster {
        void post(Runnable runnable);
    }

    private final Poster poster;
    private final Runnable task;
    private boolean scheduled;
    private boolean cancelled;

    public Debouncer(Poster poster, Runnable task) {
        this.poster = poster;
        this.task = task;
    }

    public void schedule() {
        if (cancelled || scheduled) return;
        scheduled = true;
        poster.post(() -> {
            // The flag is cleared before the task runs, so a schedule call from inside the task
            // posts a fresh run; cancel is permanent and also drops runs already posted.
            scheduled = false;
            if (cancelled) return;
            task.run();
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
