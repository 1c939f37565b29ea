/*
 * Holds the real-name check reply: code and msg at the top, and resultData with three lists of
 * account strings. Nothing here sorts accounts between the lists or checks for overlap; each list
 * is kept exactly as set.
 */
package com.jalrino.talk.bean;

import java.util.List;

/** Reply of the real-name check of tribe members: accounts that pass, fail or are banned. */
public class TribeCheckRealAuthBean {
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
         * Each of the three lists starts null, so a caller needs a null check before iterating any
         * of them.
         */
        private List<String> pass;
        private List<String> fail;
        private List<String> ban;

        public List<String> getPass() {
            return pass;
        }

        public void setPass(List<String> pass) {
            this.pass = pass;
        }

        public List<String> getFail() {
            return fail;
        }

        public void setFail(List<String> fail) {
            this.fail = fail;
        }

        public List<String> getBan() {
            return ban;
        }

        public void setBan(List<String> ban) {
            this.ban = ban;
        }
    }
}
