/*
 * Wraps a callback for one non-empty operationId. It is synchronized on the instance, so the done
 * flag and the callback run under one lock.
 */
package com.jalrino.talk.ui.sharing;

public final class SingleShotOperation {
    public interface OperationCallback { boolean execute(String operationId); }
    private final String operationId;
    private final OperationCallback callback;
    private boolean done;
    public SingleShotOperation(String operationId, OperationCallback callback) {
        if (operationId == null || operationId.length() == 0) throw new IllegalArgumentException("operationId");
        this.operationId = operationId;
        this.callback = callback;
    }
    /** Gives the operation up: later calls neither reach the callback nor record the id. */
    public synchronized void cancel() { done = true; }
    public synchronized void complete() { if (done) return; done = true; callback.execute(operationId); }
    /**
     * Sets done before calling back, so only the first call reaches the callback here. Later calls
     * return false, as do calls made after complete().
     */
    public synchronized boolean tryComplete() {
        if (done) return false;
        done = true;
        return callback.execute(operationId);
    }
}
