package com.jalrino.talk.ui.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jalrino.common.utils.Logger;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.common.baseapp.AppManager;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.ad.bean.ADChannelId;
import com.jalrino.talk.app.AccountList;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.bean.ChatPublicKeyEntity;
import com.jalrino.talk.bean.MultipartFromRequestBody;
import com.jalrino.talk.config.ConfigKeys;
import com.jalrino.talk.config.RequestSigner;
import com.jalrino.talk.ui.friendscircle.utils.MomentsApi;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.api.AccountApi;
import com.jalrino.talk.ui.member.activity.VerifyPhoneActivity;
import com.jalrino.talk.ui.member.bean.CaptchaResponse;
import com.jalrino.talk.ui.member.bean.CommonRezultBean;
import com.jalrino.talk.ui.member.bean.ContactMobileBean;
import com.jalrino.talk.ui.member.bean.ContactMobileV2Bean;
import com.jalrino.talk.ui.member.bean.CreateAccount;
import com.jalrino.talk.ui.member.bean.GameBean;
import com.jalrino.talk.ui.member.bean.LoginRezultBean;
import com.jalrino.talk.ui.member.bean.LoginRezultBeanNew;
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
import com.jalrino.talk.utils.DeviceInfo;
import com.jalrino.talk.utils.DeviceIdUtils;
import com.jalrino.talk.utils.PrefsUtils;
import com.jalrino.talk.utils.LogoutHandler;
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

public class ServerApi {
    /**
     * Built once when the class loads. The static final concatenation copies
     * ConfigKeys.imServerUrlResolved at that moment, so a later change to that field does not
     * reach getPushDetail or setPushDetail, the only users of this base in this class.
     */
    private static final String API_BASE_URL = ConfigKeys.imServerUrlResolved + "/api";

    /**
     * Field name of the encrypted payload in decryptResponse and of the nested result object in
     * hasDataSuccess and getPushDetail; setPushDetail also wraps its request body under this name.
     */
    private static final String DATA_KEY = "data";
    private static final String EMPTY_KEY = "";
    /**
     * Read as the signature by decryptResponse; the multipart upload methods put their upper-case
     * MD5 signature into the form under the same name.
     */
    private static final String SIGN_KEY = "sign";

    public static final String P2P_CONTACT_FLAG = "NO_RENCNT_CONTACT_P2P";
    public static final String TEAM_CONTACT_FLAG = "NO_RENCNT_CONTACT_TEAM";
    /**
     * Compared with the integer data.code in hasDataSuccess. The string-coded replies of the other
     * endpoints are judged by isSuccessCode instead, which also accepts "200".
     */
    private static final int SUCCESS_CODE = 0;
    /**
     * Field names of the status code and message that the response handlers read from each decoded
     * reply.
     */
    public static final String MSG_KEY = "msg";
    public static final String CODE_KEY = "code";

    /**
     * Result channel of almost every request method. onFailed gets the server's code and message
     * when a reply parses but is not a success. Codes this class makes up itself include "-1" for
     * exceptions and parse failures, "" in some catch blocks, "400" and "401" for rejected input,
     * "-2" for no network in getContactsV2, and an HTTP status as text in the push-detail calls.
     * Success payloads typed Void arrive as null.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onFailed(String code, String errorMessage);
    }

    /**
     * Callback of searchFriend. status is the resolved outcome, accid the found account or null,
     * and message is the server text for a failing code, or EMPTY_KEY on success, when the server
     * sent none, or for errors raised before or around the request.
     */
    public interface SearchCallback {
        void onResult(FriendSearchState.Status status,
                      String accid,
                      String message);
    }

    /**
     * Handle that searchFriend returns so the caller can drop a pending result. It holds the
     * callback until the first dispatch or cancel; after either one, nothing more is delivered.
     */
    public static final class SearchSession {
        /**
         * Non-null only while a result may still be delivered; cancel and dispatch both set it to
         * null.
         */
        private SearchCallback callback;

        private SearchSession(SearchCallback callback) {
            this.callback = callback;
        }

        /**
         * After cancel, the network reply still arrives and is parsed, but dispatch finds no
         * target and discards the result. The search itself is not stopped.
         */
        public void cancel() {
            callback = null;
        }

        // Delivers the result at most once.
        private void dispatch(FriendSearchState.Status status,
                              String accid,
                              String message) {
            // The field is cleared before the callback runs, so a second dispatch made from inside
            // onResult, or any later one, finds null and does nothing.
            SearchCallback target = callback;
            callback = null;
            if (target != null) {
                target.onResult(status, accid, message);
            }
        }
    }

    /**
     * Package-level name for hasDataSuccess. setPushDetail uses it to test the nested data.code of
     * a JSON-envelope reply.
     */
    static boolean isResponseOk(String response) {
        return hasDataSuccess(response);
    }

    /**
     * Fetches an image captcha for a phone without opening a dialog of its own. An empty phone
     * fails at once with "400" when a callback is given. Otherwise the phone and app version are
     * signed into the query, and the decoded reply becomes a CaptchaResponse whose code picks
     * onSuccess or onFailed.
     */
    public static void requestCaptcha(Context context, String phone, ResultCallback<CaptchaResponse> callback) {
        if (TextUtils.isEmpty(phone)) {
            if (callback != null) {
                callback.onFailed("400", "");
            }
            return;
        }
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());
        StringBuilder builder = new StringBuilder();
        // Each value is URL-encoded with the one-argument URLEncoder.encode, which uses the
        // platform default charset; the keys are literal. A missing app version becomes an empty
        // value, so the current_version pair is still present in the signed string.
        builder.append("phone").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("current_version").append("=").append(!TextUtils.isEmpty(version) ? URLEncoder.encode(version) : "");
 
