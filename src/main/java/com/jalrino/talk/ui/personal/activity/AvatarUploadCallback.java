/*
 * Receives the server's answer to an avatar upload and moves it onto the UI thread. When the
 * operation is still active, a success saves the URL under "head_url" in prefs. It then asks the
 * IM SDK to refresh the user's own info, handing itself to AvatarInfoCallback, which reaches the
 * activity through this object's parent. A failure for the active operation ends it with the
 * server text or a default retry message. For a stale operation, either outcome only clears the
 * prepared default avatar when it is this operation's file.
 */
package com.jalrino.talk.ui.personal.activity;

import android.text.TextUtils;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.utils.PrefsUtils;

import java.io.File;

class AvatarUploadCallback implements ServerApi.ResultCallback<Void> {
    final UserProfileSettingActivity.AvatarUploadTask parent;
    final String userId;
    final int operationId;
    final File avatarFile;
    final String avatarUrl;

    AvatarUploadCallback(UserProfileSettingActivity.AvatarUploadTask parent, String userId, int operationId,
        File avatarFile, String avatarUrl) {
        this.parent = parent;
        this.userId = userId;
        this.operationId = operationId;
        this.avatarFile = avatarFile;
        this.avatarUrl = avatarUrl;
    }

    public void onSuccess(Void result) {
        this.parent.activity.runOnUiThread(() -> {
            if (!parent.activity.avatarOperationActive(userId, operationId)) {
                if (avatarFile.equals(parent.activity.preparedDefaultAvatar)) {
                    parent.activity.clearPreparedDefaultAvatar();
                }
                return;
            }

            // Saved before the SDK refresh starts, so the stored URL stays even when that refresh
            // fails.
            PrefsUtils.putString(parent.activity, "head_url", avatarUrl);
            ChatManager.Instance().updateMyInfo(new AvatarInfoCallback(this, userId, operationId, avatarFile, avatarUrl));
        });
    }

    public void onFailed(String errorCode, String errorMessage) {
        this.parent.activity.runOnUiThread(() -> {
            if (parent.activity.avatarOperationActive(userId, operationId)) {
                parent.activity.finishAvatarUpdate(TextUtils.isEmpty(errorMessage) ? "头像更新失败，请重试" : errorMessage);
            } else if (avatarFile.equals(parent.activity.preparedDefaultAvatar)) {
                parent.activity.clearPreparedDefaultAvatar();
            }
        });
    }
}
