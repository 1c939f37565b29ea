/*
 * Picks a group member row that belongs to the expected group and member ids, does not have status
 * 2 and has a type from 0 to 2. findMember tries the requested row first and otherwise scans the
 * list in order. It returns null when nothing matches.
 */
package com.jalrino.talk.ui.cxim;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;

import java.util.List;
import java.util.Objects;

/** Matches a row against the group, member, and supported-type basis of a request. */
public final class GroupMemberMatcher {
    private GroupMemberMatcher() {}

    private static boolean isMatchingMember(String expectedGroupId, String expectedMemberId, GroupMemberDb member) {
        // Null expected ids never match, even when the row's ids are also null.
        return member != null
                && expectedGroupId != null
                && expectedMemberId != null
                && Objects.equals(expectedGroupId, member.getGid())
                && Objects.equals(expectedMemberId, member.getMid())
                && member.getStatus() != 2
                && isValidMemberType(member.getType());
    }

    /** Returns the validated requested member, otherwise the first validated group row. */
    public static GroupMemberDb findMember(
            String expectedGroupId,
            String expectedMemberId,
            GroupMemberDb requestedMember,
            List<GroupMemberDb> groupMembers) {
        if (isMatchingMember(expectedGroupId, expectedMemberId, requestedMember)) {
            return requestedMember;
        }
        if (groupMembers != null) {
            for (GroupMemberDb member : groupMembers) {
                if (isMatchingMember(expectedGroupId, expectedMemberId, member)) return member;
            }
        }
        return null;
    }

    public static boolean isValidMemberType(int type) {
        // Accepts the types 0, 1 and 2 only.
        return type >= 0 && type <= 2;
    }
}
