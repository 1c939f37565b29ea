package com.jalrino.talk.ui.account.utils;

import android.content.Context;

import com.jalrino.talk.ui.account.api.UserApi;

/**
 * Account helper of the moments client (MomentsApi.appVersion).
 */
public final class AccountApi {

    private AccountApi() {
    }

    /**
     * The value MomentsApi sends as current_version: the app's version name, as every other
     * request sends it.
     */
    public static String getDeviceId(Context context) {
        return UserApi.getAppVersion(context);
    }
}
