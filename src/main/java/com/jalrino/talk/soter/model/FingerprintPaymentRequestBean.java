/*
 * Serializable holder of public string fields for a fingerprint payment request, with a fixed
 * serialVersionUID.
 */
package com.jalrino.talk.soter.model;

import java.io.Serializable;

public class FingerprintPaymentRequestBean implements Serializable {
    private static final long serialVersionUID = 5827671994735646621L;
    public String tid;
    public String num;
    public String bankcardno;
    public String toaccid;
    public String type;
    public String accid;
    public String payorder_no;
    public String money; //金额
    public String note; //说明
}
