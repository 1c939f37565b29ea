package com.jalrino.talk.utils;

import android.app.Activity;

import com.jalrino.talk.ui.member.activity.LoginRegisterActivity;

/**
 * After the session ends: opens the login screen over the given activity and closes that
 * activity. Reason 0 is a plain logout; any other reason opens the login screen in its
 * "signed out by the server" form with the reason as cause.
 */
public final class AccountNavigator {

    private static final AccountNavigator INSTANCE = new AccountNavigator();

    private AccountNavigator() {
    }

    public static AccountNavigator getInstance() {
        return INSTANCE;
    }

    public void navigate(Activity activity, int reason) {
        if (activity == null || activity.isFinishing()) return;
        if (reason == 0) {
            LoginRegisterActivity.startAction(activity, false, "");
        } else {
            LoginRegisterActivity.startAction(activity, true, String.valueOf(reason));
        }
        activity.finish();
    }
}
