/*
 * Builds the ordered list of action names offered for one target member. baseActions applies role
 * rules and ManagementPolicy.canModerate over matchedScopes. allowedActions then appends cleanup,
 * mute and kick wherever ModActionPolicy.isAllowed grants them through moderationScopes, skipping
 * names already present.
 */
package com.jalrino.talk.ui.management;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Decision list of actions for the management sheet. */
public final class ModActionList {
    private ModActionList() {
    }

    /** Base actions plus cleanup, mute and kick granted through moderation scopes. */
    public static List<String> allowedActions(
            boolean capabilitySupported,
            boolean pendingBan,
            int myRole,
            Collection<String> matchedScopes,
            String targetUid,
            String myUid,
            int targetRole,
            boolean targetBanned,
            boolean hasModerationScope,
            Collection<String> moderationScopes) {
        // pendingBan changes the base list, offering member_permissions instead of mute and adding
        // cleanup from the delete check. It also gates the extra cleanup check below.
        List<String> actions =
                baseActions(capabilitySupported, pendingBan, myRole, matchedScopes, targetUid, myUid, targetRole, targetBanned);
        if (pendingBan
                && ModActionPolicy.isAllowed(
                capabilitySupported, myRole, hasModerationScope, moderationScopes, targetUid, myUid, targetRole,
                "cleanup")
                && !actions.contains("cleanup")) {
            actions.add("cleanup");
        }
        // A banned target gets no extra mute or kick, but a pendingBan cleanup can still follow
        // its unban entry.
        if (!targetBanned) {
            if (ModActionPolicy.isAllowed(
                    capabilitySupported, myRole, hasModerationScope, moderationScopes, targetUid, myUid, targetRole,
                    "mute")
                    && !actions.contains("mute")) {
                // With pendingBan the base list holds member_permissions, so mute may appear
                // alongside it here.
                actions.add("mute");
            }
            if (ModActionPolicy.isAllowed(
                    capabilitySupported, myRole, hasModerationScope, moderationScopes, targetUid, myUid, targetRole,
                    "kick")
                    && !actions.contains("kick")) {
                actions.add("kick");
            }
        }
        return actions;
    }

    public static List<String> baseActions(
            boolean capabilitySupported,
            boolean pendingBan,
            int myRole,
            Collection<String> matchedScopes,
            String targetUid,
            String myUid,
            int targetRole,
            boolean targetBanned) {
        List<String> actions = new ArrayList<>();
        // Returns an empty list for an unsupported capability, a null target, oneself or a role-2
        // target.
        if (!capabilitySupported || targetUid == null || targetUid.equals(myUid) || targetRole == 2) {
            return actions;
        }
        // A banned target gets at most unban, whatever its role.
        if (targetBanned) {
            if (ManagementPolicy.canModerate(
                    true, myRole, matchedScopes, targetUid, myUid, targetRole, "unban")) {
                actions.add("unban");
            }
            return actions;
        }
        if (targetRole < 0) {
            return actions;
        }
        // A role-1 target gets grant and cancel_admin only when own role is 2. The base list adds
        // no moderation entries for it.
        if (targetRole == 1) {
            if (myRole == 2) {
                actions.add("grant");
                actions.add("cancel_admin");
            }
            return actions;
        }
        if (myRole == 2) {
            actions.add("set_admin");
        }
        if (ManagementPolicy.canModerate(
                true, myRole, matchedScopes, targetUid, myUid, targetRole, "mute")) {
            // While pendingBan is set, the mute permission is offered as member_permissions.
            actions.add(pendingBan ? "member_permissions" : "mute");
        }
        if (pendingBan
                && ManagementPolicy.canModerate(
                true, myRole, matchedScopes, targetUid, myUid, targetRole, "delete")) {
            actions.add("cleanup");
        }
        if (ManagementPolicy.canModerate(
                true, myRole, matchedScopes, targetUid, myUid, targetRole, "kick")) {
            actions.add("kick");
        }
        if (ManagementPolicy.canModerate(
                true, myRole, matchedScopes, targetUid, myUid, targetRole, "ban")) {
            actions.add("ban");
        }
        return actions;
    }
}
