/*
 * Holds one message record. The getters and setters only read or write the public fields, so
 * either form gives the same value.
 */
package com.selbelia.mpImSdk.Bean;

import com.google.gson.JsonElement;

/**
 * A message as the server sends it in pullMsg / OfflineMsgPull / pullMoreOldMsg / BroadcastPull
 * (Gson-mapped, field names are the JSON keys). mentionedTarget is the JSON of the mentioned ids
 * (usually an array).
 */
public class DemoMessage {
    public long messageId;
    /**
     * Both ids are stored separately as longs, and nothing in this class links or checks one
     * against the other.
     */
    public long msgId;
    public long seq;
    public int convType;
    public String from;
    public String target;
    public int contentType;
    public String content;
    /**
     * A JsonElement can be an array, an object, a primitive or JsonNull, and it is null when never
     * set. Readers should check it with isJsonArray before calling getAsJsonArray, which throws
     * when the element is not an array.
     */
    public JsonElement mentionedTarget;
    public int direction;
    /**
     * The snake_case name differs in style from its neighbours but still has a getter and setter
     * pair like the rest.
     */
    public int send_status;
    public long sendTime;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public int getConvType() {
        return convType;
    }

    public void setConvType(int convType) {
        this.convType = convType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public JsonElement getMentionedTarget() {
        return mentionedTarget;
    }

    public void setMentionedTarget(JsonElement mentionedTarget) {
        this.mentionedTarget = mentionedTarget;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getSend_status() {
        return send_status;
    }

    public void setSend_status(int send_status) {
        this.send_status = send_status;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
