/*
 * Receives the result of a friend deletion started by DeleteFriendListener. Results for a
 * different viewer or target, or after the activity has gone, are dropped. On success the
 * friendship is revoked and any pending request or notice request is cleared. initUserView then
 * rebuilds the profile as a stranger.
 */
package com.jalrino.talk.ui.team.activity;

import android.text.TextUtils;

import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.utils.ErrorMessageHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

class DeleteFriendCallback implements GeneralCallback {
    final DeleteFriendListener listener;

    DeleteFriendCallback(DeleteFriendListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        UserDataActivity activity = listener.activity;
        if (!activity.profileRequestActive(listener.viewer, listener.target)) return;
        DialogMaker.dismissProgressDialog();
        ToastUtils.show("删除好友成功");
        // A new token is taken and revoked immediately, so the revoke is not tied to an older
        // remote request.
        activity.friendship.revoke(activity.friendship.nextToken());
        activity.outgoingPending = false;
        // The request notice state is cleared only for the "新的好友" entry.
        if (TextUtils.equals(activity.from, "新的好友")) {
            activity.newImNoticeRequest = false;
            activity.requestId = "";
        }
        activity.initUserView();
    }

    @Override
    public void onFail(int errCode, String reason) {
        UserDataActivity activity = listener.activity;
        if (!activity.profileRequestActive(listener.viewer, listener.target)) return;
        DialogMaker.dismissProgressDialog();
        if (!TextUtils.isEmpty(reason)) {
            ToastUtils.show(reason);
        } else {
            ToastUtils.show(ErrorMessageHelper.getInstance(activity).getMessage(errCode));
        }
    }
}
