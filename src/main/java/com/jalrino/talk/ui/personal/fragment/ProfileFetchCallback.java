/*
 * Hands the result of a friend-info lookup back to PersonalFragment, along with the user id,
 * account, nickname and request id captured when the request was made. Success goes straight to
 * applyProfile; failure is posted to the fragment's profileMain handler and acted on there only if
 * the request is still current.
 */
package com.jalrino.talk.ui.personal.fragment;

import android.os.Handler;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack;
import com.jalrino.common.util.ToastUtils;

class ProfileFetchCallback implements GetFriendInfoCallBack {
    final PersonalFragment fragment;
    final long userId;
    final String account;
    final String nickname;
    final long requestId;

    ProfileFetchCallback(PersonalFragment fragment, long userId, String account, String nickname, long requestId) {
        this.fragment = fragment;
        this.userId = userId;
        this.account = account;
        this.nickname = nickname;
        this.requestId = requestId;
    }

    @Override
    public void onSuccess(FriendBean friendBean) {
        fragment.applyProfile(friendBean, userId, account, nickname, requestId);
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        Handler handler = fragment.profileMain;
        handler.post(() -> {
            // Drops a stale failure: if a newer request has started or the profile now belongs to
            // another user, the loading flag is left alone and no toast is shown.
            if (requestId != fragment.profileRequest
                    || !fragment.isProfileRequestCurrent(userId, account)) return;
            fragment.profileLoading = false;
            ToastUtils.show("个人资料更新失败，已保留现有信息（" + errorCode + "）");
        });
    }
}
