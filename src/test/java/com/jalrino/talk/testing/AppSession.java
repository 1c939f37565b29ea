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
        // Each test is a fresh start of the app, but Robolectric keeps the app's static fields
        // across the tests of one run and starts each test's clock anew: the tap debounce would
        // compare against a later test's clock and drop the first taps.
        for (String field : new String[]{"lastClickTime", "lastDoubleClickTime"}) {
            java.lang.reflect.Field f = com.jalrino.talk.utils.BaseUtil.class.getDeclaredField(field);
            f.setAccessible(true);
            f.setLong(null, 0L);
        }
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
