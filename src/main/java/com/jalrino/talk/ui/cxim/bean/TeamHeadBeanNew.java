/*
 * Pairs a group member record with an int named image, both set through accessors; the int stays 0
 * until it is set.
 */
package com.jalrino.talk.ui.cxim.bean;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;

import java.io.Serializable;

public class TeamHeadBeanNew implements Serializable {

    private GroupMemberDb groupMemberDb;

    public GroupMemberDb getGroupMemberDb() {
        return groupMemberDb;
    }

    public void setGroupMemberDb(GroupMemberDb groupMemberDb) {
        this.groupMemberDb = groupMemberDb;
    }
    private int image;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
