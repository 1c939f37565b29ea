/*
 * Pure permission checks for group management: who may act on whom, whether one's own message can
 * still be recalled, and which status label a member gets.
 */
package com.jalrino.talk.ui.management;

import java.util.Collection;

public final class ManagementRules {
    private ManagementRules() {
    }

    // Roles: 2 owner, 1 administrator, 0 member, negative when no longer a member.
    public static boolean canOperate(boolean groupChat, int currentRole, Collection<String> rights,
                                     String targetUid, String currentUid, int targetRole, String action) {
        // Nobody can act outside a group chat, on a missing uid, on themselves, or on an owner.
        if (!groupChat || targetUid == null || targetUid.equals(currentUid) ||
                targetRole == 2) {
            return false;
        }
        // Changing administrators or their rights is reserved to the owner.
        if ("set_admin".equals(action) || "cancel_admin".equals(action) || "grant".equals(action)) {
            return currentRole == 2;
        }
        if (currentRole == 2) {
            return true;
        }
        // An administrator may act only on regular members, or unban a former member, and needs
        // the matching right: unmute maps to mute, unban to ban, recall and delete to messages;
        // e.g. role 1 unmuting role 0 needs "mute" in rights.
        if (currentRole == 1 &&
                (targetRole == 0 || (targetRole < 0 && "unban".equals(action)))) {
            String permission = "unmute".equals(action) ? "mute" : "unban".equals(action) ? "ban" :
                    "recall".equals(action) || "delete".equals(action) ? "messages" : action;
            return rights != null && rights.contains(permission);
        }
        return false;
    }

    /** Own messages can be recalled for three minutes after sending. */
    public static boolean isWithinRecallWindow(String senderUid, String currentUid, long messageTime,
                                               long now) {
        // 180000 ms is three minutes: sent at 1000000, now 1180000 passes and 1180001 fails; a
        // clock earlier than messageTime also fails.
        return senderUid != null && senderUid.equals(currentUid) && messageTime > 0 &&
                now >= messageTime && now - messageTime <= 180000L;
    }

    public static String memberStatusLabel(int role, long muteUntil, boolean banned,
                                           boolean allMuted, long now) {
        if (banned) {
            return "banned";
        }
        if (role < 0) {
            return "removed";
        }
        // A muteUntil of -1 means a permanent mute; checks run banned, removed, muted, then
        // all_muted, which applies only to regular members.
        if (muteUntil == -1L || muteUntil > now) {
            return muteUntil == -1L ? "permanent" : "muted";
        }
        if (role == 0 && allMuted) {
            return "all_muted";
        }
        return null;
    }
}
