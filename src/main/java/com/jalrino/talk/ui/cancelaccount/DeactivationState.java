/*
 * Reports true only for a verify response whose errno is account_session_deactivation and whose
 * status is processing, retryable_failed or completed; any other combination, including null
 * values, gives false.
 */
package com.jalrino.talk.ui.cancelaccount;

public final class DeactivationState {
    public static final String PENDING_STATUS = "account_deactivation_pending";

    private DeactivationState() {}

    public static boolean isDeactivationInProgress(boolean verifyResponse, String errno, String status) {
        return verifyResponse
                && "account_session_deactivation".equals(errno)
                && ("processing".equals(status)
                || "retryable_failed".equals(status)
                || "completed".equals(status));
    }
}
