package com.selbelia.mpImSdk.Remote;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.Bean.DemoMessage;
import com.selbelia.mpImSdk.Bean.MRMCBean;
import com.selbelia.mpImSdk.Bean.MemberBean;
import com.selbelia.mpImSdk.Bean.SilentNotificationBean;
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
import com.selbelia.mpImSdk.Mqtt.Core.MqttAndroidClient;
import com.selbelia.mpImSdk.Mqtt.InterFace.ConnectionStatusListener;
import com.selbelia.mpImSdk.Mqtt.SnowflakeIdWorker;
import com.selbelia.mpImSdk.Utils.AESUtil;
import com.selbelia.mpImSdk.Utils.SystemUtils;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.c;
import org.eclipse.paho.client.mqttv3.f_2;
import org.eclipse.paho.client.mqttv3.m;
import org.eclipse.paho.client.mqttv3.p;
import org.eclipse.paho.client.mqttv3.r;

import retrofit2.Call;

/**
 * Owns the MQTT connection for one signed-in user. It turns each incoming topic into database
 * writes and listener callbacks, and answers with follow-up requests on other topics. Handlers run
 * on workHandler or on short-lived threads.
 */
public class ChatManager {
    static final String TAG;
    private static Context gContext;

    private String token;
    private String userId;
    private Handler workHandler;
    /**
     * Combined with the suffix carried in the user token, this forms the AES key that decrypts the
     * token.
     */
    private String TokenSecretPrefix;
    /**
     * AES key for the encrypted "data" parameter of HTTP requests such as getGroupInfo.
     */
    private String ApiParamSecret;
    /**
     * Server URI given to the MQTT client on each connect.
     */
    public String MqttADDRESS;


    public MqttAndroidClient mqttAndroidClient;
    p mqttConnectOptions;
    /**
     * Shared by the background threads of several handlers; Gson instances can be used from
     * several threads at once.
     */
    Gson gson = new Gson();
    List<ConnectionStatusListener> connectionStatusListenerList = new ArrayList<>();
    /**
     * A copy-on-write list, so listeners can be added or removed while a delayed receive callback
     * is iterating. The other listener lists are plain ArrayLists: changing one while it is being
     * iterated throws ConcurrentModificationException.
     */
    public List<OnReceiveMessageListener> onReceiveMessageListeners = new CopyOnWriteArrayList<>();
    List<OnRecallMessageListener> onRecallMessageListeners = new ArrayList<>();
    List<OnFriendRequestReceiveListener> onFriendRequestReceiveListeners = new ArrayList<>();
    private List<OffLineMsgSyncListener>  offLineMsgSyncListeners = new ArrayList<>();
    List<OnSilentNotificationReceiveListener> onSilentNotificationReceiveListeners = new ArrayList<>();
    List<OffLineSilentNotificationListener> offLineSilentNotificationListeners = new ArrayList<>();
    List<OfflineMsgReceiveListener> offlineMsgReceiveListeners = new ArrayList<>();
    /**
     * Push channel code sent in the device info; 0 means none has been chosen.
     */
    private int pushType = 0;
    /**
     * Builds a fresh client from an encoded user token and connects. The token is Base64 text that
     * decodes to "cipher|keySuffix". The cipher is decrypted with TokenSecretPrefix + keySuffix,
     * and the plaintext splits on '|' into password, user name and client id, in that order. The
     * token therefore has to decode to at least two '|'-separated parts, and its plaintext to at
     * least three.
     */
    private void connect(String userToken, c callback) {

        // The pipe is escaped because split() takes a regular expression, where a bare | is
        // alternation. The bytes are turned into text with the platform default charset.
        String[] serializedInfoStr = new String(Base64.decode(userToken,Base64.DEFAULT)).split("\\|");

        String[] deserializedInfoStr = new String[5];
        try {
            deserializedInfoStr =AESUtil.decrypt(serializedInfoStr[0],ChatManager.this.TokenSecretPrefix+serializedInfoStr[1]).split("\\|");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The indexes follow the decrypted layout: 0 is the password, 1 is the user name (later
        // also userId and the database name), 2 is the MQTT client id.
        final String finalClientId = deserializedInfoStr[2];
        final String password = deserializedInfoStr[0];
        final String userName = deserializedInfoStr[1];

        // Device info sent with the connection: package name, device model and, once chosen, the
        // push channel code.
        String appName = gContext.getPackageName();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appName",appName);
        jsonObject.addProperty("deviceName", Build.MODEL);
        // Maps the phone's ROM to the push channel code the server expects. An unlisted ROM gets 6
        // when isGmsAvailable() is true and 4 otherwise, the same code MIUI uses.
        switch (SystemUtils.getSystemRom()){
            case "sys_oppo":
                pushType = 3;
                break;
            case "sys_emui":
                pushType = 2;
                break;
            case "sys_miui":
                pushType = 4;
                break;
            case "sys_vivo":
                pushType = 5;
                break;
            case "sys_magic":
                pushType = 7;
                break;
            default:
                pushType = isGmsAvailable() ? 6 : 4;
        }
        if (pushType != 0){
            jsonObject.addProperty("pushType",pushType);
        }
        r payloadMessage = new r();
        payloadMessage.setPayload(jsonObject.toString().getBytes());
        mqttConnectOptions = new p();
        mqttConnectOptions.b(true);
        mqttConnectOptions.a(userName);
        mqttConnectOptions.a( password.toCharArray());
        mqttConnectOptions.a(10);
        mqttConnectOptions.b(60);
        // The same device-info JSON bytes also go in here, so changes to its fields apply to both
        // uses.
        mqttConnectOptions.a("DI",jsonObject.toString().getBytes(),0,false);
        // The per-user database is opened before the client exists, so every handler already works
        // against this user's data.
        DBHelper.getInstance(gContext).connectDatabase(userName);

        // The client id comes from the decrypted token. Each call builds a new client and replaces
        // the field.
        mqttAndroidClient = new MqttAndroidClient(gContext, MqttADDRESS, finalClientId);

        mqttAndroidClient.setCallback(new m() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                Log.e("mqtt", "connect to " + serverURI);
                ChatManager.this.userId = userName;
                ChatManager.this.token = userToken;
                // Posted to workHandler with a 1 s delay, so every reconnect fetches the user's
                // own info and the offline messages again.
                workHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The outcome of updateMyInfo is not used here; both callbacks are empty.
                        ChatManager.this.updateMyInfo(new GetFriendInfoCallBack() {

                            @Override
                            public void onSuccess(FriendBean mFriendBean) {

                            }


                            @Override
                            public void onFail(int errCode, String errMsg) {

                            }
                        });
                        ChatManager.this.getOfflineMessage();

                    }
                }, 1000);

            }

            @Override
            public void connectionLost(Throwable cause) {
                // A reconnect is started only when a cause is supplied; a null cause leaves the
                // client as it is.
                if (cause != null) {
                    ChatManager.this.startReconnectTask();
                }
            }

