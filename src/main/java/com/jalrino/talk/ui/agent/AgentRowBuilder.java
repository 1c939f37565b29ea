/*
 * Builds three kinds of form rows inside a caller's LinearLayout: an icon row that acts as a
 * button, a label-and-value row with a copy button and a full-value dialog, and a check box.
 * Sizes, colors and the Context come from the shared AgentViewFactory. The icon and copyable rows
 * run their action only if the BooleanSupplier reports true at the moment of the click, so callers
 * can block input without rebuilding the rows.
 */
package com.jalrino.talk.ui.agent;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrino.talk.R;

import java.util.function.BooleanSupplier;

/** Builds focusable rows with labels, copy buttons and check boxes. */
final class AgentRowBuilder {
    private final AgentViewFactory factory;
    /**
     * Read on each click rather than at build time; a false result makes the click do nothing.
     */
    private final BooleanSupplier enabled;

    AgentRowBuilder(AgentViewFactory factory, BooleanSupplier enabled) {
        this.factory = factory;
        this.enabled = enabled;
    }

    /**
     * Appends a full-width row with a 20dp tinted icon and a label that takes the remaining width
     * through weight 1 and zero base width. The label is also the content description, so screen
     * readers announce the row by it.
     */
    void addIconRow(LinearLayout parent, String label, int iconRes,
                    Runnable action) {
        LinearLayout row = new LinearLayout(factory.context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 48dp keeps the row at a common touch-target height; at density 2.0 this becomes 96px.
        row.setMinimumHeight(factory.toPx(48));
        row.setBackgroundResource(R.drawable.im_assistant_secondary_button);
        row.setPadding(factory.toPx(12), 0, factory.toPx(8), 0);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = factory.toPx(4);
        parent.addView(row, rowParams);

        ImageView icon = new ImageView(factory.context);
        icon.setImageResource(iconRes);
        icon.setImageTintList(
                ColorStateList.valueOf(factory.getColor(R.color.im_primary)));
        row.addView(icon, new LinearLayout.LayoutParams(
                factory.toPx(20), factory.toPx(20)));
        TextView text = factory.createText(label, 14, false);
        text.setTextColor(factory.getColor(R.color.im_primary));
        text.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textParams.leftMargin = factory.toPx(10);
        text.setLayoutParams(textParams);
        row.addView(text);
        row.setFocusable(true);
        row.setClickable(true);
        row.setContentDescription(label);
        // The gate is read inside the listener, so changing the supplier later also affects rows
        // that are already built.
        row.setOnClickListener(v -> {
            if (enabled.getAsBoolean()) action.run();
        });
    }

    /**
     * Shows the value on one monospace line, shortened in the middle when too long. The copy
     * button and the dialog's positive button both run the same action.
     */
    void addCopyableRow(LinearLayout parent, String label, String value,
                        Runnable action) {
        // Null and empty values are treated alike: the text column is neither focusable nor
        // clickable, and the copy button is disabled and tinted secondary.
        boolean hasValue = value != null && !value.isEmpty();
        LinearLayout row = new LinearLayout(factory.context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(factory.toPx(56));
        parent.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout textCol = new LinearLayout(factory.context);
        textCol.setOrientation(LinearLayout.VERTICAL);
        row.addView(textCol, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        textCol.addView(factory.createText(label, 12, true));
        TextView valueView = factory.createText(hasValue ? value : "", 14, false);
        valueView.setTypeface(Typeface.MONOSPACE);
        valueView.setMaxLines(1);
        valueView.setEllipsize(android.text.TextUtils.TruncateAt.MIDDLE);
        textCol.addView(valueView);
        textCol.setMinimumHeight(factory.toPx(48));
        textCol.setGravity(Gravity.CENTER_VERTICAL);
        textCol.setFocusable(hasValue);
        textCol.setClickable(hasValue);
        textCol.setContentDescription(label + "" + (hasValue ? value + "，查看完整内容" : ""));
        // Opens a dialog whose body is the whole value, selectable and wrapped in a ScrollView so
        // long values can be read and partly selected.
        textCol.setOnClickListener(v -> {
            if (hasValue && enabled.getAsBoolean()) {
                TextView fullValue = factory.createText(value, 14, false);
                fullValue.setTypeface(Typeface.MONOSPACE);
                fullValue.setTextIsSelectable(true);
                fullValue.setPadding(factory.toPx(20), factory.toPx(12),
                        factory.toPx(20), factory.toPx(12));
                ScrollView scroll = new ScrollView(factory.context);
                scroll.addView(fullValue);
                new AlertDialog.Builder(factory.context)
                        .setTitle(label)
                        .setView(scroll)
                        .setNegativeButton("", null)
                        .setPositiveButton("", (dialog, which) -> {
                            // The gate is checked again when the dialog button is pressed, because
                            // the state may have changed while the dialog was open.
                            if (enabled.getAsBoolean()) action.run();
                        })
                        .show();
            }
        });

        ImageButton copy = new ImageButton(factory.context);
        copy.setImageResource(R.drawable.ic_im_copy);
        copy.setImageTintList(ColorStateList.valueOf(factory.getColor(
                hasValue ? R.color.im_primary : R.color.im_text_secondary)));
        copy.setBackgroundResource(R.drawable.im_assistant_secondary_button);
        copy.setPadding(factory.toPx(14), factory.toPx(14),
                factory.toPx(14), factory.toPx(14));
        // A disabled ImageButton normally delivers no clicks, so the gated listener below fires
        // only for a non-empty value.
        copy.setEnabled(hasValue);
        copy.setContentDescription("" + label);
        LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(
                factory.toPx(48), factory.toPx(48));
        copyParams.leftMargin = factory.toPx(8);
        row.addView(copy, copyParams);
        copy.setOnClickListener(v -> {
            if (enabled.getAsBoolean()) action.run();
        });
    }

    /**
     * Returns the box so the caller can read its checked state later, and stores the resource
     * string as its tag to show which box maps to what. A box that is not writable is disabled and
     * drawn in secondary colors, but it still shows the present state.
     */
    CheckBox addCheckBox(LinearLayout parent, String label, String resource,
                         boolean present, boolean writable) {
        CheckBox checkBox = new CheckBox(factory.context);
        checkBox.setText(label);
        checkBox.setTextSize(14);
        checkBox.setTextColor(factory.getColor(writable
                ? R.color.im_text_primary : R.color.im_text_secondary));
        checkBox.setButtonTintList(ColorStateList.valueOf(factory.getColor(writable
                ? R.color.im_primary : R.color.im_text_secondary)));
        checkBox.setTag(resource);
        checkBox.setChecked(present);
        checkBox.setEnabled(writable);
        checkBox.setMinHeight(factory.toPx(48));
        checkBox.setGravity(Gravity.CENTER_VERTICAL);
        checkBox.setPadding(factory.toPx(8), factory.toPx(6),
                factory.toPx(8), factory.toPx(6));
        checkBox.setBackgroundResource(R.drawable.im_assistant_guide_tab);
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        checkParams.bottomMargin = factory.toPx(4);
        parent.addView(checkBox, checkParams);
        return checkBox;
    }
}
