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

public class WalletApi {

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
    private static final SecureRandom random = new SecureRandom();

    //银行卡认证，绑定
    public static void bindBankCard(final String cxuserid, final String cardno, final String holdername, final String holderidno, final String holdermobile, String cx_username, String cx_usertoken, final ApiUtils.ResultCallback<Void> callback) {
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

        StringBuilder stringBuilder = new StringBuilder();
        String cxuserid_key = "cxuserid";
        String cardno_key = "cardno";
        String holdername_key = "holdername";
        String holderidno_key = "holderidno";
        String holdermobile_key = "holdermobile";
        String cx_username_key = "cx_username";
        String current_version_key = "current_version";
        String cx_usertoken_key="cx_usertoken";
        stringBuilder.append(cxuserid_key).append("=").append(URLEncoder.encode(cxuserid)).append("&");
        stringBuilder.append(cardno_key).append("=").append(URLEncoder.encode(cardno)).append("&");
        stringBuilder.append(holdername_key).append("=").append(URLEncoder.encode(holdername)).append("&");
        stringBuilder.append(holderidno_key).append("=").append(URLEncoder.encode(holderidno)).append("&");
        stringBuilder.append(holdermobile_key).append("=").append(URLEncoder.encode(holdermobile)).append("&");
        stringBuilder.append(cx_username_key).append("=").append(URLEncoder.encode(cx_username)).append("&");
        stringBuilder.append(current_version_key).append("=").append(URLEncoder.encode(current_version)).append("&");
        stringBuilder.append(cx_usertoken_key).append("=").append(URLEncoder.encode(cx_usertoken));
        String bodyEncryptString = null;
        try {
            bodyEncryptString = RequestSigner.encryptBodyString(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = bankAuthUrl+"?" + bodyEncryptString;
        Logger.log("url:"+url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String decryptResponse = ApiUtils.decryptResponse(response);
                    JSONObject jsonObject = JSON.parseObject(decryptResponse);
                    String status = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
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
        if(TextUtils.isEmpty(paysecret)){
            DialogMaker.dismissProgressDialog();
            if(callback!=null){
                callback.onFailed("-1","密码不能为空");
            }
            return;
        }
        //md5加密和加盐
        String salt = UserSession.getSalt();
        String paypwd = "";
        if (!TextUtils.isEmpty(salt)){
            paypwd =Md5Util.md5(paysecret +salt);
        }
        String cxuserid = UserSession.getUserId();
        String cx_username= UserCache.getAccount();
        String cx_usertoken=UserSession.getToken();
        String variate=System.currentTimeMillis()+"";
        variate=variate+randomDigits(6);
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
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
        objectMap.put("id",cxuserid);
        objectMap.put("variate",variate);
        objectMap.put("accid",txt);
        objectMap.put("money",money);

        String cxuserid_key = "id";//用户id
        String money_key = "money";//红包金额
        String current_version_key="current_version";//当前版本
        String cx_username_key = "cx_username";//网易IM用户名
        String cx_usertoken_key="cx_usertoken";//用户token
        String txt_key = "accid";//账号id
        String variate_key = "variate";//唯一标识
        String sign_key = "sign";//签名
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(cxuserid_key).append("=").append(URLEncoder.encode(cxuserid)).append("&");
        stringBuilder.append(cx_username_key).append("=").append(URLEncoder.encode(cx_username)).append("&");
        stringBuilder.append(cx_usertoken_key).append("=").append(URLEncoder.encode(cx_usertoken)).append("&");
        stringBuilder.append(current_version_key).append("=").append(URLEncoder.encode(current_version)).append("&");
        stringBuilder.append(variate_key).append("=").append(URLEncoder.encode(variate)).append("&");
        stringBuilder.append(txt_key).append("=").append(URLEncoder.encode(txt)).append("&");
        stringBuilder.append(money_key).append("=").append(URLEncoder.encode(money+"")).append("&");
        stringBuilder.append(sign_key).append("=").append(SignUtils.sign(objectMap)).append("&");
        objectMap.put("paypwd",paypwd);

        String paypwd_key = "sign2";//含支付密码的签名
        stringBuilder.append(paypwd_key).append("=").append(SignUtils.sign(objectMap));


        String bodyString = null;
        try {
            bodyString = RequestSigner.encryptBodyString(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("bodyString:"+bodyString);
        String url ="https://api.chatapp.example/app/apis/redpackage/normalsend?" + bodyString;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String decryptResponse = ApiUtils.decryptResponse(response);
                    JSON jsonObject = JSON.parseObject(decryptResponse);
                    SendRedpacketResponse sendRedpacketResponse= new Gson().fromJson(jsonObject.toString(),SendRedpacketResponse.class);
                    if (ApiUtils.isSuccessCode(sendRedpacketResponse.getCode())) {
                        callback.onSuccess(sendRedpacketResponse);
                    } else {
                        callback.onFailed(sendRedpacketResponse.getCode(),sendRedpacketResponse.getMsg());
                    }
                } catch (Exception e) {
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

        String current_version= UserApi.getAppVersion(BaseApplication.getAppContext()); //当前版本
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
        String token_key = "id";//用户id
        String toaccid_key = "accid";//账号id
        String hb_key = "redpackageinfo";//红包信息
        String current_version_key="current_version";//当前版本
        String cx_username_key = "cx_username";//网易IM用户名
        String cx_usertoken_key="cx_usertoken";//用户token
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(token_key).append("=").append(URLEncoder.encode(txt)).append("&");
        stringBuilder.append(toaccid_key).append("=").append(URLEncoder.encode(sex)).append("&");
        stringBuilder.append(hb_key).append("=").append(URLEncoder.encode(bag)).append("&");
        stringBuilder.append(current_version_key).append("=").append(URLEncoder.encode(current_version)).append("&");
        stringBuilder.append(cx_username_key).append("=").append(URLEncoder.encode(cx_username)).append("&");
        stringBuilder.append(cx_usertoken_key).append("=").append(URLEncoder.encode(cx_usertoken));


        String bodyString = null;
        try {
            bodyString = RequestSigner.encryptBodyString(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String requestUrl = (useSharding ? normalRecShardingUrl:normalRecUrl);
        String url = requestUrl+"?" + bodyString;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int httpCode, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String decryptResponse = ApiUtils.decryptResponse(response);
                    JSON jsonObject = JSON.parseObject(decryptResponse);
                    RedPacketMessageBean redPacketMessageBean = new Gson().fromJson(jsonObject.toString(), RedPacketMessageBean.class);
                    String code = redPacketMessageBean.getCode();
                    String msg = redPacketMessageBean.getMsg();
                    if (ApiUtils.isSuccessCode(code)) {
                        callback.onSuccess(redPacketMessageBean);
                        Logger.log("接收成功");
                    } else {
                        callback.onFailed(code, msg);
                        Logger.log("接受失败："+code+","+msg);
                    }
                } catch (Exception e) {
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
        if(TextUtils.isEmpty(paysecret)){
            DialogMaker.dismissProgressDialog();
            if(callback!=null){
                callback.onFailed("-1","密码不能为空");
            }
            return;
        }
        String paypwd = Md5Util.md5(paysecret +UserSession.getSalt()); //md5加密和加盐
        String cxuserid = UserSession.getUserId();    //用户id
        String cx_username = UserCache.getAccount();   //网易IM用户名
        String cx_usertoken= UserSession.getToken();  //用户token
        String variate =System.currentTimeMillis()+""; //唯一标识
        variate=variate+randomDigits(6);
        String current_version= UserApi.getAppVersion(BaseApplication.getAppContext());//当前版本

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
        Map<String,String> map= new HashMap<>();
        map.put("id",cxuserid);
        map.put("money",money);  //金额
        map.put("toaccid",txt+"");  //接收人账号
        map.put("tid",bag_tid); //群聊id
        map.put("variate",variate);//唯一标识
        map.put("note",bag_note);//留言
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
        stringBuilder.append(cxuserid_key).append("=").append(URLEncoder.encode(cxuserid)).append("&");
        stringBuilder.append(money_key).append("=").append(URLEncoder.encode(money+"")).append("&");
        stringBuilder.append(note_key).append("=").append(URLEncoder.encode(bag_note)).append("&");
        stringBuilder.append(toaccid_key).append("=").append((txt)).append("&");
        stringBuilder.append(tid_key).append("=").append(URLEncoder.encode(bag_tid)).append("&");
        stringBuilder.append(variate_key).append("=").append(URLEncoder.encode(variate)).append("&");
        stringBuilder.append(cx_username_key).append("=").append(URLEncoder.encode(cx_username)).append("&");
        stringBuilder.append(cx_usertoken_key).append("=").append(URLEncoder.encode(cx_usertoken)).append("&");
        stringBuilder.append(current_version_key).append("=").append(URLEncoder.encode(current_version)).append("&");
        stringBuilder.append(sign_key).append("=").append(SignUtils.sign(map)).append("&");
        map.put("paypwd",paypwd);
        stringBuilder.append(paypwd_key).append("=").append(SignUtils.sign(map));

        String bodyString = null;
        try {
            bodyString = RequestSigner.encryptBodyString(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("bodyString:"+bodyString);

        String requestUrl = (useSharding ? "https://api.chatapp.example/app/apis/redpackage/directionalsendNew_sharding"
                : "https://api.chatapp.example/app/apis/redpackage/directionalsendNew");
        String url =requestUrl+"?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String decryptResponse = ApiUtils.decryptResponse(response);
                    JSON jsonObject = JSON.parseObject(decryptResponse);
                    SendRedpacketResponse sendRedpacketResponse= new Gson().fromJson(jsonObject.toString(),SendRedpacketResponse.class);
                    if (ApiUtils.isSuccessCode(sendRedpacketResponse.getCode())) {
                        callback.onSuccess(sendRedpacketResponse);
                    } else {
                        callback.onFailed(sendRedpacketResponse.getCode(),sendRedpacketResponse.getMsg());
                    }
                } catch (Exception e) {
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
        String id = UserSession.getUserId();
        String accid = UserSession.getAccount();
        String cx_username= UserSession.getAccount();
        String cx_usertoken = UserSession.getToken();
        String current_version= UserApi.getAppVersion(BaseApplication.getAppContext());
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
        stringBuilder.append(id_key).append("=").append(URLEncoder.encode(id)).append("&");
        stringBuilder.append(accid_key).append("=").append(URLEncoder.encode(accid)).append("&");
        stringBuilder.append(cx_username_key).append("=").append(URLEncoder.encode(cx_username)).append("&");
        stringBuilder.append(current_version_key).append("=").append(URLEncoder.encode(current_version)).append("&");
        stringBuilder.append(cx_usertoken_key).append("=").append(URLEncoder.encode(cx_usertoken));


        String bodyString = null;
        try {
            bodyString = RequestSigner.encryptBodyString(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chatapp.example/app/apis/user/queryBalance?" + bodyString;
        Logger.log("url:"+url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int httpCode, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String decryptResponse = ApiUtils.decryptResponse(response);
                    JSON jsonObject = JSON.parseObject(decryptResponse);
                    SxyAndWalletBalanceResponse sxyAndWalletBalanceResponse = new Gson().fromJson(jsonObject.toString(), SxyAndWalletBalanceResponse.class);
                    String code = sxyAndWalletBalanceResponse.getCode();
                    String msg = sxyAndWalletBalanceResponse.getMsg();
                    if (ApiUtils.isSuccessCode(code)) {
                        callback.onSuccess(sxyAndWalletBalanceResponse);
                        Logger.log("接收成功");
                    } else {
                        callback.onFailed(code, msg);
                        Logger.log("接受失败："+code+","+msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }

            }
        });
    }

    /**
     * 获取用户银行信息
     */
    public static void queryUserBankInfo(final ApiUtils.ResultCallback<UserBankInfoBean> callback) {
        String cx_username= UserSession.getUserId();
        String id = UserCache.getAccount();
        String accid = UserSession.getToken();
        String current_version= UserApi.getAppVersion(BaseApplication.getAppContext());
        if(TextUtils.isEmpty(id)||TextUtils.isEmpty(accid)||TextUtils.isEmpty(cx_username)||TextUtils.isEmpty(current_version)){
            DialogMaker.dismissProgressDialog();
            if(callback!=null){
                callback.onFailed("-1","参数错误");
            }
            return;
        }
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
        stringBuilder.append(cxuserid_key).append("=").append(URLEncoder.encode(cx_username));


        String bodyString = null;
        try {
            bodyString = RequestSigner.encryptBodyString(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chatapp.example/app/apis/bankcard/queryUserinfo?" + bodyString;
        Logger.log("url:"+url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String decryptResponse = ApiUtils.decryptResponse(response);
                    JSONObject jsonObject = JSON.parseObject(decryptResponse);
                    if(jsonObject==null){
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    if (ApiUtils.isSuccessCode(jsonObject.getString("code"))) {
                        try {
                            UserBankInfoBean userBankInfoBean = new Gson().fromJson(jsonObject.toString(), UserBankInfoBean.class);
                            if (callback != null) {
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
                            callback.onFailed(jsonObject.getString("code"), jsonObject.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("400", "数据异常");
                }

            }
        });
    }

}
