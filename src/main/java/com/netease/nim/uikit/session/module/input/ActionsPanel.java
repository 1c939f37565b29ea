/*
 * Builds the action grid of the message input in code. init finds the container, clears it, and
 * adds horizontal rows of four cells, each cell a tile made by createTile. Every cell has zero
 * width and weight 1, so the cells of a row share its width evenly. Calling init again rebuilds
 * the grid from scratch, because the old views are removed first.
 */
package com.netease.nim.uikit.session.module.input;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.session.actions.BaseAction;

import java.util.List;

/**
 * Fills the input's actions area with one tile (icon above title) per action, four to a row.
 * A tap on a tile calls the action's onClick.
 */
public class ActionsPanel {

    private static final int COLUMNS = 4;

    public static void init(View view, List<BaseAction> actions) {
        if (view == null || actions == null) {
            return;
        }
        View found = view.findViewById(R.id.actionsLayout);
        // The actionsLayout child is preferred. If no such ViewGroup is found, the given view is
        // used when it is itself a ViewGroup; otherwise nothing is built.
        ViewGroup container = found instanceof ViewGroup ? (ViewGroup) found
                : view instanceof ViewGroup ? (ViewGroup) view : null;
        if (container == null) {
            return;
        }
        Context context = container.getContext();
        container.removeAllViews();
        if (container instanceof LinearLayout) {
            ((LinearLayout) container).setOrientation(LinearLayout.VERTICAL);
        }
        LinearLayout row = null;
        for (int i = 0; i < actions.size(); i++) {
            // A row starts at indices 0, 4, 8 and so on. Index 0 always creates one, so row is
            // never null at the addView below.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(row, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.addView(createTile(context, actions.get(i)),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        // Pads the last row with empty cells so its tiles keep the same width.
        if (row != null) {
            // The count runs from the number of tiles in the last row up to four. With 6 actions,
            // 6 % 4 = 2, so two blanks fill cells 2 and 3. A multiple of four gives 0 and adds
            // none.
            for (int i = actions.size() % COLUMNS; i != 0 && i < COLUMNS; i++) {
                row.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
            }
        }
    }

    private static View createTile(Context context, final BaseAction action) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout tile = new LinearLayout(context);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER_HORIZONTAL);
        // Sizes are given in dp and converted with the screen density. At density 3 the padding is
        // 24 px and the icon 168 px square.
        int pad = (int) (8 * density);
        tile.setPadding(pad, pad, pad, pad);

        ImageView icon = new ImageView(context);
        icon.setImageResource(action.getIconResId());
        int size = (int) (56 * density);
        tile.addView(icon, new LinearLayout.LayoutParams(size, size));

        TextView title = new TextView(context);
        title.setText(action.getTitleId());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = (int) (4 * density);
        tile.addView(title, titleParams);

        // Screen readers announce the tile by its title. The lambda keeps the final action for the
        // click.
        tile.setContentDescription(title.getText());
        tile.setOnClickListener(v -> action.onClick());
        return tile;
    }
}
