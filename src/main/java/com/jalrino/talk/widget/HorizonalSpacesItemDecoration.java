/*
 * Item decoration that adds a fixed gap, converted from dp once in the constructor, to the right
 * of each item in a horizontal list. The last adapter position gets no gap.
 */
package com.jalrino.talk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Gap (in dp) to the right of every item of a horizontal list except the last. */
public class HorizonalSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public HorizonalSpacesItemDecoration(int spaceDp, Context context) {
        this.space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceDp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With no adapter, last is -1, which matches the adapter position RecyclerView reports for
        // a view it cannot place, so such a view gets no gap.
        int last = adapter == null ? -1 : adapter.getItemCount() - 1;
        // Compared by adapter position, so the gap follows the data order rather than the
        // on-screen order.
        outRect.right = position == last ? 0 : space;
    }
}
