/*
 * Chooses the current user's group role from three sources, in a fixed order of precedence: a
 * repository value, then a matching local member row, then the server's role flag. It returns 0 to
 * 2, or -1 when the role is unknown, or INVALID_ROLE when the user has left.
 */
package com.jalrino.talk.ui.cxim.h2.group;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;

public final class RoleResolver {

    public static final int INVALID_ROLE = -2;

    private RoleResolver() {
    }

    public static int resolveRole(String groupId,
                                  String selfId,
                                  String ownerId,
                                  int serverRole,
                                  GroupMemberDb localMember,
                                  Integer repositoryRole) {
        if (repositoryRole != null) {
            // A negative repository role means invalid. Values above 2 are ignored and resolution
            // falls through to the next source.
            if (repositoryRole < 0) {
                return INVALID_ROLE;
            }
            if (repositoryRole <= 2) {
                return repositoryRole;
            }
        }
        // The local row is used only if it belongs to this group and this user.
        if (localMember != null && groupId != null && selfId != null
                && groupId.equals(localMember.getGid()) && selfId.equals(localMember.getMid())) {
            // Status 2 or above marks a member who is no longer in the group.
            if (localMember.getStatus() >= 2) {
                return INVALID_ROLE;
            }
            if (localMember.getType() >= 0 && localMember.getType() <= 2) {
                return localMember.getType();
            }
            return -1;
        }
        // Server role 1 only says "privileged"; it becomes owner (2) when selfId matches ownerId.
        // For example, self "a" and owner "a" give 2, while owner "b" gives 1.
        if (serverRole == 1 && selfId != null && !selfId.isEmpty() && selfId.equals(ownerId)) {
            return 2;
        }
        if (serverRole == 1) {
            return 1;
        }
        if (serverRole == 0) {
            return 0;
        }
        return -1;
    }
}
