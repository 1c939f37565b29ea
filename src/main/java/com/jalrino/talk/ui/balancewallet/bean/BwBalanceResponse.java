/*
 * Holds the balance query reply: a code, a message and a nested result whose balance is a
 * BigDecimal, so the decimal amount is kept exactly rather than rounded as a double.
 */
package com.jalrino.talk.ui.balancewallet.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/** Reply of the balance wallet (Sxy account) balance query. */
public class BwBalanceResponse implements Serializable {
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
         * Can be null when the reply lacks it; BalanceWalletActivity checks for that before
         * caching or showing the value.
         */
        private BigDecimal balance;

        public BigDecimal getBalance() {
            return balance;
        }

        public void setBalance(BigDecimal balance) {
            this.balance = balance;
        }
    }
}
