// Stand-in for ExpandableTextView's com.ctetin.expandabletextviewlibrary.ExpandableTextView: shows
// its content cut to a few lines with an ellipsis; when the text is cut, a tap expands it to full
// length and another tap folds it again.
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ExpandableTextView extends TextView {

    private static final int DEFAULT_MAX_LINES = 4;

    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(DEFAULT_MAX_LINES);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                setMaxLines(expanded ? Integer.MAX_VALUE : DEFAULT_MAX_LINES);
            }
        });
    }

    /** Only a cut or unfolded text takes taps; any other tap goes to the views below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!expanded && !isCut()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    private boolean isCut() {
        Layout layout = getLayout();
        if (layout == null || layout.getLineCount() == 0) {
            return false;
        }
        return layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    /** Sets the text and folds the view back to its collapsed height. */
    public void setContent(String content) {
        expanded = false;
        setMaxLines(DEFAULT_MAX_LINES);
        setText(content);
    }
}
