package com.jalrino.talk.ui.media;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/** Non-reversible scopes: hex SHA-256 of (login NUL account). */
public final class ScopeDigests {
    private ScopeDigests() {
    }

    public static String digest(String login, String account) {
        if (login == null || login.isEmpty() || account == null || account.isEmpty())
            throw new IllegalArgumentException("Missing login scope");
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((login + '\u0000' + account).getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte value : hash)
                result.append(String.format(Locale.ROOT, "%02x", value & 0xff));
            return result.toString();
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * A session captured for a user stays valid while that user is still the chat user and the
     * signed-in account, and both captured tokens are present and unchanged.
     */
    public static boolean matches(
            String userId, String currentUserId, String account,
            String token, String currentToken, String generation, String currentGeneration) {
        return userId != null && !userId.isEmpty()
                && userId.equals(currentUserId) && userId.equals(account)
                && token != null && !token.isEmpty() && token.equals(currentToken)
                && generation != null && !generation.isEmpty() && generation.equals(currentGeneration);
    }

    /** The three login scopes must agree, and each of the two account scope pairs must be present and equal. */
    public static boolean allPairsMatch(
            String loginScope, String requestLoginScope, String eventLoginScope,
            String accountScope, String requestAccountScope, String eventAccountScope,
            String canonicalAccountScope) {
        return loginScope != null && !loginScope.isEmpty()
                && loginScope.equals(requestLoginScope)
                && loginScope.equals(eventLoginScope)
                && accountScope != null && !accountScope.isEmpty()
                && accountScope.equals(requestAccountScope)
                && eventAccountScope != null && !eventAccountScope.isEmpty()
                && eventAccountScope.equals(canonicalAccountScope);
    }
}
