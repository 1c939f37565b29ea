/*
 * Holds an immutable record identity (account id, endpoint, target, version and an optional token)
 * and checks it against expected values. matchesAccount needs a non-empty stored account equal to
 * the expected one, plus an equal endpoint. matches adds a non-empty equal target and the same
 * version.
 */
package com.jalrino.talk.ui.chat;

import java.util.Objects;

public final class PendingRecordKey {
    private final String accountId;
    private final String endpoint;
    private final String target;
    private final int version;

    private final String token;

    public PendingRecordKey(String accountId, String endpoint, String target, int version, String token) {
        this.accountId = accountId;
        this.endpoint = endpoint;
        this.target = target;
        this.version = version;
        this.token = token;
    }

    /**
     * Objects.equals treats two nulls as equal, so a null endpoint matches a null expected
     * endpoint, while an empty or null stored account never matches.
     */
    public boolean matchesAccount(String expectedAccountId, String expectedEndpoint) {
        return accountId != null && !accountId.isEmpty()
                && Objects.equals(accountId, expectedAccountId)
                && Objects.equals(endpoint, expectedEndpoint);
    }

    public boolean matches(String expectedAccountId, String expectedEndpoint,
                    String expectedTarget, int expectedVersion, String expectedToken) {
        // A missing token matches any expected token.
        return matchesAccount(expectedAccountId, expectedEndpoint)
                && target != null && !target.isEmpty()
                && Objects.equals(target, expectedTarget)
                && version == expectedVersion
                && (token == null || token.isEmpty()
                || Objects.equals(token, expectedToken));
    }
}
