/*
 * When run, inserts the captured GroupDB through ImDAO.InsertGroup. The group row is passed in
 * with the enclosing ChatManager$1$2$4 and written unchanged.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;

class ChatManager$1$2$4$1
  implements Runnable
{
  final ChatManager$1$2$4 this$3;
  final GroupDB val$groupDB;

  ChatManager$1$2$4$1(ChatManager$1$2$4 outer, GroupDB groupDB)
  {
    this$3 = outer;
    val$groupDB = groupDB;
  }

  @Override
  public void run()
  {
    DBHelper.getInstance(ChatManager.access$500()).getImDAO().InsertGroup(this.val$groupDB);
  }
}
