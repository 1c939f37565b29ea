/*
 * Dumps the main thread's state and stack to stderr three times, each labelled with seconds since
 * the run started.
 */
package com.jalrino.talk.app;

/** 在独立线程中分三次把主线程栈转储到 stderr。 */
class MainThreadDumper implements Runnable {
    @Override
    public void run() {
        // 分别在约 5s、12s、25s 时转储
        final int[] ticks = new int[]{5, 12, 25};
        for (int si = 0; si < ticks.length; si++) {
            int elapsed = ticks[si];
            // Sleeps only the gap to the next tick, so 5 + 7 + 13 gives cumulative marks at 5s,
            // 12s and 25s.
            long toSleep = elapsed == 5 ? 5_000L
                    : elapsed == 12 ? 7_000L
                    : 13_000L;
            try {
                Thread.sleep(toSleep);
            } catch (InterruptedException e) {
                return;
            }
            AppApplication.dumpMainThread(elapsed);
        }
    }
}
