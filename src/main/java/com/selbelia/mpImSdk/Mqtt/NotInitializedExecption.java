package com.selbelia.mpImSdk.Mqtt;

/**
 * Thrown by ChatManager.Instance() before ChatManager.init has run.
 */
public class NotInitializedExecption extends RuntimeException {
    public NotInitializedExecption() {
        super("ChatManager is not initialized: call ChatManager.init first");
    }
}
