/*
 * Holds one message's fields as plain strings with no parsing or checks: app name, arrival count
 * and time, mark, money, body, notify, pay style, refund message and time. Only setMsgBody returns
 * the object, so it is the only setter that can be chained.
 */
package com.jalrino.talk.ui.team.aa.bean;

import java.io.Serializable;

public class AssistantBean implements Serializable {

    private String appName;
    private String arrivalCount;
    private String arrivalTime;
    private String mark;
    private String money;
    private String msgBody;
    private String notify;
    private String payStyle;

    public String getAppName() {
        return appName;
    }

    public String getArrivalCount() {
        return arrivalCount;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getMark() {
        return mark;
    }

    public String getMoney() {
        return money;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public String getNotify() {
        return notify;
    }

    public String getPayStyle() {
        return payStyle;
    }

    public String getRefundMsg() {
        return refundMsg;
    }

    public String getTime() {
        return time;
    }

    /**
     * These two fields sit below the getters that read them. Where a field is declared in the
     * class does not change how it behaves.
     */
    private String refundMsg;
    private String time;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setArrivalCount(String arrivalCount) {
        this.arrivalCount = arrivalCount;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * Returns this so the body can be set inline, as in new AssistantBean().setMsgBody(text). The
     * other setters return void and cannot be chained this way.
     */
    public AssistantBean setMsgBody(String msgBody) {

        this.msgBody = msgBody;

        return this;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public void setPayStyle(String payStyle) {
        this.payStyle = payStyle;
    }

    public void setRefundMsg(String refundMsg) {
        this.refundMsg = refundMsg;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
