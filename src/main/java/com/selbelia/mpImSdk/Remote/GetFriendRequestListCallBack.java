/*
 * Callback delivering a list of FriendRequestBean on success, or an integer error code and
 * message.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.Bean.FriendRequestBean;

import java.util.List;

public interface GetFriendRequestListCallBack {
    void onSuccess(List<FriendRequestBean> friendRequestBeans);

    void onFail(int errCode, String errMsg);
}
