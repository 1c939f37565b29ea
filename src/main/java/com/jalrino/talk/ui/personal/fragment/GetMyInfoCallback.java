package com.jalrino.talk.ui.personal.fragment;

import android.os.Handler;

import com.jalrino.common.util.ToastUtils;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack;

/**
 * Reply of the remote profile refresh (ChatManager.updateMyInfo). A reply ends the load: success
 * hands the profile to applyProfile as a terminal remote result, and a failure clears the loading
 * flag only if it belongs to the latest request of a current view.
 */
class GetMyInfoCallback implements GetFriendInfoCallBack {
    final PersonalFragment fragment;
    final long generation;
    final String uid;
    final String scope;
    final long request;
    final long avatarTs;

    GetMyInfoCallback(PersonalFragment fragment, long generation, String uid, String scope, long request, long avatarTs) {
        this.fragment = fragment;
        this.generation = generation;
        this.uid = uid;
        this.scope = scope;
        this.request = request;
        this.avatarTs = avatarTs;
    }

    @Override
    public void onSuccess(FriendBean friendBean) {
        fragment.applyProfile(friendBean, generation, uid, scope, request, true, true, avatarTs);
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        Handler handler = fragment.profileMain;
        handler.post(() -> {
            if (request != fragment.profileRequest
                    || !fragment.isProfileRequestCurrent(generation, uid)) return;
            fragment.profileLoading = false;
            ToastUtils.show("个人资料更新失败，已保留现有信息（" + errorCode + "）");
        });
    }
}
