/*
 * Id checks on long values where zero and negatives mean absent.
 */
package com.jalrino.talk.ui.chatloading;

/**
 * Sequence comparisons.
 */
public final class SequenceChecks {

    private SequenceChecks() {
    }

    /**
     * isSameId(0, 0) is false, so two unset ids never match.
     */
    public static boolean isSameId(long left, long right) {
        return left > 0L && left == right;
    }

    public static boolean isWithinWindow(long first,
                                         long last,
                                         long candidateFirst,
                                         long candidateLast) {
        // For window 10..20, candidate 12..25 passes and 12..18 fails, because its last is below
        // 20.
        return candidateFirst > 0L
                && candidateLast >= 0L
                && candidateFirst >= first
                && candidateLast >= last;
    }
}
