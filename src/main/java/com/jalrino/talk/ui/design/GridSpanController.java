/*
 * Keeps a RecyclerView's grid column count matched to its content width. The constructor installs
 * a GridLayoutManager that starts at one span and registers itself as a layout-change listener.
 * Each layout change recomputes the span from the width minus the horizontal padding. Only when
 * the count changes does it swap the spacing decoration for one built with the new count. detach()
 * removes both the listener and the decoration.
 */
package com.jalrino.talk.ui.design;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.talk.utils.GridSpacingItemDecoration;

public final class GridSpanController implements View.OnLayoutChangeListener {

    private final RecyclerView recyclerView;
    private final GridLayoutManager layoutManager;
    private final int minColumnWidth;
    private final int spacingPx;
    private int spanCount;
    private GridSpacingItemDecoration spacingDecoration;

    public GridSpanController(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        float density = recyclerView.getResources().getDisplayMetrics().density;
        // Minimum column width and gap are fixed at 64dp and 8dp and converted to pixels once; at
        // density 2.0 they are 128px and 16px.
        minColumnWidth = Math.round(64f * density);
        spacingPx = Math.round(8f * density);
        layoutManager = new GridLayoutManager(recyclerView.getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnLayoutChangeListener(this);
        // Runs once right away; before the first layout getWidth() is zero, and later layout
        // callbacks recompute the count.
        updateSpanCount();
    }

    private void updateSpanCount() {
        int contentWidth = recyclerView.getWidth()
                - recyclerView.getPaddingLeft()
                - recyclerView.getPaddingRight();
        int newSpanCount = GridSpanCalculator.computeGridSpan(
                contentWidth, minColumnWidth, spacingPx);
        // spanCount starts at zero, so the first differing result is applied; skipping an
        // unchanged count avoids re-adding the decoration on every layout pass.
        if (newSpanCount == spanCount) {
            return;
        }

        spanCount = newSpanCount;
        // The old decoration was built for the previous span count, so it is removed first;
        // otherwise two spacings would stack.
        if (spacingDecoration != null) {
            recyclerView.removeItemDecoration(spacingDecoration);
        }
        layoutManager.setSpanCount(spanCount);
        spacingDecoration = new GridSpacingItemDecoration(spanCount, spacingPx, false);
        recyclerView.addItemDecoration(spacingDecoration);
    }

    /**
     * Leaves the layout manager in place, so the view keeps the last applied span count.
     */
    public void detach() {
        recyclerView.removeOnLayoutChangeListener(this);
        if (spacingDecoration != null) {
            recyclerView.removeItemDecoration(spacingDecoration);
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateSpanCount();
    }
}
