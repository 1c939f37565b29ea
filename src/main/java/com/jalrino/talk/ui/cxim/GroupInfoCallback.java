/*
 * Forwards the SDK's fast group-info reply to GroupInfoLoader.postResult, together with the entry,
 * epoch and version captured when the request started, so the loader can ignore replies that have
 * gone stale.
 */
package com.jalrino.talk.ui.cxim;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;

class GroupInfoCallback implements GetGroupInfoWithMemberTotalCallBack {

    final GroupInfoLoader loader;
    final String groupId;
    final GroupInfoLoader.GroupInfoEntry entry;
    final int epoch;
    final long version;

    GroupInfoCallback(final GroupInfoLoader loader, final String groupId,
            final GroupInfoLoader.GroupInfoEntry entry, final int epoch, final long version) {
        this.loader = loader;
        this.groupId = groupId;
        this.entry = entry;
        this.epoch = epoch;
        this.version = version;
    }

    @Override
    public void onFail(int i, String s) {
        // A failure is passed on as no data with a member total of -1.
        loader.postResult(groupId, entry, epoch, version, null, -1);
    }

    @Override
    public void onSuccess(GroupDB db, int i) {
        loader.postResult(groupId, entry, epoch, version, db, i);
    }
}
