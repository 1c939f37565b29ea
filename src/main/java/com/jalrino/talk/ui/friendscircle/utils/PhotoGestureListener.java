/*
 * Interprets taps on a PhotoView. A double tap toggles between maximum and minimum scale, centred
 * on the touch point. A confirmed single tap is reported as a photo tap with coordinates relative
 * to the image when it lands inside the displayed image, and otherwise as a view tap.
 */
package com.jalrino.talk.ui.friendscircle.utils;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import uk.co.senab.photoview.PhotoView;

/* This listener only handles tap interpretation for a PhotoView. */
public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener {
    /**
     * May be null. Every handler then returns false without acting.
     */
    private PhotoView photoView;

    public PhotoGestureListener(PhotoView photoView) {
        setPhotoView(photoView);
    }

    /**
     * Returns this so calls can be chained, and can retarget the listener to another view.
     */
    public PhotoGestureListener setPhotoView(PhotoView photoView) {
        this.photoView = photoView;
        return this;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (photoView == null) {
            return false;
        }
        // Any scale below maximum jumps straight to maximum, and anything at or above it returns
        // to minimum. For example, with min 1, max 3 and current 1.5, it goes to 3. An
        // ArrayIndexOutOfBoundsException from setScale is swallowed and the tap still counts as
        // handled.
        try {
            float scale = photoView.getScale();
            float x = e.getX();
            float y = e.getY();
            //判断是放大还是缩小
            if (scale < photoView.getMaximumScale()) {
                photoView.setScale(photoView.getMaximumScale(), x, y, true);
            } else {
                photoView.setScale(photoView.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (photoView == null) {
            return false;
        }
        if (photoView.getOnPhotoTapListener() != null) {
            final RectF displayRect = photoView.getDisplayRect();
            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();
                if (displayRect.contains(x, y)) {
                    // These are fractions of the displayed image. For example, with left 100,
                    // width 400 and x = 300, xResult = 200/400 = 0.5.
                    float xResult = (x - displayRect.left) / displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect.height();
                    photoView.getOnPhotoTapListener().onPhotoTap(photoView, xResult, yResult);
                    return true;
                }
            }
        }
        // Reached when there is no photo-tap listener or the tap falls outside the image. It
        // reports raw view coordinates and still returns false.
        if (photoView.getOnViewTapListener() != null) {
            photoView.getOnViewTapListener().onViewTap(photoView, e.getX(), e.getY());
        }
        return false;
    }

}
