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
import org.eclipse.paho.client.mqttv3.c;
import org.eclipse.paho.client.mqttv3.p;
import org.eclipse.paho.client.mqttv3.r;

import retrofit2.Call;

public class ChatManager {

    static final String TAG = ChatManager.class.getName();

    private static ChatManager INST;
    public String MqttADDRESS;          //MQTT连接地址
    public String ImNetAddress;         //HTTP连接地址
    private static Context gContext;
    public MqttAndroidClient mqttAndroidClient;
    p mqttConnectOptions;
    private String clientId;
    private String deviceToken;
    public String ALIOSSENDPOINT;
    public String ALIOSSBUCKET;
    private ScheduledExecutorService reconnectPool;

    private String userId;
    private String TokenSecretPrefix;
    private String ApiParamSecret;
    private String token;
    private Handler mainHandler;
    private Handler workHandler;
    Gson gson = new Gson();
    private List<OnMessageReceiveListener> OnMessageReceiveListener = new ArrayList<>();
    List<ConnectionStatusListener> connectionStatusListenerList = new ArrayList<>();
    /**
     * A CopyOnWriteArrayList lets listeners be added or removed while a dispatch loop is
     * iterating. The other listener lists are plain ArrayLists and have no such guarantee.
     */
    public List<OnReceiveMessageListener> onReceiveMessageListeners = new CopyOnWriteArrayList<>();
    List<OnRecallMessageListener>    onRecallMessageListeners       = new ArrayList<>();
    List<OnFriendRequestReceiveListener>    onFriendRequestReceiveListeners       = new ArrayList<>();
    private List<OnUpdateMessageListener>    onUpdateMessageListeners       = new ArrayList<>();
    private List<OffLineMsgSyncListener>    offLineMsgSyncListeners       = new ArrayList<>();
    List<OnSilentNotificationReceiveListener>    onSilentNotificationReceiveListeners       = new ArrayList<>();
    List<OffLineSilentNotificationListener>    offLineSilentNotificationListeners       = new ArrayList<>();
    List<OfflineMsgReceiveListener>    offlineMsgReceiveListeners       = new ArrayList<>();
    private boolean isBackground = true;
    private int pushType = 0;
    int reconnectTime = 0;
    public c iMqttActionListener = new ChatManager$1(this);

    private ChatManager(String imServerHost,String imNetAddress,String OSSENDPOINT,String OSSBUCKET,String TokenSecretPrefix,String ApiParamSecret) {
        this.MqttADDRESS    =imServerHost;
        this.ImNetAddress   =imNetAddress;
        this.ALIOSSENDPOINT=OSSENDPOINT;
        this.ALIOSSBUCKET  =OSSBUCKET;
        this.TokenSecretPrefix=TokenSecretPrefix;
        this.ApiParamSecret=ApiParamSecret;
    }

    /**
     * Throws NotInitializedExecption until init has created the instance.
     */
    public static ChatManager Instance() throws NotInitializedExecption {
        if (INST == null) {
            throw new NotInitializedExecption();
        }
        return INST;
    }

