package com.jalrino.talk.ui.sticker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The sticker screens' session check: work started for one signed-in account is dropped once
 * {@link #currentSession()} no longer matches the value captured at start. EXECUTOR runs the
 * pack manager's file clean-up off the main thread, one job at a time.
 */
final class SessionGuard {
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "sticker-session");
        thread.setDaemon(true);
        return thread;
    });

    private SessionGuard() {
    }

    /** The signed-in account's scope, never null. */
    static String currentSession() {
        return StickerPackSync.getCurrentAccount();
    }
}
