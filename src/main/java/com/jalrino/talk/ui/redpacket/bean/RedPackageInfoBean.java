/*
 * Holds the red packet fields carried inside a chat message and turns them into the JSON text
 * stored as message content.
 */
package com.jalrino.talk.ui.redpacket.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 红包Message中的实体封装
 */
public class RedPackageInfoBean implements Serializable {

    private String redPackageInfo;
    private String title;
    private String content;
    private String specified;
    private String status;     //红包状态
    /**
     * Has a getter and setter but is not written by toContentString.
     */
    private double money;

    public String getContent() {
        return content;
    }

    public double getMoney() {
        return money;
    }

    public String getRedPackageInfo() {
        return redPackageInfo;
    }

    public String getSpecified() {
        return specified;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setRedPackageInfo(String redPackageInfo) {
        this.redPackageInfo = redPackageInfo;
    }

    public void setSpecified(String specified) {
        this.specified = specified;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Builds a JSON object from five of the fields under lowercase keys; a null field leaves its
     * key out, because the platform JSONObject drops a key that is put with a null value.
     */
    public String toContentString() {
        try {
            JSONObject object = new JSONObject();
            object.put("redpackageinfo", redPackageInfo);
            object.put("title", title);
            object.put("content", content);
            object.put("specified", specified);
            object.put("status", status);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