    /**
     * The reconnect task is closed before disconnecting. If unregisterResources or disconnect
     * throws MqttException, mqttAndroidClient keeps its old value.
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
     * Only the first call takes effect; later calls return at once and their hosts and secrets are
     * ignored. Instance() throws until this has run.
     */
    public static void init(Application application,String imServerHost,String imNetAddress,String OSSENDPOINT,String OSSBUCKET,String TokenSecretPrefix,String ApiParamSecret) {
        if (INST != null)
            return;
        if(TextUtils.isEmpty(imServerHost)) {
            throw new IllegalArgumentException("imServerHost must be empty");
        }
        gContext = application.getApplicationContext();
        INST = new ChatManager(imServerHost,imNetAddress,OSSENDPOINT,OSSBUCKET,TokenSecretPrefix,ApiParamSecret);
        // new Handler() binds to the calling thread's Looper, so init must be called from a thread
        // that has one, such as the main thread.
        INST.mainHandler = new Handler();
        // Work posted to workHandler runs on this dedicated thread. Nothing here ever quits it, so
        // it lives for the whole process.
        HandlerThread handlerThread = new HandlerThread("workHandler");
        handlerThread.start();
        INST.workHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Returns true only when the package is installed and enabled. Any Throwable, including
     * NameNotFoundException for a missing package, gives false.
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
     * Sends the offline sync request with QoS 0 and "messageId" 0, then notifies every
     * OffLineMsgSyncListener.
     */
    private void getOfflineMessage(){
        r message;
        message = new r();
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
        // Listeners get 1 as soon as the request is handed to sendMessage, not when offline
        // messages actually arrive.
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
        // Expects an optional "operated" array of objects with "uid" and an optional "operator"
        // object with "uid". Each match with the current user sends one getMemberInfo request with
        // {"gid":gid,"mids":[userId]}. A user who is both operator and operated therefore triggers
        // two requests.
        JsonObject jsonObject = new JsonParser().parse(operated).getAsJsonObject();
        //如果我被操作了则同步群成员信息
        if(jsonObject.get("operated")!=null){
            JsonArray asJsonArray = jsonObject.get("operated").getAsJsonArray();
            for(int i=0;i< asJsonArray.size();i++){
                if(asJsonArray.get(i).getAsJsonObject().get("uid").getAsString().equals(ChatManager.Instance().getUserId())){
                    r message = new r();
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
                r message1 = new r();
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
     * Splits on the last two '|' characters, so the group id may itself contain '|'. For example,
     * "g1|u2|m3" gives {"g1","u2","m3"} and "a|b|u7|m9" gives {"a|b","u7","m9"}. The topic must
     * contain at least two '|'; with fewer, substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    private String[] parseMessage(String topic){
        String groupId;
        String inviterId;
        String mid ="";
        int i1 = topic.lastIndexOf("|");
        mid=topic.substring(i1+1);
        String substring = topic.substring(0,i1);
        int i2 = substring.lastIndexOf("|");
        inviterId = substring.substring(i2+1);
        groupId = substring.substring(0,i2);
        return new String[]{groupId,inviterId,mid};
    }

    /**
     * The request pattern used by the methods below: parameters are AES-encrypted with
     * ApiParamSecret and sent as {"data": ciphertext} along with the token. Server errors pass the
     * server's code and message to the callback, and network failures are reported as code 301. If
     * encryption throws, the exception is only printed and the callback is never called.
     */
    public void CancelConvMute(String ConvId,GeneralCallback callback){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("target",ConvId);
        try {
            String s = AESUtil.encrypt(jsonObject.toString(),ApiParamSecret);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("data",s);
            ImRequestManager.instance().CancelConvMute(token,jsonObject1, new ImNetCallback<EncryptResponseVo>() {
                @Override
                public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {
                    // The local silent flag is reset to 0 only after the server confirms success.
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
                    // A member with no local row is skipped, but the callback still reports
                    // success.
                    GroupMemberDb groupMemberBYTarget = DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(group_id, mid);
                    if (groupMemberBYTarget != null) {
                        // Type 0 here and type 1 in SetManager are the two values these methods
                        // write for a member's role.
                        groupMemberBYTarget.setType(0);
                        // InsertGroupMember writes the updated row back into the member table.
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

    public void ClearUnredandMentioned(String target){
        DBHelper.getInstance(gContext).getImDAO().ClearUnredandMentioned(target);
    }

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
                    // Local cleanup runs on a separate thread, so callback.onSuccess below usually
                    // fires before the rows are gone. A caller that reads the database right away
                    // may still see the group.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ImDAO imDAO = DBHelper.getInstance(gContext).getImDAO();
                            // The group is marked with status 2 first, then its conversation,
                            // group row, members and messages are deleted in that order.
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
                    // The alias is stored on the current user's own member row in this group,
                    // looked up by userId.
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
                    // The renamed group row is passed to the callback after it has been saved.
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
                    // The join type is stored locally exactly as it was sent to the server.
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

    public void SetManager(String group_id, List<GroupMemberDb> mids, GeneralCallback callback){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid",group_id);
        JsonArray jsonArray = new JsonArray();
        // Only each member's mid is sent. An empty list sends an empty "mids" array.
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
                    // The local rows are updated only after server success. Members with no local
                    // row are skipped.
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
}
