/*
 * Sends the app's account, login, social-square, chat-key, complaint and download requests, and
 * reports each result through a ResultCallback or, for friend search, a SearchResultListener. Most
 * methods build a URL-encoded form string by hand, pass it to RequestSigner.encrypt, and send the
 * ciphertext through the shared NimHttpClient, either after a query mark or as a separate body
 * argument. Each reply is then run through decryptResponse, parsed with fastjson, judged by
 * isSuccessCode and mapped onto a Gson bean. The login-style calls all hand their replies to
 * handleLoginResult, which fills UserSession and UserCache; later calls read their cx_username,
 * cx_usertoken and cxuserid values back from that shared state, so they depend on a login having
 * succeeded first. The push-detail calls use a separate JSON shape checked by checkDataCode, the
 * complaint uploads sign their fields with an uppercase MD5, and the two download helpers use
 * their own OkHttp client.
 */
package com.jalrino.talk.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jalrino.common.util.Logger;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.common.baseapp.AppActivityStack;
import com.jalrino.talk.ad.bean.ADChannelId;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.app.AccountList;
import com.jalrino.talk.bean.ChatPublicKeyEntity;
import com.jalrino.talk.bean.MultipartFromRequestBody;
import com.jalrino.talk.crypto.RequestSigner;
import com.jalrino.talk.ui.media.RegistrationRetrier;
import com.jalrino.talk.ui.friendscircle.utils.FriendsCircleApi;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.member.activity.VerifyPhoneActivity;
import com.jalrino.talk.ui.member.bean.CaptchaResponse;
import com.jalrino.talk.ui.member.bean.CommonRezultBean;
import com.jalrino.talk.ui.member.bean.ContactMobileBean;
import com.jalrino.talk.ui.member.bean.ContactMobileV2Bean;
import com.jalrino.talk.ui.member.bean.CreateAccount;
import com.jalrino.talk.ui.member.bean.GameBean;
import com.jalrino.talk.ui.member.bean.LoginRezultBean;
import com.jalrino.talk.ui.member.bean.LoginRezultBeanNew;
import com.jalrino.talk.ui.member.RidApi;
import com.jalrino.talk.ui.square.bean.CommentLikeBean;
import com.jalrino.talk.ui.square.bean.RegisterUserInfoResponse;
import com.jalrino.talk.ui.square.bean.SearchTopicData;
import com.jalrino.talk.ui.square.bean.SquareDynamicData;
import com.jalrino.talk.ui.square.bean.SquareHomeData;
import com.jalrino.talk.ui.square.bean.SquareOssTokenEntity;
import com.jalrino.talk.ui.square.bean.SquareUserInfo;
import com.jalrino.talk.ui.square.details.bean.TopicDetailBean;
import com.jalrino.talk.ui.square.dynamic.bean.DetailMomentBean;
import com.jalrino.talk.ui.square.dynamic.bean.DynamicDetailBean;
import com.jalrino.talk.ui.square.dynamic.bean.PubLishCommentBean;
import com.jalrino.talk.ui.square.topic.bean.HotTopicData;
import com.jalrino.talk.ui.team.FriendSearchState;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.ui.team.bean.SearchAppRes;
import com.jalrino.talk.utils.DeviceIdUtil;
import com.jalrino.talk.utils.HeaderProvider;
import com.jalrino.talk.utils.PreferenceStore;
import com.jalrino.talk.utils.AccountNavigator;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.drop.DropManager;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.tencent.smtt.sdk.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSink;
import okio.Okio;

import org.apache.http.conn.ConnectTimeoutException;

/**
 *  项目中用于与服务器交互的工具类
 */
public class ApiUtils {

    private static final String KEY_SECRET = "";
    private static final String KEY_DATA = "data";
    private static final String KEY_SIGN = "sign";
    /**
     * Field names for the status code and message that the reply handlers read with getString;
     * they are public so other classes can read the same fields from a reply.
     */
    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "msg";

    public static final String RECENT_P2P_CONTACT = "NO_RENCNT_CONTACT_P2P";

    public static final String RECENT_TEAM_CONTACT = "NO_RENCNT_CONTACT_TEAM";
    /**
     * Host prefix for the JSON endpoints used by getPushDetailSwitch and setPushDetail, which
     * append their own paths and send buildHeaders with a JSON body instead of an encrypted form.
     */
    private static final String BASE_URL = "https://im.chat.example/api";

    /**
     * Value that the nested data.code must hold for checkDataCode to accept a reply. It is
     * compared as an integer, unlike the string codes that isSuccessCode accepts.
     */
    private static final int SUCCESS_CODE = 0;

    /**
     * Package-visible test for replies from the JSON endpoints. It returns true only when the text
     * parses and its data object holds code 0, so a null or malformed reply counts as a failure
     * instead of throwing.
     */
    static boolean isSuccessResponse(String response) {
        return checkDataCode(response);
    }


