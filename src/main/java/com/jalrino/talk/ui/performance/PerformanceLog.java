/*
 * Central store for diagnostics. recordTrace adds timed spans flagged by thread, and recordSummary
 * keeps one field-check line per known category. dumpReport joins these with sticker, moderation,
 * frame-metrics and tracer output into one text report, and reset clears all of them.
 */
package com.jalrino.talk.ui.performance;

import android.os.Looper;
import android.os.SystemClock;

import com.jalrino.talk.ui.management.ModerationDebugLog;
import com.jalrino.talk.ui.sticker.StickerFavorites;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PerformanceLog {

    private static final LoadDiagnostics diagnostics = new LoadDiagnostics(512);
    /**
     * Keeps insertion order, so the report lists categories in the order they were first recorded;
     * a repeat replaces its line in place.
     */
    private static final Map<String, String> summaries = new LinkedHashMap<>();

    private PerformanceLog() {
    }

    public static synchronized void recordSummary(String category, int total, int emptyName, int emptyAvatar, int invalidTime) {
        // Unknown categories are dropped without notice, and negative counts print as 0.
        if (!Arrays.asList("conversation", "message", "tribe", "contacts", "profile").contains(category)) return;
        summaries.put(category, "total=" + Math.max(0, total) + " emptyName=" + Math.max(0, emptyName)
                + " emptyAvatar=" + Math.max(0, emptyAvatar) + " invalidTime=" + Math.max(0, invalidTime));
    }

    public static long now() {
        // elapsedRealtime is monotonic and keeps counting during sleep, so changes to the wall
        // clock do not affect spans.
        return SystemClock.elapsedRealtime();
    }

    public static synchronized String dumpReport() {
        StringBuilder builder = new StringBuilder(StickerFavorites.diagnosticsReport());
        builder.append(ModerationDebugLog.dumpLog());
        builder.append(diagnostics.report());
        builder.append("字段检查（空头像可能是用户未设置，并不等于加载失败）\n");
        for (Map.Entry<String, String> entry : summaries.entrySet()) {
            builder.append(entry.getKey()).append(' ').append(entry.getValue()).append('\n');
        }
        builder.append(FrameMetricsMonitor.getStatus());
        builder.append(PerformanceTracer.snapshot());
        return builder.toString();
    }

    public static void recordTrace(String name, long startedAt, int count) {
        // The flag is true only on the main thread; a thread without a looper gets null from
        // myLooper, so it also records false.
        diagnostics.record(name, Math.max(0L, now() - startedAt), count, Looper.myLooper() == Looper.getMainLooper());
    }

    public static synchronized void reset() {
        diagnostics.clear();
        summaries.clear();
        ModerationDebugLog.clearLog();
        FrameMetricsMonitor.reset();
        PerformanceTracer.reset();
    }
}
