/*
 * Turns a finished password entry into a balance payment by handing the owner's order fields, both
 * dialogs and the password to the fragment's balanceConsume. Cancelling does nothing.
 */
package com.jalrino.talk.ui.main.fragment;

import com.jalrino.talk.callback.ConfirmCallback;
import com.jalrino.talk.widget.PasswordDialog;

class PasswordInputListener implements ConfirmCallback {
    final PayDialogListener owner;

    PasswordInputListener(PayDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onInput(PasswordDialog dialog, String password) {

        // 余额支付
        owner.fragment.balanceConsume(owner.orderid,password, owner.amount, owner.productname, owner.extra, owner.dialog,dialog);
    }
}
