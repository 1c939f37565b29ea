/*
 * A mutable carrier for one arrived message: message id, content type, direction, conversation id
 * and type, push text and send time, each with a getter and setter pair. Numeric fields default to
 * 0 and strings to null until set.
 */
package com.jalrino.talk.ui.cxim.bean;

import java.io.Serializable;

public class MessageArriveBean implements Serializable {

    /**
     * Fields are package-private, so classes in this package can read or write them directly
     * without going through the accessors.
     */
    long messageId;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
    int contentType;

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    int direction;

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    String convId;

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    int convType;

    public int getConvType() {
        return convType;
    }

    public void setConvType(int convType) {
        this.convType = convType;
    }

    String pushContent;

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }
    /**
     * The send time is stored as a raw String, and no format is checked or parsed here.
     */
    String send_time;

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }
}
