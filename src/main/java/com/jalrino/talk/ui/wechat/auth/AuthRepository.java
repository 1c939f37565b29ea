package com.jalrino.talk.ui.wechat.auth;

import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.wallet.bean.WxTokenBean;
import com.jalrino.talk.ui.wallet.bean.WxUserMsgBean;

/**
 * WeChat sign-in: trades the auth code for a token and reads the WeChat profile. WeChat sign-in is
 * not available in this build, so both calls refuse and the screens fall back to phone login.
 */
public final class AuthRepository {

    /** Code passed to onFailed when WeChat sign-in is refused. */
    public static final String ERROR_UNAVAILABLE = "-1";
    public static final String MESSAGE_UNAVAILABLE = "微信登录暂不可用";

    private AuthRepository() {
    }

    public static void getWxToken(String code, ServerApi.ResultCallback<WxTokenBean> callback) {
        if (callback != null) {
            callback.onFailed(ERROR_UNAVAILABLE, MESSAGE_UNAVAILABLE);
        }
    }

    public static void getWxUserInfo(String accessToken, String openid, ServerApi.ResultCallback<WxUserMsgBean> callback) {
        if (callback != null) {
            callback.onFailed(ERROR_UNAVAILABLE, MESSAGE_UNAVAILABLE);
        }
    }
}
