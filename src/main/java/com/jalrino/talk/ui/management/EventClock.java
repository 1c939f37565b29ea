/*
 * Returns the largest of initial and the event times. It throws if any time is smaller than the
 * one before it. An empty array returns initial. Example: initial 100 with times {50, 200} gives
 * 200.
 */
package com.jalrino.talk.ui.management;

/** Returns the latest of an initial time and a sorted series of management event times. */
public final class EventClock {
    private EventClock() {}

    public static long latestEventTime(long initial, long[] eventTimes) {
        long latest = initial;
        // Starting at -1 means a first time below -1 also throws.
        long previous = -1L;
        for (long current : eventTimes) {
            if (current < previous) {
                throw new IllegalArgumentException("Unsorted management events");
            }
            previous = current;
            if (current > latest) {
                latest = current;
            }
        }
        return latest;
    }
}
