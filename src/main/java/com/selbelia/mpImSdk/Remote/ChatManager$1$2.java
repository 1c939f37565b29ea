/*
 * Processes one received MQTT message by comparing its topic with a chain of MqttConstant values
 * and the literal "ROFL", then running the matching branch; a topic that matches none does
 * nothing. Most branches decode the payload with ChatManager.parsePayload, read element 0 as JSON,
 * and then do some mix of three things: write conversations, messages, groups, members or friends
 * to the local store through DBHelper's ImDAO or the content resolver, send follow-up MQTT
 * requests through chatManager.sendMessage, and notify listener lists held on chatManager. Several
 * request branches are answered by other branches of this same method, for example getUserInfo and
 * OfflineMsgPull. Some writes run inline on the thread running this Runnable, others on freshly
 * started threads, and some listener calls are posted through ChatManager.getHandler.
 */
package com.selbelia.mpImSdk.Remote;

import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.Bean.MRMCBean;
import com.selbelia.mpImSdk.Bean.SilentNotificationBean;
import com.selbelia.mpImSdk.Comman.ResponseCallBack;
import com.selbelia.mpImSdk.Constant.MqttConstant;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.ImNet.ImRequestManager;
import com.selbelia.mpImSdk.Mqtt.InterFace.ConnectionStatusListener;
import com.selbelia.mpImSdk.Utils.AESUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Holds one arrived MQTT message together with its topic, so the parsing and storage work runs
 * whenever the executor that receives this Runnable calls run, rather than inside the arrival
 * callback.
 */
class ChatManager$1$2 implements java.lang.Runnable {

    /**
     * Topic the message arrived on; run calls equals on it, so it must not be null.
     */
    final java.lang.String topic;

    /**
     * Received message; only its payload bytes are read, and they are decoded with the platform
     * default charset.
     */
    final org.eclipse.paho.client.mqttv3.MqttMessage message;

    /**
     * Enclosing listener instance; every branch reaches the shared ChatManager through its
     * chatManager field for the key, token, uid, handler and listener lists.
     */
    final ChatManager$1 outer;

