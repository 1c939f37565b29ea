package com.jalrino.talk.ui.personal.fragment;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack;

/**
 * Own-profile refresh after the Talk number was saved into the ext data (CxNumberCallback, then
 * ExtUpdateCallback). A current result replaces the fragment's stored profile so later ext edits
 * start from the saved data; a failure keeps the old one.
 */
class ExtUpdate implements GetFriendInfoCallBack {
    final ExtUpdateCallback parent;

    ExtUpdate(ExtUpdateCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(FriendBean myInfo) {
        CxNumberCallback outer = parent.outer;
        if (!outer.fragment.isProfileRequestCurrent(outer.generation, outer.userId)) return;
        outer.fragment.mFriendBean = myInfo;
    }

    @Override
    public void onFail(int errCode, String errMsg) {
    }
}
