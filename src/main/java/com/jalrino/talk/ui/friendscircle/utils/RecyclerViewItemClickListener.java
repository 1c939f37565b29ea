/*
 * Turns touches on a RecyclerView into item tap and long-press callbacks. Each intercepted event
 * goes to a gesture detector, whose handlers find the child under the touch point and pass its
 * view holder to the onItemClick or onItemLongClick a subclass supplies.
 */
package com.jalrino.talk.ui.friendscircle.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat mGestureDetector;
    private RecyclerView recyclerView;

    public RecyclerViewItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The gesture handlers read the recyclerView field, so it is assigned first.
        mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureClickListener());
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        //不处理
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        // Returning false leaves the touch stream with RecyclerView, so scrolling and child views
        // still get events while the detector only watches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    public abstract void onItemClick(RecyclerView.ViewHolder holder);

    public abstract void onItemLongClick(RecyclerView.ViewHolder holder);

    private class GestureClickListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Event coordinates are relative to the RecyclerView, which matches what
            // findChildViewUnder expects.
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // A tap over empty space, or between items, finds no child and fires no callback.
            if (childView != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childView);
                onItemClick(holder);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childView);
                onItemLongClick(holder);
            }
        }
    }
}
