package com.jalrino.talk.ui.wallet.api2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.common.log.Logger;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.ApiUtils.ResultCallback;
import com.jalrino.talk.ui.account.Md5Util;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.friendscircle.utils.FriendsCircleApi;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.wallet.model.SendRedpacketResponse;
import com.jalrino.talk.ui.wallet.model.WalletDetailsResponse;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WalletApi {
    // 检查红包状态
    public static final String checkNormalStatusUrl = "https://api.chatapp.example/app/apis/redpackage/checknormalstatus";

    /**
     * 发群红包，sharding 为 true 时走分片接口
     */
    public static void sendGroupRedpacket(boolean sharding, String payPwd, String teamId, String money, int num,
                                          String note, ResultCallback<SendRedpacketResponse> resultCallback) {
        if (TextUtils.isEmpty(payPwd)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        // 交易密码
        String salt = UserSession.getPayPwdSalt();
        String paypwdMd5;
        if (!TextUtils.isEmpty(salt)) {
            paypwdMd5 = Md5Util.md5Hex(payPwd + salt);
        } else {
            paypwdMd5 = "";
        }
        String userId = UserSession.getUserId();
        String account = UserCache.getAccount();
        String cxUserToken = UserSession.getUserToken();
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(account) || TextUtils.isEmpty(cxUserToken)
                || TextUtils.isEmpty(variate) || TextUtils.isEmpty(paypwdMd5) || TextUtils.isEmpty(teamId)
                || TextUtils.isEmpty(money) || TextUtils.isEmpty(version) || TextUtils.isEmpty(note)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "参数错误");
            }
            return;
        }

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", userId);
        parameters.put("variate", variate);
        parameters.put("tid", teamId);
        parameters.put("money", money);
        parameters.put("num", "" + num);
        parameters.put("note", note);

        StringBuilder sb = new StringBuilder();
        sb.append("id").append("=").append(URLEncoder.encode(userId));
        sb.append("&").append("cx_username").append("=").append(URLEncoder.encode(account));
        sb.append("&").append("cx_usertoken").append("=").append(URLEncoder.encode(cxUserToken));
        sb.append("&").append("current_version").append("=").append(URLEncoder.encode(version));
        sb.append("&").append("variate").append("=").append(URLEncoder.encode(variate));
        sb.append("&").append("tid").append("=").append(URLEncoder.encode(teamId));
        sb.append("&").append("money").append("=").append(URLEncoder.encode("" + money));
        sb.append("&").append("num").append("=").append(URLEncoder.encode("" + num));
        sb.append("&").append("note").append("=").append(URLEncoder.encode(note));
        sb.append("&").append("sign").append("=").append(ParamSigner.sign(parameters));
        sb.append("&");
        parameters.put("paypwd", paypwdMd5);
        sb.append("sign2").append("=").append(ParamSigner.sign(parameters));
        Logger.debug("body:" + sb, new Object[0]);
        String bodyString = null;
        try {
            bodyString = RequestSigner.encrypt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("bodyString:" + bodyString, new Object[0]);

        String url = (sharding ? "https://api.chatapp.example/app/apis/redpackage/groupsendNew_sharding"
                : "https://api.chatapp.example/app/apis/redpackage/groupsendNew") + "?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSON json = JSON.parseObject(ApiUtils.decryptResponse(response));
                    SendRedpacketResponse sendResponse = new Gson().fromJson(json.toString(), SendRedpacketResponse.class);
                    if (ApiUtils.isSuccessCode(sendResponse.getCode())) {
                        resultCallback.onSuccess(sendResponse);
                    } else {
                        resultCallback.onFailed(sendResponse.getCode(), sendResponse.getMsg());
                    }
                } catch (Exception e) {
                    resultCallback.onFailed("1000", "本地操作异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取钱包新明细
     */
    public static void getWalletDetails(Context context, String page, ResultCallback<WalletDetailsResponse> resultCallback) {
        if (!NetworkUtil.isNetAvailable(context)) {
            if (resultCallback != null) {
                resultCallback.onFailed("500",
                        "网络连接失败，请检查你的网络");
            }
            DialogMaker.dismissProgressDialog();
            return;
        }

        String userId = UserSession.getUserId();
        String accid = UserSession.getAccid();
        String cxUserName = UserSession.getAccid();
        String cxUserToken = UserSession.getUserToken();
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(cxUserName) || TextUtils.isEmpty(cxUserToken)
                || TextUtils.isEmpty(version)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("id").append("=").append(URLEncoder.encode(userId));
        sb.append("&").append("accid").append("=").append(URLEncoder.encode(accid));
        sb.append("&").append("page").append("=").append(URLEncoder.encode(page));
        sb.append("&").append("cx_username").append("=").append(URLEncoder.encode(cxUserName));
        sb.append("&").append("current_version").append("=").append(URLEncoder.encode(version));
        sb.append("&").append("cx_usertoken").append("=").append(URLEncoder.encode(cxUserToken));
        Logger.debug("body:" + sb.toString(), new Object[0]);
        String bodyString = null;
        try {
            bodyString = RequestSigner.encrypt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chatapp.example/app/apis/pay/newWalletDetail" + "?" + bodyString;
        Logger.debug("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSON json = JSON.parseObject(ApiUtils.decryptResponse(response));
                    WalletDetailsResponse balanceResponse = new Gson().fromJson(json.toString(), WalletDetailsResponse.class);
                    String resultCode = balanceResponse.getCode();
                    String resultMessage = balanceResponse.getMsg();
                    if (ApiUtils.isSuccessCode(resultCode)) {
                        resultCallback.onSuccess(balanceResponse);
                        Logger.debug("接收成功", new Object[0]);
                    } else {
                        resultCallback.onFailed(resultCode, resultMessage);
                        Logger.debug("接受失败：" + resultCode + "," + resultMessage, new Object[0]);
                    }
                } catch (Exception e) {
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
                                          ResultCallback<Void> resultCallback) {
        if (context == null) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "参数错误");
            }
            return;
        }
        if (!NetworkUtil.isNetAvailable(context)) {
            if (resultCallback != null) {
                resultCallback.onFailed("500",
                        "网络连接失败，请检查你的网络");
            }
            DialogMaker.dismissProgressDialog();
            return;
        }
        String cxUserId = UserSession.getUserId();
        String accid = UserSession.getAccid();
        String cxUserName = UserSession.getAccid();
        String cxUserToken = UserSession.getUserToken();
        if (TextUtils.isEmpty(cxUserId) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(cxUserName)
                || TextUtils.isEmpty(cxUserToken) || TextUtils.isEmpty(id)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("cxuserid").append("=").append(URLEncoder.encode(cxUserId));
        sb.append("&").append("accid").append("=").append(URLEncoder.encode(accid));
        sb.append("&").append("id").append("=").append(URLEncoder.encode(id));
        sb.append("&");
        if (!TextUtils.isEmpty(times)) {
            sb.append("createtime").append("=").append(URLEncoder.encode(times)).append("&");
        }
        sb.append("cx_username").append("=").append(URLEncoder.encode(cxUserName));
        sb.append("&").append("cx_usertoken").append("=").append(URLEncoder.encode(cxUserToken));
        Logger.debug("body:" + sb.toString(), new Object[0]);
        String bodyString = null;
        try {
            bodyString = RequestSigner.encrypt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chatapp.example/app/apis/pay/deleteNewWalletDetail" + "?" + bodyString;
        Logger.debug("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = JSON.parseObject(ApiUtils.decryptResponse(response));
                    String resultCode = jsonObject.getString("code");
                    String resultMessage = jsonObject.getString("msg");
                    if (ApiUtils.isSuccessCode(resultCode)) {
                        resultCallback.onSuccess(null);
                        Logger.debug("接收成功", new Object[0]);
                    } else {
                        resultCallback.onFailed(resultCode, resultMessage);
                        Logger.debug("接受失败：" + resultCode + "," + resultMessage, new Object[0]);
                    }
                } catch (Exception e) {
                    resultCallback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 申请提现 同时提供余额交易密码
     */
    public static void applyWithdraw(String payPwd, String withdrawAmount, String withdrawType, ResultCallback<Void> resultCallback) {
        if (TextUtils.isEmpty(payPwd)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        // 交易密码
        String paypwdMd5 = Md5Util.md5Hex(payPwd + UserSession.getPayPwdSalt());
        String accid = UserSession.getUserId();
        String cxUserName = UserCache.getAccount();
        String cxUserToken = UserSession.getUserToken();

        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(paypwdMd5) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(cxUserName)
                || TextUtils.isEmpty(cxUserToken) || TextUtils.isEmpty(variate) || TextUtils.isEmpty(withdrawAmount)
                || TextUtils.isEmpty(withdrawType) || TextUtils.isEmpty(version)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "参数错误");
            }
            return;
        }

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", accid);
        parameters.put("variate", variate);
        parameters.put("type", withdrawType);
        parameters.put("money", "" + withdrawAmount);

        StringBuilder sb = new StringBuilder();
        sb.append("id").append("=").append(URLEncoder.encode(accid));
        sb.append("&").append("money").append("=").append(URLEncoder.encode(withdrawAmount));
        sb.append("&").append("type").append("=").append(URLEncoder.encode(withdrawType));
        sb.append("&").append("variate").append("=").append(URLEncoder.encode(variate));
        sb.append("&").append("sign").append("=").append(URLEncoder.encode(ParamSigner.sign(parameters)));
        sb.append("&").append("current_version").append("=").append(URLEncoder.encode(version));
        sb.append("&").append("cx_username").append("=").append(URLEncoder.encode(cxUserName));
        sb.append("&").append("cx_usertoken").append("=").append(URLEncoder.encode(cxUserToken));
        sb.append("&");
        parameters.put("paypwd", paypwdMd5);
        sb.append("sign2").append("=").append(ParamSigner.sign(parameters));
        Logger.debug("body:" + sb.toString(), new Object[0]);
        String bodyString = null;
        try {
            bodyString = RequestSigner.encrypt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chatapp.example/app/apis/withdraw/applyWithdraw" + "?" + bodyString;
        Logger.debug("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = JSON.parseObject(ApiUtils.decryptResponse(response));
                    if (jsonObject == null) {
                        if (resultCallback != null) {
                            resultCallback.onFailed("400", "数据异常");
                        }
                    } else {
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
                                                ResultCallback<SendRedpacketResponse> resultCallback) {
        if (TextUtils.isEmpty(payPwd)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        // 交易密码
        String paypwdMd5 = Md5Util.md5Hex(payPwd + UserSession.getPayPwdSalt());
        String userId = UserSession.getUserId();
        String account = UserCache.getAccount();
        String cxUserToken = UserSession.getUserToken();
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(account) || TextUtils.isEmpty(cxUserToken)
                || TextUtils.isEmpty(teamId) || TextUtils.isEmpty(paypwdMd5) || TextUtils.isEmpty(money)
                || TextUtils.isEmpty(teamId) || TextUtils.isEmpty(variate) || TextUtils.isEmpty(version)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "参数错误");
            }
            return;
        }

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", userId);
        parameters.put("money", money);
        parameters.put("toaccid", "" + toAccid);
        parameters.put("tid", teamId);
        parameters.put("variate", variate);

        StringBuilder sb = new StringBuilder();
        sb.append("id").append("=").append(URLEncoder.encode(userId));
        sb.append("&").append("money").append("=").append(URLEncoder.encode("" + money));
        sb.append("&").append("toaccid").append("=").append(toAccid);
        sb.append("&").append("tid").append("=").append(URLEncoder.encode(teamId));
        sb.append("&").append("variate").append("=").append(URLEncoder.encode(variate));
        sb.append("&").append("cx_username").append("=").append(URLEncoder.encode(account));
        sb.append("&").append("cx_usertoken").append("=").append(URLEncoder.encode(cxUserToken));
        sb.append("&").append("current_version").append("=").append(URLEncoder.encode(version));
        sb.append("&").append("sign").append("=").append(ParamSigner.sign(parameters));
        sb.append("&");
        parameters.put("paypwd", paypwdMd5);
        sb.append("sign2").append("=").append(ParamSigner.sign(parameters));
        Logger.debug("body:" + sb, new Object[0]);
        String bodyString = null;
        try {
            bodyString = RequestSigner.encrypt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("bodyString:" + bodyString, new Object[0]);

        String url = "https://api.chatapp.example/app/apis/redpackage/directionalsend" + "?" + bodyString;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSON json = JSON.parseObject(ApiUtils.decryptResponse(response));
                    SendRedpacketResponse sendResponse = new Gson().fromJson(json.toString(), SendRedpacketResponse.class);
                    if (ApiUtils.isSuccessCode(sendResponse.getCode())) {
                        resultCallback.onSuccess(sendResponse);
                    } else {
                        resultCallback.onFailed(sendResponse.getCode(), sendResponse.getMsg());
                    }
                } catch (Exception e) {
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
            , ResultCallback<String> resultCallback) {
        String accid = UserSession.getUserId();
        String variate = "" + System.currentTimeMillis() + randomDigits(6);
        if (TextUtils.isEmpty(accid) || TextUtils.isEmpty(variate) || TextUtils.isEmpty(payPrderNo)) {
            DialogMaker.dismissProgressDialog();
            if (resultCallback != null) {
                resultCallback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder sb = FriendsCircleApi.INSTANCE.buildCommonParams();
        sb.append("&").append("id").append("=").append(URLEncoder.encode(accid));
        sb.append("&").append("variate").append("=").append(URLEncoder.encode(variate));
        sb.append("&").append("payorder_no").append("=").append(URLEncoder.encode(payPrderNo));
        if (!TextUtils.isEmpty(orderBody)) {
            sb.append("&").append("order_body").append("=").append(URLEncoder.encode(orderBody));
        }

        Logger.debug("body:" + sb.toString(), new Object[0]);
        String bodyString = null;
        try {
            bodyString = RequestSigner.encrypt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chatapp.example/app/apis/sxywallet/consume/create" + "?" + bodyString;
        Logger.debug("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = JSON.parseObject(ApiUtils.decryptResponse(response));
                    if (jsonObject == null) {
                        if (resultCallback != null) {
                            resultCallback.onFailed("400", "数据异常");
                        }
                    } else {
                        if (ApiUtils.isSuccessCode(jsonObject.getString("code"))) {
                            try {
                                if (resultCallback != null) {
                                    JSONObject data = jsonObject.getJSONObject("resultData");
                                    String token = "";
                                    if (data != null) {
                                        token = data.getString("token");
                                    }
                                    resultCallback.onSuccess(token);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (resultCallback != null) {
                                    resultCallback.onFailed("400", "数据异常");
                                }
                            }
                        } else {
                            if (resultCallback != null) {
                                resultCallback.onFailed(jsonObject.getString("code"), jsonObject.getString("msg"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCallback.onFailed("400", "数据异常");
                }
            }
        });
    }
}
