/*
 * Builds and shows a rounded, outlined, scrollable action menu in a PopupWindow beside an anchor
 * view, and reports the chosen entry through a callback. Items are reordered by a fixed label
 * priority and drawn as icon-plus-text rows, with dividers before certain labels. The menu is
 * measured at a width clamped to the visible display frame. The measured height, the anchor's
 * screen rectangle and the frame go to LayoutCalculator, whose bounds size and place the popup.
 * After showing, the popup's own window is updated to dim what lies behind it.
 */
package com.jalrino.talk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.management.LayoutCalculator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntUnaryOperator;

/**
 * 操作菜单浮层。
 * 圆角描边背景的可滚动列表，布局与弹出位置由 {@link LayoutCalculator} 计算。
 */
final class ActionMenuPopup {

    private ActionMenuPopup() {}

    /**
     * Uses a default minimum width of 216 dp.
     */
    static PopupWindow showActionMenu(Context ctx, View anchor, List<Pair<Integer, String>> items, IntConsumer onSelect) {
        return showActionMenu(ctx, anchor, items, onSelect, 216);
    }

    static PopupWindow showActionMenu(Context ctx, View anchor, List<Pair<Integer, String>> items,
                                      IntConsumer onSelect, int minWidthDp) {
        // The popup needs the anchor's window to show on, so a detached anchor yields null and no
        // popup; callers must handle the null return.
        if (!anchor.isAttachedToWindow()) return null;

        float d = ctx.getResources().getDisplayMetrics().density;
        // Converts dp to pixels by rounding; for example 14 dp at density 2.75 gives 38.5, rounded
        // to 39 px.
        IntUnaryOperator dp = value -> Math.round(value * d);

        int surfaceColor = ContextCompat.getColor(ctx, R.color.im_action_menu_surface);
        int textPrimary = ContextCompat.getColor(ctx, R.color.im_text_primary);
        int textDestructive = ContextCompat.getColor(ctx, R.color.im_error);

        LinearLayout menuLayout = new LinearLayout(ctx);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setPadding(0, dp.applyAsInt(4), 0, dp.applyAsInt(4));

        GradientDrawable menuBg = new GradientDrawable();
        menuBg.setColor(surfaceColor);
        menuBg.setCornerRadius(dp.applyAsInt(14));  // 圆角参数：控制气泡背景的圆角大小
        // Math.max keeps the stroke at least one pixel wide when rounding at a low density would
        // give 0.
        menuBg.setStroke(Math.max(1, dp.applyAsInt(1)), ContextCompat.getColor(ctx, R.color.im_action_menu_outline));

        ScrollView scrollView = new ScrollView(ctx);
        scrollView.setFillViewport(false);
        scrollView.setBackground(menuBg);
        scrollView.setClipToOutline(true);
        scrollView.addView(menuLayout);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 初始尺寸为 1x1，显示前再按计算结果设置宽高
        PopupWindow popup = new PopupWindow(scrollView, 1, 1, true);
        popup.setBackgroundDrawable(menuBg);
        popup.setElevation(dp.applyAsInt(6));
        popup.setOutsideTouchable(true);
        popup.setClippingEnabled(true);
        // The menu has no text input, so the popup does not interact with the input method.
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        // 排序：按优先级稳定排序
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) order.add(i);
        // Sorts indices rather than the items, so each row can still report its original position.
        // List.sort is stable, so labels sharing a priority keep their input order. Example:
        // labels 删除, 复制, 引用 have priorities 90, 1, 0, giving order 2, 1, 0.
        order.sort(Comparator.comparingInt(i -> priorityOf(items.get(i).second)));

