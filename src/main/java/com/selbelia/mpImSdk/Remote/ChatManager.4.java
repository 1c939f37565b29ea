package com.selbelia.mpImSdk.Remote;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.Bean.ApplyGroupBean;
import com.selbelia.mpImSdk.Bean.FriendRequestBean;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.ImNet.ImNetCallback;
import com.selbelia.mpImSdk.ImNet.ImRequestManager;
import com.selbelia.mpImSdk.ImNet.entity.BaseResponseVo;
import com.selbelia.mpImSdk.ImNet.entity.EncryptResponseVo;
import com.selbelia.mpImSdk.ImNet.entity.GroupInfo;
import com.selbelia.mpImSdk.Utils.AESUtil;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;

/**
 * Error code 301 with the message "网络异常" is used both for network failures and for local misses.
 */
public class ChatManager {
    private static Context gContext;
    private String clientId;
    private String token;
    private String userId;
    private Handler workHandler;
    private String ApiParamSecret;

    /**
     * Returns a per-install id, cached in clientId after the first call. The lookup order is the
     * .wfcClientId file, then the "mars_core_uid" preference, then ANDROID_ID, then a random UUID.
     * The method is synchronized within this process, and the file lock covers other processes.
     */
    public synchronized String getClientId() {
    if (clientId != null) return clientId;
    String uid = null;

    try (RandomAccessFile file = new RandomAccessFile(gContext.getFilesDir().getAbsoluteFile() + "/.wfcClientId", "rw");
         FileChannel channel = file.getChannel()) {
        // The lock is exclusive and blocks until free, so two processes cannot both find the file
        // empty and write different ids. If an exception skips release(), closing the channel at
        // the end of the try-with-resources still releases the lock.
        FileLock lock = channel.lock();
        uid = file.readLine();
        if (TextUtils.isEmpty(uid)) {
            uid = PreferenceManager.getDefaultSharedPreferences(gContext).getString("mars_core_uid", "");
            if (TextUtils.isEmpty(uid)) {
                try {
                    uid = Settings.Secure.getString(gContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(uid)) {
                    uid = UUID.randomUUID().toString();
                }
                // The timestamp is appended only to the ANDROID_ID or UUID fallback, never to a
                // stored preference value. For example, "abc" at 1234 ms gives "abc1234".
                uid += System.currentTimeMillis();
            }

            // Writes happen only when the file had no first line, so later calls and other
            // processes read back this same value. writeBytes keeps only the low byte of each
            // char, which is lossless for the ASCII ids produced here.
            file.writeBytes(uid);
        }
        lock.release();
    } catch (Exception e) {
        e.printStackTrace();
        Log.e("getClientError", e.getMessage() + "");
    }
    // If the file step throws, uid keeps whatever it reached. When that is null, clientId stays
    // null and the next call repeats the lookup.
    clientId = uid;
    String clientIdText = "clientId " + clientId;
    return clientId;
}

    public ConversationBean getConversation(String conversationId) {
    return DBHelper.getInstance(gContext).getImDAO().getConv(conversationId);
}

    /**
     * Pinned conversations (isTop 1) come before the others. The callback runs synchronously on
     * the calling thread.
     */
    public void getConversationList(GetConversationListCallBack back){

        ArrayList<ConversationListBean> conListBean =new ArrayList<>();
        conListBean.addAll(DBHelper.getInstance(gContext).getImDAO().getisTopConv(1));
        conListBean.addAll(DBHelper.getInstance(gContext).getImDAO().getisTopConv(0));
        back.onSuccess(conListBean);
    }
    /**
     * When the flag is true, friends are fetched from the server and merged into the local table.
     * When false, only the local contacts are returned.
     */
    public void getFriendList(boolean trueNetworkFaulse_Local, final GetFriendListCallBack callback){
        if(trueNetworkFaulse_Local){
            JsonObject jo = new JsonObject();
            jo.addProperty("param","本接口无参数，就是想看明文结果");
            String status;
            try {
                // Each request body is the JSON parameters encrypted with ApiParamSecret and
                // wrapped as {"data": <ciphertext>}. The other request methods follow the same
                // pattern.
                status = AESUtil.encrypt(jo.toString(),ApiParamSecret);
                JsonObject getfri=new JsonObject();
                getfri.addProperty("data",status);
                ImRequestManager.instance().getFriendList(token,getfri, new ImNetCallback<EncryptResponseVo>() {
                    @Override
                    public void onError(Call<EncryptResponseVo> call, BaseResponseVo responseVo) {
                        callback.onFail(responseVo.getCode(),responseVo.getMessage());
                    }

                    @Override
                    public void onSuccess(Call<EncryptResponseVo> call, final BaseResponseVo response) {
                        // Database writes run on a new thread so the network callback thread is
                        // not held. The result is then handed back through workHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String postext= JSON.toJSONString(response.getResult());
                                JsonElement je=new JsonParser().parse(postext);
                                  JsonArray jsonarray=je.getAsJsonObject().getAsJsonArray("list");
                                ArrayList<FriendBean> friendBeans=new ArrayList<>();
                                for (JsonElement element:jsonarray){

                                    FriendBean friendBean = new Gson().fromJson(element,FriendBean.class);
                                    friendBeans.add(friendBean);
                                    // This is an upsert keyed by friend_uid: an existing row is
                                    // updated, otherwise a new row is inserted.
                                    if(DBHelper.getInstance(gContext).getImDAO().getFriend(friendBean.getFriend_uid()).size()!=0){
                                        DBHelper.getInstance(gContext).getImDAO().UpdateFriend(friendBean);

                                    }else{
                                        DBHelper.getInstance(gContext).getImDAO().insertFriend(friendBean);
                                    }
                                }
                                workHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The callback receives every stored contact, not just the
                                        // fetched list. Local rows the server no longer returns
                                        // are still included.
                                        callback.onSuccess(DBHelper.getInstance(gContext).getImDAO().getAllContact());
                                    }
                                });

                            }
                        }).start();

                    }

