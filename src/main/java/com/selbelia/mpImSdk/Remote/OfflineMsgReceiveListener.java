/*
 * Listener handed a batch of offline QueryMessageBean messages together with the conversation id
 * they belong to.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.List;

public interface OfflineMsgReceiveListener {
    void OfflineMsgReceive(List<QueryMessageBean> messages, String conversationId);
}
