/*
 * Sends the wallet's backend requests and reports each result through an ApiUtils.ResultCallback.
 * Each static method reads the logged-in user's id, account and token from the session caches. If
 * a required value is empty it fails with code "-1" and sends nothing. Otherwise it builds a
 * URL-encoded key=value query, turns it into one string with RequestSigner.encrypt, and hands it
 * to the shared NimHttpClient. In the response callback it dismisses the progress dialog, decodes
 * the body with ApiUtils.decodeResponse and maps the server's code to onSuccess or onFailed. The
 * bank card lookup instead sends a plain query to an outside service and reads its reply as plain
 * JSON.
 */
package com.jalrino.talk.ui.wallet.api2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jalrino.common.log.Logger;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.wallet.bean.AliUserMsgBean;
import com.jalrino.talk.ui.wallet.bean.BankCardInfoBean;
import com.jalrino.talk.ui.wallet.model.BankPayResponse;
import com.jalrino.talk.ui.wallet.model.StateResponse;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.net.URLEncoder;
import java.security.SecureRandom;

// Static request helpers for Alipay binding, bank card, pay order and face
// verification calls, plus the random digit generator they use.
public class WalletApi
{

    /**
     * One generator shared by every call; randomDigits draws from it to build the preorder's
     * variate value.
     */
    private static final SecureRandom random = new SecureRandom();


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
        Logger.debug("body:" + sb.toString());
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
        Logger.debug("url:" + url);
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
                    JSON object = JSON.parseObject(ApiUtils.decodeResponse(response));
                    Gson gson = new Gson();
                    AliUserMsgBean bean = gson.fromJson(object.toString(), AliUserMsgBean.class);
                    String resultCode = bean.getCode();
                    String resultMsg = bean.getMsg();
                    // ApiUtils decides which code strings count as success; any other code is
                    // passed to onFailed together with the server's own message.
                    if (ApiUtils.isSuccessCode(resultCode))
                    {
                        callback.onSuccess(bean);
                        Logger.debug("绑定成功");
                    }
                    else
                    {
                        callback.onFailed(resultCode, resultMsg);
                        Logger.debug("绑定失败：" + resultCode + "," + resultMsg);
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
        Logger.debug("body:" + sb.toString());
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
        String url = interfaceUrl + "?" + requestBodyPrams;
        Logger.debug("url:" + url);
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
                    JSON object = JSON.parseObject(ApiUtils.decodeResponse(response));
                    // Stays null when Gson throws. The check below then reports "400" and "数据异常",
                    // the same code and message as the outer catch.
                    StateResponse bean = null;
                    try
                    {
                        Gson gson = new Gson();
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
        String url = "https://apicloud.mob.com/appstore/bank/card/query" + "?" + sb.toString();
        // The extra arguments of this overload are passed as null, null and false. The reply is
        // then taken as plain JSON, without ApiUtils.decodeResponse.
        NimHttpClient.getInstance().execute(url, null, null, false, new NimHttpClient.NimHttpCallback()
        {
            @Override
            public void onResponse(String response, int code, Throwable ex)
            {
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
                            callback.onFailed(bean.getRetCode(), bean.getMsg());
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
        Logger.debug("body:" + sb.toString());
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
        String url = "https://api.chat-backend.example/app/apis/bankcard/createBankCard?" + requestBodyPrams;
        Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback()
        {
            @Override
            public void onResponse(String response, int code, Throwable ex)
            {
                DialogMaker.dismissProgressDialog();
                try
                {
                    // The result is read straight from the JSONObject and never bound to a bean;
                    // only the code and msg fields are used.
                    JSONObject object = JSON.parseObject(ApiUtils.decodeResponse(response));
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
                            // ResultCallback<Void> carries no payload, so success is reported with
                            // null.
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
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    //银行卡预下单
    public static void preorderBankPay(String money, String bankcardno, String payOrder, final ApiUtils.ResultCallback<BankPayResponse> callback)
    {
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
        Logger.debug("body:" + sb.toString());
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
        String url = "https://api.chat-backend.example/app/apis/consume/pay/bankPay/preorder?" + requestBodyPrams;
        Logger.debug("url:" + url);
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
                    JSONObject object = JSON.parseObject(ApiUtils.decodeResponse(response));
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
        Logger.debug("body:" + sb.toString());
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
        String url = "https://api.chat-backend.example/app/apis/realperson/getVerifyResult?" + requestBodyPrams;
        Logger.debug("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback()
        {
            @Override
            public void onResponse(String response, int code, Throwable ex)
            {
                DialogMaker.dismissProgressDialog();
                try
                {
                    JSONObject object = JSON.parseObject(ApiUtils.decodeResponse(response));
                    String responseLog = "onResponse: " + object.toString();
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
        sb.append("cx_username" + "=" + URLEncoder.encode(cx_username) + "&" +
                "cx_usertoken" + "=" + URLEncoder.encode(cx_usertoken) + "&" +
                "cxuserid" + "=" + URLEncoder.encode(cxuserid) + "&" +
                "verifytype" + "=" + type);
        Logger.debug("body:" + sb.toString());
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
                DialogMaker.dismissProgressDialog();
                try
                {
                    // Handling follows the other backend calls: decode, parse, then check the code
                    // field. Both a null object and an exception report "400".
                    JSONObject object = JSON.parseObject(ApiUtils.decodeResponse(response));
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
        Logger.debug("body:" + sb.toString());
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
                DialogMaker.dismissProgressDialog();
                try
                {
                    JSONObject object = JSON.parseObject(ApiUtils.decodeResponse(response));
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
        return (int) ((random.nextDouble() * 9 + 1) * Math.pow(10, n));
    }

    /**
     * Instance methods with fixed results; unlike the static calls above, they read no session
     * state and need a WalletApi object.
     */
    public String getDisplayName()
    {
        return "";
    }

    public String getDescription()
    {
        return "";
    }
}
