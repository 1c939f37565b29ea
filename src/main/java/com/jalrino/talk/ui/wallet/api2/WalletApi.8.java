/*
 * Wraps the wallet-related server calls: each static method checks connectivity or its required
 * inputs, reads the current user's id, account, token and app version from AppPrefs, UserCache and
 * UserApi, builds a URL-encoded query string, passes it to RequestSigner.signQuery and sends the
 * result with NimHttpClient. Every reply goes through HttpApi.decryptResponse and is parsed with
 * fastjson, then read field by field or re-serialized and mapped by Gson into a response bean.
 * Results reach the caller only through HttpApi.ResultCallback. onFailed carries either the
 * server's code and message or a local code: "500" for no network, "-1" for missing parameters,
 * and "400" or "-1" for an unreadable reply. Many paths also dismiss the shared DialogMaker
 * progress dialog, which closes any dialog shown before the call.
 */
package com.jalrino.talk.ui.wallet.api2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jalrino.common.log.Logger;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.HttpApi;
import com.jalrino.talk.ui.account.Md5Util;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.wallet.bean.AliAuthBean;
import com.jalrino.talk.ui.wallet.bean.BankCardDetailsBean;
import com.jalrino.talk.ui.wallet.model.WalletConfigResponse;
import com.jalrino.talk.ui.wallet.model.WalletDetailsResponse;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static request methods and no fields, so nothing is cached between calls and each
 * call reads the stored credentials again.
 */
public class WalletApi {

