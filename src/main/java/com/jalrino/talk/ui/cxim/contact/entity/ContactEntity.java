/*
 * Holds one contact's data as a mutable, serializable bean: identifier, names, avatar, phone,
 * registration, friendship and pending flags, plus status, time, type and group role, each read
 * and written through a plain getter and setter with no checks or conversion.
 */
package com.jalrino.talk.ui.cxim.contact.entity;

import java.io.Serializable;

public class ContactEntity implements Serializable {

    private String      friend_uid;
    /**
     * Public like type below, so callers can change it directly as well as through setAlias; both
     * paths write the same field.
     */
    public String       alias;
    private String      display_name;
    private String      avatar;
    private String      phone;
    private boolean     registered;
    private String      letters;
    private String      extra;
    private int         status;
    private long        time;
    private boolean     friend;
    private boolean     pending;
    /**
     * Starts at -1 instead of the int default 0, so an entity whose role was never set returns -1
     * from getGroupRole; all other fields start at 0, false or null.
     */
    private int         groupRole = -1;

    public int          type;

    public String getAlias() {
        return alias;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDisplay_name() { return display_name; }

    public String getExtra() { return extra; }

    public String getFriend_uid() {
        return friend_uid;
    }

    public int getGroupRole() { return groupRole; }

    public String getLetters() {
        return letters;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() { return status; }

    public long getTime() { return time; }

    public int getType() { return type; }

    public boolean isFriend() { return friend; }

    public boolean isPending() { return pending; }

    public boolean isRegistered() { return registered; }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDisplay_name(String display_name) { this.display_name = display_name; }

    public void setExtra(String extra) { this.extra = extra; }

    public void setFriend(boolean friend) { this.friend = friend; }

    public void setFriend_uid(String friend_uid) {
        this.friend_uid = friend_uid;
    }

    public void setGroupRole(int groupRole) { this.groupRole = groupRole; }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public void setPending(boolean pending) { this.pending = pending; }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegistered(boolean registered) { this.registered = registered; }

    public void setStatus(int status) { this.status = status; }

    public void setTime(long time) { this.time = time; }

    public void setType(int type) { this.type = type; }
}
