/*
 * Title row for the common-groups list. It takes its item type and text through the constructor,
 * and the multi-type adapter reads them back.
 */
package com.jalrino.talk.ui.team.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Section title row (item type 1) in the common-groups list.
 */
public class TeamSameTitleBean implements MultiItemEntity {
    private int itemType;
    private String name;

    public TeamSameTitleBean(int itemType, String name) {
        this.itemType = itemType;
        this.name = name;
    }

    /**
     * Returns whatever type the constructor was given; passing 1 keeps title rows apart from group
     * rows.
     */
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
