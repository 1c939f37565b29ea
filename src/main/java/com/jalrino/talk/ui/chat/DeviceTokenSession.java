/*
 * Keeps at most one outstanding device-token report and remembers which token the server last
 * accepted. createRequest records a pending token with a fresh random request id and builds the
 * JSON body. acknowledge matches a reply by that id and promotes the pending token to confirmed
 * only on a success code. syncTokens, clearPending and reset drop state that no longer fits the
 * current token. Every method is synchronized on the instance, so the three fields always change
 * together.
 */
package com.jalrino.talk.ui.chat;

import com.google.gson.JsonObject;

import java.util.UUID;

/** Tracks the device-token report and its acknowledgement. */
public final class DeviceTokenSession {
    private String confirmedToken;
    private String pendingToken;
    private String pendingRequestId;

    /** Checks whether the payload acknowledges the pending request and updates acknowledgement state. */
    public synchronized boolean acknowledge(String payload) {
        if (pendingRequestId == null || payload == null || !payload.startsWith(pendingRequestId + "|")) {
            return false;
        }
        boolean accepted = payload.startsWith(pendingRequestId + "|0|");
        if (accepted) {
            confirmedToken = pendingToken;
        }
        pendingToken = null;
        pendingRequestId = null;
        return accepted;
    }

    public synchronized DeviceTokenRequest createRequest(String nextToken) {
        // Returns null for an empty token or one that is already pending, so repeated calls with
        // the same token produce only one request until it is acknowledged or cleared.
        if (nextToken == null || nextToken.isEmpty() || nextToken.equals(pendingToken)) {
            return null;
        }
        // Reporting a different token drops the earlier confirmation, while re-reporting the
        // confirmed token keeps it confirmed.
        if (!nextToken.equals(confirmedToken)) {
            confirmedToken = null;
        }
        pendingToken = nextToken;
        pendingRequestId = UUID.randomUUID().toString();
        JsonObject body = new JsonObject();
        body.addProperty("deviceToken", nextToken);
        body.addProperty("requestId", pendingRequestId);
        return new DeviceTokenRequest(pendingRequestId, body.toString());
    }

    public synchronized void syncTokens(String currentToken) {
        // Clears the confirmation and the pending request whenever they refer to a token other
        // than the current one; a null current token clears both.
        if (currentToken == null || !currentToken.equals(confirmedToken)) {
            confirmedToken = null;
        }
        if (currentToken == null || !currentToken.equals(pendingToken)) {
            pendingToken = null;
            pendingRequestId = null;
        }
    }

    public synchronized boolean isConfirmed(String currentToken) {
        return currentToken != null && currentToken.equals(confirmedToken);
    }

    public synchronized void clearPending() {
        pendingToken = null;
        pendingRequestId = null;
    }

    public synchronized void reset() {
        confirmedToken = null;
        clearPending();
    }

    public static final class DeviceTokenRequest {
        public final String requestId;
        public final String body;

        private DeviceTokenRequest(String requestId, String body) {
            this.requestId = requestId;
            this.body = body;
        }
    }
}
