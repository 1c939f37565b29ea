package com.jalrino.talk.ui.management;

public final class SaturatingMath {

    private SaturatingMath() {
    }

    // Adds (next - start) to increment, capped at Long.MAX_VALUE; 0 when next is not positive or not after start.
    public static long saturatingAdd(long next, long start, long increment) {
        if (next <= 0 || next <= start) return 0;
        long delta = next - start;
        // The bound is checked before adding so the sum cannot wrap. For example, increment
        // Long.MAX_VALUE − 5 with delta 10 yields Long.MAX_VALUE.
        return Long.MAX_VALUE - increment >= delta ? increment + delta : Long.MAX_VALUE;
    }
}
