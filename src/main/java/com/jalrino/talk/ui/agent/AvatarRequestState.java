/*
 * Tracks a single avatar selection request with a counter token and a pending flag, so a late
 * result from a superseded request is discarded. It also checks the returned URL before storing
 * it.
 */
package com.jalrino.talk.ui.agent;

import java.net.URI;
import java.net.URISyntaxException;

final class AvatarRequestState {
    private String avatarUrl = "blue";
    private int token;
    private boolean pending;

    void updateAvatarUrl(String avatarUrl) {
        // Bumping the token invalidates any token already handed out by issueToken.
        token++;
        pending = false;
        this.avatarUrl = avatarUrl;
    }

    boolean isPending() { return pending; }
    String getAvatarUrl() { return avatarUrl; }

    int issueToken() {
        pending = true;
        return ++token;
    }

    boolean isCurrentToken(int value) {
        return pending && value == token;
    }

    boolean acceptAvatarUrl(int value, String avatarUrl) {
        if (!isCurrentToken(value)) return false;
        // Pending is cleared before validation, so a rejected URL still ends the request.
        pending = false;
        if (avatarUrl == null || avatarUrl.length() > 1024) return false;
        try {
            URI uri = new URI(avatarUrl);
            // Only an https URL of at most 1024 characters, with a host and no user info, is
            // stored.
            if (!"https".equals(uri.getScheme()) || uri.getHost() == null || uri.getUserInfo() != null) {
                return false;
            }
        } catch (URISyntaxException ignored) {
            return false;
        }
        this.avatarUrl = avatarUrl;
        return true;
    }
}
