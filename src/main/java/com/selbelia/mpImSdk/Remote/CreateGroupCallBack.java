/*
 * Callback for group creation: a GroupDB on success, else an error code and message.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;

public interface CreateGroupCallBack {
    void onSuccess(GroupDB groupDB);

    void onFail(int errCode, String errMsg);
}
