package com.netease.nim.uikit.session.module.input;

import android.text.Editable;

/** Told about every edit of the message input, with the changed range. */
public interface MessageEditWatcher {
    void afterTextChanged(Editable edit, int start, int count);
}
