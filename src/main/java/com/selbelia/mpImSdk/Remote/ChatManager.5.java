package com.selbelia.mpImSdk.Remote;
import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.Bean.GroupNoticeBean;
import com.selbelia.mpImSdk.Bean.MemberBean;
import com.selbelia.mpImSdk.Constant.MqttConstant;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.ImNet.ImNetCallback;
import com.selbelia.mpImSdk.ImNet.ImRequestManager;
import com.selbelia.mpImSdk.ImNet.entity.BaseResponseVo;
import com.selbelia.mpImSdk.ImNet.entity.EncryptResponseVo;
import com.selbelia.mpImSdk.Utils.AESUtil;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.eclipse.paho.client.mqttv3.r;

import retrofit2.Call;

/**
 * Links callers to the IM server and the local database. Remote calls send encrypted parameters
 * with the token and store results locally. Failures reach callbacks either with the server's code
 * or with 301.
 */
public class ChatManager {
    private static Context gContext;
    private Handler mainHandler;
    private String token;
    private String userId;
    private Handler workHandler;
    Gson gson = new Gson();
    /**
     * Key used by AESUtil.encrypt for every request body built in this class.
     */
    private String ApiParamSecret;


    /**
     * 获取群成员列表
     *
     * @param isRemote
     * @param callback
     */
    public void getGroupMemberList(boolean isRemote, String gid, int page, int pageSize, GetGroupMemberListCallBack callback) {
        List<GroupMemberDb> groupMembers;
        if (isRemote) {
            JsonObject params = new JsonObject();
            params.addProperty("gid", gid);
            params.addProperty("page", page);
            params.addProperty("pagesize", pageSize);
            try {
                // The request body is the parameter JSON encrypted with ApiParamSecret and sent as
                // {"data": ciphertext}. Any exception while encrypting or starting the request is
                // reported as 301.
                String s = AESUtil.encrypt(params.toString(), ApiParamSecret);
                JsonObject data = new JsonObject();
                data.addProperty("data", s);


                ImRequestManager.instance().getGroupMemberList(token, data, new ImNetCallback<EncryptResponseVo>() {
                    @Override
                    public void onError(Call<EncryptResponseVo> call, BaseResponseVo resp) {
                        callback.onFail(resp.getCode(), resp.getMessage());
                    }

                    @Override
                    public void onFailure(Call<?> call, Throwable t) {
                        // Transport failures are all reported as 301, while onError passes the
                        // server's own code and message through.
                        callback.onFail(301, "网络异常");
                    }

                    @Override
                    public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo resp) {
                        // The result is written back to JSON text with fastjson and reparsed with
                        // Gson. This lets it be read as a JsonObject whatever object type
                        // getResult returned.
                        String resultStr = JSON.toJSONString(resp.getResult());
                        JsonObject resultObj = new JsonParser().parse(resultStr).getAsJsonObject();
                        JsonArray list = resultObj.getAsJsonArray("list");
                        ArrayList<GroupMemberDb> remoteMemberList = new ArrayList<>();

                        // 远程拉取群成员
                        Gson gson = new Gson();
                        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
                            JsonElement item = it.next();
                            MemberBean memberBean = gson.fromJson(item, MemberBean.class);

                            GroupMemberDb groupMemberDb = new GroupMemberDb();
                            // 状态为2的成员只更新本地记录，不加入返回列表
                            if (memberBean.getStatus() == 2) {
                                GroupMemberDb otherMember = DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(gid, memberBean.getMid());
                                if (otherMember != null) {
                                    otherMember.setStatus(2);
                                    DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(otherMember);
                                }
                                continue;
                            }
                            // The row id is gid followed directly by mid, so gid g1 and mid u5
                            // give g1u5. The same member of the same group always maps to the same
                            // id.
                            groupMemberDb.setId(gid + memberBean.getMid());
                            groupMemberDb.setAlias(memberBean.getAlias());
                            groupMemberDb.setGid(gid);
                            groupMemberDb.setMid(memberBean.getMid());
                            groupMemberDb.setStatus(memberBean.getStatus());
                            groupMemberDb.setType(memberBean.getType());
                            groupMemberDb.setJoinTime(memberBean.getJoinTime());
                            groupMemberDb.setAvatar(memberBean.getAvatar());
                            groupMemberDb.setUser_status(memberBean.getUser_status());
                            groupMemberDb.setRemoteExt(memberBean.getRemoteExt());
                            groupMemberDb.setLocalExt(memberBean.getLocalExt());

                            DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(groupMemberDb);
                            remoteMemberList.add(groupMemberDb);
                        }

                        callback.onSuccess(remoteMemberList);

                    }
                });
            } catch (Exception e) {
                callback.onFail(301, "网络异常");
            }
        } else {
            // The local branch ignores page and pageSize and returns every stored member of gid.
            // The empty list created first is replaced by the DAO result.
            groupMembers = new ArrayList<>();
            groupMembers = DBHelper.getInstance(ChatManager.gContext).getImDAO().getGroupMemberList(gid);
            callback.onSuccess(groupMembers);
        }


    }


    /**
     * 获取群公告
     *
     * @param gid
     * @param callback
     */
    public void getGroupNotice(String gid, GetGroupNoticeCallBack callback) {
        JsonObject params = new JsonObject();
        params.addProperty("gid", gid);
        try {
            String s = AESUtil.encrypt(params.toString(), ApiParamSecret);
            JsonObject data = new JsonObject();
            data.addProperty("data", s);
            ImRequestManager.instance().getGroupNotice(token, data, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo resp) {
                    callback.onFail(resp.getCode(), resp.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "网络异常");
                }

                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo resp) {
                    String resultStr = JSON.toJSONString(resp.getResult());
                    JsonObject resultObj = new JsonParser().parse(resultStr).getAsJsonObject();
                    GroupNoticeBean noticeBean = new GroupNoticeBean();
                    // alias, avatar and content must all be present and non-null, and dt must be
                    // present. A missing field throws here, inside the callback and outside the
                    // try above, so onFail is not called for it.
                    noticeBean.setAlias(resultObj.get("alias").getAsString());
                    noticeBean.setAvatar(resultObj.get("avatar").getAsString());
                    noticeBean.setContent(resultObj.get("content").getAsString());
                    noticeBean.setDt(resultObj.get("dt").getAsLong());
                    callback.onSuccess(noticeBean);
                }
            });


        } catch (Exception e) {
            callback.onFail(301, "网络异常");
            e.printStackTrace();
        }
    }


    /**
     * 获取本地最近的消息
     *
     * @param target
     * @param type  0 单聊，其他为群聊
     * @param count
     * @return
     */
    public List<QueryMessageBean> getHistoryMessages(String target, int type, int count) {
        ArrayList<QueryMessageBean> messageBeans = new ArrayList<>();
        long localTime = System.currentTimeMillis();
        List<QueryMessageBean> localData;
        // Type 0 reads single-chat messages and any other value reads group messages. count is
        // passed to the query as given.
        if (type == 0) {
            localData = DBHelper.getInstance(ChatManager.gContext).getImDAO().query20FriendMessage(target, count);
        } else {
            localData = DBHelper.getInstance(ChatManager.gContext).getImDAO().query20GroupMessage(target, count);
        }


        if (localData.size() != 0) {
            for (int i = 0; i < localData.size(); i++) {
                QueryMessageBean item = localData.get(i);
                if (item.getStatus() == 2) {
                    // 超过60秒未收到消息回执,将其修改为失败状态
                    if ((localTime - item.getSendTime()) > 60 * 1000) {
                        item.setStatus(0);
                        MessageDB msg = DBHelper.getInstance(ChatManager.gContext).getImDAO().getMessage(item.getMid());
                        if (msg != null) {
                            msg.setStatus(0);
                            DBHelper.getInstance(ChatManager.gContext).getImDAO().InsertMessage(msg);
                        }
                    }
                }
                messageBeans.add(item);
            }
        }

        return messageBeans;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * 本地剩余消息不足时，远程获取更多历史消息
     *
     * @param target
     * @param messageId
     */
    public void getMoreRemoteMessage(long messageId, String target, int pagesize) {
        // 计算messageId前面的消息总条数
        int leftMsgCount = DBHelper.getInstance(gContext).getImDAO().countLeftMessage(target, messageId);
        // Pulls from the server only when fewer than 41 messages come before messageId locally.
        // For 40, 40 - 21 = 19 is below 20, so a request is sent; for 41 the result is 20 and
        // nothing is sent.
        if ((leftMsgCount - 21) < 20) {
            // 本地剩余消息不足，远程获取之前的消息
            r msg = new r();
            msg.setQos(0);
            JsonObject json = new JsonObject();
            json.addProperty("messageId", messageId);
            json.addProperty("page", 1);
            json.addProperty("target", target);
            json.addProperty("pagesize", pagesize);
            json.addProperty("version", 1);
            // The payload is the UTF-8 bytes of a JSON object with messageId, page fixed at 1,
            // target, pagesize and version fixed at 1. This method returns without waiting for any
            // reply.
            msg.setPayload(json.toString().getBytes(StandardCharsets.UTF_8));
            sendMessage(MqttConstant.pullMoreOldMsg, msg);
        }
    }

    /**
     * 获取指定消息
     *
     * @param target
     * @param messageId
     */
    public QueryMessageBean getMessage(String target, long messageId, int chatType) {
        // chatType 0 means single chat, and any other value queries group messages.
        if (chatType == 0) {
            return DBHelper.getInstance(gContext).getImDAO().queryMessageSingle(messageId, target);
        } else {
            return DBHelper.getInstance(gContext).getImDAO().queryMessageGroup(messageId, target);
        }
    }


    /**
     * 取该消息id之后的消息
     *
     * @param messageId
     * @return QueryMessageBean
     */
    public List<QueryMessageBean> getNewMessages(String target, int type, long messageId, int count) {
        // 取出messageId时间之后的消息
        ArrayList<QueryMessageBean> messageBeans = new ArrayList<>();
        long localTime = System.currentTimeMillis();
        List<QueryMessageBean> data;
        if (type == 0) {
            data = DBHelper.getInstance(ChatManager.gContext).getImDAO().queryNewFriendMessage(target, messageId, count);
        } else {
            data = DBHelper.getInstance(ChatManager.gContext).getImDAO().queryNewGroupMessage(target, messageId, count);
        }


        if (data.size() != 0) {
            for (int i = 0; i < data.size(); i++) {
                QueryMessageBean item = data.get(i);
                if (item.getStatus() == 2) {
                    // 超过60秒未收到消息回执,将其修改为失败状态
                    if ((localTime - item.getSendTime()) > 60 * 1000) {
                        item.setStatus(0);
                        MessageDB msg = DBHelper.getInstance(ChatManager.gContext).getImDAO().getMessage(item.getMid());
                        msg.setStatus(0);
                        DBHelper.getInstance(ChatManager.gContext).getImDAO().InsertMessage(msg);
                    }
                }
                messageBeans.add(item);
            }
        }

        return messageBeans;
    }

    /**
     * 取该消息Id之前的消息
     *
     * @param messsageId 以此ID上面
     * @param count
     * @return
     */
    public List<QueryMessageBean> getOldMessages(String target, int type, long messsageId, int count) {
        // 取出messageId时间之前的消息
        ArrayList<QueryMessageBean> messageBeans = new ArrayList<>();
        long localTime = System.currentTimeMillis();
        List<QueryMessageBean> localData;
        if (type == 0) {
            localData = DBHelper.getInstance(ChatManager.gContext).getImDAO().queryOldFriendMessage(target, messsageId, count);
        } else {
            localData = DBHelper.getInstance(ChatManager.gContext).getImDAO().queryOldGroupMessage(target, messsageId, count);
        }


        if (localData.size() != 0) {
            for (int i = 0; i < localData.size(); i++) {
                QueryMessageBean item = localData.get(i);
                if (item.getStatus() == 2) {
                    // 超过60秒未收到消息回执,将其修改为失败状态
                    if ((localTime - item.getSendTime()) > 60 * 1000) {
                        item.setStatus(0);
                        MessageDB msg = DBHelper.getInstance(ChatManager.gContext).getImDAO().getMessage(item.getMid());
                        msg.setStatus(0);
                        DBHelper.getInstance(ChatManager.gContext).getImDAO().InsertMessage(msg);
                    }
                }
                messageBeans.add(item);
            }
        }

        // 本地剩余消息不足时从远程拉取更早的消息
        getMoreRemoteMessage(messsageId, target, 60);

        return messageBeans;
    }


    /**
     * 获取朋友信息
     *
     * @param uid
     */
    public void getRemoteFriendInfo(String uid, GetFriendInfoCallBack callback) {

        JsonObject params = new JsonObject();
        params.addProperty("friend_uid", uid);
        try {
            String s = AESUtil.encrypt(params.toString(), ApiParamSecret);

            JsonObject data = new JsonObject();
            data.addProperty("data", s);

            ImRequestManager.instance().getFriendInfo(token, data, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo resp) {

                    String resultStr = JSON.toJSONString(resp.getResult());
                    JsonObject resultObj = new JsonParser().parse(resultStr).getAsJsonObject();

                    FriendBean friendBean = gson.fromJson(resultObj, FriendBean.class);

                    // 保存朋友信息到本地
                    DBHelper.getInstance(ChatManager.gContext).getImDAO().insertFriend(friendBean);
                    callback.onSuccess(friendBean);
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo resp) {
                    callback.onFail(resp.getCode(), resp.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "网络异常");
                }
            });


        } catch (Exception e) {
            callback.onFail(301, "网络异常");
            throw new RuntimeException(e);
        }
    }


    /**
     * 获取本地好友信息
     *
     * @param uid
     * @return
     */
    public FriendBean getLocalFriendInfo(String uid) {
        return DBHelper.getInstance(ChatManager.gContext).getImDAO().getFriendByUid(uid);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Handler getWorkHandler() {
        return workHandler;
    }


    /**
     * 踢人
     *
     * @param gid
     * @param removeMemberList
     * @param callback
     */
    public void kickoffMember(String gid, List<GroupMemberDb> removeMemberList, GeneralCallback callback) {
        // An empty list fails with 100006 before any request is built.
        if (removeMemberList.size() < 1) {
            callback.onFail(100006, "请至少选择1人");
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("gid", gid);
        JsonArray mids = new JsonArray();
        for (int i = 0; i < removeMemberList.size(); i++) {
            mids.add(removeMemberList.get(i).getMid());
        }
        params.add("mids", mids);

        try {
            String s = AESUtil.encrypt(params.toString(), ApiParamSecret);
            JsonObject data = new JsonObject();
            data.addProperty("data", s);

            ImRequestManager.instance().kickoffMember(token, data, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo resp) {
                    callback.onFail(resp.getCode(), resp.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "网络异常");
                }

                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo resp) {

                    // Local rows are set to status 2 on a separate thread, and onSuccess is called
                    // without waiting for it. A caller reading the database right away may still
                    // see the old status.
                    new Thread() {
                        @Override
                        public void run() {
                            for (int i = 0; i < removeMemberList.size(); i++) {
                                DBHelper.getInstance(gContext).getImDAO().setGroupMemberStatus(gid, removeMemberList.get(i).getMid(), 2);
                            }
                        }
                    }.start();
                    callback.onSuccess();
                }
            });

        } catch (Exception e) {
            callback.onFail(301, "网络异常");
        }
    }


    /**
     * 通过管理员加入群，成功后将本地群的 join_type 设为2
     *
     * @param gid
     * @param callback
     */
    public void joinByAdmin(String gid, GeneralCallback callback) {
        JsonObject params = new JsonObject();
        params.addProperty("gid", gid);
        try {
            String s = AESUtil.encrypt(params.toString(), ApiParamSecret);
            JsonObject data = new JsonObject();
            data.addProperty("data", s);

            ImRequestManager.instance().joinByAdmin(token, data, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo resp) {
                    callback.onFail(resp.getCode(), resp.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "网络异常");
                }

                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo resp) {
                    // 更新本地群信息
                    GroupDB groupDB = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(gid);
                    groupDB.setJoin_type(2);
                    DBHelper.getInstance(gContext).getImDAO().UpdateGroupInfo(groupDB);

                    callback.onSuccess();
                }
            });


        } catch (Exception e) {
            callback.onFail(301, "网络异常");

            e.printStackTrace();
        }
    }

    /**
     * 获取自己在某群的角色
     *
     * @param gid
     */
    public void getMyRoleInGroup(String gid, GetGroupMemberInfoCallBack callback) {
        // Reads the local database only. The callback receives whatever row is stored for the
        // current userId, which may be null.
        callback.onSuccess(DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(gid, getUserId()));
    }


    /**
     * 更新会话扩展字段
     *
     * @param target
     * @param localExt
     * @param isMobile 是否更新到服务器
     */
    public void modifyConvExtra(String target, String localExt, boolean isMobile, GetConversationCallBack callBack) {
        // The conversation is read before any request. If it is absent, both modes fail with 301
        // and nothing is sent.
        ConversationBean conv = DBHelper.getInstance(gContext).getImDAO().getConv(target);
        if (isMobile) {
            if (conv != null) {

                JsonObject params = new JsonObject();
                params.addProperty("target", target);
                params.addProperty("localExt", localExt);
                try {
                    String s = AESUtil.encrypt(params.toString(), ApiParamSecret);
                    JsonObject data = new JsonObject();
                    data.addProperty("data", s);

                    ImRequestManager.instance().modifyConvExtra(token, data, new ImNetCallback<EncryptResponseVo>() {
                        @Override
                        public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo resp) {
                            conv.setLocalExt(localExt);

                            // The database write is queued on workHandler, but callBack gets the
                            // updated object right away, before the write has run.
                            workHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DBHelper.getInstance(gContext).getImDAO().insertConv(conv);
                                }
                            });

                            callBack.onSuccess(conv);
                        }

                        @Override
                        public void onError(Call<EncryptResponseVo> call, BaseResponseVo resp) {
                            callBack.onFail(resp.getCode(), resp.getMessage());
                        }

                        @Override
                        public void onFailure(Call<?> call, Throwable t) {
                            callBack.onFail(301, "网络异常");
                        }
                    });

                } catch (Exception e) {
                    callBack.onFail(301, "网络异常");
                    e.printStackTrace();
                }
            } else {
                callBack.onFail(301, "会话不存在");
            }
        } else {
            if (conv != null) {
                conv.setLocalExt(localExt);
                // Local-only mode: no request is sent. The write is queued on workHandler, and
                // callBack is called before the write runs.
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DBHelper.getInstance(gContext).getImDAO().insertConv(conv);
                    }
                });
                callBack.onSuccess(conv);
            } else {
                callBack.onFail(301, "会话不存在");
            }
        }

    }

    /**
     * 更新好友扩展字段
     *
     * @param uid
     * @param localExt
     * @param isMobile 是否更新到服务器
     */
    public void modifyFriendExtra(String uid, String localExt, boolean isMobile, GetFriendInfoCallBack callBack) {
        if (isMobile) {
            JsonObject params = new JsonObject();
            params.addProperty("friend_uid", uid);
            params.addProperty("localExt", localExt);
            try {
                String s = AESUtil.encrypt(params.toString(), ApiParamSecret);
                JsonObject data = new JsonObject();
                data.addProperty("data", s);

                // The server is updated first. The local row changes only after the server accepts
                // the update; onError or onFailure leave the stored localExt untouched.
                ImRequestManager.instance().modifyFriendExtra(token, data, new ImNetCallback<EncryptResponseVo>() {
                    @Override
                    public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo resp) {
                        FriendBean friendByUid = DBHelper.getInstance(gContext).getImDAO().getFriendByUid(uid);
                        friendByUid.setLocalExt(localExt);

                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DBHelper.getInstance(gContext).getImDAO().insertFriend(friendByUid);
                            }
                        });
                        callBack.onSuccess(friendByUid);
                    }

                    @Override
                    public void onError(Call<EncryptResponseVo> call, BaseResponseVo resp) {
                        callBack.onFail(resp.getCode(), resp.getMessage());
                    }

                    @Override
                    public void onFailure(Call<?> call, Throwable t) {
                        callBack.onFail(301, "网络异常");
                    }
                });

            } catch (Exception e) {
                callBack.onFail(301, "网络异常");
                e.printStackTrace();
            }
        } else {
            // Without isMobile only the local row changes, and no request is sent.
            FriendBean friendBean = DBHelper.getInstance(gContext).getImDAO().getFriendByUid(uid);
            friendBean.setLocalExt(localExt);
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    DBHelper.getInstance(gContext).getImDAO().insertFriend(friendBean);
                }
            });

            callBack.onSuccess(friendBean);
        }
    }


    /**
     * 获取自己是否在群内
     *
     * @return
     */
    public boolean isMeInGroup(String gid) {
        // Decided only by whether a local row exists for gid and the current userId. No server
        // call is made.
        GroupMemberDb meInGroup = DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(gid, getUserId());
        if (meInGroup == null) {
            return false;
        } else {
            return true;
        }
    }
}
