/*
 * Places visible children in rows, filling each row left to right and wrapping when the next child
 * would pass the inner width. An 8 dp gap separates children in a row and rows from each other.
 * onMeasure and onLayout run the same wrapping walk, the first measuring and the second placing
 * children from their stored measured sizes, so the two must change together. Both skip GONE
 * children.
 */
package com.jalrino.talk.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Lays its children out left to right, wrapping to a new line when a row is full (search-history chips). */
public class AutoFlowLayout extends ViewGroup {

    /**
     * 8 dp in pixels, used both between items in a row and between rows.
     */
    private final int gap;

    public AutoFlowLayout(Context context) {
        this(context, null);
    }

    public AutoFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    /** Replaces the children with the given views. */
    public void setAllViews(List<View> views) {
        removeAllViews();
        if (views == null) return;
        for (View view : views) {
            // A view with a parent cannot be added again; addView would throw. So a view still
            // attached elsewhere is detached first.
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // measureChild takes this view's padding out of the specs, so each child is bounded by
            // the inner width.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The x > 0 test keeps an oversized first child on its own row instead of leaving an
            // empty row before it. With inner width 300, gap 16 and widths 120, 120, 80: x goes 0
            // → 136 → 272, and 272 + 80 > 300, so the third child wraps.
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            x += w + gap;
            // Subtracting gap strips the trailing gap, so widest is the true width of the longest
            // row.
            widest = Math.max(widest, x - gap);
            rowHeight = Math.max(rowHeight, h);
        }
        // Rows plus the gaps between them. An empty layout measures just its padding.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        // Keeps an exact width as given. Otherwise it uses the widest row plus padding.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The same walk as onMeasure, run against the width actually assigned.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
