package com.jalrino.talk.ui.account;

import android.text.TextUtils;

/**
 * The signed-in user's session values. Everything is kept by AppPrefs (the same main preference
 * file); this class adds the few session views its callers ask for under other names.
 */
public class UserSession extends AppPrefs {

    /** The IM account id of the signed-in user: the stored account. */
    public static String getAccid() {
        return getAccount();
    }

    /** The user token sent to the server: the decrypted stored token. */
    public static String getUserToken() {
        return getToken();
    }

    /**
     * Identifies the current sign-in: the token generation id, which changes whenever a new token
     * is stored and is empty when none is saved.
     */
    public static String getSessionId() {
        return getUserTokenGeneration();
    }

    /** Salt mixed into the payment password before hashing: the account salt. */
    public static String getPayPwdSalt() {
        return getSalt();
    }

    /** True while an account and a token are stored. */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccount()) && !TextUtils.isEmpty(getToken());
    }
}
