/*
 * Holds the pre-order reply for a recharge or withdrawal: a code, a message and a nested result
 * that carries a token and a request id.
 */
package com.jalrino.talk.ui.balancewallet.bean;

import java.io.Serializable;

/** Reply of the recharge / withdraw pre-order: the cashier token and the request id. */
public class RechargePreOrderResponse implements Serializable {
    private String code;
    private String msg;
    private ResultDataEntity resultData;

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

    public ResultDataEntity getResultData() {
        return resultData;
    }

    public void setResultData(ResultDataEntity resultData) {
        this.resultData = resultData;
    }

    /**
     * Both fields stay null when the reply omits them. The nested class is Serializable like its
     * parent, so a whole reply can be put into an Intent or a Bundle.
     */
    public static class ResultDataEntity implements Serializable {
        private String token;
        private String requestId;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }
    }
}
