package com.jalrino.talk.ui.privacy.api;

import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.api.ServerApi;

/**
 * Search switches of the privacy screen, handed to the requests UserApi already makes. The flag is
 * "0" to allow being found and "1" to refuse; the raw reply JSON goes to the callback.
 */
public final class AccountApi {

    private AccountApi() {
    }

    /** Whether others may find this user by Talk number (user/updateCxNoIsSerarch). */
    public static void updateCxySearch(String flag, ServerApi.ResultCallback<String> callback) {
        UserApi.setCxNoSearchFlag(flag, callback);
    }

    /** Whether others may find this user by phone number (user/updateIsSerarch). */
    public static void updateMobileSearch(String flag, ServerApi.ResultCallback<String> callback) {
        UserApi.setSearchFlag(flag, callback);
    }
}
