/*
 * Receives the result of blocking a friend. If the same viewer and target are still shown, it
 * reports success and resyncs the switch from the local record, or shows the error.
 */
package com.jalrino.talk.ui.team.activity;

import android.text.TextUtils;

import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.utils.ErrorMessageHelper;

class BlockFriendCallback implements GeneralCallback {
    final BlockFriendListener listener;

    BlockFriendCallback(BlockFriendListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        UserDataActivity activity = listener.activity;
        if (!activity.profileRequestActive(listener.viewer, listener.target)) return;
        ToastUtils.show("加入黑名单成功");
        // blackStatus reads the local record again, so the switch and label follow whatever status
        // it now holds.
        activity.blackStatus();
    }

    @Override
    public void onFail(int errCode, String reason) {
        UserDataActivity activity = listener.activity;
        if (!activity.profileRequestActive(listener.viewer, listener.target)) return;
        if (!TextUtils.isEmpty(reason)) {
            ToastUtils.show(reason);
        } else {
            ToastUtils.show(ErrorMessageHelper.getInstance(activity).getMessage(errCode));
        }
    }
}