    /**
     * Only stores the three references; nothing is parsed until run is called.
     */
    ChatManager$1$2(ChatManager$1 outer, java.lang.String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
        this.outer = outer;
        this.topic = topic;
        this.message = message;
    }
    /**
     * Each branch reads JSON members with get(...).getAs..., and Gson's JsonObject.get returns
     * null for an absent member, so a payload missing any field read without a null check throws a
     * NullPointerException and ends run at that point.
     */
    @Override
    public void run() {
        // New-message summary for a single conversation: the incoming counters are merged with the
        // stored conversation, missing group or user info is requested, and conversation listeners
        // receive the result; this branch does not write the conversation to the database itself.
        if (this.topic.equals(MqttConstant.msgArrive)) {
            // Decoded with the default charset, while every request this method sends is encoded
            // as UTF-8 explicitly.
            String tempStr0 = new String(this.message.getPayload());
            // parsePayload returns a string array whose element 0 holds the JSON body; unlike most
            // later branches, this one does not check element 2 for "success" before parsing.
            String[] s_data = ChatManager.parsePayload(this.outer.chatManager, tempStr0);
            JsonObject object1 = new JsonParser().parse(s_data[0]).getAsJsonObject();
            MqttMessage message1 = new MqttMessage();
            ConversationBean conversationBean = new ConversationBean();

            // The stored conversation supplies the previous unread count, last message id and
            // mention flag that the new values are merged with.
            ConversationBean dbConversationBean = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getConv(object1.get("convId").getAsString());
            if (dbConversationBean != null) {
                // The unread count is carried over unchanged when direction is 1, content type is
                // 12, or the stored last message id is already at or past this messageId, which
                // keeps a repeated summary from being counted twice. Example: stored lastMid 500
                // and unread 3; incoming messageId 500 keeps 3, while messageId 501 with
                // unread_num 2 gives 5.
                if ((object1.get("direction").getAsInt() == 1) || (object1.get("contentType").getAsInt() == 12) || (dbConversationBean.getLastMid() >= object1.get("messageId").getAsLong())) {
                    conversationBean.setUnreadCount(dbConversationBean.getUnreadCount());
                } else {
                    conversationBean.setUnreadCount(dbConversationBean.getUnreadCount() + object1.get("unread_num").getAsInt());
                }

                // The mention flag is sticky: a stored 1 stays 1 whatever this message says, and
                // otherwise it becomes 1 only when mentioned is above 0.
                if (dbConversationBean.getIsMentioned() == 1) {
                    conversationBean.setIsMentioned(1);
                } else if (object1.get("mentioned").getAsInt() > 0) {
                    conversationBean.setIsMentioned(1);
                } else {
                    conversationBean.setIsMentioned(0);
                }

            } else {
                // With no stored conversation the count starts fresh at 1, or at 0 for direction 1
                // or content type 12, and unread_num is not used at all. The mention flag is not
                // set on this path.
                if ((object1.get("direction").getAsInt() == 1) || (object1.get("contentType").getAsInt() == 12)) {
                    conversationBean.setUnreadCount(0);
                } else {
                    conversationBean.setUnreadCount(1);
                }

            }
            // convType 1: group conversation, otherwise private
            if (object1.get("convType").getAsInt() == 1) {
                // A group with no stored info triggers a request for it; the conversation update
                // below goes ahead whether or not that info exists yet.
                GroupDB groupDB = DBHelper.getInstance(ChatManager.Instance().getApplicationContext()).getImDAO().getGroupInfo(object1.get("convId").getAsString());
                if (groupDB == null) {

                    // The request body {"gid": convId} is AES-encrypted with the chatManager key
                    // and wrapped as {"data": ciphertext}, then sent with the session token.
                    JsonObject object = new JsonObject();
                    object.addProperty("gid", object1.get("convId").getAsString());
                    try {
                        String ec_data = AESUtil.encrypt(object.toString(), ChatManager.getKey(this.outer.chatManager));
                        JsonObject object2 = new JsonObject();
                        object2.addProperty("data", ec_data);
                        ImRequestManager.instance().getGroupInfo(ChatManager.getToken(this.outer.chatManager), object2, new ResponseCallBack() {
                            @Override
                            public void OnSuccess(String string) {

                            }

                            @Override
                            public void OnError(String string) {

                            }
                        });


                    } catch (Exception e) {
                        // A failure to encrypt or send is printed and swallowed, so the
                        // conversation is still built and delivered.
                        e.printStackTrace();
                    }

                }
                conversationBean.setConvId(object1.get("convId").getAsString());
                conversationBean.setConvType(object1.get("convType").getAsInt());
                if (object1.get("contentType").getAsInt() == 12) {
                    // Content type 12 additionally raises a notification from pushContent for this
                    // conversation.
                    ChatManager.showNotification(this.outer.chatManager, object1.get("pushContent").getAsString(), object1.get("convId").getAsString());
                }
                conversationBean.setIsTop(object1.get("isTop").getAsInt());
                conversationBean.setIsSilent(object1.get("muted").getAsInt());
                conversationBean.setLocalExt(object1.get("localExt").getAsString());
                conversationBean.setRemoteExt(object1.get("remoteExt").getAsString());
                conversationBean.setPushContent(object1.get("pushContent").getAsString());
                conversationBean.setLastMid(object1.get("messageId").getAsLong());
                conversationBean.setSendTime(object1.get("sendTime").getAsLong());
                conversationBean.setContentType(object1.get("contentType").getAsInt());

                // Listener calls are posted to the ChatManager handler. The same conversationBean
                // instance goes to every listener, so a listener that changes it affects the
                // listeners after it.
                ChatManager.getHandler(this.outer.chatManager).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener list is read when the posted task runs, not when the
                        // message arrived; a null list means nobody is notified.
                        List<ConvChangeListener> listeners = outer.chatManager.convChangeListeners;
                        if (listeners != null) {
                            for (ConvChangeListener listener : listeners) {
                                listener.OnNewConvChange(conversationBean);
                            }

                        }
                    }
                });
            } else {

                // getFriend returns a list that is used without a null check, and only its first
                // entry is inspected.
                List<FriendBean> firendList = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getFriend(object1.get("convId").getAsString());
                // User info is requested when no friend record exists or the first record has
                // status 3. The reply arrives on the getUserInfo topic, whose branch below inserts
                // or updates the friend.
                if (firendList.size() == 0) {
                    // Requests are sent at QoS 0, so a request lost in transit is not redelivered.
                    MqttMessage message = new MqttMessage();
                    message.setQos(0);
                    JsonObject object = new JsonObject();
                    object.addProperty("friend_uid", object1.get("convId").getAsString());
                    message.setPayload(object.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    outer.chatManager.sendMessage(MqttConstant.getUserInfo, message);

                } else {
                    if (firendList.get(0).getStatus() == 3) {
                        MqttMessage message = new MqttMessage();
                        message.setQos(0);
                        JsonObject object = new JsonObject();
                        object.addProperty("friend_uid", object1.get("convId").getAsString());
                        message.setPayload(object.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        outer.chatManager.sendMessage(MqttConstant.getUserInfo, message);
                    }
                }
                // These are the same fields the group path sets, apart from the group info request
                // and the type-12 notification, which this path does not do.
                conversationBean.setConvId(object1.get("convId").getAsString());
                conversationBean.setConvType(object1.get("convType").getAsInt());
                conversationBean.setPushContent(object1.get("pushContent").getAsString());
                conversationBean.setLastMid(object1.get("messageId").getAsLong());
                conversationBean.setSendTime(object1.get("sendTime").getAsLong());
                conversationBean.setContentType(object1.get("contentType").getAsInt());
                conversationBean.setLocalExt(object1.get("localExt").getAsString());
                conversationBean.setRemoteExt(object1.get("remoteExt").getAsString());
                conversationBean.setIsTop(object1.get("isTop").getAsInt());
                conversationBean.setIsSilent(object1.get("muted").getAsInt());


                ChatManager.getHandler(this.outer.chatManager).post(new Runnable() {
                    @Override
                    public void run() {
                        List<ConvChangeListener> listeners = outer.chatManager.convChangeListeners;
                        if (listeners != null) {
                            for (ConvChangeListener listener : listeners) {
                                listener.OnNewConvChange(conversationBean);
                            }
                        }
                    }
                });
            }
//*********************** 上线登录 在其他设备上 ******************************************
        } else if (this.topic.equals("ROFL")) {

            // Each listener gets ConnectionStatusChanged(1, reason) only when kick_type is 0; any
            // other kick_type reaches no listener. The check sits inside the loop, so it is
            // evaluated once per listener, and the calls run on this thread rather than through
            // the handler.
            String tempStr0 = new String(this.message.getPayload());
            String[] s_data = ChatManager.parsePayload(this.outer.chatManager, tempStr0);
            JsonObject object1 = new JsonParser().parse(s_data[0]).getAsJsonObject();

            for (ConnectionStatusListener listener : ChatManager.getConnectionStatusListeners(this.outer.chatManager)) {
                if (object1.get("kick_type").getAsInt() == 0) {
                    listener.ConnectionStatusChanged(1, object1.get("reason").getAsString());

                }

            }


//***********************  离线消息 ******************************************
        } else if (this.topic.equals(MqttConstant.offLineMsgSync)) {

            // The payload is a JSON array of conversation summaries. For each element, a page of
            // messages is requested and a merged conversation is stored on its own thread; after
            // the loop, every sync listener is told the sync succeeded.
            String tempStr0 = new String(this.message.getPayload());
            String[] s_data = ChatManager.parsePayload(this.outer.chatManager, tempStr0);
            JsonArray jsonArray = new JsonParser().parse(s_data[0]).getAsJsonArray();
            Gson gson = new Gson();
            for (JsonElement jsonElement : jsonArray) {

                ConversationBean conversationBean = new ConversationBean();
                // Each array element is mapped onto MRMCBean by Gson field names.
                MRMCBean mrmcBean = gson.fromJson(jsonElement, MRMCBean.class);
                ConversationBean dbConversationBean = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getConv(mrmcBean.getConvId());
                // Only the page size of the pull request is derived here: the absolute unread
                // count, capped at 60. Example: unread_num -75 becomes 75, then 60; 12 stays 12; 0
                // requests a page size of 0.
                int TempCount = Math.abs(mrmcBean.getUnread_num());
                if(TempCount > 60) {
                    TempCount = 60;
                }
                if (dbConversationBean != null) {

                    // An element whose stored last message id is greater than the incoming one is
                    // skipped completely, with no pull and no store. An equal id still pulls and
                    // stores.
                    if (dbConversationBean.getLastMid() <= mrmcBean.getMessageId()) {
                        // The pull request carries version 1, page 1, the capped page size, the
                        // newest messageId and the conversation id as target. Its reply is handled
                        // by the OfflineMsgPull branch below.
                        MqttMessage message = new MqttMessage();
                        message.setQos(0);
                        JsonObject object = new JsonObject();
                        object.addProperty("version", 1);
                        object.addProperty("page", 1);
                        object.addProperty("pagesize", TempCount);
                        object.addProperty("messageId", mrmcBean.getMessageId());
                        object.addProperty("target", mrmcBean.getConvId());
                        Log.e("MRMC-MPSend", object.toString());
                        message.setPayload(object.toString().getBytes(StandardCharsets.UTF_8));
                        outer.chatManager.sendMessage(MqttConstant.OfflineMsgPull, message);


                        // The group and private paths below differ only in the info request and in
                        // the mention flag, which only the group path sets.
                        if (mrmcBean.getConvType() == 1) {
                            GroupDB groupDB = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getGroupInfo(mrmcBean.getConvId());
                            if (groupDB == null) {

                                JsonObject object3 = new JsonObject();
                                object3.addProperty("gid", mrmcBean.getConvId());
                                try {
                                    String ec_data = AESUtil.encrypt(object3.toString(), ChatManager.getKey(this.outer.chatManager));
                                    JsonObject object2 = new JsonObject();
                                    object2.addProperty("data", ec_data);
                                    ImRequestManager.instance().getGroupInfo(ChatManager.getToken(this.outer.chatManager), object2, new ResponseCallBack() {
                                        @Override
                                        public void OnSuccess(String string) {

                                        }

                                        @Override
                                        public void OnError(String string) {

                                        }
                                    });


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // The stored count plus the raw unread_num, not the capped page size.
                            // Example: stored 4 plus unread_num 75 gives 79, even though only 60
                            // were requested.
                            conversationBean.setUnreadCount(dbConversationBean.getUnreadCount() + mrmcBean.getUnread_num());
                            conversationBean.setConvId(mrmcBean.getConvId());
                            conversationBean.setConvType(mrmcBean.getConvType());
                            if (mrmcBean.getContentType() == 12) {
                                ChatManager.showNotification(this.outer.chatManager, mrmcBean.getPushContent(), mrmcBean.getConvId());
                            }
                            conversationBean.setPushContent(mrmcBean.getPushContent());
                            // Here the mention flag is replaced by the incoming value rather than
                            // kept sticky as in the msgArrive branch.
                            if (mrmcBean.getMentioned() > 0) {
                                conversationBean.setIsMentioned(1);
                            } else {
                                conversationBean.setIsMentioned(0);
                            }

                            conversationBean.setLastMid(mrmcBean.getMessageId());
                            conversationBean.setSendTime(mrmcBean.getSendTime());
                            conversationBean.setContentType(mrmcBean.getContentType());
                            conversationBean.setLocalExt(mrmcBean.getLocalExt());
                            conversationBean.setRemoteExt(mrmcBean.getRemoteExt());
                            conversationBean.setIsSilent(mrmcBean.getMuted());
                            conversationBean.setIsTop(mrmcBean.getIsTop());

                            // Each conversation is inserted on its own new thread. Inserts for
                            // different elements can therefore finish in any order, and they can
                            // finish after the sync listeners below have been called.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DBHelper.getInstance(ChatManager.getContext()).getImDAO().insertConv(conversationBean);
                                }
                            }).start();

                        } else {

                            // Same friend check as in msgArrive, so the getUserInfo reply branch
                            // fills in missing or status-3 friends.
                            List<FriendBean> FriendList = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getFriend(mrmcBean.getConvId());
                            if (FriendList.size() == 0) {
                                MqttMessage message2 = new MqttMessage();
                                message2.setQos(0);
                                JsonObject object2 = new JsonObject();
                                object2.addProperty("friend_uid", mrmcBean.getConvId());
                                message2.setPayload(object2.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                                outer.chatManager.sendMessage(MqttConstant.getUserInfo, message2);

                            } else {
                                if (FriendList.get(0).getStatus() == 3) {
                                    MqttMessage message2 = new MqttMessage();
                                    message2.setQos(0);
                                    JsonObject object2 = new JsonObject();
                                    object2.addProperty("friend_uid", mrmcBean.getConvId());
                                    message2.setPayload(object2.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                                    outer.chatManager.sendMessage(MqttConstant.getUserInfo, message2);
                                }
                            }
                            conversationBean.setConvId(mrmcBean.getConvId());
                            conversationBean.setConvType(mrmcBean.getConvType());
                            conversationBean.setLastMid(mrmcBean.getMessageId());
                            conversationBean.setSendTime(mrmcBean.getSendTime());
                            // This is the same raw addition as in the group path; mentioned is not
                            // read for private conversations.
                            conversationBean.setUnreadCount(dbConversationBean.getUnreadCount() + mrmcBean.getUnread_num());
                            conversationBean.setContentType(mrmcBean.getContentType());
                            conversationBean.setLocalExt(mrmcBean.getLocalExt());
                            conversationBean.setRemoteExt(mrmcBean.getRemoteExt());
                            if (mrmcBean.getContentType() == 12) {
                                ChatManager.showNotification(this.outer.chatManager, mrmcBean.getPushContent(), mrmcBean.getConvId());
                            }
                            conversationBean.setIsSilent(mrmcBean.getMuted());
                            conversationBean.setIsTop(mrmcBean.getIsTop());
                            conversationBean.setPushContent(mrmcBean.getPushContent());

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DBHelper.getInstance(ChatManager.getContext()).getImDAO().insertConv(conversationBean);
                                }
                            }).start();

                        }
                    }
                } else {
                    // With no stored conversation there is no message id to compare against, so
                    // the pull is always sent.
                    MqttMessage message2 = new MqttMessage();
                    message2.setQos(0);
                    JsonObject object2 = new JsonObject();
                    object2.addProperty("version", 1);
                    object2.addProperty("page", 1);
                    object2.addProperty("pagesize", TempCount);
                    object2.addProperty("messageId", mrmcBean.getMessageId());
                    object2.addProperty("target", mrmcBean.getConvId());
                    Log.e("MRMC-MPSend", object2.toString());
                    message2.setPayload(object2.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    outer.chatManager.sendMessage(MqttConstant.OfflineMsgPull, message2);

                    // The group and private handling that follows mirrors the stored-conversation
                    // case, except that unread_num is used as-is instead of being added to a
                    // stored count.
                    if (mrmcBean.getConvType() == 1) {
                        GroupDB groupDB = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getGroupInfo(mrmcBean.getConvId());
                        if (groupDB == null) {

                            JsonObject object = new JsonObject();
                            object.addProperty("gid", mrmcBean.getConvId());
                            try {
                                String ec_data = AESUtil.encrypt(object.toString(), ChatManager.getKey(this.outer.chatManager));
                                JsonObject object3 = new JsonObject();
                                object3.addProperty("data", ec_data);
                                ImRequestManager.instance().getGroupInfo(ChatManager.getToken(this.outer.chatManager), object3, new ResponseCallBack() {
                                    @Override
                                    public void OnSuccess(String string) {

                                    }

                                    @Override
                                    public void OnError(String string) {

                                    }
                                });


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Example: unread_num 7 gives an unread count of 7. A negative unread_num
                        // is stored negative, because the absolute value applies only to the page
                        // size.
                        conversationBean.setUnreadCount(mrmcBean.getUnread_num());
                        conversationBean.setConvId(mrmcBean.getConvId());
                        conversationBean.setConvType(mrmcBean.getConvType());
                        if (mrmcBean.getContentType() == 12) {
                            ChatManager.showNotification(this.outer.chatManager, mrmcBean.getPushContent(), mrmcBean.getConvId());
                        }
                        conversationBean.setPushContent(mrmcBean.getPushContent());
                        if (mrmcBean.getMentioned() > 0) {
                            conversationBean.setIsMentioned(1);
                        } else {
                            conversationBean.setIsMentioned(0);
                        }

                        conversationBean.setLastMid(mrmcBean.getMessageId());
                        conversationBean.setSendTime(mrmcBean.getSendTime());
                        conversationBean.setContentType(mrmcBean.getContentType());
                        conversationBean.setLocalExt(mrmcBean.getLocalExt());
                        conversationBean.setRemoteExt(mrmcBean.getRemoteExt());
                        conversationBean.setIsSilent(mrmcBean.getMuted());
                        conversationBean.setIsTop(mrmcBean.getIsTop());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DBHelper.getInstance(ChatManager.getContext()).getImDAO().insertConv(conversationBean);
                            }
                        }).start();

                    } else {

                        // As above, a missing friend record or one whose first entry has status 3
                        // sends a getUserInfo request.
                        List<FriendBean> FriendList = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getFriend(mrmcBean.getConvId());
                        if (FriendList.size() == 0) {
                            MqttMessage message3 = new MqttMessage();
                            message3.setQos(0);
                            JsonObject object3 = new JsonObject();
                            object3.addProperty("friend_uid", mrmcBean.getConvId());
                            message3.setPayload(object3.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                            outer.chatManager.sendMessage(MqttConstant.getUserInfo, message3);

                        } else {
                            if (FriendList.get(0).getStatus() == 3) {
                                MqttMessage message3 = new MqttMessage();
                                message3.setQos(0);
                                JsonObject object = new JsonObject();
                                object.addProperty("friend_uid", mrmcBean.getConvId());
                                message3.setPayload(object.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                                outer.chatManager.sendMessage(MqttConstant.getUserInfo, message3);
                            }
                        }
                        conversationBean.setConvId(mrmcBean.getConvId());
                        conversationBean.setConvType(mrmcBean.getConvType());
                        conversationBean.setLastMid(mrmcBean.getMessageId());
                        conversationBean.setSendTime(mrmcBean.getSendTime());
                        conversationBean.setUnreadCount(mrmcBean.getUnread_num());
                        conversationBean.setContentType(mrmcBean.getContentType());
                        conversationBean.setLocalExt(mrmcBean.getLocalExt());
                        conversationBean.setRemoteExt(mrmcBean.getRemoteExt());
                        if (mrmcBean.getContentType() == 12) {
                            ChatManager.showNotification(this.outer.chatManager, mrmcBean.getPushContent(), mrmcBean.getConvId());
                        }
                        conversationBean.setIsSilent(mrmcBean.getMuted());
                        conversationBean.setIsTop(mrmcBean.getIsTop());
                        conversationBean.setPushContent(mrmcBean.getPushContent());

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DBHelper.getInstance(ChatManager.getContext()).getImDAO().insertConv(conversationBean);
                            }
                        }).start();

                    }
                }

            }
            // Called once after the loop, even for an empty array, with code 0 and on this thread.
            // Conversation inserts started above may still be running at that moment.
            for (OffLineMsgSyncListener listener : ChatManager.getOffLineMsgSyncListeners(this.outer.chatManager)) {
                listener.OnSuccess(0);
                Log.e(ChatManager.getTag(), "messageArrived: OffLineMsgSyncListener");
            }



