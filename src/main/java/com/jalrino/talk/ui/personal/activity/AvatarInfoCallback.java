/*
 * Handles the IM SDK's answer to refreshing the current user's profile after the server has
 * accepted an avatar upload. Both outcomes move to the UI thread and first ask
 * avatarOperationActive whether this userId and operationId still name the activity's current
 * avatar operation. A stale answer only clears the prepared default avatar, and only when it is
 * this operation's file. A live failure still shows the uploaded avatar URL and ends the operation
 * with an error text. A live success ends it with no message and calls getUserInfo.
 */
package com.jalrino.talk.ui.personal.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack;
import com.jalrino.talk.ui.design.AvatarLoader;

import java.io.File;

class AvatarInfoCallback implements GetFriendInfoCallBack {
    final AvatarUploadCallback parentCallback;
    final String userId;
    final int operationId;
    /**
     * Compared with the activity's preparedDefaultAvatar, so a stale answer discards that file
     * only when this operation prepared it.
     */
    final File defaultAvatarFile;
    final String avatarUrl;

    AvatarInfoCallback(AvatarUploadCallback parent, String userId, int operationId,
        File avatarFile, String avatarUrl) {
        this.parentCallback = parent;
        this.userId = userId;
        this.operationId = operationId;
        this.defaultAvatarFile = avatarFile;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void onFail(int errorCode, String errorMessage) {
        Activity activity = parentCallback.parent.activity;
        activity.runOnUiThread(() -> {
            if (!parentCallback.parent.activity.avatarOperationActive(userId, operationId)) {
                if (defaultAvatarFile.equals(parentCallback.parent.activity.preparedDefaultAvatar)) {
                    parentCallback.parent.activity.clearPreparedDefaultAvatar();
                }
                return;
            }

            // The upload already succeeded, so the new URL is shown even though the profile
            // refresh failed; the fallback text says the avatar was updated but refreshing the
            // profile failed.
            AvatarLoader.loadAvatar(parentCallback.parent.activity.userHead, avatarUrl, userId, false);
            parentCallback.parent.activity.finishAvatarUpdate(TextUtils.isEmpty(errorMessage) ? "头像已更新，资料刷新失败，请稍后重试" : errorMessage);
        });
    }

    @Override
    public void onSuccess(FriendBean friendBean) {
        Activity activity = parentCallback.parent.activity;
        activity.runOnUiThread(() -> {
            if (!parentCallback.parent.activity.avatarOperationActive(userId, operationId)) {
                if (defaultAvatarFile.equals(parentCallback.parent.activity.preparedDefaultAvatar)) {
                    parentCallback.parent.activity.clearPreparedDefaultAvatar();
                }
                return;
            }

            // Passing null ends the operation without an error text.
            parentCallback.parent.activity.finishAvatarUpdate(null);
            parentCallback.parent.activity.getUserInfo();
        });
    }
}
