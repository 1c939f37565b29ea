/*
 * Single-method listener given the password dialog together with its entered text.
 */
package com.jalrino.talk.callback;

import com.jalrino.talk.widget.PasswordDialog;

public interface InputCallback {

    void onInput(PasswordDialog dialog, String text);
}
