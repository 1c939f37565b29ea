/*
 * Builds and binds the rows of management screens: card containers, action rows and member rows,
 * each automatically preceded by a divider after the first child. Member rows read a JSON member
 * object that putGroupExtras can enrich with the group id and the viewer's role. openUserData and
 * resolveRoleLabel later read these back to pick the profile screen and the role label.
 * bindMemberView derives the row's detail text from the role, ban and mute fields, and wires the
 * "more" callback.
 */
package com.jalrino.talk.ui.management;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.role.GroupRoleCache;
import com.jalrino.talk.ui.role.RoleText;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.team.activity.UserDataActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared row builders for management screens.
 */
public final class ManagementViewHelper {

    private ManagementViewHelper() {}

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel. For example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static LinearLayout createCardLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.im_team_management_card);
        layout.setClipToOutline(true);
        return layout;
    }

    public static void addDivider(LinearLayout parent) {
        View divider = new View(parent.getContext());
        divider.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.im_divider));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, 1 * dpToPx(parent.getContext(), 1) / 2));
        lp.setMargins(dpToPx(parent.getContext(), 16), 0, dpToPx(parent.getContext(), 16), 0);
        parent.addView(divider, lp);
    }

    public static View addActionItem(Activity activity, LinearLayout parent,
                                     String title, String detail, int iconRes,
                                     boolean destructive, Runnable onClick) {
        // A divider is added only when the parent already has children, so the first row has no
        // line above it.
        if (parent.getChildCount() > 0) addDivider(parent);
        View item = LayoutInflater.from(activity).inflate(R.layout.item_management_action, parent, false);
        ((TextView) item.findViewById(R.id.management_action_title)).setText(title);
        if (destructive) {
            ((TextView) item.findViewById(R.id.management_action_title)).setTextColor(
                    ContextCompat.getColor(activity, R.color.im_error));
        }
        TextView detailView = item.findViewById(R.id.management_action_detail);
        detailView.setText(detail);
        // A null or empty detail hides the detail view entirely instead of leaving a blank line.
        detailView.setVisibility(detail == null || detail.isEmpty() ? View.GONE : View.VISIBLE);
        ImageView icon = item.findViewById(R.id.management_action_icon);
        icon.setImageResource(iconRes);
        if (destructive) {
            icon.setColorFilter(ContextCompat.getColor(activity, R.color.im_error));
        }
        item.setOnClickListener(v -> onClick.run());
        parent.addView(item);
        return item;
    }

    /**
     * Mutates the given member object in place, using the "_gid" and "_viewerRole" keys that
     * openUserData and resolveRoleLabel read. A null viewerRole leaves "_viewerRole" absent, and a
     * JSONException is swallowed, so the member may end up without the extras.
     */
    public static void putGroupExtras(JSONObject member, String groupId, Integer viewerRole) {
        try {
            member.put("_gid", groupId);
            if (viewerRole != null) member.put("_viewerRole", viewerRole);
        } catch (JSONException ignored) {
        }
    }

    private static void openUserData(Activity activity, JSONObject member, String uid) {
        String groupId = member.optString("_gid");
        // Without a "_gid" the plain profile screen opens. With one, the group variant opens for
        // result with request code 1022.
        if (groupId.isEmpty()) {
            UserDataActivity.startAction(activity, uid);
        } else {
            // A missing "_viewerRole" defaults to -1, so the flag passed as viewerRole >= 1 is
            // false unless a role of 1 or more was stored.
            int viewerRole = member.optInt("_viewerRole", -1);
            UserDataActivity.startActivityForResult(activity, groupId, uid, "群聊",
                    viewerRole >= 1, false, true, 1022);
        }
    }

    private static String resolveRoleLabel(Activity activity, JSONObject member, Integer role) {
        // A banned member always shows the banned label, whatever the role.
        if (member.optBoolean("banned")) return "已封禁";
        GroupRoleCache.RoleEntry entry = GroupRoleCache.getCacheEntry(member.optString("_gid"));
        Boolean isTribe = entry != null ? entry.adminFlag : null;
        // The group's cached flag wins, and the activity's "isTribe" intent extra is used only
        // when the cache has no entry.
        if (isTribe == null && activity.getIntent().hasExtra("isTribe")) {
            isTribe = activity.getIntent().getBooleanExtra("isTribe", false);
        }
        // When the role is 2 but neither source gives the flag, a combined label is returned
        // instead of guessing one kind.
        if (role != null && role == 2 && isTribe == null) return "群主/部落主";
        return RoleText.getRoleNameForAdmin(role, Boolean.TRUE.equals(isTribe),
                member.optBoolean("isSystemAdmin"));
    }

    public static String getDisplayName(JSONObject member) {
        String displayName = member.optString("displayName");
        // Falls back from displayName to alias, and treats the literal text "null" the same as
        // empty. If both are unusable, a fixed default name is shown.
        if (displayName.isEmpty() || "null".equals(displayName)) displayName = member.optString("alias");
        return displayName.isEmpty() || "null".equals(displayName) ? "Lumo 用户" : displayName;
    }

    public static View addMemberItem(Activity activity, LinearLayout parent, JSONObject member,
                                     long nowSeconds, Runnable onMore, boolean readOnly) {
        if (parent.getChildCount() > 0) addDivider(parent);
        View item = LayoutInflater.from(activity).inflate(R.layout.item_management_member, parent, false);
        bindMemberView(activity, item, member, nowSeconds, onMore, readOnly);
        parent.addView(item);
        return item;
    }

    public static void bindMemberView(Activity activity, View item, JSONObject member,
                                      long nowSeconds, Runnable onMore, boolean readOnly) {
        // Listeners are cleared first because the same view can be bound again. Otherwise, a
        // read-only rebind would keep the click and long-click handlers of an earlier editable
        // bind.
        item.setOnLongClickListener(null);
        item.setOnClickListener(null);
        item.findViewById(R.id.management_member_avatar).setOnLongClickListener(null);
        String uid = member.optString("uid");
        String name = getDisplayName(member);
        ImageView avatar = item.findViewById(R.id.management_member_avatar);
        AvatarLoader.loadAvatarWithFallback(avatar, member.optString("avatar", null), uid, false);
        avatar.setContentDescription("查看 " + name + " 的资料");
        avatar.setOnClickListener(v -> openUserData(activity, member, uid));
        ((TextView) item.findViewById(R.id.management_member_name)).setText(name);

        // An absent "role" gives null, and a present but non-numeric one becomes 99.
        // resolveRoleLabel treats these two cases differently.
        Integer role = member.has("role") ? member.optInt("role", 99) : null;
        String mid = member.optString("minaId");
        String detail = (mid.isEmpty() ? "" : "Lumo 号：" + mid + " · ") + resolveRoleLabel(activity, member, role);
        // optLong returns 0 for missing fields, so an absent mute time counts as already expired.
        long muteUntil = member.optLong("muteUntil");
        long mediaUntil = member.optLong("mediaUntil");
        // Banned members get no mute line, matching the precedence in
        // ManagementPolicy.getMemberStatusLabel.
        if (!member.optBoolean("banned")) {
            // This branch is for a text mute that has ended: it is not -1 and it is at or before
            // nowSeconds.
            if (muteUntil != -1L && muteUntil <= nowSeconds) {
                if (mediaUntil != -1L && mediaUntil <= nowSeconds) {
                    // With both restrictions ended, a muted line appears only when "allowMessages"
                    // is explicitly false. It defaults to true, which adds nothing.
                    if (!member.optBoolean("allowMessages", true)) detail += "\n已禁言";
                } else {
                    // Reached when mediaUntil is -1 or still in the future. For example, muteUntil
                    // 0, mediaUntil 2000 and now 1000 show the partial-restriction line.
                    detail += "\n部分发送权限受限";
                }
            } else {
                // Reached when muteUntil is -1 or in the future. ManagementHelper formats the
                // remaining mute.
                detail += "\n" + ManagementHelper.describeMuteStatus(member, nowSeconds);
            }
        }
        ((TextView) item.findViewById(R.id.management_member_detail)).setText(detail);
        View more = item.findViewById(R.id.management_member_more);
        more.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        more.setContentDescription(name + " 的管理操作");
        // The more button's click is set even when read-only, where the button is hidden.
        more.setOnClickListener(v -> onMore.run());
        // Only editable rows get a long-press on the row and avatar that opens the same menu, plus
        // a row tap that opens the profile.
        if (!readOnly) {
            item.setOnLongClickListener(v -> { onMore.run(); return true; });
            avatar.setOnLongClickListener(v -> { onMore.run(); return true; });
            item.setOnClickListener(v -> openUserData(activity, member, uid));
        }
    }
}
