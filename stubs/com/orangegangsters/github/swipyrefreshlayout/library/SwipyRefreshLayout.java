// Stand-in for SwipyRefreshLayout's com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout:
// pull-to-refresh from the top edge (through androidx SwipeRefreshLayout) and, when the direction
// allows it, from the bottom edge (an upward drag past the end of the content). The listener is told
// which edge was pulled.
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipyRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private OnRefreshListener mListener;
    private SwipyRefreshLayoutDirection mDirection = SwipyRefreshLayoutDirection.TOP;
    private final float mBottomTriggerDistance;
    private final int mTouchSlop;
    private float mDownY = -1;
    private boolean mBottomDragging;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBottomTriggerDistance = 64 * context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("srl_direction".equals(attrs.getAttributeName(i))) {
                    setDirection(parseDirection(attrs.getAttributeValue(i)));
                }
            }
        }
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
                }
            }
        });
    }

    private static SwipyRefreshLayoutDirection parseDirection(String value) {
        if (value == null) {
            return SwipyRefreshLayoutDirection.TOP;
        }
        String v = value.trim().toLowerCase();
        if (v.equals("top")) return SwipyRefreshLayoutDirection.TOP;
        if (v.equals("bottom")) return SwipyRefreshLayoutDirection.BOTTOM;
        if (v.equals("both")) return SwipyRefreshLayoutDirection.BOTH;
        try {
            return SwipyRefreshLayoutDirection.getFromInt(Integer.decode(v));
        } catch (NumberFormatException e) {
            return SwipyRefreshLayoutDirection.TOP;
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public SwipyRefreshLayoutDirection getDirection() {
        return mDirection;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        mDirection = direction;
        // The top pull belongs to the base class; it is switched off for a bottom-only layout.
        super.setEnabled(isEnabled() && direction != SwipyRefreshLayoutDirection.BOTTOM);
    }

    private boolean bottomAllowed() {
        return mDirection == SwipyRefreshLayoutDirection.BOTTOM || mDirection == SwipyRefreshLayoutDirection.BOTH;
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getClass().getName().contains("CircleImageView")) {
                continue;
            }
            return child;
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (bottomAllowed() && isEnabled() && !isRefreshing()) {
            View target = target();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getY();
                    mBottomDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mDownY >= 0 && target != null && !target.canScrollVertically(1)
                            && mDownY - ev.getY() > mTouchSlop) {
                        mBottomDragging = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The bottom pull draws nothing while the finger moves and fires only on
                    // release at least 64 dp above the touch-down point. setRefreshing then shows
                    // the base class's spinner at the top edge, whereas SwipyRefreshLayout brings
                    // its progress circle in from the bottom edge.
                    if (mBottomDragging && mDownY - ev.getY() >= mBottomTriggerDistance) {
                        setRefreshing(true);
                        if (mListener != null) {
                            mListener.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
                        }
                    }
                    mDownY = -1;
                    mBottomDragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mDownY = -1;
                    mBottomDragging = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
