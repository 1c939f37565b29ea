/*
 * Carries the chat public key reply: code and msg at the top and the key string inside resultData,
 * with no parsing or checks.
 */
package com.jalrino.talk.bean;

/** Reply of the chat public key request (CHAT_PUBLIC_KEY). */
public class ChatPublicKeyEntity {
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

    public static class ResultDataBean {
        /**
         * The key stays the raw string it was set to; the underscored name is used as it stands in
         * getPublic_key and setPublic_key.
         */
        private String public_key;

        public String getPublic_key() {
            return public_key;
        }

        public void setPublic_key(String public_key) {
            this.public_key = public_key;
        }
    }
}