                    @Override
                    public void onFailure(Call<?> call, Throwable t) {
                        callback.onFail(301,"网络异常");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            callback.onSuccess(DBHelper.getInstance(gContext).getImDAO().getAllContact());
        }
    }
    /**
     * Parsing happens on the callback thread and nothing is stored. An empty "list" yields an
     * empty result.
     */
    public void getFriendRequestList(final GetFriendRequestListCallBack callback){
        JsonObject jo = new JsonObject();
        jo.addProperty("param", "123");
        String status;
        try {
            status = AESUtil.encrypt(jo.toString(),ApiParamSecret);
            JsonObject requestList=new JsonObject();
            requestList.addProperty("data",status);
            ImRequestManager.instance().getRequestList(token,requestList, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo responseVo) {
                    callback.onFail(responseVo.getCode(),responseVo.getMessage());
                }

                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    ArrayList<FriendRequestBean> friRequestList=new ArrayList<>();
                    String str=JSON.toJSONString(response.getResult());
                    JsonElement je=new JsonParser().parse(str);
                    JsonArray array=je.getAsJsonObject().getAsJsonArray("list");
                    for(JsonElement o:array){
                        FriendRequestBean friRequest=new Gson().fromJson(o,FriendRequestBean.class);
                        friRequestList.add(friRequest);
                    }

                    callback.onSuccess(friRequestList);
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301,"网络异常");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void getGroupApplyList(final GetGroupApplyListCallBack callback){
        JsonObject jo = new JsonObject();
        jo.addProperty("param", "就是想看明文结果");
        String status;
        try {
            status = AESUtil.encrypt(jo.toString(),ApiParamSecret);
            JsonObject applyList=new JsonObject();
            applyList.addProperty("data",status);
            ImRequestManager.instance().groupApplyList(token,applyList, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo responseVo) {
                    callback.onFail(responseVo.getCode(),responseVo.getMessage());
                }

                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {


                    String str=JSON.toJSONString(response.getResult());
                    JsonElement je=new JsonParser().parse(str);
                    JsonArray array=je.getAsJsonObject().getAsJsonArray("list");

                    ArrayList<ApplyGroupBean> applyGroupBeanArray=new ArrayList<>();
                    for(JsonElement o:array){
                        ApplyGroupBean applyGroupBean=new Gson().fromJson(o,ApplyGroupBean.class);
                        applyGroupBeanArray.add(applyGroupBean);
                    }
                    callback.onSuccess(applyGroupBeanArray);
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301,"网络异常");
                }
            });

        } catch (Exception e) {
            // An encryption or request-setup failure is reported as the same 301 network error.
            callback.onFail(301,"网络异常");
            e.printStackTrace();
        }

    }

    /**
     * When the flag is true, the group is fetched from the server and cached. When false, it is
     * read from the local database only.
     */
    public void getGroupInfo(boolean trueNetworkFalse_Local, String gid, final GetGroupInfoWithMemberTotalCallBack callback){
        if(trueNetworkFalse_Local){
            JsonObject jo = new JsonObject();
            jo.addProperty("gid",gid);
            String status;
            try {

                status = AESUtil.encrypt(jo.toString(),ApiParamSecret);
                JsonObject getInfo=new JsonObject();
                getInfo.addProperty("data",status);
                ImRequestManager.instance().getGroupInfo(token,getInfo, new ImNetCallback<EncryptResponseVo>() {
                    @Override
                    public void onError(Call<EncryptResponseVo> call, BaseResponseVo responseVo) {
                        callback.onFail(responseVo.getCode(),responseVo.getMessage());
                    }

                    @Override
                    public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                        String str= JSON.toJSONString(response.getResult());
                        JsonElement je=new JsonParser().parse(str);
                        final JsonObject jsonM=je.getAsJsonObject();

                        final GroupDB db=new GroupDB();
                        db.setGroup_id(jsonM.get("gid").getAsString());
                        // create_dt is the local time of this fetch, not a server value.
                        // getGroupList, by contrast, takes create_dt from the response.
                        db.setCreate_dt(System.currentTimeMillis());
                        db.setHistory_message(jsonM.get("history_message").getAsInt());
                        db.setJoin_type(jsonM.get("join_type").getAsInt());
                        db.setMember_count(jsonM.get("member_count").getAsInt());
                        db.setMute(jsonM.get("mute").getAsInt());
                        db.setName(jsonM.get("name").getAsString());
                        db.setOwner(jsonM.get("owner").getAsString());
                        db.setPortrait(jsonM.get("portrait").getAsString());
                        db.setScan(jsonM.get("scan").getAsInt());
                        db.setApprove(jsonM.get("approve").getAsInt());
                        // member_total is the only optional field here and defaults to 0. Every
                        // other key must be present, because get() returns null and getAs* on null
                        // throws.
                        db.setMember_total(jsonM.get("member_total")==null?0:jsonM.get("member_total").getAsInt());
                        db.setStatus(jsonM.get("status").getAsInt());
                        db.setLocalExt(jsonM.get("localExt").getAsString());
                        db.setRemoteExt(jsonM.get("remoteExt").getAsString());
                        // The insert runs on its own thread while the callback below fires at
                        // once. A local getGroupInfo made right after the callback may not find
                        // the row yet.
                        new Thread(new Runnable(){
                            @Override
                            public void run() {

                                DBHelper.getInstance(gContext).getImDAO().InsertGroup(db);
                            }
                        }).start();
                        callback.onSuccess(db,jsonM.get("member_total")!=null?jsonM.get("member_total").getAsInt():0);
                    }

                    @Override
                    public void onFailure(Call<?> call, Throwable t) {
                        callback.onFail(301,"网络异常");
                    }
                });

            } catch (Exception e) {
                callback.onFail(301,"网络异常");
            }
        }else {
            // A missing local row is reported with the same 301 code and message as a network
            // failure.
            GroupDB db = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(gid);
            if(db!=null){
                callback.onSuccess(db, db.member_total);
            }else{
              callback.onFail(301,"网络异常");
            }
        }
    }


    /**
     * When the flag is true, the list is fetched from the server and cached. When false, it is
     * built from the local group and member tables.
     */
    public void getGroupList(boolean trueNetworkFalseLocal,final GroupListCallback callback){
        if(trueNetworkFalseLocal){
            JsonObject jo = new JsonObject();
            jo.addProperty("param", "参数");
            String status;
            try {
                status = AESUtil.encrypt(jo.toString(),ApiParamSecret);
                JsonObject mygrouplist=new JsonObject();
                mygrouplist.addProperty("data",status);
                ImRequestManager.instance().mygrouplist(token,mygrouplist, new ImNetCallback<EncryptResponseVo>() {
                    @Override
                    public void onError(Call<EncryptResponseVo> call, BaseResponseVo responseVo) {
                        callback.onFail(responseVo.getCode(),responseVo.getMessage());
                    }

                    @Override
                    public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                        // Without this flag, fastjson writes repeated objects as "$ref"
                        // references. Gson would then parse those as ordinary objects and field
                        // lookups below would fail. With the flag, every group and member is
                        // written out in full.
                        String str = JSON.toJSONString(response.getResult(), SerializerFeature.DisableCircularReferenceDetect);
                        JsonElement je=new JsonParser().parse(str);
                        JsonObject js=je.getAsJsonObject();
                        JsonArray jsa=js.getAsJsonArray("list");
                        ArrayList<GroupInfo> temp=new ArrayList<>();
                        for(JsonElement o:jsa){
                            final GroupDB db=new GroupDB();
                            JsonObject jsonM=o.getAsJsonObject();
                            db.setGroup_id(jsonM.get("gid").getAsString());
                            db.setCreate_dt(jsonM.get("create_dt").getAsLong());
                            db.setStatus(jsonM.get("status").getAsInt());
                            db.setJoin_type(jsonM.get("join_type").getAsInt());
                            db.setHistory_message(jsonM.get("history_message").getAsInt());
                            db.setMember_count(jsonM.get("member_count").getAsInt());
                            db.setMute(jsonM.get("mute").getAsInt());
                            db.setName(jsonM.get("name").getAsString());
                            db.setPortrait(jsonM.get("portrait").getAsString());
                            db.setOwner(jsonM.get("owner").getAsString());
                            db.setApprove(jsonM.get("approve").getAsInt());
                            db.setLocalExt(jsonM.get("localExt").getAsString());
                            db.setRemoteExt(jsonM.get("remoteExt").getAsString());
                            db.setScan(jsonM.get("scan").getAsInt());
                            db.setMember_total(js.get("member_total")==null?0:js.get("member_total").getAsInt());
                            // Every group in the list is stored, including ones whose member
                            // status is non-zero and which are left out of the result. These DB
                            // calls run on the thread that delivers onSuccess.
                            DBHelper.getInstance(gContext).getImDAO().InsertGroup(db);
                            // first entry of "members" is the current user's membership
                            JsonObject member=jsonM.get("members").getAsJsonArray().get(0).getAsJsonObject();
                             final GroupMemberDb db1=new GroupMemberDb();
                            // The row id is gid followed by mid, for example "g1" + "u2" gives
                            // "g1u2".
                            db1.setId(jsonM.get("gid").getAsString()+member.get("mid").getAsString());
                            db1.setAvatar(member.get("avatar").getAsString());
                            db1.setStatus(member.get("status").getAsInt());
                            db1.setMid(member.get("mid").getAsString());
                            db1.setType(member.get("type").getAsInt());
                            db1.setGid(db.getGroup_id());
                            db1.setAlias(member.get("alias").getAsString());
                            db1.setRemoteExt(member.get("remoteExt").getAsString());
                            db1.setLocalExt(member.get("localExt").getAsString());
                            db1.setJoinTime(System.currentTimeMillis());
                            DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(db1);
                            // Groups where this membership status is not 0 are kept in the
                            // database but not returned. The local branch applies the same status
                            // filter.
                            if(member.get("status").getAsInt()!=0){
                                continue;
                            }
                            GroupInfo info=new GroupInfo();
                            info.setGroup_id(db.getGroup_id());
                            info.setApprove(db.getApprove());
                            info.setCreate_dt(db.getCreate_dt());
                            info.setJoin_type(db.getJoin_type());
                            info.setHistory_message(db.getHistory_message());
                            info.setMember_count(db.getMember_count());
                            info.setMute(db.getMute());
                            info.setName(db.getName());
                            info.setOwner(db.getOwner());
                            info.setStatus(db.getStatus());
                            info.setScan(db.getScan());
                            info.setPortrait(db.getPortrait());
                            info.setLocalExt(db.getLocalExt());
                            info.setRemoteExt(db.getRemoteExt());
                            // Any non-zero member type maps to role 1, and type 0 maps to role 0.
                            if(db1.getType()!=0) {
                                info.setMyrole(1);
                            }else {
                                info.setMyrole(0);
                            }
                            temp.add(info);

                        }
                        callback.onSuccess(temp);

                    }

                    @Override
                    public void onFailure(Call<?> call, Throwable t) {
                        callback.onFail(301,"网络异常");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            ArrayList<GroupInfo> temp = new ArrayList<>();
            List<GroupDB> lis = DBHelper.getInstance(gContext).getImDAO().getAllGroup();
            for(int j = 0; j<lis.size(); j++){
                GroupDB groupDB = lis.get(j);
                String groupid = lis.get(j).getGroup_id();
                GroupMemberDb groupMemberDb = DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(groupid,userId);
                GroupInfo info = new GroupInfo();
                info.setGroup_id(groupDB.getGroup_id());
                info.setApprove(groupDB.getApprove());
                info.setCreate_dt(groupDB.getCreate_dt());
                info.setJoin_type(groupDB.getJoin_type());
                info.setHistory_message(groupDB.getHistory_message());
                info.setMember_count(groupDB.getMember_count());
                info.setMute(groupDB.getMute());
                info.setName(groupDB.getName());
                info.setOwner(groupDB.getOwner());
                info.setStatus(groupDB.getStatus());
                info.setScan(groupDB.getScan());
                info.setLocalExt(groupDB.getLocalExt());
                info.setRemoteExt(groupDB.getRemoteExt());
                info.setPortrait(groupDB.getPortrait());
                // If there is no membership row for userId, the group is still returned with role
                // 0. If a row exists, it must have status 0 to be included.
                if(groupMemberDb!=null){
                    if(groupMemberDb.getStatus()==0) {
                        if (groupMemberDb.type != 0) {
                            info.setMyrole(1);
                        } else {
                            info.setMyrole(0);
                        }
                        temp.add(info);
                    }
                }else {
                    info.setMyrole(0);
                    temp.add(info);
                }

            }
            callback.onSuccess(temp);
         }
    }
    public List<FriendBean> getGroupMemberInFriend(String groupId){
        return DBHelper.getInstance(gContext).getImDAO().getGroupMemberInFriend(groupId);
    }

    public GroupMemberDb getGroupMemberInfo(String groupId,String openId){
        return DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(groupId,openId);
    }
}
