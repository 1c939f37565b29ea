/*
 * Callback delivering a GroupDB together with its member count, or an error code and message.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;

public interface GetGroupInfoWithMemberTotalCallBack {
    void onSuccess(GroupDB groupDB, int memberTotal);

    void onFail(int errCode, String errMsg);
}
