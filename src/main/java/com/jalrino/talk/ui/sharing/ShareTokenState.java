/*
 * Tracks one pending share token and its confirmation. beginToken hands out a sequence number, and
 * cancel and confirm only act when given that number with the same token. This means callbacks
 * from an older begin or from before a reset are ignored.
 */
package com.jalrino.talk.ui.sharing;

public final class ShareTokenState {
    private long sequence;
    private String pendingToken;
    private String confirmedToken;
    private boolean hasPending;

    private boolean matchesPending(long requestSequence, String requestToken) {
        return hasPending && requestSequence == sequence && pendingToken != null
                && pendingToken.equals(requestToken);
    }

    public synchronized long beginToken(String token) {
        // Restarting the token that is already pending returns -1, which never matches a real
        // sequence because sequences start at 1; a null token throws here.
        if (hasPending && token.equals(pendingToken)) return -1;
        pendingToken = token;
        confirmedToken = null;
        hasPending = true;
        // For example, the first begin returns 1 and a later begin with another token returns 2,
        // after which cancel(1, firstToken) returns false.
        return ++sequence;
    }

    public synchronized boolean cancel(long requestSequence, String requestToken) {
        if (!matchesPending(requestSequence, requestToken)) return false;
        hasPending = false;
        confirmedToken = null;
        return true;
    }

    public synchronized boolean isConfirmed(String token) {
        return token != null && token.equals(confirmedToken);
    }

    public synchronized boolean confirm(long requestSequence, String requestToken) {
        if (!matchesPending(requestSequence, requestToken)) return false;
        hasPending = false;
        // The confirmation lasts until the next beginToken, a successful cancel or a reset.
        confirmedToken = pendingToken;
        return true;
    }

    public synchronized void reset() {
        // Bumping the sequence makes every outstanding number stale, even though no new token is
        // pending.
        sequence++;
        hasPending = false;
        confirmedToken = null;
        pendingToken = null;
    }
}
