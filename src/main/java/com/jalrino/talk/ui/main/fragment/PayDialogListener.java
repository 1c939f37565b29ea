/*
 * When the pay dialog asks for a password payment, this builds a password dialog showing the
 * product name and the amount with a ￥ prefix. It hands the finished password and that dialog to a
 * PasswordInputListener built around this listener. The order fields are set once at construction.
 */
package com.jalrino.talk.ui.main.fragment;

import com.jalrino.talk.ui.wallet.view.PayDialog;
import com.jalrino.talk.widget.PasswordDialog;
import com.jalrino.talk.widget.PayPsdInputView;

/**
 * The pay dialog's listener of the H5 cashier: a balance payment asked for through a separate
 * password box opens a PasswordDialog, whose password goes to WebViewFragment.balanceConsume.
 */
class PayDialogListener implements PayDialog.PayListener {

    final WebViewFragment fragment;
    final String orderid;
    final String displayAmount;
    final PayDialog dialog;
    final String amount;
    final String productname;
    final String extra;

    PayDialogListener(WebViewFragment fragment, String orderid, String displayAmount, PayDialog dialog,
                      String amount, String productname, String extra) {
        this.fragment = fragment;
        this.orderid = orderid;
        this.displayAmount = displayAmount;
        this.dialog = dialog;
        this.amount = amount;
        this.productname = productname;
        this.extra = extra;
    }

    @Override
    public void onPasswordPay() {
        // With no attached activity no dialog can be built, so the request is silently dropped.
        if (fragment.getActivity() == null) {
            return;
        }
        // A null product name shows as an empty title, and the amount is shown as given, so a
        // displayAmount of "12.50" appears as ￥12.50.
        final PasswordDialog passwordDialog = new PasswordDialog(fragment.getActivity(), productname == null ? "" : productname,
                "￥" + displayAmount);
        final PasswordInputListener inputListener = new PasswordInputListener(this);
        passwordDialog.getPasswordInput().setInputListener(new PayPsdInputView.InputListener() {
            @Override
            public void onPasswordCleared() {
            }

            @Override
            public void onPasswordComplete(String password) {
                // Only a complete password is acted on; cleared and changed events do nothing.
                inputListener.onInput(passwordDialog, password);
            }

            @Override
            public void onPasswordChanged(String password) {
            }
        });
        passwordDialog.show();
    }
}
