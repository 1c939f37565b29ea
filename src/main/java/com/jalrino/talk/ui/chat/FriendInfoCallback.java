/*
 * Forwards the outcome of one remote friend lookup to FriendInfoCache.deliverResult. It carries
 * the user id, generation and token captured when the request started, so stale answers can be
 * dropped.
 */
package com.jalrino.talk.ui.chat;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack;

class FriendInfoCallback implements GetFriendInfoCallBack {
    final FriendInfoCache cache;
    final String uid;
    final int version;
    final String friendUid;
    final FriendInfoCache.LoadToken token;

    FriendInfoCallback(FriendInfoCache cache, String uid, int version, String friendUid, FriendInfoCache.LoadToken token) {
        this.cache = cache;
        this.uid = uid;
        this.version = version;
        this.friendUid = friendUid;
        this.token = token;
    }

    @Override
    public void onSuccess(FriendBean friendBean) {
        cache.deliverResult(uid, version, friendUid, friendBean, token);
    }

    @Override
    public void onFail(int i, String s) {
        String message = "User metadata failed code=" + i;
        // A failure is delivered as a null bean, which the cache treats as a failed attempt.
        cache.deliverResult(uid, version, friendUid, null, token);
    }
}