//***********************    群组信息 和 群组成员 信息***************************************
        } else if (this.topic.equals(MqttConstant.groupInfoAndMemberInfo)) {
            // Group info reply: the group row and its member rows are stored, and no listener is
            // notified.
            String tempStr0 = new String(this.message.getPayload());
            String[] s_data = ChatManager.parsePayload(this.outer.chatManager, tempStr0);

            // Element 2 of the parsed payload must equal "success"; any other status drops the
            // message without effect.
            if (s_data[2].equals("success")) {
                JsonObject object1 = new JsonParser().parse(s_data[0]).getAsJsonObject();
                GroupDB groupDB = new GroupDB();
                groupDB.setGroup_id(object1.get("gid").getAsString());
                // The creation time is the local clock at receipt, not a value from the payload.
                groupDB.setCreate_dt(System.currentTimeMillis());
                groupDB.setHistory_message(object1.get("history_message").getAsInt());
                groupDB.setJoin_type(object1.get("join_type").getAsInt());
                groupDB.setMember_count(object1.get("member_count").getAsInt());
                groupDB.setMute(object1.get("mute").getAsInt());
                groupDB.setName(object1.get("name").getAsString());
                groupDB.setOwner(object1.get("owner").getAsString());
                groupDB.setPortrait(object1.get("portrait").getAsString());
                groupDB.setRemoteExt(object1.get("remoteExt").getAsString());
                groupDB.setLocalExt(object1.get("localExt").getAsString());
                // member_total is the only optional field here and defaults to 0. Every other
                // field must be present or the branch throws before anything is stored.
                groupDB.setMember_total(null == object1.get("member_total") ? 0 : object1.get("member_total").getAsInt());

                // The members array is read before the thread starts. The thread then inserts the
                // group first and each member after it, in array order.
                JsonArray jsonArray = object1.get("members").getAsJsonArray();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DBHelper.getInstance(ChatManager.getContext()).getImDAO().insertGroup(groupDB);
                        for (JsonElement jsonElement : jsonArray) {
                            MemberBean memberBean = new Gson().fromJson(jsonElement, MemberBean.class);
                            DBHelper.getInstance(ChatManager.getContext()).getImDAO().insertGroupMember(memberBean);
                        }
                    }
                }).start();
            }


