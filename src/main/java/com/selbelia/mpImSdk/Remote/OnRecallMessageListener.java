/*
 * Listener told of a recalled message, together with the target and the sender of the recall.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

public interface OnRecallMessageListener {
    void onRecallMessage(QueryMessageBean queryMessageBean, String target, String from);
}
