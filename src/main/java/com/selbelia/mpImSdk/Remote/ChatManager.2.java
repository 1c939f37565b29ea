package com.selbelia.mpImSdk.Remote;
import android.content.Context;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.ImNet.ImNetCallback;
import com.selbelia.mpImSdk.ImNet.ImRequestManager;
import com.selbelia.mpImSdk.ImNet.entity.BaseResponseVo;
import com.selbelia.mpImSdk.ImNet.entity.EncryptResponseVo;
import com.selbelia.mpImSdk.Utils.AESUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;

/**
 * Every server call here follows one pattern: build a small JSON body, AES-encrypt its string form
 * with ApiParamSecret, and send it as the single "data" property, with token passed alongside. For
 * example, {"gid":"g1","mid":"u2"} goes out as {"data":"<ciphertext>"}. Local database changes are
 * made only after the server accepts the request.
 */
public class ChatManager {


    /**
     * This context is static, so every ChatManager instance shares it. All DBHelper access in this
     * class goes through it.
     */
    private static Context gContext;
    /**
     * This list is a CopyOnWriteArrayList, so it can be iterated while listeners are added. The
     * other listener lists are plain ArrayLists, and adding to one of them while it is being
     * iterated may throw ConcurrentModificationException.
     */
    public List<OnReceiveMessageListener> onReceiveMessageListeners = new CopyOnWriteArrayList<>();
    List<OnRecallMessageListener> onRecallMessageListeners = new ArrayList<>();
    List<OnFriendRequestReceiveListener> onFriendRequestReceiveListeners = new ArrayList<>();
    List<OnSilentNotificationReceiveListener> onSilentNotificationReceiveListeners = new ArrayList<>();
    List<OffLineSilentNotificationListener> offLineSilentNotificationListeners = new ArrayList<>();
    List<OfflineMsgReceiveListener> offlineMsgReceiveListeners = new ArrayList<>();
    private List<OnUpdateMessageListener> onUpdateMessageListeners = new ArrayList<>();
    private List<OffLineMsgSyncListener> offLineMsgSyncListeners = new ArrayList<>();
    /**
     * userId is treated as the current user. TransferOwner demotes this member, and invitation
     * cards are sent with it as the inviter.
     */
    private String userId;
    private String token;
    /**
     * This is the AES key for every request body in this class.
     */
    private String ApiParamSecret;


    /**
     * A null listener is ignored. Duplicates are not checked, so adding the same listener twice
     * registers it twice. The other add*Listener methods behave the same way.
     */
    public void addUpdateMessageListener(OnUpdateMessageListener onUpdateMessageListener) {

        if (onUpdateMessageListener == null) {
            return;
        }
        onUpdateMessageListeners.add(onUpdateMessageListener);

    }


