/*
 * Positive button of the delete confirmation. It shows a progress dialog and asks ChatManager to
 * delete the activity's current account, and DeleteFriendCallback later dismisses the dialog.
 */
package com.jalrino.talk.ui.team.activity;

import android.content.DialogInterface;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

class DeleteFriendListener implements DialogInterface.OnClickListener {
    final UserDataActivity activity;

    /**
     * The viewer and target are captured when the dialog is built; the callback compares them with
     * the activity's state at reply time.
     */
    final String viewer;

    final String target;

    DeleteFriendListener(UserDataActivity activity, String viewer, String target) {
        this.activity = activity;
        this.viewer = viewer;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogMaker.showProgressDialog(activity, "加载中...", true);
        ChatManager.Instance().deleteFriend(activity.account, new DeleteFriendCallback(this));
    }
}
