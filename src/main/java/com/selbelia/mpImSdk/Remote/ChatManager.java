/*
 * Serves as the single entry point of the instant-messaging SDK. One process-wide instance,
 * created by init and fetched by Instance, keeps an MQTT connection for real-time traffic, sends
 * encrypted HTTP requests through ImRequestManager for friend, group and conversation operations,
 * and mirrors the results into the local database reached through DBHelper. Each HTTP call puts
 * its parameters in a JSON object, AES-encrypts it with ApiParamSecret, wraps it as {"data":
 * cipher} and sends it with the session token; transport failures are reported as code 301.
 * connect must complete before anything that needs userId or token, because both are assigned only
 * when the MQTT connection completes. Incoming MQTT messages are dispatched by topic on a single
 * work thread: conversation summaries lead to pulls of full messages, pulled messages are stored
 * and reported to registered listeners after short delays, and each batch is acknowledged with a
 * confirm message.
 */
package com.selbelia.mpImSdk.Remote;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.Constant.MqttConstant;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.DataBase.ImDAO;
import com.selbelia.mpImSdk.ImNet.ImNetCallback;
import com.selbelia.mpImSdk.ImNet.ImRequestManager;
import com.selbelia.mpImSdk.ImNet.entity.BaseResponseVo;
import com.selbelia.mpImSdk.ImNet.entity.EncryptResponseVo;
import com.selbelia.mpImSdk.Mqtt.Core.MqttAndroidClient;
import com.selbelia.mpImSdk.Mqtt.InterFace.ConnectionStatusListener;
import com.selbelia.mpImSdk.Mqtt.InterFace.OnMessageReceiveListener;
import com.selbelia.mpImSdk.Mqtt.NotInitializedExecption;
import com.selbelia.mpImSdk.Utils.AESUtil;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.paho.client.mqttv3.MqttException;

import retrofit2.Call;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.alibaba.fastjson.JSON;
import com.google.gson.JsonElement;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.json.JSONException;
import org.json.JSONObject;
import android.preference.PreferenceManager;
import android.provider.Settings;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selbelia.mpImSdk.Bean.ApplyGroupBean;
import com.selbelia.mpImSdk.Bean.FriendRequestBean;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.ImNet.entity.GroupInfo;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.UUID;
import com.selbelia.mpImSdk.Bean.GroupNoticeBean;
import com.selbelia.mpImSdk.Bean.MemberBean;
import java.util.Iterator;
import com.selbelia.mpImSdk.Bean.FriendAddBean;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import android.os.Build;
import android.util.Base64;
import com.selbelia.mpImSdk.Bean.DemoMessage;
import com.selbelia.mpImSdk.Bean.MRMCBean;
import com.selbelia.mpImSdk.Bean.SilentNotificationBean;
import com.selbelia.mpImSdk.Mqtt.SnowflakeIdWorker;
import com.selbelia.mpImSdk.Utils.SystemUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;

/**
 * Holds all SDK state in one object: configuration strings handed to init, the MQTT client and its
 * options, the signed-in user's id and token, a main-thread and a work-thread handler, and the
 * listener lists that the MQTT dispatch code walks whenever data arrives.
 */
public class ChatManager {

    static final String TAG = ChatManager.class.getName();

    /**
     * Set once by init and never cleared in this class, so a later init with other hosts or
     * secrets is ignored; Instance throws until this is non-null.
     */
    private static ChatManager INST;
    public String MqttADDRESS;          //MQTT连接地址
    public String ImNetAddress;         //HTTP连接地址
    /**
     * Application context captured in init; every DBHelper lookup, the client-id file, shared
     * preferences and the package check use it, so it outlives any activity that called into the
     * SDK.
     */
    private static Context gContext;
    /**
     * Current MQTT client. It is null before the first connect and after closeMQTT, and both
     * sendMessage overloads silently drop publishes while it is null.
     */
    public MqttAndroidClient mqttAndroidClient;
    /**
     * Built by the private connect (credentials from the token, clean session, timeouts, will
     * message) and reused unchanged by doClientConnection on every reconnect attempt.
     */
    MqttConnectOptions mqttConnectOptions;
    /**
     * In-memory cache for getClientId; once it holds a value, the file and the fallbacks are not
     * consulted again during this process.
     */
    private String clientId;
    private String deviceToken;
    public String ALIOSSENDPOINT;
    public String ALIOSSBUCKET;
    /**
     * Single-thread scheduler for reconnect attempts. It is non-null only between
     * startReconnectTask and closeReconnectTask, and both methods are synchronized so at most one
     * pool exists at a time.
     */
    private ScheduledExecutorService reconnectPool;

    /**
     * Assigned from the MQTT user name in connectComplete. Until the first connection completes it
     * is null, so lookups keyed by the current user, the conversation id derivation in the pull
     * handlers and requests that send it all see null.
     */
    private String userId;
    /**
     * Joined with the second segment of the connection token to form the AES key that decrypts
     * that token in the private connect.
     */
    private String TokenSecretPrefix;
    /**
     * AES key for every HTTP request body in this class and for the group-info requests issued
     * from MQTT handlers; getApiParamSecret exposes it.
     */
    private String ApiParamSecret;
    /**
     * Session token passed to every ImRequestManager call. It is set together with userId in
     * connectComplete, from the same string given to connect, and is null before that.
     */
    private String token;
    /**
     * Handler created in init with the calling thread's Looper; getMainHandler returns it and no
     * dispatch in this class posts to it.
     */
    private Handler mainHandler;
    /**
     * Handler on the workHandler HandlerThread. MQTT handling, delayed listener notifications and
     * several database writes are queued here and run one at a time in the order they were posted.
     */
    private Handler workHandler;
    /**
     * Shared Gson instance used to turn server JSON into beans inside handlers and callbacks.
     */
    Gson gson = new Gson();
    private List<OnMessageReceiveListener> OnMessageReceiveListener = new ArrayList<>();
    /**
     * Connection status listeners; the ROFL branch of messageArrived walks this list on the work
     * thread to report a kick as status 1 with a reason.
     */
    List<ConnectionStatusListener> connectionStatusListenerList = new ArrayList<>();
    /**
     * A CopyOnWriteArrayList lets listeners be added or removed while a dispatch loop is
     * iterating. The listener lists declared as plain ArrayLists have no such guarantee.
     */
    public List<OnReceiveMessageListener> onReceiveMessageListeners = new CopyOnWriteArrayList<>();
    /**
     * Recall listeners, called from delayed work-thread tasks after a recall has replaced a stored
     * message's content, with the message, its target and its sender.
     */
    List<OnRecallMessageListener>    onRecallMessageListeners       = new CopyOnWriteArrayList<>();
    /**
     * Listeners that receive the friend request count (num) and the group approval count
     * (approval_num) from the friendRequest topic.
     */
    List<OnFriendRequestReceiveListener>    onFriendRequestReceiveListeners       = new ArrayList<>();
    /**
     * Notified with the changed bean by setMessageisPlayed, updateMessageContent and
     * setMessageisDownloaded (the last only when the new value is 1).
     */
    private List<OnUpdateMessageListener>    onUpdateMessageListeners       = new ArrayList<>();
    /**
     * Receive OnSuccess(1) right after the offline sync request is published, and OnSuccess(0)
     * once the offLineMsgSync reply has been walked.
     */
    private List<OffLineMsgSyncListener>    offLineMsgSyncListeners       = new ArrayList<>();
    /**
     * Receive each SilentNotificationBean built from a live SilentNotification message.
     */
    List<OnSilentNotificationReceiveListener>    onSilentNotificationReceiveListeners       = new ArrayList<>();
    /**
     * Receive the whole list parsed from one OfflineSilentNotification reply.
     */
    List<OffLineSilentNotificationListener>    offLineSilentNotificationListeners       = new ArrayList<>();
    /**
     * Receive a batch of at most 20 messages queried after an OfflineMsgPull reply has been
     * stored.
     */
    List<OfflineMsgReceiveListener>    offlineMsgReceiveListeners       = new ArrayList<>();
    private boolean isBackground = true;
    /**
     * Push channel code chosen in connect from the ROM type; it is added to the will payload when
     * nonzero.
     */
    private int pushType = 0;
    int reconnectTime = 0;
    /**
     * Default connect result listener, passed by connect(token) and by every reconnect tick in
     * startReconnectTask.
     */
    public IMqttActionListener iMqttActionListener = new ChatManager$1(this);

    /**
     * Private so the only instance comes from init; it stores configuration only, and init
     * attaches both handlers right after construction.
     */
    private ChatManager(String imServerHost,String imNetAddress,String OSSENDPOINT,String OSSBUCKET,String TokenSecretPrefix,String ApiParamSecret) {
        this.MqttADDRESS    =imServerHost;
        this.ImNetAddress   =imNetAddress;
        this.ALIOSSENDPOINT=OSSENDPOINT;
        this.ALIOSSBUCKET  =OSSBUCKET;
        this.TokenSecretPrefix=TokenSecretPrefix;
        this.ApiParamSecret=ApiParamSecret;
    }

    /**
     * Returns the instance built by init, or throws NotInitializedExecption when init has not run
     * yet; code inside handlers also goes through it, so init must precede connect.
     */
    public static ChatManager Instance() throws NotInitializedExecption {
        if (INST == null) {
            throw new NotInitializedExecption();
        }
        return INST;
    }

