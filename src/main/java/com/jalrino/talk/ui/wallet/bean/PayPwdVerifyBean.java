/*
 * Holds the pay password check reply. Its result nests a typed entity that carries how many
 * attempts remain.
 */
package com.jalrino.talk.ui.wallet.bean;

import java.io.Serializable;

/** Reply of the pay password check. */
public class PayPwdVerifyBean implements Serializable {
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

    public static class ResultDataEntity implements Serializable {
        /**
         * A primitive int, so a reply without this field reads as 0, the same as having no
         * attempts left.
         */
        private int remainTimes;

        public int getRemainTimes() {
            return remainTimes;
        }

        public void setRemainTimes(int remainTimes) {
            this.remainTimes = remainTimes;
        }
    }
}
