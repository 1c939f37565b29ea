/*
 * Shows the result of sending a message as a toast.
 */
package com.jalrino.talk.ui.team.activity;

import com.selbelia.mpImSdk.Remote.ImSendMessageHelper;
import com.jalrino.common.utils.ToastUtils;

class TeamSendMessageCallback implements ImSendMessageHelper.Callback<Void> {
    final TeamQRCodeNewActivity.SendMessageOwner owner;

    TeamSendMessageCallback(TeamQRCodeNewActivity.SendMessageOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Void data) {
        // Success shows a fixed confirmation text, because the Void payload carries nothing.
        ToastUtils.show("发送成功");
    }

    @Override
    public void onFailed(String code, String message) {
        // Only the failure message reaches the user, and the error code is dropped.
        ToastUtils.show(message);
    }
}
