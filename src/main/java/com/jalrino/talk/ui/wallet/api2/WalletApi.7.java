/*
 * Sends the wallet and red packet requests to the server and hands the parsed replies back through
 * HttpHelper.ResultCallback. Every method takes the same path: gather credentials from its
 * arguments or from AppPrefs, check that they are non-empty, build a URL-encoded query string with
 * the user token last, pass it through RequestSigner.sign, append the result to a fixed endpoint
 * and send it with NimHttpClient. The reply is decrypted with HttpHelper.decryptResponse, parsed,
 * and routed to onSuccess or onFailed by its code. Input that fails the checks is reported at once
 * with code "-1" (or "500" when the network check fails), while server results arrive later in the
 * HTTP callback.
 */
package com.jalrino.talk.ui.wallet.api2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.common.log.Logger;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.HttpHelper;
import com.jalrino.talk.ui.redpacket.bean.RedPacketResultBean;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.wallet.bean.BillDetailsResponse;
import com.jalrino.talk.ui.wallet.bean.FilterOptionsBean;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;

import device.identity.core.info.DeviceInfoManager;
import device.identity.core.info.model.DeviceInfo;

import java.net.URLEncoder;

/**
 * Holds only static methods and no fields, so calls share no state here and may overlap; each call
 * dismisses the shared progress dialog on every exit path, early or late.
 */
public class WalletApi {

