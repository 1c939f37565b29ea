package com.jalrino.talk.ui.user.api;

import android.content.Context;

import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.api.ServerApi;

/**
 * Account calls of LoginRegisterActivity, handed to the requests UserApi already makes.
 */
public final class AccountApi {

    private AccountApi() {
    }

    /** The app switch JSON (application/searchCxswitch). */
    public static void getAppSwitch(ServerApi.ResultCallback<String> callback) {
        UserApi.getCxSwitch(callback);
    }

    /** Logs in with a WeChat openid (user/wxopenidLoginIM). */
    public static void loginByWeChat(Context context, String openid, String firstLogin, ServerApi.ResultCallback<Void> callback) {
        UserApi.loginByWechat(context, openid, firstLogin, callback);
    }
}
