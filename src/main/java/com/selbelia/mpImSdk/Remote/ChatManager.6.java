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
import com.selbelia.mpImSdk.Bean.ApplyGroupBean;
import com.selbelia.mpImSdk.Bean.FriendAddBean;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.DataBase.ImDAO;
import com.selbelia.mpImSdk.ImNet.ImNetCallback;
import com.selbelia.mpImSdk.ImNet.ImRequestManager;
import com.selbelia.mpImSdk.ImNet.entity.BaseResponseVo;
import com.selbelia.mpImSdk.ImNet.entity.EncryptResponseVo;
import com.selbelia.mpImSdk.Mqtt.InterFace.ConnectionStatusListener;
import com.selbelia.mpImSdk.Utils.AESUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;

/**
 * Facade for group, friend, search and listener calls. Each server request sends the user token
 * plus one "data" field holding the AES-encrypted JSON of its parameters. Every failure without a
 * server response is reported as code 301 with one fixed message.
 */
public class ChatManager {

    Gson gson = new Gson();
    List<ConnectionStatusListener> connectionStatusListenerList = new ArrayList<>();
    /**
     * This list is a CopyOnWriteArrayList, so it can be iterated while listeners are added or
     * removed without a ConcurrentModificationException. The other listener lists are plain
     * ArrayLists and lack that guarantee.
     */
    public List<OnReceiveMessageListener> onReceiveMessageListeners = new CopyOnWriteArrayList<>();
    List<OnRecallMessageListener> onRecallMessageListeners = new ArrayList<>();
    List<OnFriendRequestReceiveListener> onFriendRequestReceiveListeners = new ArrayList<>();
    private List<OnUpdateMessageListener> onUpdateMessageListeners = new ArrayList<>();
    private List<OffLineMsgSyncListener> offLineMsgSyncListeners = new ArrayList<>();
    List<OnSilentNotificationReceiveListener> onSilentNotificationReceiveListeners = new ArrayList<>();
    List<OffLineSilentNotificationListener> offLineSilentNotificationListeners = new ArrayList<>();
    List<OfflineMsgReceiveListener> offlineMsgReceiveListeners = new ArrayList<>();
    private static Context gContext;
    private Handler workHandler;
    private String ApiParamSecret;
    private String userId;

    private String token;


