/*
 * Performs a delayed receive notification for a newly stored message. It queries the database by
 * the stored row's convId and mid, choosing the friend or group query from the DemoMessage's
 * convType. The resulting list and the convId go to each OnReceiveMessageListener.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.Bean.DemoMessage;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ChatManager$1$2$12$2 implements Runnable {
    final /* synthetic */ ChatManager$1$2$12 task;
    final /* synthetic */ DemoMessage val$demoMessage;
    final /* synthetic */ MessageDB val$messageDB;

    ChatManager$1$2$12$2(ChatManager$1$2$12 outer, DemoMessage demoMessage, MessageDB messageDB) {
        this.task = outer;
        this.val$demoMessage = demoMessage;
        this.val$messageDB = messageDB;
    }

    @Override // java.lang.Runnable
    public void run() {
        Iterator<OnReceiveMessageListener> it = this.task.handler.this$1.this$0.onReceiveMessageListeners.iterator();
        List<QueryMessageBean> arrayList = new ArrayList<>();
        // A convType of 0 uses the friend-message query. Any other value, such as 1, uses the
        // group-message query.
        if (this.val$demoMessage.getConvType() == 0) {
            // The last argument is 1, in the position where ChatManager$1$2$13$3 passes an unread
            // message count.
            arrayList = DBHelper.getInstance(ChatManager.access$500()).getImDAO().queryOldFriendMessage(this.val$messageDB.getConvId(), this.val$messageDB.getMid(), 1);
        } else {
            arrayList = DBHelper.getInstance(ChatManager.access$500()).getImDAO().queryOldGroupMessage(this.val$messageDB.getConvId(), this.val$messageDB.getMid(), 1);
        }
        while (it.hasNext()) {
            // Every listener receives the same list instance, so a listener that changes it
            // affects those called after it.
            it.next().OnReceiveMessage(arrayList, this.val$messageDB.getConvId());
        }
    }
}
