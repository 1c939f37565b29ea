/*
 * Performs a recall notification. It looks up the stored message by the captured DemoMessage's
 * msgId. If a row exists, it calls every OnRecallMessageListener of the ChatManager reached
 * through task.this$2.this$1.this$0, passing the row and the message's target and sender.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.Bean.DemoMessage;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.Iterator;

class ChatManager$1$2$13$1 implements Runnable {
    final /* synthetic */ ChatManager$1$2$13 task;
    final /* synthetic */ DemoMessage val$demoMessage;

    ChatManager$1$2$13$1(ChatManager$1$2$13 outer, DemoMessage demoMessage) {
        this.task = outer;
        this.val$demoMessage = demoMessage;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The lookup uses msgId, not messageId, so it finds the earlier message that the recall
        // refers to.
        QueryMessageBean queryMessageBYMSGID = DBHelper.getInstance(ChatManager.access$500()).getImDAO().queryMessageBYMSGID(this.val$demoMessage.getMsgId());
        // A missing row means no listener is notified.
        if (queryMessageBYMSGID != null) {
            Iterator<OnRecallMessageListener> it = this.task.this$2.this$1.this$0.onRecallMessageListeners.iterator();
            while (it.hasNext()) {
                OnRecallMessageListener next = it.next();
                // Each listener gets the same row object with the recalling message's target and
                // sender.
                next.onRecallMessage(queryMessageBYMSGID, this.val$demoMessage.getTarget(), this.val$demoMessage.getFrom());
            }
        }
    }
}
