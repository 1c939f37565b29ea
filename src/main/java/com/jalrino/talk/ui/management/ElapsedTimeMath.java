/*
 * Adds elapsed-time deltas to a running total without overflowing.
 */
package com.jalrino.talk.ui.management;

public final class ElapsedTimeMath {
    private ElapsedTimeMath() {
    }

    /**
     * Adds the elapsed delta to the total, saturating at Long.MAX_VALUE. Returns 0 when the current
     * reading is not positive or not after the previous one.
     */
    public static long addCappedDelta(long currentElapsed, long previousElapsed, long totalBefore) {
        if (currentElapsed <= 0L || currentElapsed <= previousElapsed) {
            return 0L;
        }
        long delta = currentElapsed - previousElapsed;
        // Example: current 5_000, previous 2_000 and total 10 give 3_010. With total
        // Long.MAX_VALUE - 1, a delta of 3_000 does not fit, so the result is Long.MAX_VALUE.
        return Long.MAX_VALUE - totalBefore >= delta ? totalBefore + delta : Long.MAX_VALUE;
    }
}
