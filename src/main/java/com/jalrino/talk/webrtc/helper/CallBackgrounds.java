/*
 * Builds a blurred call background by drawing the source view's drawable into a tiny bitmap and
 * blurring it. The target first gets the plain surface colour, which stays whenever the source,
 * its drawable or the blur result is missing, or a runtime error occurs.
 */
package com.jalrino.talk.webrtc.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jalrino.talk.R;
import com.jalrino.talk.utils.BitmapBlurUtils;

public final class CallBackgrounds {
    private CallBackgrounds() { }

    public static void apply(ImageView source, ImageView target, int sampleSize, int radius) {
        if (target == null) return;
        target.setBackgroundResource(R.color.im_surface);
        if (source == null) return;
        Drawable drawable = source.getDrawable();
        if (drawable == null) return;
        try {
            int safeSample = Math.max(1, sampleSize);
            // Each side is the intrinsic size divided by the sample and clamped to 1..64: 400 px
            // at sample 4 gives 100, capped to 64; a drawable with no intrinsic size (-1) gives 1.
            int width = Math.max(1, Math.min(64, drawable.getIntrinsicWidth() / safeSample));
            int height = Math.max(1, Math.min(64, drawable.getIntrinsicHeight() / safeSample));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Rect bounds = new Rect(drawable.getBounds());
            try {
                drawable.setBounds(0, 0, width, height);
                drawable.draw(new Canvas(bitmap));
            } finally {
                // Bounds are restored because this drawable belongs to the source view, which
                // would otherwise draw at thumbnail size.
                drawable.setBounds(bounds);
            }
            Bitmap blurred = BitmapBlurUtils.blur(bitmap, radius, true);
            if (blurred != null) target.setBackground(new BitmapDrawable(target.getResources(), blurred));
        } catch (RuntimeException exception) {
            String message = "Unavailable image: " + exception.getClass().getSimpleName();
        }
    }
}
