/*
 * Second stage of a member-list request. Success hands the members to the popup and ends loading.
 * Failure hands over a null list with the failed flag, which ends loading, keeps the previous
 * members and shows the retry text.
 */
package com.jalrino.talk.widget;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.GetGroupMemberListCallBack;

import java.util.List;

class MembersLoadCallback implements GetGroupMemberListCallBack {
    private final MentionPopup owner;
    private final int requestId;

    MembersLoadCallback(MentionPopup owner, int requestId) {
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public void onSuccess(List<GroupMemberDb> members) {
        owner.onMembersLoaded(requestId, members, true, false);
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        owner.onMembersLoaded(requestId, null, true, true);
    }
}
