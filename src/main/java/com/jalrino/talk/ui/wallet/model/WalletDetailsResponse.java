/*
 * Holds a server reply as a code, a message and a resultData typed as Object, so the payload it
 * carries has no fixed shape here and readers must check it before use.
 */
package com.jalrino.talk.ui.wallet.model;

import java.io.Serializable;

/** Reply of the wallet details (bills) query. */
public class WalletDetailsResponse implements Serializable {
    private String code;
    private String msg;
    private Object resultData;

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

    public Object getResultData() {
        return resultData;
    }

    public void setResultData(Object resultData) {
        this.resultData = resultData;
    }
}