//***********************    群成员 信息***************************************
        } else if (this.topic.equals(MqttConstant.getMemberInfo)) {
            // Member list reply: each member is written through the content resolver at MEMBER_URI
            // rather than through the DAO, on a single background thread.
            String tempStr0 = new String(this.message.getPayload());
            String[] s_data = ChatManager.parsePayload(this.outer.chatManager, tempStr0);

            if (s_data[2].equals("success")) {
                JsonObject object1 = new JsonParser().parse(s_data[0]).getAsJsonObject();
                JsonArray jsonArray = object1.get("list").getAsJsonArray();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (JsonElement jsonElement : jsonArray) {
                            MemberBean memberBean = new Gson().fromJson(jsonElement, MemberBean.class);
                            // Each member is converted with its own toContentValue before insert;
                            // nothing here checks for members that already exist.
                            ChatManager.getContext().getContentResolver().insert(DataBaseContentProvider.MEMBER_URI, memberBean.toContentValue());
                        }
                    }
                }).start();
            }

//***********************    拉取消息 ***************************************
        } else if (this.topic.equals(MqttConstant.pullMsg)) {

            // The reply payload is not read at all. The whole local message table is re-read and
            // handed to chat message listeners, which stay registered afterwards.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    ArrayList<MessageBean> messageBeanList = new ArrayList<>();
                    try {
                        // All columns, no selection, newest send_time first, so every stored
                        // message is loaded into memory. The query may return null, which the loop
                        // below guards against.
                        cursor = ChatManager.getContext().getContentResolver().query(DataBaseContentProvider.MESSAGE_URI, new String[]{"*"}, null, null, "send_time desc");

                        // Each row is turned into a MessageDB, then a MessageBean, before being
                        // added.
                        while (cursor != null && cursor.moveToNext()) {

                            MessageDB messageDB = MessageDB.cursorToMessageDB(cursor);
                            MessageBean messageBean = new MyMessagContant(messageDB).toMessageBean();
                            messageBeanList.add(messageBean);
                        }
                    } finally {
                        // The cursor is closed even if a row conversion throws, but in that case
                        // no listener is notified, because the post below is skipped.
                        if (cursor != null)
                            cursor.close();
                    }
                    // The list is built on the worker thread and handed over through the handler,
                    // so listeners receive it on the handler's thread.
                    ChatManager.getHandler(outer.chatManager).post(new Runnable() {
                        @Override
                        public void run() {
                            // Every listener gets the same list instance along with the code
                            // "0000".
                            for (ChatMessageListener listener : ChatManager.getChatMessageListenerList(outer.chatManager)) {
                                listener.OnPullSuccess("0000", messageBeanList);
                            }
                        }
                    });
                }
            }).start();

            //***********************    拉取历史消息 ***************************************
        } else if (this.topic.equals(MqttConstant.pullMoreOldMsg)) {
            // The same full-table read as pullMsg, but each listener is removed right after being
            // notified, so a listener hears only one pull result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    ArrayList<MessageBean> messageBeanList = new ArrayList<>();
                    try {
                        cursor = ChatManager.getContext().getContentResolver().query(DataBaseContentProvider.MESSAGE_URI, new String[]{"*"}, null, null, "send_time desc");
                        while (cursor != null && cursor.moveToNext()) {


                            MessageDB messageDB = MessageDB.cursorToMessageDB(cursor);
                            MessageBean messageBean = new MyMessagContant(messageDB).toMessageBean();
                            messageBeanList.add(messageBean);

                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    ChatManager.getHandler(outer.chatManager).post(new Runnable() {
                        @Override
                        public void run() {
                            // Removal goes through the iterator, which requires that the list
                            // returned by getChatMessageListenerList supports remove; afterwards
                            // that list is left empty.
                            for (Iterator<ChatMessageListener> iterator = ChatManager.getChatMessageListenerList(outer.chatManager).iterator(); iterator.hasNext(); ) {
                                ((ChatMessageListener) iterator.next()).OnPullSuccess("0000", messageBeanList);
                                iterator.remove();
                            }
                        }
                    });

                }
            }).start();
            //***********************    离线消息拉取 ***************************************
        } else if (this.topic.equals(MqttConstant.OfflineMsgPull)) {


            // Reply to the pull requested by the offline sync branch: the payload is ignored, the
            // whole local message table is read, and listeners are notified once and then removed,
            // exactly as in pullMoreOldMsg.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    ArrayList<MessageBean> messageBeanList = new ArrayList<>();
                    try {
                        cursor = ChatManager.getContext().getContentResolver().query(DataBaseContentProvider.MESSAGE_URI, new String[]{"*"}, null, null, "send_time desc");

                        while (cursor != null && cursor.moveToNext()) {

                            MessageDB messageDB = MessageDB.cursorToMessageDB(cursor);
                            MessageBean messageBean = new MyMessagContant(messageDB).toMessageBean();
                            messageBeanList.add(messageBean);

                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    ChatManager.getHandler(outer.chatManager).post(new Runnable() {
                        @Override
                        public void run() {
                            // Listeners removed here must register again to get the next pull
                            // result.
                            for (Iterator<ChatMessageListener> iterator = ChatManager.getChatMessageListenerList(outer.chatManager).iterator(); iterator.hasNext(); ) {
                                ((ChatMessageListener) iterator.next()).OnPullSuccess("0000", messageBeanList);
                                iterator.remove();
                            }
                        }
                    });

                }
            }).start();


