package com.jalrino.talk.utils;

import android.content.Context;

import com.jalrino.common.baseapp.BaseApplication;

/**
 * First crash log handler of the app: saves a crash snapshot through CrashDiagnostics, then
 * passes the exception on to the handler that was installed before it.
 */
public final class CrashRecordHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    private CrashRecordHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    /** Installs the handler in front of the current default handler (once). */
    public static synchronized void install() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof CrashRecordHandler) return;
        Thread.setDefaultUncaughtExceptionHandler(new CrashRecordHandler(current));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Context context = BaseApplication.getAppContext();
        if (context != null) {
            CrashDiagnostics.recordFatalReport(context, thread, ex);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
