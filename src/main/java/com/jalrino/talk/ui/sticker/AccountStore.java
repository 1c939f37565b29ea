package com.jalrino.talk.ui.sticker;

import com.jalrino.talk.ui.account.UserSession;

/**
 * The signed-in account as the sticker and media code compares it. Both values are never null,
 * and both change when another account signs in.
 */
public final class AccountStore {
    private AccountStore() {
    }

    /**
     * The account scope: user id, account and token generation, so signing in again (a new
     * token) also counts as a new session.
     */
    public static String currentAccount() {
        return nullToEmpty(UserSession.getUserId()) + "/" + nullToEmpty(UserSession.getAccount())
                + "/" + nullToEmpty(UserSession.getUserTokenGeneration());
    }

    /** The signed-in user's id. */
    public static String currentAccountId() {
        return nullToEmpty(UserSession.getUserId());
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
