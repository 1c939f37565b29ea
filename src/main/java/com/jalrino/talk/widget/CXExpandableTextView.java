/*
 * Folds a text view to a set number of lines and drives a separate toggle view that unfolds and
 * refolds it. Each new text resets to folded, and the toggle is refreshed after a post so the view
 * has a width. The toggle shows only when the whole text needs more lines than the fold limit,
 * measured with a separate layout.
 */
package com.jalrino.talk.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Post text that folds to a number of lines. When the text is longer, the attached toggle view
 * shows "全文" (full text) and switches between folded and unfolded ("收起", fold) on tap.
 */
public class CXExpandableTextView extends AppCompatTextView {

    private TextView expandTextView;
    /**
     * Left at Integer.MAX_VALUE until setmMaxLines is called, so by default nothing counts as
     * foldable.
     */
    private int maxLines = Integer.MAX_VALUE;
    private boolean expanded;

    public CXExpandableTextView(Context context) {
        super(context);
    }

    public CXExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CXExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmExpandTextView(TextView expandTextView) {
        this.expandTextView = expandTextView;
        if (expandTextView != null) {
            // Each tap flips between folded and unfolded and reapplies the line limit and toggle
            // label.
            expandTextView.setOnClickListener(v -> {
                expanded = !expanded;
                applyState();
            });
        }
    }

    /** Lines shown while folded. */
    public void setmMaxLines(int maxLines) {
        // Values below 1 are raised to 1, so a folded text always shows at least one line.
        this.maxLines = Math.max(1, maxLines);
        applyState();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        expanded = false;
        super.setText(text, type);
        // Posted so applyState runs after layout, when getWidth() is known and the full line count
        // can be measured.
        post(this::applyState);
    }

    private void applyState() {
        setMaxLines(expanded ? Integer.MAX_VALUE : maxLines);
        if (expandTextView == null) return;
        // Compared against the fold limit, not the current limit, so the toggle stays visible
        // while unfolded.
        boolean foldable = fullLineCount() > maxLines;
        expandTextView.setVisibility(foldable ? View.VISIBLE : View.GONE);
        expandTextView.setText(expanded ? "收起" : "全文");
    }

    private int fullLineCount() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before layout there is no usable width, so the current line count is used as a fallback.
        if (width <= 0) return getLineCount();
        // Measures the whole text at the content width, independent of the line limit set on this
        // view.
        return new StaticLayout(getText(), getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding()).getLineCount();
    }
}
