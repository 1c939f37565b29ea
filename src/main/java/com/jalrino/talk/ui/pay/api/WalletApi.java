/*
 * Wraps the wallet and red-packet backend calls as static methods that report only through
 * MinaApi.ResultCallback. Each method reads the current user's id, account and token from AppPrefs
 * or UserCache and checks them for emptiness. It then URL-encodes them with its own arguments into
 * an a=b&c=d string, passes that string to RequestSigner.sign, and sends the resulting URL through
 * NimHttpClient. Every reply is run through MinaApi.decryptResponse, parsed with fastjson, and
 * judged by MinaApi.isSuccessCode on its code field, read either directly or after mapping into a
 * Gson bean. No state is kept between calls, and nearly every exit path dismisses the DialogMaker
 * progress dialog, so a caller may show that dialog before calling.
 */
package com.jalrino.talk.ui.pay.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.google.gson.Gson;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.common.logging.Logger;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.balancewallet.bean.BalanceRechargeWithdrawStateResponse;
import com.jalrino.talk.ui.balancewallet.bean.BwBalanceResponse;
import com.jalrino.talk.ui.balancewallet.bean.RechargePreOrderResponse;
import com.jalrino.talk.ui.balancewallet.bean.SxyWalletSwitchResponse;
import com.jalrino.talk.ui.redpacket.bean.RedPacketMessageBean;
import com.jalrino.talk.ui.redpacket.bean.RedPacketResultBean;
import com.jalrino.talk.ui.tool.util.RandomUtils;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.wallet.bean.BalanceCheckOrderPayStateBean;
import com.jalrino.talk.ui.wallet.model.WalletDetailsResponse;
import com.jalrino.talk.utils.RepairPolicy;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;

import java.net.URLEncoder;

/**
 * Has no fields, so its methods can be called in any order and from any number of callers. Each
 * call reads credentials at the moment it runs, so a call made after logout or before login fails
 * locally with code "-1" instead of reaching the network.
 */
public class WalletApi {

    /**
     * 创建钱包账户
     */
    public static void createWalletAccount(final MinaApi.ResultCallback<String> callback) {
        //1.获取参数信息
        String userId = AppPrefs.getUserId();
        // The wallet-account methods take the username from UserCache, while the red-packet
        // methods use AppPrefs.getAccount, so the two families can send different usernames if
        // those sources ever disagree.
        String cx_username = UserCache.getAccount();
        String token = AppPrefs.getToken();
        // mac comes from DeviceUtils.getMacAddress() and is not part of the emptiness check below;
        // an empty value is still sent, as an empty mac field, rather than dropped.
        String mac = DeviceUtils.getMacAddress();

        // A missing credential ends the call here with code "-1" and no request is made; the
        // dialog is dismissed first so the caller never waits on a request that was never sent.
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        // The field order matters because this exact concatenated string is the input to
        // RequestSigner.sign, so reordering or renaming a field changes what gets signed.
        // URLEncoder.encode(String) uses the platform default charset and turns spaces into '+';
        // for example username "a b" and token "t&1" become cx_username=a+b&cx_usertoken=t%261,
        // which keeps a '&' inside a value from splitting it into a new field.
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(token)).append("&");
        body.append("mac").append("=").append(TextUtils.isEmpty(mac) ? "" : URLEncoder.encode(mac)).append("&");
        // The last field is appended without a trailing '&', so the signed string never ends in a
        // separator; any new field added after it must first add the separator.
        body.append("cxuserid").append("=").append(URLEncoder.encode(userId));
        //3.sign签名值
        String sign = null;
        try {
            // The signer's return value becomes the whole query string of the URL; the raw body is
            // never appended itself, so the request carries exactly what sign returns.
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url
        String url = "https://api.messenger.example/app/apis/sxywallet/account/create?" + sign;
        Logger.log("url:" + url);
        // The outcome reaches the caller only through this callback, since the method itself
        // returns nothing.
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // Dismissing here, before any branch, covers every response, including ones that
                // fail to decrypt or parse.
                DialogMaker.dismissProgressDialog();
                try {
                    // The HTTP code and throwable passed in are not examined; only the body
                    // decides the outcome, through decryption, parsing and the code field.
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSONObject mResponse = JSON.parseObject(respDataStr);
                    // A body that parses to no object is reported as "400" instead of being passed
                    // on as an empty success.
                    if (mResponse == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    // On success only the resultData field is returned, as a plain string; every
                    // other field of the reply is dropped.
                    if (MinaApi.isSuccessCode(mResponse.getString("code"))) {
                        if (callback != null) {
                            callback.onSuccess(mResponse.getString("resultData"));
                        }
                    } else {
                        if (callback != null) {
                            // The server's own code and msg are forwarded unchanged, so callers
                            // can react to specific server codes.
                            callback.onFailed(mResponse.getString("code"), mResponse.getString("msg"));
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // A decryption or parsing exception is reported with the same "400" code and
                    // message as the null case, so callers cannot tell the two apart.
                    if (callback != null) {
                        callback.onFailed("400", "数据异常");
                    }
                }
            }
        });
    }

