/*
 * Binds tribe level chips and detail rows inside a card, and opens a dialog listing all levels.
 * The current level is resolved by TribeLevelCatalogs from the member count, optional level info
 * and member cap. Each binding is a Runnable stored as a tag on its view and registered with
 * TribeLevelRefresher.addCallback, after which refreshLevels is requested. A run that finds a
 * different tag on its view does nothing, so only the latest binding of a view draws. The dialog
 * uses the same tag scheme on its scroll view and clears the tag on dismiss.
 */
package com.jalrino.talk.ui.design;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.jalrino.talk.R;
import com.jalrino.talk.bean.TribeLevelInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Tribe level view helpers
 */
public final class TribeLevelViews {

    private TribeLevelViews() {
    }

    /**
     * The angle mark shows only for tribes. For other groups the chip is bound with a null count.
     */
    public static void bindAngleMark(View cardView, boolean tribe, Integer memberCount) {
        if (cardView == null) {
            return;
        }
        ImageView angleView = cardView.findViewById(R.id.iv_tribe_angle_mark);
        if (angleView != null) {
            angleView.setImageResource(R.drawable.tribe_angle_mark);
            angleView.setVisibility(tribe ? View.VISIBLE : View.GONE);
        }
        bindLevelChip(cardView, tribe ? memberCount : null);
    }

    public static void bindLevelChip(View cardView, Integer memberCount) {
        bindLevelChipWithInfo(cardView, memberCount, null, null);
    }

    /**
     * Chip form: no range line, and a touch area enlarged to 48 dp when the chip is shorter.
     */
    public static void bindLevelChipWithInfo(View cardView, Integer memberCount,
                                             TribeLevelInfo levelInfo, Integer memberCap) {
        bindLevelView(cardView, R.id.im_tribe_level_chip, memberCount, levelInfo, memberCap, false);
    }

    public static void bindLevelDetail(View cardView, Integer memberCount) {
        bindLevelDetailWithInfo(cardView, memberCount, null, null);
    }

    /**
     * Detail form: also fills the range text and never adds a touch delegate.
     */
    public static void bindLevelDetailWithInfo(View cardView, Integer memberCount,
                                               TribeLevelInfo levelInfo, Integer memberCap) {
        bindLevelView(cardView, R.id.im_tribe_level_detail, memberCount,
            levelInfo, memberCap, true);
    }

    private static void bindLevelView(View cardView, int containerId, Integer memberCount,
                                      TribeLevelInfo levelInfo, Integer memberCap,
                                      boolean showRange) {
        if (cardView == null) {
            return;
        }
        View levelView = cardView.findViewById(containerId);
        if (levelView == null) {
            return;
        }

        // The new binding replaces the view's tag first, so any earlier binding for this view
        // stops drawing. It is registered for later refreshes and also run now with the current
        // catalog.
        TribeLevelBinding binding = new TribeLevelBinding(cardView, levelView, memberCount,
            levelInfo, memberCap, showRange);
        levelView.setTag(R.id.im_tribe_level_binding, binding);
        TribeLevelRefresher.addCallback(binding);
        TribeLevelRefresher.refreshLevels(levelView.getContext());
        binding.run();
    }

