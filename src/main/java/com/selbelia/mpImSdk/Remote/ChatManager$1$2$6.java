/*
 * Runnable whose only effect is inserting the captured ConversationBean via the ImDAO from
 * DBHelper, on whichever thread executes it.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;

class ChatManager$1$2$6
  implements Runnable
{
  final ChatManager$1$2 this$2;
  final ConversationBean val$conversationBean;

  ChatManager$1$2$6(ChatManager$1$2 outer, ConversationBean conversationBean)
  {
    this$2 = outer;
    val$conversationBean = conversationBean;
  }

  @Override
  public void run()
  {
    DBHelper.getInstance(ChatManager.access$500()).getImDAO().insertConv(this.val$conversationBean);
  }
}