    /**
     * 创建充值\提现预订单
     */
    public static void createRechargeOrWithdrawOrder(String money, final boolean isRecharge, final MinaApi.ResultCallback<RechargePreOrderResponse> callback) {
        //1.获取参数信息
        String userId = AppPrefs.getUserId();
        // Uses the same credential sources as createWalletAccount, without mac, plus the money
        // amount, which is sent exactly as given with no formatting or range check.
        String cx_username = UserCache.getAccount();
        String token = AppPrefs.getToken();

        // money is checked only for emptiness; a value such as "0" or "abc" passes and is left for
        // the server to judge.
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(money)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        // Recharge and withdraw build the identical body: username, token, user id and then money,
        // with money last so the string ends without a separator.
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(token)).append("&");
        body.append("cxuserid").append("=").append(URLEncoder.encode(userId)).append("&");
        body.append("money").append("=").append(URLEncoder.encode(money));
        //3.sign签名值
        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url
        String url = (isRecharge ? "https://api.messenger.example/app/apis/sxywallet/recharge/create"
                : "https://api.messenger.example/app/apis/sxywallet/withdraw/create") + "?" + sign;
        // isRecharge selects only the endpoint path; the signed body and the response handling are
        // the same for both directions.
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                DialogMaker.dismissProgressDialog();
                try {
                    String respDataStr = MinaApi.decryptResponse(response);
                    // fastjson parses the decrypted text and toString prints it again below, so
                    // GsonUtils maps the reply into RechargePreOrderResponse from a normalized
                    // JSON string.
                    JSON mResponse = JSON.parseObject(respDataStr);
                    if (mResponse == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    // The bean's field names must match the reply's keys for the mapping to fill
                    // them; unmatched keys are simply left out of the bean.
                    RechargePreOrderResponse responseBean = GsonUtils.fromJson(mResponse.toString(), RechargePreOrderResponse.class);
                    // Success is judged on the mapped bean's code, and the whole bean goes to the
                    // caller, which reads any order details from it.
                    if (MinaApi.isSuccessCode(responseBean.getCode())) {
                        //成功
                        if (callback != null) {
                            callback.onSuccess(responseBean);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(responseBean.getCode(), responseBean.getMsg());
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // A failure while decrypting, parsing or mapping is reported as "400", the
                    // same as an empty reply.
                    if (callback != null) {
                        callback.onFailed("400", "数据异常");
                    }
                }
            }
        });
    }

    /**
     * 查询群红包状态
     */
    public static void checkGroupRedPacketStatus(String groupId, String packageId, final MinaApi.ResultCallback<RedPacketResultBean> callback) {
        // The red-packet status queries check connectivity first and fail with "500" before
        // reading any credentials. On this path the callback runs before the dialog is dismissed,
        // the reverse of the parameter-error path below.
        if (!NetworkUtil.isNetAvailable(BaseApplication.getAppContext())) {
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            DialogMaker.dismissProgressDialog();
            return;
        }
        String id = AppPrefs.getUserId();
        // Takes the username from AppPrefs.getAccount and also requires the app version from
        // UserApi.getAppVersion, which is sent as current_version.
        String cx_username = AppPrefs.getAccount();
        final String token = AppPrefs.getToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // Only the stored credentials and the version are checked here; the group and packet
        // arguments are encoded straight into the body.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        // The stored user id goes out under the key id and the group under tid, and the token is
        // kept last, so the body ends without a separator.
        body.append("id").append("=").append(URLEncoder.encode(id)).append("&");
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        body.append("tid").append("=").append(URLEncoder.encode(groupId)).append("&");
        // packageId is sent under groupredpackageinfo, the same key the group read and receive
        // calls use.
        body.append("groupredpackageinfo").append("=").append(URLEncoder.encode(packageId)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(token));
        //3.sign签名值
        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url
        String url = "https://api.messenger.example/app/apis/sxywallet/redpackage/checkgroupRedstatus?" + sign;
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // The dialog is closed on every reply, before decoding, so a slow or failed decode
                // never leaves it showing.
                DialogMaker.dismissProgressDialog();
                try {
                    // The body is decrypted, parsed by fastjson and printed again so that Gson
                    // maps it into RedPacketResultBean in the next step.
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSON mResponse = JSON.parseObject(respDataStr);
                    // 反射成群红包返回的对象
                    RedPacketResultBean redPacketResultBean = new Gson().fromJson(mResponse.toString(), RedPacketResultBean.class);
                    // Unlike the account calls, the bean is passed on without checking its code,
                    // so the caller must read the bean's code to tell a usable status from a
                    // server refusal.
                    callback.onSuccess(redPacketResultBean);
                } catch (Exception e2) {
                    // Any decode or mapping exception is reported as "-1", not the "400" that the
                    // account calls use for the same situation.
                    callback.onFailed("-1", "数据异常！");
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取sxy钱包上下架状况
     */
    public static void searchNewSwitches(String systype, String version, final MinaApi.ResultCallback<SxyWalletSwitchResponse> callback) {
        //1.获取参数信息
        if (TextUtils.isEmpty(systype) || TextUtils.isEmpty(version)) {
            // Reads no stored credentials, so this call does not depend on a logged-in user; only
            // the two arguments are checked and sent.
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("sys_type").append("=").append(URLEncoder.encode(systype)).append("&");
        // The version is normalized by RepairPolicy.formatVersion before encoding, so the signed
        // value can differ from the version string passed in.
        body.append("version").append("=").append(URLEncoder.encode(RepairPolicy.formatVersion(version)));
        // The body is logged before signing, so the log shows the fields as they were encoded.
        Logger.log("body:" + body.toString());
        //3.sign签名值
        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url
        String url = "https://api.messenger.example/app/apis/application/searchNewSwitchs?" + sign;
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // Dismissed first, so the dialog closes on every reply whether it succeeds or
                // fails.
                DialogMaker.dismissProgressDialog();
                try {
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSON mResponse = JSON.parseObject(respDataStr);

                    String responseText = "onResponse: " + mResponse.toString();
                    Gson gson = new Gson();
                    SxyWalletSwitchResponse walletSwitchResponse = null;
                    if (mResponse != null) {
                        // The reply is mapped into SxyWalletSwitchResponse only when fastjson
                        // produced an object; otherwise the bean stays null.
                        walletSwitchResponse = gson.fromJson(mResponse.toString(), SxyWalletSwitchResponse.class);
                    }
                    // A missing bean is reported as "-1", the same code and message as a parse
                    // exception, so both look alike to the caller.
                    if (walletSwitchResponse == null) {
                        callback.onFailed("-1", "数据异常！");
                        return;
                    }
                    // code and msg are read once and reused for the callback and for the log line,
                    // so both report the same values.
                    String respCode = walletSwitchResponse.getCode();
                    String respMsg = walletSwitchResponse.getMsg();
                    //解析
                    if (MinaApi.isSuccessCode(respCode)) {
                        //成功
                        callback.onSuccess(walletSwitchResponse);
                        Logger.log("接收成功");
                    } else {
                        //失败
                        callback.onFailed(respCode, respMsg);
                        Logger.log("接受失败：" + respCode + "," + respMsg);
                    }

                } catch (Exception e2) {
                    callback.onFailed("-1", "数据异常！");
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * 创建token
     */
    public static void createClientToken(String bizStr, final MinaApi.ResultCallback<String> callback) {
        //1.获取参数信息
        String userId = AppPrefs.getUserId();
        // Same credential sources as the other account calls, plus bizStr, which is sent to the
        // server under the key businessType.
        String cx_username = UserCache.getAccount();
        String token = AppPrefs.getToken();

        // bizStr must be non-empty, and a missing credential or bizStr fails locally with "-1"
        // before any request.
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(bizStr)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(token)).append("&");
        // businessType sits between the token and the user id; this order has to stay fixed, since
        // this exact string is what gets signed.
        body.append("businessType").append("=").append(URLEncoder.encode(bizStr)).append("&");
        body.append("cxuserid").append("=").append(URLEncoder.encode(userId));
        //3.sign签名值
        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url
        String url = "https://api.messenger.example/app/apis/sxywallet/account/createClintToken?" + sign;
        // The endpoint is fixed; only the business type distinguishes one token request from
        // another.
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                DialogMaker.dismissProgressDialog();
                try {
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSONObject mResponse = JSON.parseObject(respDataStr);
                    if (mResponse == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    // The reply is read as a fastjson object directly, with no bean mapping,
                    // because only two or three string fields are needed.
                    if (MinaApi.isSuccessCode(mResponse.getString("code"))) {
                        if (callback != null) {
                            // The created token is the resultData string itself; nothing else from
                            // the reply is returned to the caller.
                            callback.onSuccess(mResponse.getString("resultData"));
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(mResponse.getString("code"), mResponse.getString("msg"));
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // Decryption or parse failures become "400", matching the empty-reply case.
                    if (callback != null) {
                        callback.onFailed("400", "数据异常");
                    }
                }
            }
        });
    }

    /**
     * 获取余额
     */
    public static void getBalance(final MinaApi.ResultCallback<BwBalanceResponse> callback) {
        //1.获取参数信息
        String userId = AppPrefs.getUserId();
        // Needs only the three stored credentials, and the body holds exactly cx_username,
        // cx_usertoken and cxuserid, in that order.
        String cx_username = UserCache.getAccount();
        String token = AppPrefs.getToken();

        // An empty credential fails with "-1" and no request is sent.
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(token)).append("&");
        body.append("cxuserid").append("=").append(URLEncoder.encode(userId));
        //3.sign签名值
        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url
        String url = "https://api.messenger.example/app/apis/sxywallet/account/showbalance?" + sign;
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // The dialog is closed before the body is examined, on every reply.
                DialogMaker.dismissProgressDialog();
                try {
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSON mResponse = JSON.parseObject(respDataStr);
                    if (mResponse == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    // fastjson's object is printed and re-read by GsonUtils into
                    // BwBalanceResponse, so the balance reaches the caller only as fields of that
                    // bean.
                    BwBalanceResponse responseBean = GsonUtils.fromJson(mResponse.toString(), BwBalanceResponse.class);
                    // Only a reply whose code passes MinaApi.isSuccessCode reaches onSuccess; any
                    // other code goes to onFailed with the server's msg.
                    if (MinaApi.isSuccessCode(responseBean.getCode())) {
                        //成功
                        if (callback != null) {
                            callback.onSuccess(responseBean);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(responseBean.getCode(), responseBean.getMsg());
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (callback != null) {
                        callback.onFailed("400", "数据异常");
                    }
                }
            }
        });
    }

    /**
     * 查询群红包信息
     */
    public static void getGroupRedPacketInfo(String packageId, final MinaApi.ResultCallback<RedPacketResultBean> callback) {
        //1.获取基础参数
        String id = AppPrefs.getUserId();
        // Unlike the status queries, this read does no connectivity check; it reads the same
        // stored credentials and app version as they do.
        String cx_username = AppPrefs.getAccount();
        String token = AppPrefs.getToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // packageId is part of this emptiness check, so an empty packet id fails locally with "-1"
        // instead of being sent.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(packageId) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("id").append("=").append(URLEncoder.encode(id)).append("&");
        // Unlike checkGroupRedPacketStatus, no group id is sent, and packageId follows straight
        // after the user id.
        body.append("groupredpackageinfo").append("=").append(URLEncoder.encode(packageId)).append("&");
        body.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(token));
        //3.sign签名值
        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url
        String url = "https://api.messenger.example/app/apis/sxywallet/redpackage/seeGroupRedPackageGetInfo?" + sign;
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // The dialog is closed first, so every reply path below can return without closing
                // it again.
                DialogMaker.dismissProgressDialog();
                try {
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSON mResponse = JSON.parseObject(respDataStr);
                    // Gson maps the printed fastjson object into the same RedPacketResultBean type
                    // that the status and receive calls use.
                    RedPacketResultBean redPacketResultBean = new Gson().fromJson(mResponse.toString(), RedPacketResultBean.class);

                    // Unlike the status check, this call tests the code, so onSuccess only
                    // receives a bean the server marked successful.
                    String respCode = redPacketResultBean.getCode();
                    String respMsg = redPacketResultBean.getMsg();
                    //解析
                    if (MinaApi.isSuccessCode(respCode)) {
                        //成功
                        callback.onSuccess(redPacketResultBean);
                        Logger.log("接收成功");
                    } else {
                        //失败
                        callback.onFailed(respCode, respMsg);
                        Logger.log("接受失败：" + respCode + "," + respMsg);
                    }
                } catch (Exception e2) {
                    // Decode or mapping errors are reported as "-1" with a message of their own,
                    // separate from server failures.
                    callback.onFailed("-1", "数据异常！");
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询单聊红包状态
     */
    public static void checkNormalRedPacketStatus(String packageId, final MinaApi.ResultCallback<RedPacketMessageBean> callback) {
        // Offline devices fail here with "500" before any credential is read, and the callback
        // runs before the dialog is dismissed.
        if (!NetworkUtil.isNetAvailable(BaseApplication.getAppContext())) {
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            DialogMaker.dismissProgressDialog();
            return;
        }
        String id = AppPrefs.getUserId();
        // The username again comes from AppPrefs.getAccount, as in the other red-packet calls.
        String cx_username = AppPrefs.getAccount();
        final String token = AppPrefs.getToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // packageId is not in this check; only the stored credentials and the app version must be
        // non-empty.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("id").append("=").append(URLEncoder.encode(id)).append("&");
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        // The single-chat packet is sent under redpackageinfo, and no tid is sent because there is
        // no group.
        body.append("redpackageinfo").append("=").append(URLEncoder.encode(packageId)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(token));
        //3.sign签名值
        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url
        String url = "https://api.messenger.example/app/apis/sxywallet/redpackage/checknormalstatus?" + sign;
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // The dialog is closed on every reply, before decoding.
                DialogMaker.dismissProgressDialog();
                try {
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSON mResponse = JSON.parseObject(respDataStr);
                    // 反射成普通红包返回的对象
                    RedPacketMessageBean redPacketMessageBean = new Gson().fromJson(mResponse.toString(), RedPacketMessageBean.class);
                    // As with the group status call, the RedPacketMessageBean is handed over
                    // without a code check, so the caller must judge its code itself.
                    callback.onSuccess(redPacketMessageBean);
                } catch (Exception e2) {
                    // Any failure while decoding is reported as "-1".
                    callback.onFailed("-1", "数据异常！");
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询充值提现状态
     */
    public static void queryRechargeOrWithdrawState(String requestId, final boolean isRecharge, final MinaApi.ResultCallback<BalanceRechargeWithdrawStateResponse> callback) {
        //1.获取参数信息
        String userId = AppPrefs.getUserId();
        // Same credential sources as the other account calls; requestId names the order whose
        // state is wanted.
        String cx_username = UserCache.getAccount();
        String token = AppPrefs.getToken();

        // requestId must be non-empty along with the credentials, or the call ends with "-1".
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(requestId)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(token)).append("&");
        body.append("cxuserid").append("=").append(URLEncoder.encode(userId)).append("&");
        // requestId is appended last and is the only field that differs from one state query to
        // the next.
        body.append("requestId").append("=").append(URLEncoder.encode(requestId));
        //3.sign签名值
        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url
        String url = (isRecharge ? "https://api.messenger.example/app/apis/sxywallet/recharge/query"
                : "https://api.messenger.example/app/apis/sxywallet/withdraw/query") + "?" + sign;
        // isRecharge picks the query endpoint, and the body does not say which kind of order it
        // is, so the flag passed here decides which kind is queried.
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                DialogMaker.dismissProgressDialog();
                try {
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSON mResponse = JSON.parseObject(respDataStr);
                    if (mResponse == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    // The reply is mapped through a printed JSON string into
                    // BalanceRechargeWithdrawStateResponse, and the caller reads the state from
                    // that bean.
                    BalanceRechargeWithdrawStateResponse responseBean = GsonUtils.fromJson(mResponse.toString(), BalanceRechargeWithdrawStateResponse.class);
                    // Success means the server accepted the query; the order's own state is in the
                    // bean and is not judged here.
                    if (MinaApi.isSuccessCode(responseBean.getCode())) {
                        //成功
                        if (callback != null) {
                            callback.onSuccess(responseBean);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(responseBean.getCode(), responseBean.getMsg());
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (callback != null) {
                        callback.onFailed("400", "数据异常");
                    }
                }
            }
        });
    }

    /**
     * 检查订单支付结果
     */
    public static void checkOrderPayState(String id, String orderId, final MinaApi.ResultCallback<BalanceCheckOrderPayStateBean> callback) {
        //1.获取参数信息
        String userId = AppPrefs.getUserId();
        // Reads the same credential sources as the other account calls and checks them for
        // emptiness, but runs no connectivity check before building the body.
        String cx_username = UserCache.getAccount();
        String token = AppPrefs.getToken();

        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        // The body carries the three credentials, then the caller's id and the payment order
        // number under payorder_no.
        StringBuilder body = new StringBuilder();
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(token)).append("&");
        body.append("cxuserid").append("=").append(URLEncoder.encode(userId)).append("&");
        body.append("id").append("=").append(URLEncoder.encode(id)).append("&");
        body.append("payorder_no").append("=").append(URLEncoder.encode(orderId));
        //3.sign签名值
        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url
        String url = "https://api.messenger.example/app/apis/sxywallet/consume/checkOrderStatus?" + sign;
        // The URL is logged before sending, as in every other call here.
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // This handler never dismisses the progress dialog, so a caller that showed one
                // must close it in its own callback.
                try {
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSON mResponse = JSON.parseObject(respDataStr);
                    // An empty reply is reported as "400", as in the other bean-mapping account
                    // calls.
                    if (mResponse == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    String responseText = "onResponse: " + mResponse.toString();
                    // GsonUtils maps the printed fastjson object into
                    // BalanceCheckOrderPayStateBean, which carries the pay state back to the
                    // caller.
                    BalanceCheckOrderPayStateBean responseBean = GsonUtils.fromJson(mResponse.toString(), BalanceCheckOrderPayStateBean.class);
                    // Only the server code decides success here; the payment result itself is left
                    // in the bean for the caller to read.
                    if (MinaApi.isSuccessCode(responseBean.getCode())) {
                        //成功
                        if (callback != null) {
                            callback.onSuccess(responseBean);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(responseBean.getCode(), responseBean.getMsg());
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (callback != null) {
                        callback.onFailed("400", "数据异常");
                    }
                }
            }
        });
    }

    /**
     * 查询定向红包状态
     */
    public static void checkDirectRedPacketStatus(String tid, final String packageId, final MinaApi.ResultCallback<RedPacketResultBean> callback) {
        // Offline devices fail with "500" before any credential is read.
        if (!NetworkUtil.isNetAvailable(BaseApplication.getAppContext())) {
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            DialogMaker.dismissProgressDialog();
            return;
        }

        String id = AppPrefs.getUserId();
        // The username comes from AppPrefs.getAccount, matching the other red-packet queries.
        String cx_username = AppPrefs.getAccount();
        final String token = AppPrefs.getToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // tid and packageId are not part of this check; only the stored credentials and the app
        // version must be non-empty.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("id").append("=").append(URLEncoder.encode(id)).append("&");
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        body.append("tid").append("=").append(URLEncoder.encode(tid)).append("&");
        // The directional packet goes under directionalredpackageinfo, with the team id sent as
        // tid just before it.
        body.append("directionalredpackageinfo").append("=").append(URLEncoder.encode(packageId)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(token));
        //3.sign签名值
        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url
        String url = "https://api.messenger.example/app/apis/sxywallet/redpackage/checkDirectRedstatus?" + sign;
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // The dialog is closed on every reply, before decoding.
                DialogMaker.dismissProgressDialog();
                try {
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSON mResponse = JSON.parseObject(respDataStr);
                    // 反射成定向包返回的对象
                    RedPacketResultBean redPacketResultBean = new Gson().fromJson(mResponse.toString(), RedPacketResultBean.class);
                    // The bean is handed over without a code check, like the other status queries,
                    // so the caller must judge its code.
                    callback.onSuccess(redPacketResultBean);
                } catch (Exception e2) {
                    // Decode or mapping failures are reported as "-1".
                    callback.onFailed("-1", "数据异常！");
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询账户交易记录
     */
    public static void queryTradeRecord(String type, String month, String page, final MinaApi.ResultCallback<WalletDetailsResponse> callback) {
        // Offline devices fail with "500" before any prefs are read.
        if (!NetworkUtil.isNetAvailable(BaseApplication.getAppContext())) {
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            DialogMaker.dismissProgressDialog();
            return;
        }

        String id = AppPrefs.getUserId();
        String cx_username = AppPrefs.getAccount();
        // cxuserid is read from AppPrefs.getAccount, the same source as cx_username, and it is
        // this value that goes out as cx_username below.
        String cxuserid = AppPrefs.getAccount();
        final String token = AppPrefs.getToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());

        // Both account reads must be non-empty, along with the id, token and app version.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cxuserid) || TextUtils.isEmpty(token) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("id").append("=").append(URLEncoder.encode(id)).append("&");
        body.append("cx_username").append("=").append(URLEncoder.encode(cxuserid)).append("&");
        body.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        // type and month are optional filters: each is appended with its separator only when
        // non-empty, so an omitted filter drops the key entirely. For example, with type empty,
        // month "x" and page "1", the tail of the body reads yearmonth=x&page=1&cx_usertoken=...
        if (!TextUtils.isEmpty(type)) {
            body.append("type").append("=").append(URLEncoder.encode(type)).append("&");
        }
        if (!TextUtils.isEmpty(month)) {
            body.append("yearmonth").append("=").append(URLEncoder.encode(month)).append("&");
        }
        // page is always sent, and the token stays last so the body never ends with '&' whichever
        // filters were omitted.
        body.append("page").append("=").append(URLEncoder.encode(page)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(token));
        //3.sign签名值
        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url
        String url = "https://api.messenger.example/app/apis/sxywallet/account/traderecord/query?" + sign;
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // The dialog is closed before decoding on every reply.
                DialogMaker.dismissProgressDialog();
                try {
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSON mResponse = JSON.parseObject(respDataStr);
                    // 反射成交易记录返回的对象
                    WalletDetailsResponse walletDetailsResponse = new Gson().fromJson(mResponse.toString(), WalletDetailsResponse.class);

                    // Success is judged on the mapped WalletDetailsResponse's code, so the trade
                    // records reach onSuccess only when the server marks the query successful.
                    String respCode = walletDetailsResponse.getCode();
                    String respMsg = walletDetailsResponse.getMsg();
                    //解析
                    if (MinaApi.isSuccessCode(respCode)) {
                        //成功
                        callback.onSuccess(walletDetailsResponse);
                        Logger.log("接收成功");
                    } else {
                        //失败
                        callback.onFailed(respCode, respMsg);
                        Logger.log("接受失败：" + respCode + "," + respMsg);
                    }
                } catch (Exception e2) {
                    // Decode or mapping failures are reported as "-1".
                    callback.onFailed("-1", "数据异常！");
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * 领取群红包
     */
    public static void receiveGroupRedPacket(String idd, String senderName, String teamId, String packageId,
                                             String cx_username, String cx_usertoken, final MinaApi.ResultCallback<RedPacketResultBean> callback) {
        // Credentials come from the caller rather than from stored prefs, and only the app version
        // is read locally. All seven values must be non-empty, or the call fails with "-1".
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(idd) || TextUtils.isEmpty(senderName) || TextUtils.isEmpty(teamId) || TextUtils.isEmpty(packageId)
                || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        // idd is sent as id, senderName as accid, teamId as tid and packageId under
        // groupredpackageinfo, followed by the version and the passed-in credentials.
        body.append("id").append("=").append(URLEncoder.encode(idd)).append("&");
        body.append("accid").append("=").append(URLEncoder.encode(senderName)).append("&");
        body.append("tid").append("=").append(URLEncoder.encode(teamId)).append("&");
        body.append("groupredpackageinfo").append("=").append(URLEncoder.encode(packageId)).append("&");
        body.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        //3.sign签名值
        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url
        String url = "https://api.messenger.example/app/apis/sxywallet/redpackage/grouprec?" + sign;
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // The dialog is closed on every reply, before decoding.
                DialogMaker.dismissProgressDialog();
                try {
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSON mResponse = JSON.parseObject(respDataStr);
                    RedPacketResultBean redPacketResultBean = new Gson().fromJson(mResponse.toString(), RedPacketResultBean.class);

                    // The code is checked here, so a claim the server refuses comes back through
                    // onFailed with the server's own code and msg.
                    String respCode = redPacketResultBean.getCode();
                    String respMsg = redPacketResultBean.getMsg();
                    //解析
                    if (MinaApi.isSuccessCode(respCode)) {
                        //成功
                        callback.onSuccess(redPacketResultBean);
                        Logger.log("接收成功");
                    } else {
                        //失败
                        callback.onFailed(respCode, respMsg);
                        Logger.log("接受失败：" + respCode + "," + respMsg);
                    }
                } catch (Exception e2) {
                    // Decode or mapping errors are reported as "-1".
                    callback.onFailed("-1", "数据异常！");
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * 发红包
     */
    public static void createRedPacket(String redPacketType, String total, String amount, String tid, String packageName, String wishingMessage,
                                       String markType, final MinaApi.ResultCallback<String> callback) {
        // Offline devices fail with "500" before any credential is read or the variate value is
        // built.
        if (!NetworkUtil.isNetAvailable(BaseApplication.getAppContext())) {
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            DialogMaker.dismissProgressDialog();
            return;
        }

        //1.获取参数信息
        String userId = AppPrefs.getUserId();
        // The username comes from AppPrefs.getAccount, like the other red-packet calls.
        String cx_username = AppPrefs.getAccount();
        String token = AppPrefs.getToken();
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        // variate joins the millisecond clock and the result of RandomUtils.randomDigits(6) as
        // text, not as a sum; a clock of 1500 and a suffix of "123456" give "1500123456". It makes
        // two otherwise identical sends produce different signed bodies.
        String variate = "" + System.currentTimeMillis() + RandomUtils.randomDigits(6);

        // Only the stored credentials and the app version are checked; redPacketType and total are
        // always sent, and the remaining packet fields are sent only when non-empty.
        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("id").append("=").append(URLEncoder.encode(userId)).append("&");
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        // pack_type, money and variate are always present; money carries total exactly as passed.
        body.append("pack_type").append("=").append(URLEncoder.encode(redPacketType)).append("&");
        body.append("money").append("=").append(URLEncoder.encode(total)).append("&");
        body.append("variate").append("=").append(URLEncoder.encode(variate)).append("&");
        // Each optional field, here amount as num, is appended together with its separator only
        // when non-empty, so an absent value drops the key rather than sending it blank.
        if (!TextUtils.isEmpty(amount)) {
            body.append("num").append("=").append(URLEncoder.encode(amount)).append("&");
        }
        if (!TextUtils.isEmpty(tid)) {
            body.append("tid").append("=").append(URLEncoder.encode(tid)).append("&");
        }
        if (!TextUtils.isEmpty(packageName)) {
            // packageName is sent under the key accid.
            body.append("accid").append("=").append(URLEncoder.encode(packageName)).append("&");
        }
        if (!TextUtils.isEmpty(wishingMessage)) {
            body.append("content").append("=").append(URLEncoder.encode(wishingMessage)).append("&");
        }
        if (!TextUtils.isEmpty(markType)) {
            // markType is sent under the key temp_confirm when given.
            body.append("temp_confirm").append("=").append(URLEncoder.encode(markType)).append("&");
        }
        // The token is always appended last and without '&', which keeps the body free of a
        // trailing separator however many optional fields were skipped.
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(token));
        //3.sign签名值
        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url
        String url = "https://api.messenger.example/app/apis/sxywallet/redpackage/create?" + sign;
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // The dialog is closed on every reply, before decoding.
                DialogMaker.dismissProgressDialog();
                try {
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSONObject mResponse = JSON.parseObject(respDataStr);
                    // An empty reply is reported as "400"; note that a thrown exception below uses
                    // "-1" instead.
                    if (mResponse == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    if (MinaApi.isSuccessCode(mResponse.getString("code"))) {
                        if (callback != null) {
                            // On success the caller receives resultData as a raw string and parses
                            // it itself.
                            callback.onSuccess(mResponse.getString("resultData"));
                        }
                    } else {
                        if (callback != null) {
                            // 4041 时把完整响应交给调用方
                            if (TextUtils.equals(mResponse.getString("code"), "4041")) {
                                // For this code the second argument is the whole reply as JSON
                                // text rather than a readable message, so the caller must parse it
                                // instead of showing it.
                                callback.onFailed(mResponse.getString("code"), mResponse.toString());
                            } else {
                                callback.onFailed(mResponse.getString("code"), mResponse.getString("msg"));
                            }
                        }
                    }
                } catch (Exception e2) {
                    if (callback != null) {
                        callback.onFailed("-1", "数据异常！");
                    }
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * 领取单聊红包
     */
    public static void receiveNormalRedPacket(String packageId, String senderName, String json, String cx_username, String cx_usertoken, final MinaApi.ResultCallback<RedPacketMessageBean> callback) {
        // Credentials come from the caller, like the other receive calls; only the app version is
        // read locally, and all six values must be non-empty.
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(packageId) || TextUtils.isEmpty(senderName) || TextUtils.isEmpty(json) || TextUtils.isEmpty(cx_username)
                || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        // packageId is sent as id and the json argument as redpackageinfo, unlike the group and
        // directional receives, where id takes their first argument and the packet goes under its
        // own key.
        body.append("id").append("=").append(URLEncoder.encode(packageId)).append("&");
        body.append("accid").append("=").append(URLEncoder.encode(senderName)).append("&");
        body.append("redpackageinfo").append("=").append(URLEncoder.encode(json)).append("&");
        body.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));

        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //url
        String url = "https://api.messenger.example/app/apis/sxywallet/redpackage/normalrec?" + sign;
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // The dialog is closed on every reply, before decoding.
                DialogMaker.dismissProgressDialog();
                try {
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSON mResponse = JSON.parseObject(respDataStr);
                    RedPacketMessageBean redPacketMessageBean = new Gson().fromJson(mResponse.toString(), RedPacketMessageBean.class);

                    // The code is checked here, so only a bean the server marked successful
                    // reaches onSuccess.
                    String respCode = redPacketMessageBean.getCode();
                    String respMsg = redPacketMessageBean.getMsg();
                    //解析
                    if (MinaApi.isSuccessCode(respCode)) {
                        //成功
                        callback.onSuccess(redPacketMessageBean);
                        Logger.log("接收成功");
                    } else {
                        //失败
                        callback.onFailed(respCode, respMsg);
                        Logger.log("接受失败：" + respCode + "," + respMsg);
                    }
                } catch (Exception e2) {
                    // Decode or mapping errors are reported as "-1".
                    callback.onFailed("-1", "数据异常！");
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * 领取定向红包接口
     */
    public static void receiveDirectionalRedPacket(String idd, String senderName, String teamId, String packageId,
                                                   String cx_username, String cx_usertoken, final MinaApi.ResultCallback<RedPacketResultBean> callback) {
        // Credentials come from the caller, and all seven values must be non-empty, or the call
        // ends with "-1".
        String current_version = UserApi.getAppVersion(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(idd) || TextUtils.isEmpty(senderName) || TextUtils.isEmpty(teamId) || TextUtils.isEmpty(packageId)
                || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(current_version)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("id").append("=").append(URLEncoder.encode(idd)).append("&");
        body.append("accid").append("=").append(URLEncoder.encode(senderName)).append("&");
        body.append("tid").append("=").append(URLEncoder.encode(teamId)).append("&");
        // Same layout as receiveGroupRedPacket, except that packageId goes under
        // directionalredpackageinfo and the endpoint differs.
        body.append("directionalredpackageinfo").append("=").append(URLEncoder.encode(packageId)).append("&");
        body.append("current_version").append("=").append(URLEncoder.encode(current_version)).append("&");
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(cx_usertoken));
        //3.sign签名值
        String sign = null;
        try {
            sign = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //url
        String url = "https://api.messenger.example/app/apis/sxywallet/redpackage/directionalrec?" + sign;
        Logger.log("url:" + url);
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                // The dialog is closed on every reply, before decoding.
                DialogMaker.dismissProgressDialog();
                try {
                    String respDataStr = MinaApi.decryptResponse(response);
                    JSON mResponse = JSON.parseObject(respDataStr);
                    RedPacketResultBean redPacketResultBean = new Gson().fromJson(mResponse.toString(), RedPacketResultBean.class);

                    String respCode = redPacketResultBean.getCode();
                    String respMsg = redPacketResultBean.getMsg();
                    // The code is checked, so a refused claim comes back through onFailed with the
                    // server's code and msg.
                    if (MinaApi.isSuccessCode(respCode)) {
                        callback.onSuccess(redPacketResultBean);
                        Logger.log("接收成功");
                    } else {
                        callback.onFailed(respCode, respMsg);
                        Logger.log("接受失败：" + respCode + "," + respMsg);
                    }
                } catch (Exception e2) {
                    // Decode or mapping errors are reported as "-1", like the other red-packet
                    // calls.
                    callback.onFailed("-1", "数据异常！");
                    e2.printStackTrace();
                }
            }
        });
    }
}
