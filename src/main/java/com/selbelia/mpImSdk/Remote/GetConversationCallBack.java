/*
 * Callback delivering one ConversationBean on success, or an error code and message on failure.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;

public interface GetConversationCallBack {
    void onSuccess(ConversationBean conversationBean);

    void onFail(int errCode, String errMsg);
}
