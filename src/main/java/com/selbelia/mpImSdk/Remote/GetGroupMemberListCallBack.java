/*
 * Callback delivering a list of GroupMemberDb on success, or an integer error code and message.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;

import java.util.List;

public interface GetGroupMemberListCallBack {
    void onSuccess(List<GroupMemberDb> groupMemberDbs);

    void onFail(int errCode, String errMsg);
}
