/*
 * Decides whether a member menu offers a management entry. It uses the group's enabled flag, the
 * viewer's role, per-group permissions and system-admin permissions. Roles 1 and 2 are managers
 * when enabled; role 0 qualifies only as a super admin holding one of the listed system
 * permissions.
 */
package com.jalrino.talk.ui.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ManagementPermissions {
    private ManagementPermissions() {}

    private static final List<String> SYSTEM_PERMS =
            Arrays.asList("delete", "mute", "reports", "kick");

    public static boolean isManager(boolean enabled, int role) {
        return enabled && (role == 1
                || role == 2);
    }

    public static boolean hasManagementAccess(boolean enabled, int role,
            boolean superAdmin, Collection<String> systemPerms) {
        return isManager(enabled, role) || (enabled && role == 0
                && superAdmin && systemPerms != null
                && !Collections.disjoint(systemPerms, SYSTEM_PERMS));
    }

    public static List<String> getBaseActions(boolean enabled, int role,
            Collection<String> perms) {
        List<String> actions = new ArrayList<>(
                Arrays.asList("profile", "message", "mention", "search"));
        // Role 2 always gets management. Role 1 needs at least one listed permission, so role 1
        // with perms [ban] qualifies but role 1 with an empty list does not.
        if (isManager(enabled, role)
                && (role == 2 || (perms != null
                && !Collections.disjoint(perms, Arrays.asList(
                        "approve", "mute", "kick", "ban",
                        "messages", "info", "settings"))))) {
            actions.add("management");
        }
        return actions;
    }

    public static List<String> getVisibleActions(boolean enabled, int role,
            Collection<String> perms, boolean superAdmin, Collection<String> systemPerms) {
        List<String> actions = getBaseActions(enabled, role, perms);
        // This second path is what admits role 0 super admins, for example one with systemPerms
        // [kick].
        if (!actions.contains("management")
                && hasManagementAccess(enabled, role, superAdmin, systemPerms)
                && superAdmin && systemPerms != null
                && !Collections.disjoint(systemPerms, SYSTEM_PERMS)) {
            actions.add("management");
        }
        return actions;
    }
}
