/*
 * Paints 27 index labels, A–Z then #, in equal horizontal bands down its height, and turns touches
 * into letter selections. dispatchTouchEvent maps the finger's y to a band, reports the letter
 * only when the band changes, and stores it in choose so onDraw highlights it. Lifting or
 * cancelling clears choose and hides the overlay. The overlay and the listener are both optional.
 */
package com.jalrino.talk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A–Z index strip beside contact lists. Touching or dragging over it reports the letter
 * under the finger and shows it in the attached overlay TextView while the finger is down.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    /** The same callback under the name some lists use. */
    public interface OnLetterChangedListener extends OnTouchingLetterChangedListener {
    }

    /**
     * The order fixes both the drawing bands and the touch mapping. Index i covers y from i·h/27
     * to (i+1)·h/27.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView overlay;
    /**
     * Band under the finger, or -1 while no touch is active. It suppresses repeated reports and
     * drives the highlight.
     */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    /** The overlay that shows the current letter while touching. */
    public void setTextView(TextView overlay) {
        this.overlay = overlay;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Each label gets height / 27. A 540 px bar gives 20 px per band.
        float single = (float) height / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#00BCFB") : Color.parseColor("#666666"));
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // The baseline sits at the bottom of band i, so in that example "A" is drawn in the
            // 0–20 px band.
            float y = single * i + single;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Same band size as onDraw. y = 250 on a 540 px bar gives 250 / 540 · 27 = 12.5, truncated
        // to 12, which is "M". Indices outside 0–26 are ignored below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Checked before the index, so lifting anywhere, even off the bar, resets the highlight
        // and hides the overlay.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            invalidate();
            if (overlay != null) overlay.setVisibility(View.INVISIBLE);
            return true;
        }
        // Reports only when the band changes, so resting on one letter fires once.
        if (index != choose && index >= 0 && index < LETTERS.length) {
            if (listener != null) listener.onTouchingLetterChanged(LETTERS[index]);
            if (overlay != null) {
                overlay.setText(LETTERS[index]);
                overlay.setVisibility(View.VISIBLE);
            }
            choose = index;
            invalidate();
        }
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }
}
