package com.jalrino.talk.ui.cxim.highlight;

import android.text.TextUtils;

/** Compares the user id, account and token captured for a request with the signed-in ones. */
final class UserInfoValidator {

    private UserInfoValidator() {
    }

    /**
     * True only when a user was signed in at capture time (id and token not empty) and the same
     * id, account and token are still signed in.
     */
    static boolean isSameUser(String userId, String account, String token,
                              String currentUserId, String currentAccount, String currentToken) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) return false;
        return TextUtils.equals(userId, currentUserId)
                && TextUtils.equals(account, currentAccount)
                && TextUtils.equals(token, currentToken);
    }
}
