/*
 * Room entity for one row of the conv table. insertConv saves it under REPLACE, so a bean whose
 * convId already exists overwrites every column of the stored row, and getConv reads it back.
 * getisTopConv selects these columns with c.* into ConversationListBean, so a column added here
 * reaches the list only if that class gets a field of the same name.
 */
package com.selbelia.mpImSdk.DataBase.Entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A conversation (table conv): the peer or group id, the preview of its last message and its
 * unread/mention/top/silent flags and its status.
 */
@Entity(tableName = "conv")
public class ConversationBean {
    /**
     * The empty-string default keeps the non-null primary key valid on a freshly built bean; a
     * real id must be set before saving, or all such beans share one row.
     */
    @PrimaryKey
    @NonNull
    public String convId = "";
    /**
     * In getisTopConv, 1 joins the group table for title and portrait; any other value joins the
     * friend table.
     */
    public int convType;
    public int contentType;
    public String pushContent;
    public long lastMid;
    /**
     * getisTopConv sorts by this, largest first.
     */
    public long sendTime;
    /**
     * ClearUnredandMentioned sets this and isMentioned to 0 in one update.
     */
    public int unreadCount;
    public int isMentioned;
    public int isTop;
    public int isSilent;
    public int convStatus;
    public String localExt;
    public String remoteExt;

    public String getConvId() {
        return convId;
    }

    public void setConvId(@NonNull String convId) {
        this.convId = convId;
    }

    public int getConvType() {
        return convType;
    }

    public void setConvType(int convType) {
        this.convType = convType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public long getLastMid() {
        return lastMid;
    }

    public void setLastMid(long lastMid) {
        this.lastMid = lastMid;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getIsMentioned() {
        return isMentioned;
    }

    public void setIsMentioned(int isMentioned) {
        this.isMentioned = isMentioned;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getIsSilent() {
        return isSilent;
    }

    public void setIsSilent(int isSilent) {
        this.isSilent = isSilent;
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
    public int getConvStatus() {
        return convStatus;
    }

    public void setConvStatus(int convStatus) {
        this.convStatus = convStatus;
    }
}
