/*
 * Receives the friend list for one matching run and passes the friend ids to
 * MobileNewFragment.buildAndRender, carrying the raw phone map, the server result and the
 * generation of the run that created it.
 */
package com.netease.nim.uikit.contact;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.GetFriendListCallBack;
import com.jalrino.talk.ui.member.bean.ContactMobileV2Bean;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 好友列表加载完成后构建最终通讯录数据 */
class FriendListCallback implements GetFriendListCallBack {

    final MobileNewFragment fragment;

    final int request;

    final Map phoneToName;

    final ContactMobileV2Bean bean;

    FriendListCallback(MobileNewFragment fragment, int request, Map phoneToName, ContactMobileV2Bean bean) {
        this.fragment = fragment;
        this.request = request;
        this.phoneToName = phoneToName;
        this.bean = bean;
    }

    @Override
    public void onFail(int code, String errMsg) {
        // A failed friend lookup still renders the matches, with no contact marked as a friend.
        if (!fragment.isCurrent(request)) return;
        fragment.buildAndRender(phoneToName, bean, new HashSet<>(), request);
    }

    @Override
    public void onSuccess(List<FriendBean> friendList) {
        // Stale generations are dropped before any work.
        if (!fragment.isCurrent(request)) return;
        Set<String> friendUids = new HashSet<>();
        if (friendList != null) {
            for (FriendBean f : friendList) {
                friendUids.add(f.getFriend_uid());
            }
        }
        fragment.buildAndRender(phoneToName, bean, friendUids, request);
    }

}
