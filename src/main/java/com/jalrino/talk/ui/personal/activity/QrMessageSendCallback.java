/*
 * Shows a toast for the outcome of sending a message from the QR code screen: a fixed success
 * text, or the error text passed in on failure.
 */
package com.jalrino.talk.ui.personal.activity;

import com.selbelia.mpImSdk.Remote.ImSendMessageHelper;
import com.jalrino.common.util.ToastUtils;

class QrMessageSendCallback implements ImSendMessageHelper.Callback<Void> {
    final QRCodeActivity.ShareListener parent;

    QrMessageSendCallback(QRCodeActivity.ShareListener parent) {
        this.parent = parent;
    }

    public void onSuccess(Void data) {
        ToastUtils.show("发送成功");
    }

    public void onFailed(String errorCode, String errorMessage) {
        ToastUtils.show(errorMessage);
    }
}
