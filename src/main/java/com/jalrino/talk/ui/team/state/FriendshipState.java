package com.jalrino.talk.ui.team.state;

/**
 * What the profile screen knows about the friendship beyond the local friend record. confirm
 * marks a friendship accepted here (the local record may not show it yet); revoke, accepted only
 * for the newest request token, marks it ended even while a stale local record still shows a
 * friend. resolve combines this with the local evidence.
 */
public final class FriendshipState {
    private long token;
    private boolean confirmed;
    private boolean revoked;

    public synchronized long nextToken() {
        return ++token;
    }

    public synchronized boolean isCurrent(long requestToken) {
        return requestToken == token;
    }

    public synchronized void confirm() {
        confirmed = true;
        revoked = false;
    }

    public synchronized boolean isConfirmed() {
        return confirmed;
    }

    /** False once revoked; otherwise true when confirmed here or when the local record says so. */
    public synchronized boolean resolve(boolean localFriend) {
        return !revoked && (confirmed || localFriend);
    }

    public synchronized boolean revoke(long requestToken) {
        if (requestToken != token) {
            return false;
        }
        confirmed = false;
        revoked = true;
        return true;
    }
}
