/*
 * Builds the bottom sheets and popup menus that management screens use to pick one option from a
 * list. showOptionMenu is the entry point: next to an attached anchor view it shows an
 * ActionPopupMenu. Otherwise it assembles a BottomSheetDialog from createSheetHeader, a card
 * section and addDivider rows, and expandBottomSheet opens that dialog fully once shown. A guard
 * built from the current actor and IM token is checked before showing and again when an option is
 * picked, so a pick made after either changes is ignored. The other helpers only convert dp and
 * build styled views.
 */
package com.jalrino.talk.ui.management;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.widget.ActionPopupMenu;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

/**
 * Bottom sheets and popup menus used by the management actions.
 */
public final class BottomSheetMenus {
    private BottomSheetMenus() { }

    /**
     * Converts dp through SettingRowHelper so sizes here match the setting rows.
     */
    static int toPx(Activity activity, int dp) {
        return ManagementViewHelper.dpToPx(activity, dp);
    }

    static LinearLayout createColumnLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * The radius argument is in dp and is converted to pixels before use.
     */
    static GradientDrawable createRoundedBackground(
            Activity activity, int colorRes, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(activity, colorRes));
        drawable.setCornerRadius(toPx(activity, radiusDp));
        return drawable;
    }

    static TextView createTextView(
            Activity activity, String text, int sizeSp, int colorRes) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(ContextCompat.getColor(activity, colorRes));
        return view;
    }

    static LinearLayout createSectionLayout(Activity activity) {
        return ManagementViewHelper.createCardLayout(activity);
    }

    static TextView createTitleView(Activity activity, String title) {
        TextView view = createTextView(
                activity, title, 12, R.color.im_text_secondary);
        // Padding is 12 dp at the sides, 18 dp above and 9 dp below.
        view.setPadding(toPx(activity, 12), toPx(activity, 18),
                toPx(activity, 12), toPx(activity, 9));
        return view;
    }

    static LinearLayout createSheetHeader(
            Activity activity, BottomSheetDialog dialog, String title) {
        // The root carries the whole sheet's rounded background, which expandBottomSheet exposes
        // by making the sheet container transparent.
        LinearLayout root = createColumnLayout(activity);
        root.setPadding(toPx(activity, 16), toPx(activity, 10),
                toPx(activity, 16), toPx(activity, 20));
        root.setBackground(createRoundedBackground(
                activity, R.color.im_moderation_background, 26));
        // A 30 by 3 dp rounded bar centered at the top, 6 dp above the title row.
        View grabber = new View(activity);
        grabber.setBackground(createRoundedBackground(
                activity, R.color.im_action_menu_outline, 2));
        LinearLayout.LayoutParams grabberParams = new LinearLayout.LayoutParams(
                toPx(activity, 30), toPx(activity, 3));
        grabberParams.gravity = Gravity.CENTER_HORIZONTAL;
        grabberParams.bottomMargin = toPx(activity, 6);
        root.addView(grabber, grabberParams);

        FrameLayout row = new FrameLayout(activity);
        TextView titleView = createTextView(
                activity, title, 17, R.color.im_text_primary);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Equal 48 dp margins on both sides keep the centered title clear of the 48 dp close
        // button at the start and keep it centered in the row; long titles wrap to two lines, then
        // end with an ellipsis.
        titleParams.setMargins(toPx(activity, 48), 0, toPx(activity, 48), 0);
        row.addView(titleView, titleParams);

        TextView close = createTextView(
                activity, "×", 27, R.color.im_text_primary);
        close.setGravity(Gravity.CENTER);
        close.setContentDescription("关闭");
        close.setBackground(createRoundedBackground(
                activity, R.color.im_surface, 24));
        // The close button only dismisses the dialog; no option callback runs.
        close.setOnClickListener(view -> dialog.dismiss());
        row.addView(close, new FrameLayout.LayoutParams(
                toPx(activity, 48), toPx(activity, 48), Gravity.CENTER_VERTICAL | Gravity.START));
        root.addView(row, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, toPx(activity, 52)));
        return root;
    }

    static void expandBottomSheet(BottomSheetDialog dialog) {
        // design_bottom_sheet is the Material container that wraps the content; if it is not
        // found, the sheet keeps its default look and state.
        FrameLayout bottomSheet = dialog.findViewById(
                R.id.design_bottom_sheet);
        if (bottomSheet == null) return;
        // A transparent container lets the rounded root background show instead of the default
        // sheet color.
        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        bottomSheet.requestLayout();
        BottomSheetBehavior<FrameLayout> behavior =
                BottomSheetBehavior.from(bottomSheet);
        // Fitting to content, skipping the collapsed state and expanding opens the sheet at its
        // full content height in one step.
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    static void addDivider(Activity activity, LinearLayout section) {
        // A divider is added only when the section already has a row, so n options get n minus one
        // dividers; three options get two.
        if (section.getChildCount() == 0) return;
        View divider = new View(activity);
        divider.setBackgroundColor(ContextCompat.getColor(
                activity, R.color.im_divider));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // The divider is 1 pixel high, inset 48 dp from the left and 14 dp from the right.
        params.leftMargin = toPx(activity, 48);
        params.rightMargin = toPx(activity, 14);
        section.addView(divider, params);
    }

    public static void showOptionMenu(
            Activity activity, View anchor, String title, String[] values,
            int selected, BooleanSupplier allowed, IntConsumer onSelected) {
        // The actor and token are captured when the menu opens; the guard compares against them
        // later.
        String actor = ManagementRepository.getOrCreate(activity).getCurrentActor();
        String token = UserSession.getImToken();
        // currentGuard re-evaluates the caller's condition, asks ManagementHelper whether the
        // captured actor is still current, and requires the IM token to be unchanged;
        // Objects.equals treats two null tokens as equal.
        BooleanSupplier currentGuard = () ->
                allowed.getAsBoolean()
                        && ManagementHelper.isStillCurrent(activity, actor)
                        && Objects.equals(
                                token, UserSession.getImToken());
        // If the guard already fails, nothing is shown.
        if (!currentGuard.getAsBoolean()) return;
        // An anchor attached to a window gets a popup beside it; a null or detached anchor falls
        // back to the bottom sheet.
        if (anchor != null && anchor.isAttachedToWindow()) {
            ActionPopupMenu menu =
                    new ActionPopupMenu(activity, anchor, false);
            menu.prepare();
            menu.setWidth(208);
            for (int i = 0; i < values.length; i++) {
                final int index = i;
                // The item at index selected gets a check mark; a selected value outside the array
                // range marks nothing.
                menu.addItem(values[i] + (i == selected ? "  ✓" : ""),
                        () -> {
                    // The guard is checked again at tap time, so a stale pick is dropped silently.
                    if (currentGuard.getAsBoolean()) onSelected.accept(index);
                });
            }
            menu.show();
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        LinearLayout root = createSheetHeader(activity, dialog, title);
        LinearLayout section = createSectionLayout(activity);
        LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        sectionParams.topMargin = toPx(activity, 12);
        root.addView(section, sectionParams);
        for (int i = 0; i < values.length; i++) {
            addDivider(activity, section);
            TextView option = createTextView(
                    activity, values[i] + (i == selected ? "    ✓" : ""), 15,
                    i == selected ? R.color.im_primary : R.color.im_text_primary);
            option.setGravity(Gravity.CENTER_VERTICAL);
            option.setPadding(toPx(activity, 18), toPx(activity, 12),
                    toPx(activity, 18), toPx(activity, 12));
            option.setMinHeight(toPx(activity, 50));
            final int index = i;
            option.setOnClickListener(view -> {
                // The dialog is dismissed before the guard check, so it closes even when the pick
                // is dropped.
                dialog.dismiss();
                if (currentGuard.getAsBoolean()) onSelected.accept(index);
            });
            section.addView(option, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(root);
        // Expansion waits until the dialog is shown, when the sheet container is in place.
        dialog.setOnShowListener(current ->
                expandBottomSheet((BottomSheetDialog) current));
        dialog.show();
    }
}
