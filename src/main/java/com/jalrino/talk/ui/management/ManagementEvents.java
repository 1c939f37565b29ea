/*
 * Returns the larger of current and the given ascending times, throwing IllegalArgumentException
 * when they are out of order.
 */
package com.jalrino.talk.ui.management;

public final class ManagementEvents {
    private ManagementEvents() {
    }

    public static long maxEventTime(long current, long[] sortedTimes) {
        long previous = -1;
        for (long time : sortedTimes) {
            if (time < previous) throw new IllegalArgumentException("Unsorted management events");
            previous = time;
            if (time > current) current = time;
        }
        return current;
    }
}
