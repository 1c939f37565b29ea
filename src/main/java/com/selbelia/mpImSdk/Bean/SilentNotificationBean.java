/*
 * Carries one silent notification. Both notification topics share this shape. The getters and
 * setters only read or write the public fields.
 */
package com.selbelia.mpImSdk.Bean;

/**
 * A silent notification (SilentNotification / OfflineSilentNotification topics).
 */
public class SilentNotificationBean {
    /**
     * The sequence number is a long and is 0 when unset.
     */
    public long seq;
    public String senderId;
    public String targetId;
    public String notificationContent;
    public String pushContent;
    public long notificationTime;
    /**
     * This is an int flag, not a boolean, so callers compare it by number. It defaults to 0 when
     * absent.
     */
    public int sendToOnlineUsersOnly;

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public void setNotificationContent(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public long getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(long notificationTime) {
        this.notificationTime = notificationTime;
    }

    public int getSendToOnlineUsersOnly() {
        return sendToOnlineUsersOnly;
    }

    public void setSendToOnlineUsersOnly(int sendToOnlineUsersOnly) {
        this.sendToOnlineUsersOnly = sendToOnlineUsersOnly;
    }
}
