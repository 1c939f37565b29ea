/*
 * Dialog click handler that, on confirmation, asks the chat manager to block a friend and passes
 * the result to a callback wrapping a listener built from the stored values.
 */
package com.jalrino.talk.ui.team.activity;

import android.content.DialogInterface;

import com.selbelia.mpImSdk.Remote.ChatManager;

class BlockFriendClickListener implements DialogInterface.OnClickListener {
    final UserDataActivity activity;
    final String profileViewer;
    final String account;

    BlockFriendClickListener(UserDataActivity activity1, String viewer1, String account1) {
        activity = activity1;
        profileViewer = viewer1;
        account = account1;
    }

    /**
     * Blocks the account read from the activity, while the stored viewer and account reach only
     * the result listener.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //点击确定按钮 请求接口 switch保持开启状态
        ChatManager.Instance().blockFriend(activity.account, new BlockFriendCallback(new BlockFriendListener(activity, profileViewer, account)));
    }

}
