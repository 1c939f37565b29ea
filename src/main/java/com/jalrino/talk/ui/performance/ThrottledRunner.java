/*
 * Runs one task at a time and spaces runs by intervalMillis, counted from the moment the previous
 * task calls its done callback. submit keeps only the latest task, so tasks submitted while one
 * runs or while the interval is waiting replace each other and only the last one runs. stop is
 * final, and later submits are ignored.
 */
package com.jalrino.talk.ui.performance;

/**
 * 限流任务运行器：上一次任务完成后至少间隔 intervalMillis 才执行下一次。
 */
public final class ThrottledRunner {

    public interface Scheduler {
        long now();
        void post(Runnable runnable, long delayMillis);
        void cancel(Runnable runnable);
    }

    public interface Task {
        void execute(Runnable done);
    }

    private final Scheduler clock;
    private final long intervalMillis;
    private final Runnable tick = this::fire;

    private Task callback;
    private boolean stopped;
    private long sequence;
    /**
     * Sequence number of the running task, or 0 when idle. A done callback from an older run, or
     * one that arrives after stop, no longer matches and is ignored.
     */
    private long pendingSequence;
    private long nextRunTime;

    public ThrottledRunner(Scheduler clock, long intervalMillis) {
        this.clock = clock;
        this.intervalMillis = Math.max(0L, intervalMillis);
    }

    public void submit(Task callback) {
        if (stopped) return;
        this.callback = callback;
        if (pendingSequence == 0L) reschedule();
    }

    public void stop() {
        stopped = true;
        callback = null;
        pendingSequence = 0L;
        clock.cancel(tick);
    }

    private void fire() {
        if (stopped || pendingSequence != 0L || callback == null) return;
        Task task = callback;
        callback = null;
        long current = ++sequence;
        pendingSequence = current;
        task.execute(() -> runIfCurrent(current));
    }

    private void runIfCurrent(long current) {
        // 只有当前正在执行的任务完成时才放开门控。
        if (stopped || pendingSequence != current) return;
        pendingSequence = 0L;
        nextRunTime = clock.now() + intervalMillis;
        reschedule();
    }

    private void reschedule() {
        clock.cancel(tick);
        if (stopped || callback == null || pendingSequence != 0L) return;
        // nextRunTime starts at 0, so the first submit runs the task at once on the caller's
        // stack. With an interval of 500 and done called at 1000, a submit at 1200 posts the tick
        // with a delay of 300.
        long delay = Math.max(0L, nextRunTime - clock.now());
        if (delay == 0L) {
            fire();
            return;
        }
        clock.post(tick, delay);
    }
}
