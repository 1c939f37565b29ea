package com.jalrino.talk.utils;

import android.content.Context;

/** Crash report access for the about page. */
public class CrashReporter {

    private CrashReporter() {
    }

    /** The saved diagnostics report: the last Java crash snapshot and the recent exit records. */
    public static String getLastCrashReport(Context context) {
        return CrashDiagnostics.buildDiagnosticsReport(context);
    }
}
