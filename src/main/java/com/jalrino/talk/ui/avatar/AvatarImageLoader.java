/*
 * Checks that an avatar URL loads as an image before calling AvatarLoader.loadAvatarWithFallback
 * on the view, and reports the outcome through ResultCallback. Each load first cancels the
 * previous one. It then starts a Glide request into a sized CustomTarget and posts a 15-second
 * timeout on the view. pendingRequest marks the one live request: the ready, failed and timeout
 * handlers all return early unless their target is still pendingRequest, so a replaced or
 * cancelled load never reports. The handlers run as tasks posted to the view and share
 * pendingRequest and timeoutAction with load and cancel.
 */
package com.jalrino.talk.ui.avatar;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrino.talk.ui.design.AvatarLoader;

import java.util.function.BooleanSupplier;

/** Loads an avatar through Glide only after verifying the URL resolves to a bitmap. */
public final class AvatarImageLoader {
    public interface ResultCallback {
        void onResult(boolean success);
    }

    private final ImageView imageView;
    private final RequestManager requestManager;
    /**
     * Target of the live request, or null when idle; each handler compares it by identity to drop
     * stale results.
     */
    private CustomTarget<Drawable> pendingRequest;
    private Runnable timeoutAction;

    public AvatarImageLoader(ImageView imageView) {
        this.imageView = imageView;
        requestManager = Glide.with(imageView);
    }

    /**
     * Detaching pendingRequest before clearing means any handler already posted for the old target
     * sees a mismatch and does nothing.
     */
    public void cancel() {
        cancelTimeout();
        CustomTarget<Drawable> request = pendingRequest;
        pendingRequest = null;
        if (request != null) {
            requestManager.clear(request);
        }
    }

    public void load(String avatarUrl, String contactId,
                     BooleanSupplier isStillBound, ResultCallback callback) {
        loadWithOptions(avatarUrl, contactId, false, isStillBound, callback);
    }

    public void loadWithOptions(String avatarUrl, String contactId,
                                boolean ignoreSessionCache,
                                BooleanSupplier isStillBound, ResultCallback callback) {
        cancel();
        // Size falls back from measured width to layout width, then to 80dp, capped to 1..512;
        // e.g. density 2.0 with no width gives 160 px, and a 1000 px view gives 512.
        int layoutSize = imageView.getWidth();
        if (layoutSize <= 0 && imageView.getLayoutParams() != null) {
            layoutSize = imageView.getLayoutParams().width;
        }
        int size = Math.max(1, Math.min(512, layoutSize <= 0
                ? Math.round(80f * imageView.getResources().getDisplayMetrics().density) : layoutSize));
        int radius = Math.max(1, Math.round(14f
                * imageView.getResources().getDisplayMetrics().density));
        // A one-element array lets the anonymous target's own callbacks refer to that target for
        // the identity check.
        final CustomTarget<Drawable>[] target = new CustomTarget[1];
        target[0] = new CustomTarget<Drawable>(size, size) {
            @Override public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // The drawable is never shown here; success only confirms the URL, AvatarLoader
                // loads the view itself, and the callback fires only if isStillBound still holds.
                imageView.post(() -> {
                    if (pendingRequest != target[0]) return;
                    cancelTimeout();
                    pendingRequest = null;
                    requestManager.clear(target[0]);
                    if (isStillBound.getAsBoolean()) {
                        AvatarLoader.loadAvatarWithFallback(
                                imageView, avatarUrl, contactId, ignoreSessionCache);
                        callback.onResult(true);
                    }
                });
            }
            @Override public void onLoadFailed(Drawable errorDrawable) {
                imageView.post(() -> {
                    if (pendingRequest != target[0]) return;
                    cancelTimeout();
                    pendingRequest = null;
                    requestManager.clear(target[0]);
                    if (isStillBound.getAsBoolean()) callback.onResult(false);
                });
            }
            @Override public void onLoadCleared(Drawable placeholder) {}
        };
        pendingRequest = target[0];
        // Fires 15 s after start if neither Glide callback got there first, and reports failure
        // the same way onLoadFailed does.
        timeoutAction = () -> {
            if (pendingRequest != target[0]) return;
            pendingRequest = null;
            timeoutAction = null;
            requestManager.clear(target[0]);
            if (isStillBound.getAsBoolean()) callback.onResult(false);
        };
        imageView.postDelayed(timeoutAction, 15000L);
        // The request is sized to match the target and gets the density-scaled radius computed
        // above.
        requestManager.load(avatarUrl)
                .timeout(10000)
                .override(size, size)
                .transform(new CenterCrop(), new RoundedCorners(radius))
                .into(target[0]);
    }

    /**
     * Removes the posted timeout so it cannot fire after its load has ended or been replaced.
     */
    private void cancelTimeout() {
        if (timeoutAction != null) imageView.removeCallbacks(timeoutAction);
        timeoutAction = null;
    }
}