        String encrypt = null;
        // RequestSigner.sign turns the plain query into the signed string that the server expects.
        // Its exceptions are printed and are not passed to the callback.
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signed string forms the whole query after "?"; it is not the value of a named
        // parameter.
        String request = ApiUrls.GET_CAPTCHA + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Closes a progress dialog that a caller may have opened; this method never shows
                // one.
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject info = JSON.parseObject(responseBody);
                    // The fastjson object is printed back to text so that Gson can map it onto the
                    // bean. Replies that decryptResponse passed through unencrypted take the same
                    // route.
                    CaptchaResponse captchaResponse = new Gson().fromJson(info.toString(), CaptchaResponse.class);
                    // isSuccessCode accepts only "0" and "200". Any other code, including a
                    // missing one, reaches onFailed together with the server's message.
                    if (isSuccessCode(captchaResponse.getCode())) {
                        callback.onSuccess(captchaResponse);
                    } else {
                        callback.onFailed(captchaResponse.getCode(), captchaResponse.getMsg());
                    }
                } catch (Exception e) {
                    callback.onFailed("", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests an SMS code for a business type and shows a progress dialog that the response
     * closes. When bussType is "6", the current account and user token are added. A non-empty
     * sessionId goes out as captcha. Success carries no payload.
     */
    public static void sendSmsCode(Context context, String phone, String bussType, String sessionId, ResultCallback<Void> callback) {
        DialogMaker.showProgressDialog(context, EMPTY_KEY, true);
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());
        StringBuilder builder = new StringBuilder();
        builder.append("phone").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("current_version").append("=").append(!TextUtils.isEmpty(version) ? URLEncoder.encode(version) : "").append("&");
        // Only this business type sends the logged-in identity, taken from UserCache.getAccount
        // and UserPrefs.getUserToken. For every other type the request holds just the phone,
        // version, type and optional captcha.
        if(TextUtils.equals("6",bussType))
        {
            builder.append("cx_username").append("=").append(URLEncoder.encode(UserCache.getAccount())).append("&");
            builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        }
        builder.append("busitype=").append(bussType);
        // The captcha pair begins with its own "&" because the busitype pair before it ends
        // without one.
        if (!TextUtils.isEmpty(sessionId)) {
            builder.append("&").append("captcha=").append(URLEncoder.encode(sessionId));
        }
        builder.append(EMPTY_KEY);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.SEND_SMS_CODE + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject info = JSON.parseObject(responseBody);
                    CommonRezultBean bean = new Gson().fromJson(info.toString(), CommonRezultBean.class);
                    // Only the code of the CommonRezultBean is looked at; the rest of the bean is
                    // dropped.
                    if (isSuccessCode(bean.getCode())) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(bean.getCode(), bean.getMsg());
                    }
                } catch (Exception e) {
                    callback.onFailed("", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null-safe string comparison through TextUtils.equals. "0" and "200" pass, so a null, missing
     * or zero-padded "00" code fails. Returns a boxed Boolean that callers unbox in their if
     * tests.
     */
    public static Boolean isSuccessCode(String code) {
        return TextUtils.equals(code, "0") || TextUtils.equals(code,"200");
    }

    /**
     * Opens the reply envelope. When the key, data and sign fields are all non-empty,
     * RequestSigner.decrypt turns them into the plain JSON text; otherwise the parsed object is
     * written back as JSON text, so unencrypted replies pass through. A reply that is not JSON
     * makes this throw; the callers in this class call it inside their try blocks.
     */
    public static String decryptResponse(String response) throws Exception {
        JSONObject info = JSON.parseObject(response);
        String key = info.getString(EMPTY_KEY);
        String data = info.getString(DATA_KEY);
        String sign = info.getString(SIGN_KEY);
        // All three fields must be non-empty. A reply with data but no sign, for instance, is
        // returned as plain JSON instead of being decrypted.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(data) && !TextUtils.isEmpty(sign)) {
            return RequestSigner.decrypt(key, data, sign);
        }
        if (info != null) {
            return info.toJSONString();
        }

        return "";
    }

    /**
     * Checks an SMS code for a phone and message id. With no network it shows a network-failure
     * toast, closes any progress dialog and returns without calling the callback, so a caller that
     * waits on the callback hears nothing. Otherwise it sends the code's MD5 hash with the app
     * version and the stored username and token, and it reports success without a payload.
     */
    public static void verifySmsCode(Context context, String phone, String msgid, final String code, ResultCallback<Void> callback) {
        if (!NetworkUtil.isNetAvailable(context)) {
            ToastUtils.show("网络连接失败，请检查你的网络设置");
            DialogMaker.dismissProgressDialog();
            return;
        }
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());
        DialogMaker.showProgressDialog(context, EMPTY_KEY, true);
        StringBuilder builder = new StringBuilder();
        builder.append("phone").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("msgid").append("=").append(URLEncoder.encode(msgid)).append("&");
        // Only the MD5 hex of the code leaves the device. The plain code stays in the final
        // parameter so it can be stored after success.
        builder.append(EMPTY_KEY).append("=").append(URLEncoder.encode(Md5Util.md5Hex(code))).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(version)).append("&");
        // The token pair is left out when no token is stored. cx_username is always sent and
        // closes the string without a trailing "&".
        if(!TextUtils.isEmpty(UserPrefs.getUserToken())) {
            builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        }
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername()));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.VERIFY_SMS_CODE + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int statusCode, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject info = JSON.parseObject(responseBody);
                    String successCode = info.getString(CODE_KEY);
                    String msg = info.getString(MSG_KEY);
                    if (isSuccessCode(successCode)) {
                        // onSuccess runs before UserPrefs.setPassword saves the code. A listener
                        // that reads the stored password inside onSuccess therefore still sees the
                        // previous value. loginByMessage and loginWithMsgId later read this stored
                        // value and pass it to handleLoginResult.
                        callback.onSuccess(null);
                        UserPrefs.setPassword(code);
                    } else {
                        callback.onFailed(successCode, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up an account id for a login account and phone. It authenticates with the token given
     * by the caller, not the stored one. With no network it shows a toast and does not call back.
     * No dialog is shown or closed on the response side.
     */
    public static void fetchAccid(Context context, String loginAccount, String phone, String token, final ResultCallback<String> callback) {
        if (!NetworkUtil.isNetAvailable(context)) {
            ToastUtils.show("网络连接失败，请检查你的网络设置");
            DialogMaker.dismissProgressDialog();
            return;
        }
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());
        StringBuilder builder = new StringBuilder();
        // loginAccount fills both accid and cx_username. phone goes out as login_account, and the
        // caller's token goes out as cx_usertoken.
        builder.append("accid").append("=").append(URLEncoder.encode(loginAccount)).append("&");
        builder.append("login_account").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(version)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(loginAccount)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(token));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.FETCH_ACCID + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject info = JSON.parseObject(responseBody);
                    String successCode = info.getString(CODE_KEY);
                    String msg = info.getString(MSG_KEY);
                    if (isSuccessCode(successCode)) {
                        CommonRezultBean bean = new Gson().fromJson(info.toString(), CommonRezultBean.class);
                        // The value passed on is resultData.accid from the reply. A reply without
                        // resultData throws here and ends in "-1".
                        String imToken = bean.getResultData().getAccid();
                        callback.onSuccess(imToken);
                    } else {
                        callback.onFailed(successCode, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs in with a phone and SMS code under business type "5", sending the device id, the device
     * model and the app version. The callback is raw-typed and goes straight to handleLoginResult,
     * which stores the given password on success.
     */
    public static void quickLogin(Context context, String phone, String password, String captcha, ResultCallback callback) {
        // The network check comes before the dialog is shown. With no network, a dialog the caller
        // opened is closed, a toast appears and the callback is never called.
        if (!NetworkUtil.isNetAvailable(context)) {
            ToastUtils.show("网络连接失败，请检查你的网络设置");
            DialogMaker.dismissProgressDialog();
            return;
        }
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());
        String deviceToken = getDeviceId(context);
        DialogMaker.showProgressDialog(context, EMPTY_KEY, true);
        StringBuilder builder = new StringBuilder();
        builder.append("phone").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(version)).append("&");
        // An empty device id or model becomes an empty value, so the pair is still present.
        // getDeviceId prefers the stored identifier over a newly derived one.
        builder.append("deviceToken").append("=").append(!TextUtils.isEmpty(deviceToken) ? URLEncoder.encode(deviceToken) : EMPTY_KEY).append("&");
        builder.append("device_name").append("=").append(!TextUtils.isEmpty(DeviceInfo.getInstance().getModel()) ? URLEncoder.encode(DeviceInfo.getInstance().getModel()) : EMPTY_KEY).append("&");
        builder.append("message").append("=").append(URLEncoder.encode(captcha)).append("&");
        builder.append("busitype").append("=").append(URLEncoder.encode("5")).append(EMPTY_KEY);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.QUICK_LOGIN + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // handleLoginResult closes the dialog shown above on every one of its paths. The
                // phone it stores comes from the reply's cxuser; the password it stores is the one
                // passed here.
                handleLoginResult(context, response, phone, password, callback);
            }
        });
    }

    /**
     * Registers a phone account with the SMS code, an MD5 hash of the password, a display name,
     * device data and an optional wx_openid; sessionId travels as msgid. No dialog is shown or
     * closed. A server refusal goes to onFailed and is also shown as a toast of the form code,msg,
     * so the user sees it even if the caller adds nothing.
     */
    public static void registerAccount(Context context, String phone, String captcha, String pwd, String userName, String sessionId, String wx_openid, ResultCallback<Void> callback) {
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());
        String deviceToken = getDeviceId(context);
        StringBuilder builder = new StringBuilder();
        builder.append("phone").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("current_version").append("=").append(!TextUtils.isEmpty(version) ? URLEncoder.encode(version) : EMPTY_KEY).append("&");
        builder.append("message").append("=").append(URLEncoder.encode(captcha)).append("&");
        // As in verifySmsCode, only the hex MD5 of the password is sent.
        builder.append(EMPTY_KEY).append("=").append(URLEncoder.encode(Md5Util.md5Hex(pwd))).append("&");
        builder.append("name").append("=").append(URLEncoder.encode(userName)).append("&");
        builder.append("deviceToken").append("=").append(!TextUtils.isEmpty(deviceToken) ? URLEncoder.encode(deviceToken) : EMPTY_KEY).append("&");
        builder.append("device_name").append("=").append(!TextUtils.isEmpty(DeviceInfo.getInstance().getModel()) ? URLEncoder.encode(DeviceInfo.getInstance().getModel()) : EMPTY_KEY).append("&");
        // wx_openid is added only when present. msgid comes last with no trailing "&", so a new
        // optional field has to go before it or add its own separator.
        if (!TextUtils.isEmpty(wx_openid)) {
            builder.append("wx_openid").append("=").append(URLEncoder.encode(wx_openid)).append("&");
        }
        builder.append("msgid").append("=").append(URLEncoder.encode(sessionId));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.REGISTER + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject info = JSON.parseObject(responseBody);
                    String successCode = info.getString(CODE_KEY);
                    String msg = info.getString(MSG_KEY);
                    if (isSuccessCode(successCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(successCode, msg);
                        ToastUtils.show("" + successCode + "," + msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared reply handler of quickLogin, loginByMessage, loginWithPassword, loginFirstTime and
     * loginWithMsgId. It decodes the reply, handles code "434" and the failure codes, and on
     * success copies the cxuser account, the tokens and the wallet fields into UserCache and
     * UserPrefs before it calls onSuccess with null. Every path closes the progress dialog. pwd is
     * stored as the password whatever the caller passed: a password, loginFirstTime's captcha
     * argument, or the value already stored.
     */
    public static void handleLoginResult(Context context, String response, String phone, final String pwd, ResultCallback<Void> callback) {
        try {
            String responseBody = decryptResponse(response);
            JSONObject info = JSON.parseObject(responseBody);
            String successCode = info.getString(CODE_KEY);
            String msg = info.getString(MSG_KEY);
            // Checked before isSuccessCode, so "434" fails with an empty message instead of the
            // server's text.
            if (TextUtils.equals("434", successCode)) {
                callback.onFailed("434", "");
                DialogMaker.dismissProgressDialog();
                return;
            } else if (isSuccessCode(successCode)) {
                LoginRezultBean loginRezultBean = new Gson().fromJson(info.toString(), LoginRezultBean.class);
                // Each missing level of the reply (the bean, resultData, then cxuser) fails with
                // "400" before any field is written. A reply that stops partway therefore leaves
                // the stored session as it was.
                if (loginRezultBean == null) {
                    callback.onFailed("400", "");
                    DialogMaker.dismissProgressDialog();
                    return;
                }
                if (loginRezultBean.getResultData() == null) {
                    callback.onFailed("400", "");
                    DialogMaker.dismissProgressDialog();
                    return;
                }
                if (loginRezultBean.getResultData().getCxuser() == null) {
                    callback.onFailed("400", "");
                    DialogMaker.dismissProgressDialog();
                    return;
                }
                // cxuser supplies the account, the token, the id and the flags.
                // resultData.im_token is stored separately as the ImToken, which buildHeaders
                // later sends as the imtoken header.
                String imAccount = loginRezultBean.getResultData().getCxuser().getAccid();
                String imToken = loginRezultBean.getResultData().getCxuser().getToken();
                String SXYToken = loginRezultBean.getResultData().getIm_token();
                String cxuserid = "" + loginRezultBean.getResultData().getCxuser().getId();
                LoginRezultBean.WuserBean wuser = loginRezultBean.getResultData().getCxuser().getWuser();
                // wuser may be absent. Its fields then stay null, and the conditional writes
                // further down keep whatever UserPrefs held before.
                String isPay = wuser != null ? wuser.getIsSetPayPwd() : null;
                String isBindingWexi = wuser != null ? wuser.getIsBindingWexi() : null;
                String wexinickname = wuser != null ? wuser.getWexinickname() : null;
                String isBindingAli = wuser != null ? wuser.getIsBindingAli() : null;
                String isSearchFlag = loginRezultBean.getResultData().getCxuser().getIsSearchFlag();
                String encryptAccid = loginRezultBean.getResultData().getCxuser().getEncryptAccid();
                String walletid = loginRezultBean.getResultData().getCxuser().getWalletid();
                String alinickname=wuser != null ? wuser.getAlinickname() : null;
                String wx_openid = loginRezultBean.getResultData().getCxuser().getWx_openid();
                String is_auth_user = loginRezultBean.getResultData().getCxuser().getIs_auth_user();
                String userPhone = loginRezultBean.getResultData().getCxuser().getPhone();
                // salt, balance, aliuserid and openid are read only when wuser exists. balance is
                // turned into text by concatenation, so without wuser it stays null and is not
                // written.
                String salt=null,balance=null,aliuserid=null,openid=null;
                if (loginRezultBean.getResultData().getCxuser().getWuser() != null) {
                    salt=loginRezultBean.getResultData().getCxuser().getWuser().getSalt();
                    balance = "" + loginRezultBean.getResultData().getCxuser().getWuser().getBalance();
                    aliuserid = loginRezultBean.getResultData().getCxuser().getWuser().getAliuserid();
                    openid = loginRezultBean.getResultData().getCxuser().getWuser().getOpenid();
                }
                String is_sxy_user = loginRezultBean.getResultData().getCxuser().getIs_sxy_user();
                DialogMaker.dismissProgressDialog();
                // These writes use whatever the reply holds, null included. The account goes into
                // both UserCache and UserPrefs.setAccid, and the user id goes into both
                // UserCache.setmUserID and UserPrefs.setUserId.
                UserCache.setAccount(imAccount);
                UserCache.setmUserID(cxuserid);
                UserPrefs.setPhone(userPhone);
                UserPrefs.setAccid(imAccount);
                UserPrefs.setPassword(pwd);
                UserPrefs.setToken(imToken);
                UserPrefs.setImToken(SXYToken);
                UserPrefs.setUserId(cxuserid);
                UserPrefs.setBindingWechat(isBindingWexi);
                UserPrefs.setWechatNickname(wexinickname);
                UserPrefs.setBindingAli(isBindingAli);
                UserPrefs.setSearchFlag(isSearchFlag);
                UserPrefs.setEncryptAccid(encryptAccid);
                UserPrefs.setAuthUser(is_auth_user);
                // From here on, a value is written only when non-empty. An empty field in this
                // reply therefore leaves the previously stored value in place rather than clearing
                // it.
                if (!TextUtils.isEmpty(wx_openid)) {
                    UserPrefs.setWxOpenid(wx_openid);
                }
                if (!TextUtils.isEmpty(alinickname)) {
                    UserPrefs.setAliNickname(alinickname);
                }
                if (!TextUtils.isEmpty(salt)){
                    UserPrefs.setSalt(salt);
                }
                if (!TextUtils.isEmpty(isPay)) {
                    UserPrefs.setPayPwdSet(isPay);
                }
                if (!TextUtils.isEmpty(balance)) {
                    UserPrefs.setBalance(balance);
                }
                if (!TextUtils.isEmpty(aliuserid)) {
                    UserPrefs.setAliUserId(aliuserid);
                }
                if (!TextUtils.isEmpty(openid)) {
                    UserPrefs.setOpenid(openid);
                }
                if (!TextUtils.isEmpty(is_sxy_user)) {
                    UserPrefs.setSxyUser(is_sxy_user);
                }
                if(!TextUtils.isEmpty(walletid))
                {
                    UserPrefs.setWalletId(walletid);
                }

                // Runs only after every write above, so a listener can read the new session from
                // UserPrefs and UserCache straight away.
                callback.onSuccess(null);
            } else {
                // Failure path: the dialog closes first, then the server's code and message go to
                // onFailed.
                DialogMaker.dismissProgressDialog();
                // For code "10316", VerifyPhoneActivity is opened with the phone from resultData
                // (an empty string when that is missing) and with this call's pwd. onFailed still
                // runs afterwards with the same code, so a caller that also reacts to "10316"
                // would start a second screen.
                if (TextUtils.equals("10316", successCode)) {
                    JSONObject jsonObject = info != null ? info.getJSONObject("resultData") : null;
                    VerifyPhoneActivity.start(context, jsonObject != null ? jsonObject.getString("phone") : "", pwd);
                }
                callback.onFailed(successCode, msg);
            }
        } catch (Exception e) {
            // Parse errors, a non-JSON reply and exceptions thrown by the writes all end here with
            // "-1".
            DialogMaker.dismissProgressDialog();
            callback.onFailed("-1", "");
            e.printStackTrace();
        }
    }

    /**
     * Creates an account for a phone. userName goes into the message field, followed by an
     * optional wx_openid, the app version and the device data. Success returns
     * CreateAccount.getResultData() as the string result. A refusal goes to onFailed and is also
     * shown as a toast of the form code,msg.
     */
    public static void createAccount(Context context, String phone, String userName, String wx_openid, ResultCallback<String> callback) {
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());
        String deviceToken = getDeviceId(context);
        StringBuilder builder = new StringBuilder();
        builder.append("phone").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("message").append("=").append(URLEncoder.encode(userName)).append("&");
        if (!TextUtils.isEmpty(wx_openid)) {
            builder.append("wx_openid").append("=").append(URLEncoder.encode(wx_openid)).append("&");
        }
        builder.append("current_version").append("=").append(!TextUtils.isEmpty(version) ? URLEncoder.encode(version) : EMPTY_KEY).append("&");
        builder.append("deviceToken").append("=").append(!TextUtils.isEmpty(deviceToken) ? URLEncoder.encode(deviceToken) : EMPTY_KEY).append("&");
        builder.append("device_name").append("=").append(!TextUtils.isEmpty(DeviceInfo.getInstance().getModel()) ? URLEncoder.encode(DeviceInfo.getInstance().getModel()) : EMPTY_KEY);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.CREATE_ACCOUNT + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject info = JSON.parseObject(responseBody);
                    String successCode = info.getString(CODE_KEY);
                    String msg = info.getString(MSG_KEY);
                    if (isSuccessCode(successCode)) {
                        CreateAccount createAccount = new Gson().fromJson(info.toString(), CreateAccount.class);
                        callback.onSuccess(createAccount.getResultData());
                    } else {
                        callback.onFailed(successCode, msg);
                        ToastUtils.show("" + successCode + "," + msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks a captcha for a phone and business type. An empty phone fails with "401" and closes
     * any dialog; a non-empty sessionId goes out as captcha. Only code "0" counts as success here,
     * so a reply coded "200", which isSuccessCode would accept, reaches onFailed.
     */
    public static void checkCaptcha(String phone, int type, String sessionId, final ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(phone)) {
            callback.onFailed("401", "帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("phone").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("busitype").append("=").append(URLEncoder.encode(String.valueOf(type)));
        if(!TextUtils.isEmpty(sessionId)){
            builder.append("&").append("captcha").append("=").append(URLEncoder.encode(sessionId));
        }
        builder.append(EMPTY_KEY);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.CHECK_CAPTCHA + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject info = JSON.parseObject(responseBody);
                    String code1 = info.getString(CODE_KEY);
                    String msg = info.getString(MSG_KEY);
                    if (TextUtils.equals("0", code1)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(code1, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Deletes a square post by id for the logged-in user, with a progress dialog that the response
     * closes.
     */
    public static void deletePost(Context context,int id, final ResultCallback<Void> callback) {
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder builder = new StringBuilder();
        // The stored username, user token and user id form the identity that most logged-in calls
        // below send in this order. If any of them is null, URLEncoder.encode throws a
        // NullPointerException to the caller before the request is built.
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        // post_id is an int appended as decimal text, so it needs no encoding.
        builder.append("post_id").append("=").append(id);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.DELETE_POST + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Dismissed before decoding starts, so the dialog closes even when the reply
                // cannot be parsed.
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);
                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }


    /**
     * Logs in with a phone and the message id from an earlier SMS step, sending the device id and
     * model. An empty phone fails with "401". The password passed to handleLoginResult is the one
     * currently stored, for example the code that verifySmsCode saved.
     */
    public static void loginByMessage(Context context, String phone, String captchaKey, final ResultCallback<Void> callback) {

        if (TextUtils.isEmpty(phone)) {
            callback.onFailed("401", "帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        String deviceToken = getDeviceId(context);
        String deviceModle = !TextUtils.isEmpty(DeviceInfo.getInstance().getModel()) ? DeviceInfo.getInstance().getModel() : EMPTY_KEY;
        StringBuilder builder = new StringBuilder();
        builder.append("phone").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("deviceToken").append("=").append(URLEncoder.encode(deviceToken)).append("&");
        builder.append("device_name").append("=").append(URLEncoder.encode(deviceModle)).append("&");
        // msgid is the last pair, with no trailing separator.
        builder.append("msgid").append("=").append(URLEncoder.encode(captchaKey));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.LOGIN_BY_MESSAGE + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                handleLoginResult(context, response, phone, UserPrefs.getPassword(), callback);
            }
        });
    }

    /**
     * Sends likeId with the logged-in identity to UNLIKE_POST. No dialog is shown or closed here,
     * so the caller keeps control of any spinner.
     */
    public static void unlikePost(Context context, int likeId, final ResultCallback<Void> callback) {

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("post_id").append("=").append(likeId);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.UNLIKE_POST + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);
                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Returns the identifier stored under "android_imei_oaid" in PrefsUtils when it is non-empty,
     * and otherwise asks DeviceIdUtils for one. The fallback value is not written back here, so
     * each call made while nothing is stored asks again.
     */
    @SuppressLint({"MissingPermission"})
    private static String getDeviceId(Context context) {
        return TextUtils.isEmpty(PrefsUtils.getString2(context, "android_imei_oaid"))
                ? DeviceIdUtils.getDeviceId(context)
                : PrefsUtils.getString2(context, "android_imei_oaid");
    }

    /**
     * Loads a topic by id with a progress dialog. The dialog is closed inside the try, before
     * decoding, so a parse failure still closes it. A refused reply reports "-1" with the server's
     * message rather than the server's code.
     */
    public static void getTopicDetail(Context context, int id, final ResultCallback<TopicDetailBean> callback) {
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("topic_id").append("=").append(id);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.TOPIC_DETAIL + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    DialogMaker.dismissProgressDialog();
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);
                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        TopicDetailBean topicDetailBean = new Gson().fromJson(myJson.toString(), TopicDetailBean.class);
                        callback.onSuccess(topicDetailBean);
                    } else {
                        callback.onFailed("-1", msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Password login. An empty account or password fails with "401"; an empty MD5 or an empty app
     * version fails with "400". Both rejections close any dialog and call onFailed without sending
     * a request. Otherwise the account, version, MD5 password and device data are signed and sent.
     */
    public static void loginWithPassword(Context context, String loginAccount, String password, final ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(loginAccount) || TextUtils.isEmpty(password)) {
            callback.onFailed("401", "帐号或密码不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());
        String encodePwd = Md5Util.md5Hex(password);
        String deviceToken = getDeviceId(context);
        if (TextUtils.isEmpty(encodePwd) || TextUtils.isEmpty(version)) {
            callback.onFailed("400", "");
            DialogMaker.dismissProgressDialog();
            return;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("login_account").append("=").append(URLEncoder.encode(loginAccount)).append("&");
            builder.append("current_version").append("=").append(URLEncoder.encode(version)).append("&");
            // Only the MD5 hex of the password is sent; the plain password is kept for
            // handleLoginResult.
            builder.append(EMPTY_KEY).append("=").append(URLEncoder.encode(encodePwd)).append("&");
            builder.append("device_name").append("=").append(!TextUtils.isEmpty(DeviceInfo.getInstance().getModel()) ? URLEncoder.encode(DeviceInfo.getInstance().getModel()) : EMPTY_KEY).append("&");
            builder.append("deviceToken").append("=").append(!TextUtils.isEmpty(deviceToken) ? URLEncoder.encode(deviceToken) : EMPTY_KEY);
            String encrypt = null;
            try {
                encrypt = RequestSigner.sign(builder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String request = ApiUrls.LOGIN_PASSWORD + "?" + encrypt;
            NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

                @Override
                public void onResponse(String response, int code, Throwable exception) {
                    // handleLoginResult stores the plain password from this call on success. It
                    // receives loginAccount in the phone slot, but the stored phone comes from the
                    // reply.
                    handleLoginResult(context, response, loginAccount, password, callback);
                }
            });
        }
    }

    public static void uploadAvatar(String imPath, final ResultCallback<Void> callback) {
        Logger.debug("更改用户头像");
        File file = null;
        try {
            file = new File(imPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file == null) {
            DialogMaker.dismissProgressDialog();
        }
    }

    /**
     * Requests a login code for an account. An empty account fails with "401" and closes any
     * dialog. The reply is not run through decryptResponse.
     */
    public static void requestLoginCode(String phone, final ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(phone)) {
            callback.onFailed("401", "帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        StringBuilder builderSignUrl = new StringBuilder();
        builderSignUrl.append("login_account").append("=").append(URLEncoder.encode(phone));
        try {
            RequestSigner.sign(builderSignUrl.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is sent with the plain, unsigned query string.
        String request = ApiUrls.LOGIN_CODE + "?" + builderSignUrl.toString();
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {

                    // The reply is read as plain JSON. If it came in the encrypted envelope, code
                    // and msg would be missing, isSuccessCode(null) would be false, and onFailed
                    // would receive nulls.
                    JSONObject myJson = JSON.parseObject(response);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);
                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {

                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the like id of a comment and returns resultData.like_id as an Integer. A reply
     * without resultData throws and ends in "-1".
     */
    public static void getCommentLikeId(Context context,int comment_id, final ResultCallback<Integer> callback) {
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("comment_id").append("=").append(comment_id);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.COMMENT_LIKE + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {

                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        CommentLikeBean commentLikeBean = new Gson().fromJson(myJson.toString(), CommentLikeBean.class);
                        // Nested access without null checks; a missing level ends in the catch
                        // block with "-1".
                        callback.onSuccess(commentLikeBean.getResultData().getLike_id());
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Asks whether the logged-in user has a relation with accid. A missing user id, username,
     * token or accid fails with "-1" and closes any dialog without sending anything. The response
     * also closes a dialog this method never opens.
     */
    public static void checkRelation(String accid, final ResultCallback<Boolean> callback) {
        String cxuserid = UserPrefs.getUserId();
        String username = UserPrefs.getUsername();
        String usertoken = UserPrefs.getUserToken();
        if (TextUtils.isEmpty(cxuserid) ||
                TextUtils.isEmpty(username) ||
                TextUtils.isEmpty(usertoken) ||
                TextUtils.isEmpty(accid)
        ) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "");
            }
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(EMPTY_KEY).append("=").append(URLEncoder.encode(cxuserid)).append("&");
        builder.append(EMPTY_KEY).append("=").append(URLEncoder.encode(accid)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(username)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(usertoken));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.CHECK_RELATION + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {

                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug(""+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        // Success is true only when resultData in string form equals "true". Any
                        // other value, or a missing field, gives false rather than a failure.
                        callback.onSuccess(myJson != null && TextUtils.equals(myJson.getString("resultData"), "true"));
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * First-login call. The captcha is sent as an MD5 hash, with firstLogin set to "1" and the
     * device data. The reply goes to handleLoginResult with the captcha as the password to store.
     * No empty-check comes first, so a null phone throws from URLEncoder.encode before any request
     * is sent.
     */
    public static void loginFirstTime(Context context, String phone, String captcha, final ResultCallback<Void> callback) {
        String deviceToken = getDeviceId(context);
        StringBuilder builder = new StringBuilder();
        builder.append("login_account").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append(EMPTY_KEY).append("=").append(URLEncoder.encode(Md5Util.md5Hex(captcha))).append("&");
        builder.append("firstLogin").append("=").append(URLEncoder.encode("1")).append("&");
        builder.append("device_name").append("=").append(!TextUtils.isEmpty(DeviceInfo.getInstance().getModel()) ? URLEncoder.encode(DeviceInfo.getInstance().getModel()) : EMPTY_KEY).append("&");
        builder.append("deviceToken").append("=").append(!TextUtils.isEmpty(deviceToken) ? URLEncoder.encode(deviceToken) : EMPTY_KEY);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.FIRST_LOGIN + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                handleLoginResult(context, response, phone, captcha, callback);
            }
        });
    }
    /**
     * Loads the square profile of the logged-in user and passes on only resultData.user, not the
     * whole reply. A missing resultData throws and ends in "-1".
     */
    public static void getSquareUserInfo(Context context, final ResultCallback<SquareUserInfo.ResultDataBean.UserBean> callback) {

        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId()));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.SQUARE_USER_INFO + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        SquareUserInfo squareUserInfo = new Gson().fromJson(myJson.toString(), SquareUserInfo.class);
                        callback.onSuccess(squareUserInfo.getResultData().getUser());
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Checks whether a phone has an account. An empty phone fails with "401". Both "9081" and "0"
     * go to onSuccess with the code itself as the result, so the caller tells them apart; every
     * other code reaches onFailed.
     */
    public static void checkAccountExists(String phone, final ResultCallback<String> callback) {
        if (TextUtils.isEmpty(phone)) {
            callback.onFailed("401", "帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("phone").append("=").append(URLEncoder.encode(phone));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.CHECK_ACCOUNT + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject info = JSON.parseObject(responseBody);
                    String code1 = info.getString(CODE_KEY);
                    String msg = info.getString(MSG_KEY);
                    if (TextUtils.equals("9081", code1) || TextUtils.equals("0", code1)) {
                        callback.onSuccess(code1);
                    } else {
                        callback.onFailed(code1, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Matches a list of phone numbers against the server's users. With no network it closes any
     * dialog and fails with "-2", which sets this case apart from the "-1" of parse failures. The
     * phones go out as a JSON array, and the signed string is sent with device headers to
     * CONTACTS_V2, with no query on the URL.
     */
    public static void getContactsV2(Context context, String my_accid, String cxuserid, List<String> phones, String usertoken, final ResultCallback<ContactMobileV2Bean> callback) {
        if (!NetworkUtil.isNetAvailable(context)) {
            DialogMaker.dismissProgressDialog();
            callback.onFailed("-2", "");
            return;
        }
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());
        StringBuilder builder = new StringBuilder();
        builder.append("accid").append("=").append(URLEncoder.encode(my_accid)).append("&");
        builder.append(EMPTY_KEY).append("=").append(URLEncoder.encode(cxuserid)).append("&");
        // JSON.toJSONString writes a quoted array: for the entries "a" and "b" the value before
        // encoding is ["a","b"], whereas getContacts uses List.toString and sends [a, b].
        builder.append("phones").append("=").append(URLEncoder.encode(JSON.toJSONString(phones))).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(version)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(my_accid)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(usertoken));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.CONTACTS_V2;
        // The headers start as a new HashMap built from DeviceInfo.toMap, so adding Content-Type
        // does not touch the map that DeviceInfo returned. The form content type tells the server
        // how to read the signed body.
        Map<String,String> headers = new HashMap<>(DeviceInfo.getInstance().toMap());
        headers.put("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
        // This overload takes the headers and the signed string as separate arguments; nothing is
        // appended to the URL.
        NimHttpClient.getInstance().execute(request, headers, encrypt, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {

                    String responseBody = decryptResponse(response);
                    JSONObject info = JSON.parseObject(responseBody);
                    String resultCode = info.getString(CODE_KEY);
                    String msg = info.getString(MSG_KEY);
                    if (isSuccessCode(resultCode)) {
                        ContactMobileV2Bean bean = new Gson().fromJson(info.toString(), ContactMobileV2Bean.class);
                        callback.onSuccess(bean);
                    } else {
                        callback.onFailed(resultCode, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports the user's status to SYNC_USER_STATUS. The signed string is given to NimHttpClient
     * as a separate argument instead of being put in the URL. No dialog is involved.
     */
    public static void syncUserStatus(final ResultCallback<Void> callback) {
        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId()));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =
                ApiUrls.SYNC_USER_STATUS;
        NimHttpClient.getInstance().execute(request, encrypt, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {

                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String logMessage = "onResponse: " + myJson.toString();
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);
                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Checks a captcha result for a phone against the same CHECK_CAPTCHA endpoint as checkCaptcha,
     * but here isSuccessCode accepts "0" and "200". An empty phone fails with "401". Each of the
     * four optional values is added only when non-empty, each after its own "&".
     */
    public static void verifySession(String phone, int type, String sig, String token, String sessionId, String scene, final ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(phone)) {
            callback.onFailed("401", "帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("phone").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("busitype").append("=").append(URLEncoder.encode(String.valueOf(type)));
        if(!TextUtils.isEmpty(sig)){
            builder.append("&").append("sessionId").append("=").append(URLEncoder.encode(sig));
        }
        if(!TextUtils.isEmpty(token)){
            builder.append("&").append(EMPTY_KEY).append("=").append(URLEncoder.encode(token));
        }
        if(!TextUtils.isEmpty(sessionId)){
            builder.append("&").append("token").append("=").append(URLEncoder.encode(sessionId));
        }
        if(!TextUtils.isEmpty(scene)){
            builder.append("&").append("scene").append("=").append(URLEncoder.encode(scene));
        }
        builder.append(EMPTY_KEY);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same endpoint as checkCaptcha; only the parameter set and the success test differ.
        String request = ApiUrls.CHECK_CAPTCHA + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject info = JSON.parseObject(responseBody);
                    String statucode = info.getString(CODE_KEY);
                    String msg = info.getString(MSG_KEY);
                    if (isSuccessCode(statucode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(statucode, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Headers for the JSON-envelope push-detail calls: the stored ImToken (the resultData.im_token
     * saved at login) under imtoken, plus a JSON content type. A fresh map is built on each call.
     */
    private static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("imtoken", UserPrefs.getImToken());
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Success test for JSON-envelope replies: the text must parse, hold an object under "data",
     * and that object's integer code must equal 0. Example: {"data":{"code":0}} passes, {"code":0}
     * fails for lack of a data object, and {"data":{"code":1}} fails. Null or unparsable text
     * returns false instead of throwing.
     */
    private static boolean hasDataSuccess(String responseBody) {
        if (responseBody == null) {
            return false;
        }
        try {
            JSONObject object = JSON.parseObject(responseBody);
            JSONObject data = object.getJSONObject(DATA_KEY);
            if (data == null) {
                return false;
            }
            Integer code = data.getInteger(CODE_KEY);
            return code != null && code == SUCCESS_CODE;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Loads the hot topics with a progress dialog that the response closes, mapping the reply into
     * HotTopicData.
     */
    public static void getHotTopics(Context context, final ResultCallback<HotTopicData> callback) {
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId()));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.HOT_TOPICS + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {

                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        HotTopicData hotTopicData = new Gson().fromJson(myJson.toString(), HotTopicData.class);
                        callback.onSuccess(hotTopicData);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }



    /**
     * Searches apps by keyword with the page fixed at "1". The phone argument goes out as both
     * accid and cx_username, together with the caller's token. The response closes a dialog this
     * method never opens, and a parse failure reports an empty code.
     */
    public static void searchApp(String accid, String phone, String keyWord, String usertoken, final ResultCallback<SearchAppRes> callback) {
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());

        StringBuilder builder = new StringBuilder();
        builder.append(EMPTY_KEY).append("=").append(URLEncoder.encode(accid)).append("&");
        builder.append("accid").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("name").append("=").append(URLEncoder.encode(keyWord)).append("&");
        // Only the first page is ever requested by this method; there is no page parameter.
        builder.append("page").append("=").append(URLEncoder.encode("1")).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(version)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(usertoken));

        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.SEARCH_APP+"?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    if (isSuccessCode(tag_code)) {
                        SearchAppRes res = new Gson().fromJson(myJson.toString(), SearchAppRes.class);
                        callback.onSuccess(res);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * An empty keyword shows a toast and returns without calling the callback or showing a dialog.
     */
    public static void searchTopic(Context context, String keyword, final ResultCallback<SearchTopicData> callback) {
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.show("搜索话题内容不能为空");
            return;
        }
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("name").append("=").append(URLEncoder.encode(keyword));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.SEARCH_TOPIC + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {

                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                       SearchTopicData searchTopicData = new Gson().fromJson(myJson.toString(), SearchTopicData.class);
                        callback.onSuccess(searchTopicData);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Sends a phone, business type and SMS code to LOGIN_WITH_CODE. An empty phone fails with
     * "401". Only "0" succeeds; resultData then supplies the account for UserCache and UserPrefs,
     * the token, and the msgid, which is stored and returned as text.
     */
    public static void loginWithCode(String phone, int busitype, String code, final ResultCallback<String> callback) {
        if (TextUtils.isEmpty(phone)) {
            callback.onFailed("401", "帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("phone").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("busitype").append("=").append(URLEncoder.encode(String.valueOf(busitype))).append("&");
        builder.append("message").append("=").append(URLEncoder.encode(code));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.LOGIN_WITH_CODE + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {

                    String responseBody = decryptResponse(response);
                    JSONObject info = JSON.parseObject(responseBody);
                    String resultCode = info.getString(CODE_KEY);
                    String msg = info.getString(MSG_KEY);
                    // A "200" reply, which isSuccessCode would accept, reaches onFailed here. The
                    // session writes happen before onSuccess, so the listener can read them.
                    if (TextUtils.equals("0", resultCode)) {
                        LoginRezultBeanNew loginRezultBean = new Gson().fromJson(info.toString(), LoginRezultBeanNew.class);
                        UserCache.setAccount(loginRezultBean.getResultData().getAccid());
                        UserPrefs.setToken(loginRezultBean.getResultData().getToken());
                        UserPrefs.setAccid(loginRezultBean.getResultData().getAccid());
                        UserPrefs.setMsgId(loginRezultBean.getResultData().getMsgid());
                        // String.valueOf accepts any type, so a numeric msgid of 42 arrives as
                        // "42".
                        callback.onSuccess(String.valueOf(loginRezultBean.getResultData().getMsgid()));
                    } else {
                        callback.onFailed(resultCode, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Blocking GET that returns the body as text only for HTTP 200; other statuses, a malformed
     * URL or an I/O error give null. It runs on the calling thread, and Android rejects network
     * calls on the main thread, so callers must already be on a worker thread.
     */
    public static String httpGetText(String urlPath) {
        try {
            URL url = new URL(urlPath);
            // A 3-second connect timeout is set; no read timeout is set here.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置请求超时
            conn.setConnectTimeout(3 * 1000);
            // 设置请求方式
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            int code = conn.getResponseCode();
            // Only exactly 200 is read. A 204 or 404 reply also returns null, so null does not
            // tell a missing body apart from a failure.
            if (code == 200) {
                // 请求成功
                InputStream inputStream = conn.getInputStream();
                return readStream(inputStream);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the stream into memory in reads of up to 1024 bytes and decodes the bytes with the
     * platform default charset, UTF-8 on Android. If a read fails partway, the partial bytes are
     * dropped and the empty result is returned, because result is assigned only after the loop
     * ends.
     */
    public static String readStream(InputStream inputStream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        String result = "";
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            result = new String(bos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Logs in with a phone and message id, adding firstLogin from cyclone_type, on the same
     * LOGIN_BY_MESSAGE endpoint that loginByMessage uses. An empty phone fails with "401". The
     * stored password is passed to handleLoginResult.
     */
    public static void loginWithMsgId(Context context,String phone, String msgId, int cyclone_type,String code, final ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(phone)) {
            callback.onFailed("401", "帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }
        String deviceToken = getDeviceId(context);
        String deviceModle = !TextUtils.isEmpty(DeviceInfo.getInstance().getModel()) ? DeviceInfo.getInstance().getModel() : EMPTY_KEY;
        StringBuilder builder = new StringBuilder();
        builder.append("phone").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("deviceToken").append("=").append(URLEncoder.encode(deviceToken)).append("&");
        builder.append("device_name").append("=").append(URLEncoder.encode(deviceModle)).append("&");
        builder.append("msgid").append("=").append(URLEncoder.encode(msgId)).append("&");
        // cyclone_type is sent as its decimal text; loginFirstTime, by contrast, always sends
        // firstLogin as "1".
        builder.append("firstLogin").append("=").append(URLEncoder.encode(String.valueOf(cyclone_type)));

        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.LOGIN_BY_MESSAGE + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int logincode, Throwable exception) {
                handleLoginResult(context, response, phone, UserPrefs.getPassword(), callback);
            }
        });
    }

    /**
     * Loads one post's detail by id, with a progress dialog that the response closes, into
     * DynamicDetailBean.
     */
    public static void getDynamicDetail(Context context,int postId, final ResultCallback<DynamicDetailBean> callback) {
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("post_id").append("=").append(postId);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.DYNAMIC_DETAIL + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        DynamicDetailBean dynamicDetailBean = new Gson().fromJson(myJson.toString(), DynamicDetailBean.class);
                        callback.onSuccess(dynamicDetailBean);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Returns the result of AccountList.getContacts directly, with no network call.
     */
    public static List<String> getAppChannels() {
        return AccountList.getContacts();
    }

    /**
     * Loads the square home feed with a progress dialog and maps the reply into SquareHomeData.
     */
    public static void getSquareHome(Context context, final ResultCallback<SquareHomeData> callback) {
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId()));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.SQUARE_HOME + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        SquareHomeData squareHomeData = new Gson().fromJson(myJson.toString(), SquareHomeData.class);
                        callback.onSuccess(squareHomeData);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Sign-out with no cause passed on; see logout(String).
     */
    public static void logout() {
        logout(null);
    }

    /** The same sign-out when the server ended the session: the login screen shows why (cause). */
    public static void logout(String cause) {
        // Local session state is cleared first (prefs, the NimUIKit cache, UserCache and the drop
        // manager), so whatever LogoutHandler opens next finds no stored session.
        UserPrefs.clear();
        NimUIKit.clearCache();
        // 清空缓存
        UserCache.clear();
        DropManager.getInstance().destroy();

        // Without a current activity the handler is skipped, but the cookies and the moments cache
        // below are still cleared.
        Activity current = AppManager.getInstance().currentActivity();
        if(current != null){
            LogoutHandler.getInstance().handle(current, cause);
        }
        // Removes every cookie held by the browser component's CookieManager, then clears the
        // moments cache.
        CookieManager.getInstance().removeAllCookie();
        MomentsApi.INSTANCE.clearCache();
    }

    /**
     * Fetches an upload token and maps the whole decrypted reply into SquareOssTokenEntity. It
     * closes a dialog that only the caller could have opened.
     */
    public static void getOssToken( final ResultCallback<SquareOssTokenEntity> callback) {
        StringBuilder builder = new StringBuilder();
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken()));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.OSS_TOKEN + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    if (isSuccessCode(tag_code)) {
                        SquareOssTokenEntity ossTokenEntity = new Gson().fromJson(myJson.toJSONString(), SquareOssTokenEntity.class);
                        callback.onSuccess(ossTokenEntity);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Loads a page of the game list. A missing app version, user id, username, token or page fails
     * with "-1" and closes any dialog before any request is sent. The stored username fills both
     * accid and cx_username.
     */
    public static void getGameList(String page, final ResultCallback<GameBean> callback) {
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());
        String cxuserid = UserPrefs.getUserId();
        String accid = UserPrefs.getUsername();
        String usertoken = UserPrefs.getUserToken();
        // A null callback is tolerated only on this early-return path; the response handler calls
        // it without a check.
        if (TextUtils.isEmpty(version) ||
                TextUtils.isEmpty(cxuserid) ||
                TextUtils.isEmpty(accid) ||
                TextUtils.isEmpty(usertoken) ||
                TextUtils.isEmpty(page)
        ) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "");
            }
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(EMPTY_KEY).append("=").append(URLEncoder.encode(cxuserid)).append("&");
        builder.append("accid").append("=").append(URLEncoder.encode(accid)).append("&");
        builder.append("page").append("=").append(URLEncoder.encode(page)).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(version)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(accid)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(usertoken));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.GAME_LIST + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        Gson gson = new Gson();
                        String jsonText = "" + myJson;

                        GameBean userBean = gson.fromJson(myJson.toString(), GameBean.class);
                        callback.onSuccess(userBean);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Verifies an account with phone, msgId and code, authenticating with the account and token
     * that the caller gives. An empty phone fails with "401". The response closes any dialog.
     */
    public static void verifyAccount(String phone, String msgId, String code, String account, String token, final ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(phone)) {
            callback.onFailed("401", "帐号不能为空");
            DialogMaker.dismissProgressDialog();
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("phone").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("msgid").append("=").append(URLEncoder.encode(msgId)).append("&");
        builder.append(EMPTY_KEY).append("=").append(URLEncoder.encode(code)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(account)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(token));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.VERIFY_ACCOUNT + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {

                    // Read without decryptResponse, and only "0" succeeds here.
                    JSONObject info = JSON.parseObject(response);
                    String resultCode = info.getString(CODE_KEY);
                    String msg = info.getString(MSG_KEY);
                    if (TextUtils.equals("0", resultCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(resultCode, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports a post by id with a progress dialog that the response closes; success carries
     * nothing.
     */
    public static void reportDynamic(Context context,int postId, final ResultCallback<Void> callback) {
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("post_id").append("=").append(postId);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.REPORT_DYNAMIC + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Downloads url into fileName under filePath with OkHttp, on a new client per call with
     * 10-second connect, read and write timeouts. Both callbacks run on OkHttp's background
     * threads, not the main thread, so UI work in the ResultCallback has to be posted back to the
     * main thread.
     */
    public static void downloadFile(Context context, String url, String filePath, String fileName, final ResultCallback<File> callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // SocketTimeoutException gets a "server response timed out" message and the Apache
                // ConnectTimeoutException a "server request timed out" one. Anything else passes
                // the exception's own message, which may be null.
                if (e instanceof SocketTimeoutException) {//判断超时异常
                    callback.onFailed("-1", "服务器响应超时");
                } else if (e instanceof ConnectTimeoutException) {//判断连接超时异常
                    callback.onFailed("-1", "服务器请求超时");
                } else {
                    callback.onFailed("-1", e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try {
                    // The body is streamed into the file through an Okio sink. That sink truncates
                    // any existing file of the same name. The file object is what onSuccess
                    // receives.
                    File file = new File(filePath, fileName);
                    sink = Okio.buffer(Okio.sink(file));
                    sink.writeAll(response.body().source());
                    //关闭输入输出流
                    sink.close();

                    callback.onSuccess(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                } finally {
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });

    }

    /**
     * Sends a phone, message and business type to SEND_SMS_MESSAGE with a progress dialog. On
     * success the reply's accid and token are stored and the msgid is returned. A missing bean or
     * resultData fails with "-1". A refusal goes to onFailed and is also shown as a toast with the
     * server message.
     */
    public static void sendSmsMessage(Context context, String phone, String message, int type, final ResultCallback<String> callback) {
        DialogMaker.showProgressDialog(context, EMPTY_KEY, true);
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());
        StringBuilder builder = new StringBuilder();
        builder.append("phone").append("=").append(URLEncoder.encode(phone)).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(version)).append("&");
        builder.append("message").append("=").append(URLEncoder.encode(message)).append("&");
        builder.append("busitype").append("=").append(URLEncoder.encode(type + EMPTY_KEY));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.SEND_SMS_MESSAGE + "?" + encrypt;

        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {

                    String responseBody = decryptResponse(response);
                    JSONObject info = JSON.parseObject(responseBody);
                    String resultCode = info.getString(CODE_KEY);
                    String msg = info.getString(MSG_KEY);
                    if (isSuccessCode(resultCode)) {
                        CommonRezultBean rezultBean = new Gson().fromJson(info.toString(), CommonRezultBean.class);
                        // Both checks come before any write, so a reply without resultData stores
                        // nothing.
                        if (rezultBean == null) {
                            callback.onFailed("-1", "");
                            return;
                        }
                        if (rezultBean.getResultData() == null) {
                            callback.onFailed("-1", "");
                            return;
                        }
                        // The writes happen before onSuccess, so the listener already sees the new
                        // accid and token.
                        UserPrefs.setAccid(rezultBean.getResultData().getAccid());
                        UserPrefs.setToken(rezultBean.getResultData().getToken());
                        callback.onSuccess(rezultBean.getResultData().getMsgid());
                    } else {
                        callback.onFailed(resultCode, msg);
                        ToastUtils.show(msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a chat message through the server for a session type and target, with an optional
     * option, forced-push list and push content. The signed string is given to NimHttpClient
     * separately rather than in the URL. Success passes null even though the callback is typed
     * String.
     */
    public static void sendChatMessage(int sessionType, String to, String msg, String option, String forcePushList,
                                       String forcePushContent, String localMsgId, boolean forcePushAll, final ResultCallback<String> callback) {
        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("").append("=").append(sessionType).append("&");
        builder.append("").append("=").append(URLEncoder.encode(to)).append("&");
        builder.append("localMsgId").append("=").append(URLEncoder.encode(localMsgId)).append("&");
        builder.append("msg").append("=").append(URLEncoder.encode(msg));
        // Each optional part adds its own "&" only when non-empty, so absent values leave no empty
        // pairs in the signed string.
        if(!TextUtils.isEmpty(option)) {
            builder.append("&");
            builder.append("option").append("=").append(URLEncoder.encode(option));
        }
        if(!TextUtils.isEmpty(forcePushList)) {
            builder.append("&");
            builder.append("forcepushlist").append("=").append(URLEncoder.encode(forcePushList));
        }
        if(!TextUtils.isEmpty(forcePushContent)) {
            builder.append("&");
            builder.append("forcepushcontent").append("=").append(URLEncoder.encode(forcePushContent));
        }
        // forcepushall always closes the string; StringBuilder appends the boolean as "true" or
        // "false".
        builder.append("&");
        builder.append("forcepushall").append("=").append(forcePushAll);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.SEND_CHAT_MESSAGE;
        NimHttpClient.getInstance().execute(request,
                encrypt,
                new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        // The reply's content is only logged, not returned; callers get null.
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Changes the user's nickname, with a progress dialog that the response closes.
     */
    public static void updateNickname(Context context, String name, final ResultCallback<Void> callback) {
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(URLEncoder.encode(UserPrefs.getUsername()))).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("nickname").append("=").append(URLEncoder.encode(name));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.UPDATE_NICKNAME + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * UI wrapper around searchFriend. It shows a dialog when a context is given. On the result it
     * closes the dialog and, unless the Activity is finishing or destroyed, shows errorView only
     * for EMPTY, opens UserDataActivity for FOUND, and toasts the message for ERROR. The returned
     * session is not kept, so this search cannot be cancelled.
     */
    public static void startFriendSearch(Context context, String loginAccount, String friendAccid, String usertoken, View errorView) {
        if (context != null) {
            DialogMaker.showProgressDialog(context, EMPTY_KEY, true);
        }
        // The lambda is the SearchCallback; with an early failure in searchFriend it runs before
        // searchFriend returns, while the dialog is already showing.
        searchFriend(context, loginAccount, friendAccid, usertoken, (status, accid, message) -> {
            DialogMaker.dismissProgressDialog();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Returning here skips every view and navigation step, so a result that arrives
                // after the screen has gone touches nothing but the dialog.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
            }
            // The error view is hidden for every status other than EMPTY, so a new search clears
            // an earlier empty-state message.
            if (errorView != null) {
                errorView.setVisibility(status == FriendSearchState.Status.EMPTY ? View.VISIBLE : View.GONE);
            }
            // Statuses other than FOUND and ERROR cause no action here beyond the error view.
            if (status == FriendSearchState.Status.FOUND) {
                UserDataActivity.startAction(context, accid, EMPTY_KEY);
            } else if (status == FriendSearchState.Status.ERROR) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Reads the push-detail setting from the JSON-envelope API, sending a "{}" body with the
     * imtoken headers. A transport exception, a status other than 200 or a null body fails with
     * the HTTP status as text. A data.code other than 0 fails with "-1".
     */
    public static void getPushDetail(final ResultCallback<Boolean> callback) {
        NimHttpClient.getInstance().execute(API_BASE_URL + "/user/get/push/detail", buildHeaders(), "{}", true, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                if (exception != null || code != 200 || response == null) {
                    if (callback != null) {
                        callback.onFailed(String.valueOf(code), "");
                    }
                    return;
                }
                // hasDataSuccess parses the reply once, and the block below parses it a second
                // time to read result.
                if (!hasDataSuccess(response)) {
                    if (callback != null) {
                        callback.onFailed("-1", "");
                    }
                    return;
                }
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    JSONObject data = jsonObject.getJSONObject(DATA_KEY);
                    Integer result = data != null ? data.getInteger("result") : null;
                    if (callback != null) {
                        // True unless data.result is exactly 0, and a missing result also counts
                        // as true. Example: {"data":{"code":0,"result":0}} gives false, while
                        // {"data":{"code":0}} gives true.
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

    /**
     * Looks up a friend by accid for loginAccount and reports one status through the returned
     * SearchSession. The early checks dispatch ERROR before returning, so in those cases the
     * callback runs synchronously, before the caller holds the session and could cancel it.
     * Otherwise the signed request is sent and the session dispatches from the response.
     */
    public static SearchSession searchFriend(Context context, String loginAccount, String friendAccid, String usertoken, SearchCallback callback) {
        SearchSession session = new SearchSession(callback);
        // A null context or an empty account or token fails here without any request; the network
        // and version checks follow in the same way.
        if (context == null || TextUtils.isEmpty(loginAccount) || TextUtils.isEmpty(usertoken)) {
            session.dispatch(FriendSearchState.Status.ERROR, null, EMPTY_KEY);
            return session;
        }
        if (!NetworkUtil.isNetAvailable(context)) {
            session.dispatch(FriendSearchState.Status.ERROR, null, EMPTY_KEY);
            return session;
        }
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(friendAccid) || TextUtils.isEmpty(version)) {
            session.dispatch(FriendSearchState.Status.ERROR, null, EMPTY_KEY);
            return session;
        }

        try {
            // The pairs are built in one expression: friendAccid goes out as phone, and
            // loginAccount as both accid and cx_username.
            String signSource = "accid" + "=" + URLEncoder.encode(loginAccount)
                    + "&" + "phone" + "=" + URLEncoder.encode(friendAccid)
                    + "&" + "current_version" + "=" + URLEncoder.encode(version)
                    + "&" + "cx_username" + "=" + URLEncoder.encode(loginAccount)
                    + "&" + "cx_usertoken" + "=" + URLEncoder.encode(usertoken);
            String encrypt = RequestSigner.sign(signSource);
            // An empty signed string is turned into an exception that the outer catch converts
            // into ERROR, so nothing is sent.
            if (TextUtils.isEmpty(encrypt)) {
                throw new IllegalStateException("Empty encrypted search request");
            }
            String request = ApiUrls.SEARCH_FRIEND + "?" + encrypt;
            NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {
                @Override
                public void onResponse(String response, int code, Throwable exception) {
                    // Any transport exception or status outside 200 to 299 ends as ERROR before
                    // the body is read, so resolveStatus only ever sees 2xx codes.
                    if (exception != null || code < 200 || code >= 300) {
                        session.dispatch(FriendSearchState.Status.ERROR, null, EMPTY_KEY);
                        return;
                    }
                    try {
                        String responseBody = decryptResponse(response);
                        JSONObject info = JSON.parseObject(responseBody);
                        if (info == null) {
                            throw new IllegalStateException("Empty search response");
                        }
                        JSONObject resultData = info.getJSONObject("resultData");
                        String accid = resultData == null ? null : resultData.getString("accid");
                        // FriendSearchState.resolveStatus picks the status from the HTTP code, the
                        // server code and the accid; accid is null when resultData is missing.
                        FriendSearchState.Status status = FriendSearchState.resolveStatus(code, false, info.getString(CODE_KEY), accid);
                        String message = info.getString(MSG_KEY);
                        // The server message is kept only for non-success codes that carry one, so
                        // the message passed on for a success is EMPTY_KEY.
                        if (TextUtils.isEmpty(message) || isSuccessCode(info.getString(CODE_KEY))) {
                            message = EMPTY_KEY;
                        }
                        session.dispatch(status, accid, message);
                    } catch (Exception e) {
                        session.dispatch(FriendSearchState.Status.ERROR, null, EMPTY_KEY);
                    }
                }
            });
        } catch (Exception e) {
            // Also reached when URLEncoder, RequestSigner or NimHttpClient throw while the request
            // is being built or sent.
            session.dispatch(FriendSearchState.Status.ERROR, null, EMPTY_KEY);
        }
        return session;
    }
    /**
     * Loads one page of hot topics into the same HotTopicData type that getHotTopics uses, with a
     * progress dialog that the response closes.
     */
    public static void getHotTopicsByPage(Context context, int page, final ResultCallback<HotTopicData> callback) {
        DialogMaker.showProgressDialog(context, EMPTY_KEY, true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("page").append("=").append(page);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.HOT_TOPICS_PAGE + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {

                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        HotTopicData hotTopicData = new Gson().fromJson(myJson.toString(), HotTopicData.class);
                        callback.onSuccess(hotTopicData);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Fetches the user profile and passes the whole decoded reply to onSuccess as JSON text;
     * parsing it is left to the caller.
     */
    public static void getUserProfile(final ResultCallback<String> callback) {

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId()));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.USER_PROFILE;
        NimHttpClient.getInstance().execute(request,
                encrypt,
                new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {

                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String logMessage = "onResponse: " + myJson.toString();

                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);
                    if (isSuccessCode(tag_code)) {
                        // The text passed on is fastjson's re-serialization of the decoded reply,
                        // so it still contains code and msg.
                        callback.onSuccess(myJson.toString());
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Sends prtopen for targetAccid to PRIVATE_OPEN with the stored identity. The signed string
     * goes separately rather than in the URL, and no dialog is involved.
     */
    public static void setPrivateOpen(String targetAccid, String prtopen, final ResultCallback<Void> callback) {

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("").append("=").append(URLEncoder.encode(targetAccid)).append("&");
        builder.append("prtopen").append("=").append(URLEncoder.encode(prtopen));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.PRIVATE_OPEN;
        NimHttpClient.getInstance().execute(request,
                encrypt,
                new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {

                try {

                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String logMessage = "onResponse: " + myJson.toString();

                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);
                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {

                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Fetches a session token with a progress dialog and returns the whole decoded reply as JSON
     * text rather than a single field.
     */
    public static void getSessionToken(Context context, final ResultCallback<String> callback) {
        DialogMaker.showProgressDialog(context, EMPTY_KEY, true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId()));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.SESSION_TOKEN;
        NimHttpClient.getInstance().execute(request, encrypt, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);
                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(myJson.toString());
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Older contact match. With no network it shows a toast and closes any dialog but never calls
     * back, unlike the "-2" of getContactsV2. The phones are written with List.toString and sent
     * in the query.
     */
    public static void getContacts(Context context, String my_accid, String cxuserid, List<String> phones, String usertoken, final ResultCallback<ContactMobileBean> callback) {
        if (!NetworkUtil.isNetAvailable(context)) {
            ToastUtils.show("网络连接失败，请检查你的网络设置");
            DialogMaker.dismissProgressDialog();
            return;
        }
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());
        StringBuilder builder = new StringBuilder();
        builder.append("accid").append("=").append(URLEncoder.encode(my_accid)).append("&");
        builder.append(EMPTY_KEY).append("=").append(URLEncoder.encode(cxuserid)).append("&");
        // List.toString joins the entries without quotes: a list holding "a" and "b" becomes [a,
        // b] before encoding.
        builder.append("phones").append("=").append(URLEncoder.encode(phones.toString())).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(version)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(my_accid)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(usertoken));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.CONTACTS+"?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {

                    String responseBody = decryptResponse(response);
                    JSONObject info = JSON.parseObject(responseBody);
                    String resultCode = info.getString(CODE_KEY);
                    String msg = info.getString(MSG_KEY);
                    if (isSuccessCode(resultCode)) {
                        ContactMobileBean bean = new Gson().fromJson(info.toString(), ContactMobileBean.class);
                        callback.onSuccess(bean);
                    } else {
                        callback.onFailed(resultCode, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a setting of a given type between accid and my_accid, authenticating with the caller's
     * token; my_accid also fills cx_username. No dialog is involved, and a parse failure reports
     * an empty code.
     */
    public static void setUserSetting(String accid, String my_accid, String type, String usertoken, final ResultCallback<Void> callback) {
        Logger.debug("");
        String version = AccountApi.getAppVersion(BaseApplication.getAppContext());
        StringBuilder builder = new StringBuilder();
        builder.append(EMPTY_KEY).append("=").append(URLEncoder.encode(accid)).append("&");
        builder.append("accid").append("=").append(URLEncoder.encode(my_accid)).append("&");
        builder.append(EMPTY_KEY).append("=").append(URLEncoder.encode(type)).append("&");
        builder.append("current_version").append("=").append(URLEncoder.encode(version)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(my_accid)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(usertoken));

        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.USER_SETTING+"?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports an event type and value with the stored identity. There are no empty-checks, so a
     * null stored value throws from URLEncoder.encode before anything is sent. The response closes
     * a dialog this method never opens.
     */
    public static void reportEvent(String type, String variate, final ResultCallback<Void> callback) {

        String cxuserid = UserPrefs.getUserId();
        String username = UserPrefs.getUsername();
        String usertoken = UserPrefs.getUserToken();

        StringBuilder builder = new StringBuilder();
        builder.append(EMPTY_KEY).append("=").append(URLEncoder.encode(cxuserid)).append("&");
        builder.append("type").append("=").append(URLEncoder.encode(type)).append("&");
        builder.append("variate").append("=").append(URLEncoder.encode(variate)).append("&");
        builder.append("cx_username").append("=").append(URLEncoder.encode(username)).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(usertoken));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.REPORT_EVENT + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads a report with images as multipart form data: the files go under "img" as image/jpeg,
     * alongside cxuserid, reasons, content, the package id and a sign field. An empty stored user
     * id fails with "-1" and closes any dialog. The reply is read as plain JSON.
     */
    public static void submitReport(String reason, String content, List<String> filePath, final ResultCallback<Void> callback) {
        String cxuserid = UserPrefs.getUserId();
        if (TextUtils.isEmpty(cxuserid)
                ) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "");
            }
            return;
        }

        // MultipartFromRequestBody carries both the file list and the text fields;
        // NimHttpClient.uploadFiles sends them together.
        MultipartFromRequestBody mBody=new MultipartFromRequestBody();
        mBody.setmFilesKeyName("img");
        mBody.setmFilesType("image/jpeg");
        mBody.setmFileUrls(filePath);
        Map<String,String> mParams=new HashMap<>();
        mParams.put("cxuserid", cxuserid);
        mParams.put("reasons", reason);
        mParams.put("content", content);
        mParams.put("packagename", DeviceInfo.getInstance().getPackageId());
        // The sign is the upper-case MD5 hex of the cxuserid, reasons and content pairs joined
        // like a query string with the raw, unencoded values. packagename is not part of it.
        mParams.put(SIGN_KEY,  Md5Util.md5Hex("cxuserid" + "=" + cxuserid + "&" + "reasons" + "=" + reason + "&" + "content" + "=" + content  + EMPTY_KEY).toUpperCase());
        mBody.setmBodyMaps(mParams);
        NimHttpClient.getInstance().uploadFiles(ApiUrls.SUBMIT_REPORT, mBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    // Multipart replies are parsed directly, without decryptResponse.
                    JSONObject myJson = JSON.parseObject(response);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:" + myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads a complaint against accid with images. A missing user id, username, phone or accid
     * fails with "-1". The sign covers cxuserid, type and content, as in submitReport.
     */
    public static void submitComplaint(boolean isRelationId, String type, String content, String accid, List<String> filePath, final ResultCallback<Void> callback) {
        String cxuserid = UserPrefs.getUserId();
        String login_account = UserPrefs.getUsername();
        String phone = UserPrefs.getPhone();
        if (TextUtils.isEmpty(cxuserid) ||
                TextUtils.isEmpty(login_account) ||
                TextUtils.isEmpty(phone) ||
                TextUtils.isEmpty(accid)
                ) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "");
            }
            return;
        }

        MultipartFromRequestBody mBody=new MultipartFromRequestBody();
        mBody.setmFilesKeyName("img");
        mBody.setmFilesType("image/jpeg");
        mBody.setmFileUrls(filePath);
        Map<String,String> mParams=new HashMap<>();
        mParams.put("cxuserid", cxuserid);
        mParams.put("type", type);
        mParams.put("content", content);
        // With isRelationId the stored username goes out as my_accid, otherwise as accid.
        mParams.put(isRelationId ? "my_accid" : "accid", login_account);
        mParams.put("phone", phone);
        mParams.put(isRelationId ? "user_accid" : EMPTY_KEY, accid);
        mParams.put("packagename", DeviceInfo.getInstance().getPackageId());
        mParams.put(SIGN_KEY,  Md5Util.md5Hex("cxuserid" + "=" + cxuserid + "&" + "type" + "=" + type + "&" + "content" + "=" + content  + EMPTY_KEY).toUpperCase());
        mBody.setmBodyMaps(mParams);
        // isRelationId picks COMPLAINT_RELATION over COMPLAINT, together with the field names
        // chosen above.
        NimHttpClient.getInstance().uploadFiles(isRelationId ? ApiUrls.COMPLAINT_RELATION : ApiUrls.COMPLAINT, mBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(response);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:" + myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads a video with phone, friendNum and money as multipart form data, the file under
     * "file" as video/mpeg4. Any empty field, or a null or empty file list, fails with "-1" before
     * the upload. Unlike the report uploads, no sign field is sent. The reply is read as plain
     * JSON.
     */
    public static void uploadVideo(String phone,String friendNum,String money,List<String> filePath, final ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(phone) ||
                TextUtils.isEmpty(friendNum) ||
                TextUtils.isEmpty(money) ||
                filePath== null || filePath.isEmpty()
                ) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "");
            }
            return;
        }

        MultipartFromRequestBody mBody=new MultipartFromRequestBody();
        mBody.setmFilesKeyName("file");
        mBody.setmFilesType("video/mpeg4");
        mBody.setmFileUrls(filePath);
        Map<String,String> mParams=new HashMap<>();

        mParams.put("login_account", phone);
        mParams.put("friendNum", friendNum);
        mParams.put("money", money);
        mParams.put("version", AccountApi.getAppVersion(AppApplication.getInstance()));
        mBody.setmBodyMaps(mParams);
        NimHttpClient.getInstance().uploadFiles(ApiUrls.UPLOAD_VIDEO, mBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(response);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:" + myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Counts as logged in only when both a stored phone and a stored user token are non-empty;
     * either one alone is not enough.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserPrefs.getPhone()) && !TextUtils.isEmpty(UserPrefs.getUserToken());
    }

    /**
     * Registers profile details (nickname, a numeric gender and an age group) for the logged-in
     * user and maps the reply into RegisterUserInfoResponse, with a progress dialog.
     */
    public static void registerUserInfo(Context context, String nickname, int gender, String ageGroup, final ResultCallback<RegisterUserInfoResponse> callback) {

        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("nickname").append("=").append(URLEncoder.encode(nickname)).append("&");
        // gender is an int written as decimal text, so it needs no encoding; ageGroup is encoded.
        builder.append("gender").append("=").append(gender).append("&");
        builder.append("age_group").append("=").append(URLEncoder.encode(ageGroup));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = ApiUrls.REGISTER_USER_INFO+"?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {

                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        RegisterUserInfoResponse userInfoResponse = new Gson().fromJson(myJson.toString(), RegisterUserInfoResponse.class);
                        callback.onSuccess(userInfoResponse);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Writes the push-detail setting through the JSON-envelope API. Any exception, a status other
     * than 200, or a reply without data.code 0 is logged and fails.
     */
    public static void setPushDetail(boolean showDetail, final ResultCallback<Void> callback) {
        JSONObject data = new JSONObject();
        // The flag is sent as a number nested under data: showDetail true gives
        // {"data":{"showDetail":1}}.
        data.put("showDetail", showDetail ? 1 : 0);
        JSONObject body = new JSONObject();
        body.put(DATA_KEY, data);
        NimHttpClient.getInstance().execute(API_BASE_URL + "/user/set/push/detail", buildHeaders(), body.toJSONString(), true, new NimHttpClient.NimHttpCallback() {
        @Override
        public void onResponse(String response, int code, Throwable exception) {
            // onFailed receives the HTTP status. A 200 reply whose data.code is not 0 therefore
            // fails with code "200", which isSuccessCode would read as success, so callers should
            // not test this code with isSuccessCode.
            if (exception != null || code != 200 || !isResponseOk(response)) {
                Logger.error("setPushDetail failed, code=" + code + "" + exception + " resp=" + response);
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

    /**
     * Toggles one notification switch with a progress dialog. Type 1 sends only like_notify, and
     * any other type sends only comment_notify, so the other value is ignored. Example: type 2
     * with comment_notify 0 sends comment_notify=0 and no like_notify.
     */
    public static void setNotifySwitch(Context context, int like_notify, int comment_notify, int type, final ResultCallback<Void> callback) {

        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(URLEncoder.encode(UserPrefs.getUsername()))).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId()));
        if(type==1) {
            builder.append("&").append("like_notify").append("=").append(like_notify);
        }else{
            builder.append("&").append("comment_notify").append("=").append(comment_notify);
        }
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.NOTIFY_SWITCH + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }


    /**
     * Publishes a post with topics and an optional message, location, images and coordinates. The
     * signed string is passed separately. A progress dialog is closed in the response.
     */
    public static void publishDynamic(Context context, String message, String topics, float lng, float lat, String images,String location,final ResultCallback<Void> callback) {
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(UserPrefs.getUsername()).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("topics").append("=").append(URLEncoder.encode(topics));
        // message and images are added only when non-empty, each after its own "&", because topics
        // ends the base string without one.
        if (!TextUtils.isEmpty(message)) {
            builder.append("&").append("message").append("=").append(URLEncoder.encode(message));
        }
        if (!TextUtils.isEmpty(location)&&!location.contains("")) {
            builder.append("&").append("location").append("=").append(URLEncoder.encode(location));
        }
        if (!TextUtils.isEmpty(images)) {
            builder.append("&").append("images").append("=").append(URLEncoder.encode(images));
        }
        // A coordinate is sent only when it is above zero, so 0 and negative values are left out.
        if (lng > 0) {
            builder.append("&").append("lng").append("=").append(lng);
        }
        if (lat > 0) {
            builder.append("&").append("lat").append("=").append(lat);
        }
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No query is added to the URL; the signed string travels as the second argument.
        String request =ApiUrls.PUBLISH_DYNAMIC;
        NimHttpClient.getInstance().execute(request, encrypt, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();

                try {
                    String responseBody = decryptResponse(response);

                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Loads a page of square posts filtered by postType, with optional coordinates and topic id.
     * The dialog is closed inside the try before decoding.
     */
    public static void getSquareDynamics(Context context, String postType, int page, float lng, float lat, int topicId, final ResultCallback<SquareDynamicData> callback) {
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("filter").append("=").append(URLEncoder.encode(postType)).append("&");
        builder.append("page").append("=").append(page);
        if(lng>0){
            builder.append("&").append("lng").append("=").append(lng);
        }
        if(lng>0){
            builder.append("&").append("lat").append("=").append(lat);
        }
        // A topicId of 0 or less means no topic filter is sent.
        if(topicId>0)
        {
            builder.append("&").append("topic_id").append("=").append(topicId);
        }
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.SQUARE_DYNAMICS + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    DialogMaker.dismissProgressDialog();
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        SquareDynamicData squareDynamicData = new Gson().fromJson(myJson.toString(), SquareDynamicData.class);
                        callback.onSuccess(squareDynamicData);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Loads a post together with a page of comments ordered by orderby, with a progress dialog.
     */
    public static void getMomentDetail(Context context, int id, int comment_id, String orderby, int page, final ResultCallback<DetailMomentBean> callback) {
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("post_id").append("=").append(id).append("&");
        builder.append("orderby").append("=").append(URLEncoder.encode(orderby)).append("&");
        builder.append("page").append("=").append(page);
        // comment_id is added only when above zero, so 0 requests the page without a focused
        // comment.
        if(comment_id>0)
        {
            builder.append("&").append("comment_id").append("=").append(comment_id);
        }
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.MOMENT_DETAIL + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        DetailMomentBean userInfoResponse = new Gson().fromJson(myJson.toString(), DetailMomentBean.class);
                        callback.onSuccess(userInfoResponse);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Posts a comment on post id and returns resultData.comment_id; the signed string is sent
     * separately.
     */
    public static void publishComment(Context context, String message, int id, int reply_id, final ResultCallback<Integer> callback) {

        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("message").append("=").append(URLEncoder.encode(message)).append("&");
        builder.append("post_id").append("=").append(id);
        // With reply_id above zero the comment is sent as a reply; 0 or less leaves reply_id out.
        if(reply_id>0)
        {
            builder.append("&").append("reply_id").append("=").append(reply_id);
        }
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.PUBLISH_COMMENT;
        NimHttpClient.getInstance().execute(request, encrypt, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        PubLishCommentBean comment_id = new Gson().fromJson(myJson.toString(), PubLishCommentBean.class);
                        // A missing resultData throws here and ends in "-1" after the dialog has
                        // closed.
                        callback.onSuccess(comment_id.getResultData().getComment_id());
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Deletes a comment by id with a progress dialog that the response closes.
     */
    public static void deleteComment(Context context, int comment_id, final ResultCallback<Void> callback) {
        DialogMaker.showProgressDialog(context, "", true);

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("comment_id").append("=").append(comment_id);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.DELETE_COMMENT + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Reports content with a progress dialog: report_type, postId as related_id and a reason, with
     * content and images added only when non-empty.
     */
    public static void reportContent(Context context, int report_type, int postId, String reason, String content,String images, final ResultCallback<Void> callback) {
        DialogMaker.showProgressDialog(context, "", true);
        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("report_type").append("=").append(report_type).append("&");
        // postId goes out as related_id, so the same call can carry the id of whatever the report
        // type refers to.
        builder.append("related_id").append("=").append(postId).append("&");
        builder.append("reason").append("=").append(URLEncoder.encode(reason));
        if(!TextUtils.isEmpty(content))
        {
            builder.append("&").append("content").append("=").append(URLEncoder.encode(content));
        }
        if(!TextUtils.isEmpty(images))
        {
            builder.append("&").append("images").append("=").append(URLEncoder.encode(images));
        }
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.REPORT_CONTENT + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Same download as downloadFile, but it shows a progress dialog first and closes it on each
     * outcome.
     */
    public static void downloadQuietly(Context context, String url, String filePath, String fileName, final ResultCallback<File> callback) {
        DialogMaker.showProgressDialog(context, "", false);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Closed before the failure is reported, on every failure branch.
                DialogMaker.dismissProgressDialog();
                if (e instanceof SocketTimeoutException) {//判断超时异常
                    callback.onFailed("-1", "服务器响应超时");
                } else if (e instanceof ConnectTimeoutException) {//判断连接超时异常
                    callback.onFailed("-1", "服务器请求超时");
                } else {
                    callback.onFailed("-1", e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try {
                    File file = new File(filePath, fileName);
                    sink = Okio.buffer(Okio.sink(file));
                    sink.writeAll(response.body().source());
                    //关闭输入输出流
                    sink.close();

                    // The dialog closes after the file is fully written and the sink closed, and
                    // before onSuccess runs.
                    DialogMaker.dismissProgressDialog();
                    callback.onSuccess(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                    DialogMaker.dismissProgressDialog();
                } finally {
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });

    }

    /**
     * Asks AD_CHANNEL for the user's openid on a fixed channel and returns resultData.user.openid.
     * A missing level throws and ends in "-1" without printing the exception.
     */
    public static void getAdOpenid(final ResultCallback<String> callback) {

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("channel").append("=").append(URLEncoder.encode("hetai"));
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.AD_CHANNEL + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        ADChannelId adChannelId = new Gson().fromJson(myJson.toString(), ADChannelId.class);
                        callback.onSuccess(adChannelId.getResultData().getUser().getOpenid());
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Fetches a public key for a chat session and an optional recipient accid, returning
     * resultData.public_key. to_accid is sent only when accid is non-empty.
     */
    public static void getChatPublicKey(final int sessionType, String session_id, String accid, final ResultCallback<String> callback) {

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("").append("=").append(sessionType).append("&");
        builder.append("session_id").append("=").append(URLEncoder.encode(session_id));
        if (!TextUtils.isEmpty(accid)) {
            builder.append("&").append("to_accid").append("=").append(URLEncoder.encode(accid));
        }
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.CHAT_PUBLIC_KEY + "?" + encrypt;
        NimHttpClient.getInstance().execute(request, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {

                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        ChatPublicKeyEntity chatPublicKeyEntity = new Gson().fromJson(myJson.toString(), ChatPublicKeyEntity.class);
                        // Two nested getters without checks; a reply lacking resultData ends in
                        // "-1".
                        callback.onSuccess(chatPublicKeyEntity.getResultData().getPublic_key());
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Same request shape as sendChatMessage, sent to SEND_MESSAGE instead; success likewise passes
     * null.
     */
    public static void sendMessage(int sessionType, String to, String msg, String option,  String forcePushList,
                                   String forcePushContent, String localMsgId, boolean forcePushAll,
                                   final ResultCallback<String> callback) {

        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("").append("=").append(sessionType).append("&");
        builder.append("").append("=").append(URLEncoder.encode(to)).append("&");
        builder.append("localMsgId").append("=").append(URLEncoder.encode(localMsgId)).append("&");
        builder.append("msg").append("=").append(URLEncoder.encode(msg));
        if(!TextUtils.isEmpty(option)) {
            builder.append("&");
            builder.append("option").append("=").append(URLEncoder.encode(option));
        }
        if(!TextUtils.isEmpty(forcePushList)) {
            builder.append("&");
            builder.append("forcepushlist").append("=").append(URLEncoder.encode(forcePushList));
        }
        if(!TextUtils.isEmpty(forcePushContent)) {
            builder.append("&");
            builder.append("forcepushcontent").append("=").append(URLEncoder.encode(forcePushContent));
        }
        builder.append("&");
        builder.append("forcepushall").append("=").append(forcePushAll);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.SEND_MESSAGE;
        // The signed string goes as a separate argument, as in sendChatMessage.
        NimHttpClient.getInstance().execute(request, encrypt, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {

                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    Logger.debug("myJson:"+myJson.toString());

                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Logs a named event with the stored identity, sending the signed string separately. It
     * returns the whole reply as JSON text and closes any open dialog.
     */
    public static void logEvent(Context context, String event_name, final ResultCallback<String> callback) {
        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("event_name").append("=").append(URLEncoder.encode(event_name));
        String requestLog = "eventLog2: " + builder.toString();
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String encryptedLog = "eventLog2: " + encrypt;
        String request = ApiUrls.EVENT_LOG;
        NimHttpClient.getInstance().execute(request, encrypt, new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {


                DialogMaker.dismissProgressDialog();
                try {
                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);

                    if (isSuccessCode(tag_code)) {
                        // The whole decoded reply is passed on as text, not a single field.
                        callback.onSuccess(myJson.toString());
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "");
                }
            }
        });
    }

    /**
     * Sends the device id with the stored identity to DEVICE_INFO and returns the whole decoded
     * reply as JSON text. An empty device id is sent as an empty value.
     */
    public static void getDeviceInfo(Context context, final ResultCallback<String> callback) {
        String deviceToken = getDeviceId(context);
        StringBuilder builder = new StringBuilder();
        builder.append("cx_username").append("=").append(URLEncoder.encode(UserPrefs.getUsername())).append("&");
        builder.append("cx_usertoken").append("=").append(URLEncoder.encode(UserPrefs.getUserToken())).append("&");
        builder.append("cxuserid").append("=").append(URLEncoder.encode(UserPrefs.getUserId())).append("&");
        builder.append("deviceToken").append("=").append(!TextUtils.isEmpty(deviceToken) ? URLEncoder.encode(deviceToken) : EMPTY_KEY);
        String encrypt = null;
        try {
            encrypt = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request =ApiUrls.DEVICE_INFO;
        NimHttpClient.getInstance().execute(request,
                encrypt,
                new NimHttpClient.NimHttpCallback() {

            @Override
            public void onResponse(String response, int code, Throwable exception) {

                try {

                    String responseBody = decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(responseBody);
                    String logMessage = "onResponse: " + myJson.toString();

                    String tag_code = myJson.getString(CODE_KEY);
                    String msg = myJson.getString(MSG_KEY);
                    if (isSuccessCode(tag_code)) {
                        callback.onSuccess(myJson.toString());
                    } else {
                        callback.onFailed(tag_code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "");
                }
            }
        });
    }


    // Calls of the login, registration and password screens that ApiUtils already makes; each
    // hands its arguments over and passes the reply back through this class's callback.

    private static <T> ApiUtils.ResultCallback<T> forward(final ResultCallback<T> callback) {
        // With a null callback, both outcomes from ApiUtils are dropped without an error.
        return new ApiUtils.ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                if (callback != null) {
                    callback.onSuccess(t);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        };
    }

    /** Image captcha for the phone (msg/getCaptcha). */
    public static void getCaptcha(Context context, String phone, ResultCallback<CaptchaResponse> callback) {
        // requestCaptcha above builds and sends its request itself; this one leaves that to
        // ApiUtils.getCaptcha.
        ApiUtils.getCaptcha(context, phone, forward(callback));
    }

    /** onSuccess gets "9081" for a registered phone and "0" for a new one. */
    public static void checkPhoneRegistered(String phone, ResultCallback<String> callback) {
        ApiUtils.checkPhoneRegistered(phone, forward(callback));
    }

    /** SMS code of a business type, without a dialog. */
    public static void sendSmsCode(String phone, int busiType, String captcha, ResultCallback<Void> callback) {
        // This overload has no Context and opens no dialog, unlike sendSmsCode(Context, ...)
        // above, and it takes busiType as an int.
        ApiUtils.requestVerifyCode(phone, busiType, captcha, forward(callback));
    }

    /**
     * Makes the same ApiUtils.requestVerifyCode call as the sendSmsCode overload just above.
     */
    public static void requestSmsCode(String phone, int busiType, String captcha, ResultCallback<Void> callback) {
        ApiUtils.requestVerifyCode(phone, busiType, captcha, forward(callback));
    }

    /** SMS code for a new phone, with the slide-captcha answer when there is one. */
    public static void sendSmsCodeWithSlide(String phone, int busiType, String sessionId, String sig, String token,
                                            String scene, ResultCallback<Void> callback) {
        ApiUtils.sendVerifyCodeWithScene(phone, busiType, sessionId, sig, token, scene, forward(callback));
    }

    /** Checks an SMS code; the result is the ticket resetPassword takes. */
    public static void checkSmsCode(String phone, int busiType, String code, ResultCallback<String> callback) {
        ApiUtils.checkVerifyMsgNew(phone, busiType, code, forward(callback));
    }

    public static void resetPassword(Context context, String phone, String code, String password,
                                     ResultCallback<Void> callback) {
        ApiUtils.resetLoginPassword(context, phone, code, password, forward(callback));
    }

    /** Whether the account is blocked and may appeal (backcxuser/userAppealStatus). */
    public static void queryAppealState(String account, ResultCallback<Void> callback) {
        ApiUtils.checkAppealStatus(account, forward(callback));
    }

    /** Drops the stored login of an account that was signed out elsewhere. */
    public static void clearLoginCache() {
        // Narrower than logout: it blanks the token, the ImToken and the pwd and clears UserCache,
        // but it keeps the other UserPrefs fields, leaves the NimUIKit cache alone and opens no
        // screen.
        UserPrefs.setToken("");
        UserPrefs.setImToken("");
        UserPrefs.setPwd("");
        UserCache.clear();
    }
}
