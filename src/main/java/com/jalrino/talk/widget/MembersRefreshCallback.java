/*
 * First stage of a member-list request. On success it passes the members to the popup without
 * ending the loading state. On success or failure alike, it then starts the second-stage reload
 * under the same request id.
 */
package com.jalrino.talk.widget;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.GetGroupMemberListCallBack;

import java.util.List;

class MembersRefreshCallback implements GetGroupMemberListCallBack {
    private final MentionPopup owner;
    private final int requestId;

    MembersRefreshCallback(MentionPopup owner, int requestId) {
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public void onSuccess(List<GroupMemberDb> members) {
        owner.onMembersLoaded(requestId, members, false, false);
        owner.reloadMembers(requestId);
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        owner.reloadMembers(requestId);
    }
}
