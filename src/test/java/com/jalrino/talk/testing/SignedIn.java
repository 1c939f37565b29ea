package com.jalrino.talk.testing;

import android.app.Activity;
import android.content.Intent;

import com.jalrino.talk.ui.account.AppPrefs;
import com.selbelia.mpImSdk.Remote.ChatManager;

import org.robolectric.Robolectric;

/** A user signed in through the app's login screens, with the main screen open (it connects the IM). */
public final class SignedIn {
    private SignedIn() {
    }

    /** Signs the phone's user in, opens the screen the login leads to, and gives the user's account. */
    public static String as(StandIn standIn, String phone) throws Exception {
        Intent main = AppLogin.signIn(standIn, phone);
        Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup();
        AppLogin.waitUntil(() -> AppPrefs.getAccount().equals(ChatManager.Instance().getUserId()));
        return AppPrefs.getAccount();
    }
}
