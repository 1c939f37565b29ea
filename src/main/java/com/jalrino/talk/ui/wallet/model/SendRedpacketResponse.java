/*
 * Serializable holder for one server reply, with a code and message string and an untyped data
 * payload, each reached through its own getter and setter.
 */
package com.jalrino.talk.ui.wallet.model;

import java.io.Serializable;

/** Reply of sending a red packet. */
public class SendRedpacketResponse implements Serializable {
    private String code;
    private String msg;
    private Object data;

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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
