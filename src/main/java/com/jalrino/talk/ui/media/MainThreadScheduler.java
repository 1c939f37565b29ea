/*
 * Runs Scheduler tasks on the main thread through one main-looper Handler; cancel removes every
 * pending post of that exact Runnable object.
 */
package com.jalrino.talk.ui.media;

import android.os.Handler;
import android.os.Looper;

import com.jalrino.talk.ui.media.ProfilePublishPoller.Scheduler;

public final class MainThreadScheduler implements Scheduler {
    public static final MainThreadScheduler instance = new MainThreadScheduler();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadScheduler() {
    }

    @Override
    public void schedule(long delayMillis, Runnable runnable) {
        handler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
