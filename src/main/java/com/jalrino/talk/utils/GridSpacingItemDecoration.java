/*
 * Sets per-item offsets so that grid cells in a RecyclerView are separated by equal gaps,
 * optionally including the outer edges. The column comes only from the adapter position modulo
 * spanCount, which matches a layout where each item takes one column.
 */
package com.jalrino.talk.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 等间距GridSpaceDecoration. 用法: binding.rvContact.addItemDecoration(new
 * GridSpacingItemDecoration(3, dpToPx(2), true));
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount; // 列数
    private int spacing; // 等间距（单位：像素）
    private boolean includeEdge; // 是否包含边距

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 获取view 在adapter中的位置。
        int position = parent.getChildAdapterPosition(view);
        // 取模获取当前item所在的列的位置
        int column = position % spanCount;

        if (includeEdge) { // 需要包含边距

            // With includeEdge, spanCount 3 and spacing 30, the left/right offsets per column are
            // 30/10, 20/20 and 10/30. So the outer edges get 30 and each inner gap is 10 + 20 =
            // 30.
            outRect.left = spacing - column * spacing / spanCount;

            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                // 只有第一行考虑增加top 顶部间隔
                outRect.top = spacing;
            }
            outRect.bottom = spacing;

        } else { // 不需要包含边距

            // Without edges, the same example gives 0/20, 10/10 and 20/0: outer edges of 0 and
            // inner gaps of 30. Only rows after the first get a top offset.
            outRect.left = column * spacing / spanCount;

            outRect.right = spacing - (column + 1) * spacing / spanCount;

            if (position >= spanCount) {
                // 只有第一行才没有topRect
                outRect.top = spacing;
            }
        }
    }
}
