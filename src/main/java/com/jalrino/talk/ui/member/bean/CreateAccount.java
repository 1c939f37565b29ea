/*
 * Holds the create-account reply: code, msg and the new id as a single String.
 */
package com.jalrino.talk.ui.member.bean;

/**
 * Reply of the create-account request; resultData is the new account id.
 */
public class CreateAccount {
    private String code;
    private String msg;
    /**
     * A plain String rather than an object; null when the reply has no resultData.
     */
    private String resultData;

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

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }
}
