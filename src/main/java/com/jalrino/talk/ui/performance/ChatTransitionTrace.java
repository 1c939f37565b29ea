/*
 * Times how the chat screen opens. startPhase wraps one lifecycle step in a system trace section
 * and logs its duration when closed. startSession follows one chat entry up to its first non-empty
 * data and the pre-draw that follows. Every span goes to PerformanceLog and to logcat through
 * logSpan. Because isEnabled always returns false, both factories return the shared no-op
 * instances, whose methods return at once, so callers can use try-with-resources without null
 * checks.
 */
package com.jalrino.talk.ui.performance;

import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.View;

import androidx.core.view.OneShotPreDrawListener;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 聊天页打开链路追踪：记录各阶段耗时、数据到达以及首次预绘制的时间点。
 */
public final class ChatTransitionTrace {

    /**
     * A null phase skips the clock read, the trace section and the logging.
     */
    private static final PhaseTrace disabledPhase = new PhaseTrace(null);

    private static final TraceSession disabledSession = new TraceSession(false);

    /**
     * Counts sessions from 1, so an id of 0 marks a disabled session and logSpan then omits the
     * entry tag.
     */
    private static final AtomicLong sessionCounter = new AtomicLong();

    private ChatTransitionTrace() {
    }

    private static boolean isEnabled() {
        return false;
    }

    /**
     * Elapsed time is clamped to 0: a startMillis of 1000 read at 1250 logs ms=250.
     */
    private static void logSpan(String name, long startMillis, int messageCount, long traceId) {
        PerformanceLog.recordTrace(name, startMillis, messageCount);
        long elapsed = SystemClock.elapsedRealtime() - startMillis;
        Log.i("MinaChat", name + " ms=" + Math.max(0L, elapsed)
                + " rows=" + messageCount + (traceId == 0L ? "" : " entry=" + traceId));
    }

    public enum Source {
        CACHED("cached"),
        REMOTE("remote"),
        RESTORED("restored"),
        SEARCH("search"),
        STORED_UPDATE("stored"),
        LIVE("live");

        /**
         * The label is appended to the chat.data. and chat.predraw. span names.
         */
        final String label;

        Source(String label) {
            this.label = label;
        }
    }

    public enum Phase {
        ACTIVITY_CREATE("chat.activity.create"),
        ACTIVITY_RESUME("chat.activity.resume"),
        ACTIVITY_DESTROY("chat.activity.destroy"),
        FRAGMENT_CREATE("chat.fragment.create_view"),
        FRAGMENT_INFLATE("chat.fragment.inflate"),
        FRAGMENT_INIT("chat.fragment.init"),
        FRAGMENT_RESUME("chat.fragment.resume"),
        FRAGMENT_PAUSE("chat.fragment.pause"),
        FRAGMENT_DESTROY("chat.fragment.destroy_view"),
        INPUT_INIT("chat.input.init"),
        INPUT_INFLATE("chat.input.inflate"),
        INPUT_BIND("chat.input.bind"),
        INPUT_CORE("chat.input.core"),
        INPUT_AUDIO("chat.input.audio"),
        DATA_SUBMIT("chat.data.submit");

        final String label;

        Phase(String label) {
            this.label = label;
        }
    }

    public static final class TraceSession implements AutoCloseable {
        private final boolean enabled;
        private final long startMillis;
        private final long sessionId;
        private OneShotPreDrawListener preDrawListener;
        /**
         * Set on the first accepted data event; later calls return early, so each session logs at
         * most one data span and one pre-draw span.
         */
        private boolean logged;
        private boolean closed;

        private TraceSession(boolean enabled) {
            this.enabled = enabled;
            this.startMillis = enabled ? SystemClock.elapsedRealtime() : 0L;
            this.sessionId = enabled ? sessionCounter.incrementAndGet() : 0L;
        }

        public void recordDataReady(View view, Source source, int messageCount) {
            if (!enabled || closed) return;
            // Empty results or a missing view are ignored without setting logged, so a later
            // non-empty load can still be recorded.
            if (logged || messageCount <= 0 || view == null) return;
            logged = true;
            logSpan("chat.data." + source.label, startMillis, messageCount, sessionId);
            // The listener fires once, before the next draw, and skips logging if the session
            // closed in the meantime.
            preDrawListener = OneShotPreDrawListener.add(view, () -> {
                preDrawListener = null;
                if (!closed) {
                    logSpan("chat.predraw." + source.label, startMillis, messageCount, sessionId);
                }
            });
        }

        @Override
        public void close() {
            if (!enabled) return;
            closed = true;
            // Removing the pending listener keeps a pre-draw span from being logged after close;
            // repeated closes do no harm.
            if (preDrawListener != null) {
                preDrawListener.removeListener();
                preDrawListener = null;
            }
        }
    }

    public static final class PhaseTrace implements AutoCloseable {
        private final Phase phase;
        private final long startMillis;
        private boolean closed;

        private PhaseTrace(Phase phase) {
            this.phase = phase;
            this.startMillis = phase == null ? 0L : SystemClock.elapsedRealtime();
            if (phase != null) Trace.beginSection(phase.label);
        }

        @Override
        public void close() {
            // The closed flag keeps a second close from calling Trace.endSection again, which
            // would end whatever section is on top of this thread's stack.
            if (phase == null || closed) return;
            closed = true;
            Trace.endSection();
            logSpan(phase.label, startMillis, 0, 0L);
        }
    }

    public static TraceSession startSession() {
        return isEnabled() ? new TraceSession(true) : disabledSession;
    }

    public static PhaseTrace startPhase(Phase phase) {
        return phase == null || !isEnabled() ? disabledPhase : new PhaseTrace(phase);
    }
}
