/*
 * Draws a span's text inside a rounded box, filled or outlined, with its own text color. getSize
 * measures the text and stores the padded width that draw uses for the box, so getSize must run
 * before draw.
 */
package com.jalrino.talk.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

public class RoundBackgroundSpan extends ReplacementSpan {
    private int textWidth;
    private int backgroundColor;
    private int textColor;
    private int cornerRadius;
    /**
     * True fills the box; false draws a 2px outline.
     */
    private boolean filled;

    public RoundBackgroundSpan(int backgroundColor, int textColor,int cornerRadius,boolean filled) {
        super();
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.cornerRadius = cornerRadius;
        this.filled=filled;
    }


    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // Saved so the shared Paint gets its color and stroke width back after drawing.
        int paintBackground = paint.getColor();
        float paintWidth = paint.getStrokeWidth();

        paint.setColor(backgroundColor);
        paint.setStyle(filled?Paint.Style.FILL:Paint.Style.STROKE);
        paint.setStrokeWidth(filled?0:2);
        paint.setAntiAlias(true);
        // The box spans x to x + textWidth + 5 horizontally, and from 3px above the ascent down
        // to the descent.
        RectF oval = new RectF(x, y + paint.ascent() - 3, textWidth + x + 5, y + paint.descent());
        canvas.drawRoundRect(oval, cornerRadius, cornerRadius, paint);

        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(paintWidth);
        // With text 40px wide and radius 8, textWidth is 56, the box runs from x to x+61 and the
        // text starts at x+13.
        canvas.drawText(text, start, end, x + cornerRadius + 5, y, paint);
        paint.setColor(paintBackground);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // first you must accurately get textWidth，if not then the next step cannot be successful。
        textWidth = (int) (paint.measureText(text, start, end) + 2 * cornerRadius);
        // Five extra pixels of advance give the box a right margin; fontMetricsInt is untouched,
        // so line height stays the same.
        return textWidth + 5;
    }
}
