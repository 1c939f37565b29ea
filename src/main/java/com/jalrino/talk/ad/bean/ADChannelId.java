/*
 * A plain holder for the reply's fields: code and msg, plus resultData, which nests user and then
 * openid. Its getters and setters only store and return values, so any missing level stays null
 * and callers must check each step before calling getOpenid.
 */
package com.jalrino.talk.ad.bean;

/**
 * Reply of user/thirdLogin (the ad channel login): the user's openid on that channel.
 */
public class ADChannelId {
    private String code;
    private String msg;
    private ResultDataBean resultData;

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

    public ResultDataBean getResultData() {
        return resultData;
    }

    public void setResultData(ResultDataBean resultData) {
        this.resultData = resultData;
    }

    /**
     * This is the middle level, which only wraps the user.
     */
    public static class ResultDataBean {
        private UserBean user;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }

    /**
     * This holds only the openid. No other user fields are kept.
     */
    public static class UserBean {
        private String openid;

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }
    }
}
