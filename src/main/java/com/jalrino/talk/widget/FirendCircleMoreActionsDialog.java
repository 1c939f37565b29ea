/*
 * Bottom sheet dialog built in code with one row per entry of ACTIONS, a grey gap and a cancel
 * row. Tapping an action row closes the dialog and then passes the row's index to the item click
 * listener, with a null adapter. Tapping cancel or outside the sheet only closes it. The window is
 * set to full width at the bottom of the screen after its content is set.
 */
package com.jalrino.talk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Bottom sheet of a friend-circle post's "more" button: report (position 0) and cancel. The
 * chosen position goes to the item click listener; the sheet closes itself.
 */
public class FirendCircleMoreActionsDialog extends Dialog {

    /**
     * A row's index in this array is the position the listener receives.
     */
    private static final String[] ACTIONS = {"举报"};

    private BaseQuickAdapter.OnItemClickListener onItemClickListener;

    public FirendCircleMoreActionsDialog(Context context) {
        super(context);
    }

    public FirendCircleMoreActionsDialog setOnItemClickListener(BaseQuickAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, or the window feature can no longer
        // be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < ACTIONS.length; i++) {
            final int position = i;
            root.addView(row(ACTIONS[i], v -> {
                // Dismissed before the listener runs, so a listener that opens another screen or
                // dialog does not leave this one showing.
                dismiss();
                if (onItemClickListener != null) onItemClickListener.onItemClick(null, v, position);
            }));
        }
        View gap = new View(getContext());
        gap.setBackgroundColor(0xFFF2F2F2);
        // An 8dp spacer separates the actions from the cancel row.
        root.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));
        root.addView(row("取消", v -> dismiss()));
        setContentView(root);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Builds one centred 52dp-high row with the given click handler.
     */
    private TextView row(String text, View.OnClickListener click) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xFF333333);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
        tv.setOnClickListener(click);
        return tv;
    }

    private int dp(int v) {
        // Converts dp to pixels for this context's screen density.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getContext().getResources().getDisplayMetrics());
    }
}
