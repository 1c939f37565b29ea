/*
 * Carries one group member. The getters and setters only read or write the public fields of the
 * same name, so either form gives the same value.
 */
package com.selbelia.mpImSdk.Bean;

/**
 * A group member as the server sends it (groupInfoAndMemberInfo, getMemberInfo, member lists).
 */
public class MemberBean {
    public String mid;
    public String alias;
    public String avatar;
    /**
     * Type, status and user_status are separate ints with no range checks here, and each is 0 when
     * unset.
     */
    public int type;
    public int status;
    public int user_status;
    /**
     * Kept as a long and 0 when unset.
     */
    public long joinTime;
    /**
     * The two extension strings are stored apart and are null when unset.
     */
    public String localExt;
    public String remoteExt;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUser_status() {
        return user_status;
    }

    public void setUser_status(int user_status) {
        this.user_status = user_status;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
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
