/*
 * Sends profile updates through UserApi. Each request adds the current account, as both accid and
 * cx_username, and the decrypted user token ahead of the caller's fields. The result is passed
 * straight on to the caller's callback, with success reported as null. Callers can update a single
 * field or a map of fields.
 */
package com.jalrino.talk.ui.account;

import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.personal.constant.enums.UserInfoEnum;
import com.netease.nim.uikit.UserCache;

import java.util.HashMap;
import java.util.Map;

public class UserInfoSync {
    private static final String TAG = "j";

    /**
     * The field key is remapped through UserInfoEnum.typeOfValue on its own value. callback must
     * be non-null, since both outcomes call it.
     */
    public static void updateUserInfo(UserInfoEnum table, Object value, ApiUtils.ResultCallback<Void> callback){
        Map<UserInfoEnum, Object> param = new HashMap<>();
        param.put(UserInfoEnum.accid, UserCache.getAccount());
        param.put(UserInfoEnum.cx_username, UserCache.getAccount());
        param.put(UserInfoEnum.cx_usertoken, AppPrefs.getToken());
        param.put(UserInfoEnum.typeOfValue(table.getValue()), value);

        UserApi.updateUserInfo(param, new com.jalrino.talk.ui.api.ServerApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                callback.onFailed(code,errorMsg);
            }
        });
    }

    public static void updateUserInfo(Map<UserInfoEnum, Object> map, ApiUtils.ResultCallback<Void> callback) {
        Map<UserInfoEnum, Object> param = new HashMap<>();
        param.put(UserInfoEnum.accid, UserCache.getAccount());
        param.put(UserInfoEnum.cx_username, UserCache.getAccount());
        param.put(UserInfoEnum.cx_usertoken, AppPrefs.getToken());
        if (map != null) {
            // Caller entries are added after the identity fields, so a key that maps onto accid,
            // cx_username or cx_usertoken replaces that field. A null map sends the identity
            // fields only.
            for (UserInfoEnum key : map.keySet()) {
                param.put(UserInfoEnum.typeOfValue(key.getValue()), map.get(key));
            }
        }
        UserApi.updateUserInfo(param, new com.jalrino.talk.ui.api.ServerApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                callback.onFailed(code,errorMsg);
            }
        });
    }
}
