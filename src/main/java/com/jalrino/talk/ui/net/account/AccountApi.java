package com.jalrino.talk.ui.net.account;

import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.personal.constant.enums.UserInfoEnum;

import java.util.Map;

/**
 * Profile and device calls, handed to the requests UserApi already makes.
 */
public final class AccountApi {

    private AccountApi() {
    }

    /** Saves the given profile fields (through ProfileSync, then user/updateUinfoIM). */
    public static void updateUserInfo(Map<UserInfoEnum, Object> params, ServerApi.ResultCallback<Void> callback) {
        UserApi.updateUserInfo(params, callback);
    }

    /** Unbinds one device from the account (deviceToken/del). */
    public static void deleteDevice(int userId, String deviceId, String account, String token,
                                    ServerApi.ResultCallback<Void> callback) {
        UserApi.deleteDeviceToken(String.valueOf(userId), deviceId, account, token, callback);
    }
}
