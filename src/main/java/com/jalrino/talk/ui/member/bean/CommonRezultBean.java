/*
 * Holds a generic account-service reply: code and msg, plus a nested result with the account, its
 * token and the SMS message id. Every value is a String passed through unchanged by plain getters
 * and setters.
 */
package com.jalrino.talk.ui.member.bean;

/**
 * Common reply of the account service: code, msg and a small result with the account, its token
 * and the SMS message id.
 */
public class CommonRezultBean {
    private String code;
    private String msg;
    /**
     * Null when the reply has no resultData object, so callers check it before reading accid or
     * token.
     */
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
     * All three values stay null when their keys are absent.
     */
    public static class ResultDataBean {
        private String accid;
        private String token;
        /**
         * Held as a String, while LoginRezultBeanNew keeps the same id as an int.
         */
        private String msgid;

        public String getAccid() {
            return accid;
        }

        public void setAccid(String accid) {
            this.accid = accid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getMsgid() {
            return msgid;
        }

        public void setMsgid(String msgid) {
            this.msgid = msgid;
        }
    }
}
