/*
 * Static helper whose schedule method takes a Scheduler and a Runnable.
 */
package com.jalrino.talk.ui.media;

import com.jalrino.talk.ui.media.ProfilePublishPoller.Scheduler;

public final class SchedulerUtils {
    public static void schedule(Scheduler scheduler, Runnable runnable) {
    }
}
