package com.jalrino.talk.ui.wallet.api2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jalrino.common.utils.Logger;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.Md5Util;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.wallet.bean.BalanceLockStateResponse;
import com.jalrino.talk.ui.wallet.bean.WalletBalanceResponse;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WalletApi {
    public static final String CHECK_NORMAL_STATUS_URL = "https://api.chat.example/app/apis/redpackage/checknormalstatus";
    public static final String CREATE_PAY_PWD_URL = "https://api.chat.example/app/apis/user/createPayPwd";
    public static final String MODIFY_PAY_PWD_URL = "https://api.chat.example/app/apis/user/modifyPayPwd";
    public static final String CHECK_GROUP_RED_STATUS_URL = "https://api.chat.example/app/apis/redpackage/checkgroupRedstatus";

    /**
     * 获取钱包余额
     */
    public static void getWalletBalance(final ApiUtils.ResultCallback<WalletBalanceResponse> callback) {
        String id = AppPrefs.getUserId();
        String accid = AppPrefs.getAccount();
        String cx_username = AppPrefs.getAccount();
        String cx_usertoken = AppPrefs.getToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(cx_username) ||TextUtils.isEmpty(cx_usertoken)||
                TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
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

        String sign = null;
        try {
            sign = RequestSigner.sign(bodyBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat.example/app/apis/pay/showWalletBalance?" + sign;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSON json = JSON.parseObject(response);

                    Gson gson = new Gson();
                    WalletBalanceResponse walletBalanceResponse = gson.fromJson(json.toString(), WalletBalanceResponse.class);
                    String resCode = walletBalanceResponse.getCode();
                    String resMsg = walletBalanceResponse.getMsg();

                    if (ApiUtils.isSuccessCode(resCode)) {
                        callback.onSuccess(walletBalanceResponse);
                        Logger.log("接收成功");
                    } else {
                        callback.onFailed(resCode, resMsg);
                        Logger.log("接受失败：" + resCode + "," + resMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 获取手势锁定的状态
     */
    public static void getBalanceLockState(final ApiUtils.ResultCallback<BalanceLockStateResponse> callback) {

        String cxuserid = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = AppPrefs.getToken();

        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) ||TextUtils.isEmpty(cxuserid)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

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

        String sign = null;
        try {
            sign = RequestSigner.sign(bodyBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat.example/app/apis/gesture/getLock?" + sign;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    if (ApiUtils.isSuccessCode(jsonObject.getString("code"))) {
                        try {
                            Gson gson = new Gson();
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

    /**
     * 判断实名认证开关是否开启，true:开启；false:没开启
     */
    public static void isRealPersonRequired(final ApiUtils.ResultCallback<Boolean> callback) {
        String cxuserid = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = AppPrefs.getToken();

        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) ||TextUtils.isEmpty(cxuserid)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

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

        String sign = null;
        try {
            sign = RequestSigner.sign(bodyBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/realperson/is_require?" + sign;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    if (ApiUtils.isSuccessCode(jsonObject.getString("code"))) {
                        if (callback != null) {
                            callback.onSuccess(TextUtils.equals("1", jsonObject.getString("resultData")));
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

    /**
     * 解绑银行卡
     */
    public static void unbindBankCard(final String id, final String cardNo, final String cx_username, String cx_usertoken, final ApiUtils.ResultCallback<Void> callback) {
        String versionCode = UserApi.getAppVersion(BaseApplication.getAppContext());

        StringBuilder mBuilder = new StringBuilder();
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

        String param = null;
        try {
            param = RequestSigner.sign(mBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat.example/app/apis/pay/nobankauth?" + param;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();

                try {
                    response = ApiUtils.decryptResponse(response);

                    JSONObject jsonObject = JSONObject.parseObject(response);
                    String resCode = jsonObject.getString("code");
                    String resMsg = jsonObject.getString("msg");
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
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 创建支付密码
     */
    public static void setPayPassword(final String accid, final String password, final String cx_username, final String cx_usertoken, final ApiUtils.ResultCallback<Void> callback) {

        if (TextUtils.isEmpty(password)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        StringBuilder mBuilder = new StringBuilder();
        String paypwd = Md5Util.md5Hex(password + AppPrefs.getSalt());
        String id = AppPrefs.getUserId();
        String currentVesion = UserApi.getAppVersion(BaseApplication.getAppContext());

        if (TextUtils.isEmpty(accid) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) ||
                TextUtils.isEmpty(paypwd) || TextUtils.isEmpty(id) || TextUtils.isEmpty(currentVesion)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        Map<String,String> data = new HashMap<>();
        data.put("id",id);
        data.put("accid",accid);
        data.put("paypwd",paypwd);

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

        String params = null;
        try {
            params = RequestSigner.sign(mBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat.example/app/apis/user/createPayPwd?" + params;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();

                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    String resCode = jsonObject.getString("code");
                    String resMsg = jsonObject.getString("msg");
                    if (ApiUtils.isSuccessCode(resCode)) {
                        callback.onSuccess(null);
                        Logger.log("设置支付密码成功");
                        ToastUtils.showError("支付密码设置成功");
                    } else {
                        callback.onFailed(resCode, resMsg);
                        Logger.log("设置支付密码失败：" + resCode + "," + resMsg);
                        ToastUtils.showError("支付密码设置失败：" + resCode + "," + resMsg);
                    }
                } catch (Exception e) {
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
        String cxuserid = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = AppPrefs.getToken();

        if ((TextUtils.isEmpty(cx_username) ) || TextUtils.isEmpty(cxuserid) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(gesture_code)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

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

        String sign = null;
        try {
            sign = RequestSigner.sign(bodyBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/gesture/verify?" + sign;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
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

    /**
     * 申请提现到银行卡
     */
    public static void applyWithdrawByBank(final String password, final String money, final String bankCardNo, final ApiUtils.ResultCallback<Void> callback) {

        if (TextUtils.isEmpty(password)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "密码不能为空");
            }
            return;
        }

        String paypwd = Md5Util.md5Hex(password + AppPrefs.getSalt());

        String id = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = AppPrefs.getToken();

        String variate = "" + System.currentTimeMillis() + randomDigits(6);

        String currentVesion = UserApi.getAppVersion(BaseApplication.getAppContext());

        if (TextUtils.isEmpty(paypwd) || TextUtils.isEmpty(id) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken)
                || TextUtils.isEmpty(variate) || TextUtils.isEmpty(money) || TextUtils.isEmpty(bankCardNo) || TextUtils.isEmpty(currentVesion)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        Map<String,String> data = new HashMap<>();
        data.put("id",id);
        data.put("variate",variate);
        data.put("bankcardno",bankCardNo);
        data.put("money", "" + money);

        StringBuilder bodyBuilder = new StringBuilder();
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
        bodyBuilder.append("sign2")
                .append("=")
                .append(SignUtils.sign(data));

        String sign = null;
        try {
            sign = RequestSigner.sign(bodyBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat.example/app/apis/withdraw/applyWithdrawByBank?" + sign;
        Logger.log("url:"+url);

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    response = ApiUtils.decryptResponse(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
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
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }
}
