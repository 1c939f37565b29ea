/*
 * Holds the account, owner and session token captured when a deletion was accepted, so they can be
 * compared with the live session later. The constructor rejects a malformed account id with
 * IllegalArgumentException.
 */
package com.jalrino.talk.ui.cancelaccount;

import java.util.Objects;

public final class SessionGuard {
    public final String accountId;
    private final String ownerId;
    private final String sessionToken;

    public SessionGuard(String accountId, String ownerId, String sessionToken) {
        LocalAccountStorage.validateAccountId(accountId);
        this.accountId = accountId;
        this.ownerId = ownerId;
        this.sessionToken = sessionToken;
    }

    // Always runs the first cleanup; the second only while the same owner and token are signed in
    public void runIfSessionMatches(String currentOwnerId, String currentSessionToken,
                                    Runnable oldSubjectCleanup, Runnable currentSessionCleanup) {
        oldSubjectCleanup.run();
        // A null owner, or a null or empty token, never matches. For example, owner "u1" with
        // token "" skips the second cleanup even when the live session is also "u1" with "".
        if (ownerId != null && sessionToken != null && !sessionToken.isEmpty()
                && Objects.equals(ownerId, currentOwnerId) && Objects.equals(sessionToken, currentSessionToken)) {
            currentSessionCleanup.run();
        }
    }
}
