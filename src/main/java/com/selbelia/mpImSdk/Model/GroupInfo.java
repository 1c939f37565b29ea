package com.selbelia.mpImSdk.Model;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;

/**
 * A group as handed to GetGroupInfoCallback: the stored group and its member total.
 */
public class GroupInfo {
    private final GroupDB group;
    private final int memberTotal;

    public GroupInfo(GroupDB group, int memberTotal) {
        this.group = group;
        this.memberTotal = memberTotal;
    }

    public GroupDB getGroup() {
        return group;
    }

    public int getMemberTotal() {
        return memberTotal;
    }
}
