/*
 * Caps the measured height of a ScrollView by rewriting the height spec before the platform
 * measure runs. setMaxHeight stores the cap and requests a new layout, so the cap takes effect on
 * the next measure pass.
 */
package com.jalrino.talk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** ScrollView that grows with its content up to a maximum height (in pixels; 0 = no limit). */
public class MaxHeightScrollView extends ScrollView {

    /**
     * Cap in pixels. 0 or any negative value leaves the parent's height spec untouched.
     */
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets the view take its content height up to the cap. With maxHeight 400, 250 px
        // of content measures 250, and 900 px measures 400 and scrolls. The parent's own mode and
        // size are replaced while the cap is set.
        if (maxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
