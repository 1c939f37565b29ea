/*
 * First step of saving a tribe avatar. It receives the uploaded image URL and, if the request is
 * still current, writes it to the tribe through TribeApi.updateTribeChecked, with only the avatar
 * field filled in. AvatarUploadResultCallback handles that reply. An upload failure ends the flow
 * through finishTribeAvatar with the server message.
 */
package com.jalrino.talk.ui.team.activity;

import com.jalrino.talk.ui.account.ApiHelper;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;

class AvatarUploadCallback implements ApiHelper.ResultCallback<String> {
    final TribeEditDataActivity activity;
    final String requestKey;
    final String tid;
    final int cid;

    AvatarUploadCallback(TribeEditDataActivity activity, String requestKey, String tid, int cid) {
        this.activity = activity;
        this.requestKey = requestKey;
        this.tid = tid;
        this.cid = cid;
    }

    @Override
    public void onSuccess(final String bean) {
        final String avatarUrl = bean;
        // The check runs again on the UI thread because a newer pick, or a switch to another
        // tribe, may have replaced this request while the upload was running.
        activity.runOnUiThread(() -> {
            if (!activity.avatarCurrent(requestKey, tid, cid)) {
                return;
            }
            TribeApi.updateTribe(tid, 0, "", avatarUrl, "", "",
                    "", false, new AvatarUploadResultCallback(this, requestKey, tid, cid, avatarUrl));
        });
    }

    @Override
    public void onFailed(String code, final String msg) {
        activity.runOnUiThread(() -> {
            if (activity.avatarCurrent(requestKey, tid, cid)) {
                activity.finishTribeAvatar(msg);
            }
        });
    }
}