    /**
     * 获取钱包配置
     */
    public static void getWalletConfig(final Context context, final HttpApi.ResultCallback<WalletConfigResponse> callback) {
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

        String url = "https://api.chat-service.example/apis/payConfig/queryPayConfig?" + cxurl;
        Logger.debug("url:" + url);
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
                    response = HttpApi.decryptResponse(response);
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


                    // a() supplies the result code and b() the message passed to onFailed;
                    // HttpApi.isSuccessCode decides which codes count as success.
                    if (HttpApi.isSuccessCode(resListRes.a())) {
                        if (callback != null) {
                            callback.onSuccess(resListRes);
                        }
                        return;
                    } else {
                        if (callback != null) {
                            callback.onFailed(resListRes.a(), resListRes.b());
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
                                        final HttpApi.ResultCallback<WalletDetailsResponse> callback) {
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
            cxurl = RequestSigner.signQuery(bodyParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/apis/pay/showNewWalletDetailByType?" + cxurl;

        Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // Dismissed before parsing, so the dialog closes on success and failure alike.
                DialogMaker.dismissProgressDialog();
                try {
                    response = HttpApi.decryptResponse(response);
                    JSON parseObject = JSON.parseObject(response);

                    // Any exception from decryption, parsing, mapping or reading a() from an
                    // absent result is reported by the catch below.
                    WalletDetailsResponse resListRes = new Gson().fromJson(parseObject.toString(), WalletDetailsResponse.class);

                    String retCode = resListRes.a();
                    String retMsg = resListRes.b();

                    // Logging comes after the callback, so it records the outcome only once the
                    // caller's handler has returned.
                    if (HttpApi.isSuccessCode(retCode)) {
                        callback.onSuccess(resListRes);
                        Logger.debug("接收成功");
                    } else {
                        callback.onFailed(retCode, retMsg);
                        Logger.debug("接受失败：" + retCode + "," + retMsg);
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
    public static void checkBankCard(final Context context, final String cardNo, final HttpApi.ResultCallback<BankCardDetailsBean> callback) {
        // Only the context is checked for null; this method does no network check.
        if (context == null) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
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
            cxurl = RequestSigner.signQuery(bodyParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/apis/bankcard/checkCard?" + cxurl;
        // This method logs no URL, so the card number in the query is not written out by Logger.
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

                    response = HttpApi.decryptResponse(response);
                    JSON parseObject = JSON.parseObject(response);

                    BankCardDetailsBean resListRes = new Gson().fromJson(parseObject.toString(), BankCardDetailsBean.class);

                    if (resListRes == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }

                    if (callback != null) {
                        // Success here means an exact match on the string "200" rather than a call
                        // to HttpApi.isSuccessCode, so only that literal code reaches onSuccess.
                        if (TextUtils.equals("200", resListRes.a())) {
                            callback.onSuccess(resListRes);
                        } else {
                            callback.onFailed(resListRes.a(), resListRes.b());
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
    public static void bindWexAccount(final String openId, String nickname, final HttpApi.ResultCallback<Void> callback) {
        // No network check is made before building this request; the user id, account and token
        // all come from AppPrefs.
        String uid = AppPrefs.getUserId();
        String account = AppPrefs.getAccount();
        String token = AppPrefs.getToken();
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
            cxurl = RequestSigner.signQuery(bodyParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/apis/withdraw/wexbinding?" + cxurl;
        Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                DialogMaker.dismissProgressDialog();
                try {
                    response = HttpApi.decryptResponse(response);
                    // This reply is read straight from the fastjson object's code and msg fields
                    // rather than through a Gson bean, and success passes null because the call
                    // returns no data.
                    JSONObject parseObject = JSON.parseObject(response);
                    String retCode = parseObject.getString("code");
                    String retMsg = parseObject.getString("msg");
                    if (HttpApi.isSuccessCode(retCode)) {
                        callback.onSuccess(null);
                        Logger.debug("绑定成功");
                    } else {
                        callback.onFailed(retCode, retMsg);
                        Logger.debug("绑定失败：" + retCode + "," + retMsg);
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
    public static void payOrder(final String payorderno, String paypwd, final HttpApi.ResultCallback<Void> callback) {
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

        String url = "https://api.chat-service.example/apis/consume/pay?" + cxurl;
        Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // Dismissed first, so the dialog closes whatever the reply contains.
                DialogMaker.dismissProgressDialog();

                try {
                    response = HttpApi.decryptResponse(response);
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
                    if (HttpApi.isSuccessCode(object.getString("code"))) {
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
    public static void getAliAuth(final HttpApi.ResultCallback<AliAuthBean> callback) {
        // No network check is made; the credentials come from AppPrefs, and the user id is sent as
        // cxuserid.
        String uid = AppPrefs.getUserId();
        String account = AppPrefs.getAccount();
        String token = AppPrefs.getToken();
        String version = UserApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(account) || TextUtils.isEmpty(token) || TextUtils.isEmpty(version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder bodyParams = new StringBuilder();
        bodyParams.append("cxuserid").append("=").append(URLEncoder.encode(uid)).append("&")
                .append("current_version").append("=").append(URLEncoder.encode(version)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(account)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(token));

        String cxurl = null;
        try {
            cxurl = RequestSigner.signQuery(bodyParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/apis/withdraw/getaliAuthorizeSignNew?" + cxurl;
        Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                DialogMaker.dismissProgressDialog();
                try {
                    response = HttpApi.decryptResponse(response);
                    JSON parseObject = JSON.parseObject(response);

                    // AliAuthBean exposes getCode and getMsg instead of the a()/b() accessors used
                    // by the other beans, and on success the whole bean is handed to onSuccess.
                    AliAuthBean aliAuthBean = new Gson().fromJson(parseObject.toString(), AliAuthBean.class);

                    String retCode = aliAuthBean.getCode();
                    String retMsg = aliAuthBean.getMsg();

                    if (HttpApi.isSuccessCode(retCode)) {
                        callback.onSuccess(aliAuthBean);
                        Logger.debug("授权成功");
                    } else {
                        callback.onFailed(retCode, retMsg);
                        Logger.debug("授权失败：" + retCode + "," + retMsg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("-1", "数据异常！");
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取实名认证 TOKEN
     */
    public static void getVerifyToken(int verifyType, final HttpApi.ResultCallback<String> callback) {
        // The account comes from UserCache, and this call neither reads nor sends an app version.
        String uid = AppPrefs.getUserId();
        String account = UserCache.getAccount();
        String token = AppPrefs.getToken();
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
            cxurl = RequestSigner.signQuery(bodyParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/apis/realperson/getVerifyToken?" + cxurl;
        Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                DialogMaker.dismissProgressDialog();

                try {
                    response = HttpApi.decryptResponse(response);
                    JSONObject object = JSON.parseObject(response);

                    if (object == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }

                    // On success only the resultData string is passed on. A body with code C that
                    // isHttpApi.isSuccessCode accepts and resultData T gives onSuccess(T), and a
                    // missing resultData gives onSuccess(null).
                    if (HttpApi.isSuccessCode(object.getString("code"))) {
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

}
