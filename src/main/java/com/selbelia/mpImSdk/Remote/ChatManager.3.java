package com.selbelia.mpImSdk.Remote;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.DataBase.ImDAO;
import com.selbelia.mpImSdk.ImNet.ImNetCallback;
import com.selbelia.mpImSdk.ImNet.ImRequestManager;
import com.selbelia.mpImSdk.ImNet.entity.BaseResponseVo;
import com.selbelia.mpImSdk.ImNet.entity.EncryptResponseVo;
import com.selbelia.mpImSdk.Mqtt.Core.MqttAndroidClient;
import com.selbelia.mpImSdk.Utils.AESUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * ChatSDK开发入口
 **/
public class ChatManager {
    /**
     * Static, so every instance shares this context. All database access in this class goes
     * through DBHelper.getInstance with it.
     */
    private static Context gContext;
    private ScheduledExecutorService reconnectPool;
    public MqttAndroidClient mqttAndroidClient;
    private Handler workHandler;
    public IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            //连接成功回调
            Log.e("AAA ----", "onSuccess");
            try {
                // Subscribe to the topic named by the user's own id at QoS 0 (at most once
                // delivery). This runs on every successful connect, so each new connection
                // subscribes again.
                mqttAndroidClient.subscribe(userId, 0, null);//订阅自己身份, 在监听中拿到数据
                // The reconnect task is stopped only after the subscribe call returns without an
                // exception. If subscribe throws, any reconnect pool keeps running.
                closeReconnectTask();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable e) {
            //连接失败回调
            Log.e("AAA ----", "onFailure" + e.toString());
        }
    };
    MqttConnectOptions mqttConnectOptions;
    private String userId;
    private String token;
    private String ApiParamSecret;

    /**
     * 关闭群搜索
     */
    public void closeGroupScan(String gid, GeneralCallback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid", gid);
        String encrype;
        try {
            // Every request follows the same shape: the plain JSON payload is encrypted with
            // ApiParamSecret, wrapped as {"data": <ciphertext>} and sent with the token. An
            // exception here is reported as 301, the same code used for a network failure.
            encrype = AESUtil.encrypt(jsonObject.toString(), ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data", encrype);
            ImRequestManager.instance().closeGroupScan(token, jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    // The local scan flag is cleared only after the server accepts the change, so
                    // a failed request leaves the stored group unchanged.
                    GroupDB groupDB = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(gid);
                    groupDB.setScan(0);
                    DBHelper.getInstance(gContext).getImDAO().UpdateGroupInfo(groupDB);
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo error) {
                    callback.onFail(error.getCode(), error.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    // 301 is the single code this class uses for network failures and for local
                    // errors alike.
                    callback.onFail(301, "网络异常");
                }
            });
        } catch (Exception e) {
            callback.onFail(301, "网络异常");
            e.printStackTrace();
        }

    }

    /**
     * 关闭重连
     */
    public synchronized void closeReconnectTask() {
        // shutdownNow interrupts a running reconnect task and drops queued ones. Setting the field
        // to null makes a second call do nothing. The method is synchronized so concurrent callers
        // cannot both act on the same pool.
        if (reconnectPool != null) {
            reconnectPool.shutdownNow();
            reconnectPool = null;
        }
    }

    /**
     * 连接
     */
    public void connect(String token) {
        // Uses the shared listener, which subscribes to the user's topic and stops reconnecting
        // once the connection succeeds.
        connect(token, iMqttActionListener);
    }

    /**
     * 创建群
     */
    public void createGroup(List<FriendBean> friendList, CreateGroupCallBack callback) {
        // With fewer than two members the call fails locally with 900001 and no request is sent.
        if (friendList.size() < 2) {
            callback.onFail(900001, "请至少选择2个联系人");
        } else {
            JsonObject jsonObject = new JsonObject();
            JsonArray members = new JsonArray();
            for (int i = 0; i < friendList.size(); i++) {
                JsonObject jsonObject1 = new JsonObject();
                jsonObject1.addProperty("mid", friendList.get(i).getFriend_uid());
                jsonObject1.addProperty("alias", friendList.get(i).getDisplay_name());
                members.add(jsonObject1);
            }
            // The default group name joins the first two display names with a comma; Ann and Bob
            // give "Ann,Bob". Later members never appear in the name, however many are chosen.
            jsonObject.addProperty("name", friendList.get(0).getDisplay_name() + "," + friendList.get(1).getDisplay_name());
            jsonObject.add("members", members);
            Log.e("json", jsonObject.toString());
            String encrype;
            try {
                encrype = AESUtil.encrypt(jsonObject.toString(), ApiParamSecret);
                JsonObject jsonObject1 = new JsonObject();
                jsonObject1.addProperty("data", encrype);
                ImRequestManager.instance().createGroup(token, jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                    @Override
                    public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {

                        // The result is serialized back to a string and parsed with org.json.
                        // getString and getInt throw JSONException when a key is missing or has
                        // the wrong type, and that is reported to the caller as 301.
                        String str = JSON.toJSONString(response.getResult());//字符串转json字符串
                        JSONObject groupcreat;
                        try {
                            groupcreat = new JSONObject(str);
                            GroupDB groupDB = new GroupDB();
                            groupDB.setGroup_id(groupcreat.getString("gid"));
                            groupDB.setCreate_dt(System.currentTimeMillis());
                            groupDB.setHistory_message(groupcreat.getInt("history_message"));
                            groupDB.setJoin_type(groupcreat.getInt("join_type"));
                            groupDB.setMember_count(groupcreat.getInt("member_count"));
                            groupDB.setMute(groupcreat.getInt("mute"));
                            groupDB.setName(groupcreat.getString("name"));
                            groupDB.setOwner(groupcreat.getString("owner"));
                            groupDB.setPortrait(groupcreat.getString("portrait"));
                            groupDB.setScan(groupcreat.getInt("scan"));
                            groupDB.setApprove(groupcreat.getInt("approve"));
                            groupDB.setMember_total(groupcreat.getInt("member_total"));
                            groupDB.setLocalExt(groupcreat.getString("localExt"));
                            groupDB.setRemoteExt(groupcreat.getString("remoteExt"));

                            // The creator's member row takes its alias and avatar from the current
                            // user's own entry in the friend table.
                            FriendBean find = DBHelper.getInstance(gContext).getImDAO().getFriendByUid(userId);
                            GroupMemberDb groupMemberBean = new GroupMemberDb();
                            // The member row id is the gid followed directly by the user id, so
                            // gid "g1" and user "u9" give "g1u9". Type 2 and status 0 are fixed
                            // for the creator.
                            groupMemberBean.setId(groupcreat.getString("gid") + userId);
                            groupMemberBean.setAlias(find.getAlias());
                            groupMemberBean.setGid(groupcreat.getString("gid"));
                            groupMemberBean.setMid(userId);
                            groupMemberBean.setStatus(0);
                            groupMemberBean.setType(2);
                            groupMemberBean.setJoinTime(System.currentTimeMillis());
                            groupMemberBean.setAvatar(find.getAvatar());
                            groupMemberBean.setUser_status(0);
                            groupMemberBean.setRemoteExt("");
                            groupMemberBean.setLocalExt("");
                            DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(groupMemberBean);
                            callback.onSuccess(groupDB);
                        } catch (JSONException e) {
                            callback.onFail(301, "网络异常");
                        }
                    }

                    @Override
                    public void onError(Call<EncryptResponseVo> call, BaseResponseVo error) {
                        callback.onFail(error.getCode(), error.getMessage());
                    }

                    @Override
                    public void onFailure(Call<?> call, Throwable t) {
                        callback.onFail(301, "网络异常");
                    }
                });
            } catch (Exception e) {
                // If encryption or request setup throws, only the stack trace is printed and the
                // callback receives no result.
                e.printStackTrace();
            }


        }
    }


    /**
     * 创建群
     */
    public void customCreateGroup(List<String> list, String group_name, String group_portrait, CreateGroupCallBack callback) {
        if (list.size() < 2) {
            callback.onFail(900001, "请至少选择2个联系人");
        } else {
            JsonObject jsonObject = new JsonObject();
            JsonArray members = new JsonArray();
            for (int i = 0; i < list.size(); i++) {
                JsonObject jsonObject1 = new JsonObject();
                jsonObject1.addProperty("mid", list.get(i));
                members.add(jsonObject1);
            }
            jsonObject.addProperty("name", group_name);
            jsonObject.addProperty("portrait", group_portrait);
            jsonObject.add("members", members);
            Log.e("json", jsonObject.toString());
            String encrype;
            try {
                encrype = AESUtil.encrypt(jsonObject.toString(), ApiParamSecret);
                JsonObject jsonObject1 = new JsonObject();
                jsonObject1.addProperty("data", encrype);
                ImRequestManager.instance().createGroup(token, jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                    @Override
                    public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {

                        String str = JSON.toJSONString(response.getResult());//字符串转json字符串
                        JSONObject groupcreat;
                        try {
                            groupcreat = new JSONObject(str);
                            GroupDB groupDB = new GroupDB();
                            groupDB.setGroup_id(groupcreat.getString("gid"));
                            groupDB.setCreate_dt(System.currentTimeMillis());
                            groupDB.setHistory_message(groupcreat.getInt("history_message"));
                            groupDB.setJoin_type(groupcreat.getInt("join_type"));
                            groupDB.setMember_count(groupcreat.getInt("member_count"));
                            groupDB.setMute(groupcreat.getInt("mute"));
                            groupDB.setName(groupcreat.getString("name"));
                            groupDB.setOwner(groupcreat.getString("owner"));
                            groupDB.setPortrait(groupcreat.getString("portrait"));
                            groupDB.setScan(groupcreat.getInt("scan"));
                            groupDB.setApprove(groupcreat.getInt("approve"));
                            groupDB.setMember_total(groupcreat.getInt("member_total"));
                            groupDB.setLocalExt(groupcreat.getString("localExt"));
                            groupDB.setRemoteExt(groupcreat.getString("remoteExt"));

                            // The group row is written before the creator's member row, so the
                            // member row always refers to a stored group.
                            DBHelper.getInstance(gContext).getImDAO().InsertGroup(groupDB);

                            FriendBean find = DBHelper.getInstance(gContext).getImDAO().getFriendByUid(userId);
                            GroupMemberDb groupMemberBean = new GroupMemberDb();
                            groupMemberBean.setId(groupcreat.getString("gid") + userId);
                            groupMemberBean.setAlias(find.getAlias());
                            groupMemberBean.setGid(groupcreat.getString("gid"));
                            groupMemberBean.setMid(userId);
                            groupMemberBean.setStatus(0);
                            groupMemberBean.setType(2);
                            groupMemberBean.setJoinTime(System.currentTimeMillis());
                            groupMemberBean.setAvatar(find.getAvatar());
                            groupMemberBean.setUser_status(0);
                            groupMemberBean.setRemoteExt("");
                            groupMemberBean.setLocalExt("");
                            DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(groupMemberBean);
                            callback.onSuccess(groupDB);
                        } catch (JSONException e) {
                            callback.onFail(301, "网络异常");
                        }
                    }

                    @Override
                    public void onError(Call<EncryptResponseVo> call, BaseResponseVo error) {
                        callback.onFail(error.getCode(), error.getMessage());
                    }

                    @Override
                    public void onFailure(Call<?> call, Throwable t) {
                        callback.onFail(301, "网络异常");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * 删除所有会话
     */
    public void deleteAllConv() {
        // Posted to workHandler so the delete runs on that handler's thread, in posting order with
        // other tasks sent to the same handler.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                DBHelper.getInstance(gContext).getImDAO().deleteAllConv();
            }
        });

    }

    /**
     * 删除所有消息
     */
    public void deleteAllMessage() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                DBHelper.getInstance(gContext).getImDAO().deleteAllMessage();
            }
        });
    }

    /**
     * 删除会话消息
     */
    public void deleteConvMessage(String conv_Id) {
        // This runs on its own new thread rather than workHandler, so it has no ordering with
        // tasks posted there. The conversation row is kept: its preview text, unread count and
        // mention flag are reset and written back through insertConv.
        new Thread() {
            @Override
            public void run() {
                super.run();
                DBHelper.getInstance(gContext).getImDAO().deleteConvMessage(conv_Id);
                ConversationBean conversation = DBHelper.getInstance(gContext).getImDAO().getConv(conv_Id);
                conversation.setPushContent("");
                conversation.setUnreadCount(0);
                conversation.setIsMentioned(0);
                DBHelper.getInstance(gContext).getImDAO().insertConv(conversation);
            }
        }.start();
    }

    /**
     * 删除联系人
     */
    public void deleteFriend(String friend_id, GeneralCallback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("friend_uid", friend_id);
        String encrype;
        try {
            encrype = AESUtil.encrypt(jsonObject.toString(), ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data", encrype);
            ImRequestManager.instance().deleteFriend(token, jsonObject1, new ImNetCallback<EncryptResponseVo>() {

                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    // Local cleanup runs on a separate thread while callback.onSuccess is called
                    // at once. The caller can therefore be told of success before the friend,
                    // messages and conversation are gone locally.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ImDAO dao = DBHelper.getInstance(gContext).getImDAO();
                            FriendBean friendBeans = dao.getFriend(friend_id).get(0);
                            dao.deleteFriend(friendBeans);
                            ConversationBean conversation = dao.getConv(friend_id);
                            // Messages are deleted by conversation id even when no conversation
                            // row exists. The conversation row itself is deleted only if found.
                            dao.deleteConvMessage(friend_id);
                            if (conversation != null) {
                                dao.deleteConv(conversation);
                            }
                        }
                    }).start();
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo error) {
                    // Error code 400007 is handled exactly like success: the same local cleanup
                    // runs and the caller gets onSuccess.
                    if (error.getCode() == 400007) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ImDAO dao = DBHelper.getInstance(gContext).getImDAO();
                                FriendBean friendBeans = dao.getFriend(friend_id).get(0);
                                dao.deleteFriend(friendBeans);
                                ConversationBean conversation = dao.getConv(friend_id);
                                dao.deleteConvMessage(friend_id);
                                if (conversation != null) {
                                    dao.deleteConv(conversation);
                                }
                            }
                        }).start();
                        callback.onSuccess();
                    } else {
                        callback.onFail(error.getCode(), error.getMessage());
                    }

                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "网络异常");
                }
            });
        } catch (Exception e) {
            callback.onFail(301, "网络异常");
            e.printStackTrace();
        }

    }

    /**
     * 删除好友申请
     */
    public void deleteFriendRequest(String request_id, GeneralCallback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("request_id", request_id);
        String encrype;
        try {
            encrype = AESUtil.encrypt(jsonObject.toString(), ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data", encrype);
            ImRequestManager.instance().deletFriendRequest(token, jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo error) {
                    callback.onFail(error.getCode(), error.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "网络异常");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除群请求
     */
    public void deleteGropRequest(String id, GeneralCallback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        String encrype;
        try {
            encrype = AESUtil.encrypt(jsonObject.toString(), ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data", encrype);
            ImRequestManager.instance().deletGroupRequest(token, jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo error) {
                    callback.onFail(error.getCode(), error.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "网络异常");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据mid删除消息
     */
    public void deleteMessage(long mid) {
        // This runs synchronously on the calling thread. After the message row is removed, the
        // conversation preview is rebuilt from what remains.
        MessageDB delteMessage = DBHelper.getInstance(gContext).getImDAO().getMessage(mid);
        if (delteMessage == null) {
            return;
        } else {
            DBHelper.getInstance(gContext).getImDAO().deleteMessage(delteMessage);
            String conv_Id = delteMessage.getConvId();
            int chat_type = delteMessage.getType();
            ConversationBean ConversationBean = DBHelper.getInstance(gContext).getImDAO().getConv(conv_Id);
            List<QueryMessageBean> MessageList = new ArrayList<QueryMessageBean>();
            // Chat type 0 selects the single-chat query; every other value uses the group query.
            if (chat_type == 0) {
                MessageList = DBHelper.getInstance(gContext).getImDAO().query20FriendMessage(conv_Id, 1);
            } else {
                MessageList = DBHelper.getInstance(gContext).getImDAO().query20GroupMessage(conv_Id, 1);
            }
            // When no conversation exists, the message stays deleted and nothing else is updated.
            if (ConversationBean == null) {
                return;
            }
            // Only a result of exactly one message is used as the new preview. Any other size
            // resets the preview to content type 1, empty text and last mid 0.
            if (MessageList.size() == 1) {
                QueryMessageBean message = MessageList.get(0);
                ConversationBean.setContentType(message.getContent_type());
                ConversationBean.setPushContent(message.getContent());
                ConversationBean.setLastMid(message.getMid());
                DBHelper.getInstance(gContext).getImDAO().insertConv(ConversationBean);
            } else {
                ConversationBean.setContentType(1);
                ConversationBean.setPushContent("");
                ConversationBean.setLastMid(0L);
                DBHelper.getInstance(gContext).getImDAO().insertConv(ConversationBean);
            }

        }
    }

    public void disconnect() {
        closeMQTT();
    }

    /**
     * Synchronized, and skipped when already connected, so overlapping calls do not start a second
     * connect. The outcome arrives later through the listener, not as a return value.
     */
    public synchronized void doClientConnection(IMqttActionListener listener) {
        if (!mqttAndroidClient.isConnected()) {
            try {
                mqttAndroidClient.connect(mqttConnectOptions, null, listener);
                mqttAndroidClient.getClientId();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    public String getApiParamSecret() {
        return ApiParamSecret;
    }

    public Context getApplicationContext() {
        return gContext;
    }

    /**
     * 消息上下文
     */
    public List<QueryMessageBean> getAroundMessageHistory(String conv_id, long mid, int chat_type, int type) {
        List<QueryMessageBean> MessageList = new ArrayList<QueryMessageBean>();
        // The current time is read once, so every message in the list is aged against the same
        // instant.
        long send_time = System.currentTimeMillis();
        List<QueryMessageBean> list = null;
        if (chat_type == 0) {
            list = DBHelper.getInstance(gContext).getImDAO().queryAroundMessageSingle(mid, conv_id, type);
        } else {
            list = DBHelper.getInstance(gContext).getImDAO().queryAroundMessageGroup(mid, conv_id, type);
        }
        if (list.size() != 0) {
            for (int i = 0; i < list.size(); ++i) {
                QueryMessageBean mess_db = list.get(i);
                // 发送中超过一分钟的消息标记为失败
                if (mess_db.getStatus() == 2
                        && (send_time - mess_db.getSendTime() > 60 * 1000)) {
                    // The status is changed both in the returned bean and in the stored row, so
                    // later reads agree. The comparison is strictly greater than 60,000 ms: a
                    // message sent at t is marked 0 at t+60,001 but not at t+60,000.
                    mess_db.setStatus(0);
                    MessageDB messDB = DBHelper.getInstance(gContext).getImDAO()
                            .getMessage(mess_db.getMid());
                    messDB.setStatus(0);
                    DBHelper.getInstance(gContext).getImDAO().InsertMessage(messDB);
                }
                MessageList.add(mess_db);
            }
        }
        // This is a new list; it is empty when the query finds no rows.
        return MessageList;
    }

    /**
     * 黑名单列表
     */
    public void getBlackList(GetFriendListCallBack callback) {
        JsonObject jsonObject = new JsonObject();
        // The endpoint takes no parameters. A placeholder field is sent so the body still has the
        // usual encrypted {"data": ...} form.
        jsonObject.addProperty("param", "本接口无参数，就是想看明文结果");
        String ss;
        try {
            ss = AESUtil.encrypt(jsonObject.toString(), ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data", ss);
            ImRequestManager.instance().getBlackList(token, jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo error) {
                    callback.onFail(error.getCode(), error.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "网络异常");
                }

                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    String str = JSON.toJSONString(response.getResult());
                    JsonElement jsonElement = new JsonParser().parse(str);
                    // The result must be an object holding a "list" array. Each element is mapped
                    // to FriendBean by Gson using the bean's field names.
                    JsonArray jsonArray = jsonElement.getAsJsonObject().getAsJsonArray("list");
                    ArrayList<FriendBean> friendBeanList = new ArrayList<>();
                    for (JsonElement friendjs : jsonArray) {
                        FriendBean friendBean = new Gson().fromJson(friendjs, FriendBean.class);
                        friendBeanList.add(friendBean);
                    }
                    callback.onSuccess(friendBeanList);

                }
            });
        } catch (Exception e) {
            // This catch covers only the synchronous part: encryption and enqueueing the request.
            // Exceptions thrown later inside the callbacks do not reach it.
            callback.onFail(301, "网络异常");
            e.printStackTrace();
        }

    }

}
