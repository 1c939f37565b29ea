/*
 * Forwards the result of a local group lookup to GroupIdentitySync.onLoadResult, together with the
 * group id, entry, epoch (held as generation) and request token captured at dispatch, so the owner
 * can drop stale results. A failure is reported as a null group with member count -1, the same
 * path a thrown exception takes.
 */
package com.jalrino.talk.ui.chat;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;

class GroupInfoResultCallback implements GetGroupInfoWithMemberTotalCallBack {
    final GroupIdentitySync owner;

    final String groupId;

    final GroupIdentitySync.GroupEntry entry;
    final long requestToken;

    final int generation;

    GroupInfoResultCallback(GroupIdentitySync owner, String groupId,
                            GroupIdentitySync.GroupEntry entry, int generation, long requestToken) {
        this.owner = owner;
        this.groupId = groupId;
        this.entry = entry;
        this.generation = generation;
        this.requestToken = requestToken;
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        owner.onLoadResult(groupId, entry, generation, requestToken, null, -1);
    }

    @Override
    public void onSuccess(GroupDB groupDb, int memberNums) {
        owner.onLoadResult(groupId, entry, generation, requestToken, groupDb, memberNums);
    }
}
