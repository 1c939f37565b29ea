/*
 * Read model that Room fills from getisTopConv by matching result column names to field names: the
 * conv columns from c.* plus the computed title and portrait. It is no entity and owns no table,
 * and because the DAO drops unused columns, any conv column without a field here is left out of
 * the query. Field order plays no part in the mapping.
 */
package com.selbelia.mpImSdk.DataBase.Entities;

import java.io.Serializable;

/**
 * A conversation row for the list: the conv columns plus the title and portrait of the
 * friend or group it belongs to.
 */
public class ConversationListBean implements Serializable {
    /**
     * Set from the conv primary key, so rows from getisTopConv carry one, unlike a bean built by
     * hand.
     */
    public String convId;
    public int convType;
    public int contentType;
    public String pushContent;
    public long lastMid;
    public long sendTime;
    public int unreadCount;
    public int isMentioned;
    public int isTop;
    public int isSilent;
    public String localExt;
    public String remoteExt;
    /**
     * For convType 1, the joined group's name; otherwise the friend's alias, or display_name when
     * the alias is null or empty, through COALESCE(NULLIF(alias, ''), display_name). Example:
     * alias '' and display_name 'D' gives 'D'. Null when the LEFT JOIN finds no matching group or
     * friend.
     */
    public String title;
    /**
     * Group portrait for convType 1, friend avatar otherwise; null when no joined row exists.
     */
    public String portrait;
    public int convStatus;

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getConvStatus() {
        return convStatus;
    }

    public void setConvStatus(int convStatus) {
        this.convStatus = convStatus;
    }
}
