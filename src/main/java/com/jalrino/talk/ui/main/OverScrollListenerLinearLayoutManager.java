/*
 * A vertical LinearLayoutManager that, on every vertical scroll, tells an optional listener how
 * much of the requested distance the layout could not consume. The listener is set through
 * setOverScrollListener.
 */
package com.jalrino.talk.ui.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class OverScrollListenerLinearLayoutManager extends LinearLayoutManager {

    public interface OverScrollListener {
        void onOverScrolled(int deltaY);
    }

    public OverScrollListenerLinearLayoutManager(Context context) {
        super(context);
    }

    public OverScrollListenerLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public OverScrollListenerLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int consumedScroll = super.scrollVerticallyBy(dy, recycler, state);
        // Leftover distance: a request of dy 30 with 10 consumed reports 20, and zero means the
        // scroll was fully absorbed.
        int deltaY = dy - consumedScroll;
        // The listener is optional, and it is called even when deltaY is zero.
        if (mOverScrollListener != null) {
            mOverScrollListener.onOverScrolled(deltaY);
        }
        return consumedScroll;
    }

    private OverScrollListener mOverScrollListener;

    public void setOverScrollListener(OverScrollListener listener) {
        mOverScrollListener = listener;
    }
}
