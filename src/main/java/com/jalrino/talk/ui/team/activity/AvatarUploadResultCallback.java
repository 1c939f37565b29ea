/*
 * Handles the tribe update that stores an uploaded avatar URL, the second step after
 * AvatarUploadCallback. Both outcomes switch to the UI thread and act only while avatarCurrent
 * still matches this request key, tid and cid. A late reply from an earlier upload, or from
 * another tribe, is therefore dropped.
 */
package com.jalrino.talk.ui.team.activity;

import com.jalrino.talk.ui.account.ApiHelper;

class AvatarUploadResultCallback implements ApiHelper.ResultCallback<Void> {
    final AvatarUploadCallback outer;
    final String requestKey;
    final String tid;
    final int cid;
    final String avatarUrl;

    AvatarUploadResultCallback(AvatarUploadCallback outer, String requestKey, String tid, int cid, String avatarUrl) {
        this.outer = outer;
        this.requestKey = requestKey;
        this.tid = tid;
        this.cid = cid;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void onSuccess(Void bean) {
        outer.activity.runOnUiThread(() -> {
            if (outer.activity.avatarCurrent(requestKey, tid, cid)) {
                outer.activity.showSavedTribeAvatar(avatarUrl, requestKey, tid, cid);
            }
        });
    }

    @Override
    public void onFailed(String code, String msg) {
        outer.activity.runOnUiThread(() -> {
            if (outer.activity.avatarCurrent(requestKey, tid, cid)) {
                outer.activity.finishTribeAvatar(msg);
            }
        });
    }
}
