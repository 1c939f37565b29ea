/*
 * Tracks the latest request token, the account it belongs to and whether the entry may be shown,
 * so late async replies can be recognised and dropped.
 */
package com.jalrino.talk.ui.member;

import java.util.Objects;

public final class RequestGuard {
    private long token;
    private String accountId;
    private boolean ready;

    public long beginRequest(String requestAccount, boolean hasCachedData) {
        long nextToken = nextToken(requestAccount);
        // Readiness comes only from the cache hint, and an empty or null account is never ready.
        ready = hasCachedData && requestAccount != null && !requestAccount.isEmpty();
        return nextToken;
    }

    public long nextToken(String requestAccount) {
        // Switching account resets readiness before the token is incremented.
        if (!Objects.equals(accountId, requestAccount)) {
            ready = false;
            accountId = requestAccount;
        }
        return ++token;
    }

    public boolean completeRequest(long requestToken, String requestAccount, boolean canUseEntry) {
        if (!matches(requestToken, requestAccount)) {
            return false;
        }
        ready = canUseEntry;
        return true;
    }

    /**
     * A null or empty current account never matches, even with the right token.
     */
    public boolean matches(long requestToken, String currentAccount) {
        return requestToken == token && currentAccount != null && !currentAccount.isEmpty()
                && Objects.equals(accountId, currentAccount);
    }

    public boolean isReady(String currentAccount) {
        return ready && Objects.equals(accountId, currentAccount);
    }

    public boolean isLoaded() {
        return ready;
    }

    public void invalidate() {
        // The account is kept, but every previously issued token stops matching; for example, a
        // token of 3 fails once invalidate moves the counter to 4.
        token++;
        ready = false;
    }
}
