package com.jalrino.talk.ui.cxim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrino.talk.R;

public class MessageBubbleLayout extends FrameLayout {

    public MessageBubbleLayout(@NonNull Context context) {
        super(context);
    }

    public MessageBubbleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageBubbleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Returns the width reserved for a visible sibling: its declared width, at least minDp, plus margins. */
    private int measureChildWidth(View root, int id, int minDp) {
        View child = root.findViewById(id);
        if (child == null || child.getVisibility() != VISIBLE) return 0;
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int min = Math.round(minDp * getResources().getDisplayMetrics().density);
        // MATCH_PARENT and WRAP_CONTENT are negative, so those fall back to the minimum. For
        // example, minDp 20 at density 3 gives 60px.
        int declared = params.width > 0 ? params.width : min;
        int width = Math.max(min, declared);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            width += margins.leftMargin + margins.rightMargin;
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reserve room for the avatar and the visible status/selection views of the enclosing row.
        int itemWidth = 0;
        int chromeWidth = 0;
        ViewParent parent = getParent();
        // Only the nearest MessageItemView ancestor is used. Without one, itemWidth stays 0 and
        // the spec size applies, or no cap when the spec is unspecified.
        while (parent instanceof View) {
            if (parent instanceof MessageItemView) {
                View itemView = (View) parent;
                itemWidth = ((MessageItemView) parent).getAvailableContentWidth();
                // A fixed 52dp base, plus the width of each visible status or selection view.
                chromeWidth = Math.round(
                        getResources().getDisplayMetrics().density * 52.0F);
                chromeWidth += measureChildWidth(itemView, R.id.errorLinearLayout, 48);
                chromeWidth += measureChildWidth(itemView, R.id.progressBar, 20);
                chromeWidth += measureChildWidth(itemView, R.id.singleReceiptImageView, 20);
                chromeWidth += measureChildWidth(itemView, R.id.groupReceiptFrameLayout, 20);
                chromeWidth += measureChildWidth(itemView, R.id.ckb_mseeage_select, 48);
                break;
            }
            parent = parent.getParent();
        }

        // The bubble takes at most 70% of the row and never more than the room left beside its chrome.
        int maxWidth;
        if (itemWidth > 0) {
            // For example, itemWidth 1000 and chrome 400 give min(700, 600) = 600. The floor at 0
            // keeps chrome wider than the row from producing a negative size.
            maxWidth = Math.min((int) (itemWidth * 0.7F),
                    Math.max(0, itemWidth - chromeWidth));
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = MEASURED_SIZE_MASK;
        } else {
            maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        // The parent's bound also applies, except when UNSPECIFIED, whose size carries no limit.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            maxWidth = Math.min(maxWidth, MeasureSpec.getSize(widthMeasureSpec));
        }

        // Temporarily cap descendant widths for this pass and restore them afterwards.
        java.util.Map<ViewGroup.LayoutParams, int[]> originalSizes =
                new java.util.IdentityHashMap<>();
        // The map is keyed by instance, so each LayoutParams object is recorded once with its own
        // original size.
        constrainChildWidths(this, maxWidth, originalSizes);
        try {
            super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    heightMeasureSpec);
        } finally {
            // Restored in finally so the shared layout params never stay shrunk for later passes,
            // even if measuring throws.
            for (java.util.Map.Entry<ViewGroup.LayoutParams, int[]> entry : originalSizes.entrySet()) {
                entry.getKey().width = entry.getValue()[0];
                entry.getKey().height = entry.getValue()[1];
            }
        }
    }

    /** Caps descendant widths to the available width, recording the original sizes in originalSizes. */
    private void constrainChildWidths(ViewGroup parent, int maxWidth,
                                      java.util.Map<ViewGroup.LayoutParams, int[]> originalSizes) {
        int contentWidth = Math.max(0, maxWidth - parent.getPaddingLeft()
                - parent.getPaddingRight());
        for (int index = 0; index < parent.getChildCount(); index++) {
            android.view.View child = parent.getChildAt(index);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int childWidth = contentWidth;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                childWidth = Math.max(0, contentWidth - margins.leftMargin
                        - margins.rightMargin);
            }
            // Only shrinks fixed widths. MATCH_PARENT and WRAP_CONTENT are negative and left
            // untouched.
            if (params.width > childWidth) {
                originalSizes.put(params, new int[]{params.width, params.height});
                if (child instanceof android.widget.ImageView && params.height > 0) {
                    // Scale the height with the width to keep the image's aspect ratio.
                    params.height = Math.max(1, Math.round(
                            params.height * (float) childWidth / params.width));
                }
                params.width = childWidth;
            }
            if (child instanceof ViewGroup) {
                constrainChildWidths((ViewGroup) child,
                        params.width > 0 ? Math.min(childWidth, params.width) : childWidth,
                        originalSizes);
            }
        }
    }
}
