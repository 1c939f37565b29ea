/*
 * Holds the reply of the SMS-code login steps: code, msg and a result with the account, its token
 * and the SMS message id. Plain getters and setters only.
 */
package com.jalrino.talk.ui.member.bean;

/**
 * Reply of the SMS-code login steps: the account, its token and the numeric SMS message id that
 * the prefs keep.
 */
public class LoginRezultBeanNew {
    private String code;
    private String msg;
    /**
     * Null when resultData is absent, so check it before reading the nested values.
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

    public static class ResultDataBean {
        private String accid;
        private String token;
        /**
         * An int, so a missing msgid reads as 0. CommonRezultBean holds the same key as a String.
         */
        private int msgid;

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

        public int getMsgid() {
            return msgid;
        }

        public void setMsgid(int msgid) {
            this.msgid = msgid;
        }
    }
}
