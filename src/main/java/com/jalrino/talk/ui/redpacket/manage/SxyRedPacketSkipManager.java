/*
 * Decides which screen to open when a red-packet chat message is tapped. Each entry point parses
 * the message's JSON content into a RedPackageInfoBean. It then picks a server query by
 * conversation type and by whether the "specified" field is empty: one-to-one, ordinary group, or
 * specified group. The returned code decides the outcome: the grab screen, the claim-details
 * screen, the wallet authorization screen, the real-name dialog, a toast, or nothing. Along the
 * way, the server code is compared with the status stored in the message and broadcast on the
 * RxBus under "RP" when it differs. A JSON parse failure is rethrown unchecked, so malformed
 * message content crashes the caller.
 */
package com.jalrino.talk.ui.redpacket.manage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.common.baserx.RxBus;
import com.jalrino.talk.ui.wallet.api.RedPacketApi;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.balancewallet.activity.BalanceWalletAuthorizationActivity;
import com.jalrino.talk.ui.management.RestrictedSendHelper;
import com.jalrino.talk.ui.personal.activity.CxAuthenticationStateActivity;
import com.jalrino.talk.ui.redpacket.GrabRpCallBack;
import com.jalrino.talk.ui.redpacket.activity.AcceptSxyRedPacketActivity;
import com.jalrino.talk.ui.redpacket.activity.SxyRedPacketMessageActivity;
import com.jalrino.talk.ui.redpacket.bean.RedPackageInfoBean;
import com.jalrino.talk.ui.redpacket.bean.RedPacketMessageBean;
import com.jalrino.talk.ui.redpacket.bean.RedPacketResultBean;
import com.jalrino.talk.utils.DialogUtils;
import com.netease.nim.uikit.UserCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明 : 跳转sxy红包工具类
 */
public class SxyRedPacketSkipManager {
    private String Tag ="devuser";
    /**
     * 说明 : 跳转到红包
     * 1.判断红包状态
     * 2.未领取，判断是否专属、定向接口
     * 3.已领取或者已领完：跳转到红包领取详情
     */
    public static void skipToRedPacket(final Activity activity, final QueryMessageBean message, Object o, String redPackageInfo) {
        // A null message returns quietly, so nothing is queried and no screen opens.
        if (message == null) {
            return;
        }
        //红包业务类
        final RedPackageInfoBean info;
        // The message content must parse as a JSON object. Any key that is absent becomes an empty
        // string through optString, so an absent "specified" key later counts as not specified.
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            info = new RedPackageInfoBean();
            info.setContent(jsonObject.optString("content", ""));
            info.setStatus(jsonObject.optString("status", ""));
            info.setRedPackageInfo(jsonObject.optString("redpackageinfo", ""));
            info.setTitle(jsonObject.optString("title", ""));
            info.setSpecified(jsonObject.optString("specified", ""));

            //会话类型(P2P：0, TEAM：1)
            final int type = message.getType();
            // The grab screen receives this callback in every branch, but it acts only when the
            // captured type is 0. A grab in a group conversation therefore sends no receipt
            // message. For one-to-one chats it builds a JSON receipt. The receipt holds the packet
            // content, the sender account, the opened packet id, the message id, the specified and
            // redpackageinfo fields, and the isGetDone flag, and it is sent back into the same
            // conversation as a custom message.
            final GrabRpCallBack grabCallback = new GrabRpCallBack() {
                @Override
                public void grabRpResult(int isGetDone, String openPacketId) {
                    if (type == 0) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("content", info.getContent());
                        jsonObject.addProperty("sendPacketId", message.getFrom());
                        jsonObject.addProperty("openPacketId", openPacketId);
                        jsonObject.addProperty("messgesId", message.getMsgId());
                        jsonObject.addProperty("specified", info.getSpecified());
                        jsonObject.addProperty("redpackageinfo", info.getRedPackageInfo());
                        jsonObject.addProperty("isGetDone", isGetDone);
                        // tromaxAt is passed to the send call as an empty list.
                        ArrayList<String> tromaxAt=new ArrayList<>();
                        //发送红包领取消息
                        RestrictedSendHelper.getInstance().sendCustomMessage(activity, message.getType(), message.getConvId(), jsonObject, null, 23, "[红包领取]",tromaxAt,false);
                    }
                }
            };

