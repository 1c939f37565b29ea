/*
 * Handles the reply to a group lookup. On failure it opens the profile of targetId with no group
 * context. On success it works out whether the current user manages the group and whether the
 * profile is marked open, then opens the profile for a result. Both paths go through
 * holder.runForPortraitBinding with the tag and position captured when the callback was made.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.netease.nim.uikit.cache.TeamDataCache;

class GroupInfoCallback implements GetGroupInfoWithMemberTotalCallBack {
    final NormalMessageContentViewHolder holder;
    final Object portraitTag;
    final int position;
    final String teamId;
    final String targetId;

    GroupInfoCallback(NormalMessageContentViewHolder holder, Object portraitTag, int position, String teamId, String targetId) {
        this.holder = holder;
        this.portraitTag = portraitTag;
        this.position = position;
        this.teamId = teamId;
        this.targetId = targetId;
    }

    @Override
    public void onFail(int errorCode, String msg) {
        holder.runForPortraitBinding(portraitTag, position, () -> {
            UserDataActivity.startAction(holder.fragment.getActivity(), targetId);
        });
    }

    @Override
    public void onSuccess(GroupDB groupDB, int total) {

        holder.runForPortraitBinding(portraitTag, position, () -> {
            // A successful reply with no group record opens nothing.
            if (null == groupDB) {
                return;
            }
            String ext = groupDB.getRemoteExt();
            GroupMemberDb mine = ChatManager.Instance().getGroupMemberInfo(teamId, ChatManager.Instance().getUserId());
            // A member type of 1 or 2 counts as a manager; if the current user has no member
            // record, they count as not one.
            boolean isGroupManager = (mine != null? (mine.getType() == 1 ||  mine.getType() == 2 ): false);
            // Managers get false without the cache being asked; everyone else gets isPMopen of the
            // group's remote ext string.
            boolean isMenberOpen = (isGroupManager)? false : TeamDataCache.getInstance().isPMopen(ext);
            UserDataActivity.startActivityForResult(holder.fragment.getContext(), targetId, "群聊", isGroupManager, isMenberOpen, 0);
        });
    }
}
