package com.jalrino.talk.ui.helper.request;

import com.jalrino.talk.bean.EquipmentBean;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.api.ServerApi;

/**
 * Device list of the device-management screen, handed to the request UserApi already makes.
 */
public final class AccountApi {

    private AccountApi() {
    }

    /** The devices bound to the account (deviceToken/show). */
    public static void getEquipmentList(String userId, String account, String token,
                                        ServerApi.ResultCallback<EquipmentBean> callback) {
        UserApi.getDeviceToken(userId, account, token, callback);
    }
}
