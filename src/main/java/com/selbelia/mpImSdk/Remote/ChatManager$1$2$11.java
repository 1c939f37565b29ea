/*
 * Writes only group member rows, with no group row. Each element of the captured JSON array is
 * parsed into a MemberBean with the outer ChatManager's Gson. It is then copied field by field
 * into a GroupMemberDb tied to the "gid" of the captured JSON object, and inserted one at a time.
 */
package com.selbelia.mpImSdk.Remote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.Bean.MemberBean;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;

import java.util.Iterator;

class ChatManager$1$2$11 implements Runnable {
    final /* synthetic */ ChatManager$1$2 handler;
    final /* synthetic */ JsonArray val$jsonArray;
    final /* synthetic */ JsonObject val$jsonObject;

    ChatManager$1$2$11(ChatManager$1$2 outer, JsonArray jsonArray, JsonObject jsonObject) {
        this.handler = outer;
        this.val$jsonArray = jsonArray;
        this.val$jsonObject = jsonObject;
    }

    @Override // java.lang.Runnable
    public void run() {
        Iterator<JsonElement> it = this.val$jsonArray.iterator();
        while (it.hasNext()) {
            MemberBean memberBean = this.handler.this$1.this$0.gson.fromJson(it.next(), MemberBean.class);
            GroupMemberDb groupMemberDb = new GroupMemberDb();
            // The id is the gid text followed by the mid. For example, gid "g2" and mid "m5" make
            // "g2m5", so it pairs one member with one group.
            groupMemberDb.setId(this.val$jsonObject.get("gid").getAsString() + memberBean.getMid());
            groupMemberDb.setAlias(memberBean.getAlias());
            groupMemberDb.setGid(this.val$jsonObject.get("gid").getAsString());
            groupMemberDb.setMid(memberBean.getMid());
            groupMemberDb.setStatus(memberBean.getStatus());
            groupMemberDb.setType(memberBean.getType());
            groupMemberDb.setJoinTime(memberBean.getJoinTime());
            groupMemberDb.setAvatar(memberBean.getAvatar());
            groupMemberDb.setUser_status(memberBean.getUser_status());
            groupMemberDb.setRemoteExt(memberBean.getRemoteExt());
            groupMemberDb.setLocalExt(memberBean.getLocalExt());
            // An empty array means the loop never runs and nothing is written.
            DBHelper.getInstance(ChatManager.access$500()).getImDAO().InsertGroupMember(groupMemberDb);
        }
    }
}
