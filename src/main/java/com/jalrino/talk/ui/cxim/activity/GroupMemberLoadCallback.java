/*
 * Applies the reply to a group member list request on the UI thread of host.activity. The
 * request's type, team id and account id are captured when the callback is built. Either outcome
 * is dropped once host.activity.isCurrentGroupRequest rejects that triple, so a late reply cannot
 * overwrite a newer request. A non-null member list is written to GroupMemberCache and then passed
 * to the activity, while a failure only shows a toast.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.text.TextUtils;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.GetGroupMemberListCallBack;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.group.GroupMemberCache;
import com.jalrino.talk.utils.ErrorMessageResolver;

import java.util.List;

class GroupMemberLoadCallback implements GetGroupMemberListCallBack {
    final TeamInfoNewActivity.MemberListTask host;
    final int requestType;
    final String teamId;
    final String accountId;
    /**
     * extra and timestamp are never read here; they go unchanged to
     * GroupMemberCache.updateMembers.
     */
    final String extra;
    final long timestamp;

    GroupMemberLoadCallback(TeamInfoNewActivity.MemberListTask host, int requestType, String teamId,
                               String accountId, String extra, long timestamp) {
        this.host = host;
        this.requestType = requestType;
        this.teamId = teamId;
        this.accountId = accountId;
        this.extra = extra;
        this.timestamp = timestamp;
    }

    @Override
    public void onFail(int code, String errorMessage) {
        host.activity.runOnUiThread(() -> {
            if (!host.activity.isCurrentGroupRequest(requestType, teamId, accountId)) {
                return;
            }
            // A null or empty server message falls back to the text ErrorMessageResolver maps from
            // code.
            ToastUtils.show(TextUtils.isEmpty(errorMessage)
                    ? ErrorMessageResolver.getInstance(host.activity).getMessage(code)
                    : errorMessage);
        });
    }

    @Override
    public void onSuccess(List<GroupMemberDb> resultEntities) {
        host.activity.runOnUiThread(() -> {
            if (!host.activity.isCurrentGroupRequest(requestType, teamId, accountId)) {
                return;
            }
            // A null list leaves both the cache and the screen unchanged.
            if (resultEntities == null) {
                return;
            }
            // Runs before getGroupMemberInfo, so the cache already holds this list when the
            // activity receives it.
            GroupMemberCache.updateMembers(accountId, extra, teamId, timestamp, resultEntities);
            host.activity.getGroupMemberInfo(resultEntities);
        });
    }
}
