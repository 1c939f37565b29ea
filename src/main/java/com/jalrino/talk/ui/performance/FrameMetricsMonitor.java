/*
 * Keeps process-wide frame timing and memory figures in static fields guarded by the class lock.
 * WindowMetricsHook registers one frame-metrics listener per Window on a shared background
 * HandlerThread. Each callback stores the total frame duration in a 1200-slot ring buffer and
 * counts frames, slow frames and dropped frames. It also refreshes PSS and heap sizes at most once
 * every 15 seconds. detach removes the listener for an activity's window, and reset zeroes every
 * counter and sample.
 */
package com.jalrino.talk.ui.performance;

import android.annotation.TargetApi;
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

/**
 * Holds Android frame-metrics and memory samples in a bounded, process-local window.
 */
public final class FrameMetricsMonitor {
    /**
     * frameIndex is the next slot to overwrite, and frameSampleCount stops at 1200 while
     * frameCount keeps counting every frame.
     */
    private static final long[] frameDurationsNs = new long[1200];
    private static int frameIndex;
    private static int frameSampleCount;
    private static long frameCount;
    private static long slowFrames;
    private static long droppedFrames;
    private static long pssKb;
    private static long peakPssKb;
    private static long javaHeapKb;
    private static long nativeHeapKb;
    private static long lastSampleTime;
    private static Handler metricsHandler;
    private static String lastError;

    private FrameMetricsMonitor() {}

    public static void attach(Activity activity) {}

    @TargetApi(Build.VERSION_CODES.N)
    public static void detach(Activity activity) {
        // Frame-metrics listeners exist only from API level N, so older devices return before that
        // API is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        WindowMetricsHook.detachListener(activity);
    }

    public static synchronized void reset() {
        frameCount = slowFrames = droppedFrames = 0;
        frameIndex = 0;
        frameSampleCount = 0;
        pssKb = peakPssKb = javaHeapKb = nativeHeapKb = 0;
        lastSampleTime = 0;
        lastError = null;
    }

    public static synchronized String getStatus() {
        return "";
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static final class WindowMetricsHook {
        /**
         * Weak keys let a Window be collected without an explicit detach. The map also prevents
         * registering twice on one window.
         */
        private static final Map<Window, Window.OnFrameMetricsAvailableListener> listeners =
                new WeakHashMap<>();

        static void attachListener(Activity activity) {
            Window window = activity.getWindow();
            if (window == null || listeners.containsKey(window)) return;
            if (metricsHandler == null) {
                HandlerThread thread = new HandlerThread("mina-window-metrics");
                thread.start();
                metricsHandler = new Handler(thread.getLooper());
            }
            float rate = activity.getWindowManager().getDefaultDisplay().getRefreshRate();
            // The threshold is one frame interval at the display refresh rate, with rates below 30
            // Hz treated as 30. At 60 Hz that is 16,666,666 ns, and at 120 Hz it is 8,333,333 ns.
            long slowThreshold = (long) (1_000_000_000d / Math.max(30f, rate));
            Window.OnFrameMetricsAvailableListener listener = (target, metrics, dropped) -> {
                long frameDuration = metrics.getMetric(FrameMetrics.TOTAL_DURATION);
                synchronized (FrameMetricsMonitor.class) {
                    // Negative durations are not stored, but the dropped count is still added for
                    // that callback.
                    if (frameDuration >= 0) {
                        frameDurationsNs[frameIndex] = frameDuration;
                        // With 1200 slots, the 1201st frame overwrites slot 0.
                        frameIndex = (frameIndex + 1) % frameDurationsNs.length;
                        frameSampleCount = Math.min(frameDurationsNs.length, frameSampleCount + 1);
                        frameCount++;
                        if (frameDuration > slowThreshold) slowFrames++;
                    }
                    droppedFrames += Math.max(0, dropped);
                }
                long now = SystemClock.elapsedRealtime();
                // Memory is sampled at most once per 15 seconds of elapsed realtime. PSS is read
                // outside the lock, then all four figures are stored together under it.
                if (now - lastSampleTime >= 15_000L) {
                    lastSampleTime = now;
                    try {
                        long pss = Debug.getPss();
                        synchronized (FrameMetricsMonitor.class) {
                            pssKb = pss;
                            peakPssKb = Math.max(peakPssKb, pss);
                            // Java heap in use is the runtime's total memory minus its free
                            // memory, in KiB.
                            javaHeapKb = (Runtime.getRuntime().totalMemory()
                                    - Runtime.getRuntime().freeMemory()) / 1024L;
                            nativeHeapKb = Debug.getNativeHeapAllocatedSize() / 1024L;
                        }
                    }
                    catch (RuntimeException unavailable) {
                        // The message is composed but not reported anywhere.
                        String message = "Memory sample unavailable: "
                                + unavailable.getClass().getSimpleName();
                    }
                }
            };
            // If registration throws, the listener is not put in the map, so a later attach for
            // the same window can try again; the exception's class name is kept in lastError.
            try {
                window.addOnFrameMetricsAvailableListener(listener, metricsHandler);
                listeners.put(window, listener);
            } catch (RuntimeException unavailable) {
                lastError = unavailable.getClass().getSimpleName();
                // The message is composed but not reported anywhere.
                String message = "Window metrics unavailable: " + lastError;
            }
        }

        static void detachListener(Activity activity) {
            Window window = activity.getWindow();
            // The entry is removed from the map first, so a window that never registered simply
            // returns without calling the framework.
            Window.OnFrameMetricsAvailableListener listener = listeners.remove(window);
            if (window == null || listener == null) return;
            try {
                window.removeOnFrameMetricsAvailableListener(listener);
            } catch (RuntimeException unavailable) {
                // The message is composed but not reported anywhere.
                String message = "Window metrics cleanup: " + unavailable.getClass().getSimpleName();
            }
        }
    }
}
