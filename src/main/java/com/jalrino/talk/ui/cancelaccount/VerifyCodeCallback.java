/*
 * Applies the result of a verification-code request to the cancel-account activity by writing its
 * fields directly. Each callback keeps the actionEpoch from when the request was sent; a reply is
 * dropped if the activity's ownership is no longer current or a later action changed the epoch, so
 * a stale reply cannot restart the timer, change the phone text or reset sendingCode.
 */
package com.jalrino.talk.ui.cancelaccount;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.UserSession;

class VerifyCodeCallback implements ApiUtils.ResultCallback<Void> {
    final CancelAccountGetVerifyCodeActivity activity;
    final long requestEpoch;

    VerifyCodeCallback(CancelAccountGetVerifyCodeActivity activity, long requestEpoch) {
        this.activity = activity;
        this.requestEpoch = requestEpoch;
    }

    @Override public void onSuccess(Void result) {
        if (!activity.ownership.isSessionValid() || requestEpoch != activity.actionEpoch) return;
        activity.sendingCode = false;
        activity.initialCodeRequested = true;
        activity.tv_phone_num.setText("验证码已发送到您的手机  +86 " + UserSession.getPhone());
        if (activity.timer != null) activity.timer.start();
    }

    @Override public void onFailed(String errno, String errmsg) {
        if (!activity.ownership.isSessionValid() || requestEpoch != activity.actionEpoch) return;
        activity.sendingCode = false;
        ToastUtils.show(errmsg);
    }
}
