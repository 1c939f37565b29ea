package com.jalrino.talk.payment;

import com.jalrino.talk.widget.PayPasswordDialog;

/**
 * The password side of a payment: the user closed the pay dialog, or typed the pay password, which
 * the caller then sends with its own request.
 */
public interface PaymentCancelListener {
    void onCancel();

    void onPasswordEntered(PayPasswordDialog pwdDialog, String paymentPwd);
}
