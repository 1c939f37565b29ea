package com.jalrino.talk.ui.wallet.api2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.common.utils.LogUtil;
import com.jalrino.talk.bean.BankCardBean;
import com.jalrino.talk.common.AppConstants;
import com.jalrino.talk.common.RequestSigner;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.redpacket.bean.RedPacketMessageBean;
import com.jalrino.talk.ui.redpacket.bean.RedPacketResultBean;
import com.jalrino.talk.ui.wallet.bean.SendedRedpacketDetailsResponse;
import com.jalrino.talk.ui.wallet.bean.WxTokenBean;
import com.jalrino.talk.ui.wallet.bean.WxUserMsgBean;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;

import java.net.URLEncoder;

/*
 * Network requests for gesture codes, bank cards, red packets and WeChat account data.
 */
public class WalletApi {

    private static String stripQuery(String url) {
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    //================================手势密码===============================

    //设置支付密码
    public static void setGestureCode(final String type, final String phone, final String msgid, final String gestureCode, final String newGestureCode, final MinaApi.ResultCallback<Void> callback) {
        final String cxuserid = AppPrefs.getUserId();
        final String cx_username = UserCache.getAccount();
        final String cx_usertoken = AppPrefs.getToken();

        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(cxuserid)
                || TextUtils.isEmpty(type) || TextUtils.isEmpty(newGestureCode))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // 拼接并签名请求参数
        StringBuilder content = new StringBuilder();
        content.append("cx_username");
        content.append("=");
        content.append(URLEncoder.encode(cx_username));
        content.append("&");
        content.append("cx_usertoken");
        content.append("=");
        content.append(URLEncoder.encode(cx_usertoken));
        content.append("&");
        content.append("cxuserid");
        content.append("=");
        content.append(URLEncoder.encode(cxuserid));

        content.append("&");
        content.append("type");
        content.append("=");
        content.append(URLEncoder.encode(type));
        content.append("&");
        content.append("new_gesture_code");
        content.append("=");
        content.append(URLEncoder.encode(newGestureCode));
        if (!TextUtils.isEmpty(gestureCode)) {
            content.append("&");
            content.append("old_gesture_code");
            content.append("=");
            content.append(URLEncoder.encode(gestureCode));
        }
        if (!TextUtils.isEmpty(phone)) {
            content.append("&");
            content.append("phone");
            content.append("=");
            content.append(URLEncoder.encode(phone));
        }
        if (!TextUtils.isEmpty(msgid)) {
            content.append("&");
            content.append("msgid");
            content.append("=");
            content.append(URLEncoder.encode(msgid));
        }

        String signResult = null;
        try {
            signResult = RequestSigner.sign(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String setGestureUrl = "https://api.talk.example/app/apis/gesture/setCode?" + signResult;

        LogUtil.debug("url:" + stripQuery(setGestureUrl), new Object[0]);
        NimHttpClient.getInstance().execute(setGestureUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = JSON.parseObject(MinaApi.decodeResponse(response));
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    String errorCode = jsonObject.getString("code");
                    if (MinaApi.isSuccess(errorCode)) {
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
                }catch (Exception e){
                    e.printStackTrace();
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    //获取微信access_token
    public static void getWxAccessToken(final String code, final MinaApi.ResultCallback<WxTokenBean> callback) {

        final String getGestureUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+ AppConstants.WX_APP_ID+"&secret="+AppConstants.WX_APP_SECRET+"&code="+code+"&grant_type=authorization_code";

        NimHttpClient.getInstance().execute(getGestureUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSON json = JSON.parseObject(response);
                    WxTokenBean bean = new Gson().fromJson(json.toString(), WxTokenBean.class);
                    if(bean != null) {
                        callback.onSuccess(bean);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1","数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    // 获取微信用户信息
    public static void getWxUserInfo(final String access_token, final String openid, final MinaApi.ResultCallback<WxUserMsgBean> callback) {

        final String getGestureUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="+ access_token+"&openid="+openid;

        NimHttpClient.getInstance().execute(getGestureUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSON json = JSON.parseObject(response);
                    WxUserMsgBean bean = new Gson().fromJson(json.toString(), WxUserMsgBean.class);
                    if(bean != null){
                        callback.onSuccess(bean);
                    }else{
                        callback.onFailed("-1", "获取失败！");
                    }
                } catch (Exception e) {
                    DialogMaker.dismissProgressDialog();
                    callback.onFailed("-1","数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    //================================绑定/解绑银行卡===============================

    // 获取银行卡列表
    public static void getBankCards(Context context,final MinaApi.ResultCallback<BankCardBean> callback) {
        if (!NetworkUtil.isNetAvailable(context)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("500", "网络连接失败，请检查你的网络");
            }
            return;
        }
        final String cxuserid = AppPrefs.getUserId();
        final String cx_username = UserCache.getAccount();
        final String cx_usertoken = AppPrefs.getToken();
        final String version = UserApi.getAppVersion(BaseApplication.getAppContext());

        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(cxuserid)|| TextUtils.isEmpty(version))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder content = new StringBuilder();
        content.append("accid");
        content.append("=");
        content.append(URLEncoder.encode(cx_username));
        content.append("&");
        content.append("current_version");
        content.append("=");
        content.append(URLEncoder.encode(version));
        content.append("&");
        content.append("cx_username");
        content.append("=");
        content.append(URLEncoder.encode(cx_username));
        content.append("&");
        content.append("cx_usertoken");
        content.append("=");
        content.append(URLEncoder.encode(cx_usertoken));
        content.append("&");
        content.append("cxuserid");
        content.append("=");
        content.append(URLEncoder.encode(cxuserid));

        String signResult = null;
        try {
            signResult = RequestSigner.sign(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String getGestureUrl = "https://api.talk.example/app/apis/bankcard/qusryMyBankCard?" + signResult;

        LogUtil.debug("url:" + stripQuery(getGestureUrl), new Object[0]);
        NimHttpClient.getInstance().execute(getGestureUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = JSON.parseObject(MinaApi.decodeResponse(response));
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    String errorCode = jsonObject.getString("code");
                    if (MinaApi.isSuccess(errorCode)) {
                        try {
                            BankCardBean appVersionResponse = new Gson().fromJson(jsonObject.toString(), BankCardBean.class);
                            if (appVersionResponse != null) {
                                if (callback != null){
                                    callback.onSuccess(appVersionResponse);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed("400", "数据异常");
                                }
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
                }catch (Exception e){
                    e.printStackTrace();
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }


    // 检测红包是否可打开
    public static void checkRedPacketStatus(boolean sharding, String redid, String openid, String bankcardno, String gesturecode, final MinaApi.ResultCallback<RedPacketMessageBean> callback) {

        final String version = UserApi.getAppVersion(BaseApplication.getAppContext());

        if (TextUtils.isEmpty(redid) || TextUtils.isEmpty(openid) || TextUtils.isEmpty(bankcardno)
                || TextUtils.isEmpty(gesturecode) || TextUtils.isEmpty(version))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        if (TextUtils.isEmpty(redid) || TextUtils.isEmpty(openid) || TextUtils.isEmpty(bankcardno) || TextUtils.isEmpty(gesturecode))
        {
            return;
        }
        StringBuilder content = new StringBuilder();
        content.append("id");
        content.append("=");
        content.append(URLEncoder.encode(redid));
        content.append("&");
        content.append("redpackageinfo");
        content.append("=");
        content.append(URLEncoder.encode(openid));

        content.append("&");
        content.append("current_version");
        content.append("=");
        content.append(URLEncoder.encode(version));
        content.append("&");
        content.append("cx_username");
        content.append("=");
        content.append(URLEncoder.encode(bankcardno));
        content.append("&");
        content.append("cx_usertoken");
        content.append("=");
        content.append(URLEncoder.encode(gesturecode));

        String signResult = null;
        try {
            signResult = RequestSigner.sign(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String getGestureUrl = (sharding?"https://api.talk.example/app/apis/redpackage/checknormalstatus_sharding":"https://api.talk.example/app/apis/redpackage/checknormalstatus")
                + "?" + signResult;

        LogUtil.debug("url:" + stripQuery(getGestureUrl), new Object[0]);
        NimHttpClient.getInstance().execute(getGestureUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSON json = JSON.parseObject(MinaApi.decodeResponse(response));
                    RedPacketMessageBean bean = new Gson().fromJson(json.toString(), RedPacketMessageBean.class);
                    callback.onSuccess(bean);
                } catch (Exception e) {
                    callback.onFailed("-1","数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }


    //查询我号主发给某人的红包详情
    public static void getSentRedPacketDetails(final String createtime,final String tradeno, final MinaApi.ResultCallback<SendedRedpacketDetailsResponse> callback) {
        final String cxuserid = AppPrefs.getUserId();
        final String cx_username = UserCache.getAccount();
        final String cx_usertoken = AppPrefs.getToken();

        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(cxuserid)|| TextUtils.isEmpty(createtime)|| TextUtils.isEmpty(tradeno))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder content = new StringBuilder();
        content.append("cx_username");
        content.append("=");
        content.append(URLEncoder.encode(cx_username));
        content.append("&");
        content.append("cx_usertoken");
        content.append("=");
        content.append(URLEncoder.encode(cx_usertoken));
        content.append("&");
        content.append("cxuserid");
        content.append("=");
        content.append(URLEncoder.encode(cxuserid));
        content.append("&");
        content.append("createtime");
        content.append("=");
        content.append(URLEncoder.encode(createtime));
        content.append("&");
        content.append("tradeno");
        content.append("=");
        content.append(URLEncoder.encode(tradeno));

        String signResult = null;
        try {
            signResult = RequestSigner.sign(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String getNewsListUrl = "https://api.talk.example/app/apis/pay/redpackDetail?" + signResult;

        LogUtil.debug("url:" + stripQuery(getNewsListUrl), new Object[0]);
        NimHttpClient.getInstance().execute(getNewsListUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = JSON.parseObject(MinaApi.decodeResponse(response));
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    String errorCode = jsonObject.getString("code");
                    if (MinaApi.isSuccess(errorCode)) {
                        try {
                            SendedRedpacketDetailsResponse detailsResponse = new Gson().fromJson(jsonObject.toString(), SendedRedpacketDetailsResponse.class);
                            if (callback != null) {
                                callback.onSuccess(detailsResponse);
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
                }catch (Exception e){
                    e.printStackTrace();
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    // 检测群组红色包是否可打开
    public static void checkGroupRedPacketStatus(boolean sharding, String redid, String getgrouppackageno, String openid, String bankcardno, String gesturecode, final MinaApi.ResultCallback<RedPacketResultBean> callback) {
        final String version = UserApi.getAppVersion(BaseApplication.getAppContext());

        if (TextUtils.isEmpty(redid) || TextUtils.isEmpty(getgrouppackageno)|| TextUtils.isEmpty(openid) || TextUtils.isEmpty(bankcardno) || TextUtils.isEmpty(gesturecode) || TextUtils.isEmpty(version))
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder content = new StringBuilder();
        content.append("id");
        content.append("=");
        content.append(URLEncoder.encode(redid));
        content.append("&");
        content.append("tid");
        content.append("=");
        content.append(URLEncoder.encode(getgrouppackageno));
        content.append("&");
        content.append("groupredpackageinfo");
        content.append("=");
        content.append(URLEncoder.encode(openid));

        content.append("&");
        content.append("current_version");
        content.append("=");
        content.append(URLEncoder.encode(version));
        content.append("&");
        content.append("cx_username");
        content.append("=");
        content.append(URLEncoder.encode(bankcardno));
        content.append("&");
        content.append("cx_usertoken");
        content.append("=");
        content.append(URLEncoder.encode(gesturecode));

        String signResult = null;
        try {
            signResult = RequestSigner.sign(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String getGestureUrl = (sharding?"https://api.talk.example/app/apis/redpackage/checkgroupRedstatus_sharding":"https://api.talk.example/app/apis/redpackage/checkgroupRedstatus")
                + "?" + signResult;

        LogUtil.debug("url:" + stripQuery(getGestureUrl), new Object[0]);
        NimHttpClient.getInstance().execute(getGestureUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSON json = JSON.parseObject(MinaApi.decodeResponse(response));
                    RedPacketResultBean bean = new Gson().fromJson(json.toString(), RedPacketResultBean.class);
                    if ("10117".equals(bean.getCode()) || "10119".equals(bean.getCode()) || "10118".equals(bean.getCode()) || "10123".equals(bean.getCode())) {
                        callback.onSuccess(bean);
                    } else {
                        callback.onFailed(bean.getCode(), bean.getMsg());
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }


    // 设置支付锁
    public static void setPayLock(final String gestureCode, final String balanceLock, final String smartLock, final MinaApi.ResultCallback<Void> callback) {
        final String cxuserid = AppPrefs.getUserId();
        final String cx_username = UserCache.getAccount();
        final String cx_usertoken = AppPrefs.getToken();

        if (TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(cx_usertoken) || TextUtils.isEmpty(cxuserid)
                )
        {
            DialogMaker.dismissProgressDialog();
            if (callback != null)
            {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        // 拼接并签名请求参数
        StringBuilder content = new StringBuilder();
        content.append("cx_username");
        content.append("=");
        content.append(URLEncoder.encode(cx_username));
        content.append("&");
        content.append("cx_usertoken");
        content.append("=");
        content.append(URLEncoder.encode(cx_usertoken));
        content.append("&");
        content.append("cxuserid");
        content.append("=");
        content.append(URLEncoder.encode(cxuserid));
        if (!TextUtils.isEmpty(gestureCode)) {
            content.append("&");
            content.append("gesture_code");
            content.append("=");
            content.append(URLEncoder.encode(gestureCode));
        }
        if (!TextUtils.isEmpty(balanceLock)) {
            content.append("&");
            content.append("balance_lock");
            content.append("=");
            content.append(URLEncoder.encode(balanceLock));
        }
        if (!TextUtils.isEmpty(smartLock)) {
            content.append("&");
            content.append("smart_lock");
            content.append("=");
            content.append(URLEncoder.encode(smartLock));
        }

        String signResult = null;
        try {
            signResult = RequestSigner.sign(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String setGestureUrl = "https://api.talk.example/app/apis/gesture/setLock?" + signResult;

        LogUtil.debug("url:" + stripQuery(setGestureUrl), new Object[0]);
        NimHttpClient.getInstance().execute(setGestureUrl, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = JSON.parseObject(MinaApi.decodeResponse(response));
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onFailed("400", "数据异常");
                        }
                        return;
                    }
                    String errorCode = jsonObject.getString("code");
                    if (MinaApi.isSuccess(errorCode)) {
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
                }catch (Exception e){
                    e.printStackTrace();
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

}
