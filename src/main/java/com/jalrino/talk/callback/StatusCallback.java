/*
 * Outcome listener reporting a boolean state change, cancellation, or a coded error.
 */
package com.jalrino.talk.callback;

public interface StatusCallback {
    void onStateChange(boolean success);

    void onCancel();

    void onError(int code, String error);
}
