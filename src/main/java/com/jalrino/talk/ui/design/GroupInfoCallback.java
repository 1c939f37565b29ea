/*
 * Receives group info for one load and decides whether an automatic avatar is needed. That is only
 * the case when TeamDataCache.isTribe rejects the group's remote ext and the portrait is empty or
 * a group avatar URL. In that case members are fetched through GroupMemberCallback; otherwise the
 * load ends as a success. A failed first lookup is retried once with refresh true, and a failed
 * refresh fails the load. Each reply first checks the version, so replies for a superseded load do
 * nothing.
 */
package com.jalrino.talk.ui.design;

import android.content.Context;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.netease.nim.uikit.cache.TeamDataCache;

class GroupInfoCallback implements GetGroupInfoWithMemberTotalCallBack {
    final GroupAvatarLoader.AvatarRequest request;
    final long version;
    final String groupId;
    final Context context;
    final boolean refresh;

    GroupInfoCallback(GroupAvatarLoader.AvatarRequest request, long version, String groupId,
                      Context context, boolean refresh) {
        this.request = request;
        this.version = version;
        this.groupId = groupId;
        this.context = context;
        this.refresh = refresh;
    }

    @Override
    public void onSuccess(GroupDB groupDB, int memberTotal) {
        if (!GroupAvatarLoader.isRequestCurrent(request, version)) return;
        if (groupDB == null) {
            // A null group is treated like a failed lookup, so it gets the same single refresh
            // retry.
            onFail(0, "");
            return;
        }
        if (!TeamDataCache.getInstance().isTribe(groupDB.getRemoteExt())
            && (groupDB.getPortrait() == null || groupDB.getPortrait().isEmpty()
            || GroupAvatarUtils.isGroupAvatarUrl(groupDB.getPortrait()))) {
            ChatManager.Instance().getGroupMemberList(false, groupId, 1, 500,
                new GroupMemberCallback(this));
            return;
        }
        GroupAvatarLoader.finishRequest(request, version, true);
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        if (!GroupAvatarLoader.isRequestCurrent(request, version)) return;
        if (!refresh) {
            GroupAvatarLoader.requestGroupInfo(context, request, groupId, version, true);
        } else {
            GroupAvatarLoader.failRequest(request, version);
        }
    }
}
