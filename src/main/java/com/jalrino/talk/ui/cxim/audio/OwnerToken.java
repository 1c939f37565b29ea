/*
 * Pairs an owner reference with a counter that bind and invalidate both advance, so a holder that
 * kept the token from bind can check through isCurrent that it still owns the slot. Instance
 * methods synchronize on the instance; runSequence is a separate static helper.
 */
package com.jalrino.talk.ui.cxim.audio;

final class OwnerToken {
    private Object owner;
    private long token;

    synchronized long bind(Object newOwner) {
        owner = newOwner;
        return ++token;
    }

    synchronized void invalidate() {
        owner = null;
        ++token;
    }

    synchronized long currentToken() {
        return token;
    }

    synchronized boolean isCurrent(Object candidate, long expectedToken) {
        // For example, bind(a) returns 1; after invalidate the token is 2, so isCurrent(a, 1) is
        // false. A null candidate never matches.
        return candidate != null && candidate == owner && expectedToken == token;
    }

    // Runs the first two steps ignoring their runtime exceptions; the last one always runs.
    static void runSequence(Runnable markEnded, Runnable notifyError, Runnable rebuild) {
        try {
            try {
                markEnded.run();
            } catch (RuntimeException ignored) {
            }
            try {
                notifyError.run();
            } catch (RuntimeException ignored) {
            }
        } finally {
            rebuild.run();
        }
    }
}
