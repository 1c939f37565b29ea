package com.jalrino.talk.ui.cxim.activity;

import com.selbelia.mpImSdk.Remote.GetGroupMemberListCallBack;

/**
 * Reads one group's member list on the member-read executor; the activity checks on entry and
 * after the local lookup that the request is still the current one.
 */
class MemberLoadTask implements Runnable {
    final TeamInfoNewActivity activity;
    final int request;
    final int memberRead;
    final String groupId;
    final String viewer;
    final String imToken;
    final GetGroupMemberListCallBack callBack;

    MemberLoadTask(TeamInfoNewActivity activity, int request, int memberRead, String groupId,
                   String viewer, String imToken, GetGroupMemberListCallBack callBack) {
        this.activity = activity;
        this.request = request;
        this.memberRead = memberRead;
        this.groupId = groupId;
        this.viewer = viewer;
        this.imToken = imToken;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        activity.fetchGroupMembers(request, memberRead, groupId, viewer, imToken, callBack);
    }
}
