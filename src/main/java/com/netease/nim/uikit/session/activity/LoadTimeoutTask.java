package com.netease.nim.uikit.session.activity;

import java.lang.ref.WeakReference;

/**
 * Posted when a tribe-list page request starts; if it runs before the reply arrives it reports
 * the timeout for that request. Only a weak reference to the activity is kept.
 */
class LoadTimeoutTask implements Runnable {

    private final WeakReference<TribeListActivity> activityRef;
    private final int token;
    private final int page;
    private final long start;

    LoadTimeoutTask(TribeListActivity activity, int token, int page, long start) {
        this.activityRef = new WeakReference<>(activity);
        this.token = token;
        this.page = page;
        this.start = start;
    }

    @Override
    public void run() {
        TribeListActivity activity = activityRef.get();
        if (activity != null) {
            activity.onLoadTimeout(token, page, start);
        }
    }
}
