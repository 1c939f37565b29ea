package com.jalrino.talk.ui.wallet.api2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.common.util.Logger;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.Md5Util;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.wallet.bean.PayPwdVerifyBean;
import com.jalrino.talk.ui.wallet.model.SendRedpacketResponse;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WalletApi {

    public static final String checkNormalStatusUrl = "https://api.chatapp.example/app/apis/redpackage/checknormalstatus";

    /**
     * 普通群组红包发送
     * 普通红包红包
     * @param money  金额
     * @param num    数量
     */
    @Deprecated
    static public void sendGroupRedPacket(String payPwd, String tid, String money, int num, final ApiUtils.ResultCallback<SendRedpacketResponse> callback) {
        if (TextUtils.isEmpty(payPwd)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        String paypwd_local = "";
        String salt = UserSession.getSalt();
        if (!TextUtils.isEmpty(salt)) {
            paypwd_local = Md5Util.md5Hex(payPwd + salt);
        }

        String id = UserSession.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = UserSession.getToken();
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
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
        signParams1.put("id", id);
        signParams1.put("variate", variate);
        signParams1.put("tid", tid);
        signParams1.put("money", money);
        signParams1.put("num", "" + num);

        // 请求URL
        StringBuilder builder = new StringBuilder();
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken)).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        builder.append("variate").append("=").append(URLEncoder.encode(variate)).append("&");
        builder.append("tid").append("=").append(URLEncoder.encode(tid)).append("&");
        builder.append("money").append("=").append(URLEncoder.encode(money + "")).append("&");
        builder.append("num").append("=").append(URLEncoder.encode(num + "")).append("&");
        builder.append("sign").append("=").append(SignUtils.sign(signParams1)).append("&");

        // 组装sign2
        signParams1.put("paypwd", paypwd_local);
        builder.append("sign2").append("=").append(SignUtils.sign(signParams1));

        String bodyString = null;
        try {
            bodyString = RequestSigner.encrypt(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("bodyString:" + bodyString, new Object[0]);
        String url = "https://api.chatapp.example/app/apis/redpackage/groupsend" + "?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject responseJson = JSON.parseObject(response);
                    SendRedpacketResponse entity =
                            new Gson().fromJson(responseJson.toString(), SendRedpacketResponse.class);
                    if(ApiUtils.isSuccessCode(entity.a())){
                        callback.onSuccess(entity);
                    }else{
                        callback.onFailed(entity.a(), entity.b());
                    }
                } catch (Exception e) {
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

        if (TextUtils.isEmpty(payPwd)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        String paypwd_local = "";
        String salt = UserSession.getSalt();
        if (!TextUtils.isEmpty(salt)) {
            paypwd_local = Md5Util.md5Hex(payPwd + salt);
        }

        String id = UserSession.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = UserSession.getToken();
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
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
        signParams1.put("id", id);
        signParams1.put("variate", variate);
        signParams1.put("accid", accid);
        signParams1.put("money", money);
        signParams1.put("note", note);

        // 请求URL
        StringBuilder builder = new StringBuilder();
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken)).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        builder.append("variate").append("=").append(URLEncoder.encode(variate)).append("&");
        builder.append("accid").append("=").append(URLEncoder.encode(accid)).append("&");
        builder.append("money").append("=").append(URLEncoder.encode(money + "")).append("&");
        builder.append("note").append("=").append(URLEncoder.encode(note)).append("&");
        builder.append("sign").append("=").append(SignUtils.sign(signParams1)).append("&");

        // 组装sign2
        signParams1.put("paypwd", paypwd_local);
        builder.append("sign2").append("=").append(SignUtils.sign(signParams1));

        String bodyString = null;
        try {
            bodyString = RequestSigner.encrypt(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("bodyString:" + bodyString, new Object[0]);
        String url = (normalSend ? "https://api.chatapp.example/app/apis/redpackage/normalsendNew_sharding" : "https://api.chatapp.example/app/apis/redpackage/normalsendNew") + "?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject responseJson = JSON.parseObject(response);
                    SendRedpacketResponse entity =
                            new Gson().fromJson(responseJson.toString(), SendRedpacketResponse.class);
                    if(ApiUtils.isSuccessCode(entity.a())){
                        callback.onSuccess(entity);
                    }else{
                        callback.onFailed(entity.a(), entity.b());
                    }
                } catch (Exception e) {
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
        if (TextUtils.isEmpty(payPwd)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "密码不能为空");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();

        String paypwd = Md5Util.md5Hex(payPwd + UserSession.getSalt());
        String cxuserid = UserSession.getUserId();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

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
        signParams.put("accid", cid);
        signParams.put("id", cxuserid);
        signParams.put("paypwd", paypwd);

        // 组装请求参数
        builder.append("accid").append("=").append(URLEncoder.encode(cid)).append("&");
        builder.append("id").append("=").append(URLEncoder.encode(cxuserid)).append("&");
        builder.append("paypwd").append("=").append(URLEncoder.encode(paypwd)).append("&");
        builder.append("sign").append("=").append(URLEncoder.encode(SignUtils.sign(signParams))).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));

        String bodyString = null;
        try {
            bodyString = RequestSigner.encrypt(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chatapp.example/app/apis/user/checkPayPwd" + "?" + bodyString;

        Logger.debug("url:" + url, new Object[0]);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject responseJson = JSON.parseObject(response);
                    PayPwdVerifyBean entity =
                            new Gson().fromJson(responseJson.toString(), PayPwdVerifyBean.class);

                    if(ApiUtils.isSuccessCode(entity.getCode())){
                        callback.onSuccess(null);
                        Logger.debug("支付密码正确", new Object[0]);
                    }else{
                        if (null != entity.getResultData()){
                            int resultCode = entity.getResultData().getRemainTimes();
                            callback.onFailed(entity.getCode(), resultCode + "");
                        }else {
                            callback.onFailed(entity.getCode(), entity.getMsg());
                        }

                        Logger.debug("支付密码错误：" + entity.getCode() + "," + entity.getMsg(), new Object[0]);
                    }
                } catch (Exception e) {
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
        String salt = UserSession.getSalt();
        String cxuserid = UserSession.getUserId();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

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

        String paypwd = Md5Util.md5Hex(payPwd + salt);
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
        signParams.put("accid", cid);
        signParams.put("id", cxuserid);
        signParams.put("msgid", smsId);
        signParams.put("paypwd", paypwd);

        // 组装请求参数
        builder.append("accid").append("=").append(URLEncoder.encode(cid)).append("&");
        builder.append("id").append("=").append(URLEncoder.encode(cxuserid)).append("&");
        builder.append("msgid").append("=").append(URLEncoder.encode(smsId + "")).append("&");
        builder.append("paypwd").append("=").append(URLEncoder.encode(paypwd)).append("&");
        builder.append("sign").append("=").append(URLEncoder.encode(SignUtils.sign(signParams))).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));

        String bodyString = null;
        try {
            bodyString = RequestSigner.encrypt(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chatapp.example/app/apis/user/forgetPayPwd" + "?" + bodyString;

        Logger.debug("url:" + url, new Object[0]);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject entity = JSON.parseObject(response);
                    String resultCode = entity.getString("code");
                    String resultMsg = entity.getString("msg");

                    if(ApiUtils.isSuccessCode(resultCode)){
                        callback.onSuccess(null);
                        Logger.debug("支付密码设置正确", new Object[0]);
                        ToastUtils.show("支付密码设置成功");
                    }else{
                        callback.onFailed(resultCode, resultMsg);
                        Logger.debug("支付密码设置错误：" + resultCode + "," + resultMsg, new Object[0]);
                        ToastUtils.show("支付密码设置失败：" + resultCode + "," + resultMsg);
                    }
                } catch (Exception e) {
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

        String cxuserid = UserSession.getUserId();
        String cid = UserCache.getAccount();
        String cx_usertoken = UserSession.getToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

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
        builder.append("cx_username").append("=").append(URLEncoder.encode(cid)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken)).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(cxuserid)).append("&");
        builder.append("bankcardid").append("=").append(URLEncoder.encode(bankcardId));

        String bodyString = null;
        try {
            bodyString = RequestSigner.encrypt(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chatapp.example/app/apis/bankcard/untieBankCard" + "?" + bodyString;

        Logger.debug("url:" + url, new Object[0]);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject entity = JSON.parseObject(response);// 解析json数据
                    if (null == entity) {
                        if (null != callback){
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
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
                            callback.onFailed(entity.getString("code"), entity.getString("msg"));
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
