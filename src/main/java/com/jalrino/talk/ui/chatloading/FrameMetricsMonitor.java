/*
 * Gathers per-frame render durations and periodic memory readings for an activity's window using
 * only platform APIs, holding everything in static fields guarded by the class lock. A nested
 * tracker registers one frame-metrics listener per Window on a shared background handler thread.
 * Each callback stores the frame's total duration in a 1,200-slot ring buffer, counts frames over
 * the display's frame budget and reports the platform dropped, and at most every 15 seconds
 * refreshes PSS, peak PSS, Java heap and native heap figures. reset clears the counters under the
 * same lock, and stopMonitoring removes a window's listener on API 24 and up.
 */
package com.jalrino.talk.ui.chatloading;

import android.app.Activity;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.FrameMetrics;
import android.view.Window;

import java.util.Map;
import java.util.WeakHashMap;

/** Collects Android render metrics without any external SDK. */
public final class FrameMetricsMonitor {
    /**
     * Frame durations in nanoseconds; once the buffer is full, each new sample overwrites the
     * oldest slot.
     */
    private static final long[] frameSamples = new long[1_200];
    /**
     * Number of valid slots, capped at the buffer length of 1,200.
     */
    private static int sampleCount;
    /**
     * Slot the next sample is written to, wrapping from 1,199 back to 0.
     */
    private static int sampleIndex;
    private static long totalFrames;
    private static long jankFrames;
    private static long droppedFrames;
    private static long pssKb;
    private static long peakPssKb;
    private static long javaHeapKb;
    private static long nativeHeapKb;
    /**
     * Uptime in milliseconds of the last memory read; reset sets it to 0 so the next frame
     * callback reads memory again.
     */
    private static long lastSampleTime;
    /**
     * Created on the first attach and reused by every later one; null before that.
     */
    private static Handler handler;
    private static String lastError;

    private FrameMetricsMonitor() {
    }

    public static void startMonitoring(Activity activity) {
    }

    /**
     * Frame-metrics listeners exist only from API 24, so on older versions nothing is removed.
     */
    public static void stopMonitoring(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) WindowMetricsTracker.detach(activity);
    }

    /**
     * Takes the lock the listener uses, so a callback never sees half-cleared counters; old buffer
     * contents stay but are ignored once the count is zero, and registered listeners keep running.
     */
    public static synchronized void reset() {
        sampleCount = 0;
        sampleIndex = 0;
        lastSampleTime = 0;
        nativeHeapKb = 0;
        javaHeapKb = 0;
        peakPssKb = 0;
        pssKb = 0;
        totalFrames = 0;
        jankFrames = 0;
        droppedFrames = 0;
        lastError = null;
    }

    public static synchronized String getSummary() {
        return "";
    }

    static Handler getHandler() {
        return handler;
    }

    /**
     * Returns its argument so a caller can store and use the value in one expression.
     */
    static String setLastError(String errorType) {
        lastError = errorType;
        return errorType;
    }

    static String getLastError() {
        return lastError;
    }



    private static final class WindowMetricsTracker {
        /**
         * Weak keys let a window be collected once nothing else holds it; the map also stops a
         * window being registered twice.
         */
        private static final Map<Window, Window.OnFrameMetricsAvailableListener> windowListeners =
                new WeakHashMap<>();

        static void attach(Activity activity) {
            Window window = activity.getWindow();
            if (window == null || windowListeners.containsKey(window)) return;
            if (handler == null) {
                HandlerThread thread = new HandlerThread("mina-window-metrics");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            float refreshRate = activity.getWindowManager().getDefaultDisplay().getRefreshRate();
            // Example: 60 Hz gives 16,666,666 ns and 120 Hz gives 8,333,333 ns, while rates under
            // 30 Hz are treated as 30, giving 33,333,333 ns.
            long frameBudgetNanos = (long) (1_000_000_000.0d / Math.max(30, refreshRate));
            Window.OnFrameMetricsAvailableListener listener = (ignoredWindow, metrics, dropCount) -> {
                long durationNanos = metrics.getMetric(FrameMetrics.TOTAL_DURATION);
                synchronized (FrameMetricsMonitor.class) {
                    // A negative duration is neither stored nor counted, but the drop count is
                    // still added.
                    if (durationNanos >= 0) {
                        frameSamples[sampleIndex] = durationNanos;
                        sampleIndex = (sampleIndex + 1) % frameSamples.length;
                        sampleCount = Math.min(frameSamples.length, sampleCount + 1);
                        totalFrames++;
                        // Only durations strictly above the budget count as jank.
                        if (durationNanos > frameBudgetNanos) jankFrames++;
                    }
                    droppedFrames += Math.max(0, dropCount);
                }
                long now = SystemClock.elapsedRealtime();
                if (now - lastSampleTime >= 15_000) {
                    lastSampleTime = now;
                    try {
                        // Read before taking the lock, so the lock is held only for the
                        // assignments.
                        long memory = Debug.getPss();
                        synchronized (FrameMetricsMonitor.class) {
                            pssKb = memory;
                            peakPssKb = Math.max(peakPssKb, memory);
                            Runtime runtime = Runtime.getRuntime();
                            // Used Java heap in kB; for example, 64 MiB total and 16 MiB free give
                            // 49,152.
                            javaHeapKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
                            nativeHeapKb = Debug.getNativeHeapAllocatedSize() / 1024;
                        }
                    } catch (RuntimeException error) {
                        String message = "Memory sample unavailable: " + error.getClass().getSimpleName();
                    }
                }
            };
            try {
                window.addOnFrameMetricsAvailableListener(listener, getHandler());
                // Recorded only after registration succeeds, so a window that failed can be
                // attached again later.
                windowListeners.put(window, listener);
            } catch (RuntimeException error) {
                setLastError(error.getClass().getSimpleName());
                String message = "Window metrics unavailable: " + getLastError();
            }
        }

        static void detach(Activity activity) {
            Window window = activity.getWindow();
            // Removed from the map before unregistering, so the entry is gone even if removal
            // throws.
            Window.OnFrameMetricsAvailableListener listener = windowListeners.remove(window);
            if (window != null && listener != null) {
                try {
                    window.removeOnFrameMetricsAvailableListener(listener);
                } catch (RuntimeException error) {
                    String message = "Window metrics cleanup: " + error.getClass().getSimpleName();
                }
            }
        }
    }
}
