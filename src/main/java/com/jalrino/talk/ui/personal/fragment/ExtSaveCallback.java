/*
 * Handles the reply to the ext save, the second step of the chain. On success it asks ChatManager
 * to refresh the user's own info. On failure it shows the server message. Both happen only while
 * the original request is still current.
 */
package com.jalrino.talk.ui.personal.fragment;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.ui.api.ServerApi;

class ExtSaveCallback implements ServerApi.ResultCallback<Void> {
	final ExtInfoCallback parent;
	ExtSaveCallback(ExtInfoCallback parent) { this.parent = parent; }
	@Override
	public void onSuccess(Void response) {
		ExtInfoCallback outer = parent;
		if (!outer.fragment.isProfileRequestCurrent(
				outer.generation, outer.userId)) return;
		ChatManager.Instance().updateMyInfo(new FriendRefreshCallback(this));
	}

	@Override
	public void onFailed(String errMsg, String code) {
		ExtInfoCallback outer = parent;
		if (!outer.fragment.isProfileRequestCurrent(
				outer.generation, outer.userId)) return;
		ToastUtils.showToast(errMsg);
	}
}
