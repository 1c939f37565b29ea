/*
 * Sends profile changes to the account server. Each overload builds a parameter map holding the
 * current account under both accid and cx_username, plus the decrypted session token from
 * UserPrefs. It then adds the caller's field values, passes the map to AccountApi.updateUserInfo,
 * and relays success or failure to the caller's callback.
 */
package com.jalrino.talk.ui.api;

import com.jalrino.talk.ui.net.account.AccountApi;
import com.jalrino.talk.ui.personal.constant.enums.UserInfoEnum;
import com.netease.nim.uikit.UserCache;

import java.util.HashMap;
import java.util.Map;

public class UserInfoUpdater {

    private static final String TAG = "g";

    public static void updateUserInfo(UserInfoEnum type, Object value, final ServerApi.ResultCallback<Void> callback) {
        Map<UserInfoEnum, Object> paramMap = new HashMap<>();
        paramMap.put(UserInfoEnum.accid, UserCache.getAccount());
        paramMap.put(UserInfoEnum.cx_username, UserCache.getAccount());
        paramMap.put(UserInfoEnum.cx_usertoken, UserPrefs.getToken());
        // The key is resolved through typeOfValue from the enum's value rather than used as given;
        // if it resolves to one of the three identity keys, put replaces that default with the
        // caller's value.
        paramMap.put(UserInfoEnum.typeOfValue(type.getValue()), value);
        AccountApi.updateUserInfo(paramMap, new ServerApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void item) {
                // The callback is dereferenced only when the server result arrives, so a null
                // callback fails at that point, not at the call.
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

    public static void updateUserInfo(Map<UserInfoEnum, Object> map, final ServerApi.ResultCallback<Void> callback) {
        Map<UserInfoEnum, Object> paramMap = new HashMap<>();
        paramMap.put(UserInfoEnum.accid, UserCache.getAccount());
        paramMap.put(UserInfoEnum.cx_username, UserCache.getAccount());
        paramMap.put(UserInfoEnum.cx_usertoken, UserPrefs.getToken());
        // With a null map only the three identity entries are sent; entries from the caller are
        // added after the defaults, so they win on a key clash.
        if (map != null) {
            for (UserInfoEnum key : map.keySet()) {
                paramMap.put(UserInfoEnum.typeOfValue(key.getValue()), map.get(key));
            }
        }
        AccountApi.updateUserInfo(paramMap, new ServerApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void item) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }
}
