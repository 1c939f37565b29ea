/*
 * Reports the result of cancelling pinning for a chat in ChatInfoNewImActivity. Success shows a
 * confirmation toast, and failure shows the reason and sets switchTop back to checked.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.text.TextUtils;

import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.utils.ErrorMessageResolver;

/**
 * 取消置顶回调
 */
class SessionTopCancelCallback implements GeneralCallback {
    final ChatInfoNewImActivity activity;

    SessionTopCancelCallback(ChatInfoNewImActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        ToastUtils.show("取消会话置顶设置成功");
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
        activity.switchTop.setChecked(true);
    }
}
