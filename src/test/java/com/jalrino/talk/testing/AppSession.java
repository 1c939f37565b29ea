package com.jalrino.talk.testing;

import android.content.Intent;

import com.jalrino.talk.ui.main.activity.MainActivity;
import com.selbelia.mpImSdk.Remote.ChatManager;

import org.robolectric.Robolectric;

/**
 * The app user of a test: signed in through the app's own login screens (AppLogin), then the
 * MainActivity that the login starts, which connects the IM SDK with the stored token.
 */
public final class AppSession {
    private static int count;
    public final MainActivity main;
    public final String accid;
    public final String phone;

    private AppSession(MainActivity main, String accid, String phone) {
        this.main = main;
        this.accid = accid;
        this.phone = phone;
    }

    public static synchronized AppSession signIn(StandIn standIn) throws Exception {
        count++;
        String phone = "1395" + String.format("%07d", count);
        Intent started = AppLogin.signIn(standIn, phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        ChatManager chat = ChatManager.Instance();
        AppLogin.waitUntil(() -> chat.getUserId() != null && chat.mqttAndroidClient != null
                && chat.mqttAndroidClient.isConnected());
        // A second after connecting the SDK stores the user's own profile (updateMyInfo).
        AppLogin.waitUntil(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            return chat.getLocalFriendInfo(chat.getUserId()) != null;
        });
        return new AppSession(main, ChatManager.Instance().getUserId(), phone);
    }
}
