/*
 * Callback delivering one GroupMemberDb on success, or an integer error code and message.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;

public interface GetGroupMemberInfoCallBack {
    void onSuccess(GroupMemberDb groupMemberDb);

    void onFail(int errCode, String errMsg);
}
