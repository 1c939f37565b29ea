/*
 * Builds six TextView squares in a three-column GridLayout in its constructor: five show the fixed
 * amounts and the last is the custom-amount label. A click runs select, which records the index,
 * repaints every square through refresh and notifies the listener. The listener gets the position
 * and, for fixed amounts only, the amount as plain text. getCurrentMoney reads the same selected
 * index, so it returns null whenever the custom square is chosen.
 */
package com.jalrino.talk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Recharge amount picker: a 3×2 grid of fixed amounts (in yuan) whose last square, position 5,
 * is "other amount" for a typed value. The first square starts selected.
 */
public class SquaresCustomGridView extends GridLayout {

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onAmountSelected(String amount);
    }

    /** Position of the square for a typed amount. */
    public static final int CUSTOM_POSITION = 5;

    /**
     * Entry i is square i. There are five entries, so CUSTOM_POSITION equals the size and selected
     * < size means a fixed amount is selected.
     */
    private static final List<BigDecimal> AMOUNTS = Collections.unmodifiableList(Arrays.asList(
            new BigDecimal("10"), new BigDecimal("20"), new BigDecimal("50"),
            new BigDecimal("100"), new BigDecimal("200")));

    private final List<TextView> squares = new ArrayList<>();
    /**
     * Index of the highlighted square. It starts at 0, so the first amount is selected at first.
     */
    private int selected;
    private OnItemClickListener itemClickListener;

    public SquaresCustomGridView(Context context) {
        this(context, null);
    }

    public SquaresCustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (int i = 0; i <= CUSTOM_POSITION; i++) {
            final int position = i;
            TextView square = new TextView(context);
            square.setGravity(Gravity.CENTER);
            square.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // toPlainString avoids exponent notation in the labels.
            square.setText(i == CUSTOM_POSITION ? "其他金额" : AMOUNTS.get(i).toPlainString() + "元");
            square.setOnClickListener(v -> select(position));
            // Row is i / 3 and column is i % 3, each with weight 1, so position 4 lands in row 1,
            // column 1. A width of 0 with the column weight splits each row into three equal
            // squares.
            LayoutParams lp = new LayoutParams(GridLayout.spec(i / 3, 1f), GridLayout.spec(i % 3, 1f));
            lp.width = 0;
            lp.height = dp(56);
            lp.setMargins(dp(5), dp(5), dp(5), dp(5));
            addView(square, lp);
            squares.add(square);
        }
        // Paints the initial selection, square 0, before any click.
        refresh();
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void select(int position) {
        selected = position;
        // Clicking the selected square again still repaints and notifies.
        refresh();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
            BigDecimal money = getCurrentMoney();
            // There is no amount callback for the custom square, because getCurrentMoney returns
            // null there. onItemClick alone reports that case.
            if (money != null) itemClickListener.onAmountSelected(money.toPlainString());
        }
    }

    private void refresh() {
        for (int i = 0; i < squares.size(); i++) {
            boolean on = i == selected;
            // Each square gets a new drawable on every refresh, so no background state is shared
            // between squares.
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(6));
            bg.setStroke(dp(1), on ? Color.parseColor("#00BCFB") : Color.parseColor("#DDDDDD"));
            bg.setColor(on ? Color.parseColor("#E6F8FF") : Color.WHITE);
            squares.get(i).setBackground(bg);
            squares.get(i).setTextColor(on ? Color.parseColor("#00BCFB") : Color.parseColor("#333333"));
        }
    }

    /** The fixed amounts of positions 0–4. */
    public List<BigDecimal> getData() {
        return AMOUNTS;
    }

    /** The selected fixed amount; null while "other amount" is selected. */
    public BigDecimal getCurrentMoney() {
        // selected 5 is not below the size of 5, so the custom square yields null.
        return selected < AMOUNTS.size() ? AMOUNTS.get(selected) : null;
    }

    public void setmItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Drops the listener and the squares' click handlers when the screen goes away. */
    public void release() {
        itemClickListener = null;
        // Once the handlers are removed, taps no longer reach select, so the selection stays where
        // it was.
        for (TextView square : squares) square.setOnClickListener(null);
    }
}
