/*
 * Holds the latest APK download status in one process-wide instance and passes every change to
 * listeners on the main thread. The service writes it through updateState. UI code reads it with
 * getState or subscribes with addListener.
 */
package com.jalrino.talk.ui.personal.managers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ApkDownloadState {

    public enum Status {
        IDLE,
        RUNNING,
        COMPLETE,
        ERROR
    }

    public static final class StateSnapshot {
        public final Status status;
        public final long downloaded;
        public final long total;
        public final String path;
        public final String error;

        StateSnapshot(Status status, long downloaded, long total, String path, String error) {
            this.status = status;
            this.downloaded = downloaded;
            this.total = total;
            this.path = path;
            this.error = error;
        }
    }

    public interface StateListener {
        void onStateChanged(StateSnapshot snapshot);
    }

    private static final ApkDownloadState INSTANCE = new ApkDownloadState();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * An immutable snapshot that is replaced as a whole, so a reader on any thread sees a set of
     * fields that belong together.
     */
    private volatile StateSnapshot currentState = new StateSnapshot(Status.IDLE, 0, 0, null, null);

    private ApkDownloadState() {
    }

    public static ApkDownloadState getInstance() {
        return INSTANCE;
    }

    public StateSnapshot getState() {
        return currentState;
    }

    public void addListener(StateListener listener) {
        listeners.addIfAbsent(listener);
        // A new listener gets the current snapshot at once on the calling thread, not through the
        // main handler.
        listener.onStateChanged(currentState);
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    void updateState(
            Status status,
            long downloaded,
            long total,
            String path,
            String error
    ) {
        currentState = new StateSnapshot(status, downloaded, total, path, error);
        StateSnapshot snapshot = currentState;
        // Each listener gets its own posted runnable carrying the snapshot captured by this call,
        // so a later update cannot change what this delivery shows.
        for (StateListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Membership is checked again when the runnable runs, so a listener removed
                    // between the post and the delivery receives nothing.
                    if (listeners.contains(listener)) {
                        listener.onStateChanged(snapshot);
                    }
                }
            });
        }
    }
}
