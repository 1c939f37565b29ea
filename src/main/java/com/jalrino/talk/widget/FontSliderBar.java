/*
 * Custom slider that draws a horizontal bar with evenly spaced ticks, two "A" labels and a round
 * thumb. Settings are chained through the with… setters and take effect on apply(), which
 * re-measures and redraws. Dragging moves the thumb freely within the bar; on release it snaps,
 * animated or not, to the nearest tick. The listener hears the new index only when it differs from
 * the previous one. thumbX is shared by touch, animation and drawing, with -1 meaning "place on
 * the current tick at the next draw".
 */
package com.jalrino.talk.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Font size slider: a bar with evenly spaced ticks, a small "A" label at the first tick and a
 * large one at the last, and a round thumb that snaps to the nearest tick. Configured through the
 * with… calls and apply(); the listener hears the chosen tick index.
 */
public class FontSliderBar extends View {

    public interface OnSliderBarChangeListener {
        void onIndexChanged(FontSliderBar fontSliderBar, int index);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * At least 2, so the tick spacing divides by tickCount - 1 without hitting zero.
     */
    private int tickCount = 5;
    private float tickHeight = 15f;
    private int textColor = Color.BLACK;
    private int textPadding = 20;
    private int textSize = 40;
    private int barColor = Color.GRAY;
    private int thumbColorNormal = Color.WHITE;
    private int thumbColorPressed = Color.WHITE;
    private int thumbIndex;
    private float thumbRadius = 40f;
    private boolean animation = true;
    private OnSliderBarChangeListener listener;
    /**
     * Pixel position of the thumb centre; -1 until the first draw or after the index is set
     * directly.
     */
    private float thumbX = -1;
    private boolean pressed;

    public FontSliderBar(Context context) {
        this(context, null);
    }

    public FontSliderBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontSliderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint.setStrokeWidth(3f);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public FontSliderBar withTickCount(int tickCount) {
        // Call this before withThumbIndex, which clamps against the current tick count.
        this.tickCount = Math.max(2, tickCount);
        return this;
    }

    public FontSliderBar withTickHeight(float tickHeight) {
        this.tickHeight = tickHeight;
        return this;
    }

    public FontSliderBar withTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public FontSliderBar withTextPadding(int textPadding) {
        this.textPadding = textPadding;
        return this;
    }

    public FontSliderBar withTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public FontSliderBar withBarColor(int barColor) {
        this.barColor = barColor;
        return this;
    }

    public FontSliderBar withThumbColorNormal(int color) {
        this.thumbColorNormal = color;
        return this;
    }

    public FontSliderBar withThumbColorPressed(int color) {
        this.thumbColorPressed = color;
        return this;
    }

    public FontSliderBar withThumbIndex(int index) {
        // Clamped into 0..tickCount-1; e.g. index 7 with 5 ticks becomes 4.
        this.thumbIndex = Math.max(0, Math.min(index, tickCount - 1));
        thumbX = -1;
        return this;
    }

    public FontSliderBar withThumbRadius(float radius) {
        this.thumbRadius = radius;
        return this;
    }

    public FontSliderBar withAnimation(boolean animation) {
        this.animation = animation;
        return this;
    }

    public FontSliderBar withListener(OnSliderBarChangeListener listener) {
        this.listener = listener;
        return this;
    }

    /** Applies the settings: redraws with the thumb on its tick. */
    public void apply() {
        thumbX = -1;
        // Re-measures because text size, padding and thumb radius feed the measured height.
        requestLayout();
        invalidate();
    }

    public int getThumbIndex() {
        return thumbIndex;
    }

    private float barLeft() {
        // The bar is inset by the thumb radius so the thumb stays inside the view at both ends.
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float barY() {
        // Leaves the thumb radius plus 4px below the bar so the thumb and its shadow fit.
        return getHeight() - getPaddingBottom() - thumbRadius - 4;
    }

    private float tickX(int index) {
        // Ticks are spread evenly; e.g. width 600, no padding, radius 40 and 5 ticks give x = 40,
        // 170, 300, 430, 560.
        return barLeft() + (barRight() - barLeft()) * index / (tickCount - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height fits the large label, label padding and thumb diameter; the defaults give 60 + 20
        // + 80 + 8 = 168px plus padding.
        int height = (int) (textSize * 1.5f + textPadding + thumbRadius * 2 + 8) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = barY();
        barPaint.setColor(barColor);
        canvas.drawLine(barLeft(), y, barRight(), y, barPaint);
        for (int i = 0; i < tickCount; i++) {
            float x = tickX(i);
            canvas.drawLine(x, y - tickHeight / 2, x, y + tickHeight / 2, barPaint);
        }
        textPaint.setColor(textColor);
        // Labels sit above the thumb's top edge by half the text padding.
        float labelY = y - thumbRadius - textPadding / 2f;
        textPaint.setTextSize(textSize * 0.8f);
        canvas.drawText("A", tickX(0), labelY, textPaint);
        textPaint.setTextSize(textSize * 1.5f);
        canvas.drawText("A", tickX(tickCount - 1), labelY, textPaint);
        // Places the thumb on its tick after the width is known, since tickX needs the laid-out
        // width.
        if (thumbX < 0) thumbX = tickX(thumbIndex);
        thumbPaint.setColor(pressed ? thumbColorPressed : thumbColorNormal);
        // Shadow layer drawn in software or supported hardware; the thumb gets a soft drop shadow
        // 2px below.
        thumbPaint.setShadowLayer(4, 0, 2, 0x33000000);
        canvas.drawCircle(thumbX, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped to the bar so the thumb cannot be dragged past the first or last tick.
        float x = Math.max(barLeft(), Math.min(event.getX(), barRight()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                pressed = true;
                thumbX = x;
                invalidate();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                float step = (barRight() - barLeft()) / (tickCount - 1);
                // Rounds to the nearest tick; with the example above, x = 250 gives 210 / 130 =
                // 1.6, which rounds to tick 2.
                int index = Math.round((x - barLeft()) / step);
                moveTo(index);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(int index) {
        boolean changed = index != thumbIndex;
        thumbIndex = index;
        float target = tickX(index);
        if (animation) {
            // Animates from where the finger released to the tick's position, redrawing on each
            // frame.
            ValueAnimator animator = ValueAnimator.ofFloat(thumbX, target);
            animator.addUpdateListener(a -> {
                thumbX = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            thumbX = target;
            invalidate();
        }
        // Only a real change is reported, so releasing on the same tick stays silent.
        if (changed && listener != null) listener.onIndexChanged(this, index);
    }
}
