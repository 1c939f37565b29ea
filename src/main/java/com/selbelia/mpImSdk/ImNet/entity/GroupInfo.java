/*
 * Carries one row of the server's group list. Its public snake_case fields mirror the reply's keys
 * and are paired with getters and setters that keep the same underscores, so field access and bean
 * access read the same values.
 */
package com.selbelia.mpImSdk.ImNet.entity;

/**
 * A group of the group list, with the current user's role (myrole 1 manager or owner, 0 member).
 */
public class GroupInfo {
    /**
     * Field names double as JSON keys for name-matching parsers, so renaming a field changes which
     * key fills it.
     */
    public String group_id;
    public String name;
    public String owner;
    public String portrait;
    /**
     * A long, so values beyond int range fit; its unit is whatever the server sends.
     */
    public long create_dt;
    /**
     * Like every int field here, this stays 0 when the reply omits its key.
     */
    public int history_message;
    public int join_type;
    public int member_count;
    public int mute;
    public int approve;
    public int scan;
    public int status;
    /**
     * localExt and remoteExt are separate strings, and nothing in this class links one to the
     * other.
     */
    public String localExt;
    public String remoteExt;
    /**
     * Values other than the documented 0 and 1 are stored unchanged.
     */
    public int myrole;

    /**
     * Accessor names keep the underscore, so bean-based serialisers derive the same "group_id" key
     * as the field.
     */
    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public long getCreate_dt() {
        return create_dt;
    }

    public void setCreate_dt(long create_dt) {
        this.create_dt = create_dt;
    }

    public int getHistory_message() {
        return history_message;
    }

    public void setHistory_message(int history_message) {
        this.history_message = history_message;
    }

    public int getJoin_type() {
        return join_type;
    }

    public void setJoin_type(int join_type) {
        this.join_type = join_type;
    }

    public int getMember_count() {
        return member_count;
    }

    public void setMember_count(int member_count) {
        this.member_count = member_count;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public int getApprove() {
        return approve;
    }

    public void setApprove(int approve) {
        this.approve = approve;
    }

    public int getScan() {
        return scan;
    }

    public void setScan(int scan) {
        this.scan = scan;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocalExt() {
        return localExt;
    }

    public void setLocalExt(String localExt) {
        this.localExt = localExt;
    }

    public String getRemoteExt() {
        return remoteExt;
    }

    public void setRemoteExt(String remoteExt) {
        this.remoteExt = remoteExt;
    }

    public int getMyrole() {
        return myrole;
    }

    public void setMyrole(int myrole) {
        this.myrole = myrole;
    }
}
