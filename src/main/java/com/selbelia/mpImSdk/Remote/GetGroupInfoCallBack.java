/*
 * Callback delivering one GroupDB on success, or an error code and message.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;

public interface GetGroupInfoCallBack {
    void onSuccess(GroupDB groupDB);

    void onFail(int errCode, String errMsg);
}
