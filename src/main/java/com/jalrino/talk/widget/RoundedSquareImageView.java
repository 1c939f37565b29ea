/*
 * Clips the ImageView's normal drawing to a rounded rectangle that covers the whole view. The
 * radius is 6 dp from the constructor until setCornerRadius sets a pixel value and redraws. The
 * view is not forced square; its shape follows its measured width and height.
 */
package com.jalrino.talk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/** Avatar image clipped to a square with rounded corners (6 dp unless set). */
public class RoundedSquareImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float cornerRadius;

    public RoundedSquareImageView(Context context) {
        this(context, null);
    }

    public RoundedSquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
    }

    /** Corner radius in pixels. */
    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // Rebuilt every frame from the current size, so size changes need no separate hook.
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // Saves before clipping and restores to that count afterwards, so the clip covers only the
        // image drawing and not later drawing on the same canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
