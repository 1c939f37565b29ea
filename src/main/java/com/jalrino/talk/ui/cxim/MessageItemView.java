/*
 * Row container for a chat message that widens the bubble's touch target and shares its measured
 * content width with descendants. onMeasure stores the width minus padding, which
 * MessageBubbleLayout reads to cap the bubble, and limits the sender name to 70% of it. In
 * checkable mode the row intercepts each ACTION_DOWN and drops the touch delegate, so taps select
 * the row instead of reaching the bubble.
 */
package com.jalrino.talk.ui.cxim;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.jalrino.talk.R;

public class MessageItemView extends LinearLayout {
    /**
     * Changed only through setCheckable(), which re-lays out the row so the touch delegate is
     * rebuilt.
     */
    private boolean checkable = false;
    /**
     * Zero until the first measure pass.
     */
    private int availableContentWidth = 0;

    public MessageItemView(Context context) {
        super(context);
    }

    public boolean isCheckable() {
        return checkable;
    }

    public int getAvailableContentWidth() {
        return availableContentWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Parsed as (checkable and down) or super, so in checkable mode every gesture is taken
        // from the children at its first event.
        return isCheckable() && ev.getAction() == MotionEvent.ACTION_DOWN || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Extends the bubble's touch area to at least 48dp in each direction, clamped to this row;
        // in checkable mode there is none, so a tap on the bubble selects the row.
        View bubble = findViewById(R.id.contentFrameLayout);
        // Skips the delegate when the layout has no bubble, since there is nothing to forward
        // touches to.
        if (bubble == null || bubble == this) return;
        Rect touchRect = new Rect();
        bubble.getDrawingRect(touchRect);
        offsetDescendantRectToMyCoords(bubble, touchRect);

        int minimumTarget = Math.round(48 * getResources().getDisplayMetrics().density);
        // At density 2 the target is 96 px, so a 30 px wide bubble needs 66 px more: 33 on the
        // left and 33 on the right.
        int horizontalExpansion = Math.max(0, minimumTarget - touchRect.width());
        int verticalExpansion = Math.max(0, minimumTarget - touchRect.height());
        // For an odd expansion the extra pixel goes to the right, and both sides are clamped to
        // the row's bounds.
        touchRect.left = Math.max(0, touchRect.left - horizontalExpansion / 2);
        touchRect.right = Math.min(getWidth(), touchRect.right
                + (horizontalExpansion + 1) / 2);
        // All vertical expansion is added above the bubble; the bottom edge does not move.
        touchRect.top = Math.max(0, touchRect.top - verticalExpansion);
        setTouchDelegate(checkable ? null : new TouchDelegate(touchRect, bubble));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Computed before super.onMeasure so descendants measured in this pass see the current
        // width.
        availableContentWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight());
        TextView nameTextView = findViewById(R.id.nameTextView);
        if (nameTextView != null) {
            // The name label may occupy at most 70% of the content width.
            nameTextView.setMaxWidth((int) (availableContentWidth * 0.7F));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        requestLayout();
    }

    public MessageItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MessageItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