    /**
     * When isOnLine is true, localExt is stored locally only after the server accepts it. When it
     * is false, only the local copy changes and the callback fires synchronously. Either way the
     * group must already exist in the local database, because its row is read and modified without
     * a check.
     */
    public void modifyGroupExtra(final String gid,
                                 final String localExt, boolean isOnLine,
                                 final GetGroupInfoCallBack callBack) {

        if (isOnLine) {
            final JsonObject json = new JsonObject();
            json.addProperty("gid", gid);
            json.addProperty("localExt", localExt);
            try {
                // An exception here, or while starting the request, is reported as code 301, the
                // same as a network failure.
                final String aes = AESUtil.encrypt(json.toString(), ApiParamSecret);

                JsonObject param = new JsonObject();
                param.addProperty("data", aes);

                ImRequestManager.instance().modifyGroupExtra(token, param, new ImNetCallback<EncryptResponseVo>() {
                    @Override
                    public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo data) {


                        final GroupDB groupDB = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(gid);
                        groupDB.setLocalExt(localExt);
                        // The database write is queued on workHandler, but onSuccess below
                        // receives the modified object at once. A caller may therefore read the
                        // database before this insert has run.
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DBHelper.getInstance(gContext).getImDAO().InsertGroup(groupDB);
                            }
                        });
                        // Called on the network callback thread, not on workHandler.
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

            // The offline path sends no request. The server copy of localExt stays unchanged.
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
     * No local group data is touched on success. Only the server notice changes.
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
     * Same flow as modifyGroupExtra, but for the member row keyed by gid and getUserId(). That row
     * must already be stored locally.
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

                        // The row is looked up only after the server succeeds, so a failed request
                        // leaves local data untouched.
                        final GroupMemberDb groupMemberDb = DBHelper.getInstance(gContext).getImDAO().getGroupMemberBYTarget(gid,
                                getUserId());
                        groupMemberDb.setLocalExt(localExt);
                        // The queued insert may run after onSuccess has already handed the object
                        // to the caller.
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
     * The server result is returned as an ApplyGroupBean. Nothing is stored locally.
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
                    // getResult() is serialized to a string with fastjson, then re-parsed with
                    // Gson into a typed bean. The result must be a JSON object; otherwise
                    // getAsJsonObject throws inside this callback, outside the try block.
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
     * Unlike modifyGroupExtra, the local update here runs directly on the network callback thread
     * before onSuccess. The group must already be stored locally.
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
                    // Only the local approve flag is set to 1. The rest of the stored row is kept
                    // as read.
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
     * Same pattern as openGroupApprove, but it sets the scan flag to 1 on the locally stored
     * group.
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
     * Success changes no local data. Only the server decides the approval.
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

        // The map always has exactly two keys, "friend" and "group", each holding whatever list
        // the DAO returns.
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
        List<FriendBean> list = DBHelper.getInstance(gContext).getImDAO().quueryFriendByKeyword(Keyword);
        return list;

    }

    /**
     * 搜索群
     */
    public List<GroupDB> queryGroupByKeyword(final String Keyword) {
        List<GroupDB> list = DBHelper.getInstance(gContext).getImDAO().quueryGroupByKeyword(Keyword);
        return list;

    }


    /**
     * A groupChat value of 0 searches the friend chat chatId. Any other value is treated as a
     * group chat.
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
     * The mid sent to the server is the userId field, so this always removes the current user.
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
                    // Local cleanup runs on a new thread, and onSuccess is called right after
                    // start(). The group, members, conversation and messages may still be in the
                    // database when the callback runs.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //删除群和群成员本地存储以及群的会话与消息
                            ImDAO imDao = DBHelper.getInstance(gContext).getImDAO();
                            ConversationBean conv = imDao.getConv(groupId);
                            // A conversation may not exist for the group, so it is deleted only
                            // when found. The group, member and message deletes run regardless.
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
     * reject_reason is sent as given. Success changes no local data.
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
        // A null listener is ignored. List.remove drops only the first equal entry, so a listener
        // added twice must be removed twice.
        if (listener == null) {
            return;
        }
        connectionStatusListenerList.remove(listener);
    }

    /**
     * The conversation row is deleted synchronously on the caller's thread, and onSuccess is
     * always called afterwards. Its messages are not deleted here, unlike in quitGroup.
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
        // Null is ignored. Only the first matching entry is removed.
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
        if (listener == null) {
            return;
        }
        offLineMsgSyncListeners.remove(listener);
    }

    /**
     * 移除监听
     */
    public void removeOfflineSilentNotificationReceiveListener(OffLineSilentNotificationListener listener) {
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
        // Removal from the CopyOnWriteArrayList is safe during an ongoing dispatch. That dispatch
        // still sees its own snapshot.
        if (listener == null) {
            return;
        }
        onReceiveMessageListeners.remove(listener);
    }

    public void removeOnSilentNotificationReceiveListener(OnSilentNotificationReceiveListener listener) {
        if (listener == null) {
            return;
        }
        onSilentNotificationReceiveListeners.remove(listener);
    }

    public void removeRecallMessageListner(OnRecallMessageListener recallMessageListner) {
        if (recallMessageListner == null) {
            return;
        }
        onRecallMessageListeners.remove(recallMessageListner);
    }

    public void removeUpdateMessageListener(OnUpdateMessageListener updateMessageListener) {
        if (updateMessageListener == null) {
            return;
        }
        onUpdateMessageListeners.remove(updateMessageListener);
    }

    public void removeaddOfflineMsgReceiveListener(OfflineMsgReceiveListener l) {
        if (l == null) {
            return;
        }
        offlineMsgReceiveListeners.remove(l);
    }


    /**
     * The phone number is sent encrypted like every other parameter set. Results come back as
     * FriendAddBean items in server order.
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
                    // The result must contain a "list" array, and each element is mapped
                    // one-to-one to a FriendAddBean. An empty array yields an empty list passed to
                    // onSuccess.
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


}
