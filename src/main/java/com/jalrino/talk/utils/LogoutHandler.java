package com.jalrino.talk.utils;

import android.app.Activity;

import com.jalrino.talk.ui.member.activity.LoginRegisterActivity;

/**
 * After the session ends: opens the login screen over the given activity and closes that
 * activity. A null cause is a plain logout; a cause opens the login screen in its
 * "signed out by the server" form with the cause as its message.
 */
public final class LogoutHandler {

    private static final LogoutHandler INSTANCE = new LogoutHandler();

    private LogoutHandler() {
    }

    public static LogoutHandler getInstance() {
        return INSTANCE;
    }

    public void handle(Activity activity, String cause) {
        if (activity == null || activity.isFinishing()) return;
        if (cause == null) {
            LoginRegisterActivity.startAction(activity, false, "");
        } else {
            LoginRegisterActivity.startAction(activity, true, cause);
        }
        activity.finish();
    }
}
