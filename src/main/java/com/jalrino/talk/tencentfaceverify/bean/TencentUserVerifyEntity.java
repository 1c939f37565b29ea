/*
 * Holds a face-verification reply as a code, a message and a nested result block of eight string
 * fields. Plain getters and setters let a JSON or serialization mapper fill it. The outer and the
 * nested class each implement Serializable with their own fixed serialVersionUID, so the whole
 * object can be serialized.
 */
package com.jalrino.talk.tencentfaceverify.bean;

import java.io.Serializable;

public class TencentUserVerifyEntity implements Serializable {

    /**
     * Fixed version id; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 12889969919599L;

    private String code;
    private String msg;
    /**
     * Null until set, so callers must check it before reading the nested fields.
     */
    private ResultDataBean resultData;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultDataBean getResultData() {
        return resultData;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultData(ResultDataBean resultData) {
        this.resultData = resultData;
    }

    /**
     * Static nested class, so it can be created and serialized without an outer instance; every
     * field is a string and starts null.
     */
    public static class ResultDataBean implements Serializable {

        /**
         * Separate fixed id for the nested class, checked on its own during deserialization.
         */
        private static final long serialVersionUID = 12889932159599L;

        private String tradeno;
        private String wbappId;
        private String version;
        private String faceId;
        private String nonce;
        private String userId;
        private String sign;
        private String ticket;

        public String getTradeno() {
            return tradeno;
        }

        public String getWbappId() {
            return wbappId;
        }

        public String getVersion() {
            return version;
        }

        public String getFaceId() {
            return faceId;
        }

        public String getNonce() {
            return nonce;
        }

        public String getUserId() {
            return userId;
        }

        public String getSign() {
            return sign;
        }

        public String getTicket() {
            return ticket;
        }

        public void setTradeno(String tradeno) {
            this.tradeno = tradeno;
        }

        public void setWbappId(String wbappId) {
            this.wbappId = wbappId;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setFaceId(String faceId) {
            this.faceId = faceId;
        }

        public void setNonce(String nonce) {
            this.nonce = nonce;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }
    }
}