    /**
     * On success, the target member is rewritten locally with type 2 and the current user with
     * type 0. Both rows are saved back through InsertGroupMember, target first.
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
                    // 301 with this fixed message is the code every method in this class uses for
                    // transport failures.
                    callback.onFail(301, "\u7f51\u7edc\u5f02\u5e38");
                }
            });

        } catch (Exception e) {
            // If building or encrypting the request throws, this method only logs it and the
            // callback is never invoked. applyAddMember and the methods after it call onFail(301,
            // ...) in the same case.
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


        // An empty list is rejected with 100006 before any request is built or sent.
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


                    // The inserts run on a new thread. callback.onSuccess below does not wait for
                    // it, so callers cannot assume the member rows are stored when the callback
                    // fires.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            for (int i = 0; i < friendBeans.size(); i++) {
                                GroupMemberDb groupMember = new GroupMemberDb();
                                // The row id is the group id followed directly by the friend uid.
                                // For example, "g1" and "u9" give "g1u9", so re-adding the same
                                // member always yields the same id.
                                groupMember.setId(groupId + friendBeans.get(i).getFriend_uid());
                                groupMember.setAvatar(friendBeans.get(i).getAvatar());
                                groupMember.setStatus(0);
                                groupMember.setMid(friendBeans.get(i).getFriend_uid());
                                groupMember.setType(0);
                                groupMember.setGid(groupId);
                                groupMember.setAlias(friendBeans.get(i).getAlias());
                                groupMember.setRemoteExt(friendBeans.get(i).getRemoteExt());
                                groupMember.setLocalExt("");
                                // Join time comes from the device clock, not from the server
                                // response.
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

                        // This error code is reported to the caller as success. The callback fires
                        // before the group is read and before any invitation card is sent.
                        callback.onSuccess();

                        // The group row is read on the callback's thread, and its name, portrait
                        // and member_total go into every card.
                        GroupDB groupInfo = DBHelper.getInstance(gContext).getImDAO().getGroupInfo(groupId);
                        for (int i = 0; i < friendBeans.size(); i++) {
                            FriendBean friendBean = friendBeans.get(i);
                            // The card is addressed to each friend's uid and carries that friend's
                            // display name. Only the last argument differs from the 100011 branch.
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


        // An empty id list is rejected with code 100006, the same code addMember uses, before
        // anything is sent.
        if (membersid.size() < 1) {
            callback.onFail(100006, "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u4eba");
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid", groupId);
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < membersid.size(); i++) {
            JsonObject join_uid = new JsonObject();
            // Members carry only "mid" here. addMember also sends "alias".
            join_uid.addProperty("mid", membersid.get(i));
            jsonArray.add(join_uid);

        }
        jsonObject.add("members", jsonArray);

        try {
            String msg = jsonObject.toString();
            String encData = AESUtil.encrypt(msg, ApiParamSecret);
            JsonObject jObject = new JsonObject();
            jObject.addProperty("data", encData);
            // This call uses the same endpoint as addMember. Success writes nothing locally, and
            // codes 100010 and 100011 are passed to onFail instead of being turned into invitation
            // cards.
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

        if (onMessageReceiveListener == null) {
            return;
        }
        onReceiveMessageListeners.add(onMessageReceiveListener);

    }

    public void addRecallMessageListner(OnRecallMessageListener recallMessageListener) {

        if (recallMessageListener == null) {
            return;
        }
        onRecallMessageListeners.add(recallMessageListener);

    }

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

        if (requestListener == null) {
            return;
        }
        onSilentNotificationReceiveListeners.add(requestListener);

    }

    public void addOfflineSilentNotificationReceiveListener(OffLineSilentNotificationListener requestListener) {

        if (requestListener == null) {
            return;
        }
        offLineSilentNotificationListeners.add(requestListener);

    }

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

                    // This work runs off the callback thread. callback.onSuccess below fires
                    // without waiting, so the status change and the conversation deletion may not
                    // have happened yet.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // The friend's status is set to 2, then the conversation whose id is
                            // the friend id is deleted if one exists. A null result means there is
                            // no local conversation, and nothing is deleted.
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

    public void applyAddMember(long msgid, String gid, String msg, final GeneralCallback callback) {
        //加密发送服务器
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid", gid);
        // msgId is added as a JSON number, not a string.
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
            // An encryption failure is reported with the same code and message as a network
            // failure, so callers cannot tell the two apart.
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

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gid", gid);
        jsonObject.addProperty("mid", mid);
        // The application is identified by gid, mid and msgId together.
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
                    // The local top flag is cleared to 0 only after the server confirms. A failed
                    // request leaves the local value unchanged.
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
                    // After the server accepts, the cached group's join_type is reset to 0 so the
                    // local copy matches.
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
                    // approve is set to 0 in the local group row only on server success.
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

    public void addMemberByScan(String groupId, final GeneralCallback callback) {


        JsonObject jsonObject = new JsonObject();
        // Only the group id is sent. There is no member list, and success writes nothing locally.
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


    public void addOfflineMsgReceiveListener(OfflineMsgReceiveListener requestListener) {

        if (requestListener == null) {
            return;
        }
        offlineMsgReceiveListeners.add(requestListener);

    }


    public void addOfflineMsgSyncListener(OffLineMsgSyncListener onMessageSyncListener) {
        if (onMessageSyncListener == null) {
            return;
        }
        offLineMsgSyncListeners.add(onMessageSyncListener);
    }


}
