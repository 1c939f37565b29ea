/*
 * Positive button of the block confirmation. It blocks the target captured at dialog creation and
 * passes the viewer and target captured at dialog creation to BlockFriendCallback.
 */
package com.jalrino.talk.ui.team.activity;

import android.content.DialogInterface;

import com.selbelia.mpImSdk.Remote.ChatManager;

class BlockFriendListener implements DialogInterface.OnClickListener {
    final UserDataActivity activity;

    final String viewer;

    final String target;

    BlockFriendListener(UserDataActivity activity, String viewer, String target) {
        this.activity = activity;
        this.viewer = viewer;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ChatManager.Instance().blockFriend(target, new BlockFriendCallback(this));
    }
}
