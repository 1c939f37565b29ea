package com.jalrino.talk.bean;

/** One target of the share sheet: name, icon resource and action tag. */
public class ShareBean {
    private String name;
    private int icon;
    private String action;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
