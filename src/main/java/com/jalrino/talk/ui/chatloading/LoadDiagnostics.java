/*
 * Process-wide diagnostics shared through static methods: record turns a start time from
 * nowRealtime into a duration and main-thread flag for the bounded LoadStats tracker,
 * recordSummary keeps one field-count line per allowed stage, and buildReport joins the timing
 * report, those lines and the frame-metrics summary. reset empties all three.
 */
package com.jalrino.talk.ui.chatloading;

import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * App-scoped aggregation for chat load timings and field summaries.
 *
 * <p>Wraps a bounded {@link LoadStats} with per-stage field summaries and the
 * Android clock and main-looper check.</p>
 */
public final class LoadDiagnostics {
    /**
     * Keeps the 512 newest samples across all stages.
     */
    private static final LoadStats tracker =
            new LoadStats(512);
    /**
     * Insertion-ordered, so stages print in the order first summarized; a later summary for a
     * stage replaces its value in place.
     */
    private static final Map<String, String> summaries =
            new LinkedHashMap<>();

    private LoadDiagnostics() {
    }

    /** Accepts only the small allow-list of schema-summary stages. */
    public static synchronized void recordSummary(String stage,
                                                  int total,
                                                  int emptyName,
                                                  int emptyAvatar,
                                                  int invalidTime) {
        // Other stage names are dropped silently; negative counts are clamped to 0 before
        // formatting.
        if (!Arrays.asList(
                "conversation",
                "message",
                "tribe",
                "contacts",
                "profile").contains(stage)) {
            return;
        }
        summaries.put(stage,
                "total=" + Math.max(0, total)
                        + " emptyName=" + Math.max(0, emptyName)
                        + " emptyAvatar=" + Math.max(0, emptyAvatar)
                        + " invalidTime=" + Math.max(0, invalidTime));
    }

    public static long nowRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static synchronized String buildReport() {
        StringBuilder report =
                new StringBuilder(tracker.report());
        report.append(
                "字段检查（空头像可能是用户未设置，并不等于加载失败）\n");
        for (Map.Entry<String, String> entry : summaries.entrySet()) {
            report.append(entry.getKey())
                    .append(' ')
                    .append(entry.getValue())
                    .append('\n');
        }
        return report.append(FrameMetricsMonitor.getSummary())
                .toString();
    }

    /**
     * startedAt must come from nowRealtime so both readings use the elapsed-realtime clock; a
     * future start is clamped to 0 ms. Stage names unknown to LoadStats are discarded there, and
     * tracker.record does its own locking.
     */
    public static void record(String stage,
                              long startedAt,
                              int rows) {
        tracker.record(stage,
                Math.max(
                        0L,
                        SystemClock.elapsedRealtime()
                                - startedAt),
                rows,
                Looper.myLooper()
                        == Looper.getMainLooper());
    }

    public static synchronized void reset() {
        tracker.clear();
        summaries.clear();
        FrameMetricsMonitor.reset();
    }
}