//***********************    用户信息获取,更新 或 插入DB ***************************************
        } else if (this.topic.equals(MqttConstant.getUserInfo)) {
            // Reply to the getUserInfo requests sent by other branches: a FriendBean is built from
            // the payload and then updated or inserted inline on this thread.
            String tempStr0 = new String(this.message.getPayload());
            String[] s_data = ChatManager.parsePayload(this.outer.chatManager, tempStr0);
            JsonObject jsonObject = new JsonParser().parse(s_data[0]).getAsJsonObject();
            FriendBean friendBean = new FriendBean();
            friendBean.setFriend_uid(jsonObject.get("friend_uid").getAsString());
            friendBean.setAlias(jsonObject.get("alias").getAsString());
            friendBean.setStatus(jsonObject.get("status").getAsInt());
            // The current user's own record always gets status 4, whatever status the payload
            // carries; any other uid keeps the payload status.
            if (jsonObject.get("friend_uid").getAsString().equals(ChatManager.getUid(this.outer.chatManager))) {
                friendBean.setStatus(4);
            } else {
                friendBean.setStatus(jsonObject.get("status").getAsInt());
            }
            friendBean.setDisplay_name(jsonObject.get("display_name").getAsString());
            friendBean.setAvatar(jsonObject.get("avatar").getAsString());
            friendBean.setType(jsonObject.get("type").getAsInt());
            friendBean.setRemoteExt(jsonObject.get("remoteExt").getAsString());
            friendBean.setLocalExt(jsonObject.get("localExt").getAsString());
            friendBean.setUser_status(jsonObject.get("user_status").getAsInt());

            // An existing record of any size leads to an update and none leads to an insert, so a
            // friend is never inserted twice through this path.
            List<FriendBean> friendPersonBeanList = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getFriend(friendBean.getFriend_uid());
            if (friendPersonBeanList.size() != 0) {
                DBHelper.getInstance(ChatManager.getContext()).getImDAO().UpdateFriend(friendBean);
            } else {
                DBHelper.getInstance(ChatManager.getContext()).getImDAO().insertFriend(friendBean);
            }

            //***********************    消息撤回 ***************************************
        } else if (this.topic.equals(MqttConstant.RecallNotification)) {
            // Recall notice: the message with msgId is marked recalled, and the preview of any
            // affected conversation is replaced when that message was its latest one.
            String tempStr0 = new String(this.message.getPayload());
            String[] s_data = ChatManager.parsePayload(this.outer.chatManager, tempStr0);
            JsonObject jsonObject = new JsonParser().parse(s_data[0]).getAsJsonObject();
            ConversationBean conv = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getConv(jsonObject.get("target").getAsString());
            ConversationBean fromConv = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getConv(jsonObject.get("from").getAsString());
            // The recalled message's content is overwritten with a fixed JSON notice carrying code
            // 80. The same text becomes the conversation preview below.
            DBHelper.getInstance(ChatManager.getContext()).getImDAO().RecallMessage("{\"code\": 80,\"message\":\"消息被撤回\"}", jsonObject.get("msgId").getAsLong());

            if (conv != null) {
                // The message is looked up by the conversation's lastMid and compared on msgId, so
                // the preview changes only when the recalled message is the last one in that
                // conversation.
                MessageDB messageDB = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getMessage(conv.getLastMid());
                if (messageDB != null) {
                    if (messageDB.getMsgId() == jsonObject.get("msgId").getAsLong()) {
                        conv.setContentType(0);
                        conv.setPushContent("{\"code\": 80,\"message\":\"消息被撤回\"}");
                        DBHelper.getInstance(ChatManager.getContext()).getImDAO().insertConv(conv);
                    }
                }
            }
            // The target and from conversations are checked independently. If both ids name the
            // same stored conversation, it is updated twice with the same values.
            if (fromConv != null) {
                MessageDB messageDB = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getMessage(fromConv.getLastMid());
                if (messageDB != null) {
                    if (messageDB.getMsgId() == jsonObject.get("msgId").getAsLong()) {
                        fromConv.setContentType(0);
                        fromConv.setPushContent("{\"code\": 80,\"message\":\"消息被撤回\"}");
                        DBHelper.getInstance(ChatManager.getContext()).getImDAO().insertConv(fromConv);
                    }
                }
            }
            // Listeners are told 300 ms later, on the handler, and receive the target and from
            // ids. The database writes above have already finished by then, since they ran inline.
            ChatManager.getHandler(outer.chatManager).postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<MessageListener> listeners = outer.chatManager.messageListeners;
                    if (listeners != null) {
                        for (MessageListener listener : listeners) {
                            listener.OnReceiveRecallMessage(jsonObject.get("target").getAsString(), jsonObject.get("from").getAsString());
                        }
                    }
                }
            }, 300);

            //***********************    好友请求 ***************************************
        } else if (this.topic.equals(MqttConstant.friendRequest)) {
            // Pending-request counts: num and approval_num are optional and default to 0. Each
            // listener receives both counts on this thread and stays registered.
            String tempStr0 = new String(this.message.getPayload());
            String[] s_data = ChatManager.parsePayload(this.outer.chatManager, tempStr0);
            if (s_data[2].equals("success")) {
                JsonObject jsonObject = new JsonParser().parse(s_data[0]).getAsJsonObject();
                int ReqSize = 0;
                int GroupSize = 0;
                if (jsonObject.get("num") != null) {
                    ReqSize = jsonObject.get("num").getAsInt();

                }
                if (jsonObject.get("approval_num") != null) {
                    GroupSize = jsonObject.get("approval_num").getAsInt();

                }

                for (Iterator<OnFriendRequestReceiveListener> iterator = this.outer.chatManager.onFriendRequestReceiveListeners.iterator(); iterator.hasNext(); ) {
                    OnFriendRequestReceiveListener listener = iterator.next();
                    listener.FriendRequestReceive(ReqSize);
                    listener.GroupNotificationReceive(GroupSize);
                }
            }


            //***********************    好友广播 消息通知 ***************************************
        } else if (this.topic.equals(MqttConstant.BroadcastReceiver)) {
            // Broadcast notice: a BroadcastPull request is sent only when no message with this
            // msgId is stored yet. The pull's reply is handled by the next branch.
            String tempStr0 = new String(this.message.getPayload());
            String[] s_data = ChatManager.parsePayload(this.outer.chatManager, tempStr0);
            if (s_data[2].equals("success")) {
                JsonObject object1 = new JsonParser().parse(s_data[0]).getAsJsonObject();
                long msgId = object1.get("msgId").getAsLong();
                MessageDB messageDB = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getMessageByMsgId(msgId);
                // pull the broadcast message only if it is not stored yet
                if (messageDB == null) {

                    // The request repeats the notice's msgId and sendTime.
                    MqttMessage message = new MqttMessage();
                    message.setQos(0);
                    JsonObject object = new JsonObject();
                    object.addProperty("msgId", msgId);
                    object.addProperty("sendTime", object1.get("sendTime").getAsLong());
                    message.setPayload(object.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    this.outer.chatManager.sendMessage(MqttConstant.BroadcastPull, message);
                    return;
                }
                // Both return statements end run, and a non-success status also reaches the end,
                // so this branch never does more than send one request.
                return;
            }
        } else if (this.topic.equals(MqttConstant.BroadcastPull)) {
            // Broadcast pull reply: convInfo updates the conversation and messageInfo becomes a
            // stored message. The two are inserted on separate threads with no ordering between
            // them.
            String tempStr0 = new String(this.message.getPayload());
            String[] s_data = ChatManager.parsePayload(this.outer.chatManager, tempStr0);
            if (s_data[2].equals("success")) {
                JsonObject object1 = new JsonParser().parse(s_data[0]).getAsJsonObject();
                JsonObject jsonObject = object1.get("convInfo").getAsJsonObject();
                JsonObject infoJsonObject = object1.get("messageInfo").getAsJsonObject();
                ConversationBean conversationBean = new ConversationBean();

                ConversationBean dbConversationBean = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getConv(jsonObject.get("convId").getAsString());
                if (dbConversationBean != null) {
                    // This branch adds exactly 1 instead of unread_num, under the inverse of the
                    // msgArrive condition. Example: stored lastMid 900 and unread 2; messageId 901
                    // with direction 0 and content type 3 gives 3, while messageId 900 keeps 2.
                    if (jsonObject.get("direction").getAsInt() != 1 && jsonObject.get("contentType").getAsInt() != 12 && dbConversationBean.getLastMid() < jsonObject.get("messageId").getAsLong()) {
                        conversationBean.setUnreadCount(dbConversationBean.getUnreadCount() + 1);
                    } else {
                        conversationBean.setUnreadCount(dbConversationBean.getUnreadCount());
                    }
                    // As in msgArrive, a stored mention flag of 1 is kept; otherwise the flag
                    // comes from mentioned.
                    if (dbConversationBean.getIsMentioned() == 1) {
                        conversationBean.setIsMentioned(1);
                    } else if (jsonObject.get("mentioned").getAsInt() > 0) {
                        conversationBean.setIsMentioned(1);
                    } else {
                        conversationBean.setIsMentioned(0);
                    }
                } else if (jsonObject.get("direction").getAsInt() == 1 || jsonObject.get("contentType").getAsInt() == 12) {
                    // No stored conversation: the count starts at 0 or 1, and the mention flag is
                    // not set.
                    conversationBean.setUnreadCount(0);
                } else {
                    conversationBean.setUnreadCount(1);
                }

                // The friend check runs for every conversation type here, with no group branch.
                List<FriendBean> firendList = DBHelper.getInstance(ChatManager.getContext()).getImDAO().getFriend(jsonObject.get("convId").getAsString());
                if (firendList.size() == 0) {
                    MqttMessage message = new MqttMessage();
                    message.setQos(0);
                    JsonObject object = new JsonObject();
                    object.addProperty("friend_uid", jsonObject.get("convId").getAsString());
                    message.setPayload(object.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    this.outer.chatManager.sendMessage(MqttConstant.getUserInfo, message);
                } else {
                    if (firendList.get(0).getStatus() == 3) {
                        MqttMessage message = new MqttMessage();
                        message.setQos(0);
                        JsonObject object = new JsonObject();
                        object.addProperty("friend_uid", jsonObject.get("convId").getAsString());
                        message.setPayload(object.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        this.outer.chatManager.sendMessage(MqttConstant.getUserInfo, message);
                    }
                }
                conversationBean.setConvId(jsonObject.get("convId").getAsString());
                conversationBean.setConvType(jsonObject.get("convType").getAsInt());
                conversationBean.setPushContent(jsonObject.get("pushContent").getAsString());
                conversationBean.setLastMid(jsonObject.get("messageId").getAsLong());
                conversationBean.setSendTime(jsonObject.get("sendTime").getAsLong());
                conversationBean.setContentType(jsonObject.get("contentType").getAsInt());
                conversationBean.setLocalExt(jsonObject.get("localExt").getAsString());
                conversationBean.setRemoteExt(jsonObject.get("remoteExt").getAsString());
                conversationBean.setIsTop(jsonObject.get("isTop").getAsInt());
                conversationBean.setIsSilent(jsonObject.get("muted").getAsInt());
                // The conversation insert runs on its own thread. Nothing waits for it before the
                // message insert starts.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DBHelper.getInstance(ChatManager.getContext()).getImDAO().insertConv(conversationBean);
                    }
                }).start();


                // mid comes from messageId while msgId is a separate field. Status is read from
                // send_status.
                MessageDB messageDB = new MessageDB();
                messageDB.setContent(infoJsonObject.get("content").getAsString());
                messageDB.setContent_type(infoJsonObject.get("contentType").getAsInt());
                messageDB.setType(infoJsonObject.get("convType").getAsInt());
                messageDB.setDirection(infoJsonObject.get("direction").getAsInt());
                messageDB.setFrom(infoJsonObject.get("from").getAsString());
                messageDB.setLocalExt(infoJsonObject.get("localExt").getAsString());
                messageDB.setMid(infoJsonObject.get("messageId").getAsLong());
                messageDB.setMsgId(infoJsonObject.get("msgId").getAsLong());
                messageDB.setRemoteExt(infoJsonObject.get("remoteExt").getAsString());
                messageDB.setSendTime(infoJsonObject.get("sendTime").getAsLong());
                messageDB.setStatus(infoJsonObject.get("send_status").getAsInt());
                messageDB.setSeq(infoJsonObject.get("seq").getAsLong());
                messageDB.setTarget(infoJsonObject.get("target").getAsString());
                // private chat: the conversation is the other party
                if (infoJsonObject.get("convType").getAsInt() == 0) {
                    // Example with own uid "u1": from "u1" to target "u2" gives convId "u2", and
                    // from "u3" gives "u3". For any other convType the conversation id is not set
                    // here.
                    if (infoJsonObject.get("from").getAsString().equals(ChatManager.getUid(this.outer.chatManager))) {
                        messageDB.setConvId(infoJsonObject.get("target").getAsString());
                    } else {
                        messageDB.setConvId(infoJsonObject.get("from").getAsString());
                    }
                }
                // Every stored message is tagged with the current user's uid.
                messageDB.setUid(ChatManager.getUid(this.outer.chatManager));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DBHelper.getInstance(ChatManager.getContext()).getImDAO().insertMessage(messageDB);
                    }
                }).start();
            }
        } else if (this.topic.equals(MqttConstant.SilentNotification)) {
            // Live silent notification: every field is required, and the single bean built is
            // delivered to each listener on this thread.
            String tempStr0 = new String(this.message.getPayload());
            String[] s_data = ChatManager.parsePayload(this.outer.chatManager, tempStr0);
            if (s_data[2].equals("success")) {
                JsonObject obj = new JsonParser().parse(s_data[0]).getAsJsonObject();
                // The iterator is taken before the bean is built, but it is used only afterwards,
                // once all fields have been read.
                Iterator<OnSilentNotificationReceiveListener> iter = this.outer.chatManager.onSilentNotificationReceiveListeners.iterator();
                SilentNotificationBean silentNotificationBean = new SilentNotificationBean();
                silentNotificationBean.setSeq(obj.get("seq").getAsLong());
                silentNotificationBean.setSenderId(obj.get("senderId").getAsString());
                silentNotificationBean.setTargetId(obj.get("targetId").getAsString());
                silentNotificationBean.setNotificationContent(obj.get("notificationContent").getAsString());
                silentNotificationBean.setPushContent(obj.get("pushContent").getAsString());
                silentNotificationBean.setNotificationTime(obj.get("notificationTime").getAsLong());
                silentNotificationBean.setSendToOnlineUsersOnly(obj.get("sendToOnlineUsersOnly").getAsInt());
                while (iter.hasNext()) {
                    iter.next().OnReceiveNotification(silentNotificationBean);
                }
            }
        } else if (this.topic.equals(MqttConstant.OfflineSilentNotification)) {
            // Offline silent notifications arrive as a JSON array, which Gson maps field by field
            // onto SilentNotificationBean.
            String tempStr0 = new String(this.message.getPayload());
            String[] s_data = ChatManager.parsePayload(this.outer.chatManager, tempStr0);
            if (s_data[2].equals("success")) {
                JsonArray jsonArray = new JsonParser().parse(s_data[0]).getAsJsonArray();
                List<SilentNotificationBean> silentNotificationBeans = new ArrayList<>();
                Gson silentNotificationGson = new Gson();
                // An empty array yields an empty list, and listeners are still called with it.
                for (JsonElement jsonElement : jsonArray) {
                    silentNotificationBeans.add(silentNotificationGson.fromJson(jsonElement, SilentNotificationBean.class));
                }
                // The same list instance goes to every listener, so changes one listener makes are
                // seen by the later ones.
                for (Iterator<OffLineSilentNotificationListener> iter = this.outer.chatManager.offLineSilentNotificationListeners.iterator(); iter.hasNext(); ) {
                    iter.next().onReceiveSilentNotification(silentNotificationBeans);
                }
            }
        }
    }


}
