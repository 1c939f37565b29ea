/*
 * Delivers a range of stored messages to offline-message listeners. It queries friend or group
 * history with the captured target id, timer value and unread count. The resulting list and the
 * target id then go to each OfflineMsgReceiveListener of the ChatManager reached through
 * task.this$2.this$1.this$0.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ChatManager$1$2$13$3 implements Runnable {
    final /* synthetic */ ChatManager$1$2$13 task;
    final /* synthetic */ int val$convType;
    final /* synthetic */ String val$targetId;
    /**
     * val$timer is passed in the second query position, where the receive notifications pass a
     * message's mid.
     */
    final /* synthetic */ long val$timer;
    /**
     * val$unreadMsgCount fills the third query position, where the receive notifications pass a
     * fixed 1.
     */
    final /* synthetic */ int val$unreadMsgCount;

    ChatManager$1$2$13$3(ChatManager$1$2$13 outer, int convType, String targetId, long timer, int unreadMsgCount) {
        this.task = outer;
        this.val$convType = convType;
        this.val$targetId = targetId;
        this.val$timer = timer;
        this.val$unreadMsgCount = unreadMsgCount;
    }

    @Override // java.lang.Runnable
    public void run() {
        List<QueryMessageBean> arrayList = new ArrayList<>();
        // A convType of 0 reads friend messages, and any other value reads group messages.
        if (this.val$convType == 0) {
            arrayList = DBHelper.getInstance(ChatManager.access$500()).getImDAO().queryOldFriendMessage(this.val$targetId, this.val$timer, this.val$unreadMsgCount);
        } else {
            arrayList = DBHelper.getInstance(ChatManager.access$500()).getImDAO().queryOldGroupMessage(this.val$targetId, this.val$timer, this.val$unreadMsgCount);
        }
        Iterator<OfflineMsgReceiveListener> it = this.task.this$2.this$1.this$0.offlineMsgReceiveListeners.iterator();
        while (it.hasNext()) {
            OfflineMsgReceiveListener offlineMsgReceiveListener = it.next();
            // The list is passed on as returned, so an empty result still produces one call to
            // each listener.
            offlineMsgReceiveListener.OfflineMsgReceive(arrayList, this.val$targetId);
        }
    }
}
