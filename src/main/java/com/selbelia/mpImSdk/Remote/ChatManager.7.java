package com.selbelia.mpImSdk.Remote;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.Constant.MqttConstant;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.ImNet.ImNetCallback;
import com.selbelia.mpImSdk.ImNet.ImRequestManager;
import com.selbelia.mpImSdk.ImNet.entity.BaseResponseVo;
import com.selbelia.mpImSdk.ImNet.entity.EncryptResponseVo;
import com.selbelia.mpImSdk.Mqtt.Core.MqttAndroidClient;
import com.selbelia.mpImSdk.Mqtt.InterFace.ConnectionStatusListener;
import com.selbelia.mpImSdk.Utils.AESUtil;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import retrofit2.Call;

/**
 * Holds the MQTT client, the session token and the API secret. MQTT calls publish through
 * sendMessage; HTTP calls go through ImRequestManager and change the local database only after the
 * server accepts them.
 */
public class ChatManager {
    private static Context gContext;
    public MqttAndroidClient mqttAndroidClient;
    private ScheduledExecutorService reconnectPool;
    List<ConnectionStatusListener> connectionStatusListenerList = new ArrayList<>();
    private List<OnUpdateMessageListener> onUpdateMessageListeners = new ArrayList<>();
    public IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            // A successful connect ends the retry loop that startReconnectTask started. Clearing
            // the field lets a later startReconnectTask call build a fresh pool.
            if(reconnectPool != null) {
                reconnectPool.shutdownNow();
                reconnectPool = null;
            }
            for (ConnectionStatusListener listener : connectionStatusListenerList ) {
                listener.onConnectSuccess();
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            // String.valueOf turns a null exception message into the text "null" before it is
            // logged. A failure leaves any running reconnect pool in place, so retries continue
            // every 5 seconds.
            Log.e("MQTT", String.valueOf(exception.getMessage()));
            for (ConnectionStatusListener listener : connectionStatusListenerList ) {
                listener.onConnectFail();
            }
        }
    };
    private String token;
    private String ApiParamSecret;

    public void sendFriendRequest(String id, String remark, GeneralCallback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("friend_uid", id);
        jsonObject.addProperty("remark", remark);
        try {
            // The JSON parameters are AES-encrypted with ApiParamSecret and sent wrapped as
            // {"data": <cipher>}. Server errors pass their own code through, while transport
            // failures and local exceptions both report 301.
            String sign = AESUtil.encrypt(jsonObject.toString(), this.ApiParamSecret);
            JsonObject data = new JsonObject();
            data.addProperty("data", sign);
            ImRequestManager.instance().sendFriendRequest(this.token, data,new ImNetCallback<EncryptResponseVo>(){

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo e) {
                    callback.onFail(e.getCode(), e.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable throwable) {
                    callback.onFail(301, "网络异常");

                }

                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    callback.onSuccess();
                }
            } );
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(301, "网络异常");
        }

    }

    public void sendMessage(String topic, MqttMessage mqttMessage) {
        // With no client the message is dropped silently. A publish MqttException is rethrown
        // unchecked, so it reaches whoever called sendSilentNotification, syncMessage or
        // updatePushToken.
        if (mqttAndroidClient != null) {
            try {
                mqttAndroidClient.publish(topic, mqttMessage);
            } catch (MqttException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void sendSilentNotification(String targetId, String notificationContent, String pushContent, int sendToOnlineUsersOnly) {
        MqttMessage mqttMessage = new MqttMessage();
        // QoS 0 means the message is delivered at most once, with no acknowledgement or resend.
        mqttMessage.setQos(0);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("targetId", targetId);
        jsonObject.addProperty("senderId", this.getUserId());
        jsonObject.addProperty("notificationContent", notificationContent);
        jsonObject.addProperty("pushContent", pushContent);
        jsonObject.addProperty("sendToOnlineUsersOnly", sendToOnlineUsersOnly);

        mqttMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
        sendMessage(MqttConstant.SilentNotification, mqttMessage);
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        // Listeners accumulate rather than replace each other. Null is ignored, and the same
        // listener added twice is notified twice.
        if (listener == null) return;
        connectionStatusListenerList.add(listener);
    }

    public void setConvMute(String ConvId, GeneralCallback callback) {
        JsonObject param = new JsonObject();
        param.addProperty("target", ConvId);
        try {
            String sign = AESUtil.encrypt(param.toString(), this.ApiParamSecret);
            JsonObject data = new JsonObject();
            data.addProperty("data", sign);
            ImRequestManager.instance().ConvMute(this.token, data, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    // The conversation is marked muted locally only after the server accepts the
                    // change.
                    DBHelper.getInstance(gContext).getImDAO().updateConvisSilent(ConvId, 1);
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo e) {
                    callback.onFail(e.getCode(), e.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable throwable) {
                    callback.onFail(301, "网络异常");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setConvTop(String ConvId, GeneralCallback callback) {
        JsonObject param = new JsonObject();
        param.addProperty("target", ConvId);
        try {
            String sign = AESUtil.encrypt(param.toString(), this.ApiParamSecret);
            JsonObject data = new JsonObject();
            data.addProperty("data", sign);
            ImRequestManager.instance().ConvTop(this.token, data, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    // The conversation is marked as pinned locally only after the server accepts
                    // the change.
                    DBHelper.getInstance(gContext).getImDAO().updateConvisTop(ConvId, 1);
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo e) {
                    callback.onFail(e.getCode(), e.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable throwable) {
                    callback.onFail(301, "网络异常");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMessageisDownloaded(QueryMessageBean message, int isDownloaded) {
        // Rows are matched by seq here, while updateMessageContent matches by msgId.
        DBHelper.getInstance(gContext).getImDAO().setMessageisDownload(isDownloaded, message.getSeq());
        message.setIsPlayed(isDownloaded);
        // Listeners hear about the change only when isDownloaded is 1. Any other value updates the
        // row without notifying anyone.
        if(isDownloaded == 1) {
            for (OnUpdateMessageListener listener : onUpdateMessageListeners) {
                listener.OnUpdateMessage(message);
            }
        }
    }

    public void setMessageisPlayed(QueryMessageBean message) {
        DBHelper.getInstance(gContext).getImDAO().setMessageisPlayed(1, message.getSeq());
        message.setIsPlayed(1);
        // The message is always set to played (1) and every listener is notified, even if it was
        // already played.
        for (OnUpdateMessageListener listener : onUpdateMessageListeners) {
            listener.OnUpdateMessage(message);
        }

    }

    public synchronized void startReconnectTask() {
        // At most one pool runs at a time. The method is synchronized so two callers cannot both
        // see null and create two pools.
        if (reconnectPool != null) return;
        // retries the connection every 5 seconds until it is stopped
        reconnectPool = Executors.newScheduledThreadPool(1);
        // An initial delay of 0 makes the first attempt immediate. The loop ends only when
        // onSuccess shuts the pool down.
        reconnectPool.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        doClientConnection(iMqttActionListener);
                    }
                },
                0,
                5000,
                TimeUnit.MILLISECONDS
        );
    }

    public void syncMessage(String id) {
        ConversationBean conversation = DBHelper.getInstance(gContext).getImDAO().getConv(id);
        MessageDB message;
        // With no conversation row, no sync request is sent.
        if (conversation == null) return;
        if ((message = DBHelper.getInstance(gContext).getImDAO().getConvLastMessage(id)) != null) {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setQos(0);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("version", 1);
            jsonObject.addProperty("convMessageId", conversation.getLastMid());
            jsonObject.addProperty("messageId", message.getMid());
            jsonObject.addProperty("target", conversation.getConvId());
            mqttMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
            Log.e("MPLSend", jsonObject.toString());
            sendMessage(MqttConstant.SyncMessage, mqttMessage);
        }else{
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setQos(0);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("version", 1);
            jsonObject.addProperty("convMessageId", conversation.getLastMid());
            // With no local last message, messageId 0 is sent. convMessageId always comes from the
            // conversation row.
            jsonObject.addProperty("messageId", 0);
            jsonObject.addProperty("target", conversation.getConvId());
            mqttMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
            Log.e("MPLSend", jsonObject.toString());
            sendMessage(MqttConstant.SyncMessage, mqttMessage);
        } //没有

    }

    public void unblockFriend(String id, GeneralCallback callback) {
        JsonObject param = new JsonObject();
        param.addProperty("friend_uid", id);
        try {
            String sign = AESUtil.encrypt(param.toString(), this.ApiParamSecret);
            JsonObject data = new JsonObject();
            data.addProperty("data", sign);
            ImRequestManager.instance().unblockFriend(this.token, data, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    // Status 0 is written locally only after the server confirms the unblock.
                    DBHelper.getInstance(gContext).getImDAO().setFriendStatus(0, id);
                    callback.onSuccess();
                }


                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo e) {
                    callback.onFail(e.getCode(), e.getMessage());
                }


                @Override
                public void onFailure(Call<?> call, Throwable throwable) {
                    callback.onFail(301, "网络异常");
                }
            });
        } catch (Exception e) {
            callback.onFail(301, "网络异常");
            e.printStackTrace();

        }
    }

    public void updateFriendAlias(String id, String alias, GeneralCallback callback) {
        JsonObject param = new JsonObject();
        param.addProperty("friend_uid", id);
        param.addProperty("alias", alias);
        try {
            String sign = AESUtil.encrypt(param.toString(), this.ApiParamSecret);
            JsonObject data = new JsonObject();
            data.addProperty("data", sign);
            ImRequestManager.instance().updateFriendAlias(this.token, data, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    // The new alias is stored locally only after the server confirms it.
                    DBHelper.getInstance(gContext).getImDAO().setFriendAlias(alias, id);
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo e) {
                    callback.onFail(e.getCode(), e.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable throwable) {
                    callback.onFail(301, "网络异常");
                }
            });
        } catch (Exception e) {
            callback.onFail(301, "网络异常");
            e.printStackTrace();

        }
    }

    public void updateMessageContent(QueryMessageBean message, String content) {
        DBHelper.getInstance(gContext).getImDAO().updateMessage(content, message.getMsgId());
        message.setContent(content);
        for (OnUpdateMessageListener listener : onUpdateMessageListeners) {
            listener.OnUpdateMessage(message);
        }
    }

    public void updateMyInfo(GetFriendInfoCallBack callBack) {
        JsonObject param = new JsonObject();
        // This request sends an empty data field as plain text, while the other calls send the AES
        // output produced with ApiParamSecret.
        param.addProperty("data", "");
        ImRequestManager.instance().getMyInfo(this.token, param, new ImNetCallback<EncryptResponseVo>() {
            @Override
            public void onError(Call<EncryptResponseVo> call, BaseResponseVo e) {
                callBack.onFail(e.getCode(), e.getMessage());
            }

            @Override
            public void onFailure(Call<?> call, Throwable throwable) {
                callBack.onFail(301, "网络异常");
            }

            @Override
            public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                String jsonStr = JSON.toJSONString(response.getResult());
                // The result is written out with fastjson and read back with Gson to get a
                // JsonObject. Every key read below must be present: a missing key makes get return
                // null, the call throws, and callBack is never reached.
                JsonObject result = new JsonParser().parse(jsonStr).getAsJsonObject();
                FriendBean friend = new FriendBean();
                friend.setAlias(result.get("display_name").getAsString());
                friend.setDisplay_name(result.get("display_name").getAsString());
                friend.setFriend_uid(result.get("userId").getAsString());
                // The user's own profile is stored in the friend table with status 4 and
                // user_status 0, and alias takes the value of display_name.
                friend.setStatus(4);
                friend.setUser_status(0);
                friend.setAvatar(result.get("avatar").getAsString());
                friend.setType(result.get("type").getAsInt());
                friend.setRemoteExt(result.get("extra").getAsString());
                friend.setLocalExt("");
                // This is an upsert by friend_uid: an existing row is updated, otherwise a new one
                // is inserted.
                if (DBHelper.getInstance(gContext).getImDAO().getFriend(friend.getFriend_uid()).size() != 0) {
                    DBHelper.getInstance(gContext).getImDAO().UpdateFriend(friend);
                } else {
                    DBHelper.getInstance(gContext).getImDAO().insertFriend(friend);
                }
                callBack.onSuccess(friend);
            }
        });
    }

    public void updatePushToken(String deviceToken) {
        MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setQos(0);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceToken", deviceToken);
        mqttMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
        sendMessage(MqttConstant.UpdatePushToken, mqttMessage);
    }
 }
