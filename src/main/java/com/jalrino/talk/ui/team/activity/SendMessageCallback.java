/*
 * Result callback for a message sent from the QR screen that only shows a toast: a fixed success
 * text, or the failure message as given.
 */
package com.jalrino.talk.ui.team.activity;

import com.selbelia.mpImSdk.Remote.ImSendMessageHelper;
import com.jalrino.common.utils.ToastUtils;

class SendMessageCallback implements ImSendMessageHelper.Callback<Void> {
    final TeamQRCodeNewActivity.QrSendHandler handler;

    SendMessageCallback(TeamQRCodeNewActivity.QrSendHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Void bean) {
        ToastUtils.show("发送成功");
    }

    @Override
    public void onFailed(String code, String msg) {
        ToastUtils.show(msg);
    }
}
