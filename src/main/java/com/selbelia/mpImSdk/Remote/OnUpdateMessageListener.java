/*
 * Listener handed a single QueryMessageBean whenever that message is updated.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

public interface OnUpdateMessageListener {
    void OnUpdateMessage(QueryMessageBean message);
}
