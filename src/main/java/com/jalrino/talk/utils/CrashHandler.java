package com.jalrino.talk.utils;

/**
 * Uncaught-exception handler: lets the app record the crash, hands the exception to the handler
 * that was installed before (the system's), then runs the after-crash step (which ends the
 * process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface OnCrashHandler {
        void onCrash(Thread thread, Throwable ex);
    }

    public interface OnAfterCrashHandler {
        void onAfterHandle();
    }

    private final OnCrashHandler onCrashHandler;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final OnAfterCrashHandler onAfterCrashHandler;

    public CrashHandler(OnCrashHandler onCrashHandler, Thread.UncaughtExceptionHandler defaultHandler,
                        OnAfterCrashHandler onAfterCrashHandler) {
        this.onCrashHandler = onCrashHandler;
        this.defaultHandler = defaultHandler;
        this.onAfterCrashHandler = onAfterCrashHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            if (onCrashHandler != null) onCrashHandler.onCrash(thread, ex);
        } catch (Throwable ignored) {
            // Recording must not raise a second exception during a crash.
        }
        try {
            if (defaultHandler != null && defaultHandler != this) defaultHandler.uncaughtException(thread, ex);
        } finally {
            if (onAfterCrashHandler != null) onAfterCrashHandler.onAfterHandle();
        }
    }
}
