/*
 * Holds the tribe creation reply as plain fields: code and msg, and resultData carrying the new
 * tribe's tid.
 */
package com.jalrino.talk.bean;

/** Reply of the tribe creation: code, msg and the new tribe in resultData. */
public class TeamCreateResponse {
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
         * A string that is null until set; since resultData also starts null, a caller must check
         * resultData before reading tid.
         */
        private String tid;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }
    }
}
