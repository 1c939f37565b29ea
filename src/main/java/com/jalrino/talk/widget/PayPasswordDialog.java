package com.jalrino.talk.widget;

import android.content.Context;

/**
 * Payment password dialog (title and amount above a six-digit input); it is the
 * {@link PasswordDialog} under the names the red-packet screen uses.
 */
public class PayPasswordDialog extends PasswordDialog {

    public PayPasswordDialog(Context context, String title, String amount) {
        super(context, title, amount);
    }

    public PayPsdInputView getPasswordInputView() {
        return getPasswordInput();
    }

    public void showDialog() {
        show();
    }

    public boolean isDialogShowing() {
        return isShowing();
    }

    public void dismissDialog() {
        dismiss();
    }

    /** Shows the error text under the input (e.g. a wrong password). */
    public void showError(String message) {
        setErrorHint(message);
    }
}
