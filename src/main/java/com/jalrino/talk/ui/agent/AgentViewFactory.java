/*
 * Creates styled Android views from one Context and converts dp values to pixels using the display
 * density. Most add methods build a view, size it with LinearLayout parameters and append it to
 * the given parent, so the order of calls sets the order on screen. Composite builders such as
 * addNavigationItem reuse addCard, createText and addTag, so a style change in those methods
 * carries over to them. Click actions here are run directly, with no enabled check.
 */
package com.jalrino.talk.ui.agent;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;

/** View primitives and density-scaled dimensions. */
final class AgentViewFactory {
    final Context context;

    AgentViewFactory(Context context) {
        this.context = context;
    }

    int getColor(int resource) {
        return ContextCompat.getColor(context, resource);
    }

    /**
     * Rounds dp times density to the nearest pixel: 12dp at density 2.75 gives 33, and 48dp gives
     * 132.
     */
    int toPx(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Text size is in scaled pixels, because setTextSize(float) uses that unit; secondary selects
     * the secondary text color. The returned view already carries full-width layout params with a
     * 4dp bottom margin, which addView keeps when no other params are given.
     */
    TextView createText(String value, int size, boolean secondary) {
        TextView textView = new TextView(context);
        textView.setText(value);
        textView.setTextSize(size);
        textView.setTextColor(getColor(secondary
                ? R.color.im_text_secondary : R.color.im_text_primary));
        // Adds 3dp of extra space between lines and leaves the multiplier at 1.
        textView.setLineSpacing(toPx(3), 1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = toPx(4);
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Returns the card so callers can fill it; the 12dp bottom margin separates stacked cards.
     */
    LinearLayout addCard(LinearLayout parent) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(toPx(12), toPx(12), toPx(12), toPx(12));
        card.setBackgroundResource(R.drawable.im_card_background);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = toPx(12);
        parent.addView(card, params);
        return card;
    }

    void addSectionTitle(LinearLayout parent, String title) {
        TextView label = createText(title, 14, true);
        label.setPadding(toPx(2), toPx(8), 0, toPx(4));
        parent.addView(label);
    }

    /**
     * Builds a rounded pill sized to its text. The warning flag sets both the createText secondary
     * flag and the explicit color set next, which overrides the color createText chose.
     */
    void addTag(LinearLayout parent, String text, boolean warning) {
        TextView tag = createText(text, 12, !warning);
        tag.setTextColor(getColor(warning ? R.color.im_primary : R.color.im_text_secondary));
        tag.setPadding(toPx(10), toPx(5), toPx(10), toPx(5));
        GradientDrawable background = new GradientDrawable();
        background.setColor(getColor(R.color.im_selected_surface));
        background.setCornerRadius(toPx(8));
        tag.setBackground(background);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = toPx(4);
        tag.setLayoutParams(params);
        parent.addView(tag);
    }

    /**
     * Returns the inner vertical column, not the card, so callers can add more lines under the
     * title, subtitle and badge.
     */
    LinearLayout addNavigationItem(LinearLayout parent, String title,
                                   String subtitle, String badge, int iconRes,
                                   Runnable action) {
        LinearLayout card = addCard(parent);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setMinimumHeight(toPx(72));
        // Replaces the background set by addCard with a ripple drawn over the same card drawable,
        // so presses give visual feedback.
        card.setBackground(new RippleDrawable(
                ColorStateList.valueOf(getColor(R.color.im_selected_surface)),
                ContextCompat.getDrawable(context, R.drawable.im_card_background),
                null));
        // Zero means no icon; the text column then drops its left margin so it starts at the card
        // padding.
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            icon.setPadding(toPx(8), toPx(8), toPx(8), toPx(8));
            GradientDrawable background = new GradientDrawable();
            background.setColor(getColor(R.color.im_selected_surface));
            background.setCornerRadius(toPx(12));
            icon.setBackground(background);
            card.addView(icon, new LinearLayout.LayoutParams(toPx(40), toPx(40)));
        }
        LinearLayout copy = new LinearLayout(context);
        copy.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        copyParams.leftMargin = iconRes == 0 ? 0 : toPx(12);
        copyParams.rightMargin = toPx(8);
        card.addView(copy, copyParams);
        TextView titleView = createText(title, 16, false);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setMaxLines(2);
        titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        copy.addView(titleView);
        // A null or empty subtitle or badge is skipped entirely instead of leaving a blank line.
        if (subtitle != null && !subtitle.isEmpty()) {
            copy.addView(createText(subtitle, 13, true));
        }
        if (badge != null && !badge.isEmpty()) {
            addTag(copy, badge, badge.startsWith("") || badge.startsWith(""));
        }
        ImageView chevron = new ImageView(context);
        chevron.setImageResource(R.drawable.ic_im_chevron_right);
        card.addView(chevron, new LinearLayout.LayoutParams(toPx(20), toPx(20)));
        card.setFocusable(true);
        card.setClickable(true);
        card.setContentDescription(title + "" + (badge == null ? "" : badge)
                + "" + (subtitle == null ? "" : subtitle));
        // The action runs on every click; no enabled check is applied here.
        card.setOnClickListener(v -> action.run());
        return copy;
    }

    /**
     * Returns the button so callers can enable or disable it; the text color list below follows
     * that state.
     */
    Button addButton(LinearLayout parent, String text, boolean primary, Runnable action) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(15);
        button.setMinHeight(toPx(48));
        // setMinHeight bounds the TextView's own measured height and setMinimumHeight the View's
        // suggested minimum; both are set so neither lets the button fall below 48dp.
        button.setMinimumHeight(toPx(48));
        button.setPadding(toPx(16), toPx(10), toPx(16), toPx(10));
        button.setBackgroundResource(primary
                ? R.drawable.im_button_background
                : R.drawable.im_assistant_secondary_button);
        // The disabled state set is listed first because the empty state set matches every state;
        // in the other order the secondary color would never show.
        button.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[0]
                },
                new int[]{
                        getColor(R.color.im_text_secondary),
                        getColor(primary ? R.color.im_on_primary : R.color.im_primary)
                }));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = toPx(8);
        parent.addView(button, params);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    /**
     * Unlike the copyable row in AgentRowBuilder, this row shows the value as selectable in place,
     * the row itself is not clickable and the action is not gated. A null or empty value disables
     * the button and tints it secondary.
     */
    void addCopyRow(LinearLayout parent, String label, String value, Runnable action) {
        LinearLayout copy = new LinearLayout(context);
        copy.setGravity(Gravity.CENTER_VERTICAL);
        copy.setMinimumHeight(toPx(56));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = toPx(4);
        parent.addView(copy, params);
        LinearLayout text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        copy.addView(text, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        text.addView(createText(label, 12, true));
        TextView valueView = createText(value == null || value.isEmpty() ? "" : value, 14, false);
        valueView.setTypeface(Typeface.MONOSPACE);
        valueView.setTextIsSelectable(true);
        text.addView(valueView);
        ImageButton button = new ImageButton(context);
        button.setImageResource(R.drawable.ic_im_copy);
        button.setBackgroundResource(R.drawable.im_assistant_secondary_button);
        button.setPadding(toPx(14), toPx(14), toPx(14), toPx(14));
        button.setContentDescription("" + label);
        button.setEnabled(value != null && !value.isEmpty());
        if (!button.isEnabled()) {
            button.setImageTintList(ColorStateList.valueOf(getColor(R.color.im_text_secondary)));
        }
        LinearLayout.LayoutParams buttonParams =
                new LinearLayout.LayoutParams(toPx(48), toPx(48));
        buttonParams.leftMargin = toPx(8);
        copy.addView(button, buttonParams);
        button.setOnClickListener(v -> action.run());
    }
}
