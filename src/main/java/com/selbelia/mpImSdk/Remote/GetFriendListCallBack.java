/*
 * Callback delivering a list of FriendBean on success, or an error code and message.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;

import java.util.List;

public interface GetFriendListCallBack {
    void onSuccess(List<FriendBean> list);

    void onFail(int errCode, String errMsg);
}
