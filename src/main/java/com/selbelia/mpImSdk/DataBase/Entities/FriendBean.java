/*
 * Room entity for one row of the friend table, keyed by friend_uid. insertFriend replaces a row
 * with the same key, UpdateFriend and deleteFriend match on it, and the message queries join this
 * table by uid to supply display_name and avatar for single-chat senders and search hits.
 */
package com.selbelia.mpImSdk.DataBase.Entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A contact (table friend), also the user-info record the server sends (same field names).
 */
@Entity(tableName = "friend")
public class FriendBean {
    @PrimaryKey
    @NonNull
    public String friend_uid = "";
    /**
     * getisTopConv prefers this over display_name for the title unless it is null or empty.
     */
    public String alias;
    public String display_name;
    public String avatar;
    /**
     * Written by setFriendStatus; getAllContact and quueryFriendByKeyword keep only rows where it
     * and type are both 0.
     */
    public int status;
    public int type;
    public int user_status;
    public String localExt;
    public String remoteExt;

    public String getFriend_uid() {
        return friend_uid;
    }

    public void setFriend_uid(@NonNull String friend_uid) {
        this.friend_uid = friend_uid;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUser_status() {
        return user_status;
    }

    public void setUser_status(int user_status) {
        this.user_status = user_status;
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
}
