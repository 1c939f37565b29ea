/*
 * Chooses a positive member count, preferring the first argument and returning null when neither
 * is positive.
 */
package com.jalrino.talk.ui.chat;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;

public final class MemberCountResolver {
    private MemberCountResolver() {}

    public static Integer pickMemberCount(int remoteMemberTotal, Integer capabilityMemberTotal) {
        if (remoteMemberTotal > 0) return remoteMemberTotal;
        return capabilityMemberTotal != null && capabilityMemberTotal > 0 ? capabilityMemberTotal : null;
    }

    public static Integer resolveMemberCount(GroupDB group, int inMemoryTotal, Integer remoteTotal) {
        // The local count fills the first slot, so it wins: group total 0, in-memory 15 and remote
        // 20 give 15.
        int local = group != null && group.getMember_total() > 0 ? group.getMember_total() : inMemoryTotal;
        return pickMemberCount(local, remoteTotal);
    }
}
