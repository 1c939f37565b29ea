/*
 * Applies the result of the create request that TribeCreateNextActivity.onClick started, always on
 * the UI thread. Any result is ignored once the activity is finishing or the request id no longer
 * passes the RequestTracker check.
 */
package com.netease.nim.uikit.session.activity;

import android.text.TextUtils;

import com.selbelia.mpImSdk.Model.GroupInfo;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoCallback;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.ui.account.ApiUtils;

class TribeCreateCallback implements ApiUtils.ResultCallback<String> {
    final TribeCreateNextActivity activity;
    final long request;

    TribeCreateCallback(TribeCreateNextActivity activity, long request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onFailed(String serverStatusCode, final String errorInfo) {
        activity.runOnUiThread(() -> {
            // Failure acts only while isLatest accepts this id, then unlocks the form.
            if (!activity.isFinishing() && !activity.isDestroyed() && activity.submission.isLatest(request)) {
                activity.setSubmitting(false);
                // On status 426 the proof is dropped, the selection is marked failed when a file
                // is chosen, and the avatar mode is fetched again before another attempt.
                if ("426".equals(serverStatusCode)) {
                    activity.avatarProof = null; activity.avatarSelectionFailed = !TextUtils.isEmpty(activity.path);
                    activity.refreshAvatarPolicy();
                }
                ToastUtils.show(errorInfo);
            }
        });
    }

    @Override
    public void onSuccess(String object) {
        activity.runOnUiThread(() -> {
            // Success acts only when consume accepts this id. A non-empty reply is passed to
            // getGroupInfo, the activity moves on to the final step and then closes.
            if (!activity.isFinishing() && !activity.isDestroyed() && activity.submission.consume(request)) {
                if (!TextUtils.isEmpty(object)) ChatManager.Instance().getGroupInfo(true, object, new GetGroupInfoCallback() {
                    @Override
                    public void onUiSuccess(GroupInfo groupInfo) {
                    }

                    @Override
                    public void onUiFailure(int code) {
                    }
                });
                ToastUtils.show("创建信息已提交");
                TribeCreateLastActivity.start(activity);
                activity.finish();
            }
        });
    }
}