    /**
     * Stops the reconnect pool before touching the client, so no scheduled tick can call
     * doClientConnection on a client that is about to be nulled. If disconnect throws
     * MqttException, the assignment to null is skipped and the old client stays referenced.
     */
    private void closeMQTT() {
        closeReconnectTask();
        if (mqttAndroidClient != null) {
            try {
                mqttAndroidClient.unregisterResources();
                mqttAndroidClient.disconnect();
                mqttAndroidClient.getClientId();
                mqttAndroidClient = null;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First call wins: if an instance exists, the call returns immediately and its arguments are
     * dropped. An empty or null imServerHost throws IllegalArgumentException before any field is
     * set, so the call can be retried with a valid host.
     */
    public static void init(Application application,String imServerHost,String imNetAddress,String OSSENDPOINT,String OSSBUCKET,String TokenSecretPrefix,String ApiParamSecret) {
        if (INST != null)
            return;
        if(TextUtils.isEmpty(imServerHost)) {
            throw new IllegalArgumentException("imServerHost must be empty");
        }
        gContext = application.getApplicationContext();
        INST = new ChatManager(imServerHost,imNetAddress,OSSENDPOINT,OSSBUCKET,TokenSecretPrefix,ApiParamSecret);
        // new Handler() binds to the calling thread's Looper, so init has to run on a thread that
        // has one, normally the main thread; on a thread without a Looper the platform throws.
        INST.mainHandler = new Handler();
        // Dedicated thread for MQTT dispatch and queued database work. It is started before
        // getLooper is called because getLooper blocks until the started thread has prepared its
        // Looper.
        HandlerThread handlerThread = new HandlerThread("workHandler");
        handlerThread.start();
        INST.workHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Returns true only when the package com.google.android.gms is installed and enabled; a
     * missing package raises NameNotFoundException and any error yields false. connect uses it
     * only for ROMs not matched by name.
     */
    private static boolean isGmsAvailable() {
        try {
            ApplicationInfo setting = gContext.getPackageManager().
                    getApplicationInfo("com.google.android.gms", 0);
            if (setting != null) {
                return setting.enabled;
            } else {
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Publishes the offline sync request on offLineMsgSync as a small JSON object with a messageId
     * field; the server's reply is handled by the offLineMsgSync branch of messageArrived.
     * connectComplete calls this one second after every connection and reconnection.
     */
    private void getOfflineMessage(){
        MqttMessage message;
        message = new MqttMessage();
        message.setQos(0);
        JsonObject jsonObject = new JsonObject();
        long lastOfflineMsgId =0L;
        if(DBHelper.getInstance(gContext).getImDAO().getLastMessageId()!=0){
            lastOfflineMsgId=DBHelper.getInstance(gContext).getImDAO().getLastMessageId();
        }
        jsonObject.addProperty("messageId", 0);
        Log.e("mrmcget",jsonObject.toString());
        message.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
        sendMessage(MqttConstant.offLineMsgSync, message);
        // Sync listeners hear OnSuccess(1) as soon as the request is handed to the client, before
        // any reply; the reply handler later reports OnSuccess(0).
        for (OffLineMsgSyncListener listener : offLineMsgSyncListeners) {
            listener.OnSuccess(1);
            Log.e(TAG, "messageArrived: OffLineMsgSyncListener" );
        }
    }

    /**
     * 检查群管理操作信息，如果自己是被操作者或操作者，则请求同步自己的群成员信息
     * @param operated
     * @param gid
     */
    private void isMeInOperated(String operated, String gid) {
        // Reads the JSON text of a contentType 12 notice. For each operated entry whose uid is the
        // current user, and once more when operator.uid is the current user, it publishes a
        // getMemberInfo request for this user alone in group gid, so a user listed twice or acting
        // on themselves causes several identical requests. A payload with neither key sends
        // nothing, and malformed JSON throws out of the caller's handler.
        JsonObject jsonObject = new JsonParser().parse(operated).getAsJsonObject();
        //如果我被操作了则同步群成员信息
        if(jsonObject.get("operated")!=null){
            JsonArray asJsonArray = jsonObject.get("operated").getAsJsonArray();
            for(int i=0;i< asJsonArray.size();i++){
                // Instance() returns this same object once init has run, so this compares against
                // this object's userId.
                if(asJsonArray.get(i).getAsJsonObject().get("uid").getAsString().equals(ChatManager.Instance().getUserId())){
                    MqttMessage message = new MqttMessage();
                    message.setQos(0);
                    JsonObject jsonObject1 = new JsonObject();
                    jsonObject1.addProperty("gid",gid);
                    JsonArray mids = new JsonArray();
                    mids.add(getUserId());
                    jsonObject1.add("mids",mids);
                    message.setPayload(jsonObject1.toString().getBytes(StandardCharsets.UTF_8));
                    sendMessage(MqttConstant.getMemberInfo, message);
                }
            }
        }

        if(jsonObject.get("operator")!=null) {
            if (jsonObject.get("operator").getAsJsonObject().get("uid").getAsString().equals(ChatManager.Instance().getUserId())) {
                MqttMessage message1 = new MqttMessage();
                message1.setQos(0);
                JsonObject jsonObject1 = new JsonObject();
                jsonObject1.addProperty("gid", gid);
                JsonArray mids = new JsonArray();
                mids.add(getUserId());
                jsonObject1.add("mids", mids);
                message1.setPayload(jsonObject1.toString().getBytes(StandardCharsets.UTF_8));
                sendMessage(MqttConstant.getMemberInfo, message1);
                Log.e(TAG, "isMeInOperated: "+message1.toString() );
            }
        }
    }

    /**
     * Splits a reply payload from the right into {body, middle, status}: text after the last '|'
     * is element 2, text between the last two bars is element 1, and the rest is element 0. For
     * {"a":1}|u7|success it returns the JSON, u7 and success. Bars inside the JSON body stay in
     * element 0 because only the last two are used. A payload with fewer than two bars makes
     * substring throw StringIndexOutOfBoundsException.
     */
    private String[] parseMessage(String topic){
        String groupId;
        String inviterId;
        String mid ="";
        int midBar = topic.lastIndexOf("|");
        mid=topic.substring(midBar+1);
        String groupAndInviter = topic.substring(0,midBar);
        int inviterBar = groupAndInviter.lastIndexOf("|");
        inviterId = groupAndInviter.substring(inviterBar+1);
        groupId = groupAndInviter.substring(0,inviterBar);
        return new String[]{groupId,inviterId,mid};
    }

    /**
     * Unmutes a conversation on the server and then writes isSilent 0 locally; setConvMute is its
     * inverse. If encryption throws, the exception is only printed and the callback is never
     * called.
     */
    public void CancelConvMute(String ConvId,GeneralCallback callback){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("target",ConvId);
        try {
            String s = AESUtil.encrypt(jsonObject.toString(),ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data",s);
            // ImRequestManager sends {"data": cipher} with the token. onError carries the server's
            // own code and message, while onFailure, where no usable response exists, is mapped to
            // code 301.
            ImRequestManager.instance().CancelConvMute(token,jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    DBHelper.getInstance(gContext).getImDAO().updateConvisSilent(ConvId,0);
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(),data.getMessage());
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

    /**
     * Unmutes the whole group on the server, then reads the local GroupDB row, sets mute to 0 and
     * saves it with UpdateGroupInfo; this step reads the row stored for group_id. Encryption
     * errors are printed and leave the callback uncalled.
     */
    public void CancelGroupMute(String group_id,GeneralCallback callback){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid",group_id);
        try {
            String s = AESUtil.encrypt(jsonObject.toString(),ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data",s);
            ImRequestManager.instance().CancelGroupMute(token,jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    GroupDB groupInfo = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(group_id);
                    groupInfo.setMute(0);
                    DBHelper.getInstance(gContext).getImDAO().UpdateGroupInfo(groupInfo);
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(),data.getMessage());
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

    /**
     * Takes manager rights away from member mid. On success the stored member row, when present,
     * is re-saved through InsertGroupMember with type 0; a member with no local row is skipped and
     * onSuccess is still reported.
     */
    public void CancelManager(String group_id,String mid,GeneralCallback callback){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid",group_id);
        jsonObject.addProperty("mid",mid);
        try {
            String s = AESUtil.encrypt(jsonObject.toString(),ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data",s);
            ImRequestManager.instance().CancelManager(token,jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    GroupMemberDb groupMemberBYTarget = DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(group_id, mid);
                    if (groupMemberBYTarget != null) {
                        groupMemberBYTarget.setType(0);
                        DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(groupMemberBYTarget);
                    }
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(),data.getMessage());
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

    /**
     * Delegates to the DAO for this target on the caller's thread; no server request is made.
     */
    public void ClearUnredandMentioned(String target){
        DBHelper.getInstance(gContext).getImDAO().ClearUnredandMentioned(target);
    }

    /**
     * Dismisses the group on the server. On success a new thread sets the group status to 2 and
     * deletes the conversation, the group row, every member row and the conversation's messages.
     * onSuccess is called without waiting, so a caller that reads the database immediately can
     * still see the old rows.
     */
    public void DismissGroup(String group_id,GeneralCallback callback){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid",group_id);
        Log.e("json",jsonObject.toString());
        try {
            String gid = AESUtil.encrypt(jsonObject.toString(), ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data",gid);
            ImRequestManager.instance().DismissGroup(token,jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ImDAO imDAO = DBHelper.getInstance(gContext).getImDAO();
                            imDAO.setGroupStatus(group_id,2);
                            ConversationBean conv = imDAO.getConv(group_id);
                            if(conv!=null){
                                imDAO.deleteConv(conv);
                            }
                            imDAO.deleteGroup(group_id);
                            imDAO.deleteGroupMemberByGroup(group_id);
                            imDAO.deleteConvMessage(group_id);
                        }
                    }).start();
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(),data.getMessage());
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

    /**
     * Mutes the whole group on the server and stores mute 1 on the local GroupDB row;
     * CancelGroupMute writes 0.
     */
    public void GroupMute(String group_id,GeneralCallback callback){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid",group_id);
        try {
            String s = AESUtil.encrypt(jsonObject.toString(),ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data",s);
            ImRequestManager.instance().GroupMute(token,jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    GroupDB groupInfo = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(group_id);
                    groupInfo.setMute(1);
                    DBHelper.getInstance(gContext).getImDAO().UpdateGroupInfo(groupInfo);
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(),data.getMessage());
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

    /**
     * Changes the current user's alias in group_id. The local update reads the member row keyed by
     * group_id and the userId field, so it depends on connectComplete having set userId and on
     * that row being stored.
     */
    public void ModifyAlias(String group_id,String Alias,GeneralCallback callback){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid",group_id);
        jsonObject.addProperty("alias",Alias);
        try {
            String s = AESUtil.encrypt(jsonObject.toString(),ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data",s);
            ImRequestManager.instance().ModifyAlias(token,jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    GroupMemberDb groupMemberBYTarget = DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(group_id, userId);
                    groupMemberBYTarget.setAlias(Alias);
                    DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(groupMemberBYTarget);
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(),data.getMessage());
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

    /**
     * Renames the group on the server; on success the stored GroupDB row gets the new name, is
     * saved, and the same object is handed to the callback.
     */
    public void ModifyGroupName(String group_id, String name, GetGroupInfoCallBack callback){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid",group_id);
        jsonObject.addProperty("name",name);
        try {
            String s = AESUtil.encrypt(jsonObject.toString(),ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data",s);
            ImRequestManager.instance().ModifyGroupName(token,jsonObject1,new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    GroupDB groupInfo = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(group_id);
                    groupInfo.setName(name);
                    DBHelper.getInstance(gContext).getImDAO().UpdateGroupInfo(groupInfo);
                    callback.onSuccess(groupInfo);
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(),data.getMessage());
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

    /**
     * Sends any join_type value and mirrors it on the local row after success; joinByAdmin and
     * cancelJoinByAdmin are fixed-value variants that write 2 and 0.
     */
    public void ModifyJoinType(String group_id,int type,GeneralCallback callback){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid",group_id);
        jsonObject.addProperty("join_type",type);
        try {
            String s = AESUtil.encrypt(jsonObject.toString(),ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data",s);
            ImRequestManager.instance().ModifyJoinType(token,jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    GroupDB groupInfo = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(group_id);
                    groupInfo.setJoin_type(type);
                    DBHelper.getInstance(gContext).getImDAO().UpdateGroupInfo(groupInfo);
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(),data.getMessage());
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

    /**
     * Grants manager rights to several members in one request built from their mid values. On
     * success each member already stored locally is re-saved with type 1, and members without a
     * local row are skipped. An empty list still sends a request with an empty mids array.
     */
    public void SetManager(String group_id, List<GroupMemberDb> mids, GeneralCallback callback){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid",group_id);
        JsonArray jsonArray = new JsonArray();
        for(int i=0;i<mids.size();i++){
            jsonArray.add(mids.get(i).getMid());
        }
        jsonObject.add("mids",jsonArray);
        try {
            String s = AESUtil.encrypt(jsonObject.toString(),ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data",s);
            ImRequestManager.instance().SetManager(token,jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    for (GroupMemberDb member : mids) {
                        GroupMemberDb groupMemberBYTarget = DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(group_id, member.getMid());
                        if (groupMemberBYTarget != null) {
                            groupMemberBYTarget.setType(1);
                            DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(groupMemberBYTarget);
                        }
                    }
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(),data.getMessage());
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

    /**
     * Null is ignored; the same listener can be added more than once and is then notified once per
     * entry.
     */
    public void addUpdateMessageListener(OnUpdateMessageListener onUpdateMessageListener) {

        if (onUpdateMessageListener == null) {
            return;
        }
        onUpdateMessageListeners.add(onUpdateMessageListener);

    }


    /**
     * Hands ownership to memberId. On success the new owner's local row is re-saved with type 2,
     * the value createGroup gives the creator, and the current user's row with type 0. Both rows
     * are read from local storage before being changed.
     */
    public void TransferOwner(String group_id, String memberId, GeneralCallback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid", group_id);
        jsonObject.addProperty("mid", memberId);

        try {
            String msg = jsonObject.toString();
            String encData = AESUtil.encrypt(msg, ApiParamSecret);
            JsonObject jObject = new JsonObject();
            jObject.addProperty("data", encData);

            ImRequestManager.instance().TransferOwner(token, jObject, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {


                    GroupMemberDb groupMemberBYTarget = DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(group_id, memberId);
                    groupMemberBYTarget.setType(2);
                    DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(groupMemberBYTarget);


                    GroupMemberDb groupMemberBYTarget1 = DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(group_id, userId);

                    groupMemberBYTarget1.setType(0);
                    DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(groupMemberBYTarget1);

                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    callback.onFail(response.getCode(), response.getMessage());

                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }





    }


    /**
     * 添加群成员
     *
     * @param groupId
     * @param friendBeans
     * @param callback
     */
    public void addMember(String groupId, final List<FriendBean> friendBeans, GeneralCallback callback) {


        // Rejects an empty list with code 100006 before any request is built. Each friend is sent
        // as {mid, alias}. On plain success member rows are written on a new thread with id
        // gid+uid, type 0, status 0 and the current time as join time, while onSuccess fires at
        // once.
        if (friendBeans.size() < 1) {
            callback.onFail(100006, "\u7fa4\u7ec4\u521b\u5efa\u8fc7\u4e8e\u9891\u7e41");
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid", groupId);
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < friendBeans.size(); i++) {
            JsonObject join_uid = new JsonObject();
            join_uid.addProperty("mid", friendBeans.get(i).getFriend_uid());
            join_uid.addProperty("alias", friendBeans.get(i).getAlias());
            jsonArray.add(join_uid);

        }
        jsonObject.add("members", jsonArray);

        try {
            String msg = jsonObject.toString();
            String encData = AESUtil.encrypt(msg, ApiParamSecret);
            JsonObject jObject = new JsonObject();
            jObject.addProperty("data", encData);
            ImRequestManager.instance().addMember(token, jObject, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {


                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            for (int i = 0; i < friendBeans.size(); i++) {
                                GroupMemberDb groupMember = new GroupMemberDb();
                                groupMember.setId(groupId + friendBeans.get(i).getFriend_uid());
                                groupMember.setAvatar(friendBeans.get(i).getAvatar());
                                groupMember.setStatus(0);
                                groupMember.setMid(friendBeans.get(i).getFriend_uid());
                                groupMember.setType(0);
                                groupMember.setGid(groupId);
                                groupMember.setAlias(friendBeans.get(i).getAlias());
                                groupMember.setRemoteExt(friendBeans.get(i).getRemoteExt());
                                groupMember.setLocalExt("");
                                groupMember.setJoinTime(System.currentTimeMillis());

                                DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(groupMember);

                            }

                        }
                    }).start();

                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo response) {

                    // 100010 and 100011: send each member an invitation card instead, with the last argument 0 or 1
                    if (response.getCode() == 100010) {

                        // onSuccess is reported first; the invitation cards are sent afterwards
                        // and read the group's local row for its name, portrait and member total.
                        callback.onSuccess();

                        GroupDB groupInfo = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(groupId);
                        for (int i = 0; i < friendBeans.size(); i++) {
                            FriendBean friendBean = friendBeans.get(i);
                            ImSendMessageHelper.getInstance().sendInvitationCardMessage(gContext, 0, friendBean.getFriend_uid(), groupInfo.name, friendBean.getDisplay_name(), groupInfo.getPortrait(), groupId, getUserId(), groupInfo.getMember_total(), 0);


                        }


                    } else if (response.getCode() == 100011) {

                        callback.onSuccess();

                        GroupDB groupInfo = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(groupId);

                        for (int i = 0; i < friendBeans.size(); i++) {
                            FriendBean friendBean = friendBeans.get(i);

                            ImSendMessageHelper.getInstance().sendInvitationCardMessage(gContext, 0, friendBean.getFriend_uid(), groupInfo.name, friendBean.getDisplay_name(), groupInfo.getPortrait(), groupId, getUserId(), groupInfo.getMember_total(), 1);
                        }

                    } else {
                        callback.onFail(response.getCode(), response.getMessage());

                    }
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 添加新人进群
     *
     * @param groupId
     * @param callback
     */
    public void addMemberForCX(String groupId, List<String> membersid, GeneralCallback callback) {


        // Same server call as addMember but from bare member ids: no alias is sent, nothing is
        // written locally, and the codes 100010 and 100011 reach onFail like any other error. An
        // empty list fails with 100006 before any request.
        if (membersid.size() < 1) {
            callback.onFail(100006, "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u4eba");
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid", groupId);
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < membersid.size(); i++) {
            JsonObject join_uid = new JsonObject();
            join_uid.addProperty("mid", membersid.get(i));
            jsonArray.add(join_uid);

        }
        jsonObject.add("members", jsonArray);

        try {
            String msg = jsonObject.toString();
            String encData = AESUtil.encrypt(msg, ApiParamSecret);
            JsonObject jObject = new JsonObject();
            jObject.addProperty("data", encData);
            ImRequestManager.instance().addMember(token, jObject, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {

                    callback.onSuccess();

                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo response) {

                    callback.onFail(response.getCode(), response.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 添加新的消息接收listener
     *
     * @param onMessageReceiveListener
     */
    public void addMessageReceiveListner(OnReceiveMessageListener onMessageReceiveListener) {

        // Adds a listener for messages stored by the pullMsg handler; null is ignored and the
        // CopyOnWriteArrayList keeps duplicates, each of which is notified.
        if (onMessageReceiveListener == null) {
            return;
        }
        onReceiveMessageListeners.add(onMessageReceiveListener);

    }

    /**
     * Recall listeners receive the updated message plus its target and sender from every recall
     * path in messageArrived; null is ignored.
     */
    public void addRecallMessageListner(OnRecallMessageListener recallMessageListener) {

        if (recallMessageListener == null) {
            return;
        }
        onRecallMessageListeners.add(recallMessageListener);

    }

    /**
     * Adds a receiver for the friendRequest counters; null is ignored and the list is a plain
     * ArrayList walked on the work thread.
     */
    public void addFriendRequestListener(OnFriendRequestReceiveListener requestListener) {

        if (requestListener == null) {
            return;
        }
        onFriendRequestReceiveListeners.add(requestListener);

    }


    /**
     * 添加静默消息监听器
     *
     * @param requestListener
     */
    public void addOnSilentNotificationReceiveListener(OnSilentNotificationReceiveListener requestListener) {

        // Nulls are skipped; each listener gets every live silent notification.
        if (requestListener == null) {
            return;
        }
        onSilentNotificationReceiveListeners.add(requestListener);

    }

    /**
     * Nulls are skipped; each listener gets the full list from one offline silent notification
     * reply.
     */
    public void addOfflineSilentNotificationReceiveListener(OffLineSilentNotificationListener requestListener) {

        if (requestListener == null) {
            return;
        }
        offLineSilentNotificationListeners.add(requestListener);

    }

    /**
     * Accepts a friend request by its id and only reports the outcome; no local friend row is
     * written here. If encryption throws, the exception is printed and the callback never fires.
     */
    public void agreeFriendRequest(String requestid, final GeneralCallback callback) {
        //加密发送服务器
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("request_id", requestid);
        //AES加密
        try {
            String msg = jsonObject.toString();
            String encData = AESUtil.encrypt(msg, ApiParamSecret);
            JsonObject jObject = new JsonObject();
            jObject.addProperty("data", encData);

            ImRequestManager.instance().agreeRequest(token, jObject, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    callback.onFail(response.getCode(), response.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();


        }


    }


    /**
     * Blocks a friend. On success a new thread sets the local friend status to 2 and deletes the
     * friend's conversation if stored, and onSuccess is called without waiting; unblockFriend
     * later resets the status to 0 but does not recreate the conversation.
     */
    public void blockFriend(String friend_id, final GeneralCallback callback) {
        //加密发送服务器
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("friend_uid", friend_id);
        //AES加密
        try {
            String msg = jsonObject.toString();
            String encData = AESUtil.encrypt(msg, ApiParamSecret);
            JsonObject jObject = new JsonObject();
            jObject.addProperty("data", encData);
            ImRequestManager.instance().blockFriend(token, jObject, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            DBHelper.getInstance(gContext).getImDAO().setFriendStatus(2, friend_id);


                            ConversationBean conv = DBHelper.getInstance(gContext).getImDAO().getConv(friend_id);

                            if (conv != null) {
                                //删除本地会话
                                DBHelper.getInstance(gContext).getImDAO().deleteConv(conv);

                            }

                        }
                    }).start();


                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    callback.onFail(response.getCode(), response.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends gid, msgId and the explain text as a join application; only the outcome is reported.
     * Unlike several methods here, a failure while encrypting is reported as onFail(301).
     */
    public void applyAddMember(long msgid, String gid, String msg, final GeneralCallback callback) {
        //加密发送服务器
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid", gid);
        jsonObject.addProperty("msgId", msgid);
        jsonObject.addProperty("explain", msg);

        //AES加密
        try {
            String msgg = jsonObject.toString();
            String encData = AESUtil.encrypt(msgg, ApiParamSecret);
            JsonObject jObject = new JsonObject();
            jObject.addProperty("data", encData);

            ImRequestManager.instance().applyAddMember(token, jObject, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    callback.onFail(response.getCode(), response.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }
            });

        } catch (Exception e) {
            callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");

            e.printStackTrace();


        }


    }


    /**
     * 管理员同意加入申请
     *
     * @param gid
     * @param mid
     * @param msgId
     * @param callback
     */
    public void agreeAddMember(String gid, String mid, long msgId, GeneralCallback callback) {

        // Approves member mid for group gid with reference msgId; no local rows change, and an
        // encryption failure is reported as 301.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid", gid);
        jsonObject.addProperty("mid", mid);
        jsonObject.addProperty("msgId", msgId);

        //AES加密
        try {
            String msg = jsonObject.toString();
            String encData = AESUtil.encrypt(msg, ApiParamSecret);
            JsonObject jObject = new JsonObject();
            jObject.addProperty("data", encData);
            ImRequestManager.instance().agreeAddMember(token, jObject, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    callback.onFail(response.getCode(), response.getMessage());

                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }
            });

        } catch (Exception e) {
            callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");

            e.printStackTrace();
        }


    }


    /**
     * 取消置顶
     *
     * @param ConvId
     * @param callback
     */
    public void cancelConvTop(final String ConvId, final GeneralCallback callback) {
        // Unpins conversation ConvId; on success isTop is set to 0 locally. setConvTop writes 1.
        // Encryption errors are printed only.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("target", ConvId);


        //AES加密
        try {
            String msg = jsonObject.toString();
            String encData = AESUtil.encrypt(msg, ApiParamSecret);
            JsonObject jObject = new JsonObject();
            jObject.addProperty("data", encData);
            ImRequestManager.instance().CancelConvTop(token, jObject, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    DBHelper.getInstance(gContext).getImDAO().updateConvisTop(ConvId, 0);

                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    callback.onFail(response.getCode(), response.getMessage());

                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends only the gid; after server success the local group row is re-saved with join_type 0,
     * undoing joinByAdmin's 2. Encryption errors are reported as 301.
     */
    public void cancelJoinByAdmin(String gid, final GeneralCallback callback) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid", gid);

        //AES加密
        try {
            String msg = jsonObject.toString();
            String encData = AESUtil.encrypt(msg, ApiParamSecret);
            JsonObject jObject = new JsonObject();
            jObject.addProperty("data", encData);
            ImRequestManager.instance().cancelJoinByAdmin(token, jObject, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    GroupDB groupInfo = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(gid);
                    groupInfo.setJoin_type(0);
                    DBHelper.getInstance(gContext).getImDAO().UpdateGroupInfo(groupInfo);


                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo response) {

                    callback.onFail(response.getCode(), response.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }
            });

        } catch (Exception e) {
            callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");

            e.printStackTrace();
        }


    }


    /**
     * Turns off join approval: after server success the local row's approve flag is set to 0;
     * openGroupApprove sets 1.
     */
    public void closeGroupApprove(String gid, final GeneralCallback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid", gid);
        //AES加密
        try {
            String msg = jsonObject.toString();
            String encData = AESUtil.encrypt(msg, ApiParamSecret);
            JsonObject jObject = new JsonObject();
            jObject.addProperty("data", encData);
            ImRequestManager.instance().closeGroupApprove(token, jObject, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    GroupDB groupInfo = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(gid);
                    groupInfo.setApprove(0);
                    DBHelper.getInstance(gContext).getImDAO().UpdateGroupInfo(groupInfo);
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo response) {

                    callback.onFail(response.getCode(), response.getMessage());

                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }
            });

        } catch (Exception e) {
            callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");

            e.printStackTrace();
        }

    }

    /**
     * Sends only the group id as a join request and reports the outcome; nothing is stored
     * locally, and encryption errors become 301.
     */
    public void addMemberByScan(String groupId, final GeneralCallback callback) {


        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid", groupId);
        try {
            String msg = jsonObject.toString();
            String encData = AESUtil.encrypt(msg, ApiParamSecret);
            JsonObject jObject = new JsonObject();
            jObject.addProperty("data", encData);
            ImRequestManager.instance().addMemberByScan(token, jObject, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    callback.onSuccess();

                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo response) {
                    callback.onFail(response.getCode(), response.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");

                }
            });
        } catch (Exception e) {
            callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");

            e.printStackTrace();
        }

    }


    /**
     * Nulls are ignored; each listener gets the up-to-20-message batch after an OfflineMsgPull
     * reply is stored.
     */
    public void addOfflineMsgReceiveListener(OfflineMsgReceiveListener requestListener) {

        if (requestListener == null) {
            return;
        }
        offlineMsgReceiveListeners.add(requestListener);

    }


    /**
     * Nulls are ignored; listeners get OnSuccess(1) when the sync request goes out and
     * OnSuccess(0) after its reply.
     */
    public void addOfflineMsgSyncListener(OffLineMsgSyncListener onMessageSyncListener) {
        if (onMessageSyncListener == null) {
            return;
        }
        offLineMsgSyncListeners.add(onMessageSyncListener);
    }

    /*
     * ChatSDK开发入口
     **/
    /**
     * 关闭群搜索
     */
    public void closeGroupScan(String gid, GeneralCallback callback) {
        // Turns off joining by scan: after server success the local group row's scan flag becomes
        // 0; openGroupScan writes 1. Encryption failure is reported as 301.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid", gid);
        String encrype;
        try {
            encrype = AESUtil.encrypt(jsonObject.toString(), ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data", encrype);
            ImRequestManager.instance().closeGroupScan(token, jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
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
        // Safe to call repeatedly: shutdownNow interrupts a running attempt and drops future ones,
        // and nulling the field lets a later startReconnectTask build a fresh pool.
        if (reconnectPool != null) {
            reconnectPool.shutdownNow();
            reconnectPool = null;
        }
    }

    /**
     * 连接
     */
    public void connect(String token) {
        // Public entry that connects with the default action listener; token is the encoded
        // connection token parsed by the private overload.
        connect(token, iMqttActionListener);
    }

    /**
     * 创建群
     */
    public void createGroup(List<FriendBean> friendList, CreateGroupCallBack callback) {
        // Needs at least two friends, otherwise fails with 900001 and sends nothing. The group
        // name is the first two display names joined by a comma, so friends shown as Ann and Bo
        // give the name Ann,Bo. Each member carries its uid as mid and its display name as alias.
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

                        // The result is re-serialised with fastjson and read with org.json, whose
                        // getString and getInt throw JSONException on a missing key; that ends in
                        // onFail(301) before the group is inserted when any group field is absent.
                        String resultJson = JSON.toJSONString(response.getResult());//字符串转json字符串
                        JSONObject groupcreat;
                        try {
                            groupcreat = new JSONObject(resultJson);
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
                            DBHelper.getInstance(gContext).getImDAO().InsertGroup(groupDB);

                            // The creator's member row copies alias and avatar from the current
                            // user's own friend row, which updateMyInfo stores after every
                            // connection.
                            FriendBean find = DBHelper.getInstance(gContext).getImDAO().getFriendByUid(userId);
                            GroupMemberDb groupMemberBean = new GroupMemberDb();
                            groupMemberBean.setId(groupcreat.getString("gid") + userId);
                            groupMemberBean.setAlias(find.getAlias());
                            groupMemberBean.setGid(groupcreat.getString("gid"));
                            groupMemberBean.setMid(userId);
                            groupMemberBean.setStatus(0);
                            // Type 2 marks the creator, the same value TransferOwner gives a new
                            // owner; the id is gid followed by userId, as for every member row in
                            // this class.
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
                // An encryption failure is printed only, so the callback receives nothing in that
                // case.
                e.printStackTrace();
            }


        }
    }


    /**
     * 创建群
     */
    public void customCreateGroup(List<String> list, String group_name, String group_portrait, CreateGroupCallBack callback) {
        // Variant of createGroup that sends an explicit name and portrait and bare member ids
        // without aliases. It keeps the two-member minimum and stores the returned group and the
        // creator's member row exactly like createGroup.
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

                        String resultJson = JSON.toJSONString(response.getResult());//字符串转json字符串
                        JSONObject groupcreat;
                        try {
                            groupcreat = new JSONObject(resultJson);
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
        // Queued on the work thread, so it runs after any conversation writes already posted
        // there, such as those from MQTT handling.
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
        // Queued on the work thread behind work already posted there; returns before the deletion
        // has happened.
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
        // On a new thread, deletes the conversation's messages and then keeps the conversation row
        // but clears its preview, unread count and mention flag. The second step reads the stored
        // conversation for conv_Id.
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
        // Removes a friend on the server, then on a new thread deletes the first matching friend
        // row, the conversation's messages and the conversation itself; onSuccess does not wait
        // for that cleanup.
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
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ImDAO dao = DBHelper.getInstance(gContext).getImDAO();
                            List<FriendBean> friendBeans = dao.getFriend(friend_id);
                            if (friendBeans.size() != 0) dao.deleteFriend(friendBeans.get(0));
                            ConversationBean conversation = dao.getConv(friend_id);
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
                    // Error 400007 takes the same local cleanup and success report as a normal
                    // delete; every other error code is passed to onFail unchanged.
                    if (error.getCode() == 400007) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ImDAO dao = DBHelper.getInstance(gContext).getImDAO();
                                List<FriendBean> friendBeans = dao.getFriend(friend_id);
                                if (friendBeans.size() != 0) dao.deleteFriend(friendBeans.get(0));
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
        // Deletes a friend request by id on the server only; if encryption throws, the callback is
        // never called.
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
        // Deletes a group request by id on the server only; same request and error shape as
        // deleteFriendRequest.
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
        // Deletes one message by mid on the caller's thread and repairs its conversation preview.
        // The newest remaining message, fetched with a count of 1, becomes the preview; with none
        // left, the preview is emptied, contentType set to 1 and lastMid to 0. An unknown mid
        // returns at once, and a missing conversation returns after the delete.
        MessageDB delteMessage = DBHelper.getInstance(gContext).getImDAO().getMessage(mid);
        if (delteMessage == null) {
            return;
        } else {
            DBHelper.getInstance(gContext).getImDAO().deleteMessage(delteMessage);
            String conv_Id = delteMessage.getConvId();
            int chat_type = delteMessage.getType();
            ConversationBean ConversationBean = DBHelper.getInstance(gContext).getImDAO().getConv(conv_Id);
            List<QueryMessageBean> MessageList = new ArrayList<QueryMessageBean>();
            // Message type 0 selects the single-chat query; any other value uses the group query.
            if (chat_type == 0) {
                MessageList = DBHelper.getInstance(gContext).getImDAO().query20FriendMessage(conv_Id, 1);
            } else {
                MessageList = DBHelper.getInstance(gContext).getImDAO().query20GroupMessage(conv_Id, 1);
            }
            if (ConversationBean == null) {
                return;
            }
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

    /**
     * Public alias for closeMQTT: stops reconnect attempts, unregisters and disconnects the
     * client, then drops it.
     */
    public void disconnect() {
        closeMQTT();
    }

    /**
     * Run by every reconnect tick and synchronized on this instance like the other reconnect
     * methods. It only connects while the client reports not connected, and it relies on
     * mqttAndroidClient and mqttConnectOptions from an earlier call to the private connect.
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
        // Returns messages around mid in one conversation, choosing the single-chat query for
        // chat_type 0 and the group query otherwise; type is passed straight to the DAO. Rows
        // still in status 2 more than 60,000 ms after sendTime are set to 0 in the bean and the
        // stored row: sendTime 1,000,000 with now at 1,061,000 gives 61,000 and is changed,
        // 1,059,000 is not.
        List<QueryMessageBean> MessageList = new ArrayList<QueryMessageBean>();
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
                    mess_db.setStatus(0);
                    MessageDB messDB = DBHelper.getInstance(gContext).getImDAO()
                            .getMessage(mess_db.getMid());
                    messDB.setStatus(0);
                    DBHelper.getInstance(gContext).getImDAO().InsertMessage(messDB);
                }
                MessageList.add(mess_db);
            }
        }
        return MessageList;
    }

    /**
     * 黑名单列表
     */
    public void getBlackList(GetFriendListCallBack callback) {
        // Fetches blocked users and returns them without touching the local database; the body
        // only holds a fixed text under param. Each element of the result's list array becomes a
        // FriendBean.
        JsonObject jsonObject = new JsonObject();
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
                    String resultJson = JSON.toJSONString(response.getResult());
                    JsonElement jsonElement = new JsonParser().parse(resultJson);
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
            callback.onFail(301, "网络异常");
            e.printStackTrace();
        }

    }

    /**
     * Returns a per-install client id, cached after the first call. It is kept in a hidden file in
     * the app's files directory, read and written under an exclusive FileLock so concurrent
     * processes agree. If the file is empty, the id comes from a shared preference, else
     * ANDROID_ID, else a random UUID. On any exception the error is logged, null is cached, and
     * the next call tries again; the MQTT client id used by connect comes from the token instead.
     */
    public synchronized String getClientId() {
    if (clientId != null) return clientId;
    String uid = null;

    try (RandomAccessFile file = new RandomAccessFile(gContext.getFilesDir().getAbsoluteFile() + "/.wfcClientId", "rw");
         FileChannel channel = file.getChannel()) {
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
                // Only the ANDROID_ID and UUID fallbacks get the current time in milliseconds
                // appended: id abc at time 1234 ms becomes abc1234. A value found in preferences
                // is written unchanged.
                uid += System.currentTimeMillis();
            }

            file.writeBytes(uid);
        }
        lock.release();
    } catch (Exception e) {
        e.printStackTrace();
        Log.e("getClientError", e.getMessage() + "");
    }
    clientId = uid;
    String clientIdText = "clientId " + clientId;
    return clientId;
}

    /**
     * Synchronous DAO read; returns null when no conversation with this id is stored.
     */
    public ConversationBean getConversation(String conversationId) {
    return DBHelper.getInstance(gContext).getImDAO().getConv(conversationId);
}

    /**
     * Lists pinned conversations (isTop 1) first and the rest after, each group in DAO order, and
     * calls back synchronously on the caller's thread.
     */
    public void getConversationList(GetConversationListCallBack back){

        ArrayList<ConversationListBean> conListBean =new ArrayList<>();
        conListBean.addAll(DBHelper.getInstance(gContext).getImDAO().getisTopConv(1));
        conListBean.addAll(DBHelper.getInstance(gContext).getImDAO().getisTopConv(0));
        back.onSuccess(conListBean);
    }
    /**
     * true fetches from the server, false answers synchronously with local contacts. Remote
     * results are upserted one by one on a new thread, UpdateFriend when a row with that uid
     * exists and insertFriend otherwise; the callback then runs on the work thread with
     * getAllContact, so it receives every stored contact, not just the fetched ones.
     */
    public void getFriendList(boolean trueNetworkFaulse_Local, final GetFriendListCallBack callback){
        if(trueNetworkFaulse_Local){
            JsonObject jo = new JsonObject();
            jo.addProperty("param","本接口无参数，就是想看明文结果");
            String status;
            try {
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
                                    if(DBHelper.getInstance(gContext).getImDAO().getFriend(friendBean.getFriend_uid()).size()!=0){
                                        DBHelper.getInstance(gContext).getImDAO().UpdateFriend(friendBean);

                                    }else{
                                        DBHelper.getInstance(gContext).getImDAO().insertFriend(friendBean);
                                    }
                                }
                                workHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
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
     * Fetches pending friend requests; each element of list becomes a FriendRequestBean and
     * nothing is stored locally. Encryption errors are printed and leave the callback uncalled.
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
                    String resultJson=JSON.toJSONString(response.getResult());
                    JsonElement je=new JsonParser().parse(resultJson);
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
    /**
     * Fetches group join applications into ApplyGroupBean objects; nothing is stored, and an
     * encryption failure is reported as 301.
     */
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


                    String resultJson=JSON.toJSONString(response.getResult());
                    JsonElement je=new JsonParser().parse(resultJson);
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
            callback.onFail(301,"网络异常");
            e.printStackTrace();
        }

    }

    /**
     * true reads from the server, false from the local row. The remote path builds a GroupDB with
     * create_dt set to now, stores it on a new thread and calls back at once with the row and the
     * member total. Local mode answers synchronously and fails with 301 when the group is not
     * stored.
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
                        String resultJson= JSON.toJSONString(response.getResult());
                        JsonElement je=new JsonParser().parse(resultJson);
                        final JsonObject jsonM=je.getAsJsonObject();

                        final GroupDB db=new GroupDB();
                        db.setGroup_id(jsonM.get("gid").getAsString());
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
                        // member_total may be absent from the reply; a missing key gives 0 here
                        // and in the callback's second argument.
                        db.setMember_total(jsonM.get("member_total")==null?0:jsonM.get("member_total").getAsInt());
                        db.setStatus(jsonM.get("status").getAsInt());
                        db.setLocalExt(jsonM.get("localExt").getAsString());
                        db.setRemoteExt(jsonM.get("remoteExt").getAsString());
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
            GroupDB db = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(gid);
            if(db!=null){
                callback.onSuccess(db, db.member_total);
            }else{
              callback.onFail(301,"网络异常");
            }
        }
    }


    /**
     * true syncs every joined group from the server; false builds the list from local rows. The
     * remote path stores each group and the user's own member row, then lists only groups whose
     * membership status is 0, with myrole 1 for any nonzero member type and 0 otherwise.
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
                        // DisableCircularReferenceDetect makes fastjson write repeated objects in
                        // full instead of $ref placeholders, so Gson sees plain nested JSON.
                        String resultJson = JSON.toJSONString(response.getResult(), SerializerFeature.DisableCircularReferenceDetect);
                        JsonElement je=new JsonParser().parse(resultJson);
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
                            db.setMember_total(jsonM.get("member_total")==null?0:jsonM.get("member_total").getAsInt());
                            DBHelper.getInstance(gContext).getImDAO().InsertGroup(db);
                            // first entry of "members" is the current user's membership
                            JsonObject member=jsonM.get("members").getAsJsonArray().get(0).getAsJsonObject();
                             final GroupMemberDb db1=new GroupMemberDb();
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
                            // A membership with nonzero status (kickoffMember writes 2) is still
                            // stored but the group is left out of the returned list.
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
            // Local mode: a group with no stored membership for the current user is still listed
            // with myrole 0, while a stored membership is listed only when its status is 0.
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
    /**
     * Local query: friends who are members of groupId, read synchronously.
     */
    public List<FriendBean> getGroupMemberInFriend(String groupId){
        return DBHelper.getInstance(gContext).getImDAO().getGroupMemberInFriend(groupId);
    }

    /**
     * Local read of one member row keyed by group and member id; null when not stored.
     */
    public GroupMemberDb getGroupMemberInfo(String groupId,String openId){
        return DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(groupId,openId);
    }

    /**
     * 获取群成员列表
     *
     * @param isRemote
     * @param callback
     */
    public void getGroupMemberList(boolean isRemote, String gid, int page, int pageSize, GetGroupMemberListCallBack callback) {
        // isRemote true requests one page, passing page and pageSize through, and stores the rows;
        // false returns every stored member of gid synchronously and ignores the paging arguments.
        List<GroupMemberDb> groupMembers;
        if (isRemote) {
            JsonObject params = new JsonObject();
            params.addProperty("gid", gid);
            params.addProperty("page", page);
            params.addProperty("pagesize", pageSize);
            try {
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
                        callback.onFail(301, "网络异常");
                    }

                    @Override
                    public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo resp) {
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
                            // The row id is gid followed by mid with no separator, as everywhere
                            // member rows are built here: gid g1 and mid u2 give g1u2, so each
                            // member of a group maps to one row.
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
        // Fetches the group notice and builds a GroupNoticeBean from alias, avatar, content and
        // dt, each read directly from the reply object; nothing is cached locally.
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
        // Returns up to count of the latest stored messages of target, single chat when type is 0
        // and group otherwise. Rows still sending after 60 seconds are turned into failed rows as
        // in getAroundMessageHistory, with the stored row updated only when it is found.
        ArrayList<QueryMessageBean> messageBeans = new ArrayList<>();
        long localTime = System.currentTimeMillis();
        List<QueryMessageBean> localData;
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

    /**
     * Returns the handler created in init on the calling thread's Looper.
     */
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
        // Fetches older messages from the server when fewer than 41 are stored before messageId,
        // since leftMsgCount - 21 < 20 equals leftMsgCount < 41. With 30 left, 9 < 20 and a
        // pullMoreOldMsg request is published; with 41 left, 20 is not below 20 and nothing is
        // sent. The reply is stored by the pullMoreOldMsg branch without notifying listeners.
        if ((leftMsgCount - 21) < 20) {
            // 本地剩余消息不足，远程获取之前的消息
            MqttMessage msg = new MqttMessage();
            msg.setQos(0);
            JsonObject json = new JsonObject();
            json.addProperty("messageId", messageId);
            json.addProperty("page", 1);
            json.addProperty("target", target);
            json.addProperty("pagesize", pagesize);
            json.addProperty("version", 1);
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
        // Looks up one stored message by id within target; chatType 0 uses the single-chat query,
        // any other value the group query.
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
        // Returns up to count stored messages after messageId in target, applying the same
        // 60-second sending-to-failed update as getHistoryMessages.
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
        // Returns up to count stored messages before messsageId, with the same sending-to-failed
        // update, and then calls getMoreRemoteMessage with a page size of 60. Rows fetched that
        // way arrive asynchronously, so they show up in a later call, not in this result.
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

        // Fetches one user's profile, stores it with insertFriend and returns it. An encryption
        // failure calls onFail(301) and then rethrows as RuntimeException to the caller.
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
        // Synchronous local read; null when the uid has no friend row.
        return DBHelper.getInstance(ChatManager.gContext).getImDAO().getFriendByUid(uid);
    }

    /**
     * Null until the first connectComplete.
     */
    public String getToken() {
        return token;
    }

    /**
     * Null until the first connectComplete, when it is set to the MQTT user name from the token.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Work-thread handler; anything posted here runs after the SDK's own queued work, one task at
     * a time.
     */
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
        // Removes members from gid; an empty list fails with 100006 before any request. On success
        // a new thread sets each removed member's local status to 2, so the rows stay but carry
        // that status, and onSuccess does not wait.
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
        // Sends only the gid; on success the local group row must be stored, since it is read and
        // re-saved with join_type 2.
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
        // Answers synchronously with the current user's stored member row for gid, or null when
        // none is stored; the role is in that row's type field.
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
        // Updates a conversation's localExt. In both modes the conversation must be stored,
        // otherwise onFail(301) is called. With isMobile the server is updated first and the local
        // copy only on success; either way the write is queued on the work thread and the callback
        // gets the in-memory object immediately.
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
        // Updates a friend's localExt, on the server first when isMobile is true. The friend row
        // is read locally, changed in memory, queued for insertFriend on the work thread, and
        // returned to the callback before that write runs.
        if (isMobile) {
            JsonObject params = new JsonObject();
            params.addProperty("friend_uid", uid);
            params.addProperty("localExt", localExt);
            try {
                String s = AESUtil.encrypt(params.toString(), ApiParamSecret);
                JsonObject data = new JsonObject();
                data.addProperty("data", s);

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
        // Returns true whenever any member row for the current user and gid is stored, whatever
        // its status.
        GroupMemberDb meInGroup = DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(gid, getUserId());
        if (meInGroup == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Updates a group's localExt, on the server first when isOnLine is true. The stored GroupDB
     * row is changed in memory, queued for InsertGroup on the work thread, and returned to the
     * callback before that write runs.
     */
    public void modifyGroupExtra(final String gid,
                                 final String localExt, boolean isOnLine,
                                 final GetGroupInfoCallBack callBack) {

        if (isOnLine) {
            final JsonObject json = new JsonObject();
            json.addProperty("gid", gid);
            json.addProperty("localExt", localExt);
            try {
                final String aes = AESUtil.encrypt(json.toString(), ApiParamSecret);

                JsonObject param = new JsonObject();
                param.addProperty("data", aes);

                ImRequestManager.instance().modifyGroupExtra(token, param, new ImNetCallback<EncryptResponseVo>() {
                    @Override
                    public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {


                        final GroupDB groupDB = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(gid);
                        groupDB.setLocalExt(localExt);
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DBHelper.getInstance(gContext).getImDAO().InsertGroup(groupDB);
                            }
                        });
                        callBack.onSuccess(groupDB);
                    }

                    @Override
                    public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                        callBack.onFail(data.getCode(), data.getMessage());
                    }

                    @Override
                    public void onFailure(Call<?> call, Throwable t) {
                        callBack.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                    }
                });
            } catch (Exception e) {
                callBack.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                e.printStackTrace();
            }


        } else {

            final GroupDB groupDB = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(gid);
            groupDB.setLocalExt(localExt);
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    DBHelper.getInstance(gContext).getImDAO().InsertGroup(groupDB);
                }
            });
            callBack.onSuccess(groupDB);
        }


    }

    /**
     * Replaces the group notice on the server only; nothing is cached, so getGroupNotice always
     * reads it back from the server.
     */
    public void modifyGroupNotice(final String groupId, String content, final GeneralCallback callback) {

        //加密
        JsonObject param = new JsonObject();
        param.addProperty("gid", groupId);
        param.addProperty("content", content);
        try {
            String aes = AESUtil.encrypt(param.toString(), ApiParamSecret);
            JsonObject obj = new JsonObject();
            obj.addProperty("data", aes);
            ImRequestManager.instance().modifyGroupNotice(token, obj, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(), data.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }

                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onSuccess();
                }
            });
        } catch (Exception e) {
            callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
            e.printStackTrace();
        }


    }

    /**
     * Same pattern as modifyGroupExtra for the current user's own member row. The request carries
     * only gid and localExt; the local row is read by gid and the current user id, queued for
     * InsertGroupMember on the work thread, and returned at once.
     */
    public void modifyMyGroupMemberExtra(final String gid, final String localExt, boolean isOnLine,
                                         final GetGroupMemberInfoCallBack callBack) {
        if (isOnLine) {
            final JsonObject json = new JsonObject();
            json.addProperty("gid", gid);
            json.addProperty("localExt", localExt);
            try {
                final String aes = AESUtil.encrypt(json.toString(), ApiParamSecret);

                JsonObject param = new JsonObject();
                param.addProperty("data", aes);

                ImRequestManager.instance().modifyGroupMemberExtra(token, param, new ImNetCallback<EncryptResponseVo>() {

                    @Override
                    public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {

                        final GroupMemberDb groupMemberDb = DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(gid,
                                getUserId());
                        groupMemberDb.setLocalExt(localExt);
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(groupMemberDb);
                            }
                        });
                        callBack.onSuccess(groupMemberDb);
                    }

                    @Override
                    public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                        callBack.onFail(data.getCode(), data.getMessage());
                    }

                    @Override
                    public void onFailure(Call<?> call, Throwable t) {
                        callBack.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                    }
                });
            } catch (Exception e) {
                callBack.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                e.printStackTrace();
            }


        } else {

            final GroupMemberDb groupMemberDb = DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(gid,
                    getUserId());
            groupMemberDb.setLocalExt(localExt);
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    DBHelper.getInstance(gContext).getImDAO().InsertGroupMember(groupMemberDb);
                }
            });
            callBack.onSuccess(groupMemberDb);
        }

    }

    /**
     * Returns the current user's application for gid as one ApplyGroupBean parsed from the reply
     * object; nothing is stored, and encryption errors become 301.
     */
    public void myApplyInfo(String gid, final GetMyGoupApplyCallBack callback) {

        JsonObject json = new JsonObject();
        json.addProperty("gid", gid);
        try {
            String aes = AESUtil.encrypt(json.toString(), ApiParamSecret);
            JsonObject obj = new JsonObject();
            obj.addProperty("data", aes);
            ImRequestManager.instance().myApplyInfo(token, obj, new ImNetCallback<EncryptResponseVo>() {

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(), data.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }

                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    String s = JSON.toJSONString(data.getResult());
                    JsonParser parse = new JsonParser();  //创建json解析器
                    JsonObject json = parse.parse(s).getAsJsonObject();  //创建jsonObject对象
                    ApplyGroupBean applyGroupBean = gson.fromJson(json, ApplyGroupBean.class);
                    callback.onSuccess(applyGroupBean);
                }
            });
        } catch (Exception e) {

            callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
            e.printStackTrace();
        }

    }


    /**
     * Turns on join approval: after server success the local group row is re-saved with approve 1.
     */
    public void openGroupApprove(String gid, final GeneralCallback callback) {

        JsonObject json = new JsonObject();
        json.addProperty("gid", gid);
        try {
            String aes = AESUtil.encrypt(json.toString(), ApiParamSecret);
            JsonObject obj = new JsonObject();
            obj.addProperty("data", aes);

            ImRequestManager.instance().openGroupApprove(token, obj, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    GroupDB groupInfo = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(gid);
                    groupInfo.setApprove(1);
                    DBHelper.getInstance(gContext).getImDAO().UpdateGroupInfo(groupInfo);
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(), data.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }
            });
        } catch (Exception e) {
            callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
            e.printStackTrace();
        }

    }


    /**
     * Turns on joining by scan: after server success the local group row is re-saved with scan 1.
     */
    public void openGroupScan(String gid, final GeneralCallback callback) {

        JsonObject json = new JsonObject();
        json.addProperty("gid", gid);
        try {
            String aes = AESUtil.encrypt(json.toString(), ApiParamSecret);
            JsonObject obj = new JsonObject();
            obj.addProperty("data", aes);

            ImRequestManager.instance().openGroupScan(token, obj, new ImNetCallback<EncryptResponseVo>() {


                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {

                    GroupDB groupInfo = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(gid);
                    groupInfo.setScan(1);
                    DBHelper.getInstance(gContext).getImDAO().UpdateGroupInfo(groupInfo);
                    callback.onSuccess();
                }

                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(), data.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }
            });
        } catch (Exception e) {
            callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
            e.printStackTrace();
        }

    }

    /**
     * Approves application id for member mid in gid; no local rows change. rejectApproval sends
     * the same fields plus reject_reason.
     */
    public void passApproval(String id, String gid, String mid, final GeneralCallback callback) {

        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("gid", gid);
        json.addProperty("mid", mid);
        try {
            String aes = AESUtil.encrypt(json.toString(), ApiParamSecret);
            JsonObject obj = new JsonObject();
            obj.addProperty("data", aes);

            ImRequestManager.instance().passApproval(token, obj, new ImNetCallback<EncryptResponseVo>() {


                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(), data.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }

                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onSuccess();


                }
            });
        } catch (Exception e) {
            callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
            e.printStackTrace();
        }


    }


    /**
     * 聊天记录的模糊搜索
     *
     * @param Keyword 查询命令
     */
    public Map<String, List<QueryMessageBean>> queryAllAroundMessage(String Keyword) {

        // Keyword search over all stored messages; the map always has exactly the keys friend and
        // group, each holding the DAO result for that table, with the trailing 1 passed through
        // unchanged.
        Map<String, List<QueryMessageBean>> result = new HashMap<>();
        List<QueryMessageBean> group = DBHelper.getInstance(gContext).getImDAO().queryGroupMessagebyKeyword(Keyword, 1);
        List<QueryMessageBean> bean = DBHelper.getInstance(gContext).getImDAO().queryFriendMessagebyKeyword(Keyword, 1);
        result.put("friend", bean);
        result.put("group", group);
        return result;
    }


    /**
     * 搜索好友
     *
     * @param Keyword 查询命令
     */
    public List<FriendBean> queryFriendByKeyword(final String Keyword) {
        // Local search only; no server request is made.
        return DBHelper.getInstance(gContext).getImDAO().quueryFriendByKeyword(Keyword);

    }

    /**
     * 搜索群
     */
    public List<GroupDB> queryGroupByKeyword(final String Keyword) {
        // Local search over stored groups; no server request is made.
        return DBHelper.getInstance(gContext).getImDAO().quueryGroupByKeyword(Keyword);

    }


    /**
     * Keyword search inside conversation chatId; groupChat 0 searches single-chat messages and any
     * other value group messages.
     */
    public List<QueryMessageBean> queryMessageByKeyword(final String keyword, int groupChat, String chatId) {

        List<QueryMessageBean> result = new ArrayList<>();
        if (groupChat == 0) {
            List<QueryMessageBean> bean = DBHelper.getInstance(gContext).getImDAO()
                    .queryFriendMessagebyKeyword(chatId, keyword, 1);
            return bean;
        } else {
            List<QueryMessageBean> list = DBHelper.getInstance(gContext).getImDAO()
                    .queryGroupMessagebyKeyword(chatId, keyword, 1);
            return list;

        }
    }


    /**
     * Leaves groupId, sending the current user's id as mid. On success a new thread deletes the
     * conversation, the group row, the member rows and the messages; unlike DismissGroup, no group
     * status is written first. onSuccess does not wait for the cleanup.
     */
    public void quitGroup(final String groupId, final GeneralCallback callback) {
        JsonObject param = new JsonObject();
        param.addProperty("gid", groupId);
        param.addProperty("mid", userId);
        Log.e("json", param.toString());
        try {
            String aes = AESUtil.encrypt(param.toString(), ApiParamSecret);
            JsonObject obj = new JsonObject();
            obj.addProperty("data", aes);
            ImRequestManager.instance().quitGroup(token, obj, new ImNetCallback<EncryptResponseVo>() {


                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(), data.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }

                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //删除群和群成员本地存储以及群的会话与消息
                            ImDAO imDao = DBHelper.getInstance(gContext).getImDAO();
                            ConversationBean conv = imDao.getConv(groupId);
                            if (conv != null) {
                                imDao.deleteConv(conv);
                            }
                            imDao.deleteGroup(groupId);
                            imDao.deleteGroupMemberByGroup(groupId);
                            imDao.deleteConvMessage(groupId);
                        }
                    });
                    thread.start();
                    callback.onSuccess();


                }
            });
        } catch (Exception e) {
            callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
            e.printStackTrace();
        }


    }


    /**
     * Rejects an application with a reason; only the outcome is reported and no local rows change.
     */
    public void rejectApproval(String id, String gid, String mid, String reject_reason, final GeneralCallback callback) {

        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("gid", gid);
        json.addProperty("mid", mid);
        json.addProperty("reject_reason", reject_reason);
        try {
            String aes = AESUtil.encrypt(json.toString(), ApiParamSecret);
            JsonObject obj = new JsonObject();
            obj.addProperty("data", aes);

            ImRequestManager.instance().rejectApproval(token, obj, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(), data.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }

                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onSuccess();


                }
            });
        } catch (Exception e) {
            callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
            e.printStackTrace();
        }


    }


    /**
     * 移除IMPConnectionStatusListener
     */

    public void removeConnectionStatusListener(final ConnectionStatusListener listener) {
        // Removes the first equal entry; a listener added twice needs two removals.
        if (listener == null) {
            return;
        }
        connectionStatusListenerList.remove(listener);
    }

    /**
     * Deletes only the conversation row, synchronously on the caller's thread; its messages
     * remain, and deleteConvMessage removes those separately.
     */
    public void removeConversation(ConversationBean convBean, GeneralCallback callback) {
        DBHelper.getInstance(gContext).getImDAO().deleteConv(convBean);
        callback.onSuccess();
    }


    /**
     * 移除消息监听
     *
     * @param listener
     */
    public void removeFriendRequestListener(OnFriendRequestReceiveListener listener) {
        // Removes the first matching entry; null is ignored.
        if (listener == null) {
            return;
        }
        onFriendRequestReceiveListeners.remove(listener);
    }

    /**
     * 移除消息监听
     *
     * @param listener
     */
    public void removeOfflineMsgSyncListener(OffLineMsgSyncListener listener) {
        // Removes the first matching entry; null is ignored.
        if (listener == null) {
            return;
        }
        offLineMsgSyncListeners.remove(listener);
    }

    /**
     * 移除监听
     */
    public void removeOfflineSilentNotificationReceiveListener(OffLineSilentNotificationListener listener) {
        // Removes the first matching entry; null is ignored.
        if (listener == null) {
            return;
        }
        offLineSilentNotificationListeners.remove(listener);
    }

    /**
     * 移除消息监听
     *
     * @param listener
     */
    public void removeOnReceiveMessageListener(OnReceiveMessageListener listener) {
        // Removes the first matching entry from the CopyOnWriteArrayList; null is ignored.
        if (listener == null) {
            return;
        }
        onReceiveMessageListeners.remove(listener);
    }

    /**
     * Removes the first matching entry; null is ignored.
     */
    public void removeOnSilentNotificationReceiveListener(OnSilentNotificationReceiveListener listener) {
        if (listener == null) {
            return;
        }
        onSilentNotificationReceiveListeners.remove(listener);
    }

    /**
     * Removes the first matching entry from the CopyOnWriteArrayList; null is ignored.
     */
    public void removeRecallMessageListner(OnRecallMessageListener recallMessageListner) {
        if (recallMessageListner == null) {
            return;
        }
        onRecallMessageListeners.remove(recallMessageListner);
    }

    /**
     * Removes the first matching entry; null is ignored.
     */
    public void removeUpdateMessageListener(OnUpdateMessageListener updateMessageListener) {
        if (updateMessageListener == null) {
            return;
        }
        onUpdateMessageListeners.remove(updateMessageListener);
    }

    /**
     * Removes the first matching entry; null is ignored.
     */
    public void removeaddOfflineMsgReceiveListener(OfflineMsgReceiveListener l) {
        if (l == null) {
            return;
        }
        offlineMsgReceiveListeners.remove(l);
    }


    /**
     * Searches users by mobile number; each element of list becomes a FriendAddBean. Nothing is
     * stored, and an encryption failure leaves the callback uncalled.
     */
    public void searchFriend(String mobile, final SearchFriendCallBack callback) {
        JsonObject param = new JsonObject();
        param.addProperty("mobile", mobile);
        try {
            String aes = AESUtil.encrypt(param.toString(), ApiParamSecret);
            JsonObject obj = new JsonObject();
            obj.addProperty("data", aes);

            ImRequestManager.instance().search(token, obj, new ImNetCallback<EncryptResponseVo>() {


                @Override
                public void onError(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    callback.onFail(data.getCode(), data.getMessage());
                }

                @Override
                public void onFailure(Call<?> call, Throwable t) {
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }

                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    String s = JSON.toJSONString(data.getResult());
                    JsonParser parse = new JsonParser();  //创建json解析器
                    JsonObject json = parse.parse(s).getAsJsonObject();  //创建jsonObject对象
                    JsonArray list = json.getAsJsonArray("list");
                    ArrayList<FriendAddBean> result = new ArrayList<>();
                    for (JsonElement ele : list) {
                        FriendAddBean c = new Gson().fromJson(ele, FriendAddBean.class);
                        result.add(c);
                    }
                    callback.onSuccess(result);


                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Sends a friend request with a remark; only the outcome is reported, and the catch both
     * prints the error and reports 301.
     */
    public void sendFriendRequest(String id, String remark, GeneralCallback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("friend_uid", id);
        jsonObject.addProperty("remark", remark);
        try {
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

    /**
     * Fire-and-forget publish used by every MQTT request in this class, with QoS taken from the
     * message (0 throughout). Without a client the message is dropped silently; a publish failure
     * is rethrown as an unchecked RuntimeException, which inside a handler ends that handler's
     * task.
     */
    public void sendMessage(String topic, MqttMessage mqttMessage) {
        if (mqttAndroidClient != null) {
            try {
                mqttAndroidClient.publish(topic, mqttMessage);
            } catch (MqttException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Publishes a silent notification to targetId with the current user as senderId;
     * sendToOnlineUsersOnly is passed through as given. Incoming notifications on this topic are
     * handled by the SilentNotification branch of messageArrived.
     */
    public void sendSilentNotification(String targetId, String notificationContent, String pushContent, int sendToOnlineUsersOnly) {
        MqttMessage mqttMessage = new MqttMessage();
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

    /**
     * Adds a listener, ignoring null; the plain ArrayList is walked on the work thread by the ROFL
     * handler.
     */
    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        if (listener == null) return;
        connectionStatusListenerList.add(listener);
    }

    /**
     * Mutes a conversation on the server; on success isSilent is set to 1 locally. Encryption
     * failures are printed only.
     */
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

    /**
     * Pins a conversation on the server; on success isTop is set to 1 locally, which moves it to
     * the first part of getConversationList.
     */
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

    /**
     * Stores the download flag for the row matched by the message's seq; update listeners are
     * notified on the caller's thread only when the new value is 1.
     */
    public void setMessageisDownloaded(QueryMessageBean message, int isDownloaded) {
        DBHelper.getInstance(gContext).getImDAO().setMessageisDownload(isDownloaded, message.getSeq());
        message.setIsPlayed(isDownloaded);
        if(isDownloaded == 1) {
            for (OnUpdateMessageListener listener : onUpdateMessageListeners) {
                listener.OnUpdateMessage(message);
            }
        }
    }

    /**
     * Marks the message played by seq in storage and on the passed bean, then notifies every
     * update listener on the caller's thread.
     */
    public void setMessageisPlayed(QueryMessageBean message) {
        DBHelper.getInstance(gContext).getImDAO().setMessageisPlayed(1, message.getSeq());
        message.setIsPlayed(1);
        for (OnUpdateMessageListener listener : onUpdateMessageListeners) {
            listener.OnUpdateMessage(message);
        }

    }

    /**
     * Creates at most one pool: a call while one exists returns at once. The first attempt runs
     * with no initial delay, and closeReconnectTask is what stops the loop.
     */
    public synchronized void startReconnectTask() {
        if (reconnectPool != null) return;
        // retries the connection every 5 seconds until it is stopped
        reconnectPool = Executors.newScheduledThreadPool(1);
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

    /**
     * Asks the server to resend what conversation id is missing; nothing is sent when the
     * conversation is not stored. convMessageId is the conversation's lastMid and messageId the
     * mid of the newest stored message, or 0 when none is stored.
     */
    public void syncMessage(String id) {
        ConversationBean conversation = DBHelper.getInstance(gContext).getImDAO().getConv(id);
        MessageDB message;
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
            jsonObject.addProperty("messageId", 0);
            jsonObject.addProperty("target", conversation.getConvId());
            mqttMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
            Log.e("MPLSend", jsonObject.toString());
            sendMessage(MqttConstant.SyncMessage, mqttMessage);
        } //没有

    }

    /**
     * Unblocks a friend; success resets the local friend status to 0, the opposite of
     * blockFriend's 2.
     */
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

    /**
     * Changes a friend's alias on the server and then stores it locally with setFriendAlias.
     */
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

    /**
     * Replaces a message's content by msgId in storage and on the bean, then notifies update
     * listeners on the caller's thread.
     */
    public void updateMessageContent(QueryMessageBean message, String content) {
        DBHelper.getInstance(gContext).getImDAO().updateMessage(content, message.getMsgId());
        message.setContent(content);
        for (OnUpdateMessageListener listener : onUpdateMessageListeners) {
            listener.OnUpdateMessage(message);
        }
    }

    /**
     * Fetches the signed-in user's profile and stores it as a FriendBean with status 4, the same
     * status the getUserInfo handler gives the current user; alias and display name both come from
     * display_name. The data field is an empty string, not encrypted. createGroup later reads this
     * row for the creator's alias and avatar.
     */
    public void updateMyInfo(GetFriendInfoCallBack callBack) {
        JsonObject param = new JsonObject();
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
                JsonObject result = new JsonParser().parse(jsonStr).getAsJsonObject();
                FriendBean friend = new FriendBean();
                friend.setAlias(result.get("display_name").getAsString());
                friend.setDisplay_name(result.get("display_name").getAsString());
                friend.setFriend_uid(result.get("userId").getAsString());
                friend.setStatus(4);
                friend.setUser_status(0);
                friend.setAvatar(result.get("avatar").getAsString());
                friend.setType(result.get("type").getAsInt());
                friend.setRemoteExt(result.get("extra").getAsString());
                friend.setLocalExt("");
                if (DBHelper.getInstance(gContext).getImDAO().getFriend(friend.getFriend_uid()).size() != 0) {
                    DBHelper.getInstance(gContext).getImDAO().UpdateFriend(friend);
                } else {
                    DBHelper.getInstance(gContext).getImDAO().insertFriend(friend);
                }
                callBack.onSuccess(friend);
            }
        });
    }

    /**
     * Publishes the device push token over MQTT; it does nothing while there is no client.
     */
    public void updatePushToken(String deviceToken) {
        MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setQos(0);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceToken", deviceToken);
        mqttMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
        sendMessage(MqttConstant.UpdatePushToken, mqttMessage);
    }

    /**
     * Decodes the connection token, prepares storage and the MQTT client, then starts an
     * asynchronous connect whose result goes to callback. The token is Base64 text of two parts
     * joined by '|': the first is AES ciphertext and the second completes the key as
     * TokenSecretPrefix plus that part. The decrypted text holds password, user name and MQTT
     * client id, '|'-separated in that order.
     */
    private void connect(String userToken, IMqttActionListener callback) {

        String[] serializedInfoStr = new String(Base64.decode(userToken,Base64.DEFAULT)).split("\\|");

        String[] deserializedInfoStr = new String[5];
        try {
            // Any failure here, including a token with no '|', is caught and printed, and the next
            // three lines then read from the five-element array of nulls.
            deserializedInfoStr =AESUtil.decrypt(serializedInfoStr[0],ChatManager.this.TokenSecretPrefix+serializedInfoStr[1]).split("\\|");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String finalClientId = deserializedInfoStr[2];
        final String password = deserializedInfoStr[0];
        final String userName = deserializedInfoStr[1];

        String appName = gContext.getPackageName();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appName",appName);
        jsonObject.addProperty("deviceName", Build.MODEL);
        // Picks pushType from the ROM name reported by SystemUtils: five recognised names map to
        // fixed codes, and any other ROM gets 6 when isGmsAvailable is true or 4 otherwise.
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
        // Every branch of the switch assigns a nonzero code, so the will payload carries pushType
        // in all shown cases.
        if (pushType != 0){
            jsonObject.addProperty("pushType",pushType);
        }
        MqttMessage payloadMessage = new MqttMessage();
        payloadMessage.setPayload(jsonObject.toString().getBytes());
        // With a clean session the broker keeps no subscriptions or queued messages between
        // connections; missed traffic is fetched instead by the offline sync that connectComplete
        // starts. Connection timeout is 10 s and keep-alive 60 s.
        mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setCleanSession(true);
        mqttConnectOptions.setUserName(userName);
        mqttConnectOptions.setPassword( password.toCharArray());
        mqttConnectOptions.setConnectionTimeout(10);
        mqttConnectOptions.setKeepAliveInterval(60);
        // Last will: if the connection drops without a clean disconnect, the broker publishes the
        // app name, device model and push type to topic DI at QoS 0, not retained.
        mqttConnectOptions.setWill("DI",jsonObject.toString().getBytes(),0,false);
        // Runs with the user name before the client exists, ahead of any handler below that uses
        // DBHelper.
        DBHelper.getInstance(gContext).connectDatabase(userName);

        // The MQTT client id comes from the decrypted token, not from getClientId.
        mqttAndroidClient = new MqttAndroidClient(gContext, MqttADDRESS, finalClientId);

        mqttAndroidClient.setCallback(new MqttCallbackExtended() {
            // Runs after the first connect and after each reconnect. It sets userId and token,
            // then one second later on the work thread refreshes the user's own profile, with both
            // callback outcomes ignored, and requests the offline conversation sync, so every
            // reconnection repeats that sync.
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                Log.e("mqtt", "connect to " + serverURI);
                ChatManager.this.userId = userName;
                ChatManager.this.token = userToken;
                workHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
                if (cause != null) {
                    ChatManager.this.startReconnectTask();
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                Log.e("helperMR", "topic:" + topic + ",message:" + new String(message.getPayload()));
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // msgArrive carries one conversation summary. The handler updates unread
                        // count and mention flag, fetches group or user details that are missing,
                        // stores the summary and asks for up to 60 messages through pullMsg.
                        if (topic.equals(MqttConstant.msgArrive)) {
                            String payload = new String(message.getPayload());
                            String[] parsedMessage = parseMessage(payload);
                            JsonObject receivedMessageJson = new JsonParser().parse(parsedMessage[0]).getAsJsonObject();
                            MqttMessage requestMessage = new MqttMessage();
                            ConversationBean conversiaonBean;
                            conversiaonBean = new ConversationBean();
                            ConversationBean getconveration = DBHelper.getInstance(gContext).getImDAO().getConv(receivedMessageJson.get("convId").getAsString());
                            if (getconveration != null){
                                // Unread grows by unread_num only when direction is not 1,
                                // contentType is not 12 and messageId is newer than the stored
                                // lastMid. With 3 unread, lastMid 100, messageId 105, unread_num 2
                                // and direction 0 the count becomes 5; a repeated messageId 100
                                // keeps 3.
                                if (receivedMessageJson.get("direction").getAsInt()!=1 && receivedMessageJson.get("contentType").getAsInt() != 12 &&getconveration.getLastMid()<receivedMessageJson.get("messageId").getAsLong()) conversiaonBean.setUnreadCount(getconveration.getUnreadCount()+receivedMessageJson.get("unread_num").getAsInt());
                                else {
                                    conversiaonBean.setUnreadCount(getconveration.getUnreadCount());
                                }
                                // Once the stored flag is 1 it is carried forward; otherwise any
                                // positive mentioned count sets it and zero clears it.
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
                                // A first summary for an unknown conversation counts as exactly
                                // one unread message whatever unread_num says, or zero for
                                // direction 1 or contentType 12.
                                if (receivedMessageJson.get("direction").getAsInt()!=1 && receivedMessageJson.get("contentType").getAsInt() != 12)conversiaonBean.setUnreadCount(1);
                                else conversiaonBean.setUnreadCount(0);

                            }

                            // Group summary: if the group is not stored, its info is fetched over
                            // HTTP and inserted on a new thread, errors are ignored, and the
                            // summary is stored without waiting.
                            if (receivedMessageJson.get("convType").getAsInt() == 1) {
                                if (DBHelper.getInstance(ChatManager.Instance().getApplicationContext()).getImDAO().getGroupInfo(receivedMessageJson.get("convId").getAsString()) == null){
                                    JsonObject groupInfo = new JsonObject();
                                    groupInfo.addProperty("gid",receivedMessageJson.get("convId").getAsString());
                                    try {
                                        String encryptedJson = AESUtil.encrypt(groupInfo.toString(),ChatManager.this.ApiParamSecret);
                                        JsonObject encryptedjsonObject =new JsonObject();
                                        encryptedjsonObject.addProperty("data",encryptedJson);
                                        ImRequestManager.instance().getGroupInfo(ChatManager.this.token,encryptedjsonObject, new ImNetCallback<EncryptResponseVo>() {
                                            @Override
                                            public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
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
                                            public void onError(Call<EncryptResponseVo> call, BaseResponseVo response) {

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
                                 if (receivedMessageJson.get("contentType").getAsInt() == 12){
                                     // Operation notices can change the current user's own
                                     // membership, so isMeInOperated requests a fresh member row
                                     // when the user is involved.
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
                                // Posted rather than run inline, so the conversation write and the
                                // pullMsg request happen after this handler finishes, still on the
                                // work thread and in order.
                                workHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DBHelper.getInstance(gContext).getImDAO().insertConv(conversiaonBean);
                                        MqttMessage requestMessage = new MqttMessage();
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
                            } else {
                                // Single chat: user info is requested over MQTT when the peer has
                                // no friend row or its row has status 3; the getUserInfo branch
                                // stores the reply.
                                List<FriendBean> Friends = DBHelper.getInstance(gContext).getImDAO().getFriend(receivedMessageJson.get("convId").getAsString());
                                if (Friends.size() == 0) {
                                    requestMessage = new MqttMessage();
                                    requestMessage.setQos(0);
                                    JsonObject requestObject = new JsonObject();
                                    requestObject.addProperty("friend_uid", receivedMessageJson.get("convId").getAsString());
                                    requestMessage.setPayload(requestObject.toString().getBytes(StandardCharsets.UTF_8));
                                    sendMessage(MqttConstant.getUserInfo, requestMessage);

                                }else if (Friends.get(0).getStatus()==3){
                                    requestMessage = new MqttMessage();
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
                                        MqttMessage requestMessage = new MqttMessage();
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
                                // The pull size is the absolute unread count capped at 60: -75 and
                                // 75 both request 60, 12 requests 12 and 0 requests 0. The stored
                                // unread count below uses the raw unread_num instead.
                                int unreadcount = Math.abs(conversation.getUnread_num());
                                if (unreadcount >60){
                                    unreadcount = 60;
                                }
                                if (getconveration != null){
                                    // A summary older than the stored lastMid is skipped entirely;
                                    // an equal id still triggers a pull and an update.
                                    if (getconveration.getLastMid()>conversation.getMessageId()){
                                        continue;
                                    }else {
                                        MqttMessage requestMessage = new MqttMessage();
                                        requestMessage.setQos(0);
                                        JsonObject jsonObject = new JsonObject();
                                        jsonObject.addProperty("version", 1);
                                        jsonObject.addProperty("page", 1);
                                        jsonObject.addProperty("pagesize", unreadcount);
                                        jsonObject.addProperty("messageId", conversation.getMessageId());
                                        jsonObject.addProperty("target", conversation.getConvId());
                                        Log.e("MRMC-MPSend", jsonObject.toString());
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
                                                        public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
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
                                                        public void onError(Call<EncryptResponseVo> call, BaseResponseVo response) {

                                                        }

                                                        @Override
                                                        public void onFailure(Call<?> call, Throwable t) {

                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Known group conversation: unread_num is added to the
                                            // stored count, and the mention flag follows only this
                                            // summary's mentioned value.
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
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DBHelper.getInstance(gContext).getImDAO().insertConv(b);
                                                }
                                            }).start();
                                        }else {
                                            // Known single chat: the peer's info is requested when
                                            // it has no friend row or status 3, unread_num is
                                            // added to the stored count, and the mention flag is
                                            // not set here.
                                            List<FriendBean> Friends = DBHelper.getInstance(gContext).getImDAO().getFriend(conversation.getConvId());
                                            if (Friends.size() == 0) {
                                                requestMessage = new MqttMessage();
                                                requestMessage.setQos(0);
                                                JsonObject requestObject = new JsonObject();
                                                requestObject.addProperty("friend_uid", conversation.getConvId());
                                                requestMessage.setPayload(requestObject.toString().getBytes(StandardCharsets.UTF_8));
                                                sendMessage(MqttConstant.getUserInfo, requestMessage);

                                            }else if (Friends.get(0).getStatus()==3){
                                                requestMessage = new MqttMessage();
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
                                    // Unknown conversation: the same pull request goes out, and
                                    // the stored unread count is unread_num alone.
                                    MqttMessage requestMessage = new MqttMessage();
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
                                                    public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo response) {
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
                                                    public void onError(Call<EncryptResponseVo> call, BaseResponseVo response) {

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
                                            requestMessage = new MqttMessage();
                                            requestMessage.setQos(0);
                                            JsonObject requestObject = new JsonObject();
                                            requestObject.addProperty("friend_uid", conversation.getConvId());
                                            requestMessage.setPayload(requestObject.toString().getBytes(StandardCharsets.UTF_8));
                                            sendMessage(MqttConstant.getUserInfo, requestMessage);

                                        }else if (Friends.get(0).getStatus()==3){
                                            requestMessage = new MqttMessage();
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

                            // Listeners are told after every summary has been scheduled; the
                            // conversation inserts run on separate threads and can finish later.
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
                                                // Only the first element is checked against storage
                                                // this way; if it is already stored it alone is
                                                // skipped and later elements are still processed.
                                                if (DBHelper.getInstance(gContext).getImDAO().queryMessage(pullmessages.getMessageId(), confirmMessgaeTarget) != null) {
                                                    continue;
                                                }
                                            }
                                            // For group messages other than content types 0 and
                                            // 12, a sender with no local member row triggers a
                                            // getMemberInfo request for that sender.
                                            if (pullmessages.getConvType()==1&&pullmessages.getContentType()!=12&&pullmessages.getContentType()!=0){
                                                if (DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(pullmessages.getTarget(),pullmessages.getFrom()) == null){
                                                    MqttMessage requestMessage = new MqttMessage();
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
                                            // Storage decision by mid: a new mid is stored and
                                            // announced; an existing row is overwritten and
                                            // announced only when its status is not 1; otherwise
                                            // it is left alone.
                                            MessageDB dbMessage = DBHelper.getInstance(gContext).getImDAO().getMessage(pullmessages.getMessageId());
                                            if (dbMessage == null) {
                                                // Type-0 content is parsed as JSON. An object whose
                                                // "code" is 80 is a recall: the earlier message with
                                                // the same msgId has its content replaced, and the
                                                // recall itself is not stored.
                                                if (pullmessages.getContentType()==0){
                                                    if (parser.parse(pullmessages.getContent()).isJsonObject()) {
                                                        if (parser.parse(pullmessages.getContent()).getAsJsonObject().has("code") && parser.parse(pullmessages.getContent()).getAsJsonObject().get("code").getAsInt() == 80){
                                                            ConversationBean conversation = DBHelper.getInstance(gContext).getImDAO().getConv(pullmessages.getTarget());
                                                            ConversationBean myconv = DBHelper.getInstance(gContext).getImDAO().getConv(pullmessages.getFrom());
                                                            // The stored message matched by msgId gets the fixed
                                                            // recall JSON as content; recall listeners are
                                                            // called 300 ms later on the work thread if the
                                                            // re-query finds it.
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
                                                            continue;
                                                        }
                                                    } else {
                                                        // Non-JSON content is not stored; listeners are still notified with an empty record
                                                        MessageDB emptyMessageDB = new MessageDB();
                                                        // The empty MessageDB has no convId or mid, so the
                                                        // query and the listener call receive those default
                                                        // values.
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
                                                    // A seq of 0 from the server is replaced with a
                                                    // fresh SnowflakeIdWorker id, so every stored row
                                                    // has a nonzero seq for setMessageisPlayed and
                                                    // setMessageisDownloaded to match on.
                                                    if (pullmessages.getSeq() == 0){
                                                        messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
                                                    }else {
                                                        messageDB.setSeq(pullmessages.getSeq());
                                                    }
                                                    DBHelper.getInstance(gContext).getImDAO().InsertMessage(messageDB);
                                                    iNeedSave = true;
                                                    // Receive listeners run 200 ms later on the work
                                                    // thread with a one-row query at this message's mid,
                                                    // not with the parsed object.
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
                                                // An already stored row is overwritten only when its
                                                // status is not 1; rows with status 1 keep their
                                                // stored values.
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
                                        // A ConfirmMessage for the batch's target is published
                                        // only when at least one message was stored or
                                        // overwritten.
                                        if (iNeedSave) {
                                            MqttMessage requestMessage = new MqttMessage();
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
                                    // The batch notification queries at most 20 messages: a
                                    // 35-message reply gives 20, an 8-message reply gives 8.
                                    int pagesize = Math.min(jsonarr.size(), 20);
                                    String confirmMessgaeTarget = "";
                                    int convType = 0;
                                    long messageId = 0;
                                    if (jsonarr.size() != 0) {
                                        for (int i = 0; i < jsonarr.size(); i++) {
                                            DemoMessage pullmessages = gson.fromJson(jsonarr.get(i), DemoMessage.class);
                                            if (i == 0) {
                                                // The batch query later starts from the first
                                                // element's messageId and type, even when that
                                                // element was skipped as already stored.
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
                                                    MqttMessage requestMessage = new MqttMessage();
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
                                                        if (parser.parse(cusMsg).getAsJsonObject().has("code") && parser.parse(cusMsg).getAsJsonObject().get("code").getAsInt() == 80){
                                                            // A recall whose original is stored rewrites it and
                                                            // notifies recall listeners after 300 ms; when the
                                                            // original is not stored, the recall itself is saved
                                                            // as an ordinary message.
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
                                                    // Existing row with status 1: only a recall (content
                                                    // type 0 with JSON code 80) is applied; any other
                                                    // content leaves the row untouched.
                                                    if (pullmessages.getContentType()==0){
                                                        String cusMsg = pullmessages.getContent();
                                                        if (parser.parse(cusMsg).isJsonObject()) {
                                                            if (parser.parse(cusMsg).getAsJsonObject().has("code") && parser.parse(cusMsg).getAsJsonObject().get("code").getAsInt() == 80){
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
                                        // One notification for the whole batch, 300 ms later on
                                        // the work thread, carrying the rows found by the
                                        // old-message query from the first element's messageId.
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
                                        MqttMessage requestMessage = new MqttMessage();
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
                            // The current user's own profile is stored with status 4 rather than
                            // the reply's status, matching what updateMyInfo writes.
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
                                    MqttMessage requestMessage = new MqttMessage();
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
                                    if (convInfo.get("direction").getAsInt()!=1 && convInfo.get("contentType").getAsInt() != 12 &&getconveration.getLastMid()<convInfo.get("messageId").getAsLong()) b.setUnreadCount(getconveration.getUnreadCount()+1);
                                    else b.setUnreadCount(getconveration.getUnreadCount());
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
                                    MqttMessage requestMessage = new MqttMessage();
                                    requestMessage.setQos(0);
                                    JsonObject requestObject = new JsonObject();
                                    requestObject.addProperty("friend_uid", convInfo.get("convId").getAsString());
                                    requestMessage.setPayload(requestObject.toString().getBytes(StandardCharsets.UTF_8));
                                    sendMessage(MqttConstant.getUserInfo, requestMessage);

                                }else if (Friends.get(0).getStatus()==3){
                                    MqttMessage requestMessage = new MqttMessage();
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
                                BCmessage.setSeq(messageInfo.get("seq").getAsLong());
                                BCmessage.setTarget(messageInfo.get("target").getAsString());
                                // convId is derived only for convType 0; for other types the row
                                // keeps the default convId.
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
                                                    MqttMessage requestMessage = new MqttMessage();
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
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });
        // Starts the first connection asynchronously; its result goes to callback, while later
        // drops go to connectionLost.
        try {
            mqttAndroidClient.connect(mqttConnectOptions, null, callback);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
    /**
     * Publish variant that reports completion through callback; like the two-argument sendMessage,
     * it does nothing without a client and rethrows MqttException as RuntimeException.
     */
    public void sendMessage(String topic, MqttMessage message, IMqttActionListener callback) {
        if (mqttAndroidClient != null)
            try {
                mqttAndroidClient.publish(topic, message, null, callback);
            } catch (MqttException argument) {
                throw new RuntimeException(argument);
            }
    }
}
