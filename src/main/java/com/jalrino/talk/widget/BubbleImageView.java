/*
 * Draws an image clipped to rounded corners, then optionally a translucent black layer over it and
 * a centred white percentage. The three setters only store state and invalidate, so onDraw reads
 * whatever combination is current at the next frame. The number appears only when progress is
 * visible and the percent is zero or more.
 */
package com.jalrino.talk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Picture or video cover in a chat bubble: rounded corners, an optional dark shade over the
 * picture while it is being sent, and the upload percentage in the middle while progress is
 * shown (a negative percent shows no number).
 */
public class BubbleImageView extends AppCompatImageView {

    /**
     * Rebuilt on every draw from the current size, so a resize needs no extra handling.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Corner radius of 8dp converted to pixels once at construction, e.g. 24px at density 3.
     */
    private final float radius;
    /**
     * Starts at -1 so no number is drawn until a percent is set, even if progress is already
     * visible.
     */
    private int percent = -1;
    private boolean progressVisible;
    private boolean shadow;

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // Alpha 0x66 out of 0xFF gives the shade about 40% opacity.
        shadowPaint.setColor(Color.argb(0x66, 0, 0, 0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    public void setProgressVisible(boolean visible) {
        this.progressVisible = visible;
        invalidate();
    }

    public void showShadow(boolean show) {
        this.shadow = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Saving and restoring to this count keeps the rounded clip from affecting anything drawn
        // after this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        if (shadow) {
            canvas.drawRect(rect, shadowPaint);
        }
        if (progressVisible && percent >= 0) {
            // Ascent is negative, so this puts the baseline where the text box is vertically
            // centred; e.g. ascent -13 and descent 4 give a baseline 4.5px below centre.
            float y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(percent + "%", rect.centerX(), y, textPaint);
        }
        canvas.restoreToCount(save);
    }
}
