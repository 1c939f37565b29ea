/*
 * Callback delivering a list of ConversationListBean on success, or an integer error code and
 * message on failure.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;

import java.util.List;

public interface GetConversationListCallBack {
    void onSuccess(List<ConversationListBean> conversationListBeans);

    void onFail(int errCode, String errMsg);
}