    /**
     * Asks the server for a captcha for a phone number. An empty account fails at once with code
     * 400, but only when a callback was given. Otherwise the form phone=…&current_version=… is
     * encrypted and appended after the query mark. The reply is decrypted and mapped onto
     * CaptchaResponse, which goes whole to onSuccess when its code is 0 or 200; any other code
     * goes to onFailed with the server's code and message.
     */
    public static void getCaptcha(Context context, String account, ResultCallback<CaptchaResponse> callback) {
        if(TextUtils.isEmpty(account)){
            if(callback != null){
                callback.onFailed("400","");
            }
            return;
        }

        // The version is read through the application context rather than the passed context, so
        // it does not depend on which screen makes the call. An empty version is sent as an empty
        // value instead of being encoded.
        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());
        StringBuilder body = new StringBuilder();
        body.append("phone");
        body.append("=");
        // URLEncoder.encode escapes reserved characters so that a value cannot break the form
        // apart: a space becomes a plus sign and an ampersand becomes %26, so the text a b&c is
        // sent as a+b%26c.
        body.append(URLEncoder.encode(account));
        body.append("&");
        body.append("current_version");
        body.append("=");
        body.append(!TextUtils.isEmpty(appVersion) ? URLEncoder.encode(appVersion) : "");
        String temp=null;
        // If encryption throws, the exception is only printed and temp stays null, and the request
        // is sent anyway. Java string concatenation then writes the word null where the payload
        // would go, and the server's reply decides the outcome.
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The encrypted payload is the whole query string, so none of the plain parameter names
        // appear in the URL.
        String url = "https://api.chat.example/app/apis/msg/getCaptcha?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Closes any progress dialog a caller opened before asking for the captcha. This
                // method never shows one itself.
                DialogMaker.dismissProgressDialog();
                try {
                    // decryptResponse either unwraps a signed envelope or returns the reply as it
                    // came, so both shapes are parsed here. A reply that is not JSON throws and
                    // ends up in the catch.
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    CaptchaResponse resultBeanNew  = new Gson().fromJson(dataJson.toString(),CaptchaResponse.class);
                    String currentCode = resultBeanNew.getCode();
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(resultBeanNew);
                    } else {
                        callback.onFailed(resultBeanNew.getCode(),resultBeanNew.getMsg());
                    }
                } catch (Exception ex) {
                    callback.onFailed("","");
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * Requests an SMS verification code for a phone number and business type, showing a progress
     * dialog that the reply handler closes first. The form always carries phone, current_version
     * and busitype. Type 6 also adds the account name from UserCache and the token from
     * UserSession, so that type needs a session to exist first. A non-empty captcha goes last.
     * Code 0 or 200 gives onSuccess(null); other codes pass on the server's code and message.
     */
    public static void getVerifyCode(Context context, String account, String operType, String captcha, ResultCallback<Void> callback) {

        DialogMaker.showProgressDialog(context, "", true);
        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());
        StringBuilder body = new StringBuilder();
        body.append("phone");
        body.append("=");
        body.append(URLEncoder.encode(account));
        body.append("&");
        body.append("current_version");
        body.append("=");
        body.append(!TextUtils.isEmpty(appVersion) ? URLEncoder.encode(appVersion) : "");
        body.append("&");
        // Only business type 6 sends credentials. For example, operType 6 produces
        // phone=…&current_version=…&cx_username=…&cx_usertoken=…&busitype=6, while operType 1
        // leaves out both credential pairs.
        if (TextUtils.equals("6",operType)) {
            body.append("cx_username");
            body.append("=");
            body.append(URLEncoder.encode(UserCache.getAccount()));
            body.append("&");
            body.append("cx_usertoken");
            body.append("=");
            body.append(URLEncoder.encode(UserSession.getToken()));
            body.append("&");
        }
        body.append("busitype=");
        body.append(operType);
        // The captcha is appended without URLEncoder, so it is sent exactly as the caller passed
        // it.
        if(!TextUtils.isEmpty(captcha)){
            body.append("&");
            body.append("captcha=");
            body.append(captcha);
        }
        body.append("");
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/msg/getverify?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    CommonRezultBean resultBean  = new Gson().fromJson(dataJson.toString(),CommonRezultBean.class);
                    String currentCode = resultBean.getCode();
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(resultBean.getCode(),resultBean.getMsg());
                    }
                } catch (Exception ex) {
                    callback.onFailed("","");
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared success test for string codes: only 0 and 200 pass. TextUtils.equals treats null as
     * unequal to both, so a missing code field counts as failure. For example, null gives false,
     * 200 gives true and 434 gives false. Some methods compare against 0 directly instead, and so
     * reject 200.
     */
    public static Boolean isSuccessCode(String oldCode){
        if (TextUtils.equals(oldCode,"0") || TextUtils.equals(oldCode,"200") ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns a raw reply into the JSON text the handlers parse. When the key field read first, data
     * and sign are all non-empty, the three strings go to RequestSigner.decrypt and the plaintext
     * it returns is used. Otherwise the parsed object is serialized again and returned, so
     * unsigned replies pass through with the same content. Parse and decryption errors propagate
     * to the caller's catch block.
     */
    public static String decryptResponse(String response) throws Exception {
        JSONObject dataJson = JSON.parseObject(response);
        String secretKey = dataJson.getString("");
        String data = dataJson.getString("data");
        String sign = dataJson.getString("sign");
        if(!TextUtils.isEmpty(secretKey) && !TextUtils.isEmpty(data) && !TextUtils.isEmpty(sign)){
            return RequestSigner.decrypt(secretKey,data, sign);
        }else if(dataJson!=null){
            return dataJson.toJSONString();
        }else{
            return "";
        }
    }

    /**
     * Resets the login password after SMS verification. With no network it shows a toast, closes
     * the dialog and returns without calling the callback, so callers must not wait on it in that
     * case. The new password is sent only as its MD5 hex digest. The token is added when one is
     * stored, and the account name is always taken from UserSession. On success the callback runs
     * first, then the plain password is saved with UserSession.setPwd; sendSmsLoginIM and
     * registerAccount read that value back later.
     */
    public static void resetLoginPassword(Context context,String account,String code,String password, ResultCallback<Void> callback){

        if (!NetworkUtil.isNetAvailable(context)) {
            ToastUtils.showToast("网络连接失败，请检查你的网络设置");
            DialogMaker.dismissProgressDialog();
            return;
        }

        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());

        // The dialog is shown only after the network check, so the early return above never leaves
        // it open.
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder body = new StringBuilder();
        body.append("phone");
        body.append("=");
        body.append(URLEncoder.encode(account));
        body.append("&");
        body.append("msgid");
        body.append("=");
        body.append(URLEncoder.encode(code));
        body.append("&");
        body.append("");
        body.append("=");
        // Md5Util.md5Hex turns the password into its hex digest before encoding. Hex text contains
        // nothing to escape, so encode leaves the digest unchanged.
        body.append(URLEncoder.encode(Md5Util.md5Hex(password)));
        body.append("&");
        body.append("current_version");
        body.append("=");

        body.append(URLEncoder.encode(appVersion));
        body.append("&");
        // Without a stored token the cx_usertoken pair is left out entirely rather than sent
        // empty; the account name below is sent in both cases.
        if(!TextUtils.isEmpty(UserSession.getToken())) {
            body.append("cx_usertoken");
            body.append("=");
            body.append(URLEncoder.encode(UserSession.getToken()));
            body.append("&");
        }
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/user/resetLoginPwd?" + temp;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                        // The password is saved after onSuccess, so a callback that calls
                        // UserSession.getPwd() synchronously still sees the previous value.
                        UserSession.setPwd(password);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("","");
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Looks up a user by login account on the friend search endpoint and reports the accid it
     * matched. The caller's accid also serves as cx_username and the token is passed in, so this
     * can run before UserSession has been filled. Offline it shows a toast and returns without
     * calling back. On success it reads resultData.accid through CommonRezultBean.
     */
    public static void searchAccid(Context context,String accid, String ecAccid, String token,ResultCallback<String> callback) {

        if (!NetworkUtil.isNetAvailable(context)) {
            ToastUtils.showToast("网络连接失败，请检查你的网络设置");
            DialogMaker.dismissProgressDialog();
            return;
        }
        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());

        StringBuilder body = new StringBuilder();

        body.append("accid");
        body.append("=");
        body.append(URLEncoder.encode(accid));

        body.append("&");
        body.append("login_account");
        body.append("=");
        body.append(URLEncoder.encode(ecAccid));

        body.append("&");
        body.append("current_version");
        body.append("=");
        body.append(URLEncoder.encode(appVersion));

        body.append("&");
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(accid));

        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(token));

        Logger.debug("body:" + body.toString(), new Object[0]);

        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/friend/searchAccid?" + temp;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if (isSuccessCode(currentCode)) {
                        CommonRezultBean imResultBean = new Gson().fromJson(dataJson.toString(),CommonRezultBean.class);
                        // A success reply without resultData throws here, and the catch reports it
                        // as onFailed with code -1 and an empty message.
                        String accid = imResultBean.getResultData().getAccid();
                        callback.onSuccess(accid);
                    } else {
                        callback.onFailed(currentCode, msg);
                    }

                } catch (Exception ex) {
                    callback.onFailed("-1", "");
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs in with a phone number and SMS code, with busitype fixed at 5. The password argument is
     * not part of the request; it is only passed on to handleLoginResult, which stores it in
     * UserSession on success. The device token comes from getDeviceId and the device name from
     * HeaderProvider; each is sent as an empty value when unavailable.
     */
    public static void loginByPhoneCode(Context context, String account, String password, String code, ResultCallback callback) {

        if (!NetworkUtil.isNetAvailable(context)) {
            ToastUtils.showToast("网络连接失败，请检查你的网络设置");
            DialogMaker.dismissProgressDialog();
            return;
        }

        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());
        final String loginDeviceToken = getDeviceId(context);
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder body = new StringBuilder();
        body.append("phone");
        body.append("=");
        body.append(URLEncoder.encode(account));
        body.append("&");
        body.append("current_version");
        body.append("=");
        body.append(URLEncoder.encode(appVersion));
        body.append("&");
        body.append("deviceToken");
        body.append("=");
        body.append(!TextUtils.isEmpty(loginDeviceToken) ? URLEncoder.encode(loginDeviceToken) : "");
        body.append("&");
        body.append("device_name");
        body.append("=");
        body.append(!TextUtils.isEmpty(HeaderProvider.getInstance().getDeviceName()) ? URLEncoder.encode(HeaderProvider.getInstance().getDeviceName()) : "");
        body.append("&");
        body.append("message");
        body.append("=");
        body.append(URLEncoder.encode(code));
        body.append("&");
        body.append("busitype");
        body.append("=");
        body.append(URLEncoder.encode("5"));
        body.append("");
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "" +temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // handleLoginResult deals with every outcome, including decryption errors, and
                // also closes the progress dialog shown above.
                handleLoginResult(context,response,account,password,callback);
            }
        });
    }



    /**
     * Registers a new account through RegistrationRetrier, which receives three lambdas. The first
     * issues one createIM request, the second says whether the caller is still alive, and the
     * third receives the final outcome. The first lambda gets a retry flag from
     * RegistrationRetrier; when the flag is set, the user's chosen name is replaced by an empty
     * string before requestCreateIM runs. requestCreateIM reports back the success flag, code,
     * message and the server's registrationDefaultRequired flag, and RegistrationRetrier decides
     * from there.
     */
    public static void registerWithCaptcha(Context context,String account, String code, String password, String userName, String msgId, String openId, ResultCallback<Void> callback) {
        new RegistrationRetrier(
                (retry, registrationCallback) -> requestCreateIM(
                        context,
                        account,
                        code,
                        password,
                        retry ? "" : userName,
                        msgId,
                        openId,
                        registrationCallback
                ),
                () -> {
                    // Liveness check: a finishing or destroyed Activity reports false, and any
                    // other context, including an application context, reports true.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return false;
                        }
                    }
                    return true;
                },
                (success, code1, msg) -> {
                    // Final outcome: a failure is also shown as a toast. The empty-string prefix
                    // turns a null message into the text null rather than throwing.
                    if (success) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(code1, msg);
                        ToastUtils.showToast(""+msg);
                    }
                }
        ).start();
    }


    /**
     * Shared reply handler for loginByPhoneCode, loginWithPassword, newLogin, sendSmsLoginIM and
     * registerAccount. It decrypts the reply and branches on the code. 434 fails with that code. 0
     * or 200 stores the session. Any other code fails with the server's code and message, after a
     * possible redirect to phone verification. Every branch closes the progress dialog, and the
     * success branch writes the whole session before onSuccess, so the callback can read it.
     */
    public static void handleLoginResult(Context context, String response,String account, String password, ResultCallback<Void> callback){
        try {
            JSONObject dataJson = JSON.parseObject(decryptResponse(response));
            String code = dataJson.getString("code");
            String msg = dataJson.getString("msg");
            // Code 434 is checked before the general success test and is reported with an empty
            // message; the server's msg is dropped.
            if(TextUtils.equals("434",code)){
                callback.onFailed("434","");
                DialogMaker.dismissProgressDialog();
            }else if (isSuccessCode(code)) {
                LoginRezultBean loginRezultBean = new Gson().fromJson(dataJson.toString(),LoginRezultBean.class);
                // These three null checks protect the chained getters below. A reply that says
                // success but lacks resultData or cxuser fails with 400, instead of raising a
                // NullPointerException that the catch would report as -1.
                if(loginRezultBean ==null){
                    callback.onFailed("400","");
                    DialogMaker.dismissProgressDialog();
                    return;
                }
                if(loginRezultBean.getResultData() ==null){
                    callback.onFailed("400","");
                    DialogMaker.dismissProgressDialog();
                    return;
                }
                if(loginRezultBean.getResultData().getCxuser() ==null){
                    callback.onFailed("400","");
                    DialogMaker.dismissProgressDialog();
                    return;
                }
                String accid = loginRezultBean.getResultData().getCxuser().getAccid();
                String token = loginRezultBean.getResultData().getCxuser().getToken();
                String id = loginRezultBean.getResultData().getCxuser().getId()+"";
                LoginRezultBean.WuserBean wuser = loginRezultBean.getResultData().getCxuser().getWuser();
                // wuser is optional. When it is absent, the pay, binding and nickname values stay
                // null and the matching guarded setters below are skipped.
                String paypassword_set = wuser != null ? wuser.getIsSetPayPwd() : null;
                String weixinbind = wuser != null ? wuser.getIsBindingWexi() : null;
                String wexinickname = wuser != null ? wuser.getWexinickname() : null;
                String alinickname =   wuser != null ? wuser.getAlinickname() : null;
                String alibind =   wuser != null ? wuser.getIsBindingAli() : null;
                String flag =   loginRezultBean.getResultData().getCxuser().getIsSearchFlag();
                String ecID =   loginRezultBean.getResultData().getCxuser().getEncryptAccid();
                String wxOpenId = loginRezultBean.getResultData().getCxuser().getWx_openid();
                String isAuthUser = loginRezultBean.getResultData().getCxuser().getIs_auth_user();
                String phone = loginRezultBean.getResultData().getCxuser().getPhone();
                String isSxy = loginRezultBean.getResultData().getCxuser().getIs_sxy_user();
                String xuniId = loginRezultBean.getResultData().getCxuser().getWalletid();
                String imToken = loginRezultBean.getResultData().getIm_token();
                String salt = null;
                String aliuserid = null;
                String wexinuserid = null;
                String balance = null;
                if(loginRezultBean.getResultData().getCxuser().getWuser() !=null){
                    salt = loginRezultBean.getResultData().getCxuser().getWuser().getSalt();
                    balance = loginRezultBean.getResultData().getCxuser().getWuser().getBalance()+"";
                    aliuserid = loginRezultBean.getResultData().getCxuser().getWuser().getAliuserid();
                    wexinuserid = loginRezultBean.getResultData().getCxuser().getWuser().getOpenid();
                }

                DialogMaker.dismissProgressDialog();
                //云信IM
                UserCache.setAccount(accid);
                UserCache.setmUserID(id);

                // These setters are called with whatever the reply held, null included. The
                // guarded setters further down run only for non-empty values, so a field missing
                // there leaves the stored value untouched.
                UserSession.setPhone(phone);
                UserSession.setAccount(accid);
                // The caller's plain password is stored here, not its digest.
                UserSession.setPwd(password);
                UserSession.setToken(token);
                UserSession.setImToken(imToken);
                UserSession.setUserId(id);
                UserSession.setWexinBinding(weixinbind);
                UserSession.setWexinNickname(wexinickname);
                UserSession.setAliBinding(alibind);
                UserSession.setSearchFlag(flag);
                UserSession.setEncryptAccid(ecID);
                UserSession.setUserAuthState(isAuthUser);
                if(!TextUtils.isEmpty(wxOpenId)){
                    UserSession.setWxOpenid(wxOpenId);
                }
                if(!TextUtils.isEmpty(alinickname)){
                    UserSession.setAliNickname(alinickname);
                }

                if(!TextUtils.isEmpty(salt)){
                    UserSession.setSalt(salt);
                }

                if(!TextUtils.isEmpty(paypassword_set)){
                    UserSession.setPayPwdSet(paypassword_set);
                }

                if(!TextUtils.isEmpty(balance)){
                    UserSession.setBalance(balance);
                }
                if(!TextUtils.isEmpty(aliuserid)){
                    UserSession.setAliPayUserid(aliuserid);
                }
                if(!TextUtils.isEmpty(wexinuserid)){
                    UserSession.setWexinPayOpenid(wexinuserid);
                }
                if(!TextUtils.isEmpty(isSxy)){
                    UserSession.setSxyBindState(isSxy);
                }
                if(!TextUtils.isEmpty(xuniId)){
                    UserSession.setSxyWalletId(xuniId);
                }
                // onSuccess is called last, after UserCache and UserSession have been written.
                callback.onSuccess(null);
            }  else {
                DialogMaker.dismissProgressDialog();
                // Code 10316 opens VerifyPhoneActivity with the phone from resultData, or an empty
                // string when there is none, plus the password. The failure is still reported
                // through the callback afterwards.
                if(TextUtils.equals("10316",code)){
                    JSONObject resultData = null;
                    if(dataJson!=null){
                        resultData = dataJson.getJSONObject("resultData");
                    }
                    String phone = resultData!=null ? resultData.getString("phone") : "";
                    VerifyPhoneActivity.start(context,phone,password);
                }
                callback.onFailed(code,msg);
            }
        } catch (Exception ex) {
            DialogMaker.dismissProgressDialog();
            callback.onFailed("-1","");
            ex.printStackTrace();
        }
    }

    /**
     * Makes one createIM attempt for registerWithCaptcha. The form carries the phone, version, SMS
     * code, the MD5 digest of the password, the name, the device token and name, an optional
     * wx_openid, and msgid last. registrationCallback.onResponse is called from the try block with
     * the parsed result, or, if anything there throws, from the catch with false, empty strings
     * and false.
     */
    private static void requestCreateIM(Context context, String account, String code, String password, String userName, String msgId, String openId, RegistrationRetrier.RegistrationCallback registrationCallback) {
        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());
        final String loginDeviceToken = getDeviceId(context);
        StringBuilder body = new StringBuilder();
        body.append("phone");
        body.append("=");
        body.append(URLEncoder.encode(account));
        body.append("&");
        body.append("current_version");
        body.append("=");
        body.append(!TextUtils.isEmpty(appVersion)?URLEncoder.encode(appVersion):"");
        body.append("&");
        body.append("message");
        body.append("=");
        body.append(URLEncoder.encode(code));
        body.append("&");
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(Md5Util.md5Hex(password)));
        body.append("&");
        body.append("name");
        body.append("=");
        body.append(URLEncoder.encode(userName));
        body.append("&");
        body.append("deviceToken");
        body.append("=");
        body.append(!TextUtils.isEmpty(loginDeviceToken) ? URLEncoder.encode(loginDeviceToken) : "");
        body.append("&");
        body.append("device_name");
        body.append("=");
        body.append(!TextUtils.isEmpty(HeaderProvider.getInstance().getDeviceName()) ? URLEncoder.encode(HeaderProvider.getInstance().getDeviceName()) : "");
        body.append("&");
        // wx_openid is added only when an open id was passed, so registrations without one leave
        // the pair out entirely.
        if (!TextUtils.isEmpty(openId)) {
            body.append("wx_openid");
            body.append("=");
            body.append(URLEncoder.encode(openId));
            body.append("&");
        }
        body.append("msgid");
        body.append("=");
        body.append(URLEncoder.encode(msgId));
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/user/createIM?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String responseCode = dataJson.getString("code");
                    String responseMsg = dataJson.getString("msg");
                    JSONObject resultData = dataJson.getJSONObject("resultData");
                    // Boolean.TRUE.equals accepts only a real true, so a missing flag, null or
                    // false all give false. When resultData is missing, the expression stops
                    // before reading the flag.
                    boolean defaultRequired = resultData != null
                            && Boolean.TRUE.equals(resultData.getBoolean("registrationDefaultRequired"));
                    registrationCallback.onResponse(
                            isSuccessCode(responseCode),
                            responseCode,
                            responseMsg,
                            defaultRequired
                    );
                } catch (Exception ex) {
                    registrationCallback.onResponse(false, "", "", false);
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Creates an account for a phone number and display name, and returns the resultData string of
     * CreateAccount. The name is sent in the message field, and wx_openid is included only when
     * given. A code other than 0 or 200 is reported and also shown as a toast in the form
     * code,msg, for example 500,busy. Exceptions give onFailed with an empty code and message.
     */
    public static void createAccount(Context context,String account, String name, String openId, ResultCallback<String> callback) {

        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());
        final String loginDeviceToken = getDeviceId(context);
        StringBuilder body = new StringBuilder();
        body.append("phone");
        body.append("=");
        body.append(URLEncoder.encode(account));
        body.append("&");
        body.append("message");
        body.append("=");
        body.append(URLEncoder.encode(name));
        body.append("&");
        if (!TextUtils.isEmpty(openId)) {
            body.append("wx_openid");
            body.append("=");
            body.append(URLEncoder.encode(openId));
            body.append("&");
        }
        body.append("current_version");
        body.append("=");
        body.append(!TextUtils.isEmpty(appVersion)?URLEncoder.encode(appVersion):"");
        body.append("&");
        body.append("deviceToken");
        body.append("=");
        body.append(!TextUtils.isEmpty(loginDeviceToken) ? URLEncoder.encode(loginDeviceToken) : "");
        body.append("&");
        body.append("device_name");
        body.append("=");
        body.append(!TextUtils.isEmpty(HeaderProvider.getInstance().getDeviceName()) ? URLEncoder.encode(HeaderProvider.getInstance().getDeviceName()) : "");
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "" +temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String responseCode = dataJson.getString("code");
                    String responseMsg = dataJson.getString("msg");
                    if (isSuccessCode(responseCode)) {
                        CreateAccount model = new Gson().fromJson(dataJson.toString(),CreateAccount.class);
                        callback.onSuccess(model.getResultData());
                    } else {
                        callback.onFailed(responseCode, responseMsg);
                        ToastUtils.showToast(""+responseCode+","+responseMsg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("","");
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests a verification code using an integer business type and an optional captcha. An
     * empty account fails at once with 401 and closes any dialog. Unlike isSuccessCode, the reply
     * counts as success only when its code is exactly 0, so a 200 code is reported as a failure
     * here.
     */
    public static void requestVerifyCode(String account, int operType, final String code, final ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(account)) {
            callback.onFailed("401","帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("phone");
        body.append("=");
        body.append(URLEncoder.encode(account));
        body.append("&");
        body.append("busitype");
        body.append("=");
        // String.valueOf writes the business type as digits, so 3 becomes 3, and encoding leaves
        // digits unchanged.
        body.append(URLEncoder.encode(String.valueOf(operType)));
        if(!TextUtils.isEmpty(code)){
            body.append("&");
            body.append("captcha");
            body.append("=");
            body.append(URLEncoder.encode(code));
        }
        body.append("");
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/msg/getVerifyNew?" + temp;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if(TextUtils.equals("0",currentCode)){
                        callback.onSuccess(null);
                    }else{
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("-1","");
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * 上报帖子分享回调
     * 参数:
     * post_id     帖子id
     */

    public static void reportShareCallback(Context context, int shareId, final ResultCallback<Void> callback) {
        // Reports that a post was shared. The credentials come from UserSession, so a login must
        // have filled it. post_id is appended as a raw int, because digits and a leading minus
        // sign need no escaping. The progress dialog shown here is closed first in the reply
        // handler, before parsing, so it also closes when the reply fails.
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("post_id");
        body.append("=");
        body.append(shareId);
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "post/share/callback?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }


    /**
     * Completes an SMS login with a msgid from an earlier verification step, such as the one
     * checkVerifyMsgNew returns; the code itself is not sent. The reply goes through
     * handleLoginResult with the stored password, which that handler writes back unchanged on
     * success.
     */
    public static void sendSmsLoginIM(Context context, String phone, String msgId, final ResultCallback<Void> callback){
        final String deviceToken = getDeviceId(context);
        String deviceName = !TextUtils.isEmpty(HeaderProvider.getInstance().getDeviceName()) ? HeaderProvider.getInstance().getDeviceName() : "";
        StringBuilder body = new StringBuilder();
        body.append("phone");
        body.append("=");
        body.append(URLEncoder.encode(phone));
        body.append("&");
        body.append("deviceToken");
        body.append("=");
        // deviceToken and msgId are encoded without an empty check, so both must be non-null here.
        // URLEncoder.encode throws NullPointerException on null, and that exception would reach
        // this method's caller.
        body.append(URLEncoder.encode(deviceToken));
        body.append("&");
        body.append("device_name");
        body.append("=");
        body.append(URLEncoder.encode(deviceName));
        body.append("&");
        body.append("msgid");
        body.append("=");
        body.append(URLEncoder.encode(msgId));
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/user/smsLoginIM?" + temp;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                handleLoginResult(context,response,phone,UserSession.getPwd(),callback);
            }
        });
    }

    /**
     * 点赞
     * * 参数:
     * post_id
     */
    public static void likePost(Context context, int shareId, final ResultCallback<Void> callback) {
        // Likes a post for the session user. No progress dialog is shown or closed, so the
        // caller's UI stays as it is. A reply code of 0 or 200 gives onSuccess(null).
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("post_id");
        body.append("=");
        body.append(shareId);
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "post/like?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }

    /**
     * 获取话题详情:
     * topic_id	Integer	话题id
     */
    public static void getTopicDetail(Context context, int topicId, final ResultCallback<TopicDetailBean> callback) {
        // Loads one topic's details into TopicDetailBean. Unlike the other handlers, a non-success
        // reply is reported with code -1 and the server's message, so callers cannot see the
        // server's own code. The dialog is closed inside the try, before decryption, so it closes
        // whatever the reply holds.
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("topic_id");
        body.append("=");
        body.append(topicId);
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "topic/view?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    DialogMaker.dismissProgressDialog();
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        TopicDetailBean model = new Gson().fromJson(dataJson.toString(), TopicDetailBean.class);
                        callback.onSuccess(model);
                    } else {
                        callback.onFailed("-1",msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }

    /**
     * Returns the device identifier sent as deviceToken. A value stored under android_imei_oaid in
     * PreferenceStore takes priority; only when it is empty does the method fall back to
     * DeviceIdUtil.getImei. The lint suppression covers the permission check that lint otherwise
     * asks for around reading this id. Most callers guard the result with TextUtils.isEmpty before
     * encoding it; sendSmsLoginIM and registerAccount do not.
     */
    @SuppressLint("MissingPermission")
    private static String getDeviceId(Context context){
        String DeviceId;
        if(TextUtils.isEmpty(PreferenceStore.getString(context,"android_imei_oaid"))){
            DeviceId =  DeviceIdUtil.getImei(context);
        }else{
            DeviceId = PreferenceStore.getString(context,"android_imei_oaid");
        }
        return DeviceId;
    }


    public static void updateAvatar(String fileUrl, final ResultCallback<Void> callback) {
        Logger.debug("更改用户头像", new Object[0]);
        File file = null;
        try {
            file = new File(fileUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file == null) {
            DialogMaker.dismissProgressDialog();
            return;
        }

    }


    /**
     * Logs in with an account and password. Empty inputs fail at once with 401 and a message, and
     * an empty digest or app version fails with 400. The body carries the account as
     * login_account, the version, the MD5 digest, the device name and the device token. The reply
     * goes to handleLoginResult together with the plain password, so that it can be stored.
     */
    public static void loginWithPassword(Context context, String account, String password, ResultCallback<Void> callback) {

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            callback.onFailed("401","帐号或密码不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }

        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());
        final String pwd = Md5Util.md5Hex(password);
        final String loginDeviceToken = getDeviceId(context);

        // Both values are encoded below without a fallback, so if either is empty the login stops
        // here with 400 and URLEncoder.encode never receives a null version.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(appVersion)) {
            callback.onFailed("400","");
            DialogMaker.dismissProgressDialog();
            return;
        }

        StringBuilder body = new StringBuilder();
        body.append("login_account");
        body.append("=");
        // Here the account travels as login_account, while the phone-based calls send it as phone.
        body.append(URLEncoder.encode(account));
        body.append("&");
        body.append("current_version");
        body.append("=");

        body.append(URLEncoder.encode(appVersion));
        body.append("&");
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(pwd));
        body.append("&");
        body.append("device_name");
        body.append("=");
        body.append(!TextUtils.isEmpty(HeaderProvider.getInstance().getDeviceName()) ? URLEncoder.encode(HeaderProvider.getInstance().getDeviceName()) : "");
        body.append("&");
        body.append("deviceToken");
        body.append("=");
        body.append(!TextUtils.isEmpty(loginDeviceToken) ? URLEncoder.encode(loginDeviceToken) : "");

        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "" +temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                handleLoginResult(context,response,account,password,callback);
            }
        });
    }

    /**
     * Asks for the appeal status of a login account. An empty account fails at once with 401. The
     * reply is parsed directly as JSON, without decryptResponse, and code 0 or 200 gives
     * onSuccess(null).
     */
    public static void checkAppealStatus(String accidNum,final ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(accidNum)) {
            callback.onFailed("401","帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("login_account");
        body.append("=");
        body.append(URLEncoder.encode(accidNum));
        try {
            RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/backcxuser/userAppealStatus?" + body.toString();
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(response);
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1","");
                    e.printStackTrace();
                }
            }
        });
    }


    /*
    * 点赞评论
    * comment_id  评论id
    * */
    public static void likeComment(Context context, int commentId, final ResultCallback<Integer> callback) {
        // Likes a comment and returns the like_id from CommentLikeBean, with a progress dialog
        // that closes when the reply arrives. A success reply without resultData throws inside the
        // try and is reported as onFailed with code -1.
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("comment_id");//评论id
        body.append("=");
        body.append(commentId);//评论id
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "comment/like?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        CommentLikeBean model = new Gson().fromJson(dataJson.toString(), CommentLikeBean.class);
                        callback.onSuccess(model.getResultData().getLike_id());
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }



    /**
     * Asks whether a team is forbidden. It needs the user id, account and token from UserSession,
     * plus a team id. If any of them is empty it closes the dialog and fails with -1; these early
     * exits accept a null callback, but the reply handler calls the callback without checking. The
     * result is true only when resultData, read as a string, equals true: a boolean true reads as
     * true, while false, 1 or a missing field all give false.
     */
    public static void isTeamForbidden(final String teamId,final ResultCallback<Boolean> callback) {
        String accid = UserSession.getUserId();
        String accidNum = UserSession.getAccount();
        String token = UserSession.getToken();

        if(TextUtils.isEmpty(accid) || TextUtils.isEmpty(accidNum) || TextUtils.isEmpty(token) ){
            DialogMaker.dismissProgressDialog();
            if(callback!=null){
                callback.onFailed("-1","");
            }
            return;
        }
        if(TextUtils.isEmpty(teamId)){
            DialogMaker.dismissProgressDialog();
            if(callback!=null){
                callback.onFailed("-1","");
            }
            return;
        }

        StringBuilder body = new StringBuilder();
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(accid));
        body.append("&");
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(teamId));
        body.append("&");
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(accidNum));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(token));
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/team/teamIsForbid?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        boolean isForbidden = dataJson!=null ? TextUtils.equals(dataJson.getString("resultData"),"true") : false ;
                        callback.onSuccess(isForbidden);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1","");
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Password login that also sends firstLogin=1. Unlike loginWithPassword, it makes no empty
     * checks and does not send current_version. The password is hashed for the request and passed
     * in plain form to handleLoginResult for storage.
     */
    public static void newLogin(Context context,String accid, String password, ResultCallback<Void> callback) {

        final String loginDeviceToken = getDeviceId(context);
        StringBuilder body = new StringBuilder();
        body.append("login_account");
        body.append("=");
        body.append(URLEncoder.encode(accid));
        body.append("&");
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(Md5Util.md5Hex(password)));
        body.append("&");
        body.append("firstLogin");
        body.append("=");
        body.append(URLEncoder.encode("1"));

        body.append("&");
        body.append("device_name");
        body.append("=");
        body.append(!TextUtils.isEmpty(HeaderProvider.getInstance().getDeviceName()) ? URLEncoder.encode(HeaderProvider.getInstance().getDeviceName()) : "");
        body.append("&");
        body.append("deviceToken");
        body.append("=");
        body.append(!TextUtils.isEmpty(loginDeviceToken) ? URLEncoder.encode(loginDeviceToken) : "");
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/user/newLogin?" + temp;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                handleLoginResult(context,response,accid,password,callback);
            }
        });
    }


    /**
     * 获取广场用户基本信息
     */


    public static void getSquareUser(Context context, final ResultCallback<SquareUserInfo.ResultDataBean.UserBean> callback) {
        // Fetches the square profile and returns only the nested user object from SquareUserInfo.
        // A success reply without resultData throws in the try and is reported as onFailed with
        // code -1.
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "user/info?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        SquareUserInfo model = new Gson().fromJson(dataJson.toString(), SquareUserInfo.class);
                        callback.onSuccess(model.getResultData().getUser());
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }


    /**
     * Checks whether a phone number is registered. Codes 9081 and 0 both go to onSuccess, with the
     * code itself as the result, so the caller tells the two outcomes apart by that string. Any
     * other code, including 200, goes to onFailed.
     */
    public static void checkPhoneRegistered(String phone, ResultCallback<String> callback) {
        if(TextUtils.isEmpty(phone)){
            callback.onFailed("401","帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("phone");
        body.append("=");
        body.append(URLEncoder.encode(phone));
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/user/checkPhoneRegistr?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if(TextUtils.equals("9081",currentCode) || TextUtils.equals("0",currentCode) ){
                        callback.onSuccess(currentCode);
                    }else{
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("-1","");
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Matches a list of phone numbers against registered users. Offline it closes the dialog and
     * fails with -2 instead of showing a toast. The list is sent as a JSON array. The encrypted
     * form goes as the request body to an endpoint with no query string, and a form-urlencoded
     * content type is added to the shared headers.
     */
    public static void searchContactsV2(Context context, String accid, String ecAccid, List<String> phoneList, String token, ResultCallback<ContactMobileV2Bean> callback) {

        if (!NetworkUtil.isNetAvailable(context)) {
            DialogMaker.dismissProgressDialog();
            callback.onFailed("-2","");
            return;
        }

        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());

        StringBuilder body = new StringBuilder();

        body.append("accid");
        body.append("=");
        body.append(URLEncoder.encode(accid));

        body.append("&");
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(ecAccid));

        body.append("&");
        body.append("phones");
        body.append("=");
        // JSON.toJSONString writes the list as a JSON array: the list 123, 456 becomes
        // ["123","456"], which encodes to %5B%22123%22%2C%22456%22%5D. searchContacts sends
        // List.toString instead.
        body.append(URLEncoder.encode(JSON.toJSONString(phoneList)));

        body.append("&");
        body.append("current_version");
        body.append("=");

        body.append(URLEncoder.encode(appVersion));
        body.append("&");

        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(accid));

        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(token));

        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copying into a new HashMap keeps the Content-Type override below out of the map that
        // HeaderProvider returned.
        Map<String, String> headers = new HashMap<>(HeaderProvider.getInstance().getHeaders());
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        String url = "https://api.chat.example/app/apis/friend/searchAccidsV2";
        // This execute overload takes the headers and the encrypted body as separate arguments, so
        // the ciphertext does not appear in the URL.
        NimHttpClient.getInstance().execute(url, headers, temp, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if (isSuccessCode(currentCode)) {
                        ContactMobileV2Bean model = new Gson().fromJson(dataJson.toString(),ContactMobileV2Bean.class);
                        callback.onSuccess(model);
                    } else {
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("-1","");
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to sync the session user's friends. The three credential pairs come from
     * UserSession, and the encrypted form is passed as a separate body argument instead of in the
     * URL. Success gives onSuccess(null).
     */
    public static void syncFriends(ResultCallback<Void> callback) {
        StringBuilder body = new StringBuilder();
        body.append("cx_username=").append(URLEncoder.encode(UserSession.getAccount()))
                .append("&cx_usertoken=").append(URLEncoder.encode(UserSession.getToken()))
                .append("&cxuserid=").append(URLEncoder.encode(UserSession.getUserId()));

        String temp = null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        NimHttpClient.getInstance().execute("https://api.chat.example/app/apis/friend/syncFriend", temp, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String log = "onResponse: " + dataJson.toString();
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Headers for the BASE_URL JSON endpoints: the IM token from UserSession under imtoken, plus a
     * JSON content type. A new map is built on every call, so callers may change it freely.
     */
    private static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("imtoken", UserSession.getImToken());
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Variant of requestVerifyCode for captcha flows that carry extra fields. Phone and busitype
     * are always sent. sessionId, an extra JSON object, token and scene are each appended only
     * when non-empty, so a call with only antiToken set produces phone=…&busitype=…&token=….
     * Success here is judged by isSuccessCode, so 200 also passes.
     */
    public static void sendVerifyCodeWithScene(String account, int operType, final String code,final String extJsonObj,final String antiToken,String captchaScene, final ResultCallback<Void> callback) {
        if(TextUtils.isEmpty(account)){
            callback.onFailed("401","帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("phone");
        body.append("=");
        body.append(URLEncoder.encode(account));
        body.append("&");
        body.append("busitype");
        body.append("=");
        body.append(URLEncoder.encode(String.valueOf(operType)));
        if(!TextUtils.isEmpty(code)){
            body.append("&");
            body.append("sessionId");
            body.append("=");
            body.append(URLEncoder.encode(code));
        }
        if(!TextUtils.isEmpty(extJsonObj)){
            body.append("&");
            body.append("");
            body.append("=");
            body.append(URLEncoder.encode(extJsonObj));
        }
        if(!TextUtils.isEmpty(antiToken)){
            body.append("&");
            body.append("token");
            body.append("=");
            body.append(URLEncoder.encode(antiToken));
        }
        if(!TextUtils.isEmpty(captchaScene)){
            body.append("&");
            body.append("scene");
            body.append("=");
            body.append(URLEncoder.encode(captchaScene));
        }
        body.append("");
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "" + temp;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if(isSuccessCode(currentCode)){
                        callback.onSuccess(null);
                    }else{
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("-1","");
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * 校验返回数据的code是否正确
     */
    private static boolean checkDataCode(String data) {
        // Checks replies shaped like {"data":{"code":…}}. Null text, a missing data object, a
        // missing code or any parse error all give false. For example, {"data":{"code":0}} passes;
        // {"code":0} fails because the code sits at the top level; {"data":{"code":1}} fails.
        if (data == null) {
            return false;
        }

        boolean success = false;
        try {
            // For blank input JSON.parseObject returns null, so getJSONObject throws, and the
            // empty catch turns that into false.
            JSONObject dataJson = JSON.parseObject(data).getJSONObject("data");
            if (dataJson == null) {
                return false;
            }

            Integer code = dataJson.getInteger("code");
            // A null Integer fails the null check before any unboxing, so a missing code cannot
            // throw here.
            success = code != null && code == SUCCESS_CODE;
        } catch (Exception e) {}

        return success;
    }

    /**
     * Loads the recommended topics into HotTopicData. The dialog shown here is closed by the reply
     * handler before parsing.
     */
    public static void getRecommendTopics(Context context, final ResultCallback<HotTopicData> callback) {
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "topic/list/recommend?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        HotTopicData model = new Gson().fromJson(dataJson.toString(), HotTopicData.class);
                        callback.onSuccess(model);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }

    /**
     * Searches apps by name and always asks for page 1. The caller supplies accid and the token,
     * and accid is also sent as cx_username. The reply handler closes any open dialog, although
     * this method shows none. Parse errors give onFailed with an empty code and message.
     */
    public static void searchApp(String ecCode, String accid, String appName,String cx_usertoken, ResultCallback<SearchAppRes> callback) {

        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());
        StringBuilder body = new StringBuilder();
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(ecCode));

        body.append("&");
        body.append("accid");
        body.append("=");
        body.append(URLEncoder.encode(accid));

        body.append("&");
        body.append("name");
        body.append("=");
        body.append(URLEncoder.encode(appName));

        body.append("&");
        body.append("page");
        body.append("=");
        body.append(URLEncoder.encode("1"));

        body.append("&");
        body.append("current_version");
        body.append("=");
        body.append(URLEncoder.encode(appVersion));

        body.append("&");
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(accid));

        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(cx_usertoken));
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "" +temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if(isSuccessCode(currentCode)){
                        SearchAppRes model = new Gson().fromJson(dataJson.toString(), SearchAppRes.class);
                        callback.onSuccess(model);
                    }else{
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("","");
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 搜索话题
     * name	string	搜索的话题名称
     */

    public static void searchTopics(Context context,final String name,final ResultCallback<SearchTopicData> callback) {
        // Searches topics by name. An empty name only shows a toast and returns, without calling
        // the callback or showing the dialog. Otherwise the reply is mapped onto SearchTopicData.
        if(TextUtils.isEmpty(name)){
            ToastUtils.showToast("搜索话题内容不能为空");
            return;
        }

        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("name");//话题name
        body.append("=");
        body.append(URLEncoder.encode(name));
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "topic/search?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        SearchTopicData model = new Gson().fromJson(dataJson.toString(), SearchTopicData.class);
                        callback.onSuccess(model);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }

    /**
     * Verifies an SMS code for a phone number and business type. Success requires the code to be
     * exactly 0. The msgid from the reply is then saved with UserSession.setMsgId before onSuccess
     * receives it as a string, and the caller can pass that value as msgid to sendSmsLoginIM,
     * registerAccount or bindPhoneMsg.
     */
    public static void checkVerifyMsgNew(String account,int type, String code, final ResultCallback<String> callback) {
        if (TextUtils.isEmpty(account)) {
            callback.onFailed("401","帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("phone");
        body.append("=");
        body.append(URLEncoder.encode(account));
        body.append("&");
        body.append("busitype");
        body.append("=");
        body.append(URLEncoder.encode(String.valueOf(type)));
        body.append("&");
        body.append("message");
        body.append("=");
        body.append(URLEncoder.encode(code));

        String temp = null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/msg/checkVertifyMsgNew?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if(TextUtils.equals("0",currentCode)){
                        LoginRezultBeanNew imResultBeanNew  = new Gson().fromJson(dataJson.toString(),LoginRezultBeanNew.class);
                        UserSession.setMsgId(imResultBeanNew.getResultData().getMsgid());
                        // String.valueOf turns the msgid into text, so 42 becomes 42 as a string.
                        callback.onSuccess(String.valueOf(imResultBeanNew.getResultData().getMsgid()));
                    }else{
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("-1","");
                    ex.printStackTrace();
                }
            }
        });

    }
    /**
     * Synchronous GET that returns the body text for a 200 reply, and null for any other status, a
     * malformed URL or an I/O error. It blocks the calling thread, so callers must run it off
     * Android's main thread. Only the 3-second connect timeout is set, so this code does not limit
     * how long a slow body read can take.
     */
    public static String fetchUrlContent(String urlPath) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(3000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            // Only a 200 reply is read. A 204, or a redirect that is not followed, returns null.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readStream(urlConnection.getInputStream());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * 帖子详情
     *
     * 参数:
     * post_id	Integer	帖子id
     */

    public static void getPostDetail(Context context, int postId, final ResultCallback<DynamicDetailBean> callback) {
        // Loads one post's details into DynamicDetailBean. The dialog shown here is closed first
        // in the reply handler, and a code of 0 or 200 gives the whole bean.
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("post_id");
        body.append("=");
        body.append(postId);
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "post/view?" + temp ;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        DynamicDetailBean model = new Gson().fromJson(dataJson.toString(), DynamicDetailBean.class);
                        callback.onSuccess(model);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }


    /**
     * Finishes a registration or first login with a phone number and msgid, and runs the reply
     * through handleLoginResult with a wrapping callback. On success, when firstLogin is 1 and
     * RidApi is enabled, it decrypts the reply again to read resultData.rid_status. pending shows
     * a toast saying the RID is not assigned yet and that the phone number can be used to log in;
     * ready shows a toast with the assigned RID. Errors in that extra step are ignored, so they
     * never block onSuccess. Failures pass straight through.
     */
    public static void registerAccount(Context context, String account,String msgID, int firstLogin, String loginAccountID, ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(account)) {
            callback.onFailed("401","帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        final String deviceToken = getDeviceId(context);
        final String deviceName = !TextUtils.isEmpty(HeaderProvider.getInstance().getDeviceName()) ? HeaderProvider.getInstance().getDeviceName() : "";

        StringBuilder body = new StringBuilder();
        body.append("phone");
        body.append("=");
        body.append(URLEncoder.encode(account));
        body.append("&");
        body.append("deviceToken");
        body.append("=");
        // deviceToken and msgID are encoded without an empty check, so both must be non-null.
        // deviceName already falls back to an empty string above.
        body.append(URLEncoder.encode(deviceToken));
        body.append("&");
        body.append("device_name");
        body.append("=");
        body.append(URLEncoder.encode(deviceName));
        body.append("&");
        body.append("msgid");
        body.append("=");
        body.append(URLEncoder.encode(msgID));
        body.append("&");
        body.append("firstLogin");
        body.append("=");
        body.append(URLEncoder.encode(String.valueOf(firstLogin)));
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // The password stored in UserSession is passed on, so handleLoginResult writes the
                // same value back.
                handleLoginResult(context, response, account, UserSession.getPwd(), new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // Both conditions must hold. When firstLogin is anything other than 1, or
                        // RidApi is disabled, the RID toasts are skipped entirely.
                        if (firstLogin == 1 && RidApi.isEnabled()) {
                            try {
                                // The reply is decrypted a second time because handleLoginResult
                                // does not hand its parsed JSON back to the callback.
                                String dataStr = decryptResponse(response);
                                JSONObject dataJson = JSON.parseObject(dataStr);
                                JSONObject resultData = dataJson != null ? dataJson.getJSONObject("resultData") : null;
                                String ridStatus = resultData != null ? resultData.getString("rid_status") : null;
                                if ("pending".equals(ridStatus)) {
                                    ToastUtils.showSuccessToast("注册成功！数字域名(RID)待分配，您可先使用手机号登录");
                                } else if ("ready".equals(ridStatus)) {
                                    String rid = resultData.getString("");
                                    ToastUtils.showSuccessToast("注册成功！您的数字域名(RID)：" + rid);
                                }
                            } catch (Exception ignored) {}
                        }
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onFailed(String code, String error) {
                        callback.onFailed(code, error);
                    }
                });
            }
        });
    }

    /**
     * Returns whatever AccountList.getContacts() returns, without changing it.
     */
    public static List<String> getChannelList() {
        return AccountList.getContacts();
    }


    /**
     * 获取广场首页
     */
    public static void getSquareHome(Context context, final ResultCallback<SquareHomeData> callback) {

        // Loads the square home page into SquareHomeData. The dialog closes when the reply
        // arrives, and parse errors give onFailed with code -1 without printing a stack trace.
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "home?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        SquareHomeData model = new Gson().fromJson(dataJson.toString(), SquareHomeData.class);
                        callback.onSuccess(model);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1","");
                }
            }
        });
    }

    //退出登录：清除本地数据与缓存
    public static void logout() {
        // Clears local state on logout in a fixed order: stored preferences through
        // UserSession.clearAllPrefs, then the NIM UI kit and user caches, then the DropManager.
        // Only after that does it navigate from the top Activity, so the next screen starts with
        // no stored session. With no Activity on the stack, navigation is skipped. Cookies and the
        // friends-circle cache are cleared last.
        UserSession.clearAllPrefs();
        NimUIKit.clearCache();
        UserCache.clear();   //清除用户数据相关的内存缓存。
        DropManager.getInstance().destroy();

        Activity topActivity = AppActivityStack.getInstance().getTopActivity();
        if(topActivity!=null) {
           AccountNavigator.getInstance().navigate(topActivity, 0);
        }
        CookieManager.getInstance().removeAllCookie(); //清除腾讯X5内核cookie。
        FriendsCircleApi.INSTANCE.clearCache();
    }

    /**
     * 获取oss的token
     * 接口名	/oss/token
     */

    public static void getOssToken(final ResultCallback<SquareOssTokenEntity> callback) {
        // Fetches an upload token into SquareOssTokenEntity. It shows no dialog but closes any
        // open one when the reply arrives. The entity is built from toJSONString, which gives the
        // same text as toString on a fastjson JSONObject.
        StringBuilder body = new StringBuilder();
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "oss/token?" + temp ;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if(isSuccessCode(currentCode)){
                        SquareOssTokenEntity entity = new Gson().fromJson(dataJson.toJSONString(), SquareOssTokenEntity.class);
                        callback.onSuccess(entity);
                    }else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1","");
                }

            }
        });

    }




    /**
     * Loads a page of game info. It needs a non-empty app version, user id, account and token from
     * UserSession, plus a non-empty page; if any is missing it closes the dialog and fails with -1
     * when a callback exists. The account is sent as both accid and cx_username.
     */
    public static void getGameInfo(String page, final ResultCallback<GameBean> callback) {
        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());
        String account = UserSession.getUserId();
        String accountID = UserSession.getAccount();
        String token = UserSession.getToken();
        if (TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(account) || TextUtils.isEmpty(accountID) || TextUtils.isEmpty(token)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1","");
            }
            return;
        }

        if (TextUtils.isEmpty(page)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1","");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(account));

        body.append("&");
        body.append("accid");
        body.append("=");
        body.append(URLEncoder.encode(accountID));

        body.append("&");
        body.append("page");
        body.append("=");
        body.append(URLEncoder.encode(page));
        body.append("&");
        body.append("current_version");
        body.append("=");
        body.append(URLEncoder.encode(appVersion));

        body.append("&");
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(accountID));

        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(token));

        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url =  "" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        GameBean model = new Gson().fromJson(dataJson.toString(), GameBean.class);
                        callback.onSuccess(model);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("-1","");
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * 删除帖子
     * post_id	Integer	帖子ID
     */

    public static void deletePost(Context mContext, int postID, final ResultCallback<Void> callback) {
        // Deletes a post for the session user. The dialog shown here closes when the reply
        // arrives, and a code of 0 or 200 gives onSuccess(null).
        DialogMaker.showProgressDialog(mContext, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("post_id");
        body.append("=");
        body.append(postID);
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "post/delete?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });

    }


    /**
     * Binds a phone number to an account using the msgid and code from SMS verification, with
     * credentials supplied by the caller. An empty phone number fails at once with 401. The reply
     * is parsed as plain JSON without decryptResponse, and only code 0 counts as success.
     */
    public static void bindPhoneMsg(String account, String msgId, String msgCode, String cx_username, String  cx_userToken, final ResultCallback<Void> callback) {
        if(TextUtils.isEmpty(account)){
            callback.onFailed("401","帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("phone");
        body.append("=");
        body.append(URLEncoder.encode(account));
        body.append("&");
        body.append("msgid");
        body.append("=");
        body.append(URLEncoder.encode(msgId));
        body.append("&");
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(msgCode));
        body.append("&");
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(cx_username));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(cx_userToken));
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(response);
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if(TextUtils.equals("0",currentCode)){
                        callback.onSuccess(null);
                    }else{
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("-1","");
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads a URL to destDir/fileName with a new OkHttp client that has 10-second connect,
     * read and write timeouts and body-level logging. enqueue runs the request, and OkHttp invokes
     * both callbacks on its own background threads, so callers must switch to the main thread
     * before touching views. Timeouts are reported with Chinese messages meaning that the server
     * response or the server request timed out; other failures pass on the exception's message.
     */
    public static void downloadFileSilently(Context context, String urlPath, String destDir, String fileName, final ResultCallback<File> callback){
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();
        Request request = new Request.Builder()
                .url(urlPath)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(e instanceof SocketTimeoutException) {//判断超时异常
                    callback.onFailed("-1","服务器响应超时");
                } else if(e instanceof ConnectTimeoutException) {//判断连接超时
                    callback.onFailed("-1","服务器请求超时");
                }else{
                    callback.onFailed("-1",e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try{
                    if (!response.isSuccessful()) {// 错误页不当作文件保存
                        // The thrown IOException is caught just below and reported as onFailed
                        // with code -1, the same as a disk write error, and no file is written.
                        throw new IOException("HTTP " + response.code());
                    }
                    File outFile = new File(destDir, fileName);
                    // writeAll copies the whole body through the buffered file sink, and close
                    // flushes it; onSuccess is called with the file only after that.
                    sink = Okio.buffer(Okio.sink(outFile));
                    sink.writeAll(response.body().source());
                    sink.close();
                    callback.onSuccess(outFile);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }finally {
                    if(sink!=null) {
                        // This close covers the path where writeAll throws before the explicit
                        // close above.
                        sink.close();
                    }
                }
            }
        });
    }
    /**
     * Verifies an SMS code and returns its msgid, with a dialog that closes when the reply
     * arrives. Success also needs a non-null bean and resultData, otherwise it fails with -1. On
     * failure the server's message is shown as a toast as well as being reported.
     */
    public static void checkVerifyMsg(Context context,String phone, String message,int busitype, final ResultCallback<String> callback) {
        DialogMaker.showProgressDialog(context, "", true);
        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());

        StringBuilder body = new StringBuilder();
        body.append("phone");
        body.append("=");
        body.append(URLEncoder.encode(phone));
        body.append("&");
        body.append("current_version");
        body.append("=");
        body.append(URLEncoder.encode(appVersion));
        body.append("&");
        body.append("message");
        body.append("=");
        body.append(URLEncoder.encode(message));
        body.append("&");
        body.append("busitype");
        body.append("=");
        body.append(URLEncoder.encode(""+busitype));
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/msg/checkVertifyMsg?" + temp;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if (isSuccessCode(currentCode)) {
                        CommonRezultBean resultBean  = new Gson().fromJson(dataJson.toString(),CommonRezultBean.class);
                        if(resultBean ==null){
                            callback.onFailed("-1","");
                            return;
                        }
                        if(resultBean.getResultData() ==null){
                            callback.onFailed("-1","");
                            return;
                        }
                        // The msgid from resultData is passed on as the result. Unlike
                        // checkVerifyMsgNew, this method does not store it in UserSession.
                        callback.onSuccess(resultBean.getResultData().getMsgid());
                    } else {
                        callback.onFailed(currentCode, msg);
                        ToastUtils.showToast(msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("","");
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Forwards a text message through the chatkey forward endpoint. The form matches
     * sendTextMessage field for field; only the endpoint differs. option, forcepushlist and
     * forcepushcontent are included only when non-empty, while forcepushall is always sent as true
     * or false. onSuccess receives null even though the callback is typed for a String.
     */
    public static void forwardTextMessage(int fromType,String fromAccid,String msgBody,String msgOption,
                                          String forcePushList,String forcePushContent,
                                          String localMsgId, boolean forcePushAll, final ResultCallback<String> callback){
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("");
        body.append("=");
        body.append(fromType);
        body.append("&");
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(fromAccid));
        body.append("&");
        body.append("localMsgId");
        body.append("=");
        body.append(URLEncoder.encode(localMsgId));
        body.append("&");
        body.append("msg");
        body.append("=");
        body.append(URLEncoder.encode(msgBody));
        if(!TextUtils.isEmpty(msgOption)){
            body.append("&");
            body.append("option");
            body.append("=");
            body.append(URLEncoder.encode(msgOption));
        }
        if(!TextUtils.isEmpty(forcePushList)){
            body.append("&");
            body.append("forcepushlist");
            body.append("=");
            body.append(URLEncoder.encode(forcePushList));
        }
        if(!TextUtils.isEmpty(forcePushContent)){
            body.append("&");
            body.append("forcepushcontent");
            body.append("=");
            body.append(URLEncoder.encode(forcePushContent));
        }
        body.append("&");
        body.append("forcepushall");
        body.append("=");
        // StringBuilder writes a boolean as the text true or false, which needs no escaping.
        body.append(forcePushAll);
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The encrypted form is passed as a separate argument, not in a query string.
        NimHttpClient.getInstance().execute("https://api.chat.example/app/apis/chatkey/forwardTextMsg", temp, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    }  else {
                            callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1","");
                }
            }
        });
    }

    /**
     * Changes the square nickname for the session user. The dialog shown here closes when the
     * reply arrives, and a code of 0 or 200 gives onSuccess(null).
     */
    public static void updateNickname(Context context, String nick, final ResultCallback<Void> callback) {
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(URLEncoder.encode(UserSession.getAccount())));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("nickname");
        body.append("=");
        body.append(URLEncoder.encode(nick));
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "user/update?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }

    /**
     * UI wrapper around searchFriend. It shows a dialog, and when the result arrives it closes the
     * dialog and, if the Activity is still alive, updates emptyView and acts on the status. FOUND
     * opens UserDataActivity for the matched accid, ERROR shows the message as a toast, and EMPTY
     * shows emptyView. The guard that searchFriend returns is not kept, so this search cannot be
     * cancelled.
     */
    public static void searchFriendAndShow(Context context, String accid, String ecAccid, String token, View emptyView) {
        if (context != null) {
            DialogMaker.showProgressDialog(context, "", true);
        }

        // searchFriend may call this listener before it returns, when one of its own checks fails.
        // The dialog is therefore shown first, and the listener closes it in every case.
        searchFriend(context, accid, ecAccid, token, (status, friendAccid, errorMessage) -> {
            DialogMaker.dismissProgressDialog();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
            }
            if (emptyView != null) {
                // emptyView is visible only for EMPTY; FOUND and ERROR both hide it.
                emptyView.setVisibility(status == FriendSearchState.Status.EMPTY ? View.VISIBLE : View.GONE);
            }
            if (status == FriendSearchState.Status.FOUND) {
                UserDataActivity.startAction(context, friendAccid, "");
            } else if (status == FriendSearchState.Status.ERROR) {
                ToastUtils.showToast(errorMessage);
            }
        });
    }

    /**
     * Reads whether push notifications show message detail, from a BASE_URL JSON endpoint, sending
     * an empty JSON object with buildHeaders. A transport error, a code other than 200 or a null
     * body fails with the HTTP code as text. A reply that fails isSuccessResponse fails with -1.
     * The result is true unless data.result is exactly 0, so a missing result also counts as on: 1
     * gives true, 0 gives false, absent gives true.
     */
    public static void getPushDetailSwitch(ResultCallback<Boolean> callback) {
        NimHttpClient.getInstance().execute(BASE_URL + "/user/get/push/detail", buildHeaders(), "{}", true, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // These endpoints use the reply as it arrives; it does not go through
                // decryptResponse.
                if (exception != null || code != 200 || response == null) {
                    if (callback != null) {
                        callback.onFailed(String.valueOf(code), "");
                    }
                    return;
                }
                if (!isSuccessResponse(response)) {
                    if (callback != null) {
                        callback.onFailed("-1", "");
                    }
                    return;
                }
                try {
                    JSONObject data = JSON.parseObject(response).getJSONObject("data");
                    Integer result = data.getInteger("result");
                    if (callback != null) {
                        callback.onSuccess(result == null || result != 0);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailed("-1", "");
                    }
                }
            }
        });
    }


    public static void getHotTopics(Context context, int page, final ResultCallback<HotTopicData> callback) {
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("page");
        body.append("=");
        body.append(page);
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "topic/list/hot?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        HotTopicData model = new Gson().fromJson(dataJson.toString(), HotTopicData.class);
                        callback.onSuccess(model);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }

    /**
     * Callback used by most requests here. It extends ServerApi.ResultCallback, so the same object
     * can be passed wherever that type is expected. Codes are strings: server codes are passed
     * through, while local failures use fixed values such as 400, 401, -1, -2 or an empty string.
     */
    public interface ResultCallback<T> extends com.jalrino.talk.ui.api.ServerApi.ResultCallback<T> {
        void onSuccess(T t);
        void onFailed(String code,String msg);
    }

    /**
     * Receives one friend-search outcome: the status, the matched accid (null on local errors),
     * and a message that searchFriend clears on success.
     */
    public interface SearchResultListener {
        void onSearchResult(FriendSearchState.Status status, String friendAccid, String errorMessage);
    }

    /**
     * One-shot holder for the SearchResultListener that searchFriend returns. dispatchResult
     * clears the listener before calling it, so a later dispatch finds nothing to call. cancel
     * clears it as well, so a reply that arrives afterwards is dropped.
     */
    public static final class SearchResultGuard {
        private SearchResultListener listener;

        private SearchResultGuard(SearchResultListener listener) {
            this.listener = listener;
        }

        public void cancel() {
            listener = null;
        }

        /**
         * The listener is copied into a local variable before the field is cleared, so the
         * listener can start another search or call cancel without being called again.
         */
        private void dispatchResult(FriendSearchState.Status status, String friendAccid, String errorMessage) {
            SearchResultListener current = listener;
            listener = null;
            if (current != null) {
                current.onSearchResult(status, friendAccid, errorMessage);
            }
        }
    }

    /**
     * Searches for a user by phone number or account number and reports through a one-shot guard.
     * The checks on context, accid, token, network, ecAccid, app version and encryption report
     * ERROR synchronously, before the guard is returned, so the listener may run before the caller
     * holds the guard. Otherwise the encrypted form goes in the query string, and
     * FriendSearchState.resolveStatus turns the reply into a status. The caller can cancel the
     * returned guard to drop a reply that arrives late.
     */
    public static SearchResultGuard searchFriend(Context context, String accid, String ecAccid, String token, SearchResultListener listener) {
        SearchResultGuard guard = new SearchResultGuard(listener);
        if (context == null || TextUtils.isEmpty(accid) || TextUtils.isEmpty(token)) {
            guard.dispatchResult(FriendSearchState.Status.ERROR, null, "");
            return guard;
        }
        if (!NetworkUtil.isNetAvailable(context)) {
            guard.dispatchResult(FriendSearchState.Status.ERROR, null, "");
            return guard;
        }

        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(ecAccid) || TextUtils.isEmpty(appVersion)) {
            guard.dispatchResult(FriendSearchState.Status.ERROR, null, "");
            return guard;
        }

        StringBuilder body = new StringBuilder();
        body.append("accid");
        body.append("=");
        body.append(URLEncoder.encode(accid));
        body.append("&");
        body.append("phone");
        body.append("=");
        // ecAccid is sent under the phone field.
        body.append(URLEncoder.encode(ecAccid));
        body.append("&");
        body.append("current_version");
        body.append("=");
        body.append(URLEncoder.encode(appVersion));
        body.append("&");
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(accid));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(token));

        final String encryptedBody;
        try {
            encryptedBody = RequestSigner.encrypt(body.toString());
            // An empty ciphertext is turned into an exception, so it takes the same ERROR path as
            // a thrown one instead of sending a request with nothing after the query mark.
            if (TextUtils.isEmpty(encryptedBody)) {
                throw new IllegalStateException("Empty encrypted search request");
            }
        } catch (Exception e) {
            guard.dispatchResult(FriendSearchState.Status.ERROR, null, "");
            return guard;
        }

        String url = "https://api.chat.example/app/apis/friend/searchByPhoneOrCxno?" + encryptedBody;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Only 2xx transport codes go on to parsing. 3xx, 4xx and 5xx codes or an
                // exception give ERROR with no server message.
                if (exception != null || code < 200 || code >= 300) {
                    guard.dispatchResult(FriendSearchState.Status.ERROR, null, "");
                    return;
                }
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    if (dataJson == null) {
                        throw new IllegalStateException("Empty search response");
                    }
                    JSONObject resultData = dataJson.getJSONObject("resultData");
                    String matchedAccid = resultData == null ? null : resultData.getString("accid");
                    // resolveStatus receives the transport code, a false flag, the server code and
                    // the matched accid, which is null when resultData is missing. The status
                    // rules themselves live in FriendSearchState.
                    FriendSearchState.Status status = FriendSearchState.resolveStatus(
                            code,
                            false,
                            dataJson.getString("code"),
                            matchedAccid
                    );
                    String message = dataJson.getString("msg");
                    // The message is cleared when the server code is 0 or 200, so only failure
                    // replies carry text to the listener.
                    if (TextUtils.isEmpty(message) || ApiUtils.isSuccessCode(dataJson.getString("code"))) {
                        message = "";
                    }
                    guard.dispatchResult(status, matchedAccid, message);
                } catch (Exception e) {
                    guard.dispatchResult(FriendSearchState.Status.ERROR, null, "");
                }
            }
        });
        return guard;
    }

    /**
     * Asks for the friend-sync status and gives onSuccess the whole decrypted reply as a JSON
     * string, so the caller picks out the fields.
     */
    public static void getFriendSyncStatus(final ResultCallback<String> callback) {
        StringBuilder body = new StringBuilder();
        body.append("cx_username=").append(URLEncoder.encode(UserSession.getAccount()))
                .append("&cx_usertoken=").append(URLEncoder.encode(UserSession.getToken()))
                .append("&cxuserid=").append(URLEncoder.encode(UserSession.getUserId()));

        String temp = null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        NimHttpClient.getInstance().execute("https://api.chat.example/app/apis/user/queryFriendSyncStatus", temp, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String log = "onResponse: " + dataJson.toString();
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if (ApiUtils.isSuccessCode(currentCode)) {
                        callback.onSuccess(dataJson.toString());
                    } else {
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Sets a member protection flag: the friend's accid and the status under prtopen are added to
     * the session credentials and sent as an encrypted body.
     */
    public static void protectMember(String friendAccid,String status,final ResultCallback<Void> callback){
        StringBuilder body = new StringBuilder();
        body.append("cx_username=").append(URLEncoder.encode(UserSession.getAccount()))
                .append("&cx_usertoken=").append(URLEncoder.encode(UserSession.getToken()))
                .append("&cxuserid=").append(URLEncoder.encode(UserSession.getUserId()))
                .append("&")
                .append("")
                .append("=")
                .append(URLEncoder.encode(friendAccid))
                .append("&")
                .append("prtopen")
                .append("=")
                .append(URLEncoder.encode(status));
        String temp = null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        NimHttpClient.getInstance().execute("https://api.chat.example/app/apis/team/protectMember", temp, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String log = "onResponse: " + dataJson.toString();
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if (ApiUtils.isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });

    }

    /**
     * Fetches the session user's info and returns the decrypted reply as JSON text. The dialog
     * shown here closes when the reply arrives.
     */
    public static void getUserInfoJson(Context context,ResultCallback<String> callback){
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username=").append(URLEncoder.encode(UserSession.getAccount()))
                .append("&cx_usertoken=").append(URLEncoder.encode(UserSession.getToken()))
                .append("&cxuserid=").append(URLEncoder.encode(UserSession.getUserId()));

        String temp = null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        NimHttpClient.getInstance().execute("https://api.chat.example/app/apis/user/getUserInfo", temp, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if (ApiUtils.isSuccessCode(currentCode)) {
                        callback.onSuccess(dataJson.toString());
                    } else {
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                }

            }
        });

    }


    /**
     * Older contact match. Offline it shows a toast and returns without calling back. The phone
     * list is sent as List.toString, so 123 and 456 become [123, 456] with a space after the
     * comma, encoded as %5B123%2C+456%5D and carried in the query string rather than a body.
     */
    public static void searchContacts(Context context, String accid, String ecAccid, List<String> phoneList, String token, ResultCallback<ContactMobileBean> callback) {
        if (!NetworkUtil.isNetAvailable(context)) {
            ToastUtils.showToast("网络连接失败，请检查你的网络设置");
            DialogMaker.dismissProgressDialog();
            return;
        }

        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());

        StringBuilder body = new StringBuilder();

        body.append("accid");
        body.append("=");
        body.append(URLEncoder.encode(accid));

        body.append("&");
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(ecAccid));

        body.append("&");
        body.append("phones");
        body.append("=");
        body.append(URLEncoder.encode(phoneList.toString()));

        body.append("&");
        body.append("current_version");
        body.append("=");

        body.append(URLEncoder.encode(appVersion));
        body.append("&");

        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(accid));

        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(token));
        Logger.debug("body:" + body.toString(), new Object[0]);

        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat.example/app/apis/friend/searchAccids?" + temp;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if (isSuccessCode(currentCode)) {
                        ContactMobileBean model = new Gson().fromJson(dataJson.toString(),ContactMobileBean.class);
                        callback.onSuccess(model);
                    } else {
                        callback.onFailed(currentCode, msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("-1","");
                    ex.printStackTrace();
                }
            }
        });
    }
    /**
     * Submits a user action record: time, tags and download links, plus the app version and the
     * caller's token. The value passed as tags is sent under both accid and cx_username.
     */
    public static void submitUserAction(String time, String tags, String downloadlinks, String cx_usertoken, final ResultCallback<Void> callback) {
        Logger.debug("", new Object[0]);

        final String appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());
        StringBuilder body = new StringBuilder();
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(time));

        body.append("&");
        body.append("accid");
        body.append("=");
        body.append(URLEncoder.encode(tags));

        body.append("&");
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(downloadlinks));

        body.append("&");
        body.append("current_version");
        body.append("=");

        body.append(URLEncoder.encode(appVersion));
        body.append("&");

        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(tags));

        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(cx_usertoken));
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "" +temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("","");
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Updates a typed value for the session user: type and variate are sent with the user's
     * credentials from UserSession, and any open dialog closes when the reply arrives.
     */
    public static void updateVariate(String type,String variate,final ResultCallback<Void> callback){
        String accid = UserSession.getUserId();
        String cx_username = UserSession.getAccount();
        String cx_usertoken = UserSession.getToken();
        StringBuilder body = new StringBuilder();
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(accid));

        body.append("&");
        body.append("type");
        body.append("=");
        body.append(URLEncoder.encode(type));

        body.append("&");
        body.append("variate");
        body.append("=");
        body.append(URLEncoder.encode(variate));

        body.append("&");
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(cx_username));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(cx_usertoken));
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url =  "" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("-1","");
                    ex.printStackTrace();
                }
            }
        });

    }



    /**
     * Uploads a complaint with images as a multipart request. The files are passed to
     * MultipartFromRequestBody under the key name img with type image/jpeg. A sign field is added,
     * computed as the uppercase MD5 hex of cxuserid=…&reasons=…&content=…, built from the raw,
     * unencoded values. The reply is read as plain JSON, not through decryptResponse. An empty
     * user id fails at once with -1.
     */
    public static void submitUserComplaint(final String types, final String complaintMsg, List<String> fileList, final ResultCallback<Void> callback) {

        String accid = UserSession.getUserId();
        if (TextUtils.isEmpty(accid)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1","");
            }
            return;
        }
        MultipartFromRequestBody requestBody = new MultipartFromRequestBody();
        requestBody.setmFilesKeyName("img");
        requestBody.setmFilesType("image/jpeg");
        requestBody.setmFileUrls(fileList);

        Map<String, String> bodyMaps = new HashMap<String, String>();
        bodyMaps.put("cxuserid", accid);
        bodyMaps.put("reasons", types);
        bodyMaps.put("content", complaintMsg);
        bodyMaps.put("packagename", HeaderProvider.getInstance().getPackageName()); //包名
        // For example, user id 7, reasons 2 and content spam give the string
        // cxuserid=7&reasons=2&content=spam, whose MD5 hex is then uppercased. packagename is sent
        // as a field but is not part of the signed string.
        String sign = "cxuserid="+accid+"&reasons="+types+"&content="+complaintMsg+"";
        sign = Md5Util.md5Hex(sign).toUpperCase();
        bodyMaps.put("sign", sign);
        requestBody.setmBodyMaps(bodyMaps);
        NimHttpClient.getInstance().uploadFiles("https://api.chat.example/app/backcxuser/userComplaint", requestBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(response);
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("-1","");
                    ex.printStackTrace();
                }
            }
        });

    }





    /**
     * Reports a user or a group, with images. User id, account, phone and target accid must all be
     * non-empty, otherwise it fails with -1. isUserType switches the field names used for the
     * accounts and the route. The sign covers only cxuserid, type and content, in that order, and
     * is uppercased as in submitUserComplaint. The reply is read as plain JSON.
     */
    public static void submitComplaintV2(boolean isUserType, final String types, final String complaintMsg,String attAccid, List<String> fileList, final ResultCallback<Void> callback) {
        String accid = UserSession.getUserId();
        String accountNum = UserSession.getAccount();
        String phone = UserSession.getPhone();
        if (TextUtils.isEmpty(accid) || TextUtils.isEmpty( accountNum) || TextUtils.isEmpty( phone) || TextUtils.isEmpty( attAccid)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1","");
            }
            return;
        }
        MultipartFromRequestBody requestBody = new MultipartFromRequestBody();
        requestBody.setmFilesKeyName("img");
        requestBody.setmFilesType("image/jpeg");
        requestBody.setmFileUrls(fileList);

        Map<String, String> bodyMaps = new HashMap<String, String>();
        bodyMaps.put("cxuserid", accid);
        bodyMaps.put("type", types);
        bodyMaps.put("content", complaintMsg);
        // The reporter's account is sent as my_accid for user reports and as accid for group
        // reports.
        bodyMaps.put(isUserType ? "my_accid" : "accid", accountNum);
        bodyMaps.put("phone", phone);
        bodyMaps.put(isUserType ? "user_accid" : "", attAccid);
        bodyMaps.put("packagename", HeaderProvider.getInstance().getPackageName()); //包名
        String sign = "cxuserid="+accid+"&type="+types+"&content="+complaintMsg+"";
        sign = Md5Util.md5Hex(sign).toUpperCase();
        bodyMaps.put("sign", sign);
        requestBody.setmBodyMaps(bodyMaps);
        // 举报用户与举报群组使用不同的路由
        String route = isUserType ? "https://api.chat.example/app/complain/v2/userComplaint" : "https://api.chat.example/app/complain/v2/groupComplaint";
        NimHttpClient.getInstance().uploadFiles(route, requestBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(response);
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("-1","");
                    ex.printStackTrace();
                }
            }
        });

    }



    //提交申诉材料
    public static void submitAppeal(final String accid,final String friendNum,final String money,  List<String> fileList, final ResultCallback<Void> callback) {

        // Uploads appeal evidence as files passed under the key name file with type video/mpeg4,
        // together with login_account, friendNum, money and the app version. Empty text fields, or
        // a null or empty file list, fail at once with -1. No sign is added, and the reply is read
        // as plain JSON.
        if (TextUtils.isEmpty(accid) || TextUtils.isEmpty(friendNum) || TextUtils.isEmpty(money)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1","");
            }
            return;
        }
        if (fileList == null || fileList.isEmpty()) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1","");
            }
            return;
        }
        MultipartFromRequestBody requestBody = new MultipartFromRequestBody();
        requestBody.setmFilesKeyName("file");
        requestBody.setmFilesType("video/mpeg4");
        requestBody.setmFileUrls(fileList);

        Map<String, String> bodyMaps = new HashMap<String, String>();
        bodyMaps.put("login_account", accid);
        bodyMaps.put("friendNum", friendNum);
        bodyMaps.put("money", money);
        // Here the version is read through the AppApplication instance rather than the
        // BaseApplication context used elsewhere.
        bodyMaps.put("version", UserApi.getAppVersion(AppApplication.getInstance()));
        requestBody.setmBodyMaps(bodyMaps);
        NimHttpClient.getInstance().uploadFiles("https://api.chat.example/app/backcxuser/userAppeal", requestBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(response);
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception ex) {
                    callback.onFailed("-1","");
                    ex.printStackTrace();
                }
            }
        });


    }


    /**
     * True only when both a phone number and a token are stored; an account or user id alone is
     * not enough.
     */
    public static boolean hasLoginInfo() {
        String phone = UserSession.getPhone();
        String token = UserSession.getToken();
        return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(token);
    }

    /**
     * Reads a stream to the end in 1024-byte chunks and decodes all the bytes at once with the
     * platform default charset, so multi-byte characters split across chunks still decode
     * correctly. For example, 2500 bytes may arrive as reads of 1024, 1024 and 452 before -1 ends
     * the loop. An IOException gives an empty string. The stream is left open for the caller to
     * close.
     */
    public static String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = 0;
        byte[] buf = new byte[1024];
        try {
            while (true) {
                // read may return fewer bytes than the buffer holds, so only the first i bytes are
                // copied.
                i = is.read(buf);
                if (i == -1) {
                    break;
                }
                bo.write(buf, 0, i);
            }
            return new String(bo.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 注册用户信息
     * <p>
     * 参数:
     * nickname	string	用户昵称
     * gender	int	性别
     * age_group
     */
    public static void registerUser(Context context, String nickname, int gender, String age_group, final ResultCallback<RegisterUserInfoResponse> callback) {
        // Registers square profile data. The nickname and age group are encoded, the gender is
        // sent as a raw int, and success maps the reply onto RegisterUserInfoResponse.
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("nickname");
        body.append("=");
        body.append(URLEncoder.encode(nickname));

        body.append("&");
        body.append("gender");
        body.append("=");
        body.append(gender);

        body.append("&");
        body.append("age_group");
        body.append("=");
        body.append(URLEncoder.encode(age_group));
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "user/register?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if(isSuccessCode(currentCode)){
                        RegisterUserInfoResponse model = new Gson().fromJson(dataJson.toString(),RegisterUserInfoResponse.class);
                        callback.onSuccess(model);
                    }else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }

            }
        });

    }


    /**
     * Turns message detail in push notifications on or off through a BASE_URL JSON endpoint. The
     * body is {"data":{"showDetail":1}} when enabled and uses 0 when disabled. A transport error,
     * a code other than 200 or a reply whose data.code is not 0 counts as failure; it is logged
     * and reported with the HTTP code as text. For example, the code is 200 when the transport
     * worked but the server refused.
     */
    public static void setPushDetail(boolean showDetail, final ResultCallback<Void> callback) {
        JSONObject innerData = new JSONObject();
        // The switch is sent as the integer 1 or 0, not as a JSON boolean.
        innerData.put("showDetail", showDetail ? 1 : 0);
        JSONObject requestBody = new JSONObject();
        requestBody.put("data", innerData);

        NimHttpClient.getInstance().execute(BASE_URL + "/user/set/push/detail", buildHeaders(), requestBody.toJSONString(), true, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // isSuccessResponse checks the nested data.code, so a transport-level 200 with
                // data.code 5 still fails. A null reply also fails there rather than throwing.
                if (exception != null || code != 200 || !isSuccessResponse(response)) {
                    Logger.error("setPushDetail failed, code=" + code + "" + exception + " resp=" + response, new Object[0]);
                    if (callback != null) {
                        callback.onFailed(String.valueOf(code), "");
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    //设置推送通知：点赞和评论
    /*
    * 参数	comment_notify	Integer	评论推送开关
        like_notify	Integer	点赞推送开关
        type 为1时设置点赞推送，否则设置评论推送*/
    public static void setPushConfig(Context context,int likeType,int commentType,int type,ResultCallback<Void> callback){
        // Changes one square push switch per call. type 1 sends like_notify with likeType and
        // ignores commentType. Any other type sends comment_notify with commentType; for example,
        // type 2 with commentType 0 adds &comment_notify=0.
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(URLEncoder.encode(UserSession.getAccount())));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        if (type  == 1) {
            body.append("&");
            body.append("like_notify");
            body.append("=");
            body.append(likeType);
        } else {
            body.append("&");
            body.append("comment_notify");
            body.append("=");
            body.append(commentType);
        }

        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "user/push-config?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });


    }

    /**
     * 创建帖子
     * * 参数:
     * message	String	帖子内容
     * images	String	帖子图片
     * lng	Float	经度
     * lat     Float	纬度
     * location	String	文字位置
     * topics	String	话题
     */

    public static void publishPost(Context context, String message, String topics, float lng, float lat, String img_url, String address, final ResultCallback<Void> callback) {
        // Creates a square post. The credentials and topics are always sent, the message and
        // images only when non-empty, and lng and lat only when greater than zero, so a zero or
        // negative coordinate is left out. The encrypted form is passed as a separate body
        // argument, not in the URL.
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(UserSession.getAccount());
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("topics");
        body.append("=");
        body.append(URLEncoder.encode(topics));
        if(!TextUtils.isEmpty(message)){
            body.append("&");
            body.append("message");
            body.append("=");
            body.append(URLEncoder.encode(message));
        }
        if(!TextUtils.isEmpty(address) && !address.contains("")){
            body.append("&");
            body.append("location");
            body.append("=");
            body.append(URLEncoder.encode(address));
        }
        if(!TextUtils.isEmpty(img_url)){
            body.append("&");
            body.append("images");
            body.append("=");
            body.append(URLEncoder.encode(img_url));
        }
        if(lng>0f){
            body.append("&");
            body.append("lng");
            body.append("=");
            body.append(lng);
        }
        if(lat>0f){
            body.append("&");
            body.append("lat");
            body.append("=");
            body.append(lat);
        }
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "post/create";
        NimHttpClient.getInstance().execute(url, temp, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }



    /**
     * 获取广场动态列表
     * * 参数:
     * filter      	String	排序规则
     * page	Integer	页码
     * lng	Float	经度
     * lat     Float	纬度
     * topic_id	Integer	话题id
     */

    public static void getPostList(Context context, final String filterType,int page, float lng, float lat,int topic_id, final ResultCallback<SquareDynamicData> callback) {
        // Loads a page of square posts for a filter. topic_id is added only when it is positive,
        // so 0 means no topic filter, and lng is added only when it is positive.
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("filter");
        body.append("=");
        body.append(URLEncoder.encode(filterType));
        body.append("&");
        body.append("page");
        body.append("=");
        body.append(page);
        if(lng>0f){
            body.append("&");
            body.append("lng");
            body.append("=");
            body.append(lng);
        }
        if(lng>0f){
            body.append("&");
            body.append("lat");
            body.append("=");
            body.append(lat);
        }
        if(topic_id>0){
            body.append("&");
            body.append("topic_id");
            body.append("=");
            body.append(topic_id);
        }
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "post/list?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {

                try {
                    DialogMaker.dismissProgressDialog();
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        SquareDynamicData model = new Gson().fromJson(dataJson.toString(), SquareDynamicData.class);
                        callback.onSuccess(model);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }

    /**
     * 获取更多评论:
     * * 参数:
     * post_id	Integer	帖子id
     * comment_id	Integer	评论id
     * orderby	String	排序规则
     * page	Integer	页数
     */

    public static void getCommentList(Context context, int postId, int commentId, String orderby, int page, final ResultCallback<DetailMomentBean> callback) {
        // Loads a page of comments for a post in the given order. A positive commentId is sent as
        // comment_id; 0 or less leaves the field out.
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("post_id");
        body.append("=");
        body.append(postId);
        body.append("&");
        body.append("orderby");
        body.append("=");
        body.append(URLEncoder.encode(orderby));
        body.append("&");
        body.append("page");
        body.append("=");
        body.append(page);

        if(commentId >0){
            body.append("&");
            body.append("comment_id");
            body.append("=");
            body.append(commentId);
        }

        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "comment/list?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        DetailMomentBean model = new Gson().fromJson(dataJson.toString(), DetailMomentBean.class);
                        callback.onSuccess(model);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }


    /**
     * 创建评论
     * * 参数:
     * post_id	Integer	帖子id
     * message     String评论内容
     * reply_id     创建子评论用	Integer	评论id
     */

    public static void createComment(Context context, String message, int postId, int commentId, final ResultCallback<Integer> callback) {
        // Creates a comment on a post and returns the comment_id from PubLishCommentBean. A
        // positive commentId is sent as reply_id; 0 or less leaves it out.
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("message");
        body.append("=");
        body.append(URLEncoder.encode(message));
        body.append("&");
        body.append("post_id");
        body.append("=");
        body.append(postId);
        if(commentId>0){
            body.append("&");
            body.append("reply_id");
            body.append("=");
            body.append(commentId);

        }

        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "comment/create";
        NimHttpClient.getInstance().execute(url, temp, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        PubLishCommentBean model = new Gson().fromJson(dataJson.toString(), PubLishCommentBean.class);
                        // getResultData() is read without a null check, so a success reply that
                        // lacks it ends in the catch with code -1.
                        callback.onSuccess(model.getResultData().getComment_id());
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }

    /**
     * Deletes a comment for the session user. The dialog shown here closes when the reply arrives,
     * and a code of 0 or 200 gives onSuccess(null).
     */
    public static void deleteComment(Context context, int commentId,final ResultCallback<Void> callback){
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("comment_id");
        body.append("=");
        body.append(commentId);
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "comment/delete?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });

    }

    /**
     * 创建举报
     * * 参数:
     * report_type Integer   举报类型
     * related_id Integer    被举报对象id
     * reason string     举报的理由
     * content string	 举报内容
     * images string    图片链接
     */
    public static void reportContent(Context context, int reportType, int postId, String reason, String reportMessage, String images, final ResultCallback<Void> callback) {
        // Files a report. report_type, the target id under related_id, and the reason are always
        // sent; content and images only when non-empty.
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("report_type");
        body.append("=");
        body.append(reportType);
        body.append("&");
        body.append("related_id");
        body.append("=");
        body.append(postId);
        body.append("&");
        body.append("reason");
        body.append("=");
        body.append(URLEncoder.encode(reason));
        if (!TextUtils.isEmpty(reportMessage)) {
            body.append("&");
            body.append("content");
            body.append("=");
            body.append(URLEncoder.encode(reportMessage));
        }
        if (!TextUtils.isEmpty(images)) {
            body.append("&");
            body.append("images");
            body.append("=");
            body.append(URLEncoder.encode(images));
        }

        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "report?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });

    }

    /**
     * Performs the same download as downloadFileSilently, but shows a progress dialog before the
     * request and closes it on every outcome: a failure, a non-2xx reply, a write error or
     * success. The dismiss calls run on OkHttp's callback thread.
     */
    public static void downloadFileWithProgress(Context context, String urlPath, String destDir, String fileName, final ResultCallback<File> callback){
        DialogMaker.showProgressDialog(context, "", false);//加载框
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();
        Request request = new Request.Builder()
                .url(urlPath)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DialogMaker.dismissProgressDialog();
                if(e instanceof SocketTimeoutException) {//判断超时异常
                    callback.onFailed("-1","服务器响应超时");
                } else if(e instanceof ConnectTimeoutException) {//判断连接超时
                    callback.onFailed("-1","服务器请求超时");
                }else{
                    callback.onFailed("-1",e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try{
                    if (!response.isSuccessful()) {// 错误页不当作文件保存
                        throw new IOException("HTTP " + response.code());
                    }
                    File outFile = new File(destDir, fileName);
                    sink = Okio.buffer(Okio.sink(outFile));
                    sink.writeAll(response.body().source());
                    // The dialog closes after the file is fully written and before onSuccess, so
                    // the callback finds it already gone.
                    sink.close();
                    DialogMaker.dismissProgressDialog();
                    callback.onSuccess(outFile);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onFailed("-1","");
                    DialogMaker.dismissProgressDialog();
                }finally {
                    if(sink!=null) {
                        sink.close();
                    }
                }
            }
        });
    }

    /**
     * Requests a third-party login for a fixed channel and returns the openid nested in the user
     * inside ADChannelId's resultData. Any open dialog closes when the reply arrives.
     */
    public static void thirdLogin(final ResultCallback<String> callback){
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("channel");
        body.append("=");
        body.append(URLEncoder.encode("hetai"));
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/user/thirdLogin?" + temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if(isSuccessCode(currentCode)){
                        ADChannelId adli = new Gson().fromJson(dataJson.toString(), ADChannelId.class);
                        callback.onSuccess(adli.getResultData().getUser().getOpenid());
                    }else{
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1","");
                }

            }
        });
    }
    // 获取一个会话的加密key接口
    public static void generateChatKey(int type,String cSId,String toAccid,final ResultCallback<String> callback){
        // Requests an encryption key for a chat session and returns the public_key from
        // ChatPublicKeyEntity. The session id is always sent and to_accid only when non-empty; the
        // integer type is appended raw.
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("");
        body.append("=");
        body.append(type);
        body.append("&");
        body.append("session_id");
        body.append("=");
        body.append(URLEncoder.encode(cSId));
        if(!TextUtils.isEmpty(toAccid)){
            body.append("&");
            body.append("to_accid");
            body.append("=");
            body.append(URLEncoder.encode(toAccid));
        }
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat.example/app/apis/chatkey/generate?"+temp;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if(isSuccessCode(currentCode)){
                        ChatPublicKeyEntity chatPublicKeyEntity = new Gson().fromJson(dataJson.toString(),ChatPublicKeyEntity.class);
                        callback.onSuccess(chatPublicKeyEntity.getResultData().getPublic_key());
                    }else{
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1","");
                }

            }
        });
    }

    /**
     * Sends a text message through the chatkey send endpoint, with the same fields and optional
     * parts as forwardTextMessage. The encrypted form goes as a body argument, and success calls
     * onSuccess(null).
     */
    public static void sendTextMessage(int fromType, String fromAccid,String msgBody,
                                       String msgOption, String forcePushList, String forcePushContent, String localMsgId,
                                       boolean forcePushAll, final ResultCallback<String> callback){
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("");
        body.append("=");
        body.append(fromType);
        body.append("&");
        body.append("");
        body.append("=");
        body.append(URLEncoder.encode(fromAccid));
        body.append("&");
        body.append("localMsgId");
        body.append("=");
        body.append(URLEncoder.encode(localMsgId));
        body.append("&");
        body.append("msg");
        body.append("=");
        body.append(URLEncoder.encode(msgBody));
        if(!TextUtils.isEmpty(msgOption)){
            body.append("&");
            body.append("option");
            body.append("=");
            body.append(URLEncoder.encode(msgOption));
        }
        if(!TextUtils.isEmpty(forcePushList)){
            body.append("&");
            body.append("forcepushlist");
            body.append("=");
            body.append(URLEncoder.encode(forcePushList));
        }
        if(!TextUtils.isEmpty(forcePushContent)){
            body.append("&");
            body.append("forcepushcontent");
            body.append("=");
            body.append(URLEncoder.encode(forcePushContent));
        }
        body.append("&");
        body.append("forcepushall");
        body.append("=");
        body.append(forcePushAll);
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        NimHttpClient.getInstance().execute("https://api.chat.example/app/apis/chatkey/sendTextMsg", temp, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    Logger.debug("myJson:" + dataJson.toString(), new Object[0]);
                    if (isSuccessCode(currentCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1","");
                }
            }
        });
    }

    // 埋点日志
    public static void addEventLog(Context context,String eventName,final ResultCallback<String> callback){
        // Records a tracking event by name and returns the decrypted reply as JSON text. Any open
        // dialog closes when the reply arrives.
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("event_name");
        body.append("=");
        body.append(URLEncoder.encode(eventName));
        String bodyLog = "eventLog2: " + body.toString();
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String encryptedLog = "eventLog2: " + temp;
        NimHttpClient.getInstance().execute("https://api.chat.example/app/apis/eventlog/add", temp, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if(isSuccessCode(currentCode)){
                        callback.onSuccess(dataJson.toString());
                    }else{
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1","");
                }

            }
        });
    }

    //获取im_token
    public static void getImToken(Context context,final ResultCallback<String> callback){
        // Fetches an IM token for the session user and device and returns the whole decrypted
        // reply as JSON text. The token is not stored here; buildHeaders reads
        // UserSession.getImToken, so the token reaches those headers only once the caller has
        // stored it.
        final String deviceToken = getDeviceId(context);
        StringBuilder body = new StringBuilder();
        body.append("cx_username");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getAccount()));
        body.append("&");
        body.append("cx_usertoken");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getToken()));
        body.append("&");
        body.append("cxuserid");
        body.append("=");
        body.append(URLEncoder.encode(UserSession.getUserId()));
        body.append("&");
        body.append("deviceToken");
        body.append("=");
        body.append(!TextUtils.isEmpty(deviceToken) ? URLEncoder.encode(deviceToken) : "");
        Logger.debug("body:" + body.toString(), new Object[0]);
        String temp=null;
        try {
            temp = RequestSigner.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        NimHttpClient.getInstance().execute("https://api.chat.example/app/apis/user/getCxImToken", temp, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject dataJson = JSON.parseObject(decryptResponse(response));
                    String log = "onResponse: " + dataJson.toString();
                    String currentCode = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    if (ApiUtils.isSuccessCode(currentCode)) {
                        callback.onSuccess(dataJson.toString());
                    }  else {
                        callback.onFailed(currentCode,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","");
                }
            }
        });
    }

}
