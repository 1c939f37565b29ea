package com.jalrino.talk.ui.friendscircle.entity;

/** Reply to addMoment: the whole envelope, with the new moment in resultData. */
public class PostDynamicEntity {
    private String code;
    private String msg;
    private MomentsBean resultData;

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

    public MomentsBean getResultData() {
        return resultData;
    }

    public void setResultData(MomentsBean resultData) {
        this.resultData = resultData;
    }
}
