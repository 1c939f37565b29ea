/*
 * Handles the first member fetch made after group info. If no avatar is cached yet and members
 * came back, it composes a preview from them. In every case, including failure, it then runs
 * requestGroupMembers, whose result finishes the load.
 */
package com.jalrino.talk.ui.design;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.GetGroupMemberListCallBack;

import java.util.List;

class GroupMemberCallback implements GetGroupMemberListCallBack {
    final GroupInfoCallback owner;

    GroupMemberCallback(GroupInfoCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(List<GroupMemberDb> members) {
        GroupInfoCallback callback = owner;
        if (!GroupAvatarLoader.isRequestCurrent(callback.request, callback.version)) return;
        if (callback.request.avatar == null && members != null && !members.isEmpty()) {
            GroupAvatarLoader.composeAvatar(callback.context, callback.request,
                members, callback.version, false);
        }
        GroupAvatarLoader.requestGroupMembers(
            callback.context, callback.request, callback.groupId, callback.version);
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        GroupInfoCallback callback = owner;
        // A failed first fetch still continues to the second member request.
        GroupAvatarLoader.requestGroupMembers(
            callback.context, callback.request, callback.groupId, callback.version);
    }
}
