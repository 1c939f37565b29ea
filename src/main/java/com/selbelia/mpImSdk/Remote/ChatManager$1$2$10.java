/*
 * Writes one group and its member list into the local database. The captured GroupDB is inserted
 * first. Each element of the captured JSON array is then parsed into a MemberBean with the outer
 * ChatManager's Gson and stored as a GroupMemberDb row. The group id for every row comes from the
 * "gid" field of the captured JSON object.
 */
package com.selbelia.mpImSdk.Remote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.Bean.MemberBean;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;

import java.util.Iterator;

class ChatManager$1$2$10 implements Runnable {
    final /* synthetic */ ChatManager$1$2 handler;
    final /* synthetic */ GroupDB val$groupDB;
    final /* synthetic */ JsonArray val$jsonArray;
    final /* synthetic */ JsonObject val$jsonObject;

    ChatManager$1$2$10(ChatManager$1$2 outer, GroupDB groupDB, JsonArray jsonArray, JsonObject jsonObject) {
        this.handler = outer;
        this.val$groupDB = groupDB;
        this.val$jsonArray = jsonArray;
        this.val$jsonObject = jsonObject;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The group row is written before any member rows. An empty member array therefore still
        // inserts the group and nothing else.
        DBHelper.getInstance(ChatManager.access$500()).getImDAO().InsertGroup(this.val$groupDB);
        Iterator<JsonElement> it = this.val$jsonArray.iterator();
        while (it.hasNext()) {
            MemberBean memberBean = this.handler.this$1.this$0.gson.fromJson(it.next(), MemberBean.class);
            GroupMemberDb groupMemberDb = new GroupMemberDb();
            // The row id is the gid string joined directly to the member's mid. For example, gid
            // "g7" and mid "u3" give "g7u3". If "gid" is absent, Gson's get returns null and
            // getAsString throws, so no member row is written.
            groupMemberDb.setId(this.val$jsonObject.get("gid").getAsString() + memberBean.getMid());
            groupMemberDb.setAlias(memberBean.getAlias());
            groupMemberDb.setGid(this.val$jsonObject.get("gid").getAsString());
            groupMemberDb.setMid(memberBean.getMid());
            groupMemberDb.setStatus(memberBean.getStatus());
            groupMemberDb.setType(memberBean.getType());
            groupMemberDb.setJoinTime(memberBean.getJoinTime());
            groupMemberDb.setAvatar(memberBean.getAvatar());
            groupMemberDb.setUser_status(memberBean.getUser_status());
            groupMemberDb.setLocalExt(memberBean.getLocalExt());
            groupMemberDb.setRemoteExt(memberBean.getRemoteExt());
            // There is one DAO insert call per array element. A failure partway through leaves the
            // group and any members inserted before it in place.
            DBHelper.getInstance(ChatManager.access$500()).getImDAO().InsertGroupMember(groupMemberDb);
        }
    }
}
