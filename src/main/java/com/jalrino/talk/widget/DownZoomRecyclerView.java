/*
 * Stretches a supplied header image as the list is dragged down past its top, and springs it back
 * on release. While the list cannot scroll further up, move events record a start point, damp the
 * drag and set the image's layout height to its base height plus the damped distance. Release or
 * cancel after a damped pull of at least REFRESH_DISTANCE calls the listener once, if refreshing
 * is enabled and none is running. onFinish clears the running flag and restores the height.
 * Without an image the list behaves normally.
 */
package com.jalrino.talk.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Friend-circle list whose header picture stretches when the list is pulled down at the top.
 * Letting go after a long enough pull asks the listener to refresh (when refreshing is enabled);
 * the picture springs back either way, and onFinish ends a refresh.
 */
public class DownZoomRecyclerView extends RecyclerView {

    public interface RenovateListener {
        void onRenovate();
    }

    /** Pull distance (px, after damping) that triggers a refresh. */
    private static final float REFRESH_DISTANCE = 180f;
    /**
     * Drag is multiplied by this, so a 450px finger move becomes 180px of stretch, just enough to
     * refresh.
     */
    private static final float DAMPING = 0.4f;

    private ImageView imageView;
    /**
     * Captured from the image's laid-out height on the first pull and kept as the height to return
     * to.
     */
    private int imageHeight;
    private RenovateListener renovateListener;
    private boolean enable = true;
    /**
     * Set when a refresh starts and cleared only by onFinish, so repeated pulls do not call the
     * listener again meanwhile.
     */
    private boolean refreshing;
    /**
     * -1 means no pull is in progress; the first move at the top records the finger position here.
     */
    private float startY = -1;
    private float pulled;

    public DownZoomRecyclerView(Context context) {
        super(context);
    }

    public DownZoomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DownZoomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether letting go after a pull refreshes (the stretch works either way). */
    public void setbEnable(boolean enable) {
        this.enable = enable;
    }

    public DownZoomRecyclerView setmImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public DownZoomRecyclerView setmRenovateListener(RenovateListener listener) {
        this.renovateListener = listener;
        return this;
    }

    /** The refresh started by a pull has finished. */
    public void onFinish() {
        refreshing = false;
        restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (imageView == null) return super.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Not at the top yet, so the list scrolls normally and any pull restarts from the
                // next move at the top.
                if (canScrollVertically(-1)) {
                    startY = -1;
                    break;
                }
                if (startY < 0) {
                    startY = e.getY();
                    if (imageHeight == 0) imageHeight = imageView.getHeight();
                }
                float distance = (e.getY() - startY) * DAMPING;
                if (distance > 0 && imageHeight > 0) {
                    pulled = distance;
                    setImageHeight((int) (imageHeight + distance));
                    // Consumed so the list does not scroll while the image is stretching.
                    return true;
                }
                // Finger moved back above the start point, so the image returns to its base height
                // at once.
                if (pulled > 0) {
                    pulled = 0;
                    setImageHeight(imageHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pull below the threshold, or one while a refresh is running, only springs
                // back.
                if (pulled >= REFRESH_DISTANCE && enable && !refreshing && renovateListener != null) {
                    refreshing = true;
                    renovateListener.onRenovate();
                }
                startY = -1;
                pulled = 0;
                restore();
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    private void setImageHeight(int height) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (lp == null) return;
        lp.height = height;
        imageView.setLayoutParams(lp);
    }

    private void restore() {
        // Nothing to restore before a pull has recorded the base height.
        if (imageView == null || imageHeight == 0) return;
        int current = imageView.getHeight();
        if (current == imageHeight) return;
        // Animates from the current laid-out height to the base height over 200 ms.
        ValueAnimator animator = ValueAnimator.ofInt(current, imageHeight);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setImageHeight((int) a.getAnimatedValue()));
        animator.start();
    }
}