            @Override
            public void messageArrived(String topic, r message) throws Exception {
                Log.e("helperMR", "topic:" + topic + ",message:" + new String(message.getPayload()));
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // New-message notice. The conversation row's unread count, mention flag
                        // and preview are updated, then the latest messages of that conversation
                        // are pulled. parsedMessage[0] is the JSON body; unlike most branches, the
                        // "success" status in parsedMessage[2] is not checked here.
                        if (topic.equals(MqttConstant.msgArrive)) {
                            String payload = new String(message.getPayload());
                            String[] parsedMessage = parseMessage(payload);
                            JsonObject receivedMessageJson = new JsonParser().parse(parsedMessage[0]).getAsJsonObject();
                            r requestMessage = new r();
                            ConversationBean conversiaonBean;
                            conversiaonBean = new ConversationBean();
                            ConversationBean getconveration = DBHelper.getInstance(gContext).getImDAO().getConv(receivedMessageJson.get("convId").getAsString());
                            if (getconveration != null){
                                // Unread counting: only incoming messages (direction not 1) that
                                // are not content type 12 and are newer than the stored lastMid
                                // add unread_num. Example: stored unread 3 and lastMid 100,
                                // incoming messageId 105 with unread_num 2 and direction 0, gives
                                // 5. A messageId of 100 or less keeps 3.
                                if (receivedMessageJson.get("direction").getAsInt()!=1 && receivedMessageJson.get("contentType").getAsInt() != 12 &&getconveration.getLastMid()<receivedMessageJson.get("messageId").getAsLong()) conversiaonBean.setUnreadCount(getconveration.getUnreadCount()+receivedMessageJson.get("unread_num").getAsInt());
                                else {
                                    conversiaonBean.setUnreadCount(getconveration.getUnreadCount());
                                }
                                // The mention flag is sticky here: once 1, a later unmentioned
                                // message does not clear it.
                                if (getconveration.getIsMentioned()== 1){
                                    conversiaonBean.setIsMentioned(1);
                                }else {
                                    if (receivedMessageJson.get("mentioned").getAsInt() > 0){
                                        conversiaonBean.setIsMentioned(1);
                                    }else {
                                        conversiaonBean.setIsMentioned(0);
                                    }
                                }
                            }else {
                                // First message of an unknown conversation: unread becomes 1 when
                                // it counts as incoming, 0 otherwise; unread_num is not used.
                                if (receivedMessageJson.get("direction").getAsInt()!=1 && receivedMessageJson.get("contentType").getAsInt() != 12)conversiaonBean.setUnreadCount(1);
                                else conversiaonBean.setUnreadCount(0);

                            }

                            // convType 1 is handled as a group, with group info from the server.
                            // Every other value is handled as a single chat keyed by the peer's
                            // uid.
                            if (receivedMessageJson.get("convType").getAsInt() == 1) {
                                // Group info missing locally is fetched over HTTP: {"gid":...} is
                                // AES-encrypted with ApiParamSecret and sent under "data". onError
                                // and onFailure do nothing, so the group stays uncached and the
                                // next message for it asks again.
                                if (DBHelper.getInstance(ChatManager.Instance().getApplicationContext()).getImDAO().getGroupInfo(receivedMessageJson.get("convId").getAsString()) == null){
                                    JsonObject groupInfo = new JsonObject();
                                    groupInfo.addProperty("gid",receivedMessageJson.get("convId").getAsString());
                                    try {
                                        String encryptedJson = AESUtil.encrypt(groupInfo.toString(),ChatManager.this.ApiParamSecret);
                                        JsonObject encryptedjsonObject =new JsonObject();
                                        encryptedjsonObject.addProperty("data",encryptedJson);
                                        ImRequestManager.instance().getGroupInfo(ChatManager.this.token,encryptedjsonObject, new ImNetCallback<EncryptResponseVo>() {
                                            @Override
                                            public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo<EncryptResponseVo> response) {
                                                // The result is re-serialized with fastjson and read
                                                // back with Gson. Apart from member_total, which
                                                // falls back to 0, every field must be present:
                                                // get() on a missing key returns null.
                                                String jsonRes = JSON.toJSONString(response.getResult());
                                                JsonObject jsonObject = new JsonParser().parse(jsonRes).getAsJsonObject();
                                                GroupDB group_data = new GroupDB();
                                                group_data.setGroup_id(jsonObject.get("gid").getAsString());
                                                group_data.setCreate_dt(System.currentTimeMillis());
                                                group_data.setHistory_message(jsonObject.get("history_message").getAsInt());
                                                group_data.setJoin_type(jsonObject.get("join_type").getAsInt());
                                                group_data.setMember_count(jsonObject.get("member_count").getAsInt());
                                                group_data.setMute(jsonObject.get("mute").getAsInt());
                                                group_data.setName(jsonObject.get("name").getAsString());
                                                group_data.setOwner(jsonObject.get("owner").getAsString());
                                                group_data.setPortrait(jsonObject.get("portrait").getAsString());
                                                group_data.setRemoteExt(jsonObject.get("remoteExt").getAsString());
                                                group_data.setLocalExt(jsonObject.get("localExt").getAsString());
                                                group_data.setMember_total(jsonObject.get("member_total") == null ? 0 : jsonObject.get("member_total").getAsInt());
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DBHelper.getInstance(ChatManager.Instance().getApplicationContext()).getImDAO().InsertGroup(group_data);

                                                    }
                                                }).start();
                                            }

                                            @Override
                                            public void onError(Call<EncryptResponseVo> call, BaseResponseVo<EncryptResponseVo> response) {

                                            }

                                            @Override
                                            public void onFailure(Call<?> call, Throwable t) {

                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                conversiaonBean.setConvId(receivedMessageJson.get("convId").getAsString());
                                conversiaonBean.setConvType(receivedMessageJson.get("convType").getAsInt());
                                 // Content type 12 is kept out of the unread counts above and is
                                 // passed with its pushContent to isMeInOperated.
                                 if (receivedMessageJson.get("contentType").getAsInt() == 12){
                                     isMeInOperated(receivedMessageJson.get("pushContent").getAsString(),receivedMessageJson.get("convId").getAsString());
                                 }
                                conversiaonBean.setIsTop(receivedMessageJson.get("isTop").getAsInt());
                                conversiaonBean.setIsSilent(receivedMessageJson.get("muted").getAsInt());
                                conversiaonBean.setLocalExt(receivedMessageJson.get("localExt").getAsString());
                                conversiaonBean.setRemoteExt(receivedMessageJson.get("remoteExt").getAsString());
                                conversiaonBean.setPushContent(receivedMessageJson.get("pushContent").getAsString());
                                conversiaonBean.setLastMid(receivedMessageJson.get("messageId").getAsLong());
                                conversiaonBean.setSendTime(receivedMessageJson.get("sendTime").getAsLong());
                                conversiaonBean.setContentType(receivedMessageJson.get("contentType").getAsInt());
                                // Posted again, so the insert and the pull run as a later
                                // workHandler task, after every field of conversiaonBean has been
                                // set.
                                workHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DBHelper.getInstance(gContext).getImDAO().insertConv(conversiaonBean);
                                        r requestMessage = new r();
                                        requestMessage.setQos(0);
                                        final JsonObject jsonObject = new JsonObject();
                                        // Asks for page 1 of up to 60 messages around the
                                        // conversation's lastMid. The reply arrives on the pullMsg
                                        // topic.
                                        jsonObject.addProperty("page", 1);
                                        jsonObject.addProperty("pagesize", 60);
                                        jsonObject.addProperty("messageId", conversiaonBean.getLastMid());
                                        jsonObject.addProperty("target", conversiaonBean.getConvId());
                                        jsonObject.addProperty("version", 1);
                                        Log.e("MRSend", jsonObject.toString());
                                        requestMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));

                                        sendMessage(MqttConstant.pullMsg, requestMessage);
                                    }
                                });
                            } else {
                                // A user-info request goes out when the peer has no friend row, or
                                // when the stored row has status 3. The reply is upserted in the
                                // getUserInfo branch.
                                List<FriendBean> Friends = DBHelper.getInstance(gContext).getImDAO().getFriend(receivedMessageJson.get("convId").getAsString());
                                if (Friends.size() == 0) {
                                    requestMessage = new r();
                                    requestMessage.setQos(0);
                                    JsonObject requestObject = new JsonObject();
                                    requestObject.addProperty("friend_uid", receivedMessageJson.get("convId").getAsString());
                                    requestMessage.setPayload(requestObject.toString().getBytes(StandardCharsets.UTF_8));
                                    sendMessage(MqttConstant.getUserInfo, requestMessage);

                                }else if (Friends.get(0).getStatus()==3){
                                    requestMessage = new r();
                                    requestMessage.setQos(0);
                                    JsonObject requestObject = new JsonObject();
                                    requestObject.addProperty("friend_uid", receivedMessageJson.get("convId").getAsString());
                                    requestMessage.setPayload(requestObject.toString().getBytes(StandardCharsets.UTF_8));
                                    sendMessage(MqttConstant.getUserInfo, requestMessage);
                                }
                                conversiaonBean.setConvId(receivedMessageJson.get("convId").getAsString());
                                conversiaonBean.setConvType(receivedMessageJson.get("convType").getAsInt());
                                conversiaonBean.setPushContent(receivedMessageJson.get("pushContent").getAsString());
                                conversiaonBean.setLastMid(receivedMessageJson.get("messageId").getAsLong());
                                conversiaonBean.setSendTime(receivedMessageJson.get("sendTime").getAsLong());
                                conversiaonBean.setContentType(receivedMessageJson.get("contentType").getAsInt());
                                conversiaonBean.setLocalExt(receivedMessageJson.get("localExt").getAsString());
                                conversiaonBean.setRemoteExt(receivedMessageJson.get("remoteExt").getAsString());
                                conversiaonBean.setIsTop(receivedMessageJson.get("isTop").getAsInt());
                                conversiaonBean.setIsSilent(receivedMessageJson.get("muted").getAsInt());
                                workHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DBHelper.getInstance(gContext).getImDAO().insertConv(conversiaonBean);
                                        r requestMessage = new r();
                                        requestMessage.setQos(0);
                                        final JsonObject jsonObject = new JsonObject();
                                        jsonObject.addProperty("page", 1);
                                        jsonObject.addProperty("pagesize", 60);
                                        jsonObject.addProperty("messageId", conversiaonBean.getLastMid());
                                        jsonObject.addProperty("target", conversiaonBean.getConvId());
                                        jsonObject.addProperty("version", 1);
                                        Log.e("MRSend", jsonObject.toString());
                                        requestMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));

                                        sendMessage(MqttConstant.pullMsg, requestMessage);
                                    }
                                });

                            }

                        } else if (topic.equals("ROFL")) {
                            String payload = new String(message.getPayload());
                            String[] parsedMessage = parseMessage(payload);
                            JsonObject responseMessageJson = new JsonParser().parse(parsedMessage[0]).getAsJsonObject();
                            for (ConnectionStatusListener connectionStatusListener : connectionStatusListenerList) {
                                if (responseMessageJson.get("kick_type").getAsInt() == 0) {
                                    connectionStatusListener.ConnectionStatusChanged(1, responseMessageJson.get("reason").getAsString());
                                } else {
                                    return;
                                }
                            }
                        }else if (topic.equals(MqttConstant.offLineMsgSync)){
                            String payload = new String(message.getPayload());
                            String[] parsedMessage = parseMessage(payload);
                            JsonArray responseMessageJson = new JsonParser().parse(parsedMessage[0]).getAsJsonArray();
                            Gson gson =new Gson();
                            for (JsonElement jsonElement : responseMessageJson){
                                ConversationBean b = new ConversationBean();
                                MRMCBean conversation = gson.fromJson(jsonElement,MRMCBean.class);
                                ConversationBean getconveration = DBHelper.getInstance(gContext).getImDAO().getConv(conversation.getConvId());
                                // The page size asked for is |unread_num| capped at 60: -75 gives
                                // 60, 12 gives 12. Stored unread counts below use the raw
                                // unread_num, not this capped value.
                                int unreadcount = Math.abs(conversation.getUnread_num());
                                if (unreadcount >60){
                                    unreadcount = 60;
                                }
                                if (getconveration != null){
                                    // An entry is skipped only when the local lastMid is strictly
                                    // newer. Equal ids are pulled again: local 120 with server 118
                                    // is skipped, while 120 with 120 is re-pulled.
                                    if (getconveration.getLastMid()>conversation.getMessageId()){
                                        continue;
                                    }else {
                                        r requestMessage = new r();
                                        requestMessage.setQos(0);
                                        JsonObject jsonObject = new JsonObject();
                                        jsonObject.addProperty("version", 1);
                                        jsonObject.addProperty("page", 1);
                                        jsonObject.addProperty("pagesize", unreadcount);
                                        jsonObject.addProperty("messageId", conversation.getMessageId());
                                        jsonObject.addProperty("target", conversation.getConvId());
                                        Log.e("MRMC-MPSend", jsonObject.toString());
                                        requestMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
                                        // The pull is sent before the group lookup and the
                                        // conversation write. Its reply is handled in the
                                        // OfflineMsgPull branch, which may run before or after
                                        // those writes.
                                        sendMessage(MqttConstant.OfflineMsgPull, requestMessage);
                                        if (conversation.getConvType() == 1){
                                            if (DBHelper.getInstance(gContext).getImDAO().getGroupInfo(conversation.getConvId()) == null){
                                                JsonObject groupInfo = new JsonObject();
                                                groupInfo.addProperty("gid",conversation.getConvId());
                                                try {
                                                    String encryptedJson = AESUtil.encrypt(groupInfo.toString(),ChatManager.this.ApiParamSecret);
                                                    JsonObject encryptedjsonObject =new JsonObject();
                                                    encryptedjsonObject.addProperty("data",encryptedJson);
                                                    ImRequestManager.instance().getGroupInfo(ChatManager.this.token,encryptedjsonObject, new ImNetCallback<EncryptResponseVo>() {
                                                        @Override
                                                        public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo<EncryptResponseVo> response) {
                                                            String jsonRes = JSON.toJSONString(response.getResult());
                                                            JsonObject jsonObject = new JsonParser().parse(jsonRes).getAsJsonObject();
                                                            GroupDB group_data = new GroupDB();
                                                            group_data.setGroup_id(jsonObject.get("gid").getAsString());
                                                            group_data.setCreate_dt(System.currentTimeMillis());
                                                            group_data.setHistory_message(jsonObject.get("history_message").getAsInt());
                                                            group_data.setJoin_type(jsonObject.get("join_type").getAsInt());
                                                            group_data.setMember_count(jsonObject.get("member_count").getAsInt());
                                                            group_data.setMute(jsonObject.get("mute").getAsInt());
                                                            group_data.setName(jsonObject.get("name").getAsString());
                                                            group_data.setOwner(jsonObject.get("owner").getAsString());
                                                            group_data.setPortrait(jsonObject.get("portrait").getAsString());
                                                            group_data.setRemoteExt(jsonObject.get("remoteExt").getAsString());
                                                            group_data.setLocalExt(jsonObject.get("localExt").getAsString());
                                                            group_data.setMember_total(jsonObject.get("member_total") == null ? 0 : jsonObject.get("member_total").getAsInt());
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    DBHelper.getInstance(gContext).getImDAO().InsertGroup(group_data);

                                                                }
                                                            }).start();
                                                        }

                                                        @Override
                                                        public void onError(Call<EncryptResponseVo> call, BaseResponseVo<EncryptResponseVo> response) {

                                                        }

                                                        @Override
                                                        public void onFailure(Call<?> call, Throwable t) {

                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // The existing unread count is added to, not replaced:
                                            // local 4 plus server 7 stores 11. The mention flag
                                            // here follows the server alone and does not keep an
                                            // earlier 1, unlike the msgArrive path.
                                            b.setUnreadCount(getconveration.getUnreadCount()+conversation.getUnread_num());
                                            b.setConvId(conversation.getConvId());
                                            b.setConvType(conversation.getConvType());
                                            if (conversation.getContentType() == 12){
                                                 isMeInOperated(conversation.getPushContent(),conversation.getConvId());
                                            }
                                            b.setPushContent(conversation.getPushContent());
                                            if (conversation.getMentioned() > 0){
                                                b.setIsMentioned(1);
                                            }else {
                                                b.setIsMentioned(0);
                                            }
                                            b.setLastMid(conversation.getMessageId());
                                            b.setSendTime(conversation.getSendTime());
                                            b.setContentType(conversation.getContentType());
                                            b.setLocalExt(conversation.getLocalExt());
                                            b.setRemoteExt(conversation.getRemoteExt());
                                            b.setIsSilent(conversation.getMuted());
                                            b.setIsTop(conversation.getIsTop());
                                            // Each conversation write gets its own thread, so
                                            // writes for different entries, and for repeated
                                            // deliveries, have no fixed order.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DBHelper.getInstance(gContext).getImDAO().insertConv(b);
                                                }
                                            }).start();
                                        }else {
                                            List<FriendBean> Friends = DBHelper.getInstance(gContext).getImDAO().getFriend(conversation.getConvId());
                                            if (Friends.size() == 0) {
                                                requestMessage = new r();
                                                requestMessage.setQos(0);
                                                JsonObject requestObject = new JsonObject();
                                                requestObject.addProperty("friend_uid", conversation.getConvId());
                                                requestMessage.setPayload(requestObject.toString().getBytes(StandardCharsets.UTF_8));
                                                sendMessage(MqttConstant.getUserInfo, requestMessage);

                                            }else if (Friends.get(0).getStatus()==3){
                                                requestMessage = new r();
                                                requestMessage.setQos(0);
                                                JsonObject requestObject = new JsonObject();
                                                requestObject.addProperty("friend_uid", conversation.getConvId());
                                                requestMessage.setPayload(requestObject.toString().getBytes(StandardCharsets.UTF_8));
                                                sendMessage(MqttConstant.getUserInfo, requestMessage);
                                            }
                                            b.setConvId(conversation.getConvId());
                                            b.setConvType(conversation.getConvType());
                                            b.setLastMid(conversation.getMessageId());
                                            b.setSendTime(conversation.getSendTime());
                                            b.setUnreadCount(getconveration.getUnreadCount()+conversation.getUnread_num());
                                            b.setContentType(conversation.getContentType());
                                            b.setLocalExt(conversation.getLocalExt());
                                            b.setRemoteExt(conversation.getRemoteExt());
                                            if (conversation.getContentType() == 12){
                                                 isMeInOperated(conversation.getPushContent(),conversation.getConvId());
                                            }
                                            b.setIsSilent(conversation.getMuted());
                                            b.setIsTop(conversation.getIsTop());
                                            b.setPushContent(conversation.getPushContent());
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DBHelper.getInstance(gContext).getImDAO().insertConv(b);
                                                }
                                            }).start();
                                        }
                                    }
                                }else {
                                    // New conversation: the page size uses the capped count, while
                                    // the stored unread count is the raw unread_num.
                                    r requestMessage = new r();
                                    requestMessage.setQos(0);
                                    JsonObject jsonObject = new JsonObject();
                                    jsonObject.addProperty("version", 1);
                                    jsonObject.addProperty("page", 1);
                                    jsonObject.addProperty("pagesize", unreadcount);
                                    jsonObject.addProperty("messageId", conversation.getMessageId());
                                    jsonObject.addProperty("target", conversation.getConvId());
                                    Log.e("MRMC-MPSend",jsonObject.toString());
                                    requestMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
                                    sendMessage(MqttConstant.OfflineMsgPull, requestMessage);
                                    if (conversation.getConvType() == 1){
                                        if (DBHelper.getInstance(gContext).getImDAO().getGroupInfo(conversation.getConvId()) == null){
                                            JsonObject groupInfo = new JsonObject();
                                            groupInfo.addProperty("gid",conversation.getConvId());
                                            try {
                                                String encryptedJson = AESUtil.encrypt(groupInfo.toString(),ChatManager.this.ApiParamSecret);
                                                JsonObject encryptedjsonObject =new JsonObject();
                                                encryptedjsonObject.addProperty("data",encryptedJson);
                                                ImRequestManager.instance().getGroupInfo(ChatManager.this.token,encryptedjsonObject, new ImNetCallback<EncryptResponseVo>() {
                                                    @Override
                                                    public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo<EncryptResponseVo> response) {
                                                        String jsonRes = JSON.toJSONString(response.getResult());
                                                        JsonObject jsonObject = new JsonParser().parse(jsonRes).getAsJsonObject();
                                                        GroupDB group_data = new GroupDB();
                                                        group_data.setGroup_id(jsonObject.get("gid").getAsString());
                                                        group_data.setCreate_dt(System.currentTimeMillis());
                                                        group_data.setHistory_message(jsonObject.get("history_message").getAsInt());
                                                        group_data.setJoin_type(jsonObject.get("join_type").getAsInt());
                                                        group_data.setMember_count(jsonObject.get("member_count").getAsInt());
                                                        group_data.setMute(jsonObject.get("mute").getAsInt());
                                                        group_data.setName(jsonObject.get("name").getAsString());
                                                        group_data.setOwner(jsonObject.get("owner").getAsString());
                                                        group_data.setPortrait(jsonObject.get("portrait").getAsString());
                                                        group_data.setRemoteExt(jsonObject.get("remoteExt").getAsString());
                                                        group_data.setLocalExt(jsonObject.get("localExt").getAsString());
                                                        group_data.setMember_total(jsonObject.get("member_total") == null ? 0 : jsonObject.get("member_total").getAsInt());
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                DBHelper.getInstance(gContext).getImDAO().InsertGroup(group_data);

                                                            }
                                                        }).start();
                                                    }

                                                    @Override
                                                    public void onError(Call<EncryptResponseVo> call, BaseResponseVo<EncryptResponseVo> response) {

                                                    }

                                                    @Override
                                                    public void onFailure(Call<?> call, Throwable t) {

                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        b.setUnreadCount(conversation.getUnread_num());
                                        b.setConvId(conversation.getConvId());
                                        b.setConvType(conversation.getConvType());
                                        if (conversation.getContentType() == 12){
                                            isMeInOperated(conversation.getPushContent(),conversation.getConvId());
                                        }
                                        b.setPushContent(conversation.getPushContent());
                                        if (conversation.getMentioned() > 0){
                                            b.setIsMentioned(1);
                                        }else {
                                            b.setIsMentioned(0);
                                        }
                                        b.setLastMid(conversation.getMessageId());
                                        b.setSendTime(conversation.getSendTime());
                                        b.setContentType(conversation.getContentType());
                                        b.setLocalExt(conversation.getLocalExt());
                                        b.setRemoteExt(conversation.getRemoteExt());
                                        b.setIsSilent(conversation.getMuted());
                                        b.setIsTop(conversation.getIsTop());
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DBHelper.getInstance(gContext).getImDAO().insertConv(b);
                                            }
                                        }).start();
                                    }else {
                                        List<FriendBean> Friends = DBHelper.getInstance(gContext).getImDAO().getFriend(conversation.getConvId());
                                        if (Friends.size() == 0) {
                                            requestMessage = new r();
                                            requestMessage.setQos(0);
                                            JsonObject requestObject = new JsonObject();
                                            requestObject.addProperty("friend_uid", conversation.getConvId());
                                            requestMessage.setPayload(requestObject.toString().getBytes(StandardCharsets.UTF_8));
                                            sendMessage(MqttConstant.getUserInfo, requestMessage);

                                        }else if (Friends.get(0).getStatus()==3){
                                            requestMessage = new r();
                                            requestMessage.setQos(0);
                                            JsonObject requestObject = new JsonObject();
                                            requestObject.addProperty("friend_uid", conversation.getConvId());
                                            requestMessage.setPayload(requestObject.toString().getBytes(StandardCharsets.UTF_8));
                                            sendMessage(MqttConstant.getUserInfo, requestMessage);
                                        }
                                        b.setConvId(conversation.getConvId());
                                        b.setConvType(conversation.getConvType());
                                        b.setLastMid(conversation.getMessageId());
                                        b.setSendTime(conversation.getSendTime());
                                        b.setUnreadCount(conversation.getUnread_num());
                                        b.setContentType(conversation.getContentType());
                                        b.setLocalExt(conversation.getLocalExt());
                                        b.setRemoteExt(conversation.getRemoteExt());
                                        if (conversation.getContentType() == 12){
                                            isMeInOperated(conversation.getPushContent(),conversation.getConvId());
                                        }
                                        b.setIsSilent(conversation.getMuted());
                                        b.setIsTop(conversation.getIsTop());
                                        b.setPushContent(conversation.getPushContent());
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DBHelper.getInstance(gContext).getImDAO().insertConv(b);
                                            }
                                        }).start();
                                    }
                                }
                            }

                            // Listeners are told once per sync payload, with 0, after the loop.
                            // The conversation threads and the pull replies may still be running
                            // at that point.
                            for (OffLineMsgSyncListener listener : offLineMsgSyncListeners){
                                listener.OnSuccess(0);
                                Log.e(TAG, "messageArrived: OffLineMsgSyncListener" );
                            }
                        }
                        else if (topic.equals(MqttConstant.groupInfoAndMemberInfo)) {
                            String payload = new String(message.getPayload());
                            String[] parsedMessage = parseMessage(payload);
                            if (parsedMessage[2].equals("success")) {
                                final JsonObject jsonObject = new JsonParser().parse(parsedMessage[0]).getAsJsonObject();
                                GroupDB group_data = new GroupDB();
                                group_data.setGroup_id(jsonObject.get("gid").getAsString());
                                group_data.setCreate_dt(System.currentTimeMillis());
                                group_data.setHistory_message(jsonObject.get("history_message").getAsInt());
                                group_data.setJoin_type(jsonObject.get("join_type").getAsInt());
                                group_data.setMember_count(jsonObject.get("member_count").getAsInt());
                                group_data.setMute(jsonObject.get("mute").getAsInt());
                                group_data.setName(jsonObject.get("name").getAsString());
                                group_data.setOwner(jsonObject.get("owner").getAsString());
                                group_data.setPortrait(jsonObject.get("portrait").getAsString());
                                group_data.setRemoteExt(jsonObject.get("remoteExt").getAsString());
                                group_data.setLocalExt(jsonObject.get("localExt").getAsString());
                                group_data.setMember_total(jsonObject.get("member_total") == null ? 0 : jsonObject.get("member_total").getAsInt());
                                final JsonArray jsonArray = jsonObject.get("members").getAsJsonArray();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DBHelper.getInstance(gContext).getImDAO().InsertGroup(group_data);

                                        for (JsonElement eleMember : jsonArray) {


                                            MemberBean member = gson.fromJson(eleMember, MemberBean.class);
                                            GroupMemberDb groupMember = new GroupMemberDb();
                                            // A member row's id is the gid string followed by the
                                            // mid: gid "100" and mid "25" give "10025".
                                            groupMember.setId(jsonObject.get("gid").getAsString() + member.getMid());
                                            groupMember.setAlias(member.getAlias());
                                            groupMember.setGid(jsonObject.get("gid").getAsString());
                                            groupMember.setMid(member.getMid());
                                            groupMember.setStatus(member.getStatus());
                                            groupMember.setType(member.getType());
                                            groupMember.setJoinTime(member.getJoinTime());
                                            groupMember.setAvatar(member.getAvatar());
                                            groupMember.setUser_status(member.getUser_status());
                                            groupMember.setLocalExt(member.getLocalExt());
                                            groupMember.setRemoteExt(member.getRemoteExt());
                                            DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(groupMember);
                                        }
                                    }
                                }).start();
                            }

                        } else if (topic.equals(MqttConstant.getMemberInfo)) {
                            String payload = new String(message.getPayload());
                            String[] parsedMessage = parseMessage(payload);
                            if (parsedMessage[2].equals("success")) {
                                final JsonObject jsonObject = new JsonParser().parse(parsedMessage[0]).getAsJsonObject();
                                final JsonArray jsonArray = jsonObject.get("list").getAsJsonArray();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        for (JsonElement eleMember : jsonArray) {


                                            MemberBean member = gson.fromJson(eleMember, MemberBean.class);
                                            GroupMemberDb groupMember = new GroupMemberDb();
                                            groupMember.setId(jsonObject.get("gid").getAsString() + member.getMid());
                                            groupMember.setAlias(member.getAlias());
                                            groupMember.setGid(jsonObject.get("gid").getAsString());
                                            groupMember.setMid(member.getMid());
                                            groupMember.setStatus(member.getStatus());
                                            groupMember.setType(member.getType());
                                            groupMember.setJoinTime(member.getJoinTime());
                                            groupMember.setAvatar(member.getAvatar());
                                            groupMember.setUser_status(member.getUser_status());
                                            groupMember.setRemoteExt(member.getRemoteExt());
                                            groupMember.setLocalExt(member.getLocalExt());
                                            DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(groupMember);
                                        }
                                    }
                                }).start();
                            }

                        } else if (topic.equals(MqttConstant.pullMsg)) {

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String payload = new String(message.getPayload());
                                    String[] parsedMessage = parseMessage(payload);
                                    JsonParser parser =new JsonParser();
                                    JsonArray jsonarr = parser.parse(parsedMessage[0]).getAsJsonArray();
                                    Boolean iNeedSave = false;
                                    String confirmMessgaeTarget = "";
                                    if (jsonarr.size() != 0) {
                                        for (int i = 0; i < jsonarr.size(); i++) {
                                            DemoMessage pullmessages = gson.fromJson(jsonarr.get(i), DemoMessage.class);
                                            // Only element 0 is looked up by messageId plus
                                            // target. Later elements are checked by messageId
                                            // alone through getMessage below. A skipped element 0
                                            // has still set confirmMessgaeTarget.
                                            if (i == 0) {
                                                if (pullmessages.getConvType() == 0) {
                                                    if (pullmessages.getFrom().equals(userId)) {
                                                        confirmMessgaeTarget = pullmessages.getTarget();
                                                    } else {
                                                        confirmMessgaeTarget = pullmessages.getFrom();
                                                    }
                                                } else {
                                                    confirmMessgaeTarget = pullmessages.getTarget();
                                                }
                                                if (DBHelper.getInstance(gContext).getImDAO().queryMessage(pullmessages.getMessageId(), confirmMessgaeTarget) != null) {
                                                    continue;
                                                }
                                            }
                                            // A group sender missing from the local member table
                                            // triggers a getMemberInfo request for that one mid.
                                            // Content types 0 and 12 are excluded from this
                                            // lookup.
                                            if (pullmessages.getConvType()==1&&pullmessages.getContentType()!=12&&pullmessages.getContentType()!=0){
                                                if (DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(pullmessages.getTarget(),pullmessages.getFrom()) == null){
                                                    r requestMessage = new r();
                                                    requestMessage.setQos(0);
                                                    JsonObject jsonObject = new JsonObject();
                                                    jsonObject.addProperty("gid",pullmessages.getTarget());
                                                    JsonArray midArray =new JsonArray();
                                                    midArray.add(pullmessages.getFrom());
                                                    jsonObject.add("mids",midArray);
                                                    requestMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
                                                    sendMessage(MqttConstant.getMemberInfo, requestMessage);
                                                }
                                            }
                                            MessageDB dbMessage = DBHelper.getInstance(gContext).getImDAO().getMessage(pullmessages.getMessageId());
                                            // A message unknown locally is inserted. A known one
                                            // is rewritten only when its stored status is not 1,
                                            // in the else branch further down.
                                            if (dbMessage == null) {
                                                // Type-0 content is parsed as JSON. An object whose
                                                // "code" is 80 is a recall: the earlier message with
                                                // the same msgId has its content replaced, and the
                                                // recall itself is not stored. A type-0 JSON object
                                                // must carry an integer "code", because get("code")
                                                // on a missing key returns null.
                                                if (pullmessages.getContentType()==0){
                                                    if (parser.parse(pullmessages.getContent()).isJsonObject()) {
                                                        if (parser.parse(pullmessages.getContent()).getAsJsonObject().get("code").getAsInt() == 80){
                                                            ConversationBean conversation = DBHelper.getInstance(gContext).getImDAO().getConv(pullmessages.getTarget());
                                                            ConversationBean myconv = DBHelper.getInstance(gContext).getImDAO().getConv(pullmessages.getFrom());
                                                            DBHelper.getInstance(gContext).getImDAO().RecallMessage("{\"code\": 80,\"message\":\"消息被撤回\"}",pullmessages.getMsgId());
                                                            // Recall listeners run on workHandler 300 ms later,
                                                            // and only when the message is found again by msgId.
                                                            workHandler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    QueryMessageBean msg = DBHelper.getInstance(gContext).getImDAO().queryMessageBYMSGID(pullmessages.getMsgId());

                                                                    if (msg!=null){
                                                                        for (OnRecallMessageListener recallMessageListener :onRecallMessageListeners){
                                                                            recallMessageListener.onRecallMessage(msg,pullmessages.getTarget(),pullmessages.getFrom());
                                                                        }
                                                                    }
                                                                }
                                                            },300);
                                                            continue;
                                                        }
                                                    } else {
                                                        // Non-JSON content is not stored; listeners are still notified with an empty record
                                                        MessageDB emptyMessageDB = new MessageDB();
                                                        workHandler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Iterator<OnReceiveMessageListener> iterator = onReceiveMessageListeners.iterator();
                                                                List<QueryMessageBean> gmsgs;
                                                                gmsgs = new ArrayList<>();
                                                                if (pullmessages.getConvType() == 0) {
                                                                    gmsgs = DBHelper.getInstance(gContext).getImDAO().queryOldFriendMessage(emptyMessageDB.getConvId(), emptyMessageDB.getMid(), 1);
                                                                } else {
                                                                    gmsgs = DBHelper.getInstance(gContext).getImDAO().queryOldGroupMessage(emptyMessageDB.getConvId(), emptyMessageDB.getMid(), 1);
                                                                }
                                                                while (iterator.hasNext()) {
                                                                    OnReceiveMessageListener listener = iterator.next();
                                                                    listener.OnReceiveMessage(gmsgs, emptyMessageDB.getConvId());
                                                                }
                                                            }
                                                        },200);
                                                        continue;
                                                    }
                                                    // Type-0 JSON content with any code other than 80 is
                                                    // stored like an ordinary message.
                                                    MessageDB messageDB = new MessageDB();
                                                    messageDB.setMid(pullmessages.getMessageId());
                                                    messageDB.setType(pullmessages.getConvType());
                                                    messageDB.setMsgId(pullmessages.getMsgId());
                                                    if (pullmessages.getConvType() == 0) {
                                                        if (pullmessages.getFrom().equals(userId)) {
                                                            messageDB.setConvId(pullmessages.getTarget());
                                                        } else {
                                                            messageDB.setConvId(pullmessages.getFrom());
                                                        }
                                                    } else {
                                                        messageDB.setConvId(pullmessages.getTarget());
                                                    }
                                                    messageDB.setFrom(pullmessages.getFrom());
                                                    messageDB.setTarget(pullmessages.getTarget());
                                                    messageDB.setContent_type(pullmessages.getContentType());
                                                    messageDB.setContent(pullmessages.getContent());
                                                    messageDB.setMentionedTarget(pullmessages.getMentionedTarget() == null ? null : pullmessages.getMentionedTarget().toString());
                                                    messageDB.setUid(userId);
                                                    messageDB.setDirection(pullmessages.getDirection());
                                                    messageDB.setStatus(pullmessages.getSend_status());
                                                    messageDB.setSendTime(pullmessages.getSendTime());
                                                    // A seq of 0 means the payload carried none. A
                                                    // locally generated snowflake id takes its place, so
                                                    // every stored row has a non-zero seq.
                                                    if (pullmessages.getSeq() == 0){
                                                        messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
                                                    }else {
                                                        messageDB.setSeq(pullmessages.getSeq());
                                                    }
                                                    DBHelper.getInstance(gContext).getImDAO().InsertMessage(messageDB);
                                                    // iNeedSave only turns true when a row was inserted
                                                    // or rewritten. A reply made only of duplicates or
                                                    // recalls sends no ConfirmMessage.
                                                    iNeedSave = true;
                                                    // Listeners get, 200 ms later on workHandler, one
                                                    // row queried back from the database starting at
                                                    // this mid (count 1). They see what was stored, not
                                                    // the raw payload.
                                                    workHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Iterator<OnReceiveMessageListener> iterator = onReceiveMessageListeners.iterator();
                                                            List<QueryMessageBean> gmsgs;
                                                            gmsgs = new ArrayList<>();
                                                            if (pullmessages.getConvType() == 0) {
                                                                gmsgs = DBHelper.getInstance(gContext).getImDAO().queryOldFriendMessage(messageDB.getConvId(), messageDB.getMid(), 1);
                                                            } else {
                                                                gmsgs = DBHelper.getInstance(gContext).getImDAO().queryOldGroupMessage(messageDB.getConvId(), messageDB.getMid(), 1);
                                                            }
                                                            while (iterator.hasNext()) {
                                                                OnReceiveMessageListener listener = iterator.next();
                                                                listener.OnReceiveMessage(gmsgs, messageDB.getConvId());
                                                            }
                                                        }
                                                    },200);
                                                }else {
                                                    MessageDB messageDB = new MessageDB();
                                                    messageDB.setMid(pullmessages.getMessageId());
                                                    messageDB.setType(pullmessages.getConvType());
                                                    messageDB.setMsgId(pullmessages.getMsgId());
                                                    if (pullmessages.getConvType() == 0) {
                                                        if (pullmessages.getFrom().equals(userId)) {
                                                            messageDB.setConvId(pullmessages.getTarget());
                                                        } else {
                                                            messageDB.setConvId(pullmessages.getFrom());
                                                        }
                                                    } else {
                                                        messageDB.setConvId(pullmessages.getTarget());
                                                    }
                                                    messageDB.setFrom(pullmessages.getFrom());
                                                    messageDB.setTarget(pullmessages.getTarget());
                                                    messageDB.setContent_type(pullmessages.getContentType());
                                                    messageDB.setContent(pullmessages.getContent());
                                                    messageDB.setMentionedTarget(pullmessages.getMentionedTarget() == null ? null : pullmessages.getMentionedTarget().toString());
                                                    messageDB.setUid(userId);
                                                    messageDB.setDirection(pullmessages.getDirection());
                                                    messageDB.setStatus(pullmessages.getSend_status());
                                                    messageDB.setSendTime(pullmessages.getSendTime());
                                                    if (pullmessages.getSeq() == 0){
                                                        messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
                                                    }else {
                                                        messageDB.setSeq(pullmessages.getSeq());
                                                    }
                                                    DBHelper.getInstance(gContext).getImDAO().InsertMessage(messageDB);
                                                    iNeedSave = true;
                                                    workHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Iterator<OnReceiveMessageListener> iterator = onReceiveMessageListeners.iterator();
                                                            List<QueryMessageBean> gmsgs;
                                                            gmsgs = new ArrayList<>();
                                                            if (pullmessages.getConvType() == 0) {
                                                                gmsgs = DBHelper.getInstance(gContext).getImDAO().queryOldFriendMessage(messageDB.getConvId(), messageDB.getMid(), 1);
                                                            } else {
                                                                gmsgs = DBHelper.getInstance(gContext).getImDAO().queryOldGroupMessage(messageDB.getConvId(), messageDB.getMid(), 1);
                                                            }
                                                            while (iterator.hasNext()) {
                                                                OnReceiveMessageListener listener = iterator.next();
                                                                listener.OnReceiveMessage(gmsgs, messageDB.getConvId());
                                                            }
                                                        }
                                                    },200);
                                                }

                                            } else {
                                                // A stored row with status 1 is left as it is and
                                                // does not count toward the confirm. Any other
                                                // status is overwritten with the server copy.
                                                if (dbMessage.getStatus() != 1) {
                                                    MessageDB messageDB = new MessageDB();
                                                    messageDB.setMid(pullmessages.getMessageId());
                                                    messageDB.setType(pullmessages.getConvType());
                                                    messageDB.setMsgId(pullmessages.getMsgId());
                                                    if (pullmessages.getConvType() == 0) {
                                                        if (pullmessages.getFrom().equals(userId)) {
                                                            messageDB.setConvId(pullmessages.getTarget());
                                                        } else {
                                                            messageDB.setConvId(pullmessages.getFrom());
                                                        }
                                                    } else {
                                                        messageDB.setConvId(pullmessages.getTarget());
                                                    }
                                                    messageDB.setFrom(pullmessages.getFrom());
                                                    messageDB.setTarget(pullmessages.getTarget());
                                                    messageDB.setContent_type(pullmessages.getContentType());
                                                    messageDB.setContent(pullmessages.getContent());
                                                    messageDB.setMentionedTarget(pullmessages.getMentionedTarget() == null ? null : pullmessages.getMentionedTarget().toString());
                                                    messageDB.setUid(userId);
                                                    messageDB.setDirection(pullmessages.getDirection());
                                                    messageDB.setStatus(pullmessages.getSend_status());
                                                    messageDB.setSendTime(pullmessages.getSendTime());
                                                    if (pullmessages.getSeq() == 0){
                                                        messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
                                                    }else {
                                                        messageDB.setSeq(pullmessages.getSeq());
                                                    }
                                                    DBHelper.getInstance(gContext).getImDAO().InsertMessage(messageDB);
                                                    workHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Iterator<OnReceiveMessageListener> iterator = ChatManager.this.onReceiveMessageListeners.iterator();
                                                            List<QueryMessageBean> gmsgs;
                                                            gmsgs = new ArrayList<>();
                                                            if (pullmessages.getConvType() == 0) {
                                                                gmsgs = DBHelper.getInstance(gContext).getImDAO().queryOldFriendMessage(messageDB.getConvId(), messageDB.getMid(), 1);
                                                            } else {
                                                                gmsgs = DBHelper.getInstance(gContext).getImDAO().queryOldGroupMessage(messageDB.getConvId(), messageDB.getMid(), 1);
                                                            }
                                                            while (iterator.hasNext()) {
                                                                OnReceiveMessageListener listener = iterator.next();
                                                                listener.OnReceiveMessage(gmsgs, messageDB.getConvId());
                                                            }
                                                        }
                                                    },200);
                                                    iNeedSave = true;
                                                }
                                            }
                                        }
                                        // The confirm goes to the target taken from element 0,
                                        // even when element 0 itself was skipped as a duplicate.
                                        if (iNeedSave) {
                                            r requestMessage = new r();
                                            requestMessage.setQos(0);
                                            final JsonObject jsonObject = new JsonObject();
                                            jsonObject.addProperty("target", confirmMessgaeTarget);
                                            requestMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
                                            sendMessage(MqttConstant.ConfirmMessage, requestMessage);
                                            Log.e(TAG, requestMessage.toString());
                                        }
                                    }
                                }
                            }).start();

                        } else if (topic.equals(MqttConstant.OfflineMsgPull)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String payload = new String(message.getPayload());
                                    String[] parsedMessage = parseMessage(payload);
                                    JsonParser parser =new JsonParser();
                                    JsonArray jsonarr = parser.parse(parsedMessage[0]).getAsJsonArray();
                                    // The callback reports at most 20 rows, whatever the page
                                    // held. A 35-message page reports 20; a 7-message page reports
                                    // 7.
                                    int pagesize = Math.min(jsonarr.size(), 20);
                                    String confirmMessgaeTarget = "";
                                    int convType = 0;
                                    long messageId = 0;
                                    if (jsonarr.size() != 0) {
                                        for (int i = 0; i < jsonarr.size(); i++) {
                                            DemoMessage pullmessages = gson.fromJson(jsonarr.get(i), DemoMessage.class);
                                            if (i == 0) {
                                                // convType and messageId come from element 0 even
                                                // when element 0 is skipped as a duplicate. The
                                                // callback query starts from that messageId.
                                                convType = pullmessages.convType;
                                                messageId = pullmessages.getMessageId();
                                                if (pullmessages.getConvType() == 0) {
                                                    if (pullmessages.getFrom().equals(userId)) {
                                                        confirmMessgaeTarget = pullmessages.getTarget();
                                                    } else {
                                                        confirmMessgaeTarget = pullmessages.getFrom();
                                                    }
                                                } else {
                                                    confirmMessgaeTarget = pullmessages.getTarget();
                                                }
                                                if (DBHelper.getInstance(gContext).getImDAO().queryMessage(pullmessages.getMessageId(), confirmMessgaeTarget) != null) {
                                                    continue;
                                                }
                                            }
                                            if (pullmessages.getConvType()==1&&pullmessages.getContentType()!=12&&pullmessages.getContentType()!=0){
                                                if (DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(pullmessages.getTarget(),pullmessages.getFrom()) == null){
                                                    r requestMessage = new r();
                                                    requestMessage.setQos(0);
                                                    JsonObject jsonObject = new JsonObject();
                                                    jsonObject.addProperty("gid",pullmessages.getTarget());
                                                    JsonArray midArray =new JsonArray();
                                                    midArray.add(pullmessages.getFrom());
                                                    jsonObject.add("mids",midArray);
                                                    requestMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
                                                    sendMessage(MqttConstant.getMemberInfo, requestMessage);
                                                }
                                            }
                                            MessageDB dbMessage = DBHelper.getInstance(gContext).getImDAO().getMessage(pullmessages.getMessageId());
                                            if (dbMessage == null) {
                                                if (pullmessages.getContentType()==0){
                                                    String cusMsg = pullmessages.getContent();
                                                    if (parser.parse(cusMsg).isJsonObject()) {
                                                        if (parser.parse(cusMsg).getAsJsonObject().get("code").getAsInt() == 80){
                                                            // A recall whose msgId is known locally rewrites
                                                            // that message and notifies recall listeners. A
                                                            // recall for an unknown msgId is stored as a message
                                                            // in its own right.
                                                            if (DBHelper.getInstance(gContext).getImDAO().getMessageByMsgId(pullmessages.getMsgId()) != null){
                                                                DBHelper.getInstance(gContext).getImDAO().RecallMessage("{\"code\": 80,\"message\":\"消息被撤回\"}",pullmessages.getMsgId());
                                                                workHandler.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        QueryMessageBean msg = DBHelper.getInstance(gContext).getImDAO().queryMessageBYMSGID(pullmessages.getMsgId());

                                                                        if (msg!=null){
                                                                            for (OnRecallMessageListener recallMessageListener :onRecallMessageListeners){
                                                                                recallMessageListener.onRecallMessage(msg,pullmessages.getTarget(),pullmessages.getFrom());
                                                                            }
                                                                        }
                                                                    }
                                                                },300);
                                                            }else {
                                                                MessageDB messageDB = new MessageDB();
                                                                messageDB.setMid(pullmessages.getMessageId());
                                                                messageDB.setType(pullmessages.getConvType());
                                                                messageDB.setMsgId(pullmessages.getMsgId());
                                                                if (pullmessages.getConvType() == 0) {
                                                                    if (pullmessages.getFrom().equals(userId)) {
                                                                        messageDB.setConvId(pullmessages.getTarget());
                                                                    } else {
                                                                        messageDB.setConvId(pullmessages.getFrom());
                                                                    }
                                                                } else {
                                                                    messageDB.setConvId(pullmessages.getTarget());
                                                                }
                                                                messageDB.setFrom(pullmessages.getFrom());
                                                                messageDB.setTarget(pullmessages.getTarget());
                                                                messageDB.setContent_type(pullmessages.getContentType());
                                                                messageDB.setContent(pullmessages.getContent());
                                                                messageDB.setMentionedTarget(pullmessages.getMentionedTarget() == null ? null : pullmessages.getMentionedTarget().toString());
                                                                messageDB.setUid(userId);
                                                                messageDB.setDirection(pullmessages.getDirection());
                                                                messageDB.setStatus(pullmessages.getSend_status());
                                                                messageDB.setSendTime(pullmessages.getSendTime());
                                                                if (pullmessages.getSeq() == 0){
                                                                    messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
                                                                }else {
                                                                    messageDB.setSeq(pullmessages.getSeq());
                                                                }
                                                                DBHelper.getInstance(gContext).getImDAO().InsertMessage(messageDB);
                                                            }
                                                        }else {
                                                            MessageDB messageDB = new MessageDB();
                                                            messageDB.setMid(pullmessages.getMessageId());
                                                            messageDB.setType(pullmessages.getConvType());
                                                            messageDB.setMsgId(pullmessages.getMsgId());
                                                            if (pullmessages.getConvType() == 0) {
                                                                if (pullmessages.getFrom().equals(userId)) {
                                                                    messageDB.setConvId(pullmessages.getTarget());
                                                                } else {
                                                                    messageDB.setConvId(pullmessages.getFrom());
                                                                }
                                                            } else {
                                                                messageDB.setConvId(pullmessages.getTarget());
                                                            }
                                                            messageDB.setFrom(pullmessages.getFrom());
                                                            messageDB.setTarget(pullmessages.getTarget());
                                                            messageDB.setContent_type(pullmessages.getContentType());
                                                            messageDB.setContent(pullmessages.getContent());
                                                            messageDB.setMentionedTarget(pullmessages.getMentionedTarget() == null ? null : pullmessages.getMentionedTarget().toString());
                                                            messageDB.setUid(userId);
                                                            messageDB.setDirection(pullmessages.getDirection());
                                                            messageDB.setStatus(pullmessages.getSend_status());
                                                            messageDB.setSendTime(pullmessages.getSendTime());
                                                            if (pullmessages.getSeq() == 0){
                                                                messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
                                                            }else {
                                                                messageDB.setSeq(pullmessages.getSeq());
                                                            }
                                                            DBHelper.getInstance(gContext).getImDAO().InsertMessage(messageDB);
                                                        }

                                                    }
                                                }else {
                                                    MessageDB messageDB = new MessageDB();
                                                    messageDB.setMid(pullmessages.getMessageId());
                                                    messageDB.setType(pullmessages.getConvType());
                                                    messageDB.setMsgId(pullmessages.getMsgId());
                                                    if (pullmessages.getConvType() == 0) {
                                                        if (pullmessages.getFrom().equals(userId)) {
                                                            messageDB.setConvId(pullmessages.getTarget());
                                                        } else {
                                                            messageDB.setConvId(pullmessages.getFrom());
                                                        }
                                                    } else {
                                                        messageDB.setConvId(pullmessages.getTarget());
                                                    }
                                                    messageDB.setFrom(pullmessages.getFrom());
                                                    messageDB.setTarget(pullmessages.getTarget());
                                                    messageDB.setContent_type(pullmessages.getContentType());
                                                    messageDB.setContent(pullmessages.getContent());
                                                    messageDB.setMentionedTarget(pullmessages.getMentionedTarget() == null ? null : pullmessages.getMentionedTarget().toString());
                                                    messageDB.setUid(userId);
                                                    messageDB.setDirection(pullmessages.getDirection());
                                                    messageDB.setStatus(pullmessages.getSend_status());
                                                    messageDB.setSendTime(pullmessages.getSendTime());
                                                    if (pullmessages.getSeq() == 0){
                                                        messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
                                                    }else {
                                                        messageDB.setSeq(pullmessages.getSeq());
                                                    }
                                                    DBHelper.getInstance(gContext).getImDAO().InsertMessage(messageDB);
                                                }
                                            } else {
                                                // Same status rule as in pullMsg: a row with status
                                                // 1 is kept. For such a row, a type-0 payload with
                                                // code 80 still applies the recall.
                                                if (dbMessage.getStatus() != 1) {
                                                    MessageDB messageDB = new MessageDB();
                                                    messageDB.setMid(pullmessages.getMessageId());
                                                    messageDB.setType(pullmessages.getConvType());
                                                    messageDB.setMsgId(pullmessages.getMsgId());
                                                    if (pullmessages.getConvType() == 0) {
                                                        if (pullmessages.getFrom().equals(userId)) {
                                                            messageDB.setConvId(pullmessages.getTarget());
                                                        } else {
                                                            messageDB.setConvId(pullmessages.getFrom());
                                                        }
                                                    } else {
                                                        messageDB.setConvId(pullmessages.getTarget());
                                                    }
                                                    messageDB.setFrom(pullmessages.getFrom());
                                                    messageDB.setTarget(pullmessages.getTarget());
                                                    messageDB.setContent_type(pullmessages.getContentType());
                                                    messageDB.setContent(pullmessages.getContent());
                                                    messageDB.setMentionedTarget(pullmessages.getMentionedTarget() == null ? null : pullmessages.getMentionedTarget().toString());
                                                    messageDB.setUid(userId);
                                                    messageDB.setDirection(pullmessages.getDirection());
                                                    messageDB.setStatus(pullmessages.getSend_status());
                                                    messageDB.setSendTime(pullmessages.getSendTime());
                                                    if (pullmessages.getSeq() == 0){
                                                        messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
                                                    }else {
                                                        messageDB.setSeq(pullmessages.getSeq());
                                                    }
                                                    DBHelper.getInstance(gContext).getImDAO().InsertMessage(messageDB);
                                                } else {
                                                    if (pullmessages.getContentType()==0){
                                                        String cusMsg = pullmessages.getContent();
                                                        if (parser.parse(cusMsg).isJsonObject()) {
                                                            if (parser.parse(cusMsg).getAsJsonObject().get("code").getAsInt() == 80){
                                                                ConversationBean conversation = DBHelper.getInstance(gContext).getImDAO().getConv(pullmessages.getTarget());
                                                                ConversationBean myconv = DBHelper.getInstance(gContext).getImDAO().getConv(pullmessages.getFrom());
                                                                DBHelper.getInstance(gContext).getImDAO().RecallMessage("{\"code\": 80,\"message\":\"消息被撤回\"}",pullmessages.getMsgId());
                                                                workHandler.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        QueryMessageBean msg = DBHelper.getInstance(gContext).getImDAO().queryMessageBYMSGID(pullmessages.getMsgId());

                                                                        if (msg!=null){
                                                                            for (OnRecallMessageListener recallMessageListener :onRecallMessageListeners){
                                                                                recallMessageListener.onRecallMessage(msg,pullmessages.getTarget(),pullmessages.getFrom());
                                                                            }
                                                                        }
                                                                    }
                                                                },300);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        int finalConvType = convType;
                                        String finalConfirmMessgaeTarget = confirmMessgaeTarget;
                                        long finalMessageId = messageId;
                                        // Posted 300 ms after this thread finishes its inserts, so
                                        // the query sees this batch. It reads up to pagesize rows
                                        // for the conversation from element 0.
                                        workHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                List<QueryMessageBean> gmsgs = new ArrayList<>();
                                                if (finalConvType == 0){
                                                    gmsgs = DBHelper.getInstance(gContext).getImDAO().queryOldFriendMessage(finalConfirmMessgaeTarget, finalMessageId, pagesize);
                                                }else {
                                                    gmsgs = DBHelper.getInstance(gContext).getImDAO().queryOldGroupMessage(finalConfirmMessgaeTarget, finalMessageId, pagesize);
                                                }
                                                for (OfflineMsgReceiveListener listener : offlineMsgReceiveListeners){
                                                    listener.OfflineMsgReceive(gmsgs,finalConfirmMessgaeTarget);
                                                }
                                            }
                                        },300);
                                        r requestMessage = new r();
                                        requestMessage.setQos(0);
                                        final JsonObject jsonObject = new JsonObject();
                                        jsonObject.addProperty("target", confirmMessgaeTarget);
                                        requestMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
                                        sendMessage(MqttConstant.ConfirmMessage, requestMessage);
                                        Log.e(TAG, requestMessage.toString());
                                    }
                                }
                            }).start();

                        } else if (topic.equals(MqttConstant.getUserInfo)) {
                            String payload = new String(message.getPayload());
                            String[] parsedmessage = parseMessage(payload);
                            JsonObject parsedjsonObject = new JsonParser().parse(parsedmessage[0]).getAsJsonObject();

                            FriendBean myfriend = new FriendBean();

                            myfriend.setFriend_uid(parsedjsonObject.get("friend_uid").getAsString());
                            myfriend.setAlias(parsedjsonObject.get("alias").getAsString());
                            myfriend.setStatus(parsedjsonObject.get("status").getAsInt());
                            if (!parsedjsonObject.get("friend_uid").getAsString().equals(userId)) {

                                myfriend.setStatus(parsedjsonObject.get("status").getAsInt());
                            } else {
                                myfriend.setStatus(4);
                            }

                            myfriend.setDisplay_name(parsedjsonObject.get("display_name").getAsString());
                            myfriend.setAvatar(parsedjsonObject.get("avatar").getAsString());
                            myfriend.setType(parsedjsonObject.get("type").getAsInt());
                            myfriend.setRemoteExt(parsedjsonObject.get("remoteExt").getAsString());
                            myfriend.setLocalExt(parsedjsonObject.get("localExt").getAsString());
                            myfriend.setUser_status(parsedjsonObject.get("user_status").getAsInt());
                            if (DBHelper.getInstance(gContext).getImDAO().getFriend(myfriend.getFriend_uid()).size() != 0) {
                                DBHelper.getInstance(gContext).getImDAO().UpdateFriend(myfriend);
                            } else {

                                DBHelper.getInstance(gContext).getImDAO().insertFriend(myfriend);
                            }


                        } else if (topic.equals(MqttConstant.RecallNotification)) {
                            String payload = new String(message.getPayload());
                            String[] parsedJsonObject = parseMessage(payload);
                            JsonObject jsonObject = new JsonParser().parse(parsedJsonObject[0]).getAsJsonObject();
                            ConversationBean conversation = DBHelper.getInstance(gContext).getImDAO().getConv(jsonObject.get("target").getAsString());
                            ConversationBean myconv = DBHelper.getInstance(gContext).getImDAO().getConv(jsonObject.get("from").getAsString());
                            DBHelper.getInstance(gContext).getImDAO().RecallMessage("{\"code\": 80,\"message\":\"消息被撤回\"}",jsonObject.get("msgId").getAsLong());
                                if (conversation != null){
                                    MessageDB msg = DBHelper.getInstance(gContext).getImDAO().getMessage(conversation.getLastMid());
                                    if (msg!=null){
                                        // The conversation preview is changed only when its
                                        // lastMid message is the recalled one, so a recall of an
                                        // older message leaves the preview alone.
                                        if (msg.getMsgId() == jsonObject.get("msgId").getAsLong()){
                                            conversation.setContentType(0);
                                            conversation.setPushContent("{\"code\": 80,\"message\":\"消息被撤回\"}");
                                            DBHelper.getInstance(gContext).getImDAO().insertConv(conversation);
                                        }
                                    }
                                }
                                if (myconv != null){
                                    MessageDB msg = DBHelper.getInstance(gContext).getImDAO().getMessage(myconv.getLastMid());
                                    if (msg!=null){
                                        if (msg.getMsgId() == jsonObject.get("msgId").getAsLong()){
                                            myconv.setContentType(0);
                                            myconv.setPushContent("{\"code\": 80,\"message\":\"消息被撤回\"}");
                                            DBHelper.getInstance(gContext).getImDAO().insertConv(myconv);
                                        }
                                    }
                                }
                            workHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    QueryMessageBean msg = DBHelper.getInstance(gContext).getImDAO().queryMessageBYMSGID(jsonObject.get("msgId").getAsLong());
                                    if (msg!=null){
                                        for (OnRecallMessageListener recallMessageListener :onRecallMessageListeners){
                                            recallMessageListener.onRecallMessage(msg,jsonObject.get("target").getAsString(),jsonObject.get("from").getAsString());
                                        }
                                    }
                                }
                            },300);

                        } else if (topic.equals(MqttConstant.friendRequest)) {
                            String payload = new String(message.getPayload());
                            String[] parsedMessage = parseMessage(payload);
                            if (parsedMessage[2].equals("success")) {
                                JsonObject parsedJsonObject = new JsonParser().parse(parsedMessage[0]).getAsJsonObject();
                                int FriendRequest = 0;
                                int GroupRequest = 0;
                                if (parsedJsonObject.get("num") != null)
                                    FriendRequest = parsedJsonObject.get("num").getAsInt();
                                if (parsedJsonObject.get("approval_num") != null)
                                    GroupRequest = parsedJsonObject.get("approval_num").getAsInt();
                                for (OnFriendRequestReceiveListener onFriendRequestReceiveListener : onFriendRequestReceiveListeners
                                ) {
                                    onFriendRequestReceiveListener.FriendRequestReceive(FriendRequest);
                                    onFriendRequestReceiveListener.GroupNotificationReceive(GroupRequest);
                                }
                            }
                        }
                        else if (topic.equals(MqttConstant.BroadcastReceiver)){
                            String payload = new String(message.getPayload());
                            String [] parsedMessage = parseMessage(payload);
                            if (parsedMessage[2].equals("success")){
                                JsonObject jsonObject = new JsonParser().parse(parsedMessage[0]).getAsJsonObject();
                                long msgId = jsonObject.get("msgId").getAsLong();
                                if (DBHelper.getInstance(gContext).getImDAO().getMessageByMsgId(msgId) == null){
                                    r requestMessage = new r();
                                    requestMessage.setQos(0);
                                    JsonObject BCjsonObject = new JsonObject();
                                    BCjsonObject.addProperty("msgId",msgId);
                                    BCjsonObject.addProperty("sendTime",jsonObject.get("sendTime").getAsLong());
                                    requestMessage.setPayload(BCjsonObject.toString().getBytes(StandardCharsets.UTF_8));
                                    sendMessage(MqttConstant.BroadcastPull, requestMessage);
                                }
                            }
                        }else if (topic.equals(MqttConstant.BroadcastPull)){
                            String payload = new String(message.getPayload());
                            String [] parsedMessage = parseMessage(payload);
                            if (parsedMessage[2].equals("success")){
                                JsonObject jsonObject = new JsonParser().parse(parsedMessage[0]).getAsJsonObject();
                                JsonObject convInfo = jsonObject.get("convInfo").getAsJsonObject();
                                JsonObject messageInfo = jsonObject.get("messageInfo").getAsJsonObject();
                                ConversationBean b = new ConversationBean();
                                ConversationBean getconveration = DBHelper.getInstance(gContext).getImDAO().getConv(convInfo.get("convId").getAsString());
                                if (getconveration != null){
                                    // Here a qualifying message adds exactly 1, not unread_num.
                                    if (convInfo.get("direction").getAsInt()!=1 && convInfo.get("contentType").getAsInt() != 12 &&getconveration.getLastMid()<convInfo.get("messageId").getAsLong()) b.setUnreadCount(getconveration.getUnreadCount()+1);
                                    if (getconveration.getIsMentioned() == 1){
                                        b.setIsMentioned(1);
                                    }else {
                                        if (convInfo.get("mentioned").getAsInt() > 0 ){
                                            b.setIsMentioned(1);
                                        }else {
                                            b.setIsMentioned(0);
                                        }
                                    }
                                }else {
                                    if (convInfo.get("direction").getAsInt()!=1 && convInfo.get("contentType").getAsInt() != 12) b.setUnreadCount(1);
                                    else b.setUnreadCount(0);
                                }
                                List<FriendBean> Friends =  DBHelper.getInstance(gContext).getImDAO().getFriend(convInfo.get("convId").getAsString());
                                if (Friends.size() == 0) {
                                    r requestMessage = new r();
                                    requestMessage.setQos(0);
                                    JsonObject requestObject = new JsonObject();
                                    requestObject.addProperty("friend_uid", convInfo.get("convId").getAsString());
                                    requestMessage.setPayload(requestObject.toString().getBytes(StandardCharsets.UTF_8));
                                    sendMessage(MqttConstant.getUserInfo, requestMessage);

                                }else if (Friends.get(0).getStatus()==3){
                                    r requestMessage = new r();
                                    requestMessage.setQos(0);
                                    JsonObject requestObject = new JsonObject();
                                    requestObject.addProperty("friend_uid", convInfo.get("convId").getAsString());
                                    requestMessage.setPayload(requestObject.toString().getBytes(StandardCharsets.UTF_8));
                                    sendMessage(MqttConstant.getUserInfo, requestMessage);
                                }
                                b.setConvId(convInfo.get("convId").getAsString());
                                b.setConvType(convInfo.get("convType").getAsInt());
                                b.setPushContent(convInfo.get("pushContent").getAsString());
                                b.setLastMid(convInfo.get("messageId").getAsLong());
                                b.setSendTime(convInfo.get("sendTime").getAsLong());
                                b.setContentType(convInfo.get("contentType").getAsInt());
                                b.setLocalExt(convInfo.get("localExt").getAsString());
                                b.setRemoteExt(convInfo.get("remoteExt").getAsString());
                                b.setIsTop(convInfo.get("isTop").getAsInt());
                                b.setIsSilent(convInfo.get("muted").getAsInt());
                                // The conversation and the message are written on two separate
                                // threads, with no order between them.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DBHelper.getInstance(gContext).getImDAO().insertConv(b);
                                    }
                                }).start();
                                MessageDB BCmessage = new MessageDB();
                                BCmessage.setContent(messageInfo.get("content").getAsString());
                                BCmessage.setContent_type(messageInfo.get("contentType").getAsInt());
                                BCmessage.setType(messageInfo.get("convType").getAsInt());
                                BCmessage.setDirection(messageInfo.get("direction").getAsInt());
                                BCmessage.setFrom(messageInfo.get("from").getAsString());
                                BCmessage.setLocalExt(messageInfo.get("localExt").getAsString());
                                BCmessage.setMid(messageInfo.get("messageId").getAsLong());
                                BCmessage.setMsgId(messageInfo.get("msgId").getAsLong());
                                BCmessage.setRemoteExt(messageInfo.get("remoteExt").getAsString());
                                BCmessage.setSendTime(messageInfo.get("sendTime").getAsLong());
                                BCmessage.setStatus(messageInfo.get("send_status").getAsInt());
                                // The server seq is stored as sent here; this path does not
                                // generate one when it is 0.
                                BCmessage.setSeq(messageInfo.get("seq").getAsLong());
                                BCmessage.setTarget(messageInfo.get("target").getAsString());
                                if (messageInfo.get("convType").getAsInt() == 0){
                                    if (messageInfo.get("from").getAsString().equals(userId)){
                                        BCmessage.setConvId(messageInfo.get("target").getAsString());
                                    }else {
                                        BCmessage.setConvId(messageInfo.get("from").getAsString());
                                    }
                                }
                                BCmessage.setUid(userId);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DBHelper.getInstance(gContext).getImDAO().InsertMessage(BCmessage);
                                    }
                                }).start();
                            }
                        }else if (topic.equals(MqttConstant.SilentNotification)) {
                            String payload = new String(message.getPayload());
                            String[] parsedMessage = parseMessage(payload);
                            if (parsedMessage[2].equals("success")) {
                                JsonObject jsonObject = new JsonParser().parse(parsedMessage[0]).getAsJsonObject();
                                Iterator<OnSilentNotificationReceiveListener> iterator = onSilentNotificationReceiveListeners.iterator();
                                SilentNotificationBean silentNotificationBean = new SilentNotificationBean();
                                silentNotificationBean.setSeq(jsonObject.get("seq").getAsLong());
                                silentNotificationBean.setSenderId(jsonObject.get("senderId").getAsString());
                                silentNotificationBean.setTargetId(jsonObject.get("targetId").getAsString());
                                silentNotificationBean.setNotificationContent(jsonObject.get("notificationContent").getAsString());
                                silentNotificationBean.setPushContent(jsonObject.get("pushContent").getAsString());
                                silentNotificationBean.setNotificationTime(jsonObject.get("notificationTime").getAsLong());
                                silentNotificationBean.setSendToOnlineUsersOnly(jsonObject.get("sendToOnlineUsersOnly").getAsInt());
                                while (iterator.hasNext()) {
                                    OnSilentNotificationReceiveListener listener = iterator.next();
                                    listener.OnReceiveNotification(silentNotificationBean);
                                }
                            }
                        }else if (topic.equals(MqttConstant.OfflineSilentNotification)) {
                            String payload = new String(message.getPayload());
                            String[] parsedMessage = parseMessage(payload);
                            if (parsedMessage[2].equals("success")) {
                                JsonArray jsonArray = new JsonParser().parse(parsedMessage[0]).getAsJsonArray();
                                ArrayList<SilentNotificationBean> silentNotificationBeans = new ArrayList<>();
                                for (JsonElement jsonElement : jsonArray){
                                    SilentNotificationBean notificationBean = new Gson().fromJson(jsonElement, SilentNotificationBean.class);
                                    silentNotificationBeans.add(notificationBean);
                                }
                                for (OffLineSilentNotificationListener offLineSilentNotificationListener : offLineSilentNotificationListeners){
                                    offLineSilentNotificationListener.onReceiveSilentNotification(silentNotificationBeans);
                                }
                            }
                        }else if (topic.equals(MqttConstant.pullMoreOldMsg)){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    JsonParser parser =new JsonParser();
                                    String payload = new String(message.getPayload());
                                    String[] parsedMessage = parseMessage(payload);
                                    JsonArray jsonarr = parser.parse(parsedMessage[0]).getAsJsonArray();
                                    if (jsonarr.size() != 0) {
                                        for (int i = 0; i < jsonarr.size(); i++) {
                                            DemoMessage pullmessages = gson.fromJson(jsonarr.get(i), DemoMessage.class);
                                            if (i == 0){
                                                String confirmMessgaeTarget = "";
                                                if (pullmessages.getConvType() == 0) {
                                                    if (pullmessages.getFrom().equals(userId)) {
                                                        confirmMessgaeTarget = pullmessages.getTarget();
                                                    } else {
                                                        confirmMessgaeTarget = pullmessages.getFrom();
                                                    }
                                                } else {
                                                    confirmMessgaeTarget = pullmessages.getTarget();
                                                }
                                                if (DBHelper.getInstance(gContext).getImDAO().queryMessage(pullmessages.getMessageId(), confirmMessgaeTarget) != null) {
                                                    continue;
                                                }
                                            }
                                            if (pullmessages.getConvType()==1&&pullmessages.getContentType()!=12&&pullmessages.getContentType()!=0){
                                                if (DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(pullmessages.getTarget(),pullmessages.getFrom()) == null){
                                                    r requestMessage = new r();
                                                    requestMessage.setQos(0);
                                                    JsonObject jsonObject = new JsonObject();
                                                    jsonObject.addProperty("gid",pullmessages.getTarget());
                                                    JsonArray midArray =new JsonArray();
                                                    midArray.add(pullmessages.getFrom());
                                                    jsonObject.add("mids",midArray);
                                                    requestMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
                                                    sendMessage(MqttConstant.getMemberInfo, requestMessage);
                                                }
                                            }
                                            MessageDB messageDB = new MessageDB();
                                            messageDB.setMid(pullmessages.getMessageId());
                                            messageDB.setType(pullmessages.getConvType());
                                            messageDB.setMsgId(pullmessages.getMsgId());
                                            if (pullmessages.getConvType() == 0) {
                                                if (pullmessages.getFrom().equals(userId)) {
                                                    messageDB.setConvId(pullmessages.getTarget());
                                                } else {
                                                    messageDB.setConvId(pullmessages.getFrom());
                                                }
                                            } else {
                                                messageDB.setConvId(pullmessages.getTarget());
                                            }
                                            messageDB.setFrom(pullmessages.getFrom());
                                            messageDB.setTarget(pullmessages.getTarget());
                                            messageDB.setContent_type(pullmessages.getContentType());
                                            messageDB.setContent(pullmessages.getContent());
                                            messageDB.setMentionedTarget(pullmessages.getMentionedTarget() == null ? null : pullmessages.getMentionedTarget().toString());
                                            messageDB.setUid(userId);
                                            messageDB.setDirection(pullmessages.getDirection());
                                            messageDB.setStatus(pullmessages.getSend_status());
                                            messageDB.setSendTime(pullmessages.getSendTime());
                                            if (pullmessages.getSeq() == 0){
                                                messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
                                            }else {
                                                messageDB.setSeq(pullmessages.getSeq());
                                            }
                                            DBHelper.getInstance(gContext).getImDAO().InsertMessage(messageDB);
                                        }
                                    }
                                }
                            }).start();

                        }
                    }
                });
            }

            @Override
            public void deliveryComplete(f_2 token) {

            }
        });
        // The outcome reaches the caller through callback. An MqttException thrown at once is only
        // printed, and connect() returns normally.
        try {
            mqttAndroidClient.connect(mqttConnectOptions, null, callback);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
    /**
     * Publishes on topic and does nothing while no client has been created. An MqttException is
     * rethrown unchecked, so inside a message handler it ends that handler's task.
     */
    public void sendMessage(String topic, r message, c callback) {
        if (mqttAndroidClient != null)
            try {
                mqttAndroidClient.publish(topic, message, null, callback);
            } catch (MqttException argument) {
                throw new RuntimeException(argument);
            }
    }
}
