/*
 * Reports the result of pinning a chat in ChatInfoNewImActivity. Success shows a confirmation
 * toast, and failure shows the reason and sets switchTop back to unchecked.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.text.TextUtils;

import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.utils.ErrorMessageResolver;

/**
 * 设置回调
 */
class SessionTopSetCallback implements GeneralCallback {
    final ChatInfoNewImActivity activity;

    SessionTopSetCallback(ChatInfoNewImActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        ToastUtils.show("会话置顶设置成功");
    }

    @Override
    public void onFail(int code, String errorMessage) {
        // Prefers the server message; when it is null or empty, the text comes from
        // ErrorMessageResolver for code.
        if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtils.show(errorMessage);
        } else {
            ToastUtils.show(ErrorMessageResolver.getInstance(activity).getMessage(code));
        }
        activity.switchTop.setChecked(false);
    }
}
