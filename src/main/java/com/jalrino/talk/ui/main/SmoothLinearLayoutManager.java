/*
 * Layout manager whose smoothScrollToPosition runs a LinearSmoothScroller at a fixed speed of 0.2
 * ms per pixel, whatever the screen density.
 */
package com.jalrino.talk.ui.main;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.talk.widget.CustomLinearLayoutManager;

public class SmoothLinearLayoutManager extends CustomLinearLayoutManager {

    public SmoothLinearLayoutManager(Context context) {
        super(context);
    }

    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, final RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            // The direction toward the target comes from this layout manager, so the scroller can
            // move before the target view is laid out.
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SmoothLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // Milliseconds per pixel, so scrolling 1000 pixels takes about 200 ms.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 0.2f;
            }
        };
        // The target must be set before startSmoothScroll.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
