/*
 * Request outcome listener covering success, cancellation, or an integer error code with message.
 */
package com.jalrino.talk.callback;

public interface RequestCallback {

    void onSuccess();

    void onError(int code, String error);

    void onCancel();
}