    /**
     * Example: 48 dp at density 2.75 gives 132 px after rounding.
     */
    private static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is reached. The base == current test stops a
     * wrapper that returns itself, and a null base ends the walk. Contexts that are not Activities
     * count as alive.
     */
    private static boolean isContextAlive(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper && !(current instanceof Activity)) {
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                break;
            }
            current = base;
        }
        if (current instanceof Activity) {
            Activity activity = (Activity) current;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /**
     * Null or negative counts give the unknown-count text. Otherwise the count is formatted with
     * Locale.US grouping, so 12345 prints as 12,345.
     */
    public static String describeMemberCount(Integer memberCount) {
        if (memberCount == null || memberCount < 0) {
            return "成员人数未知";
        }
        return String.format(Locale.US, "%,d 位成员", memberCount);
    }

    public static void showLevelDialog(Context context, Integer memberCount) {
        buildLevelDialog(context, memberCount, null, null);
    }

    /**
     * The list goes in a ScrollView shown by an AlertDialog. A dead Activity context skips the
     * dialog entirely.
     */
    private static void buildLevelDialog(Context context, Integer memberCount,
                                         TribeLevelInfo levelInfo, Integer memberCap) {
        if (!isContextAlive(context)) {
            return;
        }

        ScrollView scrollView = new ScrollView(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(dpToPx(context, 20), dpToPx(context, 8),
            dpToPx(context, 20), dpToPx(context, 12));
        scrollView.addView(container);
        // The one-element array lets the lambda refer to itself, which it needs to compare its
        // identity with the scroll view's tag.
        final Runnable[] levelRefresh = new Runnable[1];
        levelRefresh[0] = () -> {
            // Does nothing once the context is gone or after dismiss cleared the tag, so refreshes
            // after closing are ignored.
            if (!isContextAlive(context)
                || scrollView.getTag(R.id.im_tribe_level_binding) != levelRefresh[0]) {
                return;
            }
            // Rebuilds the whole list on every run, so a refresh replaces the rows instead of
            // appending to them.
            container.removeAllViews();
            TribeLevelCatalogs.LevelCatalog catalog = TribeLevelCatalogs.getCatalog();
            List<TribeLevelCatalogs.LevelRange> levels =
                TribeLevelCatalogs.mergeLevels(catalog, memberCount, levelInfo, memberCap);
            // A reference comparison: any list other than catalog.levels selects the server hint
            // text.
            boolean fromServer = levels != catalog.levels;
            TextView hint = createLevelText(context, fromServer
                ? "当前等级由服务器确认，完整等级规则同步中。"
                : "按当前成员人数划分，满 " + catalog.minimumVisibleMembers
                    + " 人显示等级。",
                13, R.color.im_text_secondary);
            hint.setPadding(0, dpToPx(context, 8), 0, dpToPx(context, 12));
            container.addView(hint);

            TribeLevelCatalogs.LevelRange currentLevel =
                TribeLevelCatalogs.resolveLevel(memberCount, levelInfo, memberCap);
            for (TribeLevelCatalogs.LevelRange level : levels) {
                // The current row is matched by levelCode, not by object identity.
                boolean current = currentLevel != null
                    && currentLevel.levelCode.equals(level.levelCode);
                LinearLayout row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dpToPx(context, 10), dpToPx(context, 10),
                    dpToPx(context, 10), dpToPx(context, 10));
                row.setMinimumHeight(dpToPx(context, 64));
                if (current) {
                    row.setBackgroundResource(R.drawable.im_tribe_level_background);
                }

                ImageView icon = new ImageView(context);
                applyLevelIcon(icon, level.levelCode);
                icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                row.addView(icon, new LinearLayout.LayoutParams(
                    dpToPx(context, 40), dpToPx(context, 40)));

                LinearLayout text = new LinearLayout(context);
                text.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                textParams.setMargins(dpToPx(context, 12), 0, 0, 0);
                row.addView(text, textParams);

                TextView name = createLevelText(context,
                    level.levelName + (current ? " · 当前等级" : ""),
                    15, current ? R.color.im_primary : R.color.im_text_primary);
                name.setTypeface(null, Typeface.BOLD);
                text.addView(name);

                // Uses memberCap when given, otherwise the catalog's minimumVisibleMembers.
                TextView range = createLevelText(context,
                    level.formatRange(
                        memberCap != null ? memberCap : catalog.minimumVisibleMembers),
                    12, R.color.im_text_secondary);
                range.setPadding(0, dpToPx(context, 3), 0, 0);
                text.addView(range);

                container.addView(row);
            }
        };
        // The tag must be set before the first run, because a run returns early unless the tag is
        // that run itself.
        scrollView.setTag(R.id.im_tribe_level_binding, levelRefresh[0]);
        TribeLevelRefresher.addCallback(levelRefresh[0]);
        TribeLevelRefresher.refreshLevels(context);
        levelRefresh[0].run();

        Dialog dialog = new AlertDialog.Builder(context)
            .setTitle("部落等级")
            .setView(scrollView)
            .setPositiveButton("知道了", null)
            .create();
        // Clearing the tag disables the callback registered above.
        dialog.setOnDismissListener(inactive ->
            scrollView.setTag(R.id.im_tribe_level_binding, null));
        dialog.show();
    }

    /**
     * Scale, background, color filter and tint are reset first, so a reused ImageView shows the
     * badge drawable untinted.
     */
    private static void applyLevelIcon(ImageView imageView, String levelCode) {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackground(null);
        imageView.setColorFilter(null);
        ImageViewCompat.setImageTintList(imageView, null);
        imageView.setImageResource(TribeLevelBadge.icon(levelCode));
    }

    private static TextView createLevelText(Context context, String text, int sizeSp, int colorId) {
        TextView textView = new TextView(context);
        textView.setText(text);
        // The one-argument setTextSize takes sp units.
        textView.setTextSize(sizeSp);
        textView.setTextColor(ContextCompat.getColor(context, colorId));
        return textView;
    }

    /**
     * Holds one view's binding inputs. Views are held weakly, so a registered binding does not
     * keep a detached card reachable.
     */
    private static final class TribeLevelBinding implements Runnable {
        final WeakReference<View> anchorRef;
        final WeakReference<View> viewRef;
        final Integer memberCount;
        final TribeLevelInfo levelInfo;
        final Integer memberCap;
        final boolean showRange;

        TribeLevelBinding(View anchor, View view, Integer memberCount,
                          TribeLevelInfo levelInfo, Integer memberCap, boolean showRange) {
            this.anchorRef = new WeakReference<>(anchor);
            this.viewRef = new WeakReference<>(view);
            this.memberCount = memberCount;
            this.levelInfo = levelInfo;
            this.memberCap = memberCap;
            this.showRange = showRange;
        }

        @Override
        public void run() {
            View view = viewRef.get();
            // Skipped when the view was collected, was rebound to a newer binding, or its Activity
            // is finishing or destroyed.
            if (view == null || view.getTag(R.id.im_tribe_level_binding) != this
                || !isContextAlive(view.getContext())) {
                return;
            }

            TribeLevelCatalogs.LevelRange level =
                TribeLevelCatalogs.resolveLevel(memberCount, levelInfo, memberCap);
            view.setVisibility(level == null ? View.GONE : View.VISIBLE);
            // With no level, the view is hidden and its click handler, description and the
            // anchor's touch delegate are removed.
            if (level == null) {
                view.setOnClickListener(null);
                view.setContentDescription(null);
                View anchor = anchorRef.get();
                if (anchor != null && anchor != view) {
                    anchor.setTouchDelegate(null);
                }
                return;
            }

            ImageView icon = view.findViewById(R.id.im_tribe_level_icon);
            TextView name = view.findViewById(R.id.im_tribe_level_name);
            if (icon != null) {
                applyLevelIcon(icon, level.levelCode);
            }
            if (name != null) {
                name.setText(level.levelName);
            }
            // Only the detail form fills the range line.
            if (showRange) {
                TextView range = view.findViewById(R.id.im_tribe_level_range);
                if (range != null) {
                    range.setText("社群等级 · " + level.formatRange(
                        memberCap != null ? memberCap
                            : TribeLevelCatalogs.getCatalog().minimumVisibleMembers));
                }
            }

            view.setContentDescription(level.levelName + "，"
                + describeMemberCount(memberCount) + "，查看等级说明");
            // Clicking opens the level dialog with the same inputs this binding resolved.
            view.setOnClickListener(v ->
                buildLevelDialog(v.getContext(), memberCount, levelInfo, memberCap));
            // Chips shorter than 48 dp get a touch delegate on the anchor. The work is posted so
            // that it runs after layout, when the chip's size and position are known.
            if (!showRange && view.getMinimumHeight() < dpToPx(view.getContext(), 48)) {
                view.post(() -> {
                    View anchor = anchorRef.get();
                    // Rechecked after the post because the view may have been rebound, hidden or
                    // detached meanwhile. The anchor must be a ViewGroup other than the view
                    // itself.
                    if (!(anchor instanceof ViewGroup) || anchor == view
                        || view.getTag(R.id.im_tribe_level_binding) != this
                        || view.getVisibility() != View.VISIBLE
                        || !view.isAttachedToWindow()) {
                        return;
                    }
                    Rect bounds = new Rect();
                    view.getDrawingRect(bounds);
                    // offsetDescendantRectToMyCoords throws IllegalArgumentException when the view
                    // is not a descendant of the anchor. In that case no delegate is set.
                    try {
                        ((ViewGroup) anchor).offsetDescendantRectToMyCoords(view, bounds);
                    } catch (IllegalArgumentException ignored) {
                        return;
                    }
                    int minimumDimension = dpToPx(view.getContext(), 48);
                    // Each side grows by half the shortfall, rounded up. Example: 48 dp at 3x
                    // density is 144 px. A 100 x 40 px chip grows by (144-100+1)/2 = 22 px left
                    // and right and (144-40+1)/2 = 52 px top and bottom, giving 144 x 144 px.
                    bounds.inset(
                        -Math.max(0, (minimumDimension - bounds.width() + 1) / 2),
                        -Math.max(0, (minimumDimension - bounds.height() + 1) / 2));
                    // A view holds only one TouchDelegate, so the last chip bound in this anchor
                    // replaces any earlier delegate.
                    anchor.setTouchDelegate(new TouchDelegate(bounds, view));
                });
            }
        }
    }
}
