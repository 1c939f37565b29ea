/*
 * Handles the status query started by updateEx. It shows the returned Talk number and merges it
 * into the profile's ext JSON under "cxh", then saves that JSON through UserInfoSync with an
 * ExtUpdateCallback. The generation and user id captured here let every step drop results for a
 * destroyed view or a different account.
 */
package com.jalrino.talk.ui.personal.fragment;

import android.text.TextUtils;

import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.account.UserInfoSync;
import com.jalrino.talk.ui.personal.constant.enums.UserInfoEnum;
import com.jalrino.talk.ui.team.bean.UserOtherStateEntity;

import org.json.JSONException;
import org.json.JSONObject;

class CxNumberCallback implements MinaApi.ResultCallback<UserOtherStateEntity> {
    final PersonalFragment fragment;
    final long generation;
    final String userId;

    CxNumberCallback(final PersonalFragment fragment, final long generation, final String userId) {
        this.fragment = fragment;
        this.generation = generation;
        this.userId = userId;
    }

    @Override
    public void onSuccess(final UserOtherStateEntity obj) {
        if (!fragment.isProfileRequestCurrent(generation, userId)) return;
        try {
            String cxno = obj.getResultData().getCx_no();
            fragment.head_detail_label.setText("Talk号：" + cxno);

            // mFriendBean is non-null here: updateEx already dereferenced it, and this code never
            // resets it to null.
            String remoteExt = fragment.mFriendBean.getRemoteExt();
            JSONObject jsonObject;
            if (TextUtils.isEmpty(remoteExt)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(remoteExt);
            }
            // Puts the number under "cxh", overwriting any old value and keeping the other ext
            // keys, so the next setUserInfo can read it locally without calling updateEx.
            jsonObject.put("cxh", cxno);
            UserInfoSync.updateUserInfo(UserInfoEnum.ex, jsonObject.toString(), new ExtUpdateCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(String errno, String strMsg) {
        // Failures are silent apart from the currency check; the label keeps its previous text.
        if (!fragment.isProfileRequestCurrent(generation, userId)) return;
    }
}
