/*
 * Static entry points for WeChat sign-in that pass an auth code, or an access token and openid,
 * straight to WalletApi and relay the answer. Each call wraps the caller's ServerApi callback in
 * an ApiUtils callback through handOn, so callers never deal with the ApiUtils type.
 */
package com.jalrino.talk.ui.wechat.auth;

import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.wallet.api2.WalletApi;
import com.jalrino.talk.ui.wallet.bean.WxTokenBean;
import com.jalrino.talk.ui.wallet.bean.WxUserMsgBean;

/**
 * WeChat sign-in: trades the auth code for a token and reads the WeChat profile, through the
 * app's WeChat calls in WalletApi.
 */
public final class AuthRepository {

    private AuthRepository() {
    }

    public static void getWxToken(String code, ServerApi.ResultCallback<WxTokenBean> callback) {
        WalletApi.getWxAccessToken(code, handOn(callback));
    }

    public static void getWxUserInfo(String accessToken, String openid, ServerApi.ResultCallback<WxUserMsgBean> callback) {
        WalletApi.getWxUserInfo(accessToken, openid, handOn(callback));
    }

    /**
     * Forwards success results and failure code and message unchanged, so each reply reaches the
     * caller exactly as WalletApi delivered it.
     */
    private static <T> ApiUtils.ResultCallback<T> handOn(final ServerApi.ResultCallback<T> callback) {
        return new ApiUtils.ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(String code, String msg) {
                callback.onFailed(code, msg);
            }
        };
    }
}
