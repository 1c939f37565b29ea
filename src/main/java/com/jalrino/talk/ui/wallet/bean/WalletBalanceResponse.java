/*
 * Holds the wallet balance reply. Its result is a typed entity with a single balance string, which
 * WalletActivity reads to fill its balance view.
 */
package com.jalrino.talk.ui.wallet.bean;

import java.io.Serializable;

/** Reply of the wallet balance query. */
public class WalletBalanceResponse implements Serializable {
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
         * Kept as the string the server sent. WalletActivity shows it directly and shows 0.00 when
         * it is null or empty.
         */
        private String balance;

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }
    }
}
