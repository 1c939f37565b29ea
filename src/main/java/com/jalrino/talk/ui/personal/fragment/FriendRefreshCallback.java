/*
 * Handles the last step of the chain. It stores the refreshed own info as the fragment's friend
 * bean, which ExtInfoCallback reads its ext from, unless the request has gone stale. Failures are
 * ignored.
 */
package com.jalrino.talk.ui.personal.fragment;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack;

class FriendRefreshCallback implements GetFriendInfoCallBack {
	final ExtSaveCallback parent;
	FriendRefreshCallback(ExtSaveCallback parent) { this.parent = parent; }
	@Override
	public void onSuccess(FriendBean myInfo) {
		ExtInfoCallback outer = parent.parent;
		if (!outer.fragment.isProfileRequestCurrent(
				outer.generation, outer.userId)) return;
		parent.parent.fragment.mFriendBean = myInfo;
	}
	@Override
	public void onFail(int errCode, String errMsg) {}
}
