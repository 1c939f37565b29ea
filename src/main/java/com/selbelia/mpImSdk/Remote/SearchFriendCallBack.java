/*
 * Callback delivering a list of FriendAddBean search results, or an error code and message.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.Bean.FriendAddBean;

import java.util.List;

public interface SearchFriendCallBack {
    void onSuccess(List<FriendAddBean> friendAddBeans);

    void onFail(int errCode, String errMsg);
}
