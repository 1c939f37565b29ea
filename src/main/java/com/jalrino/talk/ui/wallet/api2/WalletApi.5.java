package com.jalrino.talk.ui.wallet.api2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.common.util.Logger;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.Md5Util;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.wallet.bean.ServiceTimeBean;
import com.jalrino.talk.ui.wallet.model.BankPayResponse;
import com.jalrino.talk.ui.wallet.model.SMSVerifyResponse;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;

import i.m.b.a.g.m_2;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WalletApi {

    // =========================================== 银行卡充值 =========================================
    public static void bankCardRecharge(final Context context, String money, String bankCardNo,
                                        final MinaApi.ResultCallback<BankPayResponse> callback) {

        if (!NetworkUtil.isNetAvailable(context)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            return;
        }
        String userId = AppPrefs.getUserId();//网络认证ID
        String username = UserCache.getAccount();//网络认证username
        String accessToken = AppPrefs.getUserToken();//网络认证accessToken
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());//网络认证版本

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

        key = "money";
        body.append(key).append("=").append(URLEncoder.encode(money));
        body.append("&");

        key = "bankcardno";
        body.append(key).append("=").append(URLEncoder.encode(bankCardNo));
        body.append("&");

        key = "busitype";
        body.append(key).append("=").append(URLEncoder.encode("1"));
        body.append("&");

        key = "phonetype";
        body.append(key).append("=").append(URLEncoder.encode("1"));
        body.append("&");

        key = "variate";
        body.append(key).append("=").append(URLEncoder.encode(variate));
        body.append("&");

        key = "expiretime";
        body.append(key).append("=").append(URLEncoder.encode("30"));

        String bodyString = null;
        try {
            bodyString = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("bodyString:" + bodyString, new Object[0]);
        String url = "https://api.talkapp.example/im/apis/pay/bankPay/bankBingPayorRecharge?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String res = MinaApi.decodeResponse(response);
                    JSON myJson = JSON.parseObject(res);
                    Gson gson = new Gson();
                    Logger.debug("myJson:" + myJson, new Object[0]);
                    BankPayResponse rsp = gson.fromJson(myJson.toString(), BankPayResponse.class);
                    if (MinaApi.isSuccessCode(rsp.a())) {
                        callback.onSuccess(rsp);
                    } else {
                        callback.onFailed(rsp.a(), rsp.b());
                    }
                } catch (Exception e) {
                    callback.onFailed("", "");
                    e.printStackTrace();
                }
            }
        });
    }

    // ======================================== 请求服务器时间 ====================================
    public static void fetchServiceTime(final MinaApi.ResultCallback<ServiceTimeBean> callback) {
        String arrid = UserCache.getAccount();
        String accessToken = AppPrefs.getUserToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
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
        body.append(key).append("=").append(URLEncoder.encode(accessToken));

        String bodyString = null;
        try {
            bodyString = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.talkapp.example/im/apis/withdraw/getSystemTime?" + bodyString;
        Logger.debug("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String res = MinaApi.decodeResponse(response);
                    JSONObject jsonObject = JSON.parseObject(res);
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    String respCode = jsonObject.getString("code");
                    if (MinaApi.isSuccessCode(respCode)) {
                        try {
                            ServiceTimeBean bean = new Gson().fromJson(jsonObject.toString(),
                                    ServiceTimeBean.class);
                            if (callback != null) {
                                callback.onSuccess(bean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed("400", "数据异常");
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(jsonObject.getString("code"),
                                    jsonObject.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    // ======================================== 请求银行卡验证码 ====================================
    public static void sendBankSmsCode(String outOrderId,
                                       final MinaApi.ResultCallback<SMSVerifyResponse> callback) {

        String userId = AppPrefs.getUserId();//网络认证ID
        String username = UserCache.getAccount();//网络认证username
        String accessToken = AppPrefs.getUserToken();//网络认证accessToken
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());//网络认证版本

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

        String bodyString = null;
        try {
            bodyString = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("bodyString:" + bodyString, new Object[0]);
        String url = "https://api.talkapp.example/im/apis/pay/bankPay/unionMerSendSms?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String res = MinaApi.decodeResponse(response);
                    JSON myJson = JSON.parseObject(res);
                    SMSVerifyResponse rsp = new Gson().fromJson(myJson.toString(), SMSVerifyResponse.class);
                    if (MinaApi.isSuccessCode(rsp.a())) {
                        callback.onSuccess(rsp);
                    } else {
                        callback.onFailed(rsp.a(), rsp.b());
                    }
                } catch (Exception e) {
                    callback.onFailed("", "");
                    e.printStackTrace();
                }
            }
        });
    }

    // ======================================== 解绑微信/支付宝 ====================================
    public static void unbindWxOrAli(String type, final MinaApi.ResultCallback<Void> callback) {
        String userId = AppPrefs.getUserId();
        String arrid = UserCache.getAccount();
        String accessToken = AppPrefs.getUserToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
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
        body.append(key).append("=").append(URLEncoder.encode(userId));

        String bodyString = null;
        try {
            bodyString = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.talkapp.example/im/apis/untyingWxOrAli?" + bodyString;
        Logger.debug("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String res = MinaApi.decodeResponse(response);
                    JSONObject jsonObject = JSON.parseObject(res);
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    String respCode = jsonObject.getString("code");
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
                            callback.onFailed(jsonObject.getString("code"),
                                    jsonObject.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    // ======================================== 判断是否绑定指纹支付 ====================================
    public static void checkFingerpayBinding(final MinaApi.ResultCallback<Boolean> callback) {
        String userId = AppPrefs.getUserId();
        String arrid = AppPrefs.getUserName();
        String accessToken = AppPrefs.getUserToken();
        m_2 deviceInfo = i.m.b.a.c.c();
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
        body.append(key).append("=").append(URLEncoder.encode(userId));
        body.append("&");

        // 设备id
        key = "cpu_id";
        body.append(key).append("=").append(URLEncoder.encode(deviceInfo.b()));
        body.append("&");

        key = "cx_username";
        body.append(key).append("=").append(URLEncoder.encode(arrid));
        body.append("&");

        key = "cx_usertoken";
        body.append(key).append("=").append(URLEncoder.encode(accessToken));

        String bodyString = null;
        try {
            bodyString = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.talkapp.example/im/apis/fingerpay/android/isbinding?" + bodyString;
        Logger.debug("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String res = MinaApi.decodeResponse(response);
                    JSONObject jsonObject = JSON.parseObject(res);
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
                        resultData = jsonObject.getBoolean("resultData").booleanValue();
                    }
                    if (MinaApi.isSuccessCode(respCode)) {
                        callback.onSuccess(resultData);
                        Logger.debug("接收成功", new Object[0]);
                    } else {
                        callback.onFailed(respCode, msg);
                        Logger.debug("接收失败：" + respCode + "," + msg, new Object[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }

        });
    }

    // =========================================== 银联充值确认 =========================================
    public static void confirmBankPay(String outOrderId, String verifyCode, boolean isConsume,
                                      final MinaApi.ResultCallback<BankPayResponse> callback) {

        String userId = AppPrefs.getUserId();//网络认证ID
        String username = UserCache.getAccount();//网络认证username
        String accessToken = AppPrefs.getUserToken();//网络认证accessToken
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());//网络认证版本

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
        body.append(key).append("=").append(verifyCode);

        String bodyString = null;
        try {
            bodyString = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("bodyString:" + bodyString, new Object[0]);
        String confirmUrl;
        if (isConsume) {
            confirmUrl = "https://api.talkapp.example/im/apis/consume/pay/bankPay/confirmorder";
        } else {
            confirmUrl = "https://api.talkapp.example/im/apis/pay/bankPay/unionMerConfirmPay";
        }
        String url = confirmUrl + "?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String res = MinaApi.decodeResponse(response);
                    JSONObject myJson = JSON.parseObject(res);
                    String respCode = myJson.getString("code");
                    String respMsg = myJson.getString("msg");
                    if (MinaApi.isSuccessCode(respCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(respCode, respMsg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    // ======================================== 修改支付密码 =============================================
    public static void modifyPayPassword(String id, String oldPwd, String newPwd, String cx_username, String cx_usertoken, final MinaApi.ResultCallback<Void> callback) {
        String salt = AppPrefs.getPaySalt();
        if (TextUtils.isEmpty(salt)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "密码不可为空");
            }
            return;
        }

        String old_paypwd = Md5Util.md5Hex(oldPwd + salt);
        String new_paypwd = Md5Util.md5Hex(newPwd + salt);

        //服务端的ID
        String mineId = AppPrefs.getUserId();

        //当前的版本号
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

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
        parameterMap.put("accid", id);
        parameterMap.put("id", mineId);
        parameterMap.put("old_paypwd", old_paypwd);
        parameterMap.put("new_paypwd", new_paypwd);

        StringBuilder query = new StringBuilder();
        // 用户的accid
        String key = "accid";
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
            bodyString = RequestSigner.sign(query.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.talkapp.example/im/apis/user/modifyPayPwd?" + bodyString;

        Logger.debug("url:" + url, new Object[0]);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String res = MinaApi.decodeResponse(response);
                    JSONObject myJson = JSON.parseObject(res);
                    String respCode = myJson.getString("code");
                    String respMsg = myJson.getString("msg");
                    if (MinaApi.isSuccessCode(respCode)) {
                        callback.onSuccess(null);
                        ToastUtils.show("修改支付密码成功");
                        Logger.debug("修改支付密码成功", new Object[0]);
                    } else {
                        callback.onFailed(respCode, respMsg);
                        ToastUtils.show("修改支付密码错误：" + respCode + respMsg);
                        Logger.debug("修改支付密码错误：" + respCode + "," + respMsg, new Object[0]);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }

        });
    }
}
