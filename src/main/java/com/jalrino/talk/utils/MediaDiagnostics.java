/*
 * Records media playback events in a shared static log and mirrors the log's full text into
 * private shared preferences, so a report can still be read when the in-memory log is empty. Both
 * methods synchronize on the class, which serializes access to the log.
 */
package com.jalrino.talk.utils;

import android.content.Context;

import java.io.File;

public final class MediaDiagnostics {
    private static final String PREFS_NAME = "mina_media_diagnostics";
    private static final DiagnosticLog diagnosticLog = new DiagnosticLog(32);

    private MediaDiagnostics() {
    }

    public static synchronized void recordEvent(
            Context context, String stage, String session,
            String source, String url, String extra, String path,
            int bufferMs, int width, int height
    ) {
        try {
            // A missing path or a non-regular file logs a length of -1 and counts as unreadable.
            File file = path == null || path.isEmpty() ? null : new File(path);
            boolean sourceAvailable = file != null && file.isFile();
            diagnosticLog.append(
                    System.currentTimeMillis(), stage, session, source, url, extra,
                    sourceAvailable ? file.length() : -1L,
                    sourceAvailable && file.canRead(),
                    bufferMs, width, height);
            // Each event rewrites the whole stored report; apply() saves asynchronously.
            context.getApplicationContext()
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString("report", diagnosticLog.toText())
                    .apply();
        } catch (RuntimeException failure) {
            String detail = "Diagnostic persistence failed: " + failure.getClass().getSimpleName();
        }
    }

    public static synchronized String getReport(Context context) {
        // The static log starts empty in each process, so in that case the saved report is shown
        // after a version line.
        if (diagnosticLog.count() > 0) {
            return diagnosticLog.toText();
        }
        return "当前视频诊断版本：video-preview-r4\n"
                + context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("report", diagnosticLog.toText() + "尚无播放事件。\n");
    }
}
