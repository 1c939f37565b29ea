package com.jalrino.talk.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.jalrino.talk.soter.model.FingerprintPaymentRequestBean;
import com.jalrino.talk.widget.PayPasswordDialog;
import com.jalrino.talk.widget.PayPsdInputView;

/**
 * Starts the payment of a red packet (request types 4097 single, 4098 group, 4099 exclusive).
 * A fingerprint payment needs a SOTER-signed authentication, which this build cannot make (the
 * SOTER stand-in reports no support), so the payment is confirmed with the pay password: the pay
 * dialog opens and the typed password goes to the caller's PaymentCancelListener, which sends the
 * request itself.
 */
public class PaymentManager {

    public static final int TYPE_SINGLE = 4097;
    public static final int TYPE_GROUP = 4098;
    public static final int TYPE_EXCLUSIVE = 4099;

    private PaymentManager() {
    }

    public static class PaymentRequestBuilder {

        private final Activity activity;
        private boolean paying;

        public PaymentRequestBuilder(Activity activity) {
            this.activity = activity;
        }

        /** True while a pay dialog of this builder is open. */
        public boolean isPaying() {
            return paying;
        }

        public void pay(boolean newest, int requestType, FingerprintPaymentRequestBean bean,
                        final PaymentResultListener resultListener, final PaymentCancelListener cancelListener) {
            if (activity == null || activity.isFinishing() || paying) {
                return;
            }
            paying = true;
            String money = bean == null || TextUtils.isEmpty(bean.money) ? "0.00" : bean.money;
            final PayPasswordDialog dialog = new PayPasswordDialog(activity, "红包", "￥" + money);
            final boolean[] entered = {false};
            PayPsdInputView input = dialog.getPasswordInputView();
            if (input != null) {
                input.setComparePassword("", new PayPsdInputView.PasswordInputListener() {
                    @Override
                    public void onPasswordEntered(String password) {
                        if (TextUtils.isEmpty(password) || entered[0]) {
                            return;
                        }
                        entered[0] = true;
                        paying = false;
                        if (cancelListener != null) {
                            cancelListener.onPasswordEntered(dialog, password);
                        }
                    }

                    @Override
                    public void onPasswordCleared() {
                        entered[0] = false;
                    }

                    @Override
                    public void onPasswordChanged(String content) {
                    }
                });
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    boolean wasPaying = paying;
                    paying = false;
                    if (wasPaying && !entered[0] && cancelListener != null) {
                        cancelListener.onCancel();
                    }
                }
            });
            dialog.showDialog();
        }
    }
}
