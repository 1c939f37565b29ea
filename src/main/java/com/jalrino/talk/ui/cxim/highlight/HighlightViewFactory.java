/*
 * Plain screens are assembled without XML layouts. A screen typically adds cards or rows to a
 * parent and then fills them with texts, buttons and edit fields. Sizes are given in dp and
 * converted to pixels here, so spacing scales with screen density. Margins depend on where a view
 * lands: inside a horizontal row buttons wrap their content, while in a vertical parent they fill
 * the width. Styling helpers such as stylePrimary act on views already added, because they read
 * the parent and layout params that addView assigned.
 */
package com.jalrino.talk.ui.cxim.highlight;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;

/**
 * Builds the plain views of the highlight screens in code. Every add method appends the new view
 * to the given parent and returns it.
 */
final class HighlightViewFactory {

    private HighlightViewFactory() {
    }

    /**
     * The dp value is converted using the display density and then rounded. For example, 12 dp at
     * density 2.0 gives 24 px, and 1 dp at density 1.5 rounds 1.5 up to 2 px.
     */
    static int dp(Context context, int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    private static LinearLayout.LayoutParams wrapParams(Context context, int top) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(context, top);
        return params;
    }

    private static LinearLayout.LayoutParams fullWidthParams(Context context, int top) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(context, top);
        return params;
    }

    static TextView addText(ViewGroup parent, String text, int sizeSp) {
        Context context = parent.getContext();
        TextView view = new TextView(context);
        // A null text shows as empty instead of failing. The same holds for every text helper
        // built on this one.
        view.setText(text == null ? "" : text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(ContextCompat.getColor(context, R.color.im_text_primary));
        // The 4 dp is added as extra space between lines, on top of the normal line height, with
        // no multiplier.
        view.setLineSpacing(dp(context, 4), 1f);
        parent.addView(view, fullWidthParams(context, 8));
        return view;
    }

    static TextView addBoldText(ViewGroup parent, String text, int sizeSp) {
        TextView view = addText(parent, text, sizeSp);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = dp(parent.getContext(), 16);
        return view;
    }

    static TextView addHintText(ViewGroup parent, String text) {
        TextView view = addText(parent, text, 13);
        view.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.im_text_secondary));
        return view;
    }

    /** A body paragraph of an article. */
    static TextView addTitle(ViewGroup parent, String text) {
        TextView view = addText(parent, text, 17);
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = dp(parent.getContext(), 12);
        return view;
    }

    static Button addButton(ViewGroup parent, String text, Runnable action) {
        Context context = parent.getContext();
        Button button = new Button(context);
        button.setText(text);
        // All-caps is turned off so the label appears exactly as given.
        button.setAllCaps(false);
        button.setOnClickListener(v -> action.run());
        // Inside a horizontal LinearLayout, such as one from addRow, the button wraps its content
        // with no top margin. Elsewhere it fills the width with 12 dp above it.
        parent.addView(button, parent instanceof LinearLayout
                && ((LinearLayout) parent).getOrientation() == LinearLayout.HORIZONTAL
                ? wrapParams(context, 0) : fullWidthParams(context, 12));
        return button;
    }

    /** Gives a button the filled primary look. */
    static void styleButton(Button button) {
        Context context = button.getContext();
        GradientDrawable background = new GradientDrawable();
        // Each button gets its own drawable, so changing one button's background does not change
        // the others.
        background.setColor(ContextCompat.getColor(context, R.color.im_primary));
        background.setCornerRadius(dp(context, 6));
        button.setBackground(background);
        button.setTextColor(ContextCompat.getColor(context, R.color.im_on_primary));
    }

    /** The main action of a screen: the primary look and the remaining width of its row. */
    static void stylePrimary(Button button) {
        styleButton(button);
        ViewGroup.LayoutParams params = button.getLayoutParams();
        // This needs the button to be added already. Only in a horizontal row do a width of 0 and
        // a weight of 1 let it fill the space the other views leave. Anywhere else it is only
        // restyled.
        if (params instanceof LinearLayout.LayoutParams && button.getParent() instanceof LinearLayout
                && ((LinearLayout) button.getParent()).getOrientation() == LinearLayout.HORIZONTAL) {
            ((LinearLayout.LayoutParams) params).width = 0;
            ((LinearLayout.LayoutParams) params).weight = 1;
            button.setLayoutParams(params);
        }
    }

    /** An icon-only button; the description is its accessibility text and long-press hint. */
    static ImageButton addIconButton(ViewGroup parent, int iconRes, String description, Runnable action) {
        Context context = parent.getContext();
        ImageButton button = new ImageButton(context);
        button.setImageResource(iconRes);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A color of 0 is fully transparent, so only the icon is drawn. With no padding, the icon
        // can use the whole 44 dp square.
        button.setBackgroundColor(0);
        button.setPadding(0, 0, 0, 0);
        setDescription(button, description);
        button.setOnClickListener(v -> action.run());
        // The button is a 44 dp square with 4 dp to its right, so a row of icon buttons stays
        // evenly spaced.
        int size = dp(context, 44);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = dp(context, 4);
        parent.addView(button, params);
        return button;
    }

    static void setDescription(View view, String description) {
        view.setContentDescription(description);
        // Tooltips exist only from API 26 on. Older devices get just the content description.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) view.setTooltipText(description);
    }

    /** An EditText whose length is capped at maxLength characters. */
    static EditText addEditText(ViewGroup parent, String hint, String text, int maxLength) {
        Context context = parent.getContext();
        EditText editText = new EditText(context);
        editText.setHint(hint);
        // The filter is set before the text, so the starting text is also cut to maxLength
        // characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.setText(text == null ? "" : text);
        editText.setTextColor(ContextCompat.getColor(context, R.color.im_text_primary));
        // Text starts at the top-left, which keeps multi-line input from being centred vertically.
        editText.setGravity(Gravity.TOP | Gravity.START);
        parent.addView(editText, fullWidthParams(context, 8));
        return editText;
    }

    static LinearLayout addRow(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Children are centred vertically, so buttons and texts of different heights line up in
        // the row.
        row.setGravity(Gravity.CENTER_VERTICAL);
        parent.addView(row, fullWidthParams(context, 8));
        return row;
    }

    /** A vertical block on a rounded surface. */
    static LinearLayout addCard(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(context, 12);
        // 12 dp of padding on all sides keeps the content clear of the 1 dp border and the 8 dp
        // rounded corners.
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.im_surface));
        background.setStroke(dp(context, 1), ContextCompat.getColor(context, R.color.im_divider));
        background.setCornerRadius(dp(context, 8));
        card.setBackground(background);
        parent.addView(card, fullWidthParams(context, 12));
        return card;
    }
}
