/*
 * Callback delivering one FriendBean on success, or an error code and message.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;

public interface GetFriendInfoCallBack {
    void onSuccess(FriendBean friendBean);

    void onFail(int errCode, String errMsg);
}
