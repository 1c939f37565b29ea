package com.jalrino.tablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unread badge: white text on a filled rounded shape whose corner radius is half its height, so
 * a square badge is a circle and a wider one a pill. Size and text are set by
 * {@link com.jalrino.tablayout.utils.MsgViewUtil}.
 */
public class MsgView extends TextView {

    private static final int DEFAULT_BACKGROUND = Color.parseColor("#FD481F");

    private GradientDrawable background = new GradientDrawable();
    private int backgroundColor = DEFAULT_BACKGROUND;
    private int strokeWidth;
    private final int strokeColor = Color.WHITE;

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setIncludeFontPadding(false);
        setSingleLine(true);
        updateBackground();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        background.setCornerRadius(getHeight() / 2f);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        updateBackground();
    }

    /**
     * Outline width in dp; 0 draws none.
     */
    public void setStrokeWidth(int strokeWidthDp) {
        this.strokeWidth = dp2px(strokeWidthDp);
        updateBackground();
    }

    private void updateBackground() {
        if (background == null) {
            // Called from the super constructor, before the fields are set.
            return;
        }
        background.setColor(backgroundColor);
        background.setStroke(strokeWidth, strokeColor);
        background.setCornerRadius(getHeight() / 2f);
        setBackground(background);
    }

    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