            if (type == 0) {
                // The query uses the redpackageinfo value parsed from the message content.
                // skipToRedPacketDetail, by contrast, queries with its redPackageInfo argument.
                RedPacketApi.queryRedPacket(info.getRedPackageInfo(), new ServerApi.ResultCallback<RedPacketMessageBean>() {

                    @Override
                    public void onSuccess(final RedPacketMessageBean result) {
                        String moneyMsg = "onSuccess: 金额：" + (result.getResultData() == null ? "0" : result.getResultData().getMoney());
                        String codeMsg = "onSuccess: 进入onsucess,code:" + result.getCode();

                        // These three codes are checked before syncRedPacketStatus runs, so they
                        // return without ever being compared with or broadcast as the stored
                        // status. Code 432 only shows the server's message as a toast.
                        if(TextUtils.equals(result.getCode(),"432")){
                            ToastUtils.showToast(result.getMsg());
                            return;
                        }else  if (TextUtils.equals(result.getCode(), "20002")) {
                            promptRealNameAuth(activity);
                            return;
                        }else  if (TextUtils.equals(result.getCode(), "30001")) {
                            //跳转至钱包未授权提示页面
                            Intent intent = new Intent(activity, BalanceWalletAuthorizationActivity.class);
                            intent.putExtra("KEY_TAG", false);
                            activity.startActivity(intent);
                            return;
                        }


                        // This point is reached only for codes other than 432, 20002 and 30001.
                        // The overload taking RedPacketMessageBean also broadcasts when the stored
                        // status is empty.
                        syncRedPacketStatus(message, result);

                        // For this code the current account from UserPrefs is compared with the
                        // message sender. The sender goes to the details screen with the amount as
                        // a string, and anyone else goes to the grab screen.
                        if (TextUtils.equals(result.getCode(), "10133")) {
                            String sid = UserPrefs.getAccount();
                            String toSid = message.getFrom();
                            if (TextUtils.equals(sid, toSid)) {
                                if (result.getResultData().getMoney() != 0) {
                                    //自己，并点击该红包
                                    SxyRedPacketMessageActivity.startActivity(activity, message, null, null, info.getContent(), String.valueOf(result.getResultData().getMoney()));
                                } else {
                                    // This branch opens the same details screen as the non-zero
                                    // branch. The only difference is the fallback: "0" when result
                                    // or its data is missing.
                                    SxyRedPacketMessageActivity.startActivity(activity, message, null, null, info.getContent(),
                                            result == null || result.getResultData() == null ? "0" : result.getResultData().getMoney() + "");
                                }
                            } else {
                                AcceptSxyRedPacketActivity.startActivity(activity, message, grabCallback);
                            }
                            return;
                        }
                        // Unlike syncRedPacketStatus, which only broadcasts, these two codes are
                        // written into the stored message's "status" field through
                        // ChatManager.updateMessageContent. A later tap therefore reads the new
                        // status from the content. The write happens before the grab screen opens.
                        if (TextUtils.equals(result.getCode(), "10144") || TextUtils.equals(result.getCode(), "10114")) {
                            try{
                                JSONObject jstr =new JSONObject(message.getContent());
                                jstr.put("status",result.getCode());
                                ChatManager.Instance().updateMessageContent(message,jstr.toString());
                            }catch (JSONException e){
                                throw new RuntimeException(e);
                            }
                            //该红包状态已更新到status
                            AcceptSxyRedPacketActivity.startActivity(activity, message, grabCallback);
                            return;
                        }
                        // This branch persists the code into "status" the same way. It then opens
                        // the details screen, passing the one-to-one result and the amount string.
                        // Any code not handled above falls through with no navigation.
                        if (TextUtils.equals(result.getCode(), "10112")) {
                            try{
                                JSONObject jstr =new JSONObject(message.getContent());
                                jstr.put("status",result.getCode());
                                ChatManager.Instance().updateMessageContent(message,jstr.toString());
                            }catch (JSONException e){
                                throw new RuntimeException(e);
                            }
                            //该红包已经领完了,直接进入看领取详情界面
                            SxyRedPacketMessageActivity.startActivity(activity, message, result, null, info.getContent(),
                                    result == null || result.getResultData() == null ? "0" : result.getResultData().getMoney() + "");
                        }
                    }

                    @Override
                    public void onFailed(String code, String errorMsg) {
                        // Only code 432 produces feedback, as a toast of the error message. Every
                        // other failure, including 20002, is silent on this one-to-one path,
                        // whereas the group paths also show the real-name dialog.
                        String failedMsg = "onFailed: 进入onFailed，code:" + code + ", mesg:" + errorMsg;
                        if (TextUtils.equals(code, "432")) {
                            ToastUtils.showToast(errorMsg);
                        }
                    }
                });
            } else if (type == 1) {
                //进群红包
                //判断该群红包是否定向
                if (TextUtils.isEmpty(info.getSpecified())) {
                    // This is the plain group query, keyed by conversation id and packet id. It is
                    // chosen when "specified" is empty, which includes the case where the key is
                    // missing.
                    RedPacketApi.queryGroupRedPacket(message.getConvId(), info.getRedPackageInfo(), new ServerApi.ResultCallback<RedPacketResultBean>() {
                        @Override
                        public void onSuccess(final RedPacketResultBean resultBean) {
                            // On the group paths the status sync runs before the 20002 and 30001
                            // checks. Those codes can therefore be broadcast as the new status,
                            // which the one-to-one path never does.
                            syncRedPacketStatus(message, resultBean);

                            if (TextUtils.equals(resultBean.getCode(), "20002")) {
                                promptRealNameAuth(activity);
                                return;
                            }
                            if (TextUtils.equals(resultBean.getCode(), "30001")) {
                                //跳转至钱包未授权提示页面
                                Intent intent = new Intent(activity, BalanceWalletAuthorizationActivity.class);
                                intent.putExtra("KEY_TAG", false);
                                activity.startActivity(intent);
                                return;
                            }

                            // The remaining codes map to screens: 10117 depends on whether this
                            // account is already in the claim list, 10118 opens details, and 10119
                            // or 10123 opens the grab screen. Any other code leaves the user where
                            // they are.
                            switch (resultBean.getCode()) {
                                case "10117":
                                    //当前用户已领过则看领取详情，否则进入领取页
                                    if (isReceivedByCurrentUser(resultBean.getResultData().getCxuserredpackagelist())) {
                                        SxyRedPacketMessageActivity.startActivity(activity, message, null, resultBean, info.getContent(), null);
                                    } else {
                                        AcceptSxyRedPacketActivity.startActivity(activity, message, grabCallback);
                                    }
                                    break;
                                case "10118":
                                    SxyRedPacketMessageActivity.startActivity(activity, message, null, resultBean, info.getContent(), null);
                                    break;
                                case "10119":
                                case "10123":
                                    AcceptSxyRedPacketActivity.startActivity(activity, message, grabCallback);
                                    break;
                                default:
                                    break;
                            }

                        }

                        @Override
                        public void onFailed(String code, String errorMsg) {
                            // The two checks are independent ifs. A 432 shows a toast, a 20002
                            // opens the real-name dialog, and any other failure does nothing.
                            if (TextUtils.equals(code, "432")) {
                                ToastUtils.showToast(errorMsg);
                            }
                            if (TextUtils.equals(code, "20002")) {
                                promptRealNameAuth(activity);
                            }
                        }
                    });
                } else {
                    //定向群红包
                    RedPacketApi.querySpecifiedGroupRedPacket(message.getConvId(), info.getRedPackageInfo(), new ServerApi.ResultCallback<RedPacketResultBean>() {
                        @Override
                        public void onSuccess(final RedPacketResultBean resultBean) {
                            // This is the specified-group path. The status is synced first, and
                            // then the same 20002 and 30001 handling as the plain group path
                            // applies.
                            syncRedPacketStatus(message, resultBean);

                            if (TextUtils.equals(resultBean.getCode(), "20002")) {
                                promptRealNameAuth(activity);
                                return;
                            }
                            if (TextUtils.equals(resultBean.getCode(), "30001")) {
                                //跳转至钱包未授权提示页面
                                Intent intent = new Intent(activity, BalanceWalletAuthorizationActivity.class);
                                intent.putExtra("KEY_TAG", false);
                                activity.startActivity(intent);
                                return;
                            }


                            // The sender is identified here through UserCache.getAccount(),
                            // whereas the other paths use UserPrefs.getAccount(). The sender
                            // always lands on the details screen whatever the code, and everyone
                            // else goes through the code switch.
                            if (TextUtils.equals(message.getFrom(), UserCache.getAccount())) {
                                //自己，并点击该红包
                                SxyRedPacketMessageActivity.startActivity(activity, message, null, resultBean, info.getContent(), null);
                            } else {
                                switch (resultBean.getCode()) {
                                    // This is the same mapping as the plain group switch, applied
                                    // only to accounts other than the sender.
                                    case "10117":
                                        //当前用户已领过则看领取详情，否则进入领取页
                                        if (isReceivedByCurrentUser(resultBean.getResultData().getCxuserredpackagelist())) {
                                            SxyRedPacketMessageActivity.startActivity(activity, message, null, resultBean, info.getContent(), null);
                                        } else {
                                            AcceptSxyRedPacketActivity.startActivity(activity, message, grabCallback);
                                        }
                                        break;
                                    case "10118":
                                        //不是定向人,也就是不能领取该红包,直接进入领取详情页面
                                        SxyRedPacketMessageActivity.startActivity(activity, message, null, resultBean, info.getContent(), null);
                                        break;
                                    case "10119":
                                    case "10123":
                                        AcceptSxyRedPacketActivity.startActivity(activity, message, grabCallback);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onFailed(String code, String errorMsg) {
                            if (TextUtils.equals(code, "432")) {
                                ToastUtils.showToast(errorMsg);
                            }
                            if (TextUtils.equals(code, "20002")) {
                                promptRealNameAuth(activity);
                            }
                        }
                    });
                }

            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


    }

    /**
     * 说明 : 同步红包状态后跳转到红包领取详情
     */

    public static void skipToRedPacketDetail(final Activity activity, final QueryMessageBean message, final String redPackageInfo) {
        // The message must be non-null, because getType is called before any check.
        final int type = message.getType();

        //红包业务类
        final RedPackageInfoBean info;
        // The content is parsed only to obtain "content" and "specified" for display and query
        // choice. The query itself uses the redPackageInfo argument.
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            info = new RedPackageInfoBean();
            info.setContent(jsonObject.optString("content", ""));
            info.setStatus(jsonObject.optString("status", ""));
            info.setRedPackageInfo(jsonObject.optString("redpackageinfo", ""));
            info.setTitle(jsonObject.optString("title", ""));
            info.setSpecified(jsonObject.optString("specified", ""));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // This method never opens the grab screen. Every successful path that passes the early
        // checks ends on the claim-details screen.
        if (type == 0) {//单聊
            RedPacketApi.queryRedPacket(redPackageInfo, new ServerApi.ResultCallback<RedPacketMessageBean>() {

                @Override
                public void onSuccess(final RedPacketMessageBean result) {
                    // The same early returns as in skipToRedPacket apply here, and they come
                    // before the status sync.
                    if(TextUtils.equals(result.getCode(),"432")){
                        ToastUtils.showToast(result.getMsg());
                        return;
                    }else  if (TextUtils.equals(result.getCode(), "20002")) {
                        promptRealNameAuth(activity);
                        return;
                    }else  if (TextUtils.equals(result.getCode(), "30001")) {
                        //跳转至钱包未授权提示页面
                        Intent intent = new Intent(activity, BalanceWalletAuthorizationActivity.class);
                        intent.putExtra("KEY_TAG", false);
                        activity.startActivity(intent);
                        return;
                    }

                    // The sync runs after the early returns and then opens details, passing the
                    // one-to-one result with a null amount string.
                    syncRedPacketStatus(message, result);
                    SxyRedPacketMessageActivity.startActivity(activity, message, result, null, info.getContent(), null);
                }

                @Override
                public void onFailed(String code, String errorMsg) {
                    if (TextUtils.equals(code, "432")) {
                        ToastUtils.showToast(errorMsg);
                    }
                    if (TextUtils.equals(code, "20002")) {
                        promptRealNameAuth(activity);
                    }
                }
            });
        } else if (type == 1) {
            //进群红包
            //判断该群红包是否定向
            if (TextUtils.isEmpty(info.getSpecified())) {
                // This is the plain group query with the conversation id and the redPackageInfo
                // argument. Sync happens first, then the 20002 and 30001 checks.
                RedPacketApi.queryGroupRedPacket(message.getConvId(), redPackageInfo, new ServerApi.ResultCallback<RedPacketResultBean>() {
                    @Override
                    public void onSuccess(final RedPacketResultBean resultBean) {
                        syncRedPacketStatus(message, resultBean);

                        if(TextUtils.equals(resultBean.getCode(),"20002")){
                            promptRealNameAuth(activity);
                            return;
                        }
                        if(TextUtils.equals(resultBean.getCode(),"30001")){
                            //跳转至钱包未授权提示页面
                            Intent intent = new Intent(activity, BalanceWalletAuthorizationActivity.class);
                            intent.putExtra("KEY_TAG", false);
                            activity.startActivity(intent);
                            return;
                        }

                        // Every code other than 20002 and 30001 goes to details with the group
                        // result.
                        SxyRedPacketMessageActivity.startActivity(activity, message, null, resultBean, info.getContent(), null);
                    }

                    @Override
                    public void onFailed(String code, String errorMsg) {
                        if (TextUtils.equals(code, "432")) {
                            ToastUtils.showToast(errorMsg);
                        }
                        if (TextUtils.equals(code, "20002")) {
                            promptRealNameAuth(activity);
                        }
                    }
                });
            } else {
                //定向群红包
                RedPacketApi.querySpecifiedGroupRedPacket(message.getConvId(), redPackageInfo, new ServerApi.ResultCallback<RedPacketResultBean>() {
                    @Override
                    public void onSuccess(final RedPacketResultBean resultBean) {
                        syncRedPacketStatus(message, resultBean);

                        if(TextUtils.equals(resultBean.getCode(),"20002")){
                            promptRealNameAuth(activity);
                            return;
                        }
                        if(TextUtils.equals(resultBean.getCode(),"30001")){
                            //跳转至钱包未授权提示页面
                            Intent intent = new Intent(activity, BalanceWalletAuthorizationActivity.class);
                            intent.putExtra("KEY_TAG", false);
                            activity.startActivity(intent);
                            return;
                        }

                        SxyRedPacketMessageActivity.startActivity(activity, message, null, resultBean, info.getContent(), null);
                    }

                    @Override
                    public void onFailed(String code, String errorMsg) {
                        if (TextUtils.equals(code, "432")) {
                            ToastUtils.showToast(errorMsg);
                        }
                        if (TextUtils.equals(code, "20002")) {
                            promptRealNameAuth(activity);
                        }
                    }
                });
            }

        }


    }

    /**
     * Rebuilds a RedPackageInfoBean from the message content and broadcasts it under "RP" when the
     * server code differs from the stored status. The message content itself is not changed here,
     * so the stored status stays the same until another path rewrites it.
     */
    private static void syncRedPacketStatus(QueryMessageBean message, RedPacketResultBean result) {
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            RedPackageInfoBean info = new RedPackageInfoBean();
            info.setContent(jsonObject.optString("content", ""));
            info.setStatus(jsonObject.optString("status", ""));
            info.setRedPackageInfo(jsonObject.optString("redpackageinfo", ""));
            info.setTitle(jsonObject.optString("title", ""));
            info.setSpecified(jsonObject.optString("specified", ""));

            //红包状态发生改变，才发送广播
            if (info.getStatus() != null) {
                // Nothing is posted when result is null or the codes match. For example, a stored
                // "10119" with a server code "10118" posts info with status "10118", while a
                // stored "10118" posts nothing. An empty stored status with any non-empty code
                // also counts as different.
                if (result != null && !TextUtils.equals(info.getStatus(), result.getCode())) {
                    info.setStatus((result.getCode()));
                    // Subscribers receive the bean holding the new status together with the
                    // content, title, specified and redpackageinfo read from the message.
                    RxBus.getInstance().post("RP", info);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This overload is for the one-to-one result type. It posts when the stored status is empty or
     * differs from the server code, and it posts nothing when result is null.
     */
    private static void syncRedPacketStatus(QueryMessageBean message, RedPacketMessageBean result) {
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            RedPackageInfoBean info = new RedPackageInfoBean();
            info.setContent(jsonObject.optString("content", ""));
            info.setStatus(jsonObject.optString("status", ""));
            info.setRedPackageInfo(jsonObject.optString("redpackageinfo", ""));
            info.setTitle(jsonObject.optString("title", ""));
            info.setSpecified(jsonObject.optString("specified", ""));
            //红包状态为空或发生改变，才发送广播
            if (result != null) {
                // For example, a stored "" with a server code "10133" posts info with status
                // "10133".
                if (TextUtils.isEmpty(info.getStatus())) {
                    info.setStatus(result.getCode());
                    RxBus.getInstance().post("RP", info);
                } else {
                    // The emptiness test repeats the outer branch, so in effect only a change of
                    // code triggers the post here.
                    if (!TextUtils.isEmpty(info.getStatus()) && !TextUtils.equals(info.getStatus(), result.getCode())) {
                        info.setStatus((result.getCode()));
                        RxBus.getInstance().post("RP", info);
                    }
                }
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 判断当前用户是否领过该红包
     */
    public static boolean isReceivedByCurrentUser(List<RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean> list) {
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getTaccid(), UserPrefs.getAccount())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Package-level entry point for the real-name prompt. It delegates straight to the dialog
     * builder.
     */
    static void promptRealNameAuth(final Activity activity) {
        showRealNameDialog(activity);
    }

    private static void showRealNameDialog(final Activity activity) {
        // Only the confirm button is given a listener. Confirming opens the authentication state
        // screen with 0, false and the wallet authorization activity class as arguments.
        DialogUtils.showConfirmDialog(activity, "提示", "为了您的资金安全，请先完成实名认证", "取消", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CxAuthenticationStateActivity.startActivity(activity, 0, false, BalanceWalletAuthorizationActivity.class);
            }
        });
    }
}
