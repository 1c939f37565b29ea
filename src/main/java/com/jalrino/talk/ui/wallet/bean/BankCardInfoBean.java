/*
 * Holds the bank info reply for a card number as plain fields, with no checks.
 */
package com.jalrino.talk.ui.wallet.bean;

import java.io.Serializable;

/** Reply of the bank info query for a card number. */
public class BankCardInfoBean implements Serializable {
    /**
     * Unlike the other replies here, this status field is named retCode, so its accessor is
     * getRetCode, not getCode.
     */
    private String retCode;
    private String msg;
    private Object resultData;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getResultData() {
        return resultData;
    }

    public void setResultData(Object resultData) {
        this.resultData = resultData;
    }
}
