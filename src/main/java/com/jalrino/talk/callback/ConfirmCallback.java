/*
 * Password-dialog listener: onInput receives the entered password, onCancel signals cancellation.
 */
package com.jalrino.talk.callback;

import com.jalrino.talk.widget.PasswordDialog;

public interface ConfirmCallback {

    void onInput(PasswordDialog dialog, String password);

    void onCancel();
}
