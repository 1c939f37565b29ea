/*
 * Static client calls for the wallet backend. Most methods read session values, end at once with
 * code -1 (or 500 when a network check fails) if a required value is empty, build a key=value
 * query, pass it through RequestSigner and send the result with NimHttpClient. Send, withdraw and
 * pay calls add sign over a map of core values, then put the salted MD5 of the pay password into
 * that map and add sign2, so the two differ only by the password. Replies are decoded by ApiUtils
 * or MinaApi, parsed with fastjson, often bound with Gson, and reported through ResultCallback.
 * The class's only field state is the SecureRandom behind randomDigits.
 */
package com.jalrino.talk.ui.wallet.api2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.common.utils.Logger;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.Md5Util;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.redpacket.bean.RedPacketMessageBean;
import com.jalrino.talk.ui.wallet.bean.SxyAndWalletBalanceResponse;
import com.jalrino.talk.ui.wallet.model.SendRedpacketResponse;
import com.jalrino.talk.ui.wallet.model.UserBankInfoBean;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import com.jalrino.common.utils.LogUtil;
import com.jalrino.talk.bean.BankCardBean;
import com.jalrino.talk.security.AppConstants;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.friendscircle.utils.FriendsCircleApi;
import com.jalrino.talk.ui.redpacket.bean.RedPacketResultBean;
import com.jalrino.talk.ui.wallet.bean.AliAuthBean;
import com.jalrino.talk.ui.wallet.bean.AliUserMsgBean;
import com.jalrino.talk.ui.wallet.bean.BalanceLockStateResponse;
import com.jalrino.talk.ui.wallet.bean.BankCardDetailsBean;
import com.jalrino.talk.ui.wallet.bean.BankCardInfoBean;
import com.jalrino.talk.ui.wallet.bean.BillDetailsResponse;
import com.jalrino.talk.ui.wallet.bean.FilterOptionsBean;
import com.jalrino.talk.ui.wallet.bean.PayPwdVerifyBean;
import com.jalrino.talk.ui.wallet.bean.SendedRedpacketDetailsResponse;
import com.jalrino.talk.ui.wallet.bean.ServiceTimeBean;
import com.jalrino.talk.ui.wallet.bean.WalletBalanceResponse;
import com.jalrino.talk.ui.wallet.bean.WxTokenBean;
import com.jalrino.talk.ui.wallet.bean.WxUserMsgBean;
import com.jalrino.talk.ui.wallet.model.BankPayResponse;
import com.jalrino.talk.ui.wallet.model.SMSVerifyResponse;
import com.jalrino.talk.ui.wallet.model.StateResponse;
import com.jalrino.talk.ui.wallet.model.WalletConfigResponse;
import com.jalrino.talk.ui.wallet.model.WalletDetailsResponse;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import device.identity.core.info.DeviceInfoManager;
import device.identity.core.info.model.DeviceInfo;
import com.tencent.soter.core.SoterCore;
import com.tencent.soter.core.model.SoterPubKeyModel;

public class WalletApi {

    /**
     * bindBankCard builds its URL from bankAuthUrl, and receiveNormalRedPacket picks between
     * normalRecUrl and normalRecShardingUrl by its flag; the other methods in this class write
     * their endpoint strings inline instead of reading these constants.
     */
    public final static String bankAuthUrl = "https://api.chatapp.example/app/apis/pay/bankauth";
    public final static String noBankAuthUrl = "https://api.chatapp.example/app/apis/pay/nobankauth";
    public final static String normalRecUrl = "https://api.chatapp.example/app/apis/redpackage/normalrec";
    public final static String normalRecShardingUrl = "https://api.chatapp.example/app/apis/redpackage/normalrec_sharding";
    public final static String checkNormalStatusUrl = "https://api.chatapp.example/app/apis/redpackage/checknormalstatus";
    public final static String checkNormalStatusShardingUrl = "https://api.chatapp.example/app/apis/redpackage/checknormalstatus_sharding";
    public final static String createPayPwdUrl = "https://api.chatapp.example/app/apis/user/createPayPwd";
    public final static String modifyPayPwdUrl = "https://api.chatapp.example/app/apis/user/modifyPayPwd";
    public final static String forgetPayPwdUrl = "https://api.chatapp.example/app/apis/user/forgetPayPwd";
    public final static String checkGroupRedStatusUrl = "https://api.chatapp.example/app/apis/redpackage/checkgroupRedstatus";
    public final static String checkGroupRedStatusShardingUrl = "https://api.chatapp.example/app/apis/redpackage/checkgroupRedstatus_sharding";
    public final static String groupRecUrl = "https://api.chatapp.example/app/apis/redpackage/grouprec";
    public final static String groupRecShardingUrl = "https://api.chatapp.example/app/apis/redpackage/grouprec_sharding";
    public final static String checkDirectionalGroupRedStatusUrl = "https://api.chatapp.example/app/apis/redpackage/checkDirectionalgroupRedstatus";
    public final static String checkDirectionalGroupRedStatusShardingUrl = "https://api.chatapp.example/app/apis/redpackage/checkDirectionalgroupRedstatus_sharding";
    public final static String directionalRecUrl = "https://api.chatapp.example/app/apis/redpackage/directionalrec";
    public final static String directionalRecShardingUrl = "https://api.chatapp.example/app/apis/redpackage/directionalrec_sharding";
    public final static String seeGroupRedPackageInfoUrl = "https://api.chatapp.example/app/apis/redpackage/seeGroupRedPackageGetInfo";
    public final static String seeGroupRedPackageInfoShardingUrl = "https://api.chatapp.example/app/apis/redpackage/seeGroupRedPackageGetInfo_sharding";
    public final static String wexBindingUrl = "https://api.chatapp.example/app/apis/withdraw/wexbinding";
    public final static String aliAuthorizeSignUrl = "https://api.chatapp.example/app/apis/withdraw/getaliAuthorizeSign";//支付宝获取授权字串签名
    public final static String aliAuthorizeSignNewUrl = "https://api.chatapp.example/app/apis/withdraw/getaliAuthorizeSignNew";//支付宝获取授权字串签名(新版本)
    public final static String aliBindingUrl = "https://api.chatapp.example/app/apis/withdraw/alibinding";//支付宝绑定
    public final static String aliBindingNewUrl = "https://api.chatapp.example/app/apis/withdraw/alibindingNew";//支付宝绑定(新版本)
    /**
     * One SecureRandom held by the class and shared by every randomDigits call, so the random tail
     * of each variate value comes from this single generator whichever method asks for it.
     */
    private static final SecureRandom random = new SecureRandom();

