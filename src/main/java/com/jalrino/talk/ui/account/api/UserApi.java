/*
 * Static client for the account, profile, team, feedback, device and favorites endpoints of the
 * chat backend. Nearly every method takes the same path. It reads session values from AppPrefs and
 * UserCache and builds a form-style string with URLEncoder in a fixed field order. It signs that
 * string with RequestSigner.sign and sends the result through NimHttpClient, either after a '?' in
 * the URL or as a separate argument. Each handler decrypts the reply with
 * ServerApi.decryptResponse, parses it with fastjson, reads code and msg, and routes to onSuccess
 * or onFailed through ServerApi.isSuccessCode. The login methods end in saveLoginInfo, which
 * writes the session values that every later request reads back.
 */
package com.jalrino.talk.ui.account.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.log.Logger;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.bean.EquipmentBean;
import com.jalrino.talk.bean.TeamCreateResponse;
import com.jalrino.talk.greendao.Entity.DeletedAndClearedMessages;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.cancelaccount.DeactivationState;
import com.jalrino.talk.ui.cancelaccount.LocalAccountPurger;
import com.jalrino.talk.ui.cancelaccount.ReceiptStore;
import com.jalrino.talk.ui.cancelaccount.ReceiptStores;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.ApiEndpoints;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.ServerApi.ResultCallback;
import com.jalrino.talk.ui.account.Md5Util;
import com.jalrino.talk.ui.media.ProfileSync;
import com.jalrino.talk.ui.friendscircle.utils.FriendsCircleApi;
import com.jalrino.talk.ui.member.bean.AdvertisementResponse;
import com.jalrino.talk.ui.member.bean.CXStickerResponse;
import com.jalrino.talk.ui.member.bean.LoginRezultBean;
import com.jalrino.talk.ui.member.bean.ThirdLoginResponse;
import com.jalrino.talk.ui.personal.constant.enums.UserInfoEnum;
import com.jalrino.talk.ui.personal.model.AuthenticatedInfo;
import com.jalrino.talk.ui.personal.model.CloudNewsEntity;
import com.jalrino.talk.ui.personal.model.FavoritesListEntity;
import com.jalrino.talk.ui.personal.model.FoundResponse;
import com.jalrino.talk.ui.personal.model.UpLoadFavoritesResultEntity;
import com.jalrino.talk.utils.DeviceIdUtil;
import com.jalrino.talk.utils.HeaderProvider;
import com.jalrino.talk.utils.PreferenceStore;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own. Session values live in AppPrefs and UserCache, and deletion receipts
 * live in the receipt store. Every method is static and returns before the reply arrives, so
 * results reach the caller only through the ResultCallback. Most reply handlers close the
 * DialogMaker progress dialog that the caller opened. Any exception thrown while decrypting or
 * parsing becomes onFailed with code "-1" and a short Chinese error text.
 */
public class UserApi {
    /**
     * Stores the session from a login reply in UserCache and AppPrefs and then reports success.
     * loginByWechat and loginByCode call it with the parsed ThirdLoginResponse. A null reply, a
     * null resultData and a null cxuser each fail with code "400" and the same retry text, and
     * each closes the dialog. The caller therefore sees one failure shape whichever level of the
     * reply is missing. onSuccess carries no data, because the stored values are the result.
     */
    private static void saveLoginInfo(ThirdLoginResponse resp, final ServerApi.ResultCallback<Void> callback) {
        if (resp == null) {
            callback.onFailed("400", "获取用户信息失败，请稍候重试");
            DialogMaker.dismissProgressDialog();
            return;
        }
        if (resp.getResultData() == null) {
            callback.onFailed("400", "获取用户信息失败，请稍候重试");
            DialogMaker.dismissProgressDialog();
            return;
        }

        if (resp.getResultData().getCxuser() == null) {
            callback.onFailed("400", "获取用户信息失败，请稍候重试");
            DialogMaker.dismissProgressDialog();
            return;
        }
        // Every value below comes from the same cxuser object, so the three guards above are what
        // keep these reads off a null reply or null resultData. The id is turned into a string by
        // concatenation, so later code reads the user id only as text.
        String account = resp.getResultData().getCxuser().getAccid();
        String token = resp.getResultData().getCxuser().getToken();
        String user_id = resp.getResultData().getCxuser().getId() + "";
        LoginRezultBean.WuserBean wuser = resp.getResultData().getCxuser().getWuser();
        String is_set_paypwd = wuser != null ? wuser.getIsSetPayPwd() : null;

        String is_binding_wexi = wuser != null ? wuser.getIsBindingWexi() : null;
        String wexinickname
                = wuser != null ? wuser.getWexinickname() : null;
        String alinickname = wuser != null ? wuser.getAlinickname() : null;
        String is_binding_ali = wuser != null ? wuser.getIsBindingAli() : null;
        String is_search_flag = resp.getResultData().getCxuser().getIsSearchFlag();
        String encryptAccid = resp.getResultData().getCxuser().getEncryptAccid();
        String wx_openid = resp.getResultData().getCxuser().getWx_openid();
        String phone = resp.getResultData().getCxuser().getPhone();
        String is_auth_user = resp.getResultData().getCxuser().getIs_auth_user();
        String is_sxy_user = resp.getResultData().getCxuser().getIs_sxy_user();
        String sxyWalletId = resp.getResultData().getCxuser().getWalletid();
        String imToken = resp.getResultData().getIm_token();
        // These four values stay null unless the nested wuser object exists. A null value then
        // fails its isEmpty test below and skips its write, which leaves the stored value
        // unchanged.
        String salt = null;
        String wexin_openid = null;
        String wexBalance = null;
        String ali_user_id = null;
        if (resp.getResultData().getCxuser().getWuser() != null) {
            salt = resp.getResultData().getCxuser().getWuser().getSalt();
            wexBalance = resp.getResultData().getCxuser().getWuser().getBalance() + "";
            ali_user_id = resp.getResultData().getCxuser().getWuser().getAliuserid();
            wexin_openid = resp.getResultData().getCxuser().getWuser().getOpenid();
        }

        Logger.info("登录", new Object[0]);
        // UserCache and AppPrefs both receive the account and the user id. Later requests read
        // cx_username from either store: UserCache.getAccount in some methods and
        // AppPrefs.getAccount in others. Both stores must hold the same account, or the two kinds
        // of request would identify different users.
        UserCache.setAccount(account);

        UserCache.setmUserID(user_id);
        // These fields are written unconditionally. A login reply that omits one of them
        // overwrites the stored value with whatever its getter returned, including null or an
        // empty string.
        AppPrefs.setPhone(phone);
        AppPrefs.setAccount(account);
        AppPrefs.setToken(token);
        AppPrefs.setImToken(imToken);
        AppPrefs.setUserId(user_id);
        AppPrefs.setWexinBinding(is_binding_wexi);
        AppPrefs.setWexinNickname(wexinickname);
        AppPrefs.setAliBinding(is_binding_ali);
        AppPrefs.setSearchFlag(is_search_flag);
        AppPrefs.setEncryptAccid(encryptAccid);
        AppPrefs.setUserAuthState(is_auth_user);
        // The optional fields below are written only when they are non-empty. An earlier stored
        // value therefore survives a reply that leaves the field blank. For example, a reply with
        // an empty salt keeps the previous salt in AppPrefs, while a reply with a new salt
        // replaces it.
        if (!TextUtils.isEmpty(wx_openid)) {
            AppPrefs.setWxOpenid(wx_openid);
        }
        if (!TextUtils.isEmpty(alinickname)) {
            AppPrefs.setAliNickname(alinickname);
        }
        if (!TextUtils.isEmpty(salt)) {
            AppPrefs.setSalt(salt);
        }
        if (!TextUtils.isEmpty(is_set_paypwd)) {
            AppPrefs.setPayPwdSet(is_set_paypwd);
        }
        if (!TextUtils.isEmpty(wexBalance)) {
            AppPrefs.setBalance(wexBalance);
        }
        if (!TextUtils.isEmpty(ali_user_id)) {
            AppPrefs.setAliPayUserid(ali_user_id);
        }
        if (!TextUtils.isEmpty(wexin_openid)) {
            AppPrefs.setWexinPayOpenid(wexin_openid);
        }
        if (!TextUtils.isEmpty(is_sxy_user)) {
            AppPrefs.setSxyBindState(is_sxy_user);
        }
        if (!TextUtils.isEmpty(sxyWalletId)) {
            AppPrefs.setSxyWalletId(sxyWalletId);
        }
        // The dialog closes just before onSuccess, so no progress dialog is showing when the
        // caller's success handler runs.
        DialogMaker.dismissProgressDialog();
        callback.onSuccess(null);
    }