    /**
     * 检测定向红包状态
     * 参数：id、tid、directionalredpackageinfo、current_version、cx_username（用户账号）、cx_usertoken（用户token）
     */
    public static void checkDirectionalRedPacket(boolean isSharding, final String id, final String tid, final String
            groupRedPackageInfo, final String cx_username, final String cx_usertoken, final HttpHelper.ResultCallback<RedPacketResultBean> callback) {
        // The version is read before validation so that a missing version also stops the call here
        // instead of sending an empty current_version value.
        final String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // TextUtils.isEmpty treats null and "" the same, so any null or blank value among these
        // six fails here and no request is sent.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(tid) || TextUtils.isEmpty(groupRedPackageInfo) || TextUtils
                .isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)) {
            // Dismissing here keeps a progress dialog shown by the caller from staying open when
            // the request is never sent.
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Each value goes through URLEncoder.encode so that characters such as a space or "&"
        // become "+" and "%26" and cannot split the query. For example, a tid of "a b&c" is sent
        // as "tid=a+b%26c". cx_usertoken must stay the last pair, because the log line below cuts
        // the string at it.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("tid").append("=").append(URLEncoder.encode(tid)).append("&")
                .append("directionalredpackageinfo").append("=").append(URLEncoder.encode(groupRedPackageInfo)).append
                ("&")
                .append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        // the token is always the last parameter; keep it out of the log
        Logger.debug("body:" + builder.substring(0, builder.lastIndexOf("&cx_usertoken=")));

        String body = null;
        try {
            // The signer receives the whole plain query, token included, and its output replaces
            // it as the query string. If it throws, the exception is only printed and body keeps
            // its initial null.
            body = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag picks between two endpoint variants, one with a "_sharding" suffix; the query
        // sent is the same for both.
        String domain = isSharding
                ? "https://api.messenger.example/im/apis/redpackage/checkDirectionalgroupRedstatus_sharding"
                : "https://api.messenger.example/im/apis/redpackage/checkDirectionalgroupRedstatus";
        // The signed string is sent as the URL query through the one-argument execute; no separate
        // request body is built.
        String url = domain + "?" + body;
        Logger.debug("url:" + url);
        NimHttpClient.getInstance()
                .execute(url, new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        // The dialog is dismissed before parsing, so it closes whether the reply
                        // parses or not. The code and exception arguments are not read; the
                        // outcome is judged only from the response text.
                        DialogMaker.dismissProgressDialog();
                        try {
                            response = HttpHelper.decryptResponse(response);
                            // The decrypted text is parsed with fastjson and written back to text
                            // so that Gson can map it onto the bean.
                            JSON json = JSON.parseObject(response);
                            Gson gson = new Gson();
                            RedPacketResultBean result = gson.fromJson(json.toString(),
                                    RedPacketResultBean.class);
                            // Unlike the other methods, success here means one of these four
                            // listed codes, not HttpHelper.isSuccessCode. Any other code goes to
                            // onFailed with the server's code and message, whatever isSuccessCode
                            // would say.
                            if ("10117".equals(result.getCode()) || "10119".equals(result.getCode()) ||
                                    "10118".equals(result.getCode()) || "10123".equals(result.getCode())) {
                                callback.onSuccess(result);
                            } else {
                                callback.onFailed(result.getCode(), result.getMsg());
                            }
                        } catch (Exception e) {
                            // Any exception from decryption, parsing or reading the bean is
                            // reported as code "-1" with a generic data error message.
                            callback.onFailed("-1", "数据异常！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 群抢红包
     * 参数：id、accid、tid、groupredpackageinfo、current_version、cx_username（用户账号）、cx_usertoken（用户token）
     */
    public static void getGroupRedPacketRecord(boolean isSharding, final String id, final String accid, final String tid,
                                               final String groupRedPackageInfo, final String cx_username, final
                                               String cx_usertoken, final HttpHelper.ResultCallback<RedPacketResultBean>
                                                       callback) {
        // Same flow as checkDirectionalRedPacket, but accid is also required, so seven values must
        // be non-empty before anything is sent.
        final String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(tid) || TextUtils
                .isEmpty
                        (groupRedPackageInfo) || TextUtils
                .isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        // The packet info is sent under the key groupredpackageinfo, while the two directional
        // calls send the same argument under directionalredpackageinfo.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("accid").append("=").append(URLEncoder.encode(accid)).append("&")
                .append("tid").append("=").append(URLEncoder.encode(tid)).append("&")
                .append("groupredpackageinfo").append("=").append(URLEncoder.encode(groupRedPackageInfo))
                .append("&")
                .append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        // Logs the query up to, but not including, the token pair.
        Logger.debug("body:" + builder.substring(0, builder.lastIndexOf("&cx_usertoken=")));

        String body = null;
        try {
            // If signing throws, the exception is only printed and body stays null.
            body = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag selects the "_sharding" variant of the grouprec endpoint.
        String domain = isSharding
                ? "https://api.messenger.example/im/apis/redpackage/grouprec_sharding"
                : "https://api.messenger.example/im/apis/redpackage/grouprec";
        String url = domain + "?" + body;
        Logger.debug("url:" + url);
        NimHttpClient.getInstance()
                .execute(url, new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        // Dismissed first, so the dialog closes even when the reply cannot be
                        // parsed.
                        DialogMaker.dismissProgressDialog();
                        try {
                            response = HttpHelper.decryptResponse(response);
                            JSON json = JSON.parseObject(response);
                            Gson gson = new Gson();
                            RedPacketResultBean result = gson.fromJson(json.toString(),
                                    RedPacketResultBean.class);
                            String resultCode = result.getCode();
                            String msg = result.getMsg();
                            // Success is decided by HttpHelper.isSuccessCode; on success the whole
                            // bean is passed on, and on failure the server's code and msg are
                            // passed on unchanged.
                            if (HttpHelper.isSuccessCode(resultCode)) {
                                callback.onSuccess(result);
                                Logger.debug("接收成功");
                            } else {
                                callback.onFailed(resultCode, msg);
                                Logger.debug("接受失败：" + resultCode + "," + msg);
                            }
                        } catch (Exception e) {
                            // Any exception in decryption or parsing becomes code "-1".
                            callback.onFailed("-1", "数据异常！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 抢定向红包
     * 参数：id、accid、tid、directionalredpackageinfo、current_version、cx_username（用户账号）、cx_usertoken（用户token）
     */
    public static void getDirectionalRedPacketRecord(boolean isSharding, final String id, final String accid, final
    String tid, final String groupRedPackageInfo, final String cx_username, final String cx_usertoken, final HttpHelper
                                                             .ResultCallback<RedPacketResultBean> callback) {
        // Takes the same seven values as getGroupRedPacketRecord and fails fast with "-1" when any
        // of them is empty.
        final String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(tid) || TextUtils
                .isEmpty
                        (groupRedPackageInfo) || TextUtils
                .isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Same pairs and order as the group call, except the packet info goes under
        // directionalredpackageinfo. The token stays last for the log cut below.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("accid").append("=").append(URLEncoder.encode(accid)).append("&")
                .append("tid").append("=").append(URLEncoder.encode(tid)).append("&")
                .append("directionalredpackageinfo").append("=").append(URLEncoder.encode(groupRedPackageInfo))
                .append("&")
                .append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        Logger.debug("body:" + builder.substring(0, builder.lastIndexOf("&cx_usertoken=")));

        String body = null;
        try {
            // If signing throws, body keeps its null value and the exception is only printed.
            body = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag selects between directionalrec and its "_sharding" variant.
        String domain = isSharding
                ? "https://api.messenger.example/im/apis/redpackage/directionalrec_sharding"
                : "https://api.messenger.example/im/apis/redpackage/directionalrec";
        String url = domain + "?" + body;
        Logger.debug("url:" + url);
        NimHttpClient.getInstance()
                .execute(url, new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        try {
                            response = HttpHelper.decryptResponse(response);
                            JSON json = JSON.parseObject(response);
                            Gson gson = new Gson();
                            RedPacketResultBean result = gson.fromJson(json.toString(),
                                    RedPacketResultBean.class);
                            String resultCode = result.getCode();
                            String msg = result.getMsg();
                            // As in the group call, HttpHelper.isSuccessCode decides the branch;
                            // the bean reaches onSuccess unchanged.
                            if (HttpHelper.isSuccessCode(resultCode)) {
                                callback.onSuccess(result);
                                Logger.debug("接收成功");
                            } else {
                                callback.onFailed(resultCode, msg);
                                Logger.debug("接受失败：" + resultCode + "," + msg);
                            }
                        } catch (Exception e) {
                            callback.onFailed("-1", "数据异常！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 账单详情
     * id               钱包号id
     * accid            渠道号
     * cx_username      用户账号
     * cx_usertoken     用户token
     * current_version  当前版本
     * detail_id        账单ID
     * tradeno          交易号
     */
    public static void getBillDetails(Context context, final String detailId, final String tradeNo, final HttpHelper
            .ResultCallback<BillDetailsResponse> callback) {
        // The network check runs before any preference is read. When offline, the caller gets code
        // "500" and the dialog is dismissed after the callback rather than before.
        if (!NetworkUtil.isNetAvailable(context)) {
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            DialogMaker.dismissProgressDialog();
            return;
        }
        // Credentials come from AppPrefs, not from arguments, so the caller must have a signed-in
        // account stored before calling.
        final String id = AppPrefs.getUserId();
        final String accid = AppPrefs.getAccount();
        // accid and cx_username are both read from AppPrefs.getAccount, so they always carry the
        // same value.
        final String cx_username = AppPrefs.getAccount();
        final String cx_usertoken = AppPrefs.getToken();
        final String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // detailId and the four stored values must be non-empty; any empty one ends the call with
        // "-1".
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)
                || TextUtils.isEmpty(detailId) || TextUtils.isEmpty(id) || TextUtils.isEmpty(accid)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Here cx_username comes before current_version, and detail_id and tradeno follow;
        // cx_usertoken is still appended last so the log cut below hides it.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("accid").append("=").append(URLEncoder.encode(accid)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&")
                .append("detail_id").append("=").append(URLEncoder.encode(detailId)).append("&")
                .append("tradeno").append("=").append(URLEncoder.encode(tradeNo)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        Logger.debug("body:" + builder.substring(0, builder.lastIndexOf("&cx_usertoken=")));

        String body = null;
        try {
            // A signing exception is printed and body keeps its null value.
            body = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This endpoint has no sharded variant, so the URL is fixed.
        String domain = "https://api.messenger.example/im/apis/pay/showWalletDetailPage";
        final String url = domain + "?" + body;
        Logger.debug("url:" + url);
        NimHttpClient.getInstance()
                .execute(url, new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        try {
                            response = HttpHelper.decryptResponse(response);
                            JSON json = JSON.parseObject(response);
                            Gson gson = new Gson();
                            BillDetailsResponse result =
                                    gson.fromJson(json.toString(), BillDetailsResponse.class);
                            String code1 = result.getCode();
                            String msg = result.getMsg();
                            // HttpHelper.isSuccessCode picks the branch, and the parsed
                            // BillDetailsResponse is passed to onSuccess as a whole.
                            if (HttpHelper.isSuccessCode(code1)) {
                                callback.onSuccess(result);
                                Logger.debug("接收成功");
                            } else {
                                callback.onFailed(code1, msg);
                                Logger.debug("接受失败：" + code1 + "," + msg);
                            }
                        } catch (Exception e) {
                            // Decryption or parsing failures are reported as "-1".
                            callback.onFailed("-1", "数据异常！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 红包详情
     * 参数：id、groupredpackageinfo、current_version、cx_username（用户账号）、cx_usertoken（用户token）
     */
    public static void getGroupRedPacketInfo(final boolean isSharding, final String groupRedPackageInfo, final HttpHelper.ResultCallback<RedPacketResultBean> callback) {
        // The wallet id, account and token come from AppPrefs; only the packet info and the
        // sharding flag come from the caller.
        final String id = AppPrefs.getUserId();
        final String cx_username = AppPrefs.getAccount();
        final String cx_usertoken = AppPrefs.getToken();
        final String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // No accid is needed here; the packet info and the four stored values must be non-empty,
        // otherwise the call returns "-1" without sending.
        if (TextUtils.isEmpty(groupRedPackageInfo) || TextUtils.isEmpty(id) || TextUtils.isEmpty(cx_username) || TextUtils
                .isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Sends id, groupredpackageinfo, current_version and cx_username, then the token last, so
        // the log line can drop it.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("groupredpackageinfo").append("=").append(URLEncoder.encode(groupRedPackageInfo))
                .append("&")
                .append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        Logger.debug("body:" + builder.substring(0, builder.lastIndexOf("&cx_usertoken=")));

        String body = null;
        try {
            body = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag selects the "_sharding" variant of seeGroupRedPackageGetInfo.
        String domain = isSharding
                ? "https://api.messenger.example/im/apis/redpackage/seeGroupRedPackageGetInfo_sharding"
                : "https://api.messenger.example/im/apis/redpackage/seeGroupRedPackageGetInfo";
        final String url = domain + "?" + body;
        Logger.debug("url:" + url);
        NimHttpClient.getInstance()
                .execute(url, new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        try {
                            response = HttpHelper.decryptResponse(response);
                            JSON json = JSON.parseObject(response);
                            Gson gson = new Gson();
                            RedPacketResultBean result = gson.fromJson(json.toString
                                    (), RedPacketResultBean.class);
                            String code1 = result.getCode();
                            String msg = result.getMsg();
                            // Success is decided by HttpHelper.isSuccessCode, and the same
                            // RedPacketResultBean type as the grab calls is returned.
                            if (HttpHelper.isSuccessCode(code1)) {
                                callback.onSuccess(result);
                                Logger.debug("接收成功");
                            } else {
                                callback.onFailed(code1, msg);
                                Logger.debug("接受失败：" + code1 + "," + msg);
                            }
                        } catch (Exception e) {
                            callback.onFailed("-1", "数据异常！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 账单筛选条件列表
     * id,钱包号id
     * accid,钱包渠道号
     * current_version,当前版本
     * cx_username,用户账号
     * cx_usertoken,用户token
     */
    public static void getFilterOptions(Context context, final HttpHelper.ResultCallback<FilterOptionsBean> callback) {
        // Checks the network before reading credentials, reporting "500" when offline and
        // dismissing the dialog afterwards.
        if (!NetworkUtil.isNetAvailable(context)) {
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            DialogMaker.dismissProgressDialog();
            return;
        }
        // As in getBillDetails, accid and cx_username are both the stored account value.
        final String id = AppPrefs.getUserId();
        final String accid = AppPrefs.getAccount();
        final String cx_username = AppPrefs.getAccount();
        final String cx_usertoken = AppPrefs.getToken();
        final String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // The same five stored values must be non-empty; this call takes no caller-supplied
        // request values.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(cx_username) || TextUtils
                .isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Only the credential pairs and version are sent, with the token last.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("accid").append("=").append(URLEncoder.encode(accid)).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        Logger.debug("body:" + builder.substring(0, builder.lastIndexOf("&cx_usertoken=")));

        String body = null;
        try {
            body = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed endpoint with no sharded variant.
        String domain = "https://api.messenger.example/im/apis/pay/showDetailType";
        final String url = domain + "?" + body;
        Logger.debug("url:" + url);
        NimHttpClient.getInstance()
                .execute(url, new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        try {
                            response = HttpHelper.decryptResponse(response);
                            JSON json = JSON.parseObject(response);
                            Gson gson = new Gson();
                            FilterOptionsBean result =
                                    gson.fromJson(json.toString(), FilterOptionsBean.class);
                            String code1 = result.getCode();
                            String msg = result.getMsg();
                            // The parsed FilterOptionsBean reaches onSuccess only when
                            // HttpHelper.isSuccessCode accepts its code.
                            if (HttpHelper.isSuccessCode(code1)) {
                                callback.onSuccess(result);
                                Logger.debug("接收成功");
                            } else {
                                callback.onFailed(code1, msg);
                                Logger.debug("接受失败：" + code1 + "," + msg);
                            }
                        } catch (Exception e) {
                            callback.onFailed("-1", "数据异常！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 关闭指纹支付
     * id,钱包号id
     * cx_username,用户账号
     * cx_usertoken,用户token
     * cpu_id,设备标识
     */
    public static void closeFingerprintPay(final HttpHelper.ResultCallback<String> callback) {
        // No app version is read or sent here; the request carries the wallet id, the account, the
        // token and a device id.
        final String id = AppPrefs.getUserId();
        final String cx_username = AppPrefs.getAccount();
        final String cx_usertoken = AppPrefs.getToken();
        // The device info supplies cpu_id; a null result fails validation below, so getCpuId is
        // only called on a non-null object.
        final DeviceInfo deviceInfo = DeviceInfoManager.getDeviceInfo();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || deviceInfo == null) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        // cpu_id is placed second and the token last, keeping the log cut below in step with the
        // other methods.
        builder.append("id").append("=").append(URLEncoder.encode(id)).append("&")
                .append("cpu_id").append("=").append(URLEncoder.encode(deviceInfo.getCpuId())).append("&")
                .append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&")
                .append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        Logger.debug("body:" + builder.substring(0, builder.lastIndexOf("&cx_usertoken=")));

        String body = null;
        try {
            body = RequestSigner.sign(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed fingerprint-close endpoint with no sharded variant.
        String domain = "https://api.messenger.example/im/apis/fingerpay/android/close";
        final String url = domain + "?" + body;
        Logger.debug("url:" + url);
        NimHttpClient.getInstance()
                .execute(url, new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        try {
                            response = HttpHelper.decryptResponse(response);
                            // The reply is read as a plain JSONObject rather than mapped onto a
                            // bean, because only three string fields are needed.
                            JSONObject result = JSON.parseObject(response);
                            // A null parse result turns all three fields into "", so code1 is ""
                            // and the failure branch is decided by HttpHelper.isSuccessCode on
                            // that empty code.
                            String code1 = result != null ? result.getString("code") : "";
                            String msg = result != null ? result.getString("msg") : "";
                            // fastjson's getString returns null for an absent key, so onSuccess
                            // may receive null resultData even when the code is a success.
                            String resultData = result != null ? result.getString("resultData") : "";
                            if (HttpHelper.isSuccessCode(code1)) {
                                callback.onSuccess(resultData);
                                Logger.debug("接收成功");
                            } else {
                                callback.onFailed(code1, msg);
                                Logger.debug("接收失败：" + code1 + "," + msg);
                            }
                        } catch (Exception e) {
                            // Here the stack trace is printed before the "-1" failure is reported,
                            // the reverse of the other methods.
                            e.printStackTrace();
                            callback.onFailed("-1", "数据异常！");
                        }
                    }
                });
    }
}
