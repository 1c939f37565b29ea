/*
 * Read model that Room fills from ImDAO's message page and search queries, mapping by column name:
 * the m.* columns plus display_name and avatar aliased from whichever row the query joins. With no
 * uid or target field, those columns are dropped from each result; adding a field whose name
 * matches a column is enough for every such query to fill it. MinaMessageMetadata reads remoteExt
 * from it.
 */
package com.selbelia.mpImSdk.DataBase.Entities;

import java.io.Serializable;

/**
 * A message as shown: the message columns plus the sender's display name and avatar.
 */
public class QueryMessageBean implements Serializable {
    /**
     * The key setMessageisPlayed and setMessageisDownload match, so a shown message can update its
     * own flags.
     */
    public long seq;
    /**
     * Page bounds are inclusive: if an old page ends at mid 41, queryOldFriendMessage with mid 41
     * returns 41 again first, then 40 and lower.
     */
    public long mid;
    public long msgId;
    public String from;
    public int type;
    public int content_type;
    public String content;
    public String convId;
    public int direction;
    public int status;
    public int isPlayed;
    public int isDownloaded;
    public String mentionedTarget;
    public long sendTime;
    public String localExt;
    public String remoteExt;
    /**
     * Sender's friend display_name in single chats, sender's group alias in group chats, the
     * conversation's friend display_name or group name in the global searches; null when the LEFT
     * JOIN finds no row.
     */
    public String display_name;
    /**
     * Comes from the same joined row as display_name: friend avatar, member avatar or group
     * portrait.
     */
    public String avatar;

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }



    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsPlayed() {
        return isPlayed;
    }

    public void setIsPlayed(int isPlayed) {
        this.isPlayed = isPlayed;
    }

    public int getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(int isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public String getMentionedTarget() {
        return mentionedTarget;
    }

    public void setMentionedTarget(String mentionedTarget) {
        this.mentionedTarget = mentionedTarget;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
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
}
