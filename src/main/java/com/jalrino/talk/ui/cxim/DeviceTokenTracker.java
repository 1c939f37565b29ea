/*
 * Tracks which device token the server has confirmed, with at most one update request pending at a
 * time. beginUpdate stores a pending token and a random request id and returns a JSON body
 * carrying both. confirmResponse accepts only a result prefixed by that id, and a status of 0
 * promotes the pending token to confirmed. All methods are synchronized, so the three fields
 * change together.
 */
package com.jalrino.talk.ui.cxim;

import com.google.gson.JsonObject;

import java.util.UUID;

/** Tracks one in-flight token request and only keeps a token the server confirmed. */
public final class DeviceTokenTracker {
    public static final class TokenUpdateRequest {
        public final String requestId;
        public final String body;

        private TokenUpdateRequest(String requestId, String body) {
            this.requestId = requestId;
            this.body = body;
        }
    }

    private String confirmedToken;
    private String pendingToken;
    private String pendingRequestId;

    /**
     * Expects results shaped "requestId|status|…". With pending id abc, "abc|0|x" confirms and
     * returns true, while "abc|1|x" clears the pending request and returns false. A result for any
     * other id, or one that arrives when nothing is pending, changes nothing.
     */
    public synchronized boolean confirmResponse(String result) {
        if (pendingRequestId == null
                || result == null
                || !result.startsWith(pendingRequestId + "|")) {
            return false;
        }
        boolean changed = result.startsWith(pendingRequestId + "|0|");
        if (changed) confirmedToken = pendingToken;
        pendingToken = null;
        pendingRequestId = null;
        return changed;
    }

    /** Returns a request for a token not already pending, or null for an empty or pending token. */
    public synchronized TokenUpdateRequest beginUpdate(String deviceToken) {
        if (deviceToken == null || deviceToken.isEmpty()) return null;
        if (deviceToken.equals(pendingToken)) return null;
        // A different token voids the earlier confirmation, so isConfirmed stays false until this
        // request's response arrives.
        if (!deviceToken.equals(confirmedToken)) confirmedToken = null;
        pendingToken = deviceToken;
        pendingRequestId = UUID.randomUUID().toString();
        JsonObject body = new JsonObject();
        body.addProperty("deviceToken", deviceToken);
        body.addProperty("requestId", pendingRequestId);
        return new TokenUpdateRequest(pendingRequestId, body.toString());
    }

    /**
     * Keeps state only for the given token: a confirmed or pending token that differs from it is
     * dropped, and null drops both.
     */
    public synchronized void forgetToken(String deviceToken) {
        if (deviceToken == null || !deviceToken.equals(confirmedToken)) confirmedToken = null;
        if (deviceToken == null || !deviceToken.equals(pendingToken)) {
            pendingToken = null;
            pendingRequestId = null;
        }
    }

    public synchronized boolean isConfirmed(String deviceToken) {
        return deviceToken != null && deviceToken.equals(confirmedToken);
    }

    public synchronized void clearPending() {
        pendingToken = null;
        pendingRequestId = null;
    }

    public synchronized void reset() {
        confirmedToken = null;
        clearPending();
    }
}
