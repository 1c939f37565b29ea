package com.jalrino.talk.payment;

/**
 * Outcome of a payment started by {@link PaymentManager.PaymentRequestBuilder#pay}.
 */
public interface PaymentResultListener {
    void onSuccess();

    void onError(int code, String message);

    void onCancel();
}
