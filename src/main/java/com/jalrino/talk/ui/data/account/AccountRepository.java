package com.jalrino.talk.ui.data.account;

import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.api.ServerApi;

/**
 * Login-password calls of the change-password screen, handed to the requests UserApi already makes.
 */
public final class AccountRepository {

    private AccountRepository() {
    }

    /** Checks the current login password (user/checkLoginPwd); code "435" means it is wrong. */
    public static void verifyPassword(String password, ServerApi.ResultCallback<Void> callback) {
        UserApi.verifyLoginPassword(password, callback);
    }

    /** Replaces the login password (user/modifyLoginPwd). */
    public static void changePassword(String oldPassword, String newPassword, ServerApi.ResultCallback<Void> callback) {
        UserApi.changeLoginPassword(oldPassword, newPassword, callback);
    }
}
