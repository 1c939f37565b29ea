/*
 * Carries one group join application or invitation. The public fields can be used directly or
 * through getters and setters that only read or write them. It implements Serializable, and every
 * field is a String or a primitive, so the whole object goes through Java serialization with no
 * further work.
 */
package com.selbelia.mpImSdk.Bean;

import java.io.Serializable;

/**
 * A group join application or invitation. status 0 pending, 1 approved, 2 rejected, 3 expired;
 * manage 1 when the current user handles it as a manager.
 */
public class ApplyGroupBean implements Serializable {
    public String id;
    public String gid;
    public String group_name;
    public String portrait;
    public String mid;
    public String display_name;
    public String avatar;
    public String explain;
    public long apply_time;
    /**
     * The status is kept as a raw int, and nothing here limits it to the four listed codes. A new
     * object that is never filled in has status 0, so it reads as pending.
     */
    public int status;
    /**
     * This is compared as a number, not a boolean, and defaults to 0 when unset.
     */
    public int manage;
    public String approver;
    /**
     * Object fields such as the reject reason and approver stay null until they are set, so
     * readers must handle null.
     */
    public String reject_reason;
    public String remoteExt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public long getApply_time() {
        return apply_time;
    }

    public void setApply_time(long apply_time) {
        this.apply_time = apply_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getManage() {
        return manage;
    }

    public void setManage(int manage) {
        this.manage = manage;
    }

    public String getApprover() {
        return approver;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public String getReject_reason() {
        return reject_reason;
    }

    public void setReject_reason(String reject_reason) {
        this.reject_reason = reject_reason;
    }

    public String getRemoteExt() {
        return remoteExt;
    }

    public void setRemoteExt(String remoteExt) {
        this.remoteExt = remoteExt;
    }
}