    //银行卡认证，绑定
    public static void bindBankCard(final String cxuserid, final String cardno, final String holdername, final String holderidno, final String holdermobile, String cx_username, String cx_usertoken, final ApiUtils.ResultCallback<Void> callback) {
        // Only the version is read here. Every other value, including the user id, account name
        // and token, comes from the caller, and none of them is checked for emptiness before it is
        // used below.
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // A null argument makes the one-argument URLEncoder.encode throw NullPointerException
        // while this query is built, so the exception reaches the caller directly and neither
        // callback method runs.
        StringBuilder stringBuilder = new StringBuilder();
        String cxuserid_key = "cxuserid";
        String cardno_key = "cardno";
        String holdername_key = "holdername";
        String holderidno_key = "holderidno";
        String holdermobile_key = "holdermobile";
        String cx_username_key = "cx_username";
        String current_version_key = "current_version";
        String cx_usertoken_key="cx_usertoken";
        // Pairs go in the fixed order cxuserid, cardno, holdername, holderidno, holdermobile,
        // cx_username, current_version, cx_usertoken, and only the last has no trailing '&'. A
        // holder name A B is sent as holdername=A+B, since the encoder turns a space into '+'.
        stringBuilder.append(cxuserid_key).append("=").append(URLEncoder.encode(cxuserid)).append("&");
        stringBuilder.append(cardno_key).append("=").append(URLEncoder.encode(cardno)).append("&");
        stringBuilder.append(holdername_key).append("=").append(URLEncoder.encode(holdername)).append("&");
        stringBuilder.append(holderidno_key).append("=").append(URLEncoder.encode(holderidno)).append("&");
        stringBuilder.append(holdermobile_key).append("=").append(URLEncoder.encode(holdermobile)).append("&");
        stringBuilder.append(cx_username_key).append("=").append(URLEncoder.encode(cx_username)).append("&");
        stringBuilder.append(current_version_key).append("=").append(URLEncoder.encode(current_version)).append("&");
        stringBuilder.append(cx_usertoken_key).append("=").append(URLEncoder.encode(cx_usertoken));
        // Stays null when encryptBodyString throws; the stack trace is printed and the URL is then
        // built with the text null after '?', so a request is still sent.
        String bodyEncryptString = null;
        try {
            bodyEncryptString = RequestSigner.encryptBodyString(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The processed string forms the whole query after '?'; the plain key=value text from the
        // builder is never placed in the URL itself.
        String url = bankAuthUrl+"?" + bodyEncryptString;
        Logger.log("url:"+url);
        // Only the response text is examined in this callback; the HTTP code and the exception
        // that onResponse also receives are not read.
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissing before any parsing closes the dialog on every outcome, including
                // replies that fail to decrypt or parse.
                DialogMaker.dismissProgressDialog();
                try {
                    // ApiUtils.decryptResponse turns the raw reply into JSON text; an exception it
                    // throws is caught below and reported as -1.
                    String decryptResponse = ApiUtils.decryptResponse(response);
                    // If fastjson gives null, the getString call on the next line throws
                    // NullPointerException, and the catch turns that into -1 as well.
                    JSONObject jsonObject = JSON.parseObject(decryptResponse);
                    String status = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Success passes null, because ResultCallback<Void> has no payload, and shows
                    // a success toast; any other code passes the server's code and msg to onFailed
                    // and shows both in an error toast.
                    if (ApiUtils.isSuccessCode(status)) {
                        callback.onSuccess(null);
                        Logger.log("绑定成功");
                        ToastUtils.showSuccess("绑定成功");
                    } else {
                        callback.onFailed(status, msg);
                        Logger.log("绑定失败："+status+","+msg);
                        ToastUtils.showError("绑定失败："+status+","+msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached by decryption and parse errors and also by an exception thrown
                    // inside the caller's own onSuccess or onFailed, which then receives this -1
                    // report too.
                    callback.onFailed("-1","数据异常！");
                }
            }
        });
    }

    /**
     * 发红包：普通红包
     *
     */
    @Deprecated
    public static void sendNormalRedPacket(String paysecret, String txt, String money,final ApiUtils.ResultCallback<SendRedpacketResponse> callback) {
        // The raw password is tested before anything else is read, so an empty one gets its own
        // message instead of the generic parameter error further down.
        if(TextUtils.isEmpty(paysecret)){
            DialogMaker.dismissProgressDialog();
            if(callback!=null){
                callback.onFailed("-1","密码不能为空");
            }
            return;
        }
        //md5加密和加盐
        String salt = UserSession.getSalt();
        // Left empty when the session has no salt; the check below then rejects the call, so this
        // method never hashes a password without a salt.
        String paypwd = "";
        if (!TextUtils.isEmpty(salt)){
            // The hash input is the password text followed by the salt: password 1234 with salt ab
            // is hashed as the string 1234ab.
            paypwd =Md5Util.md5Hex(paysecret +salt);
        }
        // Read at call time: the account comes from UserCache while the id and the token come from
        // UserSession, so a logged-out session fails the check below.
        String cxuserid = UserSession.getUserId();
        String cx_username= UserCache.getAccount();
        String cx_usertoken=UserSession.getToken();
        // variate is the millisecond time with randomDigits(6) appended, a 13-digit time plus
        // seven digits. It enters both signatures, so two sends of the same amount still produce
        // different sign values.
        String variate=System.currentTimeMillis()+"";
        variate=variate+randomDigits(6);
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // All eight values must be non-empty, including txt and money; any null or empty one ends
        // the call with -1 before a query is built.
        if(TextUtils.isEmpty(paypwd)||TextUtils.isEmpty(cxuserid)
                ||TextUtils.isEmpty(cx_username)||TextUtils.isEmpty(cx_usertoken)
                ||TextUtils.isEmpty(variate)||TextUtils.isEmpty(txt)||TextUtils.isEmpty(money)||TextUtils.isEmpty(current_version)
                ){
            DialogMaker.dismissProgressDialog();
            if(callback!=null){
                callback.onFailed("-1","参数错误");
            }
            return;
        }
        //签名
        Map<String,String> objectMap= new HashMap<>();
        // The first signature covers id, variate, accid and money only; cx_username, cx_usertoken
        // and current_version are sent in the query but left out of both signatures.
        objectMap.put("id",cxuserid);
        objectMap.put("variate",variate);
        objectMap.put("accid",txt);
        objectMap.put("money",money);

        // Key names for the query; txt travels under accid, matching the accid entry put into
        // objectMap above.
        String cxuserid_key = "id";//用户id
        String money_key = "money";//红包金额
        String current_version_key="current_version";//当前版本
        String cx_username_key = "cx_username";//网易IM用户名
        String cx_usertoken_key="cx_usertoken";//用户token
        String txt_key = "accid";//账号id
        String variate_key = "variate";//唯一标识
        String sign_key = "sign";//签名
        StringBuilder stringBuilder = new StringBuilder();
        // Query order: id, cx_username, cx_usertoken, current_version, variate, accid, money,
        // sign, sign2. sign2 is last and carries no trailing '&'.
        stringBuilder.append(cxuserid_key).append("=").append(URLEncoder.encode(cxuserid)).append("&");
        stringBuilder.append(cx_username_key).append("=").append(URLEncoder.encode(cx_username)).append("&");
        stringBuilder.append(cx_usertoken_key).append("=").append(URLEncoder.encode(cx_usertoken)).append("&");
        stringBuilder.append(current_version_key).append("=").append(URLEncoder.encode(current_version)).append("&");
        stringBuilder.append(variate_key).append("=").append(URLEncoder.encode(variate)).append("&");
        stringBuilder.append(txt_key).append("=").append(URLEncoder.encode(txt)).append("&");
        // money + "" leaves the string unchanged, and the encoder keeps digits and '.', so 12.50
        // is sent as 12.50, the same text that was signed.
        stringBuilder.append(money_key).append("=").append(URLEncoder.encode(money+"")).append("&");
        // sign is appended without URL encoding, so SignUtils.sign output goes into the query as
        // it is; at this point the map holds only the four entries above.
        stringBuilder.append(sign_key).append("=").append(SignUtils.sign(objectMap)).append("&");
        // Putting paypwd in only after sign has been written is what separates the two signatures:
        // sign2 covers the same four values plus the salted hash. Moving this put earlier would
        // change sign as well.
        objectMap.put("paypwd",paypwd);

        String paypwd_key = "sign2";//含支付密码的签名
        // The hashed password is never added as a pair of its own; it reaches the server only
        // through sign2, which ends the query.
        stringBuilder.append(paypwd_key).append("=").append(SignUtils.sign(objectMap));


        // Stays null if encryptBodyString throws, and the endpoint is then called with the text
        // null as its query.
        String bodyString = null;
        try {
            bodyString = RequestSigner.encryptBodyString(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("bodyString:"+bodyString);
        // One fixed endpoint with no sharding choice, unlike the send methods further down that
        // take a flag.
        String url ="https://api.chatapp.example/app/apis/redpackage/normalsend?" + bodyString;

        // The HTTP code and exception passed to onResponse are ignored; the decoded body alone
        // decides the outcome.
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed before parsing so the dialog closes whatever the reply holds,
                // including a body that cannot be read.
                DialogMaker.dismissProgressDialog();
                try {
                    String decryptResponse = ApiUtils.decryptResponse(response);
                    // fastjson parses the decrypted text and toString writes it back, so Gson
                    // binds SendRedpacketResponse from a string that fastjson has already
                    // accepted.
                    JSON jsonObject = JSON.parseObject(decryptResponse);
                    SendRedpacketResponse sendRedpacketResponse= new Gson().fromJson(jsonObject.toString(),SendRedpacketResponse.class);
                    // ApiUtils.isSuccessCode picks the branch; on success the whole
                    // SendRedpacketResponse goes to the caller, on failure only its code and msg.
                    if (ApiUtils.isSuccessCode(sendRedpacketResponse.getCode())) {
                        callback.onSuccess(sendRedpacketResponse);
                    } else {
                        callback.onFailed(sendRedpacketResponse.getCode(),sendRedpacketResponse.getMsg());
                    }
                } catch (Exception e) {
                    // Local failures here use code 1000, not -1, whether they come from
                    // decryption, parsing, a null parse result or the caller's own handler.
                    callback.onFailed("1000","本地操作异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 领红包：普通红包的领取
     */
    public static void receiveNormalRedPacket(boolean useSharding, String txt, String sex, String bag, String cx_username,String cx_usertoken, final ApiUtils.ResultCallback<RedPacketMessageBean> callback) {

        // The caller supplies the account name and token for this call; only the version is read
        // locally.
        String current_version= UserApi.getAppVersion(BaseApplication.getAppContext()); //当前版本
        // txt, sex and bag are all required together with the credentials and the version; any
        // null or empty one ends the call with -1 and no request.
        if(TextUtils.isEmpty(txt)||TextUtils.isEmpty(sex)
                ||TextUtils.isEmpty(bag)||TextUtils.isEmpty(cx_username)||TextUtils.isEmpty(cx_usertoken)
                ||TextUtils.isEmpty(current_version)
                ){
            DialogMaker.dismissProgressDialog();
            if(callback!=null){
                callback.onFailed("-1","参数错误");
            }
            return;
        }
        // Key variables used below: txt is sent under id, sex under accid and bag under
        // redpackageinfo.
        String token_key = "id";//用户id
        String toaccid_key = "accid";//账号id
        String hb_key = "redpackageinfo";//红包信息
        String current_version_key="current_version";//当前版本
        String cx_username_key = "cx_username";//网易IM用户名
        String cx_usertoken_key="cx_usertoken";//用户token
        StringBuilder stringBuilder = new StringBuilder();
        // No sign or sign2 is built because no pay password is involved; the values are only
        // URL-encoded and joined with '&'.
        stringBuilder.append(token_key).append("=").append(URLEncoder.encode(txt)).append("&");
        stringBuilder.append(toaccid_key).append("=").append(URLEncoder.encode(sex)).append("&");
        stringBuilder.append(hb_key).append("=").append(URLEncoder.encode(bag)).append("&");
        stringBuilder.append(current_version_key).append("=").append(URLEncoder.encode(current_version)).append("&");
        stringBuilder.append(cx_username_key).append("=").append(URLEncoder.encode(cx_username)).append("&");
        // cx_usertoken ends the query with no trailing '&'.
        stringBuilder.append(cx_usertoken_key).append("=").append(URLEncoder.encode(cx_usertoken));


        // When encryptBodyString throws, bodyString keeps its null value and is still joined into
        // the URL as text.
        String bodyString = null;
        try {
            bodyString = RequestSigner.encryptBodyString(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // useSharding chooses normalRecShardingUrl over normalRecUrl; the query sent is identical
        // for both.
        String requestUrl = (useSharding ? normalRecShardingUrl:normalRecUrl);
        String url = requestUrl+"?" + bodyString;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int httpCode, Throwable exception) {
                // Dismissed first so a parse failure does not leave the dialog open.
                DialogMaker.dismissProgressDialog();
                try {
                    String decryptResponse = ApiUtils.decryptResponse(response);
                    JSON jsonObject = JSON.parseObject(decryptResponse);
                    // The body is bound to RedPacketMessageBean before the code is looked at, so
                    // the bean's getCode and getMsg decide the branch below.
                    RedPacketMessageBean redPacketMessageBean = new Gson().fromJson(jsonObject.toString(), RedPacketMessageBean.class);
                    String code = redPacketMessageBean.getCode();
                    String msg = redPacketMessageBean.getMsg();
                    // A success code passes the whole bean on; any other code passes the server's
                    // code and msg to onFailed.
                    if (ApiUtils.isSuccessCode(code)) {
                        callback.onSuccess(redPacketMessageBean);
                        Logger.log("接收成功");
                    } else {
                        callback.onFailed(code, msg);
                        Logger.log("接受失败："+code+","+msg);
                    }
                } catch (Exception e) {
                    // Any exception in decryption, parsing, binding or the caller's handler is
                    // reported as -1.
                    callback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 发红包：定向红包
     *
     */
    public static void sendDirectionalRedPacket(boolean useSharding, String paysecret, String bag_tid, String txt, String money ,String bag_note, final ApiUtils.ResultCallback<SendRedpacketResponse> callback) {
        // An empty password is rejected first, with its own message.
        if(TextUtils.isEmpty(paysecret)){
            DialogMaker.dismissProgressDialog();
            if(callback!=null){
                callback.onFailed("-1","密码不能为空");
            }
            return;
        }
        // Unlike sendNormalRedPacket, the salt is used here without an emptiness check, so the
        // hash is always computed from the password and whatever UserSession.getSalt returns.
        String paypwd = Md5Util.md5Hex(paysecret +UserSession.getSalt()); //md5加密和加盐
        String cxuserid = UserSession.getUserId();    //用户id
        String cx_username = UserCache.getAccount();   //网易IM用户名
        String cx_usertoken= UserSession.getToken();  //用户token
        // Millisecond time followed by seven random digits; the value is covered by both
        // signatures and differs on each send.
        String variate =System.currentTimeMillis()+""; //唯一标识
        variate=variate+randomDigits(6);
        String current_version= UserApi.getAppVersion(BaseApplication.getAppContext());//当前版本

        // The credentials, group id, hash, money, variate, version and note must be non-empty;
        // txt, the receiver, is not part of this check.
        if(TextUtils.isEmpty(cxuserid)||TextUtils.isEmpty(cx_username)||TextUtils.isEmpty(cx_usertoken)
                ||TextUtils.isEmpty(bag_tid)||TextUtils.isEmpty(paypwd)||TextUtils.isEmpty(money)
                ||TextUtils.isEmpty(bag_tid)||TextUtils.isEmpty(variate)||TextUtils.isEmpty(current_version)
                ||TextUtils.isEmpty(bag_note)
                ){
            DialogMaker.dismissProgressDialog();
            if(callback!=null){
                callback.onFailed("-1","参数错误");
            }
            return;
        }
        // The first signature covers id, money, toaccid, tid, variate and note; the note is signed
        // here, while sendNormalRedPacket signs no note.
        Map<String,String> map= new HashMap<>();
        map.put("id",cxuserid);
        map.put("money",money);  //金额
        // txt + "" turns a null txt into the text null, so the map never holds a null receiver
        // value.
        map.put("toaccid",txt+"");  //接收人账号
        map.put("tid",bag_tid); //群聊id
        map.put("variate",variate);//唯一标识
        map.put("note",bag_note);//留言
        // Key names for the query; toaccid carries the receiver and tid the group.
        String cxuserid_key = "id";  //用户id
        String money_key = "money";  //金额
        String toaccid_key = "toaccid";   //接收人账号
        String tid_key = "tid"; //群聊id
        String variate_key = "variate";   //唯一标识
        String cx_username_key = "cx_username"; //网易IM用户名
        String cx_usertoken_key = "cx_usertoken"; //用户token
        String sign_key = "sign"; //签名
        String paypwd_key = "sign2"; //含支付密码的签名
        String current_version_key="current_version";
        String note_key = "note"; //留言

        StringBuilder stringBuilder = new StringBuilder();
        // Query order: id, money, note, toaccid, tid, variate, cx_username, cx_usertoken,
        // current_version, sign, sign2.
        stringBuilder.append(cxuserid_key).append("=").append(URLEncoder.encode(cxuserid)).append("&");
        stringBuilder.append(money_key).append("=").append(URLEncoder.encode(money+"")).append("&");
        stringBuilder.append(note_key).append("=").append(URLEncoder.encode(bag_note)).append("&");
        // toaccid is appended as given, without URL encoding, so the sent text is the same raw
        // text placed in the map for signing.
        stringBuilder.append(toaccid_key).append("=").append((txt)).append("&");
        stringBuilder.append(tid_key).append("=").append(URLEncoder.encode(bag_tid)).append("&");
        stringBuilder.append(variate_key).append("=").append(URLEncoder.encode(variate)).append("&");
        stringBuilder.append(cx_username_key).append("=").append(URLEncoder.encode(cx_username)).append("&");
        stringBuilder.append(cx_usertoken_key).append("=").append(URLEncoder.encode(cx_usertoken)).append("&");
        stringBuilder.append(current_version_key).append("=").append(URLEncoder.encode(current_version)).append("&");
        // sign is taken while the map still lacks paypwd.
        stringBuilder.append(sign_key).append("=").append(SignUtils.sign(map)).append("&");
        // After this put the map differs from the one behind sign only by the hashed password,
        // which is exactly what sign2 adds.
        map.put("paypwd",paypwd);
        // sign2 closes the query and has no trailing '&'.
        stringBuilder.append(paypwd_key).append("=").append(SignUtils.sign(map));

        // If encryptBodyString throws, bodyString stays null and is joined into the URL as the
        // text null.
        String bodyString = null;
        try {
            bodyString = RequestSigner.encryptBodyString(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("bodyString:"+bodyString);

        // useSharding chooses the _sharding variant of the directionalsendNew endpoint; both
        // variants receive the same query.
        String requestUrl = (useSharding ? "https://api.chatapp.example/app/apis/redpackage/directionalsendNew_sharding"
                : "https://api.chatapp.example/app/apis/redpackage/directionalsendNew");
        String url =requestUrl+"?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first, so the dialog closes even when decryption or parsing fails.
                DialogMaker.dismissProgressDialog();
                try {
                    String decryptResponse = ApiUtils.decryptResponse(response);
                    JSON jsonObject = JSON.parseObject(decryptResponse);
                    // Bound to SendRedpacketResponse before the code is checked; a null parse
                    // result throws at toString and ends in the catch.
                    SendRedpacketResponse sendRedpacketResponse= new Gson().fromJson(jsonObject.toString(),SendRedpacketResponse.class);
                    // A success code passes the whole response bean; other codes pass code and
                    // msg.
                    if (ApiUtils.isSuccessCode(sendRedpacketResponse.getCode())) {
                        callback.onSuccess(sendRedpacketResponse);
                    } else {
                        callback.onFailed(sendRedpacketResponse.getCode(),sendRedpacketResponse.getMsg());
                    }
                } catch (Exception e) {
                    // Local exceptions in this method report empty strings for both code and
                    // message, unlike the 1000 used by sendNormalRedPacket.
                    callback.onFailed("","");
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 查询钱包余额
     */
    public static void queryBalance(final ApiUtils.ResultCallback<SxyAndWalletBalanceResponse> callback) {
        // accid and cx_username are both UserSession.getAccount, so they always carry the same
        // value; id is the session user id.
        String id = UserSession.getUserId();
        String accid = UserSession.getAccount();
        String cx_username= UserSession.getAccount();
        String cx_usertoken = UserSession.getToken();
        String current_version= UserApi.getAppVersion(BaseApplication.getAppContext());
        // All five values must be non-empty, or the call ends with -1 and no request is sent.
        if(TextUtils.isEmpty(id)||TextUtils.isEmpty(accid)
                ||TextUtils.isEmpty(cx_username)||TextUtils.isEmpty(cx_usertoken)
                ||TextUtils.isEmpty(current_version)
                ){
            DialogMaker.dismissProgressDialog();
            if(callback!=null){
                callback.onFailed("-1","参数错误");
            }
            return;
        }

        String id_key = "id";
        String accid_key = "accid";
        String cx_username_key = "cx_username";
        String current_version_key="current_version";
        String cx_usertoken_key="cx_usertoken";
        StringBuilder stringBuilder = new StringBuilder();
        // Query order: id, accid, cx_username, current_version, cx_usertoken; no sign pair is
        // added to this call.
        stringBuilder.append(id_key).append("=").append(URLEncoder.encode(id)).append("&");
        stringBuilder.append(accid_key).append("=").append(URLEncoder.encode(accid)).append("&");
        stringBuilder.append(cx_username_key).append("=").append(URLEncoder.encode(cx_username)).append("&");
        stringBuilder.append(current_version_key).append("=").append(URLEncoder.encode(current_version)).append("&");
        stringBuilder.append(cx_usertoken_key).append("=").append(URLEncoder.encode(cx_usertoken));


        // An exception from encryptBodyString leaves bodyString null, and the request still goes
        // out with that text after '?'.
        String bodyString = null;
        try {
            bodyString = RequestSigner.encryptBodyString(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed queryBalance endpoint under the user path, with no sharding choice.
        String url = "https://api.chatapp.example/app/apis/user/queryBalance?" + bodyString;
        Logger.log("url:"+url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int httpCode, Throwable exception) {
                // Dismissed before any parsing, so every outcome closes the dialog.
                DialogMaker.dismissProgressDialog();
                try {
                    String decryptResponse = ApiUtils.decryptResponse(response);
                    JSON jsonObject = JSON.parseObject(decryptResponse);
                    // Bound to SxyAndWalletBalanceResponse before the code is checked; a null
                    // parse result makes toString throw, which lands in the catch.
                    SxyAndWalletBalanceResponse sxyAndWalletBalanceResponse = new Gson().fromJson(jsonObject.toString(), SxyAndWalletBalanceResponse.class);
                    String code = sxyAndWalletBalanceResponse.getCode();
                    String msg = sxyAndWalletBalanceResponse.getMsg();
                    // ApiUtils.isSuccessCode decides; success hands over the whole balance bean,
                    // failure only its code and msg.
                    if (ApiUtils.isSuccessCode(code)) {
                        callback.onSuccess(sxyAndWalletBalanceResponse);
                        Logger.log("接收成功");
                    } else {
                        callback.onFailed(code, msg);
                        Logger.log("接受失败："+code+","+msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every local error here is reported as -1.
                    callback.onFailed("-1", "数据异常！");
                }

            }
        });
    }

    /**
     * 获取用户银行信息
     */
    public static void queryUserBankInfo(final ApiUtils.ResultCallback<UserBankInfoBean> callback) {
        // cx_username holds UserSession.getUserId, id holds UserCache.getAccount and accid holds
        // UserSession.getToken; the query below follows those values rather than the variable
        // names.
        String cx_username= UserSession.getUserId();
        String id = UserCache.getAccount();
        String accid = UserSession.getToken();
        String current_version= UserApi.getAppVersion(BaseApplication.getAppContext());
        // The token held in accid, the account held in id, the user id held in cx_username and the
        // version must all be non-empty.
        if(TextUtils.isEmpty(id)||TextUtils.isEmpty(accid)||TextUtils.isEmpty(cx_username)||TextUtils.isEmpty(current_version)){
            DialogMaker.dismissProgressDialog();
            if(callback!=null){
                callback.onFailed("-1","参数错误");
            }
            return;
        }
        // Key variables: id_key is accid and accid_key is current_version, so the pairs sent are
        // accid=account, current_version=version, cx_username=account, cx_usertoken=token and
        // cxuserid=user id.
        String id_key = "accid";
        String accid_key = "current_version";
        String cx_username_key = "cx_username";
        String cx_usertoken_key="cx_usertoken";
        String cxuserid_key="cxuserid";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(id_key).append("=").append(URLEncoder.encode(id)).append("&");
        stringBuilder.append(accid_key).append("=").append(URLEncoder.encode(current_version)).append("&");
        stringBuilder.append(cx_username_key).append("=").append(URLEncoder.encode(id)).append("&");
        stringBuilder.append(cx_usertoken_key).append("=").append(URLEncoder.encode(accid)).append("&");
        // The user id closes the query without a trailing '&'.
        stringBuilder.append(cxuserid_key).append("=").append(URLEncoder.encode(cx_username));


        // A failed encryptBodyString leaves null here, which is still appended to the URL as text.
        String bodyString = null;
        try {
            bodyString = RequestSigner.encryptBodyString(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed queryUserinfo endpoint under the bankcard path.
        String url = "https://api.chatapp.example/app/apis/bankcard/queryUserinfo?" + bodyString;
        Logger.log("url:"+url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first, for every outcome.
                DialogMaker.dismissProgressDialog();
                try {
                    String decryptResponse = ApiUtils.decryptResponse(response);
                    JSONObject jsonObject = JSON.parseObject(decryptResponse);
                    // A null parse result is reported as 400 before any field is read.
                    if(jsonObject==null){
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    // Gson binding happens only after a success code, inside its own try, so a
                    // body that does not fit UserBankInfoBean gives 400 here instead of reaching
                    // the outer catch.
                    if (ApiUtils.isSuccessCode(jsonObject.getString("code"))) {
                        try {
                            UserBankInfoBean userBankInfoBean = new Gson().fromJson(jsonObject.toString(), UserBankInfoBean.class);
                            if (callback != null) {
                                // An exception thrown by the caller's onSuccess is caught by the
                                // same inner try and turned into a 400 failure.
                                callback.onSuccess(userBankInfoBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed("400", "数据异常");
                            }
                        }

                    } else {
                        if (callback != null) {
                            // On failure the raw code and msg strings go straight from the
                            // JSONObject to the caller.
                            callback.onFailed(jsonObject.getString("code"), jsonObject.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decryption and parse errors also end as 400 here, not the -1 used by
                    // queryBalance.
                    callback.onFailed("400", "数据异常");
                }

            }
        });
    }

    // ---- from WalletApi.2.java ----
    public static final String CHECK_NORMAL_STATUS_URL = "https://api.chat.example/app/apis/redpackage/checknormalstatus";
    public static final String CREATE_PAY_PWD_URL = "https://api.chat.example/app/apis/user/createPayPwd";
    public static final String MODIFY_PAY_PWD_URL = "https://api.chat.example/app/apis/user/modifyPayPwd";
    public static final String CHECK_GROUP_RED_STATUS_URL = "https://api.chat.example/app/apis/redpackage/checkgroupRedstatus";

    /**
     * 获取钱包余额
     */
    public static void getWalletBalance(final ApiUtils.ResultCallback<WalletBalanceResponse> callback) {
        // Credentials come from AppPrefs in this method, not UserSession; accid and cx_username
        // are both AppPrefs.getAccount.
        String id = AppPrefs.getUserId();
        String accid = AppPrefs.getAccount();
        String cx_username = AppPrefs.getAccount();
        String cx_usertoken = AppPrefs.getToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // All five must be non-empty, otherwise the call ends with -1 and nothing is sent.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(cx_username) ||TextUtils.isEmpty(cx_usertoken)||
                TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        // Same five pairs and order as queryBalance: id, accid, cx_username, current_version,
        // cx_usertoken.
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("id")
                .append("=")
                .append(URLEncoder.encode(id))
                .append("&")
                .append("accid")
                .append("=")
                .append(URLEncoder.encode(accid))
                .append("&")
                .append("cx_username")
                .append("=")
                .append(URLEncoder.encode(cx_username))
                .append("&")
                .append("current_version")
                .append("=")
                .append(URLEncoder.encode(current_version))
                .append("&")
                .append("cx_usertoken")
                .append("=")
                .append(URLEncoder.encode(cx_usertoken));

        // Although named sign, this holds the whole output of RequestSigner.sign, which becomes
        // everything after '?' in the URL.
        String sign = null;
        try {
            // This method uses RequestSigner.sign rather than encryptBodyString; if it throws,
            // sign stays null and is joined into the URL as text.
            sign = RequestSigner.sign(bodyBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed showWalletBalance endpoint under the pay path.
        String url = "https://api.chat.example/app/apis/pay/showWalletBalance?" + sign;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed before parsing, so the dialog closes on every outcome.
                DialogMaker.dismissProgressDialog();
                try {
                    // The decoded text replaces response before fastjson sees it.
                    response = ApiUtils.decryptResponse(response);
                    JSON json = JSON.parseObject(response);

                    Gson gson = new Gson();
                    // Bound to WalletBalanceResponse, whose getCode and getMsg then choose the
                    // branch; a null parse result throws at toString into the catch.
                    WalletBalanceResponse walletBalanceResponse = gson.fromJson(json.toString(), WalletBalanceResponse.class);
                    String resCode = walletBalanceResponse.getCode();
                    String resMsg = walletBalanceResponse.getMsg();

                    // On success the whole balance response goes to the caller.
                    if (ApiUtils.isSuccessCode(resCode)) {
                        callback.onSuccess(walletBalanceResponse);
                        Logger.log("接收成功");
                    } else {
                        callback.onFailed(resCode, resMsg);
                        Logger.log("接受失败：" + resCode + "," + resMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // All local errors here become -1.
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 获取手势锁定的状态
     */
    public static void getBalanceLockState(final ApiUtils.ResultCallback<BalanceLockStateResponse> callback) {

        // No app version is read or sent; the user id and token come from AppPrefs and the account
        // from UserCache.
        String cxuserid = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = AppPrefs.getToken();

        // These three values are the only requirements; any empty one ends the call with -1.
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) ||TextUtils.isEmpty(cxuserid)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // Query order: cx_username, cx_usertoken, cxuserid, the same three pairs that
        // isRealPersonRequired sends to its own endpoint.
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("cx_username")
                .append("=")
                .append(URLEncoder.encode(cx_username))
                .append("&")
                .append("cx_usertoken")
                .append("=")
                .append(URLEncoder.encode(cx_usertoken))
                .append("&")
                .append("cxuserid")
                .append("=")
                .append(URLEncoder.encode(cxuserid));

        // Stays null if RequestSigner.sign throws, and the URL then carries that null as text.
        String sign = null;
        try {
            sign = RequestSigner.sign(bodyBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed getLock endpoint under the gesture path.
        String url = "https://api.chat.example/app/apis/gesture/getLock?" + sign;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first, before the body is decoded.
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    // JSONObject.parseObject is the static fastjson parse reached through the
                    // JSONObject class, the same call as JSON.parseObject.
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    // A null parse result goes to onFailed with 400 before any field is read.
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    if (ApiUtils.isSuccessCode(jsonObject.getString("code"))) {
                        try {
                            Gson gson = new Gson();
                            // Gson binding is done only for a success code, inside its own try, so
                            // a shape mismatch or an exception from the caller's onSuccess yields
                            // 400.
                            BalanceLockStateResponse lockStateResponse = gson.fromJson(jsonObject.toString(), BalanceLockStateResponse.class);
                            if (callback != null) {
                                callback.onSuccess(lockStateResponse);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed("400", "数据异常");
                            }
                        }
                    } else {
                        if (callback != null) {
                            // Other codes pass the raw code and msg from the JSON.
                            callback.onFailed(jsonObject.getString("code"), jsonObject.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decryption and parse failures also report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    /**
     * 判断实名认证开关是否开启，true:开启；false:没开启
     */
    public static void isRealPersonRequired(final ApiUtils.ResultCallback<Boolean> callback) {
        // Same three stored credentials and the same query as getBalanceLockState, sent to a
        // different endpoint.
        String cxuserid = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = AppPrefs.getToken();

        // Any empty credential ends the call with -1 before the query is built.
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) ||TextUtils.isEmpty(cxuserid)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // cxuserid is the last pair and has no trailing '&'.
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("cx_username")
                .append("=")
                .append(URLEncoder.encode(cx_username))
                .append("&")
                .append("cx_usertoken")
                .append("=")
                .append(URLEncoder.encode(cx_usertoken))
                .append("&")
                .append("cxuserid")
                .append("=")
                .append(URLEncoder.encode(cxuserid));

        // Stays null if signing throws, and is joined into the URL as text.
        String sign = null;
        try {
            sign = RequestSigner.sign(bodyBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed is_require endpoint under the realperson path.
        String url = "https://api.chat.example/app/apis/realperson/is_require?" + sign;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    // A null parse result is reported as 400.
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    if (ApiUtils.isSuccessCode(jsonObject.getString("code"))) {
                        if (callback != null) {
                            // The flag is true only when resultData reads exactly "1". A
                            // resultData of "0", "true" or a missing field all give false, because
                            // TextUtils.equals compares the text exactly and null never equals
                            // "1".
                            callback.onSuccess(TextUtils.equals("1", jsonObject.getString("resultData")));
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(jsonObject.getString("code"), jsonObject.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Other local errors report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    /**
     * 解绑银行卡
     */
    public static void unbindBankCard(final String id, final String cardNo, final String cx_username, String cx_usertoken, final ApiUtils.ResultCallback<Void> callback) {
        // Every value except the version comes from the caller and is not checked; a null one
        // makes URLEncoder.encode throw NullPointerException before any request, and it reaches
        // the caller rather than the callback.
        String versionCode = UserApi.getAppVersion(BaseApplication.getAppContext());

        StringBuilder mBuilder = new StringBuilder();
        // Query order: cxuserid, cardno, current_version, cx_username, cx_usertoken; the card is
        // named by its number here.
        mBuilder.append("cxuserid")
                .append("=")
                .append(URLEncoder.encode(id))
                .append("&")
                .append("cardno")
                .append("=")
                .append(URLEncoder.encode(cardNo))
                .append("&")
                .append("current_version")
                .append("=")
                .append(URLEncoder.encode(versionCode))
                .append("&")
                .append("cx_username")
                .append("=")
                .append(URLEncoder.encode(cx_username))
                .append("&")
                .append("cx_usertoken")
                .append("=")
                .append(URLEncoder.encode(cx_usertoken));

        // Processed by RequestSigner.sign; stays null if that throws.
        String param = null;
        try {
            param = RequestSigner.sign(mBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed nobankauth endpoint under the pay path.
        String url = "https://api.chat.example/app/apis/pay/nobankauth?" + param;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();

                try {
                    response = ApiUtils.decryptResponse(response);

                    // A null parse result makes getString throw, which the catch reports as -1.
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    String resCode = jsonObject.getString("code");
                    String resMsg = jsonObject.getString("msg");
                    // Success passes null and shows a plain toast; failure passes code and msg and
                    // shows them in an error toast.
                    if (ApiUtils.isSuccessCode(resCode)) {
                        callback.onSuccess(null);
                        Logger.log("解绑成功");
                        ToastUtils.show("解绑成功");
                    } else {
                        callback.onFailed(resCode, resMsg);
                        Logger.log("解绑失败：" + resCode + "," + resMsg);
                        ToastUtils.showError("解绑失败：" + resCode + "," + resMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Local errors, including exceptions from the caller's own handler, end as -1.
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 创建支付密码
     */
    public static void setPayPassword(final String accid, final String password, final String cx_username, final String cx_usertoken, final ApiUtils.ResultCallback<Void> callback) {

        // An empty password is rejected before any other value is read.
        if (TextUtils.isEmpty(password)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        // Created before validation but filled only after every check passes.
        StringBuilder mBuilder = new StringBuilder();
        // The hash input is the password followed by AppPrefs.getSalt; the salt is not checked on
        // its own, only the resulting hash must be non-empty.
        String paypwd = Md5Util.md5Hex(password + AppPrefs.getSalt());
        // The server-side user id comes from AppPrefs; accid, cx_username and cx_usertoken come
        // from the caller.
        String id = AppPrefs.getUserId();
        String currentVesion = UserApi.getAppVersion(BaseApplication.getAppContext());

        // All six values must be non-empty before the query is built.
        if (TextUtils.isEmpty(accid) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) ||
                TextUtils.isEmpty(paypwd) || TextUtils.isEmpty(id) || TextUtils.isEmpty(currentVesion)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // sign covers id, accid and the salted hash; there is no sign2 in this call.
        Map<String,String> data = new HashMap<>();
        data.put("id",id);
        data.put("accid",accid);
        data.put("paypwd",paypwd);

        // Query order: accid, id, paypwd, sign, current_version, cx_username, cx_usertoken. Here
        // the hash itself is a pair, and sign is URL-encoded, unlike in the red packet sends.
        mBuilder.append("accid")
                .append("=")
                .append(URLEncoder.encode(accid))
                .append("&")
                .append("id")
                .append("=")
                .append(URLEncoder.encode(id))
                .append("&")
                .append("paypwd")
                .append("=")
                .append(URLEncoder.encode(paypwd))
                .append("&")
                .append("sign")
                .append("=")
                .append(URLEncoder.encode(SignUtils.sign(data)))
                .append("&")
                .append("current_version")
                .append("=")
                .append(URLEncoder.encode(currentVesion))
                .append("&")
                .append("cx_username")
                .append("=")
                .append(URLEncoder.encode(cx_username))
                .append("&")
                .append("cx_usertoken")
                .append("=")
                .append(URLEncoder.encode(cx_usertoken));

        // Stays null if RequestSigner.sign throws.
        String params = null;
        try {
            params = RequestSigner.sign(mBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed createPayPwd endpoint under the user path.
        String url = "https://api.chat.example/app/apis/user/createPayPwd?" + params;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();

                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    // A null parse result makes getString throw, which is caught below as -1.
                    String resCode = jsonObject.getString("code");
                    String resMsg = jsonObject.getString("msg");
                    // Success passes null and shows a success toast; failure passes code and msg
                    // and shows both in an error toast.
                    if (ApiUtils.isSuccessCode(resCode)) {
                        callback.onSuccess(null);
                        Logger.log("设置支付密码成功");
                        ToastUtils.showSuccess("支付密码设置成功");
                    } else {
                        callback.onFailed(resCode, resMsg);
                        Logger.log("设置支付密码失败：" + resCode + "," + resMsg);
                        ToastUtils.showError("支付密码设置失败：" + resCode + "," + resMsg);
                    }
                } catch (Exception e) {
                    // Any local error, including one from the caller's handler, becomes -1.
                    callback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 校验手势
     */
    public static void verifyGesture(final String gesture_code, final ApiUtils.ResultCallback<Void> callback) {
        // User id and token from AppPrefs, account from UserCache; no version is read or sent.
        String cxuserid = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = AppPrefs.getToken();

        // The gesture code is required along with the three credentials.
        if ((TextUtils.isEmpty(cx_username) ) || TextUtils.isEmpty(cxuserid) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(gesture_code)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // Query order: cx_username, cx_usertoken, cxuserid, gesture_code; the gesture code is
        // URL-encoded and ends the query.
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("cx_username")
                .append("=")
                .append(URLEncoder.encode(cx_username))
                .append("&")
                .append("cx_usertoken")
                .append("=")
                .append(URLEncoder.encode(cx_usertoken))
                .append("&")
                .append("cxuserid")
                .append("=")
                .append(URLEncoder.encode(cxuserid))
                .append("&")
                .append("gesture_code")
                .append("=")
                .append(URLEncoder.encode(gesture_code));

        // Stays null if RequestSigner.sign throws.
        String sign = null;
        try {
            sign = RequestSigner.sign(bodyBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed verify endpoint under the gesture path.
        String url = "https://api.chat.example/app/apis/gesture/verify?" + sign;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    // A null parse result is reported as 400.
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    // A success code carries no data; the inner try guards only the caller's
                    // onSuccess, turning an exception there into a 400 failure.
                    if (ApiUtils.isSuccessCode(jsonObject.getString("code"))) {
                        try {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed("400", "数据异常");
                            }
                        }
                    } else {
                        if (callback != null) {
                            // Other codes pass the raw code and msg.
                            callback.onFailed(jsonObject.getString("code"), jsonObject.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decryption and parse errors report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    /**
     * 申请提现到银行卡
     */
    public static void applyWithdrawByBank(final String password, final String money, final String bankCardNo, final ApiUtils.ResultCallback<Void> callback) {

        // An empty password gets its own message before anything else is read.
        if (TextUtils.isEmpty(password)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        // Hashed with AppPrefs.getSalt; the salt itself is not checked here, only the resulting
        // hash.
        String paypwd = Md5Util.md5Hex(password + AppPrefs.getSalt());

        // User id and token from AppPrefs, account from UserCache.
        String id = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = AppPrefs.getToken();

        // Millisecond time plus seven random digits, so repeated withdrawals send different
        // variate values and therefore different signatures.
        String variate = "" + System.currentTimeMillis() + randomDigits(6);

        String currentVesion = UserApi.getAppVersion(BaseApplication.getAppContext());

        // Hash, credentials, variate, money, card number and version must all be non-empty.
        if (TextUtils.isEmpty(paypwd) || TextUtils.isEmpty(id) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken)
                || TextUtils.isEmpty(variate) || TextUtils.isEmpty(money) || TextUtils.isEmpty(bankCardNo) || TextUtils.isEmpty(currentVesion)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // sign covers id, variate, bankcardno and money; "" + money leaves the string as it is.
        Map<String,String> data = new HashMap<>();
        data.put("id",id);
        data.put("variate",variate);
        data.put("bankcardno",bankCardNo);
        data.put("money", "" + money);

        StringBuilder bodyBuilder = new StringBuilder();
        // Query order: id, money, bankcardno, variate, sign, current_version, cx_username,
        // cx_usertoken, then sign2. sign is URL-encoded, and the trailing '&' after the token lets
        // sign2 follow.
        bodyBuilder.append("id")
                .append("=")
                .append(URLEncoder.encode(id))
                .append("&")
                .append("money")
                .append("=")
                .append(URLEncoder.encode(money))
                .append("&")
                .append("bankcardno")
                .append("=")
                .append(URLEncoder.encode(bankCardNo))
                .append("&")
                .append("variate")
                .append("=")
                .append(URLEncoder.encode(variate))
                .append("&")
                .append("sign")
                .append("=")
                .append(URLEncoder.encode(SignUtils.sign(data)))
                .append("&")
                .append("current_version")
                .append("=")
                .append(URLEncoder.encode(currentVesion))
                .append("&")
                .append("cx_username")
                .append("=")
                .append(URLEncoder.encode(cx_username))
                .append("&")
                .append("cx_usertoken")
                .append("=")
                .append(URLEncoder.encode(cx_usertoken))
                .append("&");

        // The second signature also covers the hashed pay password
        data.put("paypwd",paypwd);
        // sign2 is appended without URL encoding and ends the query.
        bodyBuilder.append("sign2")
                .append("=")
                .append(SignUtils.sign(data));

        // Stays null if RequestSigner.sign throws.
        String sign = null;
        try {
            sign = RequestSigner.sign(bodyBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed applyWithdrawByBank endpoint under the withdraw path.
        String url = "https://api.chat.example/app/apis/withdraw/applyWithdrawByBank?" + sign;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    // A null parse result is reported as 400.
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    // Success carries no data, so onSuccess receives null.
                    if (ApiUtils.isSuccessCode(jsonObject.getString("code"))) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(jsonObject.getString("code"), jsonObject.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decryption and parse errors, and exceptions from the caller's handler,
                    // report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    // ---- from WalletApi.3.java ----

    /**
     * 普通群组红包发送
     * 普通红包红包
     * @param money  金额
     * @param num    数量
     */
    @Deprecated
    static public void sendGroupRedPacket(String payPwd, String tid, String money, int num, final ApiUtils.ResultCallback<SendRedpacketResponse> callback) {
        // An empty password is rejected first, with its own message.
        if (TextUtils.isEmpty(payPwd)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        // Stays empty when the session salt is empty, so the check below rejects the call rather
        // than hashing without a salt.
        String paypwd_local = "";
        String salt = UserSession.getSalt();
        if (!TextUtils.isEmpty(salt)) {
            // The salt is appended after the password, never before it.
            paypwd_local = Md5Util.md5Hex(payPwd + salt);
        }

        // Id and token from UserSession, account from UserCache.
        String id = UserSession.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = UserSession.getToken();
        // Millisecond time followed by randomDigits(6), covered by both signatures.
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // num is an int and is not in this check, so any count, including 0, is signed and sent as
        // given.
        if (TextUtils.isEmpty(id) ||
                TextUtils.isEmpty(cx_username) ||
                TextUtils.isEmpty(cx_usertoken) ||
                TextUtils.isEmpty(variate) ||
                TextUtils.isEmpty(paypwd_local) ||
                TextUtils.isEmpty(tid) ||
                TextUtils.isEmpty(money) ||
                TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }


        // 组装sign1
        Map<String, String> signParams1 = new HashMap<>();
        // The first signature covers id, variate, tid, money and num, with num stored as its
        // decimal text: a count of 5 becomes "5".
        signParams1.put("id", id);
        signParams1.put("variate", variate);
        signParams1.put("tid", tid);
        signParams1.put("money", money);
        signParams1.put("num", "" + num);

        // 请求URL
        StringBuilder builder = new StringBuilder();
        // Query order: id, cx_username, cx_usertoken, current_version, variate, tid, money, num,
        // sign, sign2.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken)).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        builder.append("variate").append("=").append(URLEncoder.encode(variate)).append("&");
        builder.append("tid").append("=").append(URLEncoder.encode(tid)).append("&");
        builder.append("money").append("=").append(URLEncoder.encode(money + "")).append("&");
        // num + "" gives the same decimal text that was put into the map, so the signed and sent
        // values match.
        builder.append("num").append("=").append(URLEncoder.encode(num + "")).append("&");
        // sign is taken from the five entries and appended without URL encoding.
        builder.append("sign").append("=").append(SignUtils.sign(signParams1)).append("&");

        // 组装sign2
        signParams1.put("paypwd", paypwd_local);
        // paypwd has just been added, so sign2 covers the five entries plus the hash and ends the
        // query.
        builder.append("sign2").append("=").append(SignUtils.sign(signParams1));

        // This method uses RequestSigner.encrypt; if it throws, bodyString stays null and is still
        // joined into the URL.
        String bodyString = null;
        try {
            bodyString = RequestSigner.encrypt(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.jalrino.common.util.Logger.debug("bodyString:" + bodyString, new Object[0]);
        // One fixed groupsend endpoint with no sharding choice.
        String url = "https://api.chatapp.example/app/apis/redpackage/groupsend" + "?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    // Parsed with fastjson and written back so Gson binds SendRedpacketResponse
                    // from it; a null result throws at toString.
                    JSONObject responseJson = JSON.parseObject(response);
                    SendRedpacketResponse entity =
                            new Gson().fromJson(responseJson.toString(), SendRedpacketResponse.class);
                    // Success passes the whole response bean; other codes pass code and msg.
                    if(ApiUtils.isSuccessCode(entity.getCode())){
                        callback.onSuccess(entity);
                    }else{
                        callback.onFailed(entity.getCode(), entity.getMsg());
                    }
                } catch (Exception e) {
                    // Local failures use code 1000, as in sendNormalRedPacket.
                    callback.onFailed("1000", "本地操作异常");
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 群组|单聊红包红包
     * @param money  金额
     * @param note   留言
     * @param payPwd   支付密码
     */
    static public void sendRedPacket(boolean normalSend, String payPwd, String accid, String money, String note, final ApiUtils.ResultCallback<SendRedpacketResponse> callback) {

        // An empty password is rejected first.
        if (TextUtils.isEmpty(payPwd)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        // Empty when the session salt is empty, which makes the check below fail.
        String paypwd_local = "";
        String salt = UserSession.getSalt();
        if (!TextUtils.isEmpty(salt)) {
            paypwd_local = Md5Util.md5Hex(payPwd + salt);
        }

        // Id and token from UserSession, account from UserCache.
        String id = UserSession.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = UserSession.getToken();
        // Millisecond time followed by seven random digits.
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // note is not among these checks: an empty note is signed and sent as note=, while a null
        // one makes URLEncoder.encode throw NullPointerException when the query is built.
        if (TextUtils.isEmpty(paypwd_local) ||
                TextUtils.isEmpty(id) ||
                TextUtils.isEmpty(cx_username) ||
                TextUtils.isEmpty(cx_usertoken) ||
                TextUtils.isEmpty(variate) ||
                TextUtils.isEmpty(accid) ||
                TextUtils.isEmpty(money) ||
                TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // 组装sign1
        Map<String, String> signParams1 = new HashMap<>();
        // The first signature covers id, variate, accid, money and note.
        signParams1.put("id", id);
        signParams1.put("variate", variate);
        signParams1.put("accid", accid);
        signParams1.put("money", money);
        signParams1.put("note", note);

        // 请求URL
        StringBuilder builder = new StringBuilder();
        // Query order: id, cx_username, cx_usertoken, current_version, variate, accid, money,
        // note, sign, sign2.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken)).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        builder.append("variate").append("=").append(URLEncoder.encode(variate)).append("&");
        builder.append("accid").append("=").append(URLEncoder.encode(accid)).append("&");
        builder.append("money").append("=").append(URLEncoder.encode(money + "")).append("&");
        builder.append("note").append("=").append(URLEncoder.encode(note)).append("&");
        // sign is appended unencoded, before paypwd joins the map.
        builder.append("sign").append("=").append(SignUtils.sign(signParams1)).append("&");

        // 组装sign2
        signParams1.put("paypwd", paypwd_local);
        // sign2 covers the same five values plus the hash and ends the query.
        builder.append("sign2").append("=").append(SignUtils.sign(signParams1));

        String bodyString = null;
        try {
            // Processed with RequestSigner.encrypt; bodyString stays null if it throws.
            bodyString = RequestSigner.encrypt(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.jalrino.common.util.Logger.debug("bodyString:" + bodyString, new Object[0]);
        // normalSend true selects the normalsendNew_sharding endpoint, false the plain
        // normalsendNew one; the query is the same for both.
        String url = (normalSend ? "https://api.chatapp.example/app/apis/redpackage/normalsendNew_sharding" : "https://api.chatapp.example/app/apis/redpackage/normalsendNew") + "?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject responseJson = JSON.parseObject(response);
                    // Bound to SendRedpacketResponse before its code is checked.
                    SendRedpacketResponse entity =
                            new Gson().fromJson(responseJson.toString(), SendRedpacketResponse.class);
                    // Success passes the whole bean; other codes pass code and msg.
                    if(ApiUtils.isSuccessCode(entity.getCode())){
                        callback.onSuccess(entity);
                    }else{
                        callback.onFailed(entity.getCode(), entity.getMsg());
                    }
                } catch (Exception e) {
                    // Local failures are reported with code 1000.
                    callback.onFailed("1000", "本地操作异常");
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 支付密码校验
     * @param cid           账户id
     * @param payPwd        支付密码
     * @param cx_username   账户名
     * @param cx_usertoken  token
     * @param callback      结果回调
     */
    static public void checkPayPwd(String cid, String payPwd,  String cx_username, String cx_usertoken,
                                      final ApiUtils.ResultCallback<Void> callback) {
        // An empty password is rejected before the hash is made.
        if (TextUtils.isEmpty(payPwd)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "密码不能为空");
            }
            return;
        }
        // Filled only after validation passes.
        StringBuilder builder = new StringBuilder();

        // The salt is not checked on its own here; only the resulting hash must be non-empty.
        String paypwd = Md5Util.md5Hex(payPwd + UserSession.getSalt());
        // cid, the account name and the token come from the caller; the user id from UserSession.
        String cxuserid = UserSession.getUserId();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // All six values must be non-empty.
        if (TextUtils.isEmpty(cid) ||
                TextUtils.isEmpty(cx_username) ||
                TextUtils.isEmpty(cx_usertoken) ||
                TextUtils.isEmpty(paypwd) ||
                TextUtils.isEmpty(cxuserid) ||
                TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // 组装sign
        Map<String, String> signParams = new HashMap<>();
        // sign covers accid, id and the hash; there is no sign2, and the hash is also sent as the
        // paypwd pair.
        signParams.put("accid", cid);
        signParams.put("id", cxuserid);
        signParams.put("paypwd", paypwd);

        // 组装请求参数
        builder.append("accid").append("=").append(URLEncoder.encode(cid)).append("&");
        // Query order: accid, id, paypwd, sign, current_version, cx_username, cx_usertoken; sign
        // is URL-encoded.
        builder.append("id").append("=").append(URLEncoder.encode(cxuserid)).append("&");
        builder.append("paypwd").append("=").append(URLEncoder.encode(paypwd)).append("&");
        builder.append("sign").append("=").append(URLEncoder.encode(SignUtils.sign(signParams))).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));

        // Stays null if RequestSigner.encrypt throws.
        String bodyString = null;
        try {
            bodyString = RequestSigner.encrypt(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed checkPayPwd endpoint under the user path.
        String url = "https://api.chatapp.example/app/apis/user/checkPayPwd" + "?" + bodyString;

        com.jalrino.common.util.Logger.debug("url:" + url, new Object[0]);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject responseJson = JSON.parseObject(response);
                    // Bound to PayPwdVerifyBean, whose result data can carry a remaining count
                    // read below.
                    PayPwdVerifyBean entity =
                            new Gson().fromJson(responseJson.toString(), PayPwdVerifyBean.class);

                    // A success code passes null, since nothing but the verdict is returned.
                    if(ApiUtils.isSuccessCode(entity.getCode())){
                        callback.onSuccess(null);
                        com.jalrino.common.util.Logger.debug("支付密码正确", new Object[0]);
                    }else{
                        // When resultData is present the message slot carries the remaining count
                        // as text: a count of 2 gives onFailed(code, "2"), and the server's msg is
                        // not passed.
                        if (null != entity.getResultData()){
                            int resultCode = entity.getResultData().getRemainTimes();
                            callback.onFailed(entity.getCode(), resultCode + "");
                        }else {
                            // Without resultData the server's msg is passed instead.
                            callback.onFailed(entity.getCode(), entity.getMsg());
                        }

                        com.jalrino.common.util.Logger.debug("支付密码错误：" + entity.getCode() + "," + entity.getMsg(), new Object[0]);
                    }
                } catch (Exception e) {
                    // Decryption, parsing and handler exceptions report -1.
                    callback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 修改用户支付密码
     */
    static public void resetPayPwd(String cid,String smsId, String payPwd, String cx_username,
                                      String cx_usertoken, final ApiUtils.ResultCallback<Void> callback){
        // The salt is checked up front here, together with the other inputs, so a missing salt
        // ends the call with the generic parameter error.
        String salt = UserSession.getSalt();
        String cxuserid = UserSession.getUserId();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // cid, smsId, the password, account name, token, salt, user id and version must all be
        // non-empty.
        if (TextUtils.isEmpty(cid) ||
                TextUtils.isEmpty(smsId) ||
                TextUtils.isEmpty(payPwd) ||
                TextUtils.isEmpty(cx_username) ||
                TextUtils.isEmpty(cx_usertoken) ||
                TextUtils.isEmpty(salt) ||
                TextUtils.isEmpty(cxuserid) ||
                TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // Hash input is the password followed by the salt checked above.
        String paypwd = Md5Util.md5Hex(payPwd + salt);
        // An empty hash result is reported with its own message before the query is built.
        if (TextUtils.isEmpty(paypwd)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "密码错误");
            }
            return;
        }

        StringBuilder builder = new StringBuilder();

        // 组装sign
        Map<String, String> signParams = new HashMap<>();
        // sign covers accid, id, msgid and the hash.
        signParams.put("accid", cid);
        signParams.put("id", cxuserid);
        signParams.put("msgid", smsId);
        signParams.put("paypwd", paypwd);

        // 组装请求参数
        builder.append("accid").append("=").append(URLEncoder.encode(cid)).append("&");
        // Query order: accid, id, msgid, paypwd, sign, current_version, cx_username, cx_usertoken.
        builder.append("id").append("=").append(URLEncoder.encode(cxuserid)).append("&");
        // smsId + "" is the same text as smsId, which was checked non-empty above.
        builder.append("msgid").append("=").append(URLEncoder.encode(smsId + "")).append("&");
        builder.append("paypwd").append("=").append(URLEncoder.encode(paypwd)).append("&");
        // sign is URL-encoded; no sign2 is sent in this call.
        builder.append("sign").append("=").append(URLEncoder.encode(SignUtils.sign(signParams))).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));

        String bodyString = null;
        try {
            // Stays null if RequestSigner.encrypt throws.
            bodyString = RequestSigner.encrypt(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The forgetPayPwd endpoint receives this reset request.
        String url = "https://api.chatapp.example/app/apis/user/forgetPayPwd" + "?" + bodyString;

        com.jalrino.common.util.Logger.debug("url:" + url, new Object[0]);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    // A null parse result makes getString throw, which the catch reports as -1.
                    JSONObject entity = JSON.parseObject(response);
                    String resultCode = entity.getString("code");
                    String resultMsg = entity.getString("msg");

                    // Success passes null and shows a toast; failure passes code and msg and shows
                    // them in a toast through the common util ToastUtils.
                    if(ApiUtils.isSuccessCode(resultCode)){
                        callback.onSuccess(null);
                        com.jalrino.common.util.Logger.debug("支付密码设置正确", new Object[0]);
                        com.jalrino.common.util.ToastUtils.show("支付密码设置成功");
                    }else{
                        callback.onFailed(resultCode, resultMsg);
                        com.jalrino.common.util.Logger.debug("支付密码设置错误：" + resultCode + "," + resultMsg, new Object[0]);
                        com.jalrino.common.util.ToastUtils.show("支付密码设置失败：" + resultCode + "," + resultMsg);
                    }
                } catch (Exception e) {
                    // Local errors become -1.
                    callback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     *   解绑银行卡
     */
    public static void unbindBankCard(String bankcardId, final ApiUtils.ResultCallback<Void> callback){

        // Id and token from UserSession, account from UserCache; this overload names the card by
        // its id, not its number.
        String cxuserid = UserSession.getUserId();
        String cid = UserCache.getAccount();
        String cx_usertoken = UserSession.getToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // Account, token, user id, card id and version must be non-empty.
        if (TextUtils.isEmpty(cid) ||
                TextUtils.isEmpty(cx_usertoken) ||
                TextUtils.isEmpty(cxuserid) ||
                TextUtils.isEmpty(bankcardId) ||
                TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();

        // 组装请求参数
        builder.append("accid").append("=").append(URLEncoder.encode(cid)).append("&");
        // The account goes under both accid and cx_username; the order is accid, cx_username,
        // cx_usertoken, current_version, cxuserid, bankcardid.
        builder.append("cx_username").append("=").append(URLEncoder.encode(cid)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken)).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(cxuserid)).append("&");
        // bankcardid closes the query with no trailing '&'.
        builder.append("bankcardid").append("=").append(URLEncoder.encode(bankcardId));

        // Stays null if RequestSigner.encrypt throws.
        String bodyString = null;
        try {
            bodyString = RequestSigner.encrypt(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed untieBankCard endpoint under the bankcard path.
        String url = "https://api.chatapp.example/app/apis/bankcard/untieBankCard" + "?" + bodyString;

        com.jalrino.common.util.Logger.debug("url:" + url, new Object[0]);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject entity = JSON.parseObject(response);// 解析json数据
                    // A null parse result is reported as 400.
                    if (null == entity) {
                        if (null != callback){
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    // Success carries no data; the inner try turns an exception from the caller's
                    // onSuccess into 400.
                    if (ApiUtils.isSuccessCode(entity.getString("code"))) {
                        try {
                            if (null != callback) {
                                callback.onSuccess(null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != callback) {
                                callback.onFailed("400", "数据异常");
                            }
                        }
                    } else {
                        if (null != callback) {
                            // Other codes pass code and msg from the JSON.
                            callback.onFailed(entity.getString("code"), entity.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decryption and parse errors report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });

    }

    // ---- from WalletApi.4.java ----

    /**
     * 发群红包，sharding 为 true 时走分片接口
     */
    public static void sendGroupRedpacket(boolean sharding, String payPwd, String teamId, String money, int num,
                                          String note, ApiUtils.ResultCallback<SendRedpacketResponse> resultCallback) {
        // An empty password gets its own message first.
        if (TextUtils.isEmpty(payPwd)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        // 交易密码
        String salt = UserSession.getPayPwdSalt();
        // The salt here comes from UserSession.getPayPwdSalt, unlike the getSalt used by
        // sendGroupRedPacket; with no salt the hash stays empty and the check below rejects the
        // call.
        String paypwdMd5;
        if (!TextUtils.isEmpty(salt)) {
            paypwdMd5 = Md5Util.md5Hex(payPwd + salt);
        } else {
            paypwdMd5 = "";
        }
        // Token from UserSession.getUserToken, account from UserCache.
        String userId = UserSession.getUserId();
        String account = UserCache.getAccount();
        String cxUserToken = UserSession.getUserToken();
        // Millisecond time plus seven random digits, signed in both signatures.
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // note is required here, as are the group id, money and the hash; num is an int and is not
        // checked.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(account) || TextUtils.isEmpty(cxUserToken)
                || TextUtils.isEmpty(variate) || TextUtils.isEmpty(paypwdMd5) || TextUtils.isEmpty(teamId)
                || TextUtils.isEmpty(money) || TextUtils.isEmpty(version) || TextUtils.isEmpty(note)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "参数错误");
            }
            return;
        }

        // A Map<String, Object> passed to ParamSigner.sign rather than SignUtils; it covers id,
        // variate, tid, money, num and note.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", userId);
        parameters.put("variate", variate);
        parameters.put("tid", teamId);
        parameters.put("money", money);
        // num is stored as its decimal text, the same text sent in the query.
        parameters.put("num", "" + num);
        parameters.put("note", note);

        StringBuilder sb = new StringBuilder();
        // Each pair after the first brings its own leading '&'. Order: id, cx_username,
        // cx_usertoken, current_version, variate, tid, money, num, note, sign, sign2.
        sb.append("id").append("=").append(URLEncoder.encode(userId));
        sb.append("&").append("cx_username").append("=").append(URLEncoder.encode(account));
        sb.append("&").append("cx_usertoken").append("=").append(URLEncoder.encode(cxUserToken));
        sb.append("&").append("current_version").append("=").append(URLEncoder.encode(version));
        sb.append("&").append("variate").append("=").append(URLEncoder.encode(variate));
        sb.append("&").append("tid").append("=").append(URLEncoder.encode(teamId));
        sb.append("&").append("money").append("=").append(URLEncoder.encode("" + money));
        sb.append("&").append("num").append("=").append(URLEncoder.encode("" + num));
        sb.append("&").append("note").append("=").append(URLEncoder.encode(note));
        // sign is appended without URL encoding, before paypwd joins the map.
        sb.append("&").append("sign").append("=").append(ParamSigner.sign(parameters));
        // This '&' separates sign from sign2, which has no leading separator of its own.
        sb.append("&");
        // After this put sign2 covers the six values plus the hash.
        parameters.put("paypwd", paypwdMd5);
        sb.append("sign2").append("=").append(ParamSigner.sign(parameters));
        com.jalrino.common.log.Logger.debug("body:" + sb, new Object[0]);
        String bodyString = null;
        try {
            // Processed with RequestSigner.encrypt; bodyString stays null if it throws.
            bodyString = RequestSigner.encrypt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.jalrino.common.log.Logger.debug("bodyString:" + bodyString, new Object[0]);

        // sharding true selects the groupsendNew_sharding endpoint, false the plain groupsendNew
        // one.
        String url = (sharding ? "https://api.chatapp.example/app/apis/redpackage/groupsendNew_sharding"
                : "https://api.chatapp.example/app/apis/redpackage/groupsendNew") + "?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    // Decrypt and parse in one step, so a failure in either throws into the catch.
                    JSON json = JSON.parseObject(ApiUtils.decryptResponse(response));
                    SendRedpacketResponse sendResponse = new Gson().fromJson(json.toString(), SendRedpacketResponse.class);
                    // Success passes the whole bean; other codes pass code and msg.
                    if (ApiUtils.isSuccessCode(sendResponse.getCode())) {
                        resultCallback.onSuccess(sendResponse);
                    } else {
                        resultCallback.onFailed(sendResponse.getCode(), sendResponse.getMsg());
                    }
                } catch (Exception e) {
                    // Local failures report 1000, as in the other group send.
                    resultCallback.onFailed("1000", "本地操作异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取钱包新明细
     */
    public static void getWalletDetails(Context context, String page, ApiUtils.ResultCallback<WalletDetailsResponse> resultCallback) {
        // The network check comes first; offline, the caller gets 500 and the dialog is dismissed
        // only after that callback.
        if (!NetworkUtil.isNetAvailable(context)) {
            if (resultCallback != null) {
                resultCallback.onFailed("500",
                        "网络连接失败，请检查你的网络");
            }
            DialogMaker.dismissProgressDialog();
            return;
        }

        // accid and cx_username are both UserSession.getAccid; the token is
        // UserSession.getUserToken.
        String userId = UserSession.getUserId();
        String accid = UserSession.getAccid();
        String cxUserName = UserSession.getAccid();
        String cxUserToken = UserSession.getUserToken();
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // page is not in this check; a null page makes URLEncoder.encode throw
        // NullPointerException when the query is built.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(cxUserName) || TextUtils.isEmpty(cxUserToken)
                || TextUtils.isEmpty(version)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Query order: id, accid, page, cx_username, current_version, cx_usertoken, each pair
        // after the first led by '&'.
        sb.append("id").append("=").append(URLEncoder.encode(userId));
        sb.append("&").append("accid").append("=").append(URLEncoder.encode(accid));
        sb.append("&").append("page").append("=").append(URLEncoder.encode(page));
        sb.append("&").append("cx_username").append("=").append(URLEncoder.encode(cxUserName));
        sb.append("&").append("current_version").append("=").append(URLEncoder.encode(version));
        sb.append("&").append("cx_usertoken").append("=").append(URLEncoder.encode(cxUserToken));
        com.jalrino.common.log.Logger.debug("body:" + sb.toString(), new Object[0]);
        String bodyString = null;
        try {
            // Processed with RequestSigner.encrypt; bodyString stays null if it throws.
            bodyString = RequestSigner.encrypt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed newWalletDetail endpoint under the pay path.
        String url = "https://api.chatapp.example/app/apis/pay/newWalletDetail" + "?" + bodyString;
        com.jalrino.common.log.Logger.debug("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    JSON json = JSON.parseObject(ApiUtils.decryptResponse(response));
                    // Bound to WalletDetailsResponse before the code is read.
                    WalletDetailsResponse balanceResponse = new Gson().fromJson(json.toString(), WalletDetailsResponse.class);
                    String resultCode = balanceResponse.getCode();
                    String resultMessage = balanceResponse.getMsg();
                    // Success passes the whole details bean; other codes pass code and msg.
                    if (ApiUtils.isSuccessCode(resultCode)) {
                        resultCallback.onSuccess(balanceResponse);
                        com.jalrino.common.log.Logger.debug("接收成功", new Object[0]);
                    } else {
                        resultCallback.onFailed(resultCode, resultMessage);
                        com.jalrino.common.log.Logger.debug("接受失败：" + resultCode + "," + resultMessage, new Object[0]);
                    }
                } catch (Exception e) {
                    // Local errors report -1.
                    resultCallback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除钱包明细
     */
    public static void deleteWalletDetail(Context context, String id, String times,
                                          ApiUtils.ResultCallback<Void> resultCallback) {
        // A null context is rejected before the network check, which needs it.
        if (context == null) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "参数错误");
            }
            return;
        }
        // Offline, the caller gets 500 and the dialog is dismissed after that callback.
        if (!NetworkUtil.isNetAvailable(context)) {
            if (resultCallback != null) {
                resultCallback.onFailed("500",
                        "网络连接失败，请检查你的网络");
            }
            DialogMaker.dismissProgressDialog();
            return;
        }
        // accid and cx_username are both UserSession.getAccid; no version is read or sent.
        String cxUserId = UserSession.getUserId();
        String accid = UserSession.getAccid();
        String cxUserName = UserSession.getAccid();
        String cxUserToken = UserSession.getUserToken();
        // The entry id must be non-empty; times is optional.
        if (TextUtils.isEmpty(cxUserId) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(cxUserName)
                || TextUtils.isEmpty(cxUserToken) || TextUtils.isEmpty(id)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder sb = new StringBuilder();
        // The query starts cxuserid, accid, id, and the trailing '&' added after id lets the
        // optional createtime pair or cx_username follow directly.
        sb.append("cxuserid").append("=").append(URLEncoder.encode(cxUserId));
        sb.append("&").append("accid").append("=").append(URLEncoder.encode(accid));
        sb.append("&").append("id").append("=").append(URLEncoder.encode(id));
        sb.append("&");
        // createtime is added only when times is non-empty, with its own trailing '&'. With times
        // empty and id 5 the query runs ...&id=5&cx_username=...
        if (!TextUtils.isEmpty(times)) {
            sb.append("createtime").append("=").append(URLEncoder.encode(times)).append("&");
        }
        sb.append("cx_username").append("=").append(URLEncoder.encode(cxUserName));
        // cx_usertoken closes the query.
        sb.append("&").append("cx_usertoken").append("=").append(URLEncoder.encode(cxUserToken));
        com.jalrino.common.log.Logger.debug("body:" + sb.toString(), new Object[0]);
        String bodyString = null;
        try {
            // Stays null if RequestSigner.encrypt throws.
            bodyString = RequestSigner.encrypt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed deleteNewWalletDetail endpoint under the pay path.
        String url = "https://api.chatapp.example/app/apis/pay/deleteNewWalletDetail" + "?" + bodyString;
        com.jalrino.common.log.Logger.debug("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    // A null parse result makes getString throw, reported as -1.
                    JSONObject jsonObject = JSON.parseObject(ApiUtils.decryptResponse(response));
                    String resultCode = jsonObject.getString("code");
                    String resultMessage = jsonObject.getString("msg");
                    // Success passes null; other codes pass code and msg.
                    if (ApiUtils.isSuccessCode(resultCode)) {
                        resultCallback.onSuccess(null);
                        com.jalrino.common.log.Logger.debug("接收成功", new Object[0]);
                    } else {
                        resultCallback.onFailed(resultCode, resultMessage);
                        com.jalrino.common.log.Logger.debug("接受失败：" + resultCode + "," + resultMessage, new Object[0]);
                    }
                } catch (Exception e) {
                    // Local errors report -1.
                    resultCallback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 申请提现 同时提供余额交易密码
     */
    public static void applyWithdraw(String payPwd, String withdrawAmount, String withdrawType, ApiUtils.ResultCallback<Void> resultCallback) {
        // An empty password is rejected first.
        if (TextUtils.isEmpty(payPwd)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        // 交易密码
        String paypwdMd5 = Md5Util.md5Hex(payPwd + UserSession.getPayPwdSalt());
        // The variable accid holds UserSession.getUserId and is sent under id; the account comes
        // from UserCache.
        String accid = UserSession.getUserId();
        String cxUserName = UserCache.getAccount();
        String cxUserToken = UserSession.getUserToken();

        // Millisecond time plus seven random digits.
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // Hash, ids, token, variate, amount, type and version must all be non-empty.
        if (TextUtils.isEmpty(paypwdMd5) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(cxUserName)
                || TextUtils.isEmpty(cxUserToken) || TextUtils.isEmpty(variate) || TextUtils.isEmpty(withdrawAmount)
                || TextUtils.isEmpty(withdrawType) || TextUtils.isEmpty(version)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "参数错误");
            }
            return;
        }

        // ParamSigner map for sign: id, variate, type and money.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", accid);
        parameters.put("variate", variate);
        parameters.put("type", withdrawType);
        parameters.put("money", "" + withdrawAmount);

        StringBuilder sb = new StringBuilder();
        // Query order: id, money, type, variate, sign, current_version, cx_username, cx_usertoken,
        // sign2.
        sb.append("id").append("=").append(URLEncoder.encode(accid));
        sb.append("&").append("money").append("=").append(URLEncoder.encode(withdrawAmount));
        sb.append("&").append("type").append("=").append(URLEncoder.encode(withdrawType));
        sb.append("&").append("variate").append("=").append(URLEncoder.encode(variate));
        // sign is URL-encoded here, while sign2 below is not.
        sb.append("&").append("sign").append("=").append(URLEncoder.encode(ParamSigner.sign(parameters)));
        sb.append("&").append("current_version").append("=").append(URLEncoder.encode(version));
        sb.append("&").append("cx_username").append("=").append(URLEncoder.encode(cxUserName));
        sb.append("&").append("cx_usertoken").append("=").append(URLEncoder.encode(cxUserToken));
        // Separator between cx_usertoken and sign2.
        sb.append("&");
        // sign2 covers the four values plus the hash, which itself is never a query pair.
        parameters.put("paypwd", paypwdMd5);
        sb.append("sign2").append("=").append(ParamSigner.sign(parameters));
        com.jalrino.common.log.Logger.debug("body:" + sb.toString(), new Object[0]);
        String bodyString = null;
        try {
            // Stays null if RequestSigner.encrypt throws.
            bodyString = RequestSigner.encrypt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed applyWithdraw endpoint; unlike applyWithdrawByBank, no card number is in this
        // query.
        String url = "https://api.chatapp.example/app/apis/withdraw/applyWithdraw" + "?" + bodyString;
        com.jalrino.common.log.Logger.debug("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = JSON.parseObject(ApiUtils.decryptResponse(response));
                    // A null parse result is reported as 400.
                    if (jsonObject == null) {
                        if (resultCallback != null) {
                            resultCallback.onFailed("400", "数据异常");
                        }
                    } else {
                        // Success passes null; other codes pass code and msg.
                        if (ApiUtils.isSuccessCode(jsonObject.getString("code"))) {
                            if (resultCallback != null) {
                                resultCallback.onSuccess(null);
                            }
                        } else {
                            if (resultCallback != null) {
                                resultCallback.onFailed(jsonObject.getString("code")
                                        , jsonObject.getString("msg"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decryption and parse errors report 400.
                    resultCallback.onFailed("400", "数据异常");
                }
            }
        });
    }

    /**
     * 发送定向红包
     */
    @Deprecated
    public static void sendDirectionalRedpacket(String payPwd, String teamId, String toAccid, String money,
                                                ApiUtils.ResultCallback<SendRedpacketResponse> resultCallback) {
        // An empty password is rejected first.
        if (TextUtils.isEmpty(payPwd)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        // 交易密码
        String paypwdMd5 = Md5Util.md5Hex(payPwd + UserSession.getPayPwdSalt());
        // The hash above is salted with UserSession.getPayPwdSalt; the user id and token come from
        // UserSession, the account from UserCache.
        String userId = UserSession.getUserId();
        String account = UserCache.getAccount();
        String cxUserToken = UserSession.getUserToken();
        // Millisecond time plus seven random digits.
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // toAccid is not in this check; "" + toAccid turns a null into the text null in the map.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(account) || TextUtils.isEmpty(cxUserToken)
                || TextUtils.isEmpty(teamId) || TextUtils.isEmpty(paypwdMd5) || TextUtils.isEmpty(money)
                || TextUtils.isEmpty(teamId) || TextUtils.isEmpty(variate) || TextUtils.isEmpty(version)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "参数错误");
            }
            return;
        }

        // sign covers id, money, toaccid, tid and variate; no note is part of this call.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", userId);
        parameters.put("money", money);
        parameters.put("toaccid", "" + toAccid);
        parameters.put("tid", teamId);
        parameters.put("variate", variate);

        StringBuilder sb = new StringBuilder();
        // Query order: id, money, toaccid, tid, variate, cx_username, cx_usertoken,
        // current_version, sign, sign2.
        sb.append("id").append("=").append(URLEncoder.encode(userId));
        sb.append("&").append("money").append("=").append(URLEncoder.encode("" + money));
        // toaccid is appended as given, without URL encoding.
        sb.append("&").append("toaccid").append("=").append(toAccid);
        sb.append("&").append("tid").append("=").append(URLEncoder.encode(teamId));
        sb.append("&").append("variate").append("=").append(URLEncoder.encode(variate));
        sb.append("&").append("cx_username").append("=").append(URLEncoder.encode(account));
        sb.append("&").append("cx_usertoken").append("=").append(URLEncoder.encode(cxUserToken));
        sb.append("&").append("current_version").append("=").append(URLEncoder.encode(version));
        // sign is unencoded and taken before paypwd joins the map.
        sb.append("&").append("sign").append("=").append(ParamSigner.sign(parameters));
        sb.append("&");
        // sign2 then covers the five values plus the hash.
        parameters.put("paypwd", paypwdMd5);
        sb.append("sign2").append("=").append(ParamSigner.sign(parameters));
        com.jalrino.common.log.Logger.debug("body:" + sb, new Object[0]);
        String bodyString = null;
        try {
            // Stays null if RequestSigner.encrypt throws.
            bodyString = RequestSigner.encrypt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.jalrino.common.log.Logger.debug("bodyString:" + bodyString, new Object[0]);

        // One fixed directionalsend endpoint with no sharding choice.
        String url = "https://api.chatapp.example/app/apis/redpackage/directionalsend" + "?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    JSON json = JSON.parseObject(ApiUtils.decryptResponse(response));
                    SendRedpacketResponse sendResponse = new Gson().fromJson(json.toString(), SendRedpacketResponse.class);
                    // Success passes the whole bean; other codes pass code and msg.
                    if (ApiUtils.isSuccessCode(sendResponse.getCode())) {
                        resultCallback.onSuccess(sendResponse);
                    } else {
                        resultCallback.onFailed(sendResponse.getCode(), sendResponse.getMsg());
                    }
                } catch (Exception e) {
                    // Local exceptions report empty code and message.
                    resultCallback.onFailed("", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 创建消费订单，成功时回调 resultData 中的 token
     */
    public static void createConsumeOrder(String payPrderNo, String orderBody
            , ApiUtils.ResultCallback<String> resultCallback) {
        // The user id is read here; variate is millisecond time plus seven random digits.
        String accid = UserSession.getUserId();
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        // Only the user id, variate and order number are checked; orderBody is optional.
        if (TextUtils.isEmpty(accid) || TextUtils.isEmpty(variate) || TextUtils.isEmpty(payPrderNo)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "参数错误");
            }
            return;
        }

        // Starts from the builder that FriendsCircleApi.buildCommonParams returns, and every pair
        // added here is joined onto it with a leading '&'.
        StringBuilder sb = FriendsCircleApi.INSTANCE.buildCommonParams();
        sb.append("&").append("id").append("=").append(URLEncoder.encode(accid));
        sb.append("&").append("variate").append("=").append(URLEncoder.encode(variate));
        // The order number travels under payorder_no.
        sb.append("&").append("payorder_no").append("=").append(URLEncoder.encode(payPrderNo));
        // order_body is added only when orderBody is non-empty; it comes last either way.
        if (!TextUtils.isEmpty(orderBody)) {
            sb.append("&").append("order_body").append("=").append(URLEncoder.encode(orderBody));
        }

        com.jalrino.common.log.Logger.debug("body:" + sb.toString(), new Object[0]);
        String bodyString = null;
        try {
            // Processed with RequestSigner.encrypt; bodyString stays null if it throws.
            bodyString = RequestSigner.encrypt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed consume create endpoint under the sxywallet path.
        String url = "https://api.chatapp.example/app/apis/sxywallet/consume/create" + "?" + bodyString;
        com.jalrino.common.log.Logger.debug("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = JSON.parseObject(ApiUtils.decryptResponse(response));
                    // A null parse result is reported as 400.
                    if (jsonObject == null) {
                        if (resultCallback != null) {
                            resultCallback.onFailed("400", "数据异常");
                        }
                    } else {
                        if (ApiUtils.isSuccessCode(jsonObject.getString("code"))) {
                            try {
                                if (resultCallback != null) {
                                    // resultData is read as an object; when getJSONObject gives
                                    // null the token stays the empty string, so onSuccess gets ""
                                    // rather than null.
                                    JSONObject data = jsonObject.getJSONObject("resultData");
                                    String token = "";
                                    if (data != null) {
                                        // If resultData exists but has no token field, getString
                                        // gives null and onSuccess receives null.
                                        token = data.getString("token");
                                    }
                                    resultCallback.onSuccess(token);
                                }
                            } catch (Exception e) {
                                // An exception here, including one from the caller's onSuccess,
                                // becomes 400.
                                e.printStackTrace();
                                if (resultCallback != null) {
                                    resultCallback.onFailed("400", "数据异常");
                                }
                            }
                        } else {
                            if (resultCallback != null) {
                                // Other codes pass code and msg.
                                resultCallback.onFailed(jsonObject.getString("code"), jsonObject.getString("msg"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decryption and parse errors report 400.
                    resultCallback.onFailed("400", "数据异常");
                }
            }
        });
    }

    // ---- from WalletApi.5.java ----

    // =========================================== 银行卡充值 =========================================
    public static void bankCardRecharge(final Context context, String money, String bankCardNo,
                                        final ApiUtils.ResultCallback<BankPayResponse> callback) {

        // Offline, the dialog is dismissed before the 500 failure is reported.
        if (!NetworkUtil.isNetAvailable(context)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            return;
        }
        // User id from AppPrefs, account from UserCache, token from UserSession.getUserToken.
        String userId = AppPrefs.getUserId();//网络认证ID
        String username = UserCache.getAccount();//网络认证username
        String accessToken = UserSession.getUserToken();//网络认证accessToken
        // Millisecond time plus seven random digits.
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());//网络认证版本

        // All seven values must be non-empty.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(username) ||
                TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(variate) ||
                TextUtils.isEmpty(money) || TextUtils.isEmpty(bankCardNo) ||
                TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder body = new StringBuilder();
        // 用户id
        String key = "cxuserid";
        // cxuserid is URL-encoded, but cx_username and cx_usertoken below are appended as given.
        body.append(key).append("=").append(URLEncoder.encode(userId));
        body.append("&");

        key = "cx_username";
        // Appended without URL encoding.
        body.append(key).append("=").append(username);
        body.append("&");

        key = "cx_usertoken";
        body.append(key).append("=").append(accessToken);
        body.append("&");

        key = "current_version";
        // From here on the values are URL-encoded again.
        body.append(key).append("=").append(URLEncoder.encode(current_version));
        body.append("&");

        key = "money";
        body.append(key).append("=").append(URLEncoder.encode(money));
        body.append("&");

        key = "bankcardno";
        body.append(key).append("=").append(URLEncoder.encode(bankCardNo));
        body.append("&");

        key = "busitype";
        // busitype and phonetype are fixed values on every recharge; preorderBankPay sends
        // busitype 2 instead of 1.
        body.append(key).append("=").append(URLEncoder.encode("1"));
        body.append("&");

        key = "phonetype";
        body.append(key).append("=").append(URLEncoder.encode("1"));
        body.append("&");

        key = "variate";
        body.append(key).append("=").append(URLEncoder.encode(variate));
        body.append("&");

        key = "expiretime";
        // expiretime is a fixed value and ends the query with no trailing '&'.
        body.append(key).append("=").append(URLEncoder.encode("30"));

        String bodyString = null;
        try {
            // This method uses RequestSigner.sign; bodyString stays null if it throws.
            bodyString = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.jalrino.common.util.Logger.debug("bodyString:" + bodyString, new Object[0]);
        // Fixed bankBingPayorRecharge endpoint under the bankPay path.
        String url = "https://api.talkapp.example/im/apis/pay/bankPay/bankBingPayorRecharge?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    // This reply is decoded by MinaApi.decodeResponse and judged by
                    // MinaApi.isSuccessCode, not the ApiUtils pair.
                    String res = MinaApi.decodeResponse(response);
                    JSON myJson = JSON.parseObject(res);
                    Gson gson = new Gson();
                    com.jalrino.common.util.Logger.debug("myJson:" + myJson, new Object[0]);
                    // Bound to BankPayResponse before the code is read.
                    BankPayResponse rsp = gson.fromJson(myJson.toString(), BankPayResponse.class);
                    // Success passes the whole BankPayResponse; other codes pass code and msg.
                    if (MinaApi.isSuccessCode(rsp.getCode())) {
                        callback.onSuccess(rsp);
                    } else {
                        callback.onFailed(rsp.getCode(), rsp.getMsg());
                    }
                } catch (Exception e) {
                    // Local exceptions report empty code and message.
                    callback.onFailed("", "");
                    e.printStackTrace();
                }
            }
        });
    }

    // ======================================== 请求服务器时间 ====================================
    public static void fetchServiceTime(final ApiUtils.ResultCallback<ServiceTimeBean> callback) {
        // The account and token are the only credentials; no user id is read.
        String arrid = UserCache.getAccount();
        String accessToken = UserSession.getUserToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // Account, token and version must be non-empty.
        if (TextUtils.isEmpty(arrid) || TextUtils.isEmpty(accessToken)
                || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder body = new StringBuilder();
        // 用户id
        String key = "accid";
        // The account is sent twice, under accid and under cx_username.
        body.append(key).append("=").append(URLEncoder.encode(arrid));
        body.append("&");

        // 客户端版本号
        key = "current_version";
        body.append(key).append("=").append(URLEncoder.encode(current_version));
        body.append("&");

        key = "cx_username";
        body.append(key).append("=").append(URLEncoder.encode(arrid));
        body.append("&");

        key = "cx_usertoken";
        // cx_usertoken ends the query.
        body.append(key).append("=").append(URLEncoder.encode(accessToken));

        String bodyString = null;
        try {
            // Stays null if RequestSigner.sign throws.
            bodyString = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed getSystemTime endpoint under the withdraw path.
        String url = "https://api.talkapp.example/im/apis/withdraw/getSystemTime?" + bodyString;
        com.jalrino.common.util.Logger.debug("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    String res = MinaApi.decodeResponse(response);
                    JSONObject jsonObject = JSON.parseObject(res);
                    // A null parse result is reported as 400.
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    String respCode = jsonObject.getString("code");
                    // MinaApi.isSuccessCode decides; Gson binds ServiceTimeBean only on success,
                    // inside its own try.
                    if (MinaApi.isSuccessCode(respCode)) {
                        try {
                            ServiceTimeBean bean = new Gson().fromJson(jsonObject.toString(),
                                    ServiceTimeBean.class);
                            if (callback != null) {
                                callback.onSuccess(bean);
                            }
                        } catch (Exception e) {
                            // A binding error or an exception from onSuccess becomes 400.
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed("400", "数据异常");
                            }
                        }
                    } else {
                        if (callback != null) {
                            // Other codes pass code and msg.
                            callback.onFailed(jsonObject.getString("code"),
                                    jsonObject.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decoding and parse errors report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    // ======================================== 请求银行卡验证码 ====================================
    public static void sendBankSmsCode(String outOrderId,
                                       final ApiUtils.ResultCallback<SMSVerifyResponse> callback) {

        // Same credential sources as bankCardRecharge: AppPrefs for the id, UserCache for the
        // account, UserSession for the token.
        String userId = AppPrefs.getUserId();//网络认证ID
        String username = UserCache.getAccount();//网络认证username
        String accessToken = UserSession.getUserToken();//网络认证accessToken
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());//网络认证版本

        // The order id must be non-empty along with the credentials and version.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(username) ||
                TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(variate) ||
                TextUtils.isEmpty(outOrderId) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder body = new StringBuilder();
        // 用户id
        String key = "cxuserid";
        // cxuserid is encoded; cx_username and cx_usertoken are appended as given.
        body.append(key).append("=").append(URLEncoder.encode(userId));
        body.append("&");

        key = "cx_username";
        body.append(key).append("=").append(username);
        body.append("&");

        key = "cx_usertoken";
        body.append(key).append("=").append(accessToken);
        body.append("&");

        key = "current_version";
        body.append(key).append("=").append(URLEncoder.encode(current_version));
        body.append("&");

        key = "outorderid";
        // outorderid closes the query.
        body.append(key).append("=").append(URLEncoder.encode(outOrderId));

        String bodyString = null;
        try {
            // Stays null if RequestSigner.sign throws.
            bodyString = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.jalrino.common.util.Logger.debug("bodyString:" + bodyString, new Object[0]);
        // Fixed unionMerSendSms endpoint under the bankPay path.
        String url = "https://api.talkapp.example/im/apis/pay/bankPay/unionMerSendSms?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    String res = MinaApi.decodeResponse(response);
                    JSON myJson = JSON.parseObject(res);
                    // Bound to SMSVerifyResponse and judged by MinaApi.isSuccessCode.
                    SMSVerifyResponse rsp = new Gson().fromJson(myJson.toString(), SMSVerifyResponse.class);
                    if (MinaApi.isSuccessCode(rsp.getCode())) {
                        // Success passes the whole bean.
                        callback.onSuccess(rsp);
                    } else {
                        callback.onFailed(rsp.getCode(), rsp.getMsg());
                    }
                } catch (Exception e) {
                    // Local exceptions report empty code and message.
                    callback.onFailed("", "");
                    e.printStackTrace();
                }
            }
        });
    }

    // ======================================== 解绑微信/支付宝 ====================================
    public static void unbindWxOrAli(String type, final ApiUtils.ResultCallback<Void> callback) {
        // User id from AppPrefs, account from UserCache, token from UserSession.getUserToken.
        String userId = AppPrefs.getUserId();
        String arrid = UserCache.getAccount();
        String accessToken = UserSession.getUserToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // type must be non-empty together with the credentials and version.
        if (TextUtils.isEmpty(arrid) || TextUtils.isEmpty(accessToken)
                || TextUtils.isEmpty(userId) || TextUtils.isEmpty(current_version)
                || TextUtils.isEmpty(type)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder body = new StringBuilder();

        // 类型
        String key = "type";
        // Query order: type, cx_username, cx_usertoken, id; type is passed exactly as the caller
        // gives it.
        body.append(key).append("=").append(URLEncoder.encode(type));
        body.append("&");

        key = "cx_username";
        body.append(key).append("=").append(URLEncoder.encode(arrid));
        body.append("&");

        key = "cx_usertoken";
        body.append(key).append("=").append(URLEncoder.encode(accessToken));
        body.append("&");

        // 用户id
        key = "id";
        // The user id closes the query.
        body.append(key).append("=").append(URLEncoder.encode(userId));

        String bodyString = null;
        try {
            // Stays null if RequestSigner.sign throws.
            bodyString = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed untyingWxOrAli endpoint.
        String url = "https://api.talkapp.example/im/apis/untyingWxOrAli?" + bodyString;
        com.jalrino.common.util.Logger.debug("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    String res = MinaApi.decodeResponse(response);
                    JSONObject jsonObject = JSON.parseObject(res);
                    // A null parse result is reported as 400.
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    String respCode = jsonObject.getString("code");
                    // Success carries no data; the inner try turns an exception from onSuccess
                    // into 400.
                    if (MinaApi.isSuccessCode(respCode)) {
                        try {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed("400", "数据异常");
                            }
                        }
                    } else {
                        if (callback != null) {
                            // Other codes pass code and msg.
                            callback.onFailed(jsonObject.getString("code"),
                                    jsonObject.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decoding and parse errors report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    // ======================================== 判断是否绑定指纹支付 ====================================
    public static void checkFingerpayBinding(final ApiUtils.ResultCallback<Boolean> callback) {
        // User id from AppPrefs, account from UserSession.getAccid, token from
        // UserSession.getUserToken.
        String userId = AppPrefs.getUserId();
        String arrid = UserSession.getAccid();
        String accessToken = UserSession.getUserToken();
        // The device id is taken from SoterCore's app-wide key model; a null model fails the check
        // below, so getCpu_id is only called on a real object.
        SoterPubKeyModel deviceInfo = SoterCore.getAppGlobalSecureKeyModel();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(arrid)
                || TextUtils.isEmpty(accessToken) || deviceInfo == null) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder body = new StringBuilder();

        // 用户id
        String key = "id";
        // Query order: id, cpu_id, cx_username, cx_usertoken; no version is sent.
        body.append(key).append("=").append(URLEncoder.encode(userId));
        body.append("&");

        // 设备id
        key = "cpu_id";
        // cpu_id is URL-encoded, so a null value from getCpu_id would make the encoder throw here.
        body.append(key).append("=").append(URLEncoder.encode(deviceInfo.getCpu_id()));
        body.append("&");

        key = "cx_username";
        body.append(key).append("=").append(URLEncoder.encode(arrid));
        body.append("&");

        key = "cx_usertoken";
        body.append(key).append("=").append(URLEncoder.encode(accessToken));

        String bodyString = null;
        try {
            // Stays null if RequestSigner.sign throws.
            bodyString = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed isbinding endpoint under the fingerpay android path.
        String url = "https://api.talkapp.example/im/apis/fingerpay/android/isbinding?" + bodyString;
        com.jalrino.common.util.Logger.debug("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    String res = MinaApi.decodeResponse(response);
                    JSONObject jsonObject = JSON.parseObject(res);
                    // Defaults used when the parse result is null: empty code and message and
                    // false, so MinaApi.isSuccessCode then judges the empty code.
                    String respCode = "";
                    String msg = "";
                    Boolean resultData = false;
                    if (jsonObject != null) {
                        respCode = jsonObject.getString("code");
                    }
                    if (jsonObject != null) {
                        msg = jsonObject.getString("msg");
                    }
                    if (jsonObject != null) {
                        // getBooleanValue reads resultData as a primitive boolean, which becomes
                        // the answer passed on.
                        resultData = jsonObject.getBooleanValue("resultData");
                    }
                    if (MinaApi.isSuccessCode(respCode)) {
                        // Success passes only the boolean, not the whole reply.
                        callback.onSuccess(resultData);
                        com.jalrino.common.util.Logger.debug("接收成功", new Object[0]);
                    } else {
                        callback.onFailed(respCode, msg);
                        com.jalrino.common.util.Logger.debug("接收失败：" + respCode + "," + msg, new Object[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decoding errors and handler exceptions report -1.
                    callback.onFailed("-1", "数据异常！");
                }
            }

        });
    }

    // =========================================== 银联充值确认 =========================================
    public static void confirmBankPay(String outOrderId, String verifyCode, boolean isConsume,
                                      final ApiUtils.ResultCallback<BankPayResponse> callback) {

        // Same credential sources as bankCardRecharge.
        String userId = AppPrefs.getUserId();//网络认证ID
        String username = UserCache.getAccount();//网络认证username
        String accessToken = UserSession.getUserToken();//网络认证accessToken
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());//网络认证版本

        // Order id and verification code must be non-empty along with the credentials.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(username) ||
                TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(variate) ||
                TextUtils.isEmpty(outOrderId) || TextUtils.isEmpty(verifyCode) ||
                TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder body = new StringBuilder();
        // 用户id
        String key = "cxuserid";
        // cxuserid is encoded; cx_username and cx_usertoken are appended as given.
        body.append(key).append("=").append(URLEncoder.encode(userId));
        body.append("&");

        key = "cx_username";
        body.append(key).append("=").append(username);
        body.append("&");

        key = "cx_usertoken";
        body.append(key).append("=").append(accessToken);
        body.append("&");

        key = "current_version";
        body.append(key).append("=").append(URLEncoder.encode(current_version));
        body.append("&");

        key = "outorderid";
        body.append(key).append("=").append(URLEncoder.encode(outOrderId));
        body.append("&");

        key = "verifycode";
        // verifycode is appended as given, without URL encoding, and ends the query.
        body.append(key).append("=").append(verifyCode);

        String bodyString = null;
        try {
            // Stays null if RequestSigner.sign throws.
            bodyString = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.jalrino.common.util.Logger.debug("bodyString:" + bodyString, new Object[0]);
        String confirmUrl;
        // isConsume true selects the consume confirmorder endpoint, false the unionMerConfirmPay
        // one; the query is the same.
        if (isConsume) {
            confirmUrl = "https://api.talkapp.example/im/apis/consume/pay/bankPay/confirmorder";
        } else {
            confirmUrl = "https://api.talkapp.example/im/apis/pay/bankPay/unionMerConfirmPay";
        }
        String url = confirmUrl + "?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    String res = MinaApi.decodeResponse(response);
                    // Read straight from the JSONObject; a null result makes getString throw,
                    // reported as -1.
                    JSONObject myJson = JSON.parseObject(res);
                    String respCode = myJson.getString("code");
                    String respMsg = myJson.getString("msg");
                    if (MinaApi.isSuccessCode(respCode)) {
                        // Success passes null even though the callback is typed for
                        // BankPayResponse.
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(respCode, respMsg);
                    }
                } catch (Exception e) {
                    // Local errors report -1.
                    callback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    // ======================================== 修改支付密码 =============================================
    public static void modifyPayPassword(String id, String oldPwd, String newPwd, String cx_username, String cx_usertoken, final ApiUtils.ResultCallback<Void> callback) {
        // The salt comes from UserSession.getPayPwdSalt and is checked first, so a missing salt
        // ends the call before the passwords are looked at.
        String salt = UserSession.getPayPwdSalt();
        if (TextUtils.isEmpty(salt)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // Either password empty gives its own message.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "密码不可为空");
            }
            return;
        }

        // Both passwords are hashed with the same salt: old 1111 and new 2222 with salt ab become
        // the hashes of 1111ab and 2222ab.
        String old_paypwd = Md5Util.md5Hex(oldPwd + salt);
        String new_paypwd = Md5Util.md5Hex(newPwd + salt);

        //服务端的ID
        String mineId = AppPrefs.getUserId();

        //当前的版本号
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // id, account name and token come from the caller; mineId is the stored user id.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(old_paypwd) || TextUtils.isEmpty(new_paypwd) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(mineId)
                || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // 设置接口参数, 计算签名
        Map<String, String> parameterMap = new HashMap<String, String>();
        // sign covers accid, id, old_paypwd and new_paypwd; no sign2 is sent.
        parameterMap.put("accid", id);
        parameterMap.put("id", mineId);
        parameterMap.put("old_paypwd", old_paypwd);
        parameterMap.put("new_paypwd", new_paypwd);

        StringBuilder query = new StringBuilder();
        // 用户的accid
        String key = "accid";
        // Query order: accid, id, old_paypwd, new_paypwd, sign, current_version, cx_username,
        // cx_usertoken.
        query.append(key).append("=").append(URLEncoder.encode(id));
        query.append("&");
        // 服务端返回的ID
        key = "id";
        query.append(key).append("=").append(URLEncoder.encode(mineId));
        query.append("&");
        // 密码
        key = "old_paypwd";
        query.append(key).append("=").append(URLEncoder.encode(old_paypwd));
        query.append("&");

        key = "new_paypwd";
        query.append(key).append("=").append(URLEncoder.encode(new_paypwd));
        query.append("&");

        // 参数校验码
        key = "sign";
        // sign is URL-encoded here.
        query.append(key).append("=").append(URLEncoder.encode(SignUtils.sign(parameterMap)));
        query.append("&");

        // 客户端版本号
        key = "current_version";
        query.append(key).append("=").append(URLEncoder.encode(current_version));
        query.append("&");

        key = "cx_username";
        query.append(key).append("=").append(URLEncoder.encode(cx_username));
        query.append("&");

        key = "cx_usertoken";
        query.append(key).append("=").append(URLEncoder.encode(cx_usertoken));

        String bodyString = null;
        try {
            // Stays null if RequestSigner.sign throws.
            bodyString = RequestSigner.sign(query.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed modifyPayPwd endpoint under the user path.
        String url = "https://api.talkapp.example/im/apis/user/modifyPayPwd?" + bodyString;

        com.jalrino.common.util.Logger.debug("url:" + url, new Object[0]);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    String res = MinaApi.decodeResponse(response);
                    // A null parse result makes getString throw, reported as -1.
                    JSONObject myJson = JSON.parseObject(res);
                    String respCode = myJson.getString("code");
                    String respMsg = myJson.getString("msg");
                    // Success passes null and shows a toast; failure passes code and msg.
                    if (MinaApi.isSuccessCode(respCode)) {
                        callback.onSuccess(null);
                        com.jalrino.common.util.ToastUtils.show("修改支付密码成功");
                        com.jalrino.common.util.Logger.debug("修改支付密码成功", new Object[0]);
                    } else {
                        callback.onFailed(respCode, respMsg);
                        // The toast joins code and msg with no separator: code 500 and msg X show
                        // as ...500X, while the log line puts a comma between them.
                        com.jalrino.common.util.ToastUtils.show("修改支付密码错误：" + respCode + respMsg);
                        com.jalrino.common.util.Logger.debug("修改支付密码错误：" + respCode + "," + respMsg, new Object[0]);
                    }
                } catch (Exception e) {
                    // Local errors report -1.
                    callback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }

        });
    }

    // ---- from WalletApi.6.java ----

    private static String stripQuery(String url) {
        // Keeps everything before the first '?', or the whole url when there is none: a?b=1 gives
        // a. The log calls below use it so the processed query stays out of the log.
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    //================================手势密码===============================

    //设置支付密码
    public static void setGestureCode(final String type, final String phone, final String msgid, final String gestureCode, final String newGestureCode, final ApiUtils.ResultCallback<Void> callback) {
        // User id and token from AppPrefs, account from UserCache; no version is sent.
        final String cxuserid = AppPrefs.getUserId();
        final String cx_username = UserCache.getAccount();
        final String cx_usertoken = AppPrefs.getToken();

        // type and the new gesture code are required; the old code, phone and msgid are optional.
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(cxuserid)
                || TextUtils.isEmpty(type) || TextUtils.isEmpty(newGestureCode))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // 拼接并签名请求参数
        StringBuilder content = new StringBuilder();
        // Base pairs cx_username, cx_usertoken, cxuserid, then type and new_gesture_code; each
        // optional pair below brings its own leading '&'.
        content.append("cx_username");
        content.append("=");
        content.append(URLEncoder.encode(cx_username));
        content.append("&");
        content.append("cx_usertoken");
        content.append("=");
        content.append(URLEncoder.encode(cx_usertoken));
        content.append("&");
        content.append("cxuserid");
        content.append("=");
        content.append(URLEncoder.encode(cxuserid));

        content.append("&");
        content.append("type");
        content.append("=");
        content.append(URLEncoder.encode(type));
        content.append("&");
        content.append("new_gesture_code");
        content.append("=");
        content.append(URLEncoder.encode(newGestureCode));
        // old_gesture_code is sent only when gestureCode is non-empty.
        if (!TextUtils.isEmpty(gestureCode)) {
            content.append("&");
            content.append("old_gesture_code");
            content.append("=");
            content.append(URLEncoder.encode(gestureCode));
        }
        // phone and msgid follow the same rule: each is added only when non-empty, in that order.
        if (!TextUtils.isEmpty(phone)) {
            content.append("&");
            content.append("phone");
            content.append("=");
            content.append(URLEncoder.encode(phone));
        }
        if (!TextUtils.isEmpty(msgid)) {
            content.append("&");
            content.append("msgid");
            content.append("=");
            content.append(URLEncoder.encode(msgid));
        }

        String signResult = null;
        try {
            // Stays null if RequestSigner.sign throws.
            signResult = RequestSigner.sign(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed setCode endpoint under the gesture path.
        final String setGestureUrl = "https://api.talk.example/app/apis/gesture/setCode?" + signResult;

        // stripQuery keeps the processed query out of this log line.
        LogUtil.debug("url:" + stripQuery(setGestureUrl), new Object[0]);
        NimHttpClient.getInstance().execute(setGestureUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = JSON.parseObject(MinaApi.decodeResponse(response));
                    // A null parse result is reported as 400.
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    String errorCode = jsonObject.getString("code");
                    // MinaApi.isSuccess decides here, not isSuccessCode.
                    if (MinaApi.isSuccess(errorCode)) {
                        try {
                            // Success carries no data; an exception from onSuccess becomes 400.
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed("400", "数据异常");
                            }
                        }
                    } else {
                        if (callback != null) {
                            // Other codes pass code and msg.
                            callback.onFailed(jsonObject.getString("code"), jsonObject.getString("msg"));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Decoding and parse errors report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    //获取微信access_token
    public static void getWxAccessToken(final String code, final ApiUtils.ResultCallback<WxTokenBean> callback) {

        // Goes straight to the WeChat OAuth access_token endpoint with the app credentials from
        // AppConstants and the caller's code; there is no local check and no RequestSigner step.
        final String getGestureUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+ AppConstants.WX_APP_ID+"&secret="+AppConstants.WX_APP_SECRET+"&code="+code+"&grant_type=authorization_code";

        NimHttpClient.getInstance().execute(getGestureUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    // The reply is plain JSON, so no decode step runs before fastjson.
                    JSON json = JSON.parseObject(response);
                    // Bound to WxTokenBean; a non-null bean reaches onSuccess without any code
                    // check.
                    WxTokenBean bean = new Gson().fromJson(json.toString(), WxTokenBean.class);
                    if(bean != null) {
                        callback.onSuccess(bean);
                    }
                } catch (Exception e) {
                    // Parse errors report -1.
                    callback.onFailed("-1","数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    // 获取微信用户信息
    public static void getWxUserInfo(final String access_token, final String openid, final ApiUtils.ResultCallback<WxUserMsgBean> callback) {

        // The access token and openid are placed in the URL as given, with no RequestSigner step.
        final String getGestureUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="+ access_token+"&openid="+openid;

        NimHttpClient.getInstance().execute(getGestureUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    JSON json = JSON.parseObject(response);
                    // Bound to WxUserMsgBean from plain JSON, with no decode step.
                    WxUserMsgBean bean = new Gson().fromJson(json.toString(), WxUserMsgBean.class);
                    // Any non-null bean counts as success; no code field is checked.
                    if(bean != null){
                        callback.onSuccess(bean);
                    }else{
                        // A null bean is reported with -1 and its own message.
                        callback.onFailed("-1", "获取失败！");
                    }
                } catch (Exception e) {
                    DialogMaker.dismissProgressDialog();
                    // Parse errors report -1.
                    callback.onFailed("-1","数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    //================================绑定/解绑银行卡===============================

    // 获取银行卡列表
    public static void getBankCards(Context context,final ApiUtils.ResultCallback<BankCardBean> callback) {
        // The network check runs first and reports 500 when offline.
        if (!NetworkUtil.isNetAvailable(context)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            return;
        }
        // User id and token from AppPrefs, account from UserCache.
        final String cxuserid = AppPrefs.getUserId();
        final String cx_username = UserCache.getAccount();
        final String cx_usertoken = AppPrefs.getToken();
        final String version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // All four must be non-empty.
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(cxuserid)|| TextUtils.isEmpty(version))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder content = new StringBuilder();
        // Query order: accid, current_version, cx_username, cx_usertoken, cxuserid; the account
        // goes under both accid and cx_username.
        content.append("accid");
        content.append("=");
        content.append(URLEncoder.encode(cx_username));
        content.append("&");
        content.append("current_version");
        content.append("=");
        content.append(URLEncoder.encode(version));
        content.append("&");
        content.append("cx_username");
        content.append("=");
        content.append(URLEncoder.encode(cx_username));
        content.append("&");
        content.append("cx_usertoken");
        content.append("=");
        content.append(URLEncoder.encode(cx_usertoken));
        content.append("&");
        content.append("cxuserid");
        content.append("=");
        content.append(URLEncoder.encode(cxuserid));

        String signResult = null;
        try {
            // Stays null if RequestSigner.sign throws.
            signResult = RequestSigner.sign(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed qusryMyBankCard endpoint under the bankcard path.
        final String getGestureUrl = "https://api.talk.example/app/apis/bankcard/qusryMyBankCard?" + signResult;

        // stripQuery leaves the processed query out of the log.
        LogUtil.debug("url:" + stripQuery(getGestureUrl), new Object[0]);
        NimHttpClient.getInstance().execute(getGestureUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = JSON.parseObject(MinaApi.decodeResponse(response));
                    // A null parse result is reported as 400.
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    String errorCode = jsonObject.getString("code");
                    // MinaApi.isSuccess decides; only then is the reply bound to BankCardBean.
                    if (MinaApi.isSuccess(errorCode)) {
                        try {
                            BankCardBean appVersionResponse = new Gson().fromJson(jsonObject.toString(), BankCardBean.class);
                            // A null bean is reported as 400 rather than passed on.
                            if (appVersionResponse != null) {
                                if (callback != null){
                                    callback.onSuccess(appVersionResponse);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed("400", "数据异常");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed("400", "数据异常");
                            }
                        }
                    } else {
                        if (callback != null) {
                            // Other codes pass code and msg.
                            callback.onFailed(jsonObject.getString("code"), jsonObject.getString("msg"));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Decoding and parse errors report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }


    // 检测红包是否可打开
    public static void checkRedPacketStatus(boolean sharding, String redid, String openid, String bankcardno, String gesturecode, final ApiUtils.ResultCallback<RedPacketMessageBean> callback) {

        // No session value is read; every credential comes from the caller's arguments.
        final String version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // redid, openid, bankcardno, gesturecode and the version must all be non-empty.
        if (TextUtils.isEmpty(redid) || TextUtils.isEmpty(openid) || TextUtils.isEmpty(bankcardno)
                || TextUtils.isEmpty(gesturecode) || TextUtils.isEmpty(version))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        if (TextUtils.isEmpty(redid) || TextUtils.isEmpty(openid) || TextUtils.isEmpty(bankcardno) || TextUtils.isEmpty(gesturecode))
        {
            return;
        }
        StringBuilder content = new StringBuilder();
        // Argument-to-key mapping: redid goes under id, openid under redpackageinfo, bankcardno
        // under cx_username and gesturecode under cx_usertoken.
        content.append("id");
        content.append("=");
        content.append(URLEncoder.encode(redid));
        content.append("&");
        content.append("redpackageinfo");
        content.append("=");
        content.append(URLEncoder.encode(openid));

        content.append("&");
        content.append("current_version");
        content.append("=");
        content.append(URLEncoder.encode(version));
        content.append("&");
        content.append("cx_username");
        content.append("=");
        content.append(URLEncoder.encode(bankcardno));
        content.append("&");
        content.append("cx_usertoken");
        content.append("=");
        content.append(URLEncoder.encode(gesturecode));

        String signResult = null;
        try {
            // Stays null if RequestSigner.sign throws.
            signResult = RequestSigner.sign(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // sharding true selects the checknormalstatus_sharding endpoint, false the plain one.
        final String getGestureUrl = (sharding?"https://api.talk.example/app/apis/redpackage/checknormalstatus_sharding":"https://api.talk.example/app/apis/redpackage/checknormalstatus")
                + "?" + signResult;

        // stripQuery keeps the processed query out of the log.
        LogUtil.debug("url:" + stripQuery(getGestureUrl), new Object[0]);
        NimHttpClient.getInstance().execute(getGestureUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    JSON json = JSON.parseObject(MinaApi.decodeResponse(response));
                    // Bound to RedPacketMessageBean and passed to onSuccess whatever its code, so
                    // the code check is left to the caller.
                    RedPacketMessageBean bean = new Gson().fromJson(json.toString(), RedPacketMessageBean.class);
                    callback.onSuccess(bean);
                } catch (Exception e) {
                    // Only decoding and parse errors report -1.
                    callback.onFailed("-1","数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }


    //查询我号主发给某人的红包详情
    public static void getSentRedPacketDetails(final String createtime,final String tradeno, final ApiUtils.ResultCallback<SendedRedpacketDetailsResponse> callback) {
        // User id and token from AppPrefs, account from UserCache.
        final String cxuserid = AppPrefs.getUserId();
        final String cx_username = UserCache.getAccount();
        final String cx_usertoken = AppPrefs.getToken();

        // createtime and tradeno are required along with the three credentials; no version is
        // sent.
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(cxuserid)|| TextUtils.isEmpty(createtime)|| TextUtils.isEmpty(tradeno))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder content = new StringBuilder();
        // Query order: cx_username, cx_usertoken, cxuserid, createtime, tradeno.
        content.append("cx_username");
        content.append("=");
        content.append(URLEncoder.encode(cx_username));
        content.append("&");
        content.append("cx_usertoken");
        content.append("=");
        content.append(URLEncoder.encode(cx_usertoken));
        content.append("&");
        content.append("cxuserid");
        content.append("=");
        content.append(URLEncoder.encode(cxuserid));
        content.append("&");
        content.append("createtime");
        content.append("=");
        content.append(URLEncoder.encode(createtime));
        content.append("&");
        content.append("tradeno");
        content.append("=");
        content.append(URLEncoder.encode(tradeno));

        String signResult = null;
        try {
            // Stays null if RequestSigner.sign throws.
            signResult = RequestSigner.sign(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed redpackDetail endpoint under the pay path.
        final String getNewsListUrl = "https://api.talk.example/app/apis/pay/redpackDetail?" + signResult;

        // stripQuery keeps the processed query out of the log.
        LogUtil.debug("url:" + stripQuery(getNewsListUrl), new Object[0]);
        NimHttpClient.getInstance().execute(getNewsListUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = JSON.parseObject(MinaApi.decodeResponse(response));
                    // A null parse result is reported as 400.
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    String errorCode = jsonObject.getString("code");
                    // MinaApi.isSuccess decides; binding to SendedRedpacketDetailsResponse happens
                    // only on success, inside its own try.
                    if (MinaApi.isSuccess(errorCode)) {
                        try {
                            SendedRedpacketDetailsResponse detailsResponse = new Gson().fromJson(jsonObject.toString(), SendedRedpacketDetailsResponse.class);
                            if (callback != null) {
                                callback.onSuccess(detailsResponse);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed("400", "数据异常");
                            }
                        }
                    } else {
                        if (callback != null) {
                            // Other codes pass code and msg.
                            callback.onFailed(jsonObject.getString("code"), jsonObject.getString("msg"));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Decoding and parse errors report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    // 检测群组红色包是否可打开
    public static void checkGroupRedPacketStatus(boolean sharding, String redid, String getgrouppackageno, String openid, String bankcardno, String gesturecode, final ApiUtils.ResultCallback<RedPacketResultBean> callback) {
        // As in checkRedPacketStatus, all credentials come from the arguments.
        final String version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // Six values must be non-empty, including getgrouppackageno.
        if (TextUtils.isEmpty(redid) || TextUtils.isEmpty(getgrouppackageno)|| TextUtils.isEmpty(openid) || TextUtils.isEmpty(bankcardno) || TextUtils.isEmpty(gesturecode) || TextUtils.isEmpty(version))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder content = new StringBuilder();
        // Mapping: redid under id, getgrouppackageno under tid, openid under groupredpackageinfo,
        // bankcardno under cx_username, gesturecode under cx_usertoken.
        content.append("id");
        content.append("=");
        content.append(URLEncoder.encode(redid));
        content.append("&");
        content.append("tid");
        content.append("=");
        content.append(URLEncoder.encode(getgrouppackageno));
        content.append("&");
        content.append("groupredpackageinfo");
        content.append("=");
        content.append(URLEncoder.encode(openid));

        content.append("&");
        content.append("current_version");
        content.append("=");
        content.append(URLEncoder.encode(version));
        content.append("&");
        content.append("cx_username");
        content.append("=");
        content.append(URLEncoder.encode(bankcardno));
        content.append("&");
        content.append("cx_usertoken");
        content.append("=");
        content.append(URLEncoder.encode(gesturecode));

        String signResult = null;
        try {
            // Stays null if RequestSigner.sign throws.
            signResult = RequestSigner.sign(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // sharding true selects checkgroupRedstatus_sharding, false the plain endpoint.
        final String getGestureUrl = (sharding?"https://api.talk.example/app/apis/redpackage/checkgroupRedstatus_sharding":"https://api.talk.example/app/apis/redpackage/checkgroupRedstatus")
                + "?" + signResult;

        LogUtil.debug("url:" + stripQuery(getGestureUrl), new Object[0]);
        NimHttpClient.getInstance().execute(getGestureUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    JSON json = JSON.parseObject(MinaApi.decodeResponse(response));
                    // Bound to RedPacketResultBean before the code is examined.
                    RedPacketResultBean bean = new Gson().fromJson(json.toString(), RedPacketResultBean.class);
                    // Success means one of four listed codes, not MinaApi.isSuccess: a code of
                    // 10118 reaches onSuccess, while any code outside the four goes to onFailed.
                    if ("10117".equals(bean.getCode()) || "10119".equals(bean.getCode()) || "10118".equals(bean.getCode()) || "10123".equals(bean.getCode())) {
                        callback.onSuccess(bean);
                    } else {
                        callback.onFailed(bean.getCode(), bean.getMsg());
                    }
                } catch (Exception e) {
                    // Decoding and parse errors report -1.
                    callback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }


    // 设置支付锁
    public static void setPayLock(final String gestureCode, final String balanceLock, final String smartLock, final ApiUtils.ResultCallback<Void> callback) {
        // User id and token from AppPrefs, account from UserCache.
        final String cxuserid = AppPrefs.getUserId();
        final String cx_username = UserCache.getAccount();
        final String cx_usertoken = AppPrefs.getToken();

        // Only the three credentials are required; all three lock values are optional.
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(cxuserid)
                )
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // 拼接并签名请求参数
        StringBuilder content = new StringBuilder();
        // Base pairs cx_username, cx_usertoken, cxuserid; the optional pairs below each bring a
        // leading '&'.
        content.append("cx_username");
        content.append("=");
        content.append(URLEncoder.encode(cx_username));
        content.append("&");
        content.append("cx_usertoken");
        content.append("=");
        content.append(URLEncoder.encode(cx_usertoken));
        content.append("&");
        content.append("cxuserid");
        content.append("=");
        content.append(URLEncoder.encode(cxuserid));
        // gesture_code, balance_lock and smart_lock are each added only when non-empty, in that
        // order. With only smartLock set to s, the query ends ...&cxuserid=u&smart_lock=s.
        if (!TextUtils.isEmpty(gestureCode)) {
            content.append("&");
            content.append("gesture_code");
            content.append("=");
            content.append(URLEncoder.encode(gestureCode));
        }
        if (!TextUtils.isEmpty(balanceLock)) {
            content.append("&");
            content.append("balance_lock");
            content.append("=");
            content.append(URLEncoder.encode(balanceLock));
        }
        if (!TextUtils.isEmpty(smartLock)) {
            content.append("&");
            content.append("smart_lock");
            content.append("=");
            content.append(URLEncoder.encode(smartLock));
        }

        String signResult = null;
        try {
            // Stays null if RequestSigner.sign throws.
            signResult = RequestSigner.sign(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed setLock endpoint under the gesture path.
        final String setGestureUrl = "https://api.talk.example/app/apis/gesture/setLock?" + signResult;

        // stripQuery keeps the processed query out of the log.
        LogUtil.debug("url:" + stripQuery(setGestureUrl), new Object[0]);
        NimHttpClient.getInstance().execute(setGestureUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = JSON.parseObject(MinaApi.decodeResponse(response));
                    // A null parse result is reported as 400.
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    String errorCode = jsonObject.getString("code");
                    // MinaApi.isSuccess decides; success carries no data.
                    if (MinaApi.isSuccess(errorCode)) {
                        try {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed("400", "数据异常");
                            }
                        }
                    } else {
                        if (callback != null) {
                            // Other codes pass code and msg.
                            callback.onFailed(jsonObject.getString("code"), jsonObject.getString("msg"));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Decoding and parse errors report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    // ---- from WalletApi.7.java ----

    /**
     * 检测定向红包状态
     * 参数：id、tid、directionalredpackageinfo、current_version、cx_username（用户账号）、cx_usertoken（用户token）
     */
    public static void checkDirectionalRedPacket(boolean isSharding, final String id, final String tid, final String
            groupRedPackageInfo, final String cx_username, final String cx_usertoken, final ApiUtils.ResultCallback<RedPacketResultBean> callback) {
        // The version is read before validation so that a missing version also stops the call here
        // instead of sending an empty current_version value.
        final String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // TextUtils.isEmpty treats null and "" the same, so any null or blank value among these
        // six fails here and no request is sent.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(tid) || TextUtils.isEmpty(groupRedPackageInfo) || TextUtils
                .isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)) {
            // Dismissing here keeps a progress dialog shown by the caller from staying open when
            // the request is never sent.
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Each value goes through URLEncoder.encode so that characters such as a space or "&"
        // become "+" and "%26" and cannot split the query. For example, a tid of "a b&c" is sent
        // as "tid=a+b%26c". cx_usertoken must stay the last pair, because the log line below cuts
        // the string at it.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("tid").append("=").append(URLEncoder.encode(tid)).append("&")
                .append("directionalredpackageinfo").append("=").append(URLEncoder.encode(groupRedPackageInfo)).append
                ("&")
                .append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        // the token is always the last parameter; keep it out of the log
        com.jalrino.common.log.Logger.debug("body:" + builder.substring(0, builder.lastIndexOf("&cx_usertoken=")));

        String body = null;
        try {
            // The signer receives the whole plain query, token included, and its output replaces
            // it as the query string. If it throws, the exception is only printed and body keeps
            // its initial null.
            body = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag picks between two endpoint variants, one with a "_sharding" suffix; the query
        // sent is the same for both.
        String domain = isSharding
                ? "https://api.messenger.example/im/apis/redpackage/checkDirectionalgroupRedstatus_sharding"
                : "https://api.messenger.example/im/apis/redpackage/checkDirectionalgroupRedstatus";
        // The signed string is sent as the URL query through the one-argument execute; no separate
        // request body is built.
        String url = domain + "?" + body;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance()
                .execute(url, new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        // The dialog is dismissed before parsing, so it closes whether the reply
                        // parses or not. The code and exception arguments are not read; the
                        // outcome is judged only from the response text.
                        DialogMaker.dismissProgressDialog();
                        try {
                            // ApiUtils.decryptResponse decodes here, the same helper as the early
                            // methods of this class, while the gesture and bank card methods just
                            // above use MinaApi.
                            response = ApiUtils.decryptResponse(response);
                            // The decrypted text is parsed with fastjson and written back to text
                            // so that Gson can map it onto the bean.
                            JSON json = JSON.parseObject(response);
                            Gson gson = new Gson();
                            // A null parse result makes toString throw, which ends in the catch
                            // below.
                            RedPacketResultBean result = gson.fromJson(json.toString(),
                                    RedPacketResultBean.class);
                            // Unlike the other methods, success here means one of these four
                            // listed codes, not ApiUtils.isSuccessCode. Any other code goes to
                            // onFailed with the server's code and message, whatever isSuccessCode
                            // would say.
                            if ("10117".equals(result.getCode()) || "10119".equals(result.getCode()) ||
                                    "10118".equals(result.getCode()) || "10123".equals(result.getCode())) {
                                callback.onSuccess(result);
                            } else {
                                callback.onFailed(result.getCode(), result.getMsg());
                            }
                        } catch (Exception e) {
                            // Any exception from decryption, parsing or reading the bean is
                            // reported as code "-1" with a generic data error message.
                            callback.onFailed("-1", "数据异常！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 群抢红包
     * 参数：id、accid、tid、groupredpackageinfo、current_version、cx_username（用户账号）、cx_usertoken（用户token）
     */
    public static void getGroupRedPacketRecord(boolean isSharding, final String id, final String accid, final String tid,
                                               final String groupRedPackageInfo, final String cx_username, final
                                               String cx_usertoken, final ApiUtils.ResultCallback<RedPacketResultBean>
                                                       callback) {
        // Same flow as checkDirectionalRedPacket, but accid is also required, so seven values must
        // be non-empty before anything is sent.
        final String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(tid) || TextUtils
                .isEmpty
                        (groupRedPackageInfo) || TextUtils
                .isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        // The packet info is sent under the key groupredpackageinfo, while the two directional
        // calls send the same argument under directionalredpackageinfo.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("accid").append("=").append(URLEncoder.encode(accid)).append("&")
                .append("tid").append("=").append(URLEncoder.encode(tid)).append("&")
                .append("groupredpackageinfo").append("=").append(URLEncoder.encode(groupRedPackageInfo))
                .append("&")
                .append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        // Logs the query up to, but not including, the token pair.
        com.jalrino.common.log.Logger.debug("body:" + builder.substring(0, builder.lastIndexOf("&cx_usertoken=")));

        // Stays null unless RequestSigner.sign returns normally.
        String body = null;
        try {
            // If signing throws, the exception is only printed and body stays null.
            body = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag selects the "_sharding" variant of the grouprec endpoint.
        String domain = isSharding
                ? "https://api.messenger.example/im/apis/redpackage/grouprec_sharding"
                : "https://api.messenger.example/im/apis/redpackage/grouprec";
        // A null body is joined as the text null after '?'.
        String url = domain + "?" + body;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance()
                .execute(url, new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        // Dismissed first, so the dialog closes even when the reply cannot be
                        // parsed.
                        DialogMaker.dismissProgressDialog();
                        try {
                            // The decrypted text replaces response before parsing.
                            response = ApiUtils.decryptResponse(response);
                            JSON json = JSON.parseObject(response);
                            Gson gson = new Gson();
                            // A null parse result makes toString throw into the catch.
                            RedPacketResultBean result = gson.fromJson(json.toString(),
                                    RedPacketResultBean.class);
                            String resultCode = result.getCode();
                            String msg = result.getMsg();
                            // Success is decided by ApiUtils.isSuccessCode; on success the whole
                            // bean is passed on, and on failure the server's code and msg are
                            // passed on unchanged.
                            if (ApiUtils.isSuccessCode(resultCode)) {
                                callback.onSuccess(result);
                                com.jalrino.common.log.Logger.debug("接收成功");
                            } else {
                                callback.onFailed(resultCode, msg);
                                com.jalrino.common.log.Logger.debug("接受失败：" + resultCode + "," + msg);
                            }
                        } catch (Exception e) {
                            // Any exception in decryption or parsing becomes code "-1".
                            callback.onFailed("-1", "数据异常！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 抢定向红包
     * 参数：id、accid、tid、directionalredpackageinfo、current_version、cx_username（用户账号）、cx_usertoken（用户token）
     */
    public static void getDirectionalRedPacketRecord(boolean isSharding, final String id, final String accid, final
    String tid, final String groupRedPackageInfo, final String cx_username, final String cx_usertoken, final ApiUtils
                                                             .ResultCallback<RedPacketResultBean> callback) {
        // Takes the same seven values as getGroupRedPacketRecord and fails fast with "-1" when any
        // of them is empty.
        final String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(tid) || TextUtils
                .isEmpty
                        (groupRedPackageInfo) || TextUtils
                .isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Same pairs and order as the group call, except the packet info goes under
        // directionalredpackageinfo. The token stays last for the log cut below.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("accid").append("=").append(URLEncoder.encode(accid)).append("&")
                .append("tid").append("=").append(URLEncoder.encode(tid)).append("&")
                .append("directionalredpackageinfo").append("=").append(URLEncoder.encode(groupRedPackageInfo))
                .append("&")
                .append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        com.jalrino.common.log.Logger.debug("body:" + builder.substring(0, builder.lastIndexOf("&cx_usertoken=")));

        String body = null;
        try {
            // If signing throws, body keeps its null value and the exception is only printed.
            body = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag selects between directionalrec and its "_sharding" variant.
        String domain = isSharding
                ? "https://api.messenger.example/im/apis/redpackage/directionalrec_sharding"
                : "https://api.messenger.example/im/apis/redpackage/directionalrec";
        // A null body from a failed sign call is joined into the URL as text, as in the group
        // call.
        String url = domain + "?" + body;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance()
                .execute(url, new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        try {
                            // Decrypted with ApiUtils, as in the group call.
                            response = ApiUtils.decryptResponse(response);
                            JSON json = JSON.parseObject(response);
                            Gson gson = new Gson();
                            // A null parse result throws at toString and ends in the catch.
                            RedPacketResultBean result = gson.fromJson(json.toString(),
                                    RedPacketResultBean.class);
                            String resultCode = result.getCode();
                            String msg = result.getMsg();
                            // As in the group call, ApiUtils.isSuccessCode decides the branch;
                            // the bean reaches onSuccess unchanged.
                            if (ApiUtils.isSuccessCode(resultCode)) {
                                callback.onSuccess(result);
                                com.jalrino.common.log.Logger.debug("接收成功");
                            } else {
                                callback.onFailed(resultCode, msg);
                                com.jalrino.common.log.Logger.debug("接受失败：" + resultCode + "," + msg);
                            }
                        } catch (Exception e) {
                            // Reported as -1, including an exception thrown by the caller's own
                            // handler.
                            callback.onFailed("-1", "数据异常！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 账单详情
     * id               钱包号id
     * accid            渠道号
     * cx_username      用户账号
     * cx_usertoken     用户token
     * current_version  当前版本
     * detail_id        账单ID
     * tradeno          交易号
     */
    public static void getBillDetails(Context context, final String detailId, final String tradeNo, final ApiUtils
            .ResultCallback<BillDetailsResponse> callback) {
        // The network check runs before any preference is read. When offline, the caller gets code
        // "500" and the dialog is dismissed after the callback rather than before.
        if (!NetworkUtil.isNetAvailable(context)) {
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            DialogMaker.dismissProgressDialog();
            return;
        }
        // Credentials come from AppPrefs, not from arguments, so the caller must have a signed-in
        // account stored before calling.
        final String id = AppPrefs.getUserId();
        final String accid = AppPrefs.getAccount();
        // accid and cx_username are both read from AppPrefs.getAccount, so they always carry the
        // same value.
        final String cx_username = AppPrefs.getAccount();
        final String cx_usertoken = AppPrefs.getToken();
        final String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // detailId and the four stored values must be non-empty; any empty one ends the call with
        // "-1".
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)
                || TextUtils.isEmpty(detailId) || TextUtils.isEmpty(id) || TextUtils.isEmpty(accid)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        // tradeNo is not part of the check above: an empty one is sent as tradeno= and a null one
        // makes URLEncoder.encode throw NullPointerException while the query is built.
        StringBuilder builder = new StringBuilder();
        // Here cx_username comes before current_version, and detail_id and tradeno follow;
        // cx_usertoken is still appended last so the log cut below hides it.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("accid").append("=").append(URLEncoder.encode(accid)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&")
                .append("detail_id").append("=").append(URLEncoder.encode(detailId)).append("&")
                .append("tradeno").append("=").append(URLEncoder.encode(tradeNo)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        com.jalrino.common.log.Logger.debug("body:" + builder.substring(0, builder.lastIndexOf("&cx_usertoken=")));

        String body = null;
        try {
            // A signing exception is printed and body keeps its null value.
            body = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This endpoint has no sharded variant, so the URL is fixed.
        String domain = "https://api.messenger.example/im/apis/pay/showWalletDetailPage";
        // A null body is joined into the URL as the text null.
        final String url = domain + "?" + body;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance()
                .execute(url, new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        try {
                            // Decrypted with ApiUtils before parsing.
                            response = ApiUtils.decryptResponse(response);
                            JSON json = JSON.parseObject(response);
                            Gson gson = new Gson();
                            // A null parse result throws at toString into the catch.
                            BillDetailsResponse result =
                                    gson.fromJson(json.toString(), BillDetailsResponse.class);
                            String code1 = result.getCode();
                            String msg = result.getMsg();
                            // ApiUtils.isSuccessCode picks the branch, and the parsed
                            // BillDetailsResponse is passed to onSuccess as a whole.
                            if (ApiUtils.isSuccessCode(code1)) {
                                callback.onSuccess(result);
                                com.jalrino.common.log.Logger.debug("接收成功");
                            } else {
                                callback.onFailed(code1, msg);
                                com.jalrino.common.log.Logger.debug("接受失败：" + code1 + "," + msg);
                            }
                        } catch (Exception e) {
                            // Decryption or parsing failures are reported as "-1".
                            callback.onFailed("-1", "数据异常！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 红包详情
     * 参数：id、groupredpackageinfo、current_version、cx_username（用户账号）、cx_usertoken（用户token）
     */
    public static void getGroupRedPacketInfo(final boolean isSharding, final String groupRedPackageInfo, final ApiUtils.ResultCallback<RedPacketResultBean> callback) {
        // The wallet id, account and token come from AppPrefs; only the packet info and the
        // sharding flag come from the caller.
        final String id = AppPrefs.getUserId();
        final String cx_username = AppPrefs.getAccount();
        final String cx_usertoken = AppPrefs.getToken();
        final String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // No accid is needed here; the packet info and the four stored values must be non-empty,
        // otherwise the call returns "-1" without sending.
        if (TextUtils.isEmpty(groupRedPackageInfo) || TextUtils.isEmpty(id) || TextUtils.isEmpty(cx_username) || TextUtils
                .isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Sends id, groupredpackageinfo, current_version and cx_username, then the token last, so
        // the log line can drop it.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("groupredpackageinfo").append("=").append(URLEncoder.encode(groupRedPackageInfo))
                .append("&")
                .append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        com.jalrino.common.log.Logger.debug("body:" + builder.substring(0, builder.lastIndexOf("&cx_usertoken=")));

        String body = null;
        try {
            // If signing throws, body stays null.
            body = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag selects the "_sharding" variant of seeGroupRedPackageGetInfo.
        String domain = isSharding
                ? "https://api.messenger.example/im/apis/redpackage/seeGroupRedPackageGetInfo_sharding"
                : "https://api.messenger.example/im/apis/redpackage/seeGroupRedPackageGetInfo";
        // A null body is joined into the URL as text.
        final String url = domain + "?" + body;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance()
                .execute(url, new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        try {
                            // Decrypted with ApiUtils.
                            response = ApiUtils.decryptResponse(response);
                            JSON json = JSON.parseObject(response);
                            Gson gson = new Gson();
                            RedPacketResultBean result = gson.fromJson(json.toString
                                    (), RedPacketResultBean.class);
                            String code1 = result.getCode();
                            String msg = result.getMsg();
                            // Success is decided by ApiUtils.isSuccessCode, and the same
                            // RedPacketResultBean type as the grab calls is returned.
                            if (ApiUtils.isSuccessCode(code1)) {
                                callback.onSuccess(result);
                                com.jalrino.common.log.Logger.debug("接收成功");
                            } else {
                                callback.onFailed(code1, msg);
                                com.jalrino.common.log.Logger.debug("接受失败：" + code1 + "," + msg);
                            }
                        } catch (Exception e) {
                            // Any local error, including one from the caller's handler, is -1.
                            callback.onFailed("-1", "数据异常！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 账单筛选条件列表
     * id,钱包号id
     * accid,钱包渠道号
     * current_version,当前版本
     * cx_username,用户账号
     * cx_usertoken,用户token
     */
    public static void getFilterOptions(Context context, final ApiUtils.ResultCallback<FilterOptionsBean> callback) {
        // Checks the network before reading credentials, reporting "500" when offline and
        // dismissing the dialog afterwards.
        if (!NetworkUtil.isNetAvailable(context)) {
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            DialogMaker.dismissProgressDialog();
            return;
        }
        // As in getBillDetails, accid and cx_username are both the stored account value.
        final String id = AppPrefs.getUserId();
        final String accid = AppPrefs.getAccount();
        final String cx_username = AppPrefs.getAccount();
        final String cx_usertoken = AppPrefs.getToken();
        final String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // The same five stored values must be non-empty; this call takes no caller-supplied
        // request values.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(cx_username) || TextUtils
                .isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Only the credential pairs and version are sent, with the token last.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("accid").append("=").append(URLEncoder.encode(accid)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        com.jalrino.common.log.Logger.debug("body:" + builder.substring(0, builder.lastIndexOf("&cx_usertoken=")));

        String body = null;
        try {
            // If signing throws, body stays null.
            body = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed endpoint with no sharded variant.
        String domain = "https://api.messenger.example/im/apis/pay/showDetailType";
        // A null body is joined into the URL as text.
        final String url = domain + "?" + body;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance()
                .execute(url, new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        try {
                            // Decrypted with ApiUtils.
                            response = ApiUtils.decryptResponse(response);
                            JSON json = JSON.parseObject(response);
                            Gson gson = new Gson();
                            FilterOptionsBean result =
                                    gson.fromJson(json.toString(), FilterOptionsBean.class);
                            String code1 = result.getCode();
                            String msg = result.getMsg();
                            // The parsed FilterOptionsBean reaches onSuccess only when
                            // ApiUtils.isSuccessCode accepts its code.
                            if (ApiUtils.isSuccessCode(code1)) {
                                callback.onSuccess(result);
                                com.jalrino.common.log.Logger.debug("接收成功");
                            } else {
                                callback.onFailed(code1, msg);
                                com.jalrino.common.log.Logger.debug("接受失败：" + code1 + "," + msg);
                            }
                        } catch (Exception e) {
                            // Local errors report -1.
                            callback.onFailed("-1", "数据异常！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 关闭指纹支付
     * id,钱包号id
     * cx_username,用户账号
     * cx_usertoken,用户token
     * cpu_id,设备标识
     */
    public static void closeFingerprintPay(final ApiUtils.ResultCallback<String> callback) {
        // No app version is read or sent here; the request carries the wallet id, the account, the
        // token and a device id.
        final String id = AppPrefs.getUserId();
        final String cx_username = AppPrefs.getAccount();
        final String cx_usertoken = AppPrefs.getToken();
        // The device info supplies cpu_id; a null result fails validation below, so getCpuId is
        // only called on a non-null object.
        final DeviceInfo deviceInfo = DeviceInfoManager.getDeviceInfo();
        // cpu_id here comes from DeviceInfoManager, while checkFingerpayBinding takes it from
        // SoterCore's key model.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || deviceInfo == null) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        // cpu_id is placed second and the token last, keeping the log cut below in step with the
        // other methods.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("cpu_id").append("=").append(URLEncoder.encode(deviceInfo.getCpuId())).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        com.jalrino.common.log.Logger.debug("body:" + builder.substring(0, builder.lastIndexOf("&cx_usertoken=")));

        String body = null;
        try {
            // If signing throws, body stays null.
            body = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed fingerprint-close endpoint with no sharded variant.
        String domain = "https://api.messenger.example/im/apis/fingerpay/android/close";
        // A null body is joined into the URL as text.
        final String url = domain + "?" + body;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance()
                .execute(url, new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        try {
                            // Decrypted with ApiUtils, not MinaApi, unlike checkFingerpayBinding.
                            response = ApiUtils.decryptResponse(response);
                            // The reply is read as a plain JSONObject rather than mapped onto a
                            // bean, because only three string fields are needed.
                            JSONObject result = JSON.parseObject(response);
                            // A null parse result turns all three fields into "", so code1 is ""
                            // and the failure branch is decided by ApiUtils.isSuccessCode on
                            // that empty code.
                            String code1 = result != null ? result.getString("code") : "";
                            String msg = result != null ? result.getString("msg") : "";
                            // fastjson's getString returns null for an absent key, so onSuccess
                            // may receive null resultData even when the code is a success.
                            String resultData = result != null ? result.getString("resultData") : "";
                            if (ApiUtils.isSuccessCode(code1)) {
                                callback.onSuccess(resultData);
                                com.jalrino.common.log.Logger.debug("接收成功");
                            } else {
                                callback.onFailed(code1, msg);
                                com.jalrino.common.log.Logger.debug("接收失败：" + code1 + "," + msg);
                            }
                        } catch (Exception e) {
                            // Here the stack trace is printed before the "-1" failure is reported,
                            // the reverse of the other methods.
                            e.printStackTrace();
                            callback.onFailed("-1", "数据异常！");
                        }
                    }
                });
    }

    // ---- from WalletApi.8.java ----

    /**
     * 获取钱包配置
     */
    public static void getWalletConfig(final Context context, final ApiUtils.ResultCallback<WalletConfigResponse> callback) {
        // 检查网络
        if (!NetworkUtil.isNetAvailable(context)) {
            // Returns before any credential is read, so no query is built while the device is
            // offline.
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            return;
        }
        // The account is read from UserCache here and is sent as both accid and cx_username below.
        String account = UserCache.getAccount();
        // The token comes from AppPrefs; no user id is read or sent.
        String token = AppPrefs.getToken();
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // TextUtils.isEmpty treats null and "" alike, so a missing value of either kind aborts
        // with -1 before any request is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token) || TextUtils.isEmpty(version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder bodyParams = new StringBuilder();
        // Each value is encoded with the single-argument URLEncoder.encode, which uses the
        // platform default charset, while the ASCII keys stay as written. With account a, version
        // v and token t the query is accid=a&current_version=v&cx_username=a&cx_usertoken=t.
        bodyParams.append("accid").append("=").append(URLEncoder.encode(account)).append("&")
                .append("current_version").append("=").append(URLEncoder.encode(version)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(account)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(token));

        String cxurl = null;
        try {
            // The plain query is handed to signQuery, and its return value becomes everything
            // after the '?' in the request URL.
            cxurl = RequestSigner.signQuery(bodyParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed queryPayConfig endpoint; a null cxurl is joined into the URL as text.
        String url = "https://api.chat-service.example/apis/payConfig/queryPayConfig?" + cxurl;
        com.jalrino.common.log.Logger.debug("url:" + url);
        // onResponse gets the body, a code and an error, but only the body is examined, so every
        // outcome is judged from the body alone.
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // This callback does not dismiss the progress dialog; in this method only the
                // early exits above do.
                try {
                    // The body is decrypted first, then parsed by fastjson and written back to a
                    // JSON string so that Gson can map it onto WalletConfigResponse.
                    response = ApiUtils.decryptResponse(response);
                    // The fastjson result is not null-checked here; if it is null, the toString
                    // call inside the inner try throws and the 400 branch below handles it.
                    JSON parseObject = JSON.parseObject(response);

                    WalletConfigResponse resListRes = null;

                    // Mapping errors are caught separately and turned into a null result, so a
                    // body that does not fit the model reaches the 400 branch below instead of the
                    // outer catch.
                    try {
                        Gson gson = new Gson();
                        resListRes = gson.fromJson(parseObject.toString(), WalletConfigResponse.class);
                    } catch (Exception ex) {
                        resListRes = null;
                        ex.printStackTrace();
                    }

                    if (resListRes == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }


                    // getCode() supplies the result code and getMsg() the message passed to
                    // onFailed; ApiUtils.isSuccessCode decides which codes count as success.
                    if (ApiUtils.isSuccessCode(resListRes.getCode())) {
                        if (callback != null) {
                            callback.onSuccess(resListRes);
                        }
                        return;
                    } else {
                        if (callback != null) {
                            callback.onFailed(resListRes.getCode(), resListRes.getMsg());
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    /**
     * 获取钱包明细
     */
    public static void getWalletDetails(Context context,
                                        String type,
                                        String yearmonth,
                                        String page,
                                        final ApiUtils.ResultCallback<WalletDetailsResponse> callback) {
        // 检查网络
        if (!NetworkUtil.isNetAvailable(context)) {
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            DialogMaker.dismissProgressDialog();
            return;
        }
        // accid and cx_username both come from AppPrefs.getAccount(), so they always carry the
        // same value; id is the stored user id.
        String id = AppPrefs.getUserId();
        String account = AppPrefs.getAccount();
        String cx_username = AppPrefs.getAccount();
        String token = AppPrefs.getToken();
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // Only these five values are required; type, yearmonth and page are not checked here.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(account) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder bodyParams = new StringBuilder();
        // Base pairs id, accid, cx_username, current_version, each with a trailing '&' so the
        // optional filters can follow.
        bodyParams.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("accid").append("=").append(URLEncoder.encode(account)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("current_version").append("=").append(URLEncoder.encode(version)).append("&");

        // type and yearmonth are optional filters. When empty they are left out of the query, and
        // each pair that is added keeps its trailing '&' so page can follow. With type x and no
        // yearmonth, the tail reads ...&current_version=v&type=x&page=p&cx_usertoken=t.
        if (!TextUtils.isEmpty(type))
            bodyParams.append("type").append("=").append(URLEncoder.encode(type)).append("&");
        if (!TextUtils.isEmpty(yearmonth))
            bodyParams.append("yearmonth").append("=").append(URLEncoder.encode(yearmonth)).append("&");

        // page is always sent, and cx_usertoken stays last with no trailing separator.
        bodyParams.append("page").append("=").append(URLEncoder.encode(page)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(token));

        String cxurl = null;
        try {
            // Processed with RequestSigner.signQuery; cxurl stays null if it throws.
            cxurl = RequestSigner.signQuery(bodyParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed showNewWalletDetailByType endpoint under the pay path.
        String url = "https://api.chat-service.example/apis/pay/showNewWalletDetailByType?" + cxurl;

        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // Dismissed before parsing, so the dialog closes on success and failure alike.
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    // The decrypted text is parsed before Gson binds it.
                    JSON parseObject = JSON.parseObject(response);

                    // Any exception from decryption, parsing, mapping or reading getCode() from an
                    // absent result is reported by the catch below.
                    WalletDetailsResponse resListRes = new Gson().fromJson(parseObject.toString(), WalletDetailsResponse.class);

                    String retCode = resListRes.getCode();
                    String retMsg = resListRes.getMsg();

                    // Logging comes after the callback, so it records the outcome only once the
                    // caller's handler has returned.
                    if (ApiUtils.isSuccessCode(retCode)) {
                        callback.onSuccess(resListRes);
                        com.jalrino.common.log.Logger.debug("接收成功");
                    } else {
                        callback.onFailed(retCode, retMsg);
                        com.jalrino.common.log.Logger.debug("接受失败：" + retCode + "," + retMsg);
                    }
                } catch (Exception ex) {
                    // Every exception on this path ends here with code -1, whereas getWalletConfig
                    // uses 400 for the same situation.
                    callback.onFailed("-1", "数据异常！");
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * 校验银行卡
     */
    public static void checkBankCard(final Context context, final String cardNo, final ApiUtils.ResultCallback<BankCardDetailsBean> callback) {
        // Only the context is checked for null; this method does no network check.
        if (context == null) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        // Account from UserCache, token and user id from AppPrefs.
        String account = UserCache.getAccount();
        String token = AppPrefs.getToken();
        String userId = AppPrefs.getUserId();
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // An empty card number gets its own message before the general credential check, so the
        // caller can tell the two failures apart.
        if (TextUtils.isEmpty(cardNo)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "无法获取卡号！");
            }
            return;
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder bodyParams = new StringBuilder();
        // Besides the usual credentials, this request carries cxuserid and cardno; cardno comes
        // last and so has no trailing '&'.
        bodyParams.append("accid").append("=").append(URLEncoder.encode(account)).append("&")
                .append("current_version").append("=").append(URLEncoder.encode(version)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(account)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(token)).append("&")
                .append("cxuserid").append("=").append(URLEncoder.encode(userId)).append("&")
                .append("cardno").append("=").append(URLEncoder.encode(cardNo));

        String cxurl = null;
        try {
            // Processed with RequestSigner.signQuery; cxurl stays null if it throws.
            cxurl = RequestSigner.signQuery(bodyParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/apis/bankcard/checkCard?" + cxurl;
        // This method logs no URL, so the card number in the query is not written out by com.jalrino.common.log.Logger.
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                DialogMaker.dismissProgressDialog();
                try {
                    // A null body is caught before decryption and reported as 400.
                    if (response == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }

                    // Decrypted only after the null check above.
                    response = ApiUtils.decryptResponse(response);
                    JSON parseObject = JSON.parseObject(response);

                    // Bound to BankCardDetailsBean; a null parse result throws at toString into
                    // the catch.
                    BankCardDetailsBean resListRes = new Gson().fromJson(parseObject.toString(), BankCardDetailsBean.class);

                    if (resListRes == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }

                    if (callback != null) {
                        // Success here means an exact match on the string "200" rather than a call
                        // to ApiUtils.isSuccessCode, so only that literal code reaches onSuccess.
                        if (TextUtils.equals("200", resListRes.getCode())) {
                            callback.onSuccess(resListRes);
                        } else {
                            callback.onFailed(resListRes.getCode(), resListRes.getMsg());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    /**
     * 绑定微信
     */
    public static void bindWexAccount(final String openId, String nickname, final ApiUtils.ResultCallback<Void> callback) {
        // No network check is made before building this request; the user id, account and token
        // all come from AppPrefs.
        String uid = AppPrefs.getUserId();
        String account = AppPrefs.getAccount();
        String token = AppPrefs.getToken();
        // The version is read after the stored credentials and checked with them.
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // openId and nickname must also be non-empty, along with the stored credentials and the
        // version.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(account) || TextUtils.isEmpty(token) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder bodyParams = new StringBuilder();
        // nickname is URL-encoded twice. For example, "a b" becomes "a+b" and then "a%2Bb", so
        // after one ordinary query decode the value still reads "a+b".
        bodyParams.append("cxuserid").append("=").append(URLEncoder.encode(uid)).append("&")
                .append("openid").append("=").append(URLEncoder.encode(openId)).append("&")
                .append("nickname").append("=").append(URLEncoder.encode(URLEncoder.encode(nickname))).append("&")
                .append("current_version").append("=").append(URLEncoder.encode(version)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(account)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(token));

        String cxurl = null;
        try {
            // Processed with RequestSigner.signQuery; cxurl stays null if it throws.
            cxurl = RequestSigner.signQuery(bodyParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed wexbinding endpoint under the withdraw path.
        String url = "https://api.chat-service.example/apis/withdraw/wexbinding?" + cxurl;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    // This reply is read straight from the fastjson object's code and msg fields
                    // rather than through a Gson bean, and success passes null because the call
                    // returns no data.
                    JSONObject parseObject = JSON.parseObject(response);
                    // A null parse result makes getString throw into the catch, which reports -1.
                    String retCode = parseObject.getString("code");
                    String retMsg = parseObject.getString("msg");
                    if (ApiUtils.isSuccessCode(retCode)) {
                        callback.onSuccess(null);
                        com.jalrino.common.log.Logger.debug("绑定成功");
                    } else {
                        callback.onFailed(retCode, retMsg);
                        com.jalrino.common.log.Logger.debug("绑定失败：" + retCode + "," + retMsg);
                    }

                } catch (Exception ex) {
                    callback.onFailed("-1", "数据异常！");
                    ex.printStackTrace();
                }
            }
        });

    }


    /**
     * 支付订单
     */
    public static void payOrder(final String payorderno, String paypwd, final ApiUtils.ResultCallback<Void> callback) {
        // The password is checked before anything else, so an empty one gets its own message
        // instead of the generic parameter error.
        if (TextUtils.isEmpty(paypwd)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        String uid = AppPrefs.getUserId();
        String account = UserCache.getAccount();
        String token = AppPrefs.getToken();
        // The account here is UserCache.getAccount, sent under both accid and cx_username.
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // The raw password is never put in the query; it is hashed as MD5 of the password followed
        // by AppPrefs.getSalt(). For example, password p with salt s hashes the string "ps". The
        // hash is computed before the parameter check below.
        String paypassword = Md5Util.md5Hex(paypwd + AppPrefs.getSalt());
        // The account comes from UserCache, and the order number is required too. The version is
        // checked although this query does not send it.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(payorderno) || TextUtils.isEmpty(version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // At this point the map holds only id, accid and payorder_no, which is exactly what the
        // first signature, sign, covers.
        Map<String, String> signParams = new HashMap<>();
        signParams.put("id", uid);
        signParams.put("accid", account);
        signParams.put("payorder_no", payorderno);
        StringBuilder bodyParams = new StringBuilder();
        // Query order: accid, cx_username, cx_usertoken, id, payorder_no, sign, then sign2; sign
        // is URL-encoded.
        bodyParams.append("accid").append("=").append(URLEncoder.encode(account)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(account)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(token)).append("&")
                .append("id").append("=").append(URLEncoder.encode(uid)).append("&")
                .append("payorder_no").append("=").append(URLEncoder.encode(payorderno)).append("&")
                .append("sign").append("=").append(URLEncoder.encode(SignUtils.sign(signParams))).append("&");


        // paypwd is added only after sign has been computed, so sign covers three entries and
        // sign2 covers the same three plus the hashed password; moving this put earlier would
        // change sign. The hash travels only inside sign2, and the '&' left after sign separates
        // the two.
        signParams.put("paypwd", paypassword);
        // 第二个签名包含支付密码
        bodyParams.append("sign2")
                .append("=")
                .append(SignUtils.sign(signParams));

        // The plain query, including both signatures, is signed once more as a whole, and that
        // result forms the URL's query.
        String cxurl = null;
        try {
            cxurl = RequestSigner.signQuery(bodyParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed consume pay endpoint.
        String url = "https://api.chat-service.example/apis/consume/pay?" + cxurl;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // Dismissed first, so the dialog closes whatever the reply contains.
                DialogMaker.dismissProgressDialog();

                try {
                    // Decrypted with ApiUtils before parsing.
                    response = ApiUtils.decryptResponse(response);
                    JSONObject object = JSON.parseObject(response);

                    // A null parse result is reported as 400 here, before the code and msg fields
                    // are read.
                    if (object == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }

                    // Success carries no payload. The inner try guards only the caller's
                    // onSuccess, so an exception thrown there becomes a 400 failure.
                    if (ApiUtils.isSuccessCode(object.getString("code"))) {
                        try {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (callback != null) {
                                callback.onFailed("400", "数据异常");
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(object.getString("code"), object.getString("msg"));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.onFailed("400", "数据异常");
                }
            }

        });
    }


    /**
     * 获取支付宝相关信息
     */
    public static void getAliAuth(final ApiUtils.ResultCallback<AliAuthBean> callback) {
        // No network check is made; the credentials come from AppPrefs, and the user id is sent as
        // cxuserid.
        String uid = AppPrefs.getUserId();
        String account = AppPrefs.getAccount();
        String token = AppPrefs.getToken();
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // All four stored values must be non-empty, or the call ends with -1.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(account) || TextUtils.isEmpty(token) || TextUtils.isEmpty(version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder bodyParams = new StringBuilder();
        // Query order: cxuserid, current_version, cx_username, cx_usertoken.
        bodyParams.append("cxuserid").append("=").append(URLEncoder.encode(uid)).append("&")
                .append("current_version").append("=").append(URLEncoder.encode(version)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(account)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(token));

        String cxurl = null;
        try {
            // Processed with RequestSigner.signQuery; cxurl stays null if it throws.
            cxurl = RequestSigner.signQuery(bodyParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed getaliAuthorizeSignNew endpoint under the withdraw path.
        String url = "https://api.chat-service.example/apis/withdraw/getaliAuthorizeSignNew?" + cxurl;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSON parseObject = JSON.parseObject(response);

                    // On success the whole AliAuthBean is handed to onSuccess.
                    AliAuthBean aliAuthBean = new Gson().fromJson(parseObject.toString(), AliAuthBean.class);

                    // A null parse result throws at toString before this, ending as -1.
                    String retCode = aliAuthBean.getCode();
                    String retMsg = aliAuthBean.getMsg();

                    if (ApiUtils.isSuccessCode(retCode)) {
                        callback.onSuccess(aliAuthBean);
                        com.jalrino.common.log.Logger.debug("授权成功");
                    } else {
                        callback.onFailed(retCode, retMsg);
                        com.jalrino.common.log.Logger.debug("授权失败：" + retCode + "," + retMsg);
                    }
                } catch (Exception ex) {
                    // Local errors report -1.
                    callback.onFailed("-1", "数据异常！");
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取实名认证 TOKEN
     */
    public static void getVerifyToken(int verifyType, final ApiUtils.ResultCallback<String> callback) {
        // The account comes from UserCache, and this call neither reads nor sends an app version.
        String uid = AppPrefs.getUserId();
        String account = UserCache.getAccount();
        String token = AppPrefs.getToken();
        // Account, token and user id must be non-empty; verifyType is an int with no empty state.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder bodyParams = new StringBuilder();
        // verifyType is appended as a plain int, since decimal digits and a leading minus need no
        // URL encoding; it comes last, with no trailing '&'.
        bodyParams.append("cx_username").append("=").append(URLEncoder.encode(account)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(token)).append("&")
                .append("cxuserid").append("=").append(URLEncoder.encode(uid)).append("&")
                .append("verifytype").append("=").append(verifyType);

        String cxurl = null;
        try {
            // Processed with RequestSigner.signQuery; cxurl stays null if it throws.
            cxurl = RequestSigner.signQuery(bodyParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed getVerifyToken endpoint under the realperson path.
        String url = "https://api.chat-service.example/apis/realperson/getVerifyToken?" + cxurl;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                DialogMaker.dismissProgressDialog();

                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject object = JSON.parseObject(response);

                    // A null parse result is reported as 400.
                    if (object == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }

                    // On success only the resultData string is passed on. A body with code C that
                    // isHttpApi.isSuccessCode accepts and resultData T gives onSuccess(T), and a
                    // missing resultData gives onSuccess(null).
                    if (ApiUtils.isSuccessCode(object.getString("code"))) {
                        if (callback != null) {
                            callback.onSuccess(object.getString("resultData"));
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(object.getString("code"), object.getString("msg"));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    // ---- from WalletApi.9.java ----


    //绑定支付宝账户
    public static void bindAliUser(String auth_code, final ApiUtils.ResultCallback<AliUserMsgBean> callback)
    {
        // Session values are read when the method is called, so a call made while no user is
        // logged in fails the empty check below instead of sending blank credentials.
        String cxuserid = UserSession.getUserId();
        // Here cx_username comes from UserSession.getAccount, while the bank and face verification
        // calls take it from UserCache.getAccount.
        String cx_username = UserSession.getAccount();
        String cx_usertoken = UserSession.getToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // TextUtils.isEmpty treats null and "" alike, so a missing auth code, session value or
        // version ends the call here with code "-1" and no request.
        if (TextUtils.isEmpty(cxuserid) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(auth_code) || TextUtils.isEmpty(current_version))
        {
            // The dialog is dismissed on this early exit too, so it does not stay on screen when
            // nothing is sent.
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Keys are written in a fixed order and every value is passed through URLEncoder, so a
        // value with '&' or '=' becomes %26 or %3D and cannot split the query; a space becomes
        // '+'.
        sb.append("cxuserid" + "=" + URLEncoder.encode(cxuserid) + "&" +
                "auth_code" + "=" + URLEncoder.encode(auth_code) + "&" +
                "current_version" + "=" + URLEncoder.encode(current_version) + "&" +
                "cx_username" + "=" + URLEncoder.encode(cx_username) + "&" +
                "cx_usertoken" + "=" + URLEncoder.encode(cx_usertoken));
        com.jalrino.common.log.Logger.debug("body:" + sb.toString());
        // Stays null if RequestSigner.encrypt throws, and that null is joined into the URL as
        // text.
        String requestBodyPrams = null;
        // The encrypted string replaces the whole plain query, so the plain key=value text from
        // the builder is never added to the URL itself.
        try
        {
            //参数加密
            requestBodyPrams = RequestSigner.encrypt(sb.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The encrypted text is appended unchanged after '?'; this method does no further encoding
        // on it.
        String url = "https://api.chat-backend.example/app/apis/withdraw/alibindingNew?" + requestBodyPrams;
        com.jalrino.common.log.Logger.debug("url:" + url);
        // The two-argument execute sends only the URL, unlike the face verification calls further
        // down, which pass their parameters as a separate body.
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback()
        {
            @Override
            public void onResponse(String response, int code, Throwable ex)
            {
                // Dismissed before any parsing, so the dialog closes whether the steps below
                // succeed or throw.
                DialogMaker.dismissProgressDialog();
                try
                {
                    // The raw reply is decoded by ApiUtils first, then parsed by fastjson and
                    // written back to JSON text so that Gson can bind it to AliUserMsgBean.
                    JSON object = JSON.parseObject(MinaApi.decodeResponse(response));
                    // The decoder here is MinaApi.decodeResponse, while success is judged by
                    // ApiUtils.isSuccessCode.
                    Gson gson = new Gson();
                    AliUserMsgBean bean = gson.fromJson(object.toString(), AliUserMsgBean.class);
                    // Code and msg are read from the bound bean; a null parse result throws at
                    // toString before this.
                    String resultCode = bean.getCode();
                    String resultMsg = bean.getMsg();
                    // ApiUtils decides which code strings count as success; any other code is
                    // passed to onFailed together with the server's own message.
                    if (ApiUtils.isSuccessCode(resultCode))
                    {
                        callback.onSuccess(bean);
                        com.jalrino.common.log.Logger.debug("绑定成功");
                    }
                    else
                    {
                        callback.onFailed(resultCode, resultMsg);
                        com.jalrino.common.log.Logger.debug("绑定失败：" + resultCode + "," + resultMsg);
                    }
                }
                catch (Exception e)
                {
                    // Any exception from decoding, parsing or binding lands here and is reported
                    // as code "-1"; the other methods use "400" for the same case.
                    callback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    //查询订单支付状态
    public static void checkPayStatus(String orderStr, boolean isBankPay, final ApiUtils.ResultCallback<StateResponse> callback)
    {
        // Same session and version checks as bindAliUser, with the order string in place of the
        // auth code.
        String cxuserid = UserSession.getUserId();
        String cx_username = UserSession.getAccount();
        String cx_usertoken = UserSession.getToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(cxuserid) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(orderStr) || TextUtils.isEmpty(current_version))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The order string is always sent under the key tradeno; only the endpoint changes with
        // isBankPay.
        sb.append("cxuserid" + "=" + URLEncoder.encode(cxuserid) + "&" +
                "tradeno" + "=" + URLEncoder.encode(orderStr) + "&" +
                "current_version" + "=" + URLEncoder.encode(current_version) + "&" +
                "cx_username" + "=" + URLEncoder.encode(cx_username) + "&" +
                "cx_usertoken" + "=" + URLEncoder.encode(cx_usertoken));
        com.jalrino.common.log.Logger.debug("body:" + sb.toString());
        String requestBodyPrams = null;
        try
        {
            //参数加密
            requestBodyPrams = RequestSigner.encrypt(sb.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // isBankPay true asks for a bank-pay order's status, false for a precharge's status; both
        // share the query above and the handling below.
        String interfaceUrl = isBankPay ? "https://api.chat-backend.example/app/apis/consume/pay/bankPay/checkOrderStatus"
                : "https://api.chat-backend.example/app/apis/pay/checkPrechargeStatus";
        // A null requestBodyPrams is joined into the URL as text.
        String url = interfaceUrl + "?" + requestBodyPrams;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback()
        {
            @Override
            public void onResponse(String response, int code, Throwable ex)
            {
                DialogMaker.dismissProgressDialog();
                try
                {
                    // Decoding or parsing errors skip the inner try and are caught by the outer
                    // catch, which reports "400".
                    JSON object = JSON.parseObject(MinaApi.decodeResponse(response));
                    // Stays null when Gson throws. The check below then reports "400" and "数据异常",
                    // the same code and message as the outer catch.
                    StateResponse bean = null;
                    try
                    {
                        Gson gson = new Gson();
                        // Gson exceptions are caught here and leave bean null.
                        bean = gson.fromJson(object.toString(), StateResponse.class);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (bean == null)
                    {
                        if (callback != null)
                        {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    // On success the whole StateResponse goes to the caller; this method looks at
                    // nothing but its code.
                    if (ApiUtils.isSuccessCode(bean.getCode()))
                    {
                        if (callback != null)
                        {
                            callback.onSuccess(bean);
                        }
                    }
                    else
                    {
                        if (callback != null)
                        {
                            callback.onFailed(bean.getCode(), bean.getMsg());
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Decoding and parse errors report 400, like the null-bean case.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    //获取银行卡信息。
    public static void queryBankCard(Context context, String bankNo, final ApiUtils.ResultCallback<BankCardInfoBean> callback)
    {
        // The key is read from the app manifest's meta-data entry Mob-AppKey. It stays unset when
        // the context is null, the package lookup fails or the entry is missing.
        String appKey = "";
        if (context != null)
        {
            ApplicationInfo info = null;
            try
            {
                // GET_META_DATA is needed here; without that flag the returned ApplicationInfo has
                // no metaData bundle and the key lookup below is skipped.
                info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            if (info != null && info.metaData != null)
            {
                appKey = info.metaData.getString("Mob-AppKey");
            }
        }
        // A null context, a missing key or an empty card number ends the call with "-1" before any
        // network request.
        if (context == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(bankNo))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Unlike the backend calls, this query is sent as plain text without RequestSigner, and it
        // carries only the key and the card number.
        sb.append("key" + "=" + URLEncoder.encode(appKey) + "&" +
                "card" + "=" + URLEncoder.encode(bankNo));
        // The card number is URL-encoded; the app key comes only from the manifest lookup above.
        String url = "https://apicloud.mob.com/appstore/bank/card/query" + "?" + sb.toString();
        // The extra arguments of this overload are passed as null, null and false. The reply is
        // then taken as plain JSON, without MinaApi.decodeResponse.
        NimHttpClient.getInstance().execute(url, null, null, false, new NimHttpClient.NimHttpCallback()
        {
            @Override
            public void onResponse(String response, int code, Throwable ex)
            {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try
                {
                    // A null response is reported as "400" before Gson is given anything to parse.
                    if (response == null)
                    {
                        if (callback != null)
                        {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, which is why the next null check is
                    // needed before reading the code.
                    BankCardInfoBean bean = gson.fromJson(response, BankCardInfoBean.class);
                    if (bean == null)
                    {
                        if (callback != null)
                        {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    if (callback != null)
                    {
                        // Success here means the literal retCode "200" from the lookup service.
                        // This reply uses its own retCode field, so ApiUtils.isSuccessCode is not
                        // used.
                        if (TextUtils.equals("200", bean.getRetCode()))
                        {
                            callback.onSuccess(bean);
                        }
                        else
                        {
                            // Failure passes the service's retCode and msg.
                            callback.onFailed(bean.getRetCode(), bean.getMsg());
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Parse errors report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    //创建银行卡账户
    public static void createBankCard(String realName, String cardNo, String bankName, String phone, String idCard, final ApiUtils.ResultCallback<Void> callback)
    {
        // The account comes from UserCache instead of UserSession, and it is sent twice, as both
        // accid and cx_username.
        String cxuserid = UserSession.getUserId();
        String accid = UserCache.getAccount();
        String cx_usertoken = UserSession.getToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // realName and idCard are left out of this check on purpose: both are optional and are
        // sent only when non-empty.
        if (TextUtils.isEmpty(accid) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(cxuserid) || TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(bankName) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(current_version))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Optional fields come first, each ending with '&', so the fixed part added next never
        // begins with a stray separator. With only realName set, the query begins
        // realname=...&accid=...; with neither set, it begins accid=....
        if (!TextUtils.isEmpty(realName))
        {
            sb.append("realname" + "=" + URLEncoder.encode(realName) + "&");
        }
        if (!TextUtils.isEmpty(idCard))
        {
            sb.append("idcard" + "=" + URLEncoder.encode(idCard) + "&");
        }
        // The bankName argument is sent under the key bankcode, exactly as the caller passes it.
        sb.append("accid" + "=" + URLEncoder.encode(accid) + "&" +
                "current_version" + "=" + URLEncoder.encode(current_version) + "&" +
                "cx_username" + "=" + URLEncoder.encode(accid) + "&" +
                "cx_usertoken" + "=" + URLEncoder.encode(cx_usertoken) + "&"
                + "cxuserid" + "=" + URLEncoder.encode(cxuserid) + "&" +
                "cardno" + "=" + URLEncoder.encode(cardNo) + "&" +
                "bankcode" + "=" + URLEncoder.encode(bankName) + "&" +
                "phone" + "=" + URLEncoder.encode(phone));
        // Only the body length is logged here, not its content.
        com.jalrino.common.log.Logger.debug("body length:" + sb.length());
        String requestBodyPrams = null;
        try
        {
            //参数加密
            requestBodyPrams = RequestSigner.encrypt(sb.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Fixed createBankCard endpoint; a null requestBodyPrams is joined as text.
        String url = "https://api.chat-backend.example/app/apis/bankcard/createBankCard?" + requestBodyPrams;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback()
        {
            @Override
            public void onResponse(String response, int code, Throwable ex)
            {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try
                {
                    // The result is read straight from the JSONObject and never bound to a bean;
                    // only the code and msg fields are used.
                    JSONObject object = JSON.parseObject(MinaApi.decodeResponse(response));
                    // A null parse result is reported as 400.
                    if (object == null)
                    {
                        if (callback != null)
                        {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    if (ApiUtils.isSuccessCode(object.getString("code")))
                    {
                        if (callback != null)
                        {
                            // ApiUtils.ResultCallback<Void> carries no payload, so success is reported with
                            // null.
                            callback.onSuccess(null);
                        }
                    }
                    else
                    {
                        if (callback != null)
                        {
                            // Other codes pass code and msg from the JSON.
                            callback.onFailed(object.getString("code"), object.getString("msg"));
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    //银行卡预下单
    public static void preorderBankPay(String money, String bankcardno, String payOrder, final ApiUtils.ResultCallback<BankPayResponse> callback)
    {
        // Id and token from UserSession, account from UserCache; no version is read or sent.
        String cxuserid = UserSession.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = UserSession.getToken();
        // variate is the millisecond time followed by randomDigits(6), which gives 1000000 to
        // 9999999. A 13-digit time therefore yields a 20-character value, and two preorders in the
        // same millisecond still differ in their last seven digits.
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        // variate can never be empty, since it always holds at least the time, so only the other
        // values can fail this check.
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(cxuserid) || TextUtils.isEmpty(variate) || TextUtils.isEmpty(money) || TextUtils.isEmpty(bankcardno) || TextUtils.isEmpty(payOrder))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        // busitype and phonetype are fixed values, the same on every preorder; the money string is
        // sent exactly as given, with no number check on this side.
        sb.append("cxuserid" + "=" + URLEncoder.encode(cxuserid) + "&" +
                "cx_username" + "=" + URLEncoder.encode(cx_username) + "&" +
                "cx_usertoken" + "=" + URLEncoder.encode(cx_usertoken) + "&" +
                "money" + "=" + URLEncoder.encode(money) + "&" +
                "busitype" + "=" + URLEncoder.encode("2") + "&" +
                "phonetype" + "=" + URLEncoder.encode("1") + "&" +
                "variate" + "=" + URLEncoder.encode(variate) + "&" +
                "bankcardno" + "=" + URLEncoder.encode(bankcardno) + "&" +
                "payorder_no" + "=" + URLEncoder.encode(payOrder));
        com.jalrino.common.log.Logger.debug("body:" + sb.toString());
        String requestBodyPrams = null;
        try
        {
            //参数加密
            requestBodyPrams = RequestSigner.encrypt(sb.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Fixed preorder endpoint under the consume bankPay path; a null requestBodyPrams is
        // joined as text.
        String url = "https://api.chat-backend.example/app/apis/consume/pay/bankPay/preorder?" + requestBodyPrams;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback()
        {
            @Override
            public void onResponse(String response, int code, Throwable ex)
            {
                DialogMaker.dismissProgressDialog();
                try
                {
                    // decodeResponse runs before fastjson, as in every backend call. Both the null
                    // check and the catch below report "400".
                    JSONObject object = JSON.parseObject(MinaApi.decodeResponse(response));
                    if (object == null)
                    {
                        if (callback != null)
                        {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    // Gson binding happens only for a success code. A failed reply is reported
                    // from its raw code and msg fields without building a BankPayResponse.
                    if (ApiUtils.isSuccessCode(object.getString("code")))
                    {
                        BankPayResponse response1 = null;
                        // onSuccess is called inside this try, so an exception thrown by the
                        // caller's own handler is also reported back to it through onFailed with
                        // "400".
                        try
                        {
                            Gson gson = new Gson();
                            response1 = gson.fromJson(object.toString(), BankPayResponse.class);
                            if (callback != null)
                            {
                                callback.onSuccess(response1);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            if (callback != null)
                            {
                                callback.onFailed("400", "数据异常");
                            }
                        }
                    }
                    else
                    {
                        if (callback != null)
                        {
                            // Other codes pass code and msg without binding a bean.
                            callback.onFailed(object.getString("code"), object.getString("msg"));
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    //获取面容验证结果
    public static void getVerifyResult(String verifyToken, int type, final ApiUtils.ResultCallback<String> callback)
    {
        // Unlike the payment calls, no app version is read or sent here.
        String cxuserid = UserSession.getUserId();
        // Id and token from UserSession, account from UserCache.
        String cx_username = UserCache.getAccount();
        String cx_usertoken = UserSession.getToken();
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(cxuserid) || TextUtils.isEmpty(verifyToken))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        // type is added as a plain int and needs no encoding; verifyToken is URL-encoded like the
        // session values.
        sb.append("cx_username" + "=" + URLEncoder.encode(cx_username) + "&" +
                "cx_usertoken" + "=" + URLEncoder.encode(cx_usertoken) + "&" +
                "verifytoken" + "=" + URLEncoder.encode(verifyToken) + "&" +
                "verifytype" + "=" + type + "&"
                + "cxuserid" + "=" + URLEncoder.encode(cxuserid));
        com.jalrino.common.log.Logger.debug("body:" + sb.toString());
        String requestBodyPrams = null;
        try
        {
            //参数加密
            requestBodyPrams = RequestSigner.encrypt(sb.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Fixed getVerifyResult endpoint under the realperson path.
        String url = "https://api.chat-backend.example/app/apis/realperson/getVerifyResult?" + requestBodyPrams;
        com.jalrino.common.log.Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback()
        {
            @Override
            public void onResponse(String response, int code, Throwable ex)
            {
                DialogMaker.dismissProgressDialog();
                try
                {
                    // MinaApi.decodeResponse decodes the reply before fastjson parses it.
                    JSONObject object = JSON.parseObject(MinaApi.decodeResponse(response));
                    String responseLog = "onResponse: " + object.toString();
                    if (object == null)
                    {
                        if (callback != null)
                        {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    // ApiUtils.isSuccessCode decides the branch.
                    if (ApiUtils.isSuccessCode(object.getString("code")))
                    {
                        if (callback != null)
                        {
                            // On success the caller receives the server's msg text, not a bean or
                            // the code.
                            callback.onSuccess(object.getString("msg"));
                        }
                    }
                    else
                    {
                        if (callback != null)
                        {
                            callback.onFailed(object.getString("code"), object.getString("msg"));
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Local errors report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    //获取面容验证token
    public static void tencentUserVerify(int type, final ApiUtils.ResultCallback<String> callback)
    {
        // Only the session values are checked; type is an int and has no empty state.
        String cxuserid = UserSession.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = UserSession.getToken();
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(cxuserid))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Query order: cx_username, cx_usertoken, cxuserid, verifytype; no version is sent.
        sb.append("cx_username" + "=" + URLEncoder.encode(cx_username) + "&" +
                "cx_usertoken" + "=" + URLEncoder.encode(cx_usertoken) + "&" +
                "cxuserid" + "=" + URLEncoder.encode(cxuserid) + "&" +
                "verifytype" + "=" + type);
        com.jalrino.common.log.Logger.debug("body:" + sb.toString());
        String requestBodyPrams = null;
        try
        {
            //参数加密
            requestBodyPrams = RequestSigner.encrypt(sb.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The URL stays fixed with no query string: the three-argument execute below carries the
        // encrypted parameters as the request body.
        String url = "https://api.chat-backend.example/app/apis/realperson/tencentUserVerify";
        // 参数作为请求体提交
        NimHttpClient.getInstance().execute(url, requestBodyPrams, new NimHttpClient.NimHttpCallback()
        {
            @Override
            public void onResponse(String response, int code, Throwable ex)
            {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try
                {
                    // Handling follows the other backend calls: decode, parse, then check the code
                    // field. Both a null object and an exception report "400".
                    JSONObject object = JSON.parseObject(MinaApi.decodeResponse(response));
                    if (object == null)
                    {
                        if (callback != null)
                        {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    if (ApiUtils.isSuccessCode(object.getString("code")))
                    {
                        if (callback != null)
                        {
                            // The whole response object is passed on as JSON text, and the caller
                            // picks out the fields it needs.
                            callback.onSuccess(object.toString());
                        }
                    }
                    else
                    {
                        if (callback != null)
                        {
                            // Other codes pass code and msg.
                            callback.onFailed(object.getString("code"), object.getString("msg"));
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Local errors report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    //获取面容验证的结果
    public static void tencentUserVerifyResult(int type, String orderNo, final ApiUtils.ResultCallback<Void> callback)
    {
        // orderNo is optional and is not part of this check.
        String cxuserid = UserSession.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = UserSession.getToken();
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(cxuserid))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Base query: cx_username, cx_usertoken, cxuserid, verifytype, ending without '&'.
        sb.append("cx_username" + "=" + URLEncoder.encode(cx_username) + "&" +
                "cx_usertoken" + "=" + URLEncoder.encode(cx_usertoken) + "&" +
                "cxuserid" + "=" + URLEncoder.encode(cxuserid) + "&" +
                "verifytype" + "=" + type);
        // tradeno is added only when an order number is given. It brings its own leading '&'
        // because the base query above ends without one.
        if (!TextUtils.isEmpty(orderNo))
        {
            sb.append("&" + "tradeno" + "=" + URLEncoder.encode(orderNo));
        }
        com.jalrino.common.log.Logger.debug("body:" + sb.toString());
        String requestBodyPrams = null;
        try
        {
            //参数加密
            requestBodyPrams = RequestSigner.encrypt(sb.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // As in tencentUserVerify, the encrypted parameters are posted as the body instead of
        // being added to the URL.
        String url = "https://api.chat-backend.example/app/apis/realperson/tencentUserVerifyResult";
        // 参数作为请求体提交
        NimHttpClient.getInstance().execute(url, requestBodyPrams, new NimHttpClient.NimHttpCallback()
        {
            @Override
            public void onResponse(String response, int code, Throwable ex)
            {
                // Dismissed first.
                DialogMaker.dismissProgressDialog();
                try
                {
                    // Decoded with MinaApi, then parsed.
                    JSONObject object = JSON.parseObject(MinaApi.decodeResponse(response));
                    if (object == null)
                    {
                        if (callback != null)
                        {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    if (ApiUtils.isSuccessCode(object.getString("code")))
                    {
                        if (callback != null)
                        {
                            // Success carries no data; the caller learns only that the server
                            // returned a success code.
                            callback.onSuccess(null);
                        }
                    }
                    else
                    {
                        if (callback != null)
                        {
                            callback.onFailed(object.getString("code"), object.getString("msg"));
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Local errors report 400.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    /**
     * Scales a uniform value in [1, 10) by 10^n, giving an integer in [10^n, 10^(n+1)), which has
     * n+1 digits; n = 6 gives 1000000 to 9999999. For n of 9 or more the product passes
     * Integer.MAX_VALUE, and the double-to-int cast caps it at that value.
     */
    public static int randomDigits(int n)
    {
        // nextDouble lies in [0, 1), so the factor runs from 1 up to just under 10. With n = 2 and
        // a draw of 0.5, (0.5 * 9 + 1) * 100 = 550. For n = 0 the result is 1 to 9, and a negative
        // n gives 0.
        return (int) ((random.nextDouble() * 9 + 1) * Math.pow(10, n));
    }

    /**
     * Instance methods with fixed results; unlike the static calls above, they read no session
     * state and need a WalletApi object.
     */
    public String getDisplayName()
    {
        // Returns the empty string; no state is read.
        return "";
    }

    public String getDescription()
    {
        // Also returns the empty string.
        return "";
    }

    // ---- called by present code, held by the pieces under other names ----

    /**
     * 查询是否需要实名认证（实名认证开关），true:需要
     */
    public static void queryAuthStatus(final ApiUtils.ResultCallback<Boolean> callback) {
        // Delegates unchanged, so the flag is true only when resultData reads exactly "1".
        isRealPersonRequired(callback);
    }

    /**
     * 用微信授权code换取access_token和openid
     */
    public static void getWxToken(final String code, final ApiUtils.ResultCallback<WxTokenBean> callback) {
        // Same request as getWxAccessToken; the code goes into the URL as given.
        getWxAccessToken(code, callback);
    }

    /**
     * 查询已绑定的银行卡列表
     */
    public static void queryBankCard(Context context, final ApiUtils.ResultCallback<BankCardBean> callback) {
        // This two-argument overload lists stored cards through getBankCards; the three-argument
        // queryBankCard looks up one card number instead.
        getBankCards(context, callback);
    }
}
