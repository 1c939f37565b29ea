/*
 * Limits a chat bubble's width using a maximum derived from the enclosing MessageItemView.
 * onMeasure walks up the parents to that item, subtracts the visible side controls and the avatar,
 * and caps the result at 76% of the item's content width. Before measuring, applyMaxWidth shrinks
 * any fixed child width that exceeds the remaining room and scales fixed image heights to match.
 * The original sizes are kept in an identity map and restored afterwards, so layout params change
 * only for the length of one measure pass.
 */
package com.jalrino.talk.ui.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.MessageItemView;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * 聊天气泡外层容器：限制最大宽度，并在测量时临时收窄超宽的子视图（图片按比例缩放高度）。
 */
public class MessageBubbleLayout extends FrameLayout {

    public MessageBubbleLayout(Context context) {
        super(context);
    }

    public MessageBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns 0 for a missing or non-visible control. Otherwise it returns the larger of the dp
     * fallback and a fixed width, plus the horizontal margins. E.g. a visible wrap_content
     * progress bar with 20dp at density 2 and 4 px margins gives 40 + 8 = 48 px.
     */
    private int measureChildWidth(View root, int id, int fallbackDp) {
        View child = root.findViewById(id);
        if (child == null || child.getVisibility() != View.VISIBLE) return 0;
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int measured = Math.round(fallbackDp * getResources().getDisplayMetrics().density);
        if (params.width > 0) measured = Math.max(measured, params.width);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            measured += margins.leftMargin + margins.rightMargin;
        }
        return measured;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = 0;
        int sideControlWidth = 0;
        ViewParent parent = getParent();
        // Stops at the first MessageItemView ancestor. If there is none, parentWidth stays 0 and
        // the incoming spec's size is used instead, or no cap when the spec is unspecified.
        while (parent instanceof View) {
            if (parent instanceof MessageItemView) {
                MessageItemView item = (MessageItemView) parent;
                parentWidth = item.getAvailableContentWidth();
                sideControlWidth = measureChildWidth(item, R.id.errorLinearLayout, 48)
                        + measureChildWidth(item, R.id.progressBar, 20)
                        + measureChildWidth(item, R.id.singleReceiptImageView, 20)
                        + measureChildWidth(item, R.id.groupReceiptFrameLayout, 20)
                        + measureChildWidth(item, R.id.ckb_mseeage_select, 48)
                        // 头像及其间距占用的宽度。
                        + Math.round(52f * getResources().getDisplayMetrics().density);
                break;
            }
            parent = parent.getParent();
        }
        // E.g. content width 1000 with side controls of 300 gives min(760, 700) = 700. If the
        // controls are wider than the content, the remainder is clamped to 0.
        int maxWidth = parentWidth > 0
                ? Math.min((int) (parentWidth * 0.76f), Math.max(0, parentWidth - sideControlWidth))
                : MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? MEASURED_SIZE_MASK
                : MeasureSpec.getSize(widthMeasureSpec);
        // An EXACTLY or AT_MOST spec caps the width further; an UNSPECIFIED spec is skipped
        // because its size carries no limit.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            maxWidth = Math.min(maxWidth, MeasureSpec.getSize(widthMeasureSpec));
        }
        // Keyed by the LayoutParams instances themselves, so each child's original size is
        // recorded separately.
        Map<ViewGroup.LayoutParams, int[]> pluralBackup = new IdentityHashMap<>();
        applyMaxWidth(this, maxWidth, pluralBackup);
        try {
            // AT_MOST lets the bubble be narrower than maxWidth but never wider.
            int safeWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            super.onMeasure(safeWidthSpec, heightMeasureSpec);
        } finally {
            // Restoring in finally returns the declared sizes even if measuring throws, so the
            // next pass starts from them rather than from already shrunken values.
            for (Map.Entry<ViewGroup.LayoutParams, int[]> entry : pluralBackup.entrySet()) {
                entry.getKey().width = entry.getValue()[0];
                entry.getKey().height = entry.getValue()[1];
            }
        }
    }

    private void applyMaxWidth(ViewGroup group, int maxWidth, Map<ViewGroup.LayoutParams, int[]> pluralBackup) {
        // The room for children is the group's maximum minus its horizontal padding, and each
        // child further loses its own margins.
        int childMax = Math.max(0, maxWidth - group.getPaddingLeft() - group.getPaddingRight());
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int usable = childMax;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
                usable = Math.max(0, usable - margin.leftMargin - margin.rightMargin);
            }
            // Only positive fixed widths can exceed usable, because MATCH_PARENT and WRAP_CONTENT
            // are negative constants.
            if (lp.width > usable) {
                // 记下原尺寸，测量结束后恢复。
                pluralBackup.put(lp, new int[]{lp.width, lp.height});
                // Keeps the image's aspect: a 600x400 image fitted into 300 becomes 300x200, and
                // Math.max keeps the height at least 1 px.
                if (child instanceof ImageView && lp.height > 0) {
                    lp.height = Math.max(1, Math.round((float) lp.height * usable / lp.width));
                }
                lp.width = usable;
            }
            if (child instanceof ViewGroup) {
                // Recurses with the child's fixed width when it is smaller, otherwise with usable,
                // so nested views are bounded by their parent's final width.
                applyMaxWidth((ViewGroup) child,
                        lp.width > 0 ? Math.min(usable, lp.width) : usable, pluralBackup);
            }
        }
    }
}
