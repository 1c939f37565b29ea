/*
 * Applies group details from an SDK lookup to an InvitationApplyModel, but only while the model is
 * still waiting on that same request. The group kind is parsed from the remote extension in the
 * callback. The model fields are then written on the model's main handler, after checking that the
 * model is not closed, is still loading, still has the read version captured at request time, and
 * still matches the request key. A failure leaves the model unchanged.
 */
package com.jalrino.talk.ui.chat;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;

class GroupInfoCallback implements GetGroupInfoWithMemberTotalCallBack {
    final InvitationApplyModel model;
    final long requestVersion;
    final String requestKey;

    GroupInfoCallback(InvitationApplyModel model, long requestVersion, String requestKey) {
        this.model = model;
        this.requestVersion = requestVersion;
        this.requestKey = requestKey;
    }

    @Override
    public void onSuccess(GroupDB group, int memberCount) {
        if (group == null) {
            return;
        }
        InvitationCard.GroupKind kind = InvitationCard.parseGroupKind(group.getRemoteExt());
        model.main.post(() -> {
            // A newer request changes readVersion, so a late reply to an older request fails this
            // check and is discarded.
            if (!model.closed
                    && requestVersion == model.readVersion
                    && model.loading
                    && model.same(requestKey)) {
                model.groupKind = kind;
                model.groupName = group.getName();
                model.groupPortrait = group.getPortrait();
                model.members = memberCount;
                model.changed();
            }
        });
    }

    @Override
    public void onFail(int code, String message) {
    }
}
