/*
 * Carries one friend request. The public fields are read and written directly or through getters
 * and setters that only touch the field.
 */
package com.selbelia.mpImSdk.Bean;

/**
 * A friend request. status 0 unhandled, 1 waiting, 2 accepted, 3 expired.
 */
public class FriendRequestBean {
    public String request_id;
    public String friend_uid;
    public String display_name;
    public String avatar;
    public String remark;
    public long request_time;
    /**
     * The status is a plain int with no range check. An object that is never filled in keeps 0,
     * which reads as unhandled.
     */
    public int status;

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getFriend_uid() {
        return friend_uid;
    }

    public void setFriend_uid(String friend_uid) {
        this.friend_uid = friend_uid;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getRequest_time() {
        return request_time;
    }

    public void setRequest_time(long request_time) {
        this.request_time = request_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
