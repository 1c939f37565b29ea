/*
 * Shows the four fixed member actions either as a popup anchored to a view or as a bottom sheet.
 * It then asks ManagementRepository for the group's capabilities and appends a member-management
 * entry when ManagementPermissions.getVisibleActions includes it. The alive supplier is rechecked
 * before every action and when the capabilities arrive, so nothing runs once the caller reports it
 * is gone. The menu shows before the load finishes, so the extra entry can appear while it is
 * already open.
 */
package com.jalrino.talk.ui.chat;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.management.ManagementHelper;
import com.jalrino.talk.widget.ActionPopupMenu;

import java.util.function.BooleanSupplier;

public final class MemberMenuDialog {
    private MemberMenuDialog() {}

    public static void showMemberPopup(Activity ctx, View anchor, String groupId, String userId,
            BooleanSupplier alive, Runnable profile, Runnable message, Runnable mention, Runnable search) {
        // A detached anchor cannot position a popup, so the call returns without showing anything.
        if (ctx == null || anchor == null || !anchor.isAttachedToWindow() || !alive.getAsBoolean()) return;
        ActionPopupMenu popup = new ActionPopupMenu(ctx, anchor, false);
        popup.clearItems();
        popup.setMenuWidth(196);
        // icons, titles and actions are parallel arrays indexed together by the loop below.
        int[] icons = {R.drawable.ic_im_people, R.drawable.ic_member_message, R.drawable.ic_member_mention, R.drawable.ic_member_search};
        String[] titles = {"个人资料", "发送消息", "@提及", "搜索消息"};
        Runnable[] actions = {profile, message, mention, search};
        for (int i = 0; i < 4; i++) {
            // Copied to a local so each lambda captures its own action.
            Runnable action = actions[i];
            popup.addItem(icons[i], titles[i], () -> { if (alive.getAsBoolean()) action.run(); });
        }
        popup.show();
        // Append the management entry once capabilities allow it
        ManagementRepository.getOrCreate(ctx).fetchGroupCapabilities(groupId, (payload, error) -> {
            // A result that arrives after the popup has closed is ignored.
            if (!alive.getAsBoolean() || !popup.isShowing()) return;
            // optInt defaults role to -1, which is neither a manager role nor 0, so a payload
            // without a role never adds the entry.
            if (error == null && payload != null
                    && ManagementPermissions.getVisibleActions(payload.optBoolean("enabled"),
                            payload.optInt("role", -1), ManagementHelper.getPermissions(payload),
                            payload.optBoolean("isSystemAdmin"),
                            ManagementHelper.getSystemPermissions(payload)).contains("management")) {
                popup.addItem(R.drawable.ic_im_settings, "成员管理",
                        () -> { if (alive.getAsBoolean()) ManagementHelper.showMemberManagement(ctx, groupId, userId); });
                // Refreshing makes the item appended after show() appear in the open popup.
                popup.refreshItems();
            }
        });
    }

    public static void showMemberSheet(Activity ctx, String groupId, String userId,
            BooleanSupplier alive, Runnable profile, Runnable message, Runnable mention, Runnable search) {
        if (ctx == null || !alive.getAsBoolean()) return;
        BottomSheetDialog dialog = new BottomSheetDialog(ctx);
        LinearLayout sheet = new LinearLayout(ctx);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(ContextCompat.getColor(ctx, R.color.im_surface));
        dialog.setContentView(sheet);
        addSheetItem(ctx, sheet, dialog, "个人资料", alive, profile);
        addSheetItem(ctx, sheet, dialog, "发送消息", alive, message);
        addSheetItem(ctx, sheet, dialog, "@提及", alive, mention);
        addSheetItem(ctx, sheet, dialog, "搜索消息", alive, search);
        dialog.show();
        ManagementRepository.getOrCreate(ctx).fetchGroupCapabilities(groupId, (payload, error) -> {
            if (!alive.getAsBoolean() || !dialog.isShowing()) return;
            if (error == null && payload != null
                    && ManagementPermissions.getVisibleActions(payload.optBoolean("enabled"),
                            payload.optInt("role", -1), ManagementHelper.getPermissions(payload),
                            payload.optBoolean("isSystemAdmin"),
                            ManagementHelper.getSystemPermissions(payload)).contains("management")) {
                // addSheetItem already applies the alive check, so this action does not repeat it.
                addSheetItem(ctx, sheet, dialog, "成员管理", alive,
                        () -> ManagementHelper.showMemberManagement(ctx, groupId, userId));
            }
        });
    }

    private static void addSheetItem(Activity ctx, LinearLayout sheet, BottomSheetDialog dialog,
            String title, BooleanSupplier alive, Runnable action) {
        TextView item = new TextView(ctx);
        item.setText(title);
        item.setTextSize(16);
        item.setTextColor(ContextCompat.getColor(ctx, R.color.im_text_primary));
        // Converts 18 density-independent units to pixels; for example, density 3 gives 54 px on
        // every side.
        int padding = Math.round(ctx.getResources().getDisplayMetrics().density * 18.0F);
        item.setPadding(padding, padding, padding, padding);
        sheet.addView(item);
        item.setOnClickListener(v -> {
            // The sheet closes on every tap, even when alive is false and the action is skipped.
            dialog.dismiss();
            if (alive.getAsBoolean()) action.run();
        });
    }
}
