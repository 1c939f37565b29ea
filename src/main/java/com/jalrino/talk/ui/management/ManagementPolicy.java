/*
 * Pure rules for three member-management decisions: whether an actor may apply a moderation action
 * to a target, whether a sender may still recall a message, and which status label a member row
 * shows. Each method reads only its arguments.
 */
package com.jalrino.talk.ui.management;

import java.util.Collection;

/**
 * Pure management policy checks.
 */
public final class ManagementPolicy {

    private ManagementPolicy() {
    }

    public static boolean canModerate(boolean isGroup, int actorRole, Collection<String> activePermissions,
                                      String actorUid, String targetUid, int targetRole, String action) {
        // Requests from non-group chats, with a null actor, aimed at the actor's own uid, or aimed
        // at a role-2 target are refused before the action is looked at.
        if (!isGroup || actorUid == null || actorUid.equals(targetUid) || targetRole == 2) return false;
        // Admin appointment actions are reserved for role 2.
        if ("set_admin".equals(action) || "cancel_admin".equals(action) || "grant".equals(action)) {
            return actorRole == 2;
        }
        if (actorRole == 2) return true;
        // A role-1 actor may act only on role-0 targets, or on negative-role targets for unban,
        // delete and recall. For example, role 1 muting another role 1 returns false.
        if (actorRole != 1 || (targetRole != 0 && !(targetRole < 0
                && ("unban".equals(action) || "delete".equals(action) || "recall".equals(action))))) return false;
        // Reverse actions and message actions map onto one permission key. For example, "unmute"
        // is checked as contains("mute"), and "delete" as contains("messages").
        String permission = action;
        if ("unmute".equals(permission)) permission = "mute";
        else if ("unban".equals(permission)) permission = "ban";
        else if ("recall".equals(permission) || "delete".equals(permission)) permission = "messages";
        return activePermissions != null && activePermissions.contains(permission);
    }

    /**
     * System-admin check of one permission. It needs management enabled, the system-admin flag and
     * the permission among the system permissions; with a target (targetUid non-null) the actor
     * may not act on themselves or on the owner (role 2). role is the actor's group role, which a
     * system permission does not depend on.
     */
    public static boolean isAllowed(boolean enabled, int role, boolean isSystemAdmin,
                                    Collection<String> systemPermissions, String actorUid,
                                    String targetUid, int targetRole, String permission) {
        if (!enabled || !isSystemAdmin || systemPermissions == null || !systemPermissions.contains(permission)) {
            return false;
        }
        return targetUid == null || (!targetUid.equals(actorUid) && targetRole != 2);
    }

    /**
     * True only for the sender's own message, with a positive send time no later than now and no
     * more than 180000 ms old. Sent at 1000000 with now at 1180000 passes, and one ms later fails.
     */
    public static boolean isWithinRecallWindow(String senderId, String currentUserId, long sendTimeMs, long nowMs) {
        return senderId != null && senderId.equals(currentUserId)
                && sendTimeMs > 0L && nowMs >= sendTimeMs
                && nowMs - sendTimeMs <= 3 * 60 * 1000L;
    }

    /**
     * Maps server-side management fields to a member status label.
     */
    public static String getMemberStatusLabel(int status, long muteUntil, boolean banned,
                                              boolean groupAllMuted, long nowSeconds) {
        // Checks run in priority order, so a banned or removed member never gets a mute label. A
        // muteUntil of -1 never expires, and an expired mute falls through to the group-wide flag,
        // which applies only to status 0.
        if (banned) return "banned";
        if (status < 0) return "removed";
        if (muteUntil == -1L) return "permanent";
        if (muteUntil > nowSeconds) return "muted";
        if (status == 0 && groupAllMuted) return "all_muted";
        return null;
    }
}
