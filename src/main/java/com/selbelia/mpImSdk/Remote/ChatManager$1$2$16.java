/*
 * Runnable that inserts the MessageDB captured in val$BCmessage through ImDAO.InsertMessage when
 * run. The row is passed in at construction and stored unchanged.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;

class ChatManager$1$2$16
  implements Runnable
{
  final ChatManager$1$2 this$2;
  final MessageDB val$BCmessage;

  ChatManager$1$2$16(ChatManager$1$2 outer, MessageDB messageDB)
  {
    this$2 = outer;
    val$BCmessage = messageDB;
  }

  @Override
  public void run()
  {
    DBHelper.getInstance(ChatManager.access$500()).getImDAO().InsertMessage(this.val$BCmessage);
  }
}
