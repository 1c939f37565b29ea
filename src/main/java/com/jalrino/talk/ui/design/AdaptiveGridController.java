/*
 * Keeps a RecyclerView's grid column count matched to its inner width. The constructor installs a
 * GridLayoutManager with one span and registers for layout changes. Every layout change passes the
 * padded width to RatioUtils.clampRatio. When the result differs, the layout manager and a freshly
 * built GridSpacingItemDecoration are updated together. release must be called to detach the
 * listener and decoration.
 */
package com.jalrino.talk.ui.design;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.talk.utils.GridSpacingItemDecoration;

/**
 * Sets a RecyclerView's grid span count from its inner width (64dp item width,
 * 8dp spacing) and recomputes it whenever the view's layout changes.
 * The spacing decoration is replaced each time the span count changes.
 */
public final class AdaptiveGridController implements View.OnLayoutChangeListener {

    private final RecyclerView recyclerView;
    private final GridLayoutManager layoutManager;
    private final int minItemWidth;
    private final int spacingPx;

    private int spanCount;
    private GridSpacingItemDecoration spacingDecoration;

    public AdaptiveGridController(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        float density = recyclerView.getResources().getDisplayMetrics().density;
        this.minItemWidth = Math.round(64 * density);
        this.spacingPx = Math.round(8 * density);
        this.layoutManager = new GridLayoutManager(recyclerView.getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnLayoutChangeListener(this);
        // Before the first layout getWidth() is 0. The onLayoutChange callback recomputes once
        // real bounds exist.
        updateSpanCount();
    }

    private void updateSpanCount() {
        int availableWidth = recyclerView.getWidth()
                - recyclerView.getPaddingLeft()
                - recyclerView.getPaddingRight();
        int newCount = RatioUtils.clampRatio(availableWidth, minItemWidth, spacingPx);
        // Skipping an unchanged count avoids swapping decorations on every layout pass.
        if (newCount == spanCount) return;
        spanCount = newCount;

        // Remove stale decoration before applying new span count
        if (spacingDecoration != null) {
            // Without this removal each span change would stack another set of spacing offsets.
            recyclerView.removeItemDecoration(spacingDecoration);
        }
        layoutManager.setSpanCount(spanCount);
        spacingDecoration = new GridSpacingItemDecoration(spanCount, spacingPx, false);
        recyclerView.addItemDecoration(spacingDecoration);
    }

    /** 释放视图资源 */
    public void release() {
        // The layout manager stays installed, and spacingDecoration keeps its reference after
        // removal.
        recyclerView.removeOnLayoutChangeListener(this);
        if (spacingDecoration != null) {
            recyclerView.removeItemDecoration(spacingDecoration);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateSpanCount();
    }
}
