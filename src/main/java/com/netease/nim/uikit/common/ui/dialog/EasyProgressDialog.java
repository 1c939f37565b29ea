/*
 * Builds its whole layout in code inside onCreate. The message can be set before or after
 * creation: setMessage always stores it, and showMessage applies it once the text view exists.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal progress dialog: a spinner with an optional message below it. An empty message
 * hides the text.
 */
public class EasyProgressDialog extends Dialog {

    /**
     * Holds the text to show, so that a message set before onCreate is applied later.
     */
    private String message;
    /**
     * Stays null until onCreate has run.
     */
    private TextView messageView;

    public EasyProgressDialog(Context context, String message) {
        super(context);
        this.message = message;
        // A touch outside never dismisses the dialog; the back key follows setCancelable.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, which adds the content to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(20);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth(dp(96));
        GradientDrawable background = new GradientDrawable();
        // ARGB black at alpha 0xCC, a mostly opaque dark panel.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        ProgressBar progressBar = new ProgressBar(getContext());
        root.addView(progressBar, new LinearLayout.LayoutParams(dp(40), dp(40)));

        messageView = new TextView(getContext());
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(10);
        root.addView(messageView, textParams);
        setContentView(root);
        if (getWindow() != null) {
            // Clears the default dialog frame, so only the rounded dark panel is visible.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Applies a message given to the constructor or to setMessage before the view existed.
        showMessage();
    }

    public void setMessage(String message) {
        this.message = message;
        showMessage();
    }

    private void showMessage() {
        // Before onCreate only the stored message changes.
        if (messageView == null) {
            return;
        }
        messageView.setText(message);
        // A null or empty message sets GONE, so the panel shrinks to the spinner alone.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    private int dp(int value) {
        // Adding 0.5 rounds to the nearest pixel: at density 2.625, dp(20) is 52.5 + 0.5, which
        // gives 53.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
