/*
 * Builds the management screen's card rows in code: action rows and member rows inflated from
 * layouts and joined by inset dividers. Member rows read a JSON object whose _gid and _viewerRole
 * tags, added by putGroupContext, decide whether tapping the avatar or row opens plain user data
 * or the group variant for a result. A member's detail text combines an id, a role label taken
 * from the group cache or the intent, and at most one status line.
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
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.group.GroupMemberCache;
import com.jalrino.talk.ui.group.RoleNames;
import com.jalrino.talk.ui.team.activity.UserDataActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class ManagementViews {
    private ManagementViews() {
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, e.g. 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static LinearLayout createCardLayout(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.im_team_management_card);
        card.setClipToOutline(true);
        return card;
    }

    public static void addDivider(LinearLayout card) {
        View divider = new View(card.getContext());
        divider.setBackgroundColor(ContextCompat.getColor(card.getContext(), R.color.im_divider));
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, dpToPx(card.getContext(), 1) / 2));
        parameters.setMargins(dpToPx(card.getContext(), 16), 0, dpToPx(card.getContext(), 16), 0);
        card.addView(divider, parameters);
    }

    public static View addActionItem(Activity activity, LinearLayout card, String title, String detail,
                                     int iconRes, boolean destructive, Runnable action) {
        // A divider goes before every row except the first, so rows are separated but never
        // preceded or followed by one.
        if (card.getChildCount() > 0) {
            addDivider(card);
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View item = inflater.inflate(R.layout.item_management_action, card, false);
        TextView titleView = item.findViewById(R.id.management_action_title);
        titleView.setText(title);
        if (destructive) {
            titleView.setTextColor(ContextCompat.getColor(activity, R.color.im_error));
        }
        TextView detailView = item.findViewById(R.id.management_action_detail);
        detailView.setText(detail);
        // A null or empty detail hides its view, so the title is not offset by a blank line.
        detailView.setVisibility(detail == null || detail.isEmpty() ? View.GONE : View.VISIBLE);
        ImageView icon = item.findViewById(R.id.management_action_icon);
        icon.setImageResource(iconRes);
        if (destructive) {
            icon.setColorFilter(ContextCompat.getColor(activity, R.color.im_error));
        }
        // action must be non-null; it runs on each tap anywhere on the row.
        item.setOnClickListener(view -> action.run());
        card.addView(item);
        return item;
    }

    /** Tags member data with its group and, when known, the viewer's role. */
    public static void putGroupContext(JSONObject data, String groupId, Integer viewerRole) {
        try {
            // A JSONException from put is swallowed and leaves the data untagged, which sends
            // openUserData down the plain profile path.
            data.put("_gid", groupId);
            if (viewerRole != null) {
                data.put("_viewerRole", viewerRole);
            }
        } catch (JSONException ignored) {
            // The group context is optional.
        }
    }

    private static void openUserData(Activity activity, JSONObject user, String uid) {
        String groupId = user.optString("_gid");
        // Without a group tag the plain profile opens; otherwise the group variant starts for a
        // result with request code 1022, passing true only when the tagged viewer role is at least
        // 1, and a missing role reads as -1.
        if (groupId.isEmpty()) {
            UserDataActivity.startAction(activity, uid);
            return;
        }
        UserDataActivity.startActivityForResult(activity, groupId, uid, "群聊",
                user.optInt("_viewerRole", -1) >= 1, false, true,
                1022);
    }

    private static String resolveRoleLabel(Activity activity, JSONObject user, Integer role) {
        GroupMemberCache.GroupRecord cached = GroupMemberCache.getEntry(user.optString("_gid"));
        // The cached group record's admin flag is used first, and the launching intent's isTribe
        // extra only when no cached value exists.
        Boolean isTribe = cached == null ? null : cached.admin;
        if (isTribe == null && activity.getIntent().hasExtra("isTribe")) {
            isTribe = activity.getIntent().getBooleanExtra("isTribe", false);
        }
        if (role != null && role.intValue() == 2 && isTribe == null) {
            // Whether the group is a tribe is unknown, so name both owner titles.
            return "群主/部落主";
        }
        // Any other role, or a known group kind, is labelled by RoleNames, with an unknown kind
        // passed as false.
        return RoleNames.identityLabel(role, Boolean.TRUE.equals(isTribe));
    }

    public static String displayNameOf(JSONObject user) {
        String displayName = user.optString("displayName");
        // optString returns the literal text null for a JSON null value, so that text is treated
        // like empty before falling back to alias and then a fixed label.
        if (displayName.isEmpty() || "null".equals(displayName)) {
            displayName = user.optString("alias");
        }
        return displayName.isEmpty() || "null".equals(displayName) ? "Mina 用户" : displayName;
    }

    public static View addMemberItem(Activity activity, LinearLayout card, JSONObject user, long now,
                                     Runnable openOperations, boolean readOnly) {
        if (card.getChildCount() > 0) {
            addDivider(card);
        }
        View item = LayoutInflater.from(activity).inflate(R.layout.item_management_member,
                card, false);
        bindMemberItem(activity, item, user, now, openOperations, readOnly);
        card.addView(item);
        return item;
    }

    public static void bindMemberItem(Activity activity, View item, JSONObject user, long now,
                                      Runnable openOperations, boolean readOnly) {
        // Listeners are cleared first because this public method may rebind an existing row; in
        // read-only mode the handlers below are skipped, so the previous member's handlers would
        // otherwise remain.
        item.setOnLongClickListener(null);
        item.setOnClickListener(null);
        String uid = user.optString("uid");
        String displayName = displayNameOf(user);
        ImageView avatar = item.findViewById(R.id.management_member_avatar);
        avatar.setOnLongClickListener(null);
        AvatarLoader.loadAvatar(avatar, user.optString("avatar", null), uid, false);
        avatar.setContentDescription("查看 " + displayName + " 的资料");
        avatar.setOnClickListener(view -> openUserData(activity, user, uid));
        ((TextView) item.findViewById(R.id.management_member_name)).setText(displayName);

        // role stays null when the key is absent, and becomes 99 when present but not numeric.
        Integer role = user.has("role") ? Integer.valueOf(user.optInt("role", 99)) : null;
        StringBuilder detail = new StringBuilder();
        String minaId = user.optString("minaId");
        if (!minaId.isEmpty()) {
            detail.append("Mina 号：").append(minaId).append(" · ");
        }
        detail.append(resolveRoleLabel(activity, user, role));
        long muteUntil = user.optLong("muteUntil");
        long mediaUntil = user.optLong("mediaUntil");
        // At most one status line is added, in the order banned, mute, partial media restriction,
        // then disallowed messages; -1 marks an open-ended mute or media limit.
        if (user.optBoolean("banned")) {
            detail.append("\n已封禁");
        } else if (muteUntil == -1L || muteUntil > now) {
            detail.append("\n").append(ManagementDialogs.describeMuteStatus(user, now));
        } else if (mediaUntil == -1L || mediaUntil > now) {
            detail.append("\n部分发送权限受限");
        } else if (!user.optBoolean("allowMessages", true)) {
            detail.append("\n已禁言");
        }
        TextView detailView = item.findViewById(R.id.management_member_detail);
        detailView.setText(detail.toString());
        View more = item.findViewById(R.id.management_member_more);
        // Read-only rows hide the more button and get no long-press or row tap, while the avatar
        // tap opens user data in both modes.
        more.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        more.setContentDescription(displayName + " 的管理操作");
        more.setOnClickListener(view -> openOperations.run());
        if (!readOnly) {
            item.setOnLongClickListener(view -> {
                openOperations.run();
                return true;
            });
            avatar.setOnLongClickListener(view -> {
                openOperations.run();
                return true;
            });
            item.setOnClickListener(view -> openUserData(activity, user, uid));
        }
    }

}
