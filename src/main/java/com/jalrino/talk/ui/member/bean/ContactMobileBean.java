package com.jalrino.talk.ui.member.bean;

/**
 * Reply of the older phone-contacts match; callers only check that it arrived.
 */
public class ContactMobileBean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
