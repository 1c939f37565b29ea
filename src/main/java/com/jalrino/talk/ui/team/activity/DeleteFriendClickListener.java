/*
 * Dialog click handler that shows a progress dialog, then asks the chat manager to delete a friend
 * and passes the result to a callback wrapping a listener built from the stored values.
 */
package com.jalrino.talk.ui.team.activity;

import android.content.DialogInterface;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

class DeleteFriendClickListener implements DialogInterface.OnClickListener {

    final UserDataActivity activity;
    final String profileViewer;
    final String account;

    DeleteFriendClickListener(UserDataActivity activity1, String viewer1, String account1) {
        activity = activity1;
        profileViewer = viewer1;
        account = account1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The progress dialog opens before the request starts, so it is already visible while the
        // delete is pending.
        DialogMaker.showProgressDialog(activity, "", true);
        // Deletes the account read from the activity; the stored viewer and account are used only
        // by the result listener.
        ChatManager.Instance().deleteFriend(activity.account, new DeleteFriendCallback(new DeleteFriendListener(activity, profileViewer, account)));
    }


}
