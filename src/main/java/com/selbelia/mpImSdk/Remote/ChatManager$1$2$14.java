/*
 * When run, looks up the stored message whose msgId matches the captured JSON's "msgId". If a row
 * is found, it is passed with the JSON's "target" and "from" strings to each registered
 * OnRecallMessageListener in iteration order. Nothing happens when no row matches.
 */
package com.selbelia.mpImSdk.Remote;

import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.Iterator;

class ChatManager$1$2$14
  implements Runnable
{
  final ChatManager$1$2 this$2;
  final JsonObject val$jsonObject;

  ChatManager$1$2$14(ChatManager$1$2 outer, JsonObject jsonObject)
  {
    this$2 = outer;
    val$jsonObject = jsonObject;
  }

  @Override
  public void run()
  {
    // If "msgId", "target" or "from" is absent, JsonObject.get returns null and the call on it
    // throws.
    QueryMessageBean queryMessageBean = DBHelper.getInstance(ChatManager.access$500()).getImDAO().queryMessageBYMSGID(this.val$jsonObject.get("msgId").getAsLong());
    if (queryMessageBean != null)
    {
      Iterator iterator = this.this$2.this$1.this$0.onRecallMessageListeners.iterator();
      while (iterator.hasNext())
      {
        OnRecallMessageListener listener = (OnRecallMessageListener)iterator.next();
        listener.onRecallMessage(queryMessageBean, this.val$jsonObject.get("target").getAsString(), this.val$jsonObject.get("from").getAsString());
      }
    }
  }
}
