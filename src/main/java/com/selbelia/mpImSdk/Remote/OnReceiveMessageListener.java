/*
 * Listener handed newly received messages as a list, together with their conversation id.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.List;

public interface OnReceiveMessageListener {
    void OnReceiveMessage(List<QueryMessageBean> messages, String convId);
}
