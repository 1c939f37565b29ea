/*
 * Picks the group member record for one user, preferring the detailed record and otherwise the
 * first matching entry of the cached list. Null ids or no match give null.
 */
package com.jalrino.talk.ui.chat;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;

import java.util.List;
import java.util.Objects;

public final class GroupMemberLookup {
    private GroupMemberLookup() {}

    public static GroupMemberDb findMember(String groupId, String targetUid, GroupMemberDb detailed, List<GroupMemberDb> cached) {
        if (isValidMember(groupId, targetUid, detailed)) return detailed;
        if (cached != null) for (GroupMemberDb item : cached) {
            if (isValidMember(groupId, targetUid, item)) return item;
        }
        return null;
    }

    /**
     * A record counts only if its gid and mid match, its status is not 2 and its type lies in 0 to
     * 2.
     */
    private static boolean isValidMember(String groupId, String targetUid, GroupMemberDb member) {
        return member != null
                && groupId != null
                && targetUid != null
                && Objects.equals(groupId, member.getGid())
                && Objects.equals(targetUid, member.getMid())
                && member.getStatus() != 2
                && isValidType(member.getType());
    }

    public static boolean isValidType(int type) { return type >= 0 && type <= 2; }
}