        for (int fi = 0; fi < order.size(); fi++) {
            int idx = order.get(fi);
            Pair<Integer, String> item = items.get(idx);
            String label = item.second;

            boolean sep = false;
            // A divider goes before 删除, 多选 or 管理发送者 unless that row comes first; 举报垃圾消息 gets no
            // divider of its own.
            if (fi > 0 && ("删除".equals(label) || "多选".equals(label) || "管理发送者".equals(label))) {
                sep = true;
            }
            if (sep) {
                View divider = new View(ctx);
                divider.setBackgroundColor(ContextCompat.getColor(ctx, R.color.im_action_menu_outline));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp.applyAsInt(1)));
                lp.setMargins(dp.applyAsInt(14), dp.applyAsInt(2), dp.applyAsInt(14), dp.applyAsInt(2));
                menuLayout.addView(divider, lp);
            }

            LinearLayout row = new LinearLayout(ctx);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp.applyAsInt(14), dp.applyAsInt(8), dp.applyAsInt(14), dp.applyAsInt(8));
            row.setMinimumHeight(dp.applyAsInt(48));
            TypedValue tv = new TypedValue();
            ctx.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, tv, true);
            // resourceId is 0 when the attribute does not resolve to a resource, and then the row
            // keeps no background and gives no press feedback.
            if (tv.resourceId != 0) row.setBackgroundResource(tv.resourceId);

            ImageView icon = new ImageView(ctx);
            // A 0 icon id leaves the ImageView empty, but it still occupies its 19 dp slot,
            // keeping the labels aligned.
            if (item.first != 0) icon.setImageResource(item.first);
            boolean isDestructive = "删除".equals(label);
            // Only 删除 is tinted with the error color, on both its icon and its text.
            icon.setColorFilter(isDestructive ? textDestructive
                    : ContextCompat.getColor(ctx, R.color.im_text_secondary));
            icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
                    dp.applyAsInt(19), dp.applyAsInt(19));
            row.addView(icon, iconLp);

            TextView labelView = new TextView(ctx);
            labelView.setText(label);
            labelView.setTextSize(14);  // 字号参数：控制操作菜单文字大小
            labelView.setTextColor(isDestructive ? textDestructive: textPrimary);
            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            textLp.leftMargin = dp.applyAsInt(12);
            row.addView(labelView, textLp);

            row.setContentDescription(label);
            row.setFocusable(true);
            // Dismisses before invoking the callback, and passes idx, the item's index in the
            // caller's list, not its sorted row position.
            row.setOnClickListener(v -> { popup.dismiss(); onSelect.accept(idx); });

            menuLayout.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        Rect displayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(displayFrame);
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);

        float fontScale = ctx.getResources().getConfiguration().fontScale;
        // With a font scale above 1.2 the width rises to at least 252 dp; a larger width from the
        // caller stays unchanged.
        int resolvedMinWidthDp = fontScale > 1.2f ? Math.max(minWidthDp, 252) : minWidthDp;
        int resolvedMinWidthPx = dp.applyAsInt(resolvedMinWidthDp);
        // Measures at exactly the minimum width, but never wider than the frame less 24 dp, and
        // never below 1 px. Example: at density 3, 216 dp gives 648 px; a 1080 px frame allows
        // 1008, so 648 is used.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                Math.min(resolvedMinWidthPx, Math.max(1, displayFrame.width() - dp.applyAsInt(24))),
                View.MeasureSpec.EXACTLY);
        // An unspecified height lets the list report its full natural height, however many rows it
        // has.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        menuLayout.measure(widthSpec, heightSpec);
        int menuHeight = menuLayout.getMeasuredHeight();

        LayoutCalculator.Bounds pos = LayoutCalculator.computeLayout(
                displayFrame.left, displayFrame.top, displayFrame.right, displayFrame.bottom,
                anchorLoc[0], anchorLoc[1], anchorLoc[0] + anchor.getWidth(), anchorLoc[1] + anchor.getHeight(),
                resolvedMinWidthPx, menuHeight, dp.applyAsInt(12));

        popup.setWidth(pos.width);
        popup.setHeight(pos.height);
        // With the popup laid out in screen, pos.left and pos.top are taken as screen coordinates,
        // matching those from getLocationOnScreen; the call only exists from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popup.setIsLaidOutInScreen(true);
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, pos.left, pos.top);

        // The dim flag can only be set once the popup window exists, so this runs after
        // showAtLocation. The root view of the content is the view the window manager added, which
        // is why its layout params are window params.
        View popupRoot = scrollView.getRootView();
        if (popupRoot.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) popupRoot.getLayoutParams();
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.08f;
            ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(popupRoot, lp);
        }

        return popup;
    }

    /**
     * Lower values come first, so 引用 precedes 复制. Unknown labels get 50, which places them after
     * 置顶 and before 管理发送者.
     */
    private static int priorityOf(String label) {
        switch (label) {
            case "复制":              return 1;
            case "引用":              return 0;
            case "转发":              return 2;
            case "收藏":              return 3;
            case "分享到其他应用":      return 4;
            case "置顶":
            case "取消置顶":           return 6;
            case "管理发送者":         return 80;
            case "举报垃圾消息":       return 85;
            case "删除":              return 90;
            case "多选":              return 100;
            default:                 return 50;
        }
    }
}
