package com.jalrino.talk.ui.cxim.mm;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.performance.ImagePreviewTracker;

/**
 * Watchdog of one image page load in MMPreviewActivity: when it fires while the page still shows
 * the same load (its tag is loadToken), the spinner is hidden and the retry label shown. A load
 * that finished or was restarted cancels it first, or changes the tag so it does nothing.
 */
final class PreviewTimeoutRunnable implements Runnable {
    private final MMPreviewActivity activity;
    private final View pageView;
    private final Object loadToken;
    private final ProgressBar loading;
    private final ImagePreviewTracker trace;
    private final TextView retry;

    PreviewTimeoutRunnable(MMPreviewActivity activity, View pageView, Object loadToken,
                           ProgressBar loading, ImagePreviewTracker trace, TextView retry) {
        this.activity = activity;
        this.pageView = pageView;
        this.loadToken = loadToken;
        this.loading = loading;
        this.trace = trace;
        this.retry = retry;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed() || pageView.getTag() != loadToken) {
            return;
        }
        if (trace != null) {
            trace.finish();
        }
        loading.setVisibility(View.GONE);
        retry.setText(R.string.chat_preview_retry);
        retry.setVisibility(View.VISIBLE);
    }
}