    /**
     * Sends a profile update built from the map. Each non-null entry becomes name()=encoded value,
     * and the pairs are joined by '&'. Pair order follows the map's iteration order, which is not
     * fixed for the HashMap that updateUserInfo passes in. This method runs only through
     * updateUserInfo, either directly or as the deferred action handed to ProfileSync.
     */
    private static void uploadUserInfo(Map<UserInfoEnum, Object> params, final ResultCallback<Void> callback) {
        StringBuilder requestBody = new StringBuilder();

        for (Map.Entry<UserInfoEnum, Object> entry : params.entrySet()) {
            // Entries with a null value are left out, not sent as the text "null". Only the keys
            // the caller actually set a value for reach the server.
            if (entry != null && entry.getValue() != null) {
                requestBody.append(entry.getKey().name());
                requestBody.append("=");
                // URLEncoder.encode with one argument uses the platform default charset and turns
                // a space into '+'. A value "a b" under a key whose name() is X therefore becomes
                // "X=a+b&".
                requestBody.append(URLEncoder.encode(entry.getValue().toString()));
                requestBody.append("&");
            }
        }
        // Every pair was written with a trailing '&', so deleting the last character drops only
        // the final separator. For example, "X=1&Y=2&" becomes "X=1&Y=2" before signing.
        requestBody.delete(requestBody.length() - 1, requestBody.length());

        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(requestBody.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signed string becomes the query part of the request URL.
        String url = "https://api.chat-service.example/app/apis/user/updateUinfoIM?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {

                    // The reply is decrypted before fastjson sees it. Any failure in decryption,
                    // in parsing, or from a missing code lands in the catch block and becomes code
                    // "-1".
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    // Only the server code decides the outcome. onSuccess receives null because
                    // nothing from the reply is passed on.
                    if (ServerApi.isSuccessCode(myCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 获取表情数据
     */
    public static void getStickers(@NonNull final ResultCallback<CXStickerResponse> callback) {
        // Unlike every other request here, the sticker list comes from a static JSON file. It is
        // not signed, the reply is not decrypted, and the HTTP status is checked directly instead
        // of a code field.
        String url = "https://static.chat-service.example/emoji/emojiInfo.json";
        NimHttpClient.getInstance().execute(url, null, "", false, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    // A status other than 200, or an empty body, reports the HTTP status itself as
                    // the error code. For example, a 404 reply gives onFailed("404", ...) and
                    // skips both caching and parsing.
                    if (code != 200 || TextUtils.isEmpty(response)) {
                        if (callback != null) {
                            callback.onFailed(code + "", "数据异常");
                        }
                        return;
                    }
                    // The raw reply is cached before parsing. The stored sticker list is therefore
                    // replaced even when Gson then fails on it and the catch block reports "-1".
                    AppPrefs.setStickerList(response);
                    Gson gson = new Gson();
                    CXStickerResponse resp = gson.fromJson(response, CXStickerResponse.class);
                    if (callback != null) {
                        callback.onSuccess(resp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 修改用户的微信openid和其他信息
     *
     * @param wx_openid 微信openid
     * @param name      用户名称
     * @param icon      用户头像
     */
    public static void updateWxInfo(String wx_openid, String name, String icon, final @NonNull ResultCallback<Void> callback) {
        // Updates wx_openid, display name and icon for the signed-in user. The three arguments and
        // the stored id, account and token must all be non-empty. Otherwise the call fails with
        // "-1" and no request is made.
        String id = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = AppPrefs.getToken();
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(id) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(wx_openid) ||
                TextUtils.isEmpty(name) || TextUtils.isEmpty(icon)) {
            callback.onFailed("-1", "参数错误！");
            return;
        }
        // Fields are appended in a fixed order with '&' only between pairs, so nothing is left to
        // trim before signing. The stored account and token are added last as cx_username and
        // cx_usertoken, the same trailing pair most requests in this class send.
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("wx_openid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(wx_openid));
        requestBody.append("&");
        requestBody.append("name");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(name));
        requestBody.append("&");
        requestBody.append("icon");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(icon));
        requestBody.append("&");
        requestBody.append("id");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(id));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_username));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_usertoken));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/user/updateWxInfoIM?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    // Only the server code decides the outcome, and onSuccess gets null.
                    if (ServerApi.isSuccessCode(myCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 设置 是否开启信友号查找我
     */
    public static void setCxNoSearchFlag(String isCxnoSearchFlag, final @NonNull ResultCallback<String> callback) {
        // Sends the flag that controls finding this user by number, along with the account, user
        // id, app version and token. No value is checked first. An empty stored value goes out as
        // an empty parameter, while a null one makes URLEncoder.encode throw before any request is
        // made.
        String current_version = getAppVersion(BaseApplication.getAppContext());

        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("accid");
        requestBody.append("=");
        // The UserCache account is sent twice, once as accid and once as cx_username, so the
        // server receives the same value under both names.
        requestBody.append(URLEncoder.encode(UserCache.getAccount()));
        requestBody.append("&");
        requestBody.append("id");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getUserId()));
        requestBody.append("&");
        requestBody.append("isCxnoSearchFlag");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(isCxnoSearchFlag));
        requestBody.append("&");
        requestBody.append("current_version");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(current_version));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(UserCache.getAccount()));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getToken()));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/user/updateCxNoIsSerarch?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    // Integer.parseInt throws for a missing or non-numeric code, and that case is
                    // reported as "-1". Any numeric code reaches onSuccess with the whole JSON,
                    // including a code that signals failure. The caller must read code and msg
                    // from that string itself.
                    int myCode1 = Integer.parseInt(myCode);
                    callback.onSuccess(myJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 设置 是否允许被搜索
     */
    public static void setSearchFlag(String is_search_flag, final @NonNull ResultCallback<String> callback) {
        // Same request shape as setCxNoSearchFlag, but for the general search flag and against a
        // different endpoint. Here every value, including the version, is checked first, and an
        // empty one fails with "-1" before any request. accid and cx_username both come from
        // UserCache.getAccount, so they always match.
        String accid = UserCache.getAccount();
        String id = AppPrefs.getUserId();
        String current_version = getAppVersion(BaseApplication.getAppContext());
        String cx_username = UserCache.getAccount();
        String cx_usertoken = AppPrefs.getToken();
        if (TextUtils.isEmpty(accid) || TextUtils.isEmpty(id) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(is_search_flag) ||
                TextUtils.isEmpty(current_version)) {
            callback.onFailed("-1", "参数错误！");
            return;
        }
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("accid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(accid));
        requestBody.append("&");
        requestBody.append("id");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(id));
        requestBody.append("&");
        requestBody.append("isSearchFlag");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(is_search_flag));
        requestBody.append("&");
        requestBody.append("current_version");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(current_version));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_username));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_usertoken));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/user/updateIsSerarch?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    // As in setCxNoSearchFlag, a numeric code of any kind delivers the whole JSON
                    // to onSuccess. Only an unparsable reply or code becomes "-1".
                    int myCode1 = Integer.parseInt(myCode);
                    callback.onSuccess(myJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }


    /**
     * 校验新手机号是否已被其他帐号使用(绑定)
     */
    public static void verifyNewPhone(String openId, String newPhone, final @NonNull ResultCallback<String> callback) {
        // Asks the server whether the phone is already bound to another account, identified
        // together with openId. Both arguments must be non-empty. Only the two codes below count
        // as answers, and the code string itself is passed to onSuccess so the caller can tell
        // them apart. Every other code goes to onFailed with the server's message, including one
        // that ServerApi.isSuccessCode would accept.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(newPhone)
        ) {
            callback.onFailed("-1", "参数错误！");
            return;
        }
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("wx_openid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(openId));
        requestBody.append("&");
        requestBody.append("phone");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(newPhone));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/user/verifyPhoneNew?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    // The value handed to onSuccess is the code, not msg or any data. A caller
                    // branches on which of the two codes arrived.
                    if (TextUtils.equals(myCode, "21409")) {
                        callback.onSuccess(myCode);
                    } else if (TextUtils.equals(myCode, "21410")) {
                        callback.onSuccess(myCode);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }


    /**
     * 查询 帐号绑定的设备信息
     *
     * @param id           用户Id
     * @param accid        云信accid
     * @param cx_usertoken cx_usertoken
     */
    public static void getDeviceToken(final String id, final String accid, final String cx_usertoken, final ServerApi.ResultCallback<EquipmentBean> callback) {
        // Lists the devices bound to an account. The credentials come from the arguments rather
        // than from AppPrefs, so the query is for whichever account the caller names. The parsed
        // EquipmentBean is returned on a success code.
        String current_version = getAppVersion(BaseApplication.getAppContext());

        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("id");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(id));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(accid));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_usertoken));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/deviceToken/show?" + encryptedBodyParams;
        Logger.info("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);

                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        Gson gson = new Gson();
                        // Gson maps the whole reply object onto EquipmentBean, code and msg
                        // included. A null mapping result is reported as "-1" instead of reaching
                        // onSuccess.
                        EquipmentBean resp = gson.fromJson(myJson.toJSONString(), EquipmentBean.class);
                        if (resp != null) {
                            callback.onSuccess(resp);
                        } else {
                            callback.onFailed("-1", "数据异常！");
                        }
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /*
     * 认证
     **/
    public static void authenticateRealName(String realname, String idcard,
                                            final @NonNull ResultCallback<Void> callback) {

        // Fixes the document type to ID_CARD. Callers with another kind of document call
        // submitRealName and pass the type themselves.
        submitRealName(realname, idcard, "ID_CARD", callback);
    }

    public static void submitRealName(String realname, String idCardOrNumber, String documentType,
                                      final @NonNull ResultCallback<Void> callback) {
        // Requires the stored user id, account and token. If any is empty, the dialog closes and
        // the call fails with "-1" before any request. realname and the document number are not
        // checked here, so a null one makes URLEncoder.encode throw while the request is being
        // built.
        String cxuserid = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = AppPrefs.getToken();
        if (TextUtils.isEmpty(cxuserid) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误！");
            }
            return;
        }
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("cxuserid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cxuserid));
        requestBody.append("&");
        requestBody.append("realname");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(realname));
        requestBody.append("&");
        requestBody.append("idcard");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(idCardOrNumber));
        requestBody.append("&");
        requestBody.append("document_type");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(documentType));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_username));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_usertoken));
        String strP = requestBody.toString();

        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/user/realNameAuth?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode) && callback != null) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }


    /**
     * 创建群组
     *
     * @param tname    群名称
     * @param members  群成员
     * @param groupImg 群头像
     * @param callback 请求成功后的回调
     */
    public static void createTeam(String tname, String members, String groupImg,
                                  final @NonNull ResultCallback<TeamCreateResponse> callback) {
        // Creates a team owned by the stored account. The name, member list, icon and owner must
        // be non-empty. members is encoded as one string, so the caller supplies it already joined
        // in whatever form the server expects. The account fills both owner and cx_username, and a
        // fixed welcome text is sent as msg.
        String id = AppPrefs.getUserId();
        String owner = AppPrefs.getAccount();
        String cx_usertoken = AppPrefs.getToken();
        if (TextUtils.isEmpty(owner) || TextUtils.isEmpty(tname) || TextUtils.isEmpty(members) || TextUtils.isEmpty(groupImg)) {
            callback.onFailed("-1", "参数错误！");
            return;
        }
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("tname");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(tname));
        requestBody.append("&");
        requestBody.append("owner");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(owner));
        requestBody.append("&");
        requestBody.append("members");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(members));
        requestBody.append("&");
        requestBody.append("id");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(id));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(owner));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_usertoken));
        requestBody.append("&");
        requestBody.append("msg");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode("欢迎使用ChatApp"));
        requestBody.append("&");
        requestBody.append("icon");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(groupImg));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/team/create?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        // Gson receives the whole reply, code and msg included, so
                        // TeamCreateResponse is read from the top-level object.
                        TeamCreateResponse resp = new Gson().fromJson(myJson.toString(), TeamCreateResponse.class);
                        if (callback != null) {
                            callback.onSuccess(resp);
                        }
                    } else {
                        DialogMaker.dismissProgressDialog();
                        if (callback != null) {
                            callback.onFailed(myCode, myMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 查询用户是否可以修改信友号
     *
     * @param callback 回调函数
     */
    public static void checkCanEditCxNo(final ResultCallback<Void> callback) {

        // Asks whether the stored account may change its number. Success carries no data, and a
        // refusal arrives through onFailed with the server's code and msg. The account is sent as
        // both accid and cx_username, and no value is checked before the request. A parse failure
        // uses the same fallback text as getFoundMenus and deleteDeviceToken.
        String owner = AppPrefs.getAccount();
        String cx_usertoken = AppPrefs.getToken();

        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("accid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(owner));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(owner));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_usertoken));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat-service.example/app/apis/user/canEditCxno?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "删除异常！");
                }
            }
        });
    }

    /**
     * 校验账号注销资格
     *
     * @param realName 真实姓名
     * @param idCard   身份证号
     * @param callback 回调函数
     */
    public static void checkAccountDeletion(String realName, String idCard, final ResultCallback<Void> callback) {
        // Starts from the shared parameter string that FriendsCircleApi builds, then appends the
        // optional name and ID number, each only when non-empty. Every addition begins with '&',
        // so the common string must already hold at least one pair. Otherwise the signed body
        // would start with a separator.
        StringBuilder requestBody = FriendsCircleApi.INSTANCE.buildCommonParams();

        if (!TextUtils.isEmpty(realName)) {
            requestBody.append("&");
            requestBody.append("realname");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(realName));
        }
        if (!TextUtils.isEmpty(idCard)) {
            requestBody.append("&");
            requestBody.append("idcard");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(idCard));
        }
        String strP = requestBody.toString();
        Logger.info("delCheck", new Object[0]);
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat-service.example/app/apis/user/delCheck?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    Logger.info("myJson:" + myJson.toString(), new Object[0]);
                    // A success code means the server found the account eligible for deletion, and
                    // it carries no data. A refusal reaches onFailed with the server's own code
                    // and message for the caller to show.
                    if (ServerApi.isSuccessCode(myCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "数据异常");
                }
            }
        });
    }

    /**
     * 保存当前创建的群
     *
     * @param tid      群Id
     * @param tname    群名称
     * @param callback 请求失败时的回调
     */
    public static void saveTeam(String tid, String tname, final @NonNull ResultCallback<Void> callback) {
        // Records a newly created team under the stored user. The team id, team name, user id,
        // account and token must all be non-empty. Only failures are reported. A success code
        // leaves the callback uncalled, so a caller must not wait for onSuccess after this
        // request.
        String id = AppPrefs.getUserId();
        String accid = AppPrefs.getAccount();
        String cx_usertoken = AppPrefs.getToken();
        if (TextUtils.isEmpty(tid) || TextUtils.isEmpty(tname) || TextUtils.isEmpty(id) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(cx_usertoken)) {
            callback.onFailed("-1", "参数错误！");
            return;
        }
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("id");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(id));
        requestBody.append("&");
        requestBody.append("accid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(accid));
        requestBody.append("&");
        requestBody.append("tid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(tid));
        requestBody.append("&");
        requestBody.append("tname");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(tname));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(accid));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_usertoken));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/team/saveTeam?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    // Only a non-success code is acted on. On success the handler ends after
                    // closing the dialog and never calls the callback.
                    if (!ServerApi.isSuccessCode(myCode)) {
                        DialogMaker.dismissProgressDialog();
                        if (callback != null) {
                            callback.onFailed(myCode, myMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * app升级
     */
    public static void checkAppUpgrade(String version, @NonNull final ResultCallback<String> callback) {
        // Passes true for progressTouchAble, so the reply always closes the progress dialog.
        requestAppUpgrade(version, callback, true);
    }

    /**
     * 申请注销账号
     *
     * @param verificationCode 验证码
     */
    public static void deleteAccount(String verificationCode, final ResultCallback<Void> callback) {
        // Submits an account deletion request and ties it to a receipt held in local storage, so
        // the request's progress can be looked up later. The user id, account and token generation
        // are captured before sending. The handler compares them with the current AppPrefs values
        // and drops the callback if another login happened in between. Acceptance is reported
        // through onFailed with the code account_deactivation_pending, and onSuccess is never
        // called.
        final String requestUserId = AppPrefs.getUserId();
        final String requestAccount = AppPrefs.getAccount();
        final String tokenGeneration = AppPrefs.getUserTokenGeneration();
        // The store is opened once and captured by the handler, so the progress saved on reply
        // goes to the same store that issued the receipt.
        final ReceiptStore receiptStore = ReceiptStores.openReceiptStore(BaseApplication.getAppContext());
        final String deletionReceipt;
        // The receipt is issued before any network work. If the store throws, nothing is sent and
        // the caller gets a message saying the lookup receipt could not be saved. The receipt, the
        // request and any saved progress therefore always refer to the same user id.
        try {
            deletionReceipt = receiptStore.issueReceipt(AppPrefs.getUserId());
        } catch (RuntimeException exception) {
            callback.onFailed("-1", "无法保存注销查询凭据，请稍后重试");
            return;
        }

        StringBuilder requestBody = FriendsCircleApi.INSTANCE.buildCommonParams();
        // The receipt is appended as is, without URL encoding. It can only contain characters that
        // are valid in a form body, unlike the code below, which is encoded.
        requestBody.append("&deletion_receipt=");
        requestBody.append(deletionReceipt);
        if (!TextUtils.isEmpty(verificationCode)) {
            requestBody.append("&");
            requestBody.append("code");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(verificationCode));
        }

        // A signing failure here ends the call with "-1", and nothing reaches the server.
        String encryptedBodyParams;
        try {
            encryptedBodyParams = RequestSigner.sign(requestBody.toString());
        } catch (Exception e) {
            callback.onFailed("-1", "无法提交注销申请");
            return;
        }

        // The provider's headers are copied into a new map, so adding Content-Type does not change
        // the map HeaderProvider handed out. Every other header from the provider still goes with
        // the request.
        Map<String, String> headers = new HashMap<>(HeaderProvider.getInstance().getHeaders());
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        // The signed string travels as the form body declared by the header above, not in the URL.
        NimHttpClient.getInstance().execute("https://api.chat-service.example/app/apis/user/delAccountIM", headers, encryptedBodyParams, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    JSONObject resultData = myJson.getJSONObject("resultData");
                    // Any deletion object in the reply is stored under the receipt before the
                    // outcome is decided. Progress is therefore kept even when the reply is later
                    // judged stale or not accepted. A store failure is ignored, so it cannot hide
                    // the server's answer from the branches below.
                    if (resultData != null && resultData.getJSONObject("deletion") != null) {
                        JSONObject deletion = resultData.getJSONObject("deletion");
                        try {
                            receiptStore.saveProgress(deletionReceipt,
                                    deletion.toJSONString());
                        } catch (RuntimeException ignored) {
                        }
                    }
                    // accepted counts only when it is the JSON boolean true. Boolean.TRUE.equals
                    // returns false for the string "true" or a missing key. DeactivationState then
                    // combines that flag with scope and deactivation_status to decide whether
                    // deactivation is under way.
                    if (resultData != null && DeactivationState.isDeactivationInProgress(
                            Boolean.TRUE.equals(resultData.get("accepted")),
                            resultData.getString("scope"),
                            resultData.getString("deactivation_status"))) {
                        // Local data is purged with the values captured at request time, before
                        // the staleness check. The account that asked for deletion is therefore
                        // cleared even if the user has since switched accounts, and a newer
                        // session is left alone by the check that follows.
                        LocalAccountPurger.handleAccepted(BaseApplication.getAppContext(),
                                requestAccount, requestUserId, tokenGeneration);
                        // 请求期间已切换账号或重新登录时不再回调
                        if (!TextUtils.equals(requestUserId, AppPrefs.getUserId())
                                || !TextUtils.equals(tokenGeneration, AppPrefs.getUserTokenGeneration())) {
                            return;
                        }
                        DialogMaker.dismissProgressDialog();
                        JSONObject deletion = resultData.getJSONObject("deletion");
                        // manual holds only when processing_mode is "manual" and
                        // estimated_business_days is a JSON number whose text is exactly "14". An
                        // integer 14 selects the message naming 14 working days. A decimal 14.0
                        // prints as "14.0", fails the comparison, and gives the general message
                        // that the account is disabled and the server continues the work.
                        boolean manual = deletion != null
                                && "manual".equals(deletion.getString("processing_mode"))
                                && deletion.get("estimated_business_days") instanceof Number
                                && "14".equals(deletion.get("estimated_business_days").toString());
                        // Both acceptance messages travel through onFailed under the same fixed
                        // code, and only the text differs. A caller tells acceptance apart from
                        // real errors by this code.
                        callback.onFailed("account_deactivation_pending",
                                manual ? "注销申请已受理，预计 14 个工作日内完成处理，可在登录页查看进度"
                                        : "注销申请已受理，账号已停用，后续处理由服务端继续");
                    } else {
                        // The same stale-session check guards this branch, so a reply for an
                        // earlier login never reaches the current screen.
                        if (!TextUtils.equals(requestUserId, AppPrefs.getUserId())
                                || !TextUtils.equals(tokenGeneration, AppPrefs.getUserTokenGeneration())) {
                            return;
                        }
                        DialogMaker.dismissProgressDialog();
                        // A success code without an accepted deletion is reported as
                        // deletion_acceptance_unknown, with a message telling the user to keep the
                        // receipt and check progress. Any other code is passed through with the
                        // server's message. For example, a success code with accepted set to false
                        // ends in deletion_acceptance_unknown, not in the pending code.
                        callback.onFailed(ServerApi.isSuccessCode(myCode)
                                        ? "deletion_acceptance_unknown" : myCode,
                                ServerApi.isSuccessCode(myCode)
                                        ? "申请结果尚未确认，请保留凭证并查询注销进度"
                                        : myMsg);
                    }
                } catch (Exception e) {
                    // A parse or decryption error reaches the callback only while the captured
                    // user id and token generation still match the stored ones.
                    if (TextUtils.equals(requestUserId, AppPrefs.getUserId())
                            && TextUtils.equals(tokenGeneration, AppPrefs.getUserTokenGeneration())) {
                        callback.onFailed("-1", "数据异常");
                    }
                }
            }
        });
    }

    /**
     * 修改登录密码
     *
     * @param old_login_pwd 旧登录密码
     * @param new_login_pwd 新登录密码
     */
    public static void changeLoginPassword(String old_login_pwd, String new_login_pwd, final @NonNull ResultCallback<Void> callback) {
        // Both passwords are sent as Md5Util.md5Hex results, not as entered. accid comes from
        // UserCache and cx_username from AppPrefs, which saveLoginInfo sets to the same account.
        // Neither password is checked before the request, so a caller must reject empty input
        // itself.
        String current_version = getAppVersion(BaseApplication.getAppContext());

        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("accid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(UserCache.getAccount()));
        requestBody.append("&");
        requestBody.append("current_version");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(current_version));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getAccount()));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getToken()));
        requestBody.append("&");
        requestBody.append("old_login_pwd");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(Md5Util.md5Hex(old_login_pwd)));
        requestBody.append("&");
        requestBody.append("new_login_pwd");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(Md5Util.md5Hex(new_login_pwd)));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/user/modifyLoginPwd?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode) && callback != null) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 获取实名认证信息
     *
     * @param callback 请求成功后的回调
     */
    public static void getRealNameInfo(final @NonNull ResultCallback<AuthenticatedInfo> callback) {
        // Fetches the stored real-name details for the current user. Empty session values close
        // the dialog and fail with "-1" before any request. On a success code, the whole reply is
        // mapped onto AuthenticatedInfo.
        String cxuserid = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = AppPrefs.getToken();
        if (TextUtils.isEmpty(cxuserid) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误！");
            }
            return;
        }

        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("cxuserid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cxuserid));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_username));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_usertoken));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat-service.example/app/apis/user/getRealInfo?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode) && callback != null) {
                        Gson gson = new Gson();
                        AuthenticatedInfo resp = gson.fromJson(myJson.toString(), AuthenticatedInfo.class);
                        callback.onSuccess(resp);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * app升级
     */
    public static void requestAppUpgrade(String version, final @NonNull ResultCallback<String> callback, boolean progressTouchAble) {
        // Sends the running app's version as current_version and the caller's value as
        // version_num, plus a fixed version_code. The server's answer goes back as the raw JSON
        // string for the caller to interpret. progressTouchAble decides whether the reply closes
        // the progress dialog.
        String current_version = getAppVersion(BaseApplication.getAppContext());
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("current_version");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(current_version));
        requestBody.append("&");
        requestBody.append("version_num");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(version));
        requestBody.append("&");
        requestBody.append("version_code");
        requestBody.append("=");
        // version_code is a fixed integer appended without encoding. It is the same for every
        // call, whatever the version arguments are.
        requestBody.append(221);

        String strP = requestBody.toString();

        Logger.info("body:" + strP, new Object[0]);

        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/user/updateAppupgrade?" + encryptedBodyParams;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // With progressTouchAble false, the dialog is left as it is, so a caller checking
                // in the background can call this without closing a dialog someone else opened.
                if (progressTouchAble) DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    String responseLog = "onResponse: " + myJson.toString();
                    if (ServerApi.isSuccessCode(myCode) && callback != null) {
                        callback.onSuccess(myJson.toString());
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * app广告页
     */
    public static void getAdvertisement(final @NonNull ResultCallback<AdvertisementResponse> callback) {

        // Needs the stored user id, account and token. If any is empty, the call fails with "-1"
        // before any request.
        String id = AppPrefs.getUserId();
        String cx_username = AppPrefs.getAccount();
        String cx_usertoken = AppPrefs.getToken();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken)) {
            callback.onFailed("-1", "参数错误！");
            return;
        }

        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("id");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(id));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_username));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_usertoken));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat-service.example/app/apis/ads/showAds?" + encryptedBodyParams;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        // 保存广告页信息到本地
                        String adsJson = myJson.toString();
                        // The JSON is cached before Gson runs, so the stored copy changes even if
                        // mapping then throws and the call reports "-1".
                        AppPrefs.setAdvertisementInfo(adsJson);
                        Gson gson = new Gson();
                        AdvertisementResponse resp = gson.fromJson(adsJson, AdvertisementResponse.class);
                        if (callback != null) {
                            callback.onSuccess(resp);
                        }
                    } else {
                        DialogMaker.dismissProgressDialog();
                        if (callback != null) {
                            callback.onFailed(myCode, myMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 反馈
     *
     * @param content  content
     * @param callback 请求成功后的回调
     */
    public static void submitFeedback(Context context, String content, @NonNull final ResultCallback<String> callback) {
        // Sends free-text feedback together with app version, device model, OS version, nickname
        // and phone. A null context fails at once. Every collected value must be non-empty.
        // Because the nickname comes from the local friend record of the user's own account, a
        // user without that record or without a saved phone cannot send feedback this way.
        if (context == null) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误！");
            }
            return;
        }
        String version = getAppVersion(context);
        String deviceModel = DeviceIdUtil.getDeviceModel();
        String deviceOsVersion = DeviceIdUtil.getSystemVersion();
        String cxuserid = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        // The user's own account is looked up in the local friend store to get a display name. A
        // missing record gives an empty nickname, which the check below rejects.
        FriendBean friend = ChatManager.Instance().getLocalFriendInfo(UserCache.getAccount());
        String nickName = friend != null ? friend.getDisplay_name() : "";
        String phone = AppPrefs.getPhone();

        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(deviceModel) || TextUtils.isEmpty(deviceOsVersion) || TextUtils.isEmpty(cxuserid)
                || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(phone)
        ) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误！");
            }
            return;
        }
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("cxuserid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cxuserid));
        requestBody.append("&");
        requestBody.append("accid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_username));
        requestBody.append("&");
        requestBody.append("content");
        requestBody.append("=");
        // content is the only text that the check above does not cover, so an empty feedback text
        // is sent as is.
        requestBody.append(URLEncoder.encode(content));
        requestBody.append("&");
        requestBody.append("app_version");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(version));
        requestBody.append("&");
        requestBody.append("phone_model");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(deviceModel));
        requestBody.append("&");
        requestBody.append("phone_system");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(deviceOsVersion));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(UserCache.getAccount()));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getToken()));
        requestBody.append("&");
        requestBody.append("packagename");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(HeaderProvider.getInstance().getPackageName()));
        requestBody.append("&");
        requestBody.append("nickname");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(nickName));
        requestBody.append("&");
        requestBody.append("phone");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(phone));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The target comes from ApiEndpoints instead of a literal, and onSuccess receives the
        // server's msg text instead of null.
        String url = ApiEndpoints.feedbackSaveUrl + "?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        if (callback != null) {
                            callback.onSuccess(myMsg);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(myCode, myMsg);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed("-1", "数据异常！");
                    }
                }
            }
        });
    }

    /**
     * Reads the user's cloud message data. Empty session values close the dialog and fail with
     * "-1" before any request. On a success code, the whole reply is mapped onto CloudNewsEntity,
     * and that mapping runs only when a callback is present.
     */
    public static void getCloudNews(@NonNull final ResultCallback<CloudNewsEntity> callback) {
        String cxuserid = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = AppPrefs.getToken();
        if (TextUtils.isEmpty(cxuserid) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误！");
            }
            return;
        }
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("id");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cxuserid));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_username));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_usertoken));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = ApiEndpoints.cloudNewsShowUrl + "?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        if (callback != null) {
                            Gson gson = new Gson();
                            CloudNewsEntity entity = gson.fromJson(myJson.toString(), CloudNewsEntity.class);
                            callback.onSuccess(entity);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(myCode, myMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed("-1", "数据异常！");
                    }
                }
            }
        });

    }

    /**
     * 获取发现页菜单
     */
    public static void getFoundMenus(final ResultCallback<FoundResponse> callback) {
        // Fetches the discover-page menu for this client. No stored value is checked first, so a
        // null one makes URLEncoder.encode throw while the request is built. terminal_type is a
        // fixed value sent on every call.
        String cxuserid = AppPrefs.getUserId();
        String cx_username = AppPrefs.getAccount();
        String cx_usertoken = AppPrefs.getToken();

        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("cxuserid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cxuserid));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_username));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_usertoken));
        requestBody.append("&");
        requestBody.append("terminal_type");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode("1"));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
        }
        String url = "https://api.chat-service.example/app/apis/fx/menus?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        FoundResponse resp = new Gson().fromJson(myJson.toJSONString(), FoundResponse.class);
                        callback.onSuccess(resp);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    // Any exception reports "-1" with the same fallback text used by
                    // checkCanEditCxNo and deleteDeviceToken.
                    callback.onFailed("-1", "删除异常！");
                }
            }
        });
    }

    /**
     * 校验手机号是否已被其他帐号使用(绑定)
     */
    public static void verifyPhone(String openId, String phone, @NonNull final ResultCallback<String> callback) {
        // Same contract as verifyNewPhone, but against a different endpoint. Only the two codes
        // below reach onSuccess, carrying the code string, and every other code goes to onFailed.
        // The unsigned body is logged before signing.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(phone)
                ) {
            callback.onFailed("-1", "参数错误！");
            return;
        }
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("wx_openid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(openId));
        requestBody.append("&");
        requestBody.append("phone");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(phone));
        String strP = requestBody.toString();
        Logger.info("body:" + strP, new Object[0]);
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/user/verifyPhone?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (TextUtils.equals(myCode, "21409")) {
                        callback.onSuccess(myCode);
                    } else if (TextUtils.equals(myCode, "21410")) {
                        callback.onSuccess(myCode);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 确认手机号修改
     */
    public static void confirmPhoneModify(String verifytoken, String facetype, ResultCallback<String> callback) {
        // Sends the verify token and face type with the session to finish a phone change. The
        // signed string goes to execute as a separate argument, not joined to the URL. No input is
        // checked first, and onSuccess receives null.
        String current_version = getAppVersion(BaseApplication.getAppContext());

        StringBuilder requestBody = new StringBuilder();
        requestBody.append("cxuserid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getUserId()));
        requestBody.append("&");
        requestBody.append("current_version");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(current_version));
        requestBody.append("&");
        requestBody.append("verifytoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(verifytoken));
        requestBody.append("&");
        requestBody.append("facetype");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(facetype));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(UserCache.getAccount()));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getToken()));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat-service.example/app/apis/user/modifyPhone/confirm";
        NimHttpClient.getInstance().execute(url, encryptedBodyParams, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }


    /**
     * 初始化上传收藏接口（ApiClient 回调）
     */
    public static void initFavoriteUpload(String file_hash, com.jalrino.talk.ui.account.ApiClient.ResultCallback<UpLoadFavoritesResultEntity> callback) {
        initFavoriteUpload(file_hash, toResultCallback(callback));
    }

    /**
     * 创建收藏（ApiClient 回调）
     */
    public static void createFavorite(String source, String type, String content, String filename, String filesize,
                                      String fileurl, String thumbnail, String msgid, String sessionid,
                                      String sessiontype, String file_hash,
                                      com.jalrino.talk.ui.account.ApiClient.ResultCallback<String> callback) {
        createFavorite(source, type, content, filename, filesize, fileurl, thumbnail, msgid, sessionid,
                sessiontype, file_hash, toResultCallback(callback));
    }

    private static <T> ResultCallback<T> toResultCallback(final com.jalrino.talk.ui.account.ApiClient.ResultCallback<T> callback) {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(String code, String errorMessage) {
                callback.onFailed(code, errorMessage);
            }
        };
    }

    /**
     * 初始化上传收藏接口
     */
    public static void initFavoriteUpload(String file_hash, ResultCallback<UpLoadFavoritesResultEntity> callback) {
        // Starts a favorites upload for a file identified by its hash. Without a hash, only the
        // common parameters are sent. On a success code, the reply is mapped onto
        // UpLoadFavoritesResultEntity. This handler leaves the progress dialog as it is.
        StringBuilder requestBody = FriendsCircleApi.INSTANCE.buildCommonParams();
        if (!TextUtils.isEmpty(file_hash)) {
            requestBody.append("&");
            requestBody.append("file_hash");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(file_hash));
        }
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(requestBody.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat-service.example/app/apis/collect/initUpload";

        // The signed string is passed to execute as its own argument instead of being added to the
        // URL.
        NimHttpClient.getInstance().execute(url, encryptedBodyParams, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        UpLoadFavoritesResultEntity entity = new Gson().fromJson(myJson.toString(), UpLoadFavoritesResultEntity.class);
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 删除收藏
     */
    public static void deleteFavorite(String id, final ResultCallback<String> callback) {
        // Deletes one favorite by id. An empty id is left out, so the request then carries only
        // the common parameters. onSuccess receives null.
        StringBuilder requestBody = FriendsCircleApi.INSTANCE.buildCommonParams();
        if (!TextUtils.isEmpty(id)) {
            requestBody.append("&");
            requestBody.append("id");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(id));
        }
        String strP = requestBody.toString();
        Logger.info("body:" + strP, new Object[0]);
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat-service.example/app/apis/collect/delete";

        NimHttpClient.getInstance().execute(url, encryptedBodyParams, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 修改用户信息
     */
    public static void updateUserInfo(Map<UserInfoEnum, Object> params, final @NonNull ResultCallback<Void> callback) {
        // The map is copied first, so later changes the caller makes to params cannot change what
        // is uploaded, even when ProfileSync runs the upload later. If ProfileSync.updateProfile
        // returns true, it has taken the request over, and the upload happens only if it runs the
        // supplied action. If it returns false, the copy is uploaded at once.
        final Map<UserInfoEnum, Object> synchronizedParams = new HashMap<>(params);
        if (ProfileSync.updateProfile(synchronizedParams, callback, () -> uploadUserInfo(synchronizedParams, callback))) {
            return;
        }
        uploadUserInfo(synchronizedParams, callback);
    }

    /**
     * 验证当前登录密码
     * @param loginPWD 登录密码
     */
    public static void verifyLoginPassword(String loginPWD, final @NonNull ResultCallback<Void> callback) {
        // Checks an entered password against the stored account by sending its Md5Util.md5Hex
        // result. If the user id, account, token or version is empty, the method returns without
        // calling the callback and without closing any dialog. The caller must not wait on it in
        // that state.
        String current_version = getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(AppPrefs.getUserId()) || TextUtils.isEmpty(AppPrefs.getAccount())
                || TextUtils.isEmpty(AppPrefs.getToken()) || TextUtils.isEmpty(current_version)) {
            return;
        }

        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("accid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(UserCache.getAccount()));
        requestBody.append("&");
        requestBody.append("current_version");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(current_version));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getAccount()));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getToken()));
        requestBody.append("&");
        requestBody.append("login_pwd");
        requestBody.append("=");
        // Unlike every other value in the body, the digest is appended without URLEncoder.
        requestBody.append(Md5Util.md5Hex(loginPWD));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/user/checkLoginPwd?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode) && callback != null) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Variant of submitFeedback with required type and sub_type values and a different endpoint.
     * The nickname here comes from the friend record for ChatManager's user id, not from the
     * UserCache account that submitFeedback uses. The same empty-value check then rejects a
     * missing nickname or phone.
     */
    public static void submitFeedbackByType(Context context, String content, String type, String sub_type,
                                            @NonNull final ResultCallback<String> callback) {
        if (context == null) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误！");
            }
            return;
        }
        String app_version = getAppVersion(context);
        String phone_model = DeviceIdUtil.getDeviceModel();
        String phone_system = DeviceIdUtil.getSystemVersion();
        String cxuserid = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        FriendBean friend = ChatManager.Instance().getLocalFriendInfo(ChatManager.Instance().getUserId());
        String nickName = "";
        if (friend != null) {
            nickName = friend.getDisplay_name();
        }
        String phone = AppPrefs.getPhone();

        if (TextUtils.isEmpty(app_version) || TextUtils.isEmpty(phone_model) || TextUtils.isEmpty(phone_system) || TextUtils.isEmpty(cxuserid)
                || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(phone)
                || TextUtils.isEmpty(type) || TextUtils.isEmpty(sub_type)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误！");
            }
            return;
        }
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("cxuserid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cxuserid));
        requestBody.append("&");
        requestBody.append("accid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_username));
        requestBody.append("&");
        requestBody.append("content");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(content));
        requestBody.append("&");
        requestBody.append("app_version");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(app_version));
        requestBody.append("&");
        requestBody.append("phone_model");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(phone_model));
        requestBody.append("&");
        requestBody.append("phone_system");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(phone_system));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(UserCache.getAccount()));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getToken()));
        requestBody.append("&");
        requestBody.append("packagename");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(HeaderProvider.getInstance().getPackageName()));
        requestBody.append("&");
        requestBody.append("nickname");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(nickName));
        requestBody.append("&");
        requestBody.append("type");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(type));
        requestBody.append("&");
        requestBody.append("sub_type");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(sub_type));
        requestBody.append("&");
        requestBody.append("phone");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(phone));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/feedback/feedback?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        if (callback != null) {
                            callback.onSuccess(myMsg);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(myCode, myMsg);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed("-1", "数据异常！");
                    }
                }
            }
        });
    }

    /**
     * 修改手机号
     *
     * @param phone    手机号
     * @param message  验证码
     * @param callback 请求成功后的回调
     */

    public static void changePhone(String phone, String message, ResultCallback<String> callback) {
        // Changes the bound phone using a verification code. A non-null reply that decrypts and
        // parses reaches onSuccess with the whole JSON, whatever its code, so the caller decides
        // success from code and msg. A null reply or any exception gives "-1". This handler leaves
        // the progress dialog as it is.
        String current_version = getAppVersion(BaseApplication.getAppContext());
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("accid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(UserCache.getAccount()));
        requestBody.append("&");
        requestBody.append("id");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getUserId()));
        requestBody.append("&");
        requestBody.append("phone");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(phone));
        requestBody.append("&");
        requestBody.append("message");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(message));
        requestBody.append("&");
        requestBody.append("current_version");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(current_version));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(UserCache.getAccount()));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getToken()));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat-service.example/app/apis/user/changePhone?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    if (response != null) {
                        String s = ServerApi.decryptResponse(response);
                        JSONObject myJson = JSON.parseObject(s);
                        String myCode = myJson.getString("code");
                        String myMsg = myJson.getString("msg");
                        callback.onSuccess(myJson.toString());
                    } else {
                        callback.onFailed("-1", "数据异常！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Reads server-side switch values for this version. ios_version is fixed to "-1" on this
     * client. On a success code, the raw JSON goes to onSuccess for the caller to read.
     */
    public static void getCxSwitch(final @NonNull ResultCallback<String> callback) {
        String current_version = getAppVersion(BaseApplication.getAppContext());
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("current_version");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(current_version));
        requestBody.append("&");
        requestBody.append("ios_version");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode("-1"));
        String strP = requestBody.toString();
        Logger.info("body:" + strP, new Object[0]);
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat-service.example/app/apis/application/searchCxswitch?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        if (callback != null) {
                            callback.onSuccess(myJson.toString());
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(myCode, myMsg);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed("-1", "数据异常！");
                    }
                }
            }
        });
    }

    /**
     * 发起手机号修改
     *
     * @param phone    手机号
     * @param message  验证码
     * @param facetype 验证类型
     */
    public static void startPhoneModify(String phone, String message, String facetype, ResultCallback<String> callback) {
        // Begins a phone change with the new phone, verification code and face type. The signed
        // string is passed to execute as a separate argument. On a success code, the whole JSON
        // string is returned, so the caller can read any data in it.
        String current_version = getAppVersion(BaseApplication.getAppContext());

        StringBuilder requestBody = new StringBuilder();
        requestBody.append("cxuserid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getUserId()));
        requestBody.append("&");
        requestBody.append("current_version");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(current_version));
        requestBody.append("&");
        requestBody.append("phone");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(phone));
        requestBody.append("&");
        requestBody.append("message");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(message));
        requestBody.append("&");
        requestBody.append("facetype");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(facetype));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(UserCache.getAccount()));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getToken()));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/user/modifyPhone/first";
        NimHttpClient.getInstance().execute(url, encryptedBodyParams, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        callback.onSuccess(myJson.toString());
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 删除接口
     *
     * @param deletedMessages 数据1
     * @param clearMessages   数据2
     * @param callback        请求成功后的回调
     */
    public static void syncDeletedMessages(List<DeletedAndClearedMessages> deletedMessages,
                                           List<DeletedAndClearedMessages> clearMessages, final @NonNull ResultCallback<String> callback) {
        // Uploads the lists of deleted and cleared conversation records. Empty session values or a
        // null list close the dialog and fail with "-1".
        String cxuserid = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String cx_usertoken = AppPrefs.getToken();
        if (TextUtils.isEmpty(cxuserid) || TextUtils.isEmpty(cx_username)
                || TextUtils.isEmpty(cx_usertoken) || deletedMessages == null
                || clearMessages == null) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误！");
            }
            return;
        }

        // Two empty lists end the call with no request and no callback, and any open progress
        // dialog stays as it is.
        if (deletedMessages.isEmpty() && clearMessages.isEmpty()) {
            return;
        }


        // deletedMessages is serialized into clearCentic and sent as emptyinfo, and clearMessages
        // is serialized into deletedContext and sent as deleteinfo. Each whole list becomes one
        // encoded JSON array parameter.
        String clearCentic = JSON.toJSONString(deletedMessages);
        String deletedContext = JSON.toJSONString(clearMessages);
        StringBuilder requestBodyParams = new StringBuilder();
        requestBodyParams.append("id");
        requestBodyParams.append("=");
        requestBodyParams.append(URLEncoder.encode(cxuserid));
        requestBodyParams.append("&");
        requestBodyParams.append("deleteinfo");
        requestBodyParams.append("=");
        requestBodyParams.append(URLEncoder.encode(deletedContext));
        requestBodyParams.append("&");
        requestBodyParams.append("emptyinfo");
        requestBodyParams.append("=");
        requestBodyParams.append(URLEncoder.encode(clearCentic));
        requestBodyParams.append("&");
        requestBodyParams.append("cx_username");
        requestBodyParams.append("=");
        requestBodyParams.append(URLEncoder.encode(cx_username));
        requestBodyParams.append("&");
        requestBodyParams.append("cx_usertoken");
        requestBodyParams.append("=");
        requestBodyParams.append(URLEncoder.encode(cx_usertoken));

        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(requestBodyParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        String url = ApiEndpoints.cloudNewsSaveUrl + "?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        if (callback != null) {
                            callback.onSuccess(myMsg);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(myCode, myMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed("-1", "数据异常！");
                    }
                }
            }
        });

    }

    /**
     * 微信第三方登录
     *
     * @param wx_openid wx_openid
     * @callback App回调接口
     */

    public static void loginByWechat(Context context, String wx_openid, String firstLogin, @NonNull final ResultCallback<Void> callback) {
        // Logs in with a wx_openid. On a success code, the reply goes to saveLoginInfo, which
        // stores the session, closes the dialog and calls onSuccess. wx_openid and firstLogin must
        // be non-empty, or the call fails with "-1" before any request.
        if (TextUtils.isEmpty(wx_openid) || TextUtils.isEmpty(firstLogin)) {
            callback.onFailed("-1", "参数错误！");
            return;
        }
        /**设备号**/
        String imei_oaid;
        // A device id saved under android_imei_oaid is preferred. Only when none is saved is one
        // read from DeviceIdUtil. An empty result leaves deviceToken out of the request.
        if (TextUtils.isEmpty(PreferenceStore.getString(context, "android_imei_oaid"))) {
            imei_oaid = DeviceIdUtil.getDeviceId(context);
        } else {
            imei_oaid = PreferenceStore.getString(context, "android_imei_oaid");
        }
        //设备名称
        String deviceName = DeviceIdUtil.getDeviceModel();
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("wx_openid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(wx_openid));
        requestBody.append("&");
        requestBody.append("firstLogin");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(firstLogin));
        if (!TextUtils.isEmpty(imei_oaid)) {
            requestBody.append("&");
            requestBody.append("deviceToken");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(imei_oaid));
        }
        // device_name is sent only when DeviceIdUtil reports a model.
        if (!TextUtils.isEmpty(deviceName)) {
            requestBody.append("&");
            requestBody.append("device_name");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(deviceName));
        }
        String strP = requestBody.toString();
        Logger.info("body:" + strP, new Object[0]);
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat-service.example/app/apis/user/wxopenidLoginIM?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    // On the success path saveLoginInfo closes the dialog, and on the failure and
                    // exception paths it is closed here, so each outcome closes it.
                    if (ServerApi.isSuccessCode(myCode)) {
                        Gson gson = new Gson();
                        ThirdLoginResponse resp = gson.fromJson(myJson.toString(), ThirdLoginResponse.class);
                        saveLoginInfo(resp, callback);
                    } else {
                        DialogMaker.dismissProgressDialog();
                        if (callback != null) {
                            callback.onFailed(myCode, myMsg);
                        }
                    }
                } catch (Exception e) {
                    DialogMaker.dismissProgressDialog();
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed("-1", "数据异常！");
                    }
                }
            }
        });
    }


    /**
     * 手机号验证码登录Api
     *
     * @param wx_openid wx_openid
     * @param phone     手机号
     * @param message   验证码
     * @callback App回调接口
     */

    public static void loginByCode(Context context, String wx_openid, String phone, String message, String firstLogin, @NonNull final ResultCallback<Void> callback) {
        // Logs in with a phone and a verification code linked to a wx_openid. Only wx_openid and
        // phone are checked. message and firstLogin are encoded as given, so a null in either
        // throws while the request is built. The device fields follow the same rules as in
        // loginByWechat.
        if (TextUtils.isEmpty(wx_openid) || TextUtils.isEmpty(phone)) {
            callback.onFailed("-1", "参数错误！");
            return;
        }
        /**设备号**/
        String imei_oaid;
        if (TextUtils.isEmpty(PreferenceStore.getString(context, "android_imei_oaid"))) {
            imei_oaid = DeviceIdUtil.getDeviceId(context);
        } else {
            imei_oaid = PreferenceStore.getString(context, "android_imei_oaid");
        }
        //设备名称
        String deviceName = DeviceIdUtil.getDeviceModel();

        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("wx_openid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(wx_openid));
        requestBody.append("&");
        requestBody.append("message");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(message));
        requestBody.append("&");
        requestBody.append("firstLogin");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(firstLogin));
        requestBody.append("&");
        requestBody.append("phone");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(phone));
        if (!TextUtils.isEmpty(imei_oaid)) {
            requestBody.append("&");
            requestBody.append("deviceToken");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(imei_oaid));
        }
        if (!TextUtils.isEmpty(deviceName)) {
            requestBody.append("&");
            requestBody.append("device_name");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(deviceName));
        }
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(requestBody.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/user/codeLoginIM?" + encryptedBodyParams;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // The dialog closes as soon as any reply arrives, before decryption. On success,
                // saveLoginInfo closes it again.
                DialogMaker.dismissProgressDialog();
                try {

                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        Gson gson = new Gson();
                        ThirdLoginResponse resp = gson.fromJson(myJson.toString(), ThirdLoginResponse.class);
                        saveLoginInfo(resp, callback);
                    } else {
                        DialogMaker.dismissProgressDialog();
                        if (callback != null) {
                            callback.onFailed(myCode, myMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * 申诉
     */
    public static void submitAppeal(String header, String phoneNumber, String joinTime, String zfbNumber,
                                    String bankNumber, String bankName, final @NonNull ResultCallback<String> callback) {
        // Sends an account appeal with name, phone and join date, all of which are required. The
        // alipay number is optional on its own. The bank card number and holder name are sent only
        // as a pair: with just one of them present, neither is sent.
        if (TextUtils.isEmpty(header) || TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(joinTime)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误！");
            }
            return;
        }
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("name");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(header));
        requestBody.append("&");
        requestBody.append("phone");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(phoneNumber));
        requestBody.append("&");
        requestBody.append("join_date");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(joinTime));
        if (!TextUtils.isEmpty(zfbNumber)) {
            requestBody.append("&");
            requestBody.append("alipay_no");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(zfbNumber));
        }
        if (!TextUtils.isEmpty(bankNumber) && !TextUtils.isEmpty(bankName)) {
            requestBody.append("&");
            requestBody.append("bankcardno");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(bankNumber));
            requestBody.append("&");
            requestBody.append("realname");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(bankName));
        }
        String strP = requestBody.toString();
        Logger.info("body:" + strP, new Object[0]);
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/user/appealInfo?" + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        if (callback != null) {
                            callback.onSuccess(myMsg);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(myCode, myMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed("-1", "数据异常！");
                    }
                }
            }
        });
    }

    /**
     * Returns the version name from HeaderProvider. Every request here that sends current_version
     * gets its value from this method.
     */
    public static String getAppVersion(Context context) {
        return HeaderProvider.getInstance().getVersionName();
    }

    /**
     * 删除帐号绑定的设备
     *
     * @param id          用户id
     * @param device_id   设备号
     * @param cx_username 云信accid
     */
    public static void deleteDeviceToken(String id, String device_id, final String cx_username, final String cx_usertoken, final ServerApi.ResultCallback<Void> callback) {
        // Unbinds a device from the account named by the arguments, taking credentials from the
        // caller as getDeviceToken does. onSuccess receives null, and a parse failure uses the
        // deletion fallback text.
        String current_version = getAppVersion(BaseApplication.getAppContext());
        StringBuilder requestBody = new StringBuilder();
        // 写入get请求参数
        requestBody.append("id");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(id));
        requestBody.append("&");
        requestBody.append("device_id");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(device_id));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_username));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(cx_usertoken));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.chat-service.example/app/apis/deviceToken/del?" + encryptedBodyParams;
        Logger.info("url:" + url, new Object[0]);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "删除异常！");
                }
            }
        });
    }

    /**
     * 剩余修改次数
     */
    public static void checkPhoneModifyRemaining(final ServerApi.ResultCallback callback) {
        // Asks how many phone changes remain, with the signed string passed to execute as a
        // separate argument. The callback is a raw ResultCallback and success passes null. The
        // handler returns no count, so a caller learns only whether the server code was a success.
        String current_version = getAppVersion(BaseApplication.getAppContext());

        StringBuilder requestBody = new StringBuilder();
        requestBody.append("cxuserid");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getUserId()));
        requestBody.append("&");
        requestBody.append("current_version");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(current_version));
        requestBody.append("&");
        requestBody.append("cx_username");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(UserCache.getAccount()));
        requestBody.append("&");
        requestBody.append("cx_usertoken");
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(AppPrefs.getToken()));
        String strP = requestBody.toString();
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/modifyPhone/checkRemainNum";
        NimHttpClient.getInstance().execute(url, encryptedBodyParams, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "查询异常！");
                }
            }
        });
    }

    /**
     * 创建收藏
     */
    public static void createFavorite(String source, String type, String content, String filename, String filesize,
                                      String fileurl, String thumbnail, String msgid, String sessionid,
                                      String sessiontype, String file_hash,
                                      final ResultCallback<String> callback) {

        // Creates a favorite from a message or a file. After the common parameters, each field is
        // appended only when non-empty, in a fixed order. A text favorite can therefore leave out
        // the file fields, and a file favorite can leave out content.
        StringBuilder requestBody = FriendsCircleApi.INSTANCE.buildCommonParams();
        if (!TextUtils.isEmpty(source)) {
            requestBody.append("&");
            requestBody.append("source");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(source));
        }
        if (!TextUtils.isEmpty(type)) {
            requestBody.append("&");
            requestBody.append("type");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(type));
        }

        if (!TextUtils.isEmpty(content)) {
            requestBody.append("&");
            requestBody.append("content");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(content));
        }

        if (!TextUtils.isEmpty(filename)) {
            requestBody.append("&");
            requestBody.append("filename");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(filename));
        }

        if (!TextUtils.isEmpty(filesize)) {
            requestBody.append("&");
            requestBody.append("filesize");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(filesize));
        }

        if (!TextUtils.isEmpty(fileurl)) {
            requestBody.append("&");
            requestBody.append("fileurl");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(fileurl));
        }

        if (!TextUtils.isEmpty(thumbnail)) {
            requestBody.append("&");
            requestBody.append("thumbnail");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(thumbnail));
        }

        if (!TextUtils.isEmpty(msgid)) {
            requestBody.append("&");
            requestBody.append("msgid");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(msgid));
        }

        if (!TextUtils.isEmpty(sessionid)) {
            requestBody.append("&");
            requestBody.append("sessionid");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(sessionid));
        }
        if (!TextUtils.isEmpty(sessiontype)) {
            requestBody.append("&");
            requestBody.append("sessiontype");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(sessiontype));
        }

        if (!TextUtils.isEmpty(file_hash)) {
            requestBody.append("&");
            requestBody.append("file_hash");
            requestBody.append("=");
            requestBody.append(URLEncoder.encode(file_hash));
        }
        String strP = requestBody.toString();
        Logger.info("body:" + strP, new Object[0]);

        String myjson = "myjson: " + strP;
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/collect/create";

        NimHttpClient.getInstance().execute(url, encryptedBodyParams, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {

                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Fetches one page of favorites. page is appended as a plain integer, so page 2 adds "&page=2"
     * to the common parameters. On a success code, the reply is mapped onto FavoritesListEntity
     * with GsonUtils.
     */
    public static void getFavoritesList(int page, final ResultCallback<FavoritesListEntity> callback) {
        StringBuilder requestBody = FriendsCircleApi.INSTANCE.buildCommonParams();
        requestBody.append("&");
        requestBody.append("page");
        requestBody.append("=");
        requestBody.append(page);
        String strP = requestBody.toString();
        Logger.info("body:" + strP, new Object[0]);
        String encryptedBodyParams = null;
        try {
            encryptedBodyParams = RequestSigner.sign(strP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.chat-service.example/app/apis/collect/list";
        String favoritesList = "favoritesList: " + encryptedBodyParams;
        NimHttpClient.getInstance().execute(url, encryptedBodyParams, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    String s = ServerApi.decryptResponse(response);
                    JSONObject myJson = JSON.parseObject(s);
                    String myCode = myJson.getString("code");
                    String myMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(myCode)) {
                        String mysJSONString = "myjson: " + myJson.toString();
                        FavoritesListEntity entity = GsonUtils.fromJson(myJson.toJSONString(), FavoritesListEntity.class);
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailed(myCode, myMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

}
