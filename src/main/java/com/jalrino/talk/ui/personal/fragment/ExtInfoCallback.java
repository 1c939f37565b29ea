/*
 * Handles the reply to a profile-state request. It shows the returned number on the header label,
 * merges it under "cxh" into the friend bean's remote ext JSON, and saves the result through
 * UserInfoUpdater with an ExtSaveCallback. Every callback in this chain reads generation and
 * userId from this object, and stops when the fragment no longer reports them as current.
 */
package com.jalrino.talk.ui.personal.fragment;

import android.text.TextUtils;

import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserInfoUpdater;
import com.jalrino.talk.ui.personal.constant.enums.UserInfoEnum;
import com.jalrino.talk.ui.team.bean.UserOtherStateEntity;

import org.json.JSONException;
import org.json.JSONObject;

// Shows the fetched account number and stores it as "cxh" in the user's ext data
class ExtInfoCallback implements ServerApi.ResultCallback<UserOtherStateEntity> {
	final PersonalFragment fragment;
	final long generation;
	final String userId;
	ExtInfoCallback(PersonalFragment fragment, long generation, String userId) {
		this.fragment = fragment;
		this.generation = generation;
		this.userId = userId;
	}
	@Override
	public void onSuccess(UserOtherStateEntity data) {
		// Returns before touching any view unless the fragment still accepts this generation and
		// user id.
		if (!fragment.isProfileRequestCurrent(generation, userId)) return;
		try {
			String cxNo = data.getResultData().getCx_no();
			fragment.head_detail_label.setText("Mina号：" + cxNo);

			String ext = fragment.mFriendBean.getRemoteExt();
			JSONObject jsonObject;
			// A null or empty ext starts a new object. Otherwise existing keys are kept and only
			// "cxh" is overwritten.
			if (TextUtils.isEmpty(ext)) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(ext);
			}
			jsonObject.put("cxh", cxNo);
			UserInfoUpdater.updateUserInfo(UserInfoEnum.ex,
					jsonObject.toString(), new ExtSaveCallback(this));

		} catch (JSONException e) {
			// Malformed ext JSON ends here after the label is already set, so no save is sent.
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(String errMsg, String code) {
		if (!fragment.isProfileRequestCurrent(generation, userId)) return;
	}
}
