/*
 * Holds one conversation's summary from the offline sync. The public fields are reachable directly
 * or through getters and setters that only read or write them.
 */
package com.selbelia.mpImSdk.Bean;

/**
 * One conversation of the offline sync reply (offLineMsgSync), Gson-mapped.
 */
public class MRMCBean {
    public String convId;
    public int convType;
    public long messageId;
    /**
     * An int count that defaults to 0, so an unset conversation reads as having no unread
     * messages.
     */
    public int unread_num;
    /**
     * Muted, isTop and mentioned are ints, not booleans, so callers compare them by number. Each
     * is 0 when unset.
     */
    public int muted;
    public int isTop;
    /**
     * The preview text and contentType describe the conversation's latest message, the one
     * identified by messageId.
     */
    public String pushContent;
    public int contentType;
    public long sendTime;
    public int mentioned;
    /**
     * These two extension fields are free strings kept apart, one local and one remote, and they
     * are null when unset.
     */
    public String localExt;
    public String remoteExt;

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

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getUnread_num() {
        return unread_num;
    }

    public void setUnread_num(int unread_num) {
        this.unread_num = unread_num;
    }

    public int getMuted() {
        return muted;
    }

    public void setMuted(int muted) {
        this.muted = muted;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getMentioned() {
        return mentioned;
    }

    public void setMentioned(int mentioned) {
        this.mentioned = mentioned;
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
