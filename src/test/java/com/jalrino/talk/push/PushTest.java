/*
 * Robolectric tests of push. A vendor registration and the manifest's FCM service both feed
 * TokenManager, and the token then reaches the IM server. A message arriving while the app is in
 * the background posts a notification whose tap opens the chat, and the push router activity hands
 * a conversation on to MainActivity, which opens it. The tests share one StandIn started before
 * the class, and serverToken reads back what the IM server holds for the signed-in user.
 */
package com.jalrino.talk.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.jalrino.lib_push.bootstrap.PushInitializer;
import com.jalrino.lib_push.model.PushConfig;
import com.jalrino.lib_push.store.TokenManager;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.AppSession;
import com.jalrino.talk.testing.ImPeer;
import com.jalrino.talk.testing.OtherUser;
import com.jalrino.talk.testing.ScreenText;
import com.jalrino.talk.testing.Screens;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.StandInAccount;
import com.jalrino.talk.testing.Views;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.cxim.PushRouterActivity;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Vendor push registration feeding TokenManager and, over the IM connection, the IM
 * server; a message in the background posts a notification; a notification tap opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    /**
     * Asks the IM server for the user's own profile through OtherUser and returns its deviceToken
     * field.
     */
    private static String serverToken(OtherUser user) throws Exception {
        return user.call("getMyInfo").getAsJsonObject().get("deviceToken").getAsString();
    }

    @Test
    public void registrationAndTheManifestPushServiceFeedTheTokenManagerAndTheImServer() throws Exception {
        AppSession.signIn(standIn);
        OtherUser me = OtherUser.appUser(standIn);
        Application app = RuntimeEnvironment.getApplication();
        // A device without Google services and no vendor ROM registers with Xiaomi push.
        MiPushClient.setStandInToken("mi-reg-80");
        PushConfig config = new PushConfig();
        config.setXiaomiAppId("YOUR_XIAOMI_APP_ID");
        config.setXiaomiAppKey("YOUR_XIAOMI_APP_KEY");
        new PushInitializer().init(app, config);
        assertEquals("mi-reg-80", TokenManager.getInstance().getToken());
        // The token travels to the IM server on another thread, so this polls until getMyInfo
        // reports it.
        Views.until(() -> "mi-reg-80".equals(serverToken(me)));

        // A refreshed token reaches the service the manifest registers for FCM events.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // Exactly one service in the app's package answers the FCM event action; its class is
        // loaded by the name in that manifest entry and built as a real Service.
        assertEquals(1, services.size());
        Class<?> type = Class.forName(services.get(0).serviceInfo.name);
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric
                .buildService(type.asSubclass(android.app.Service.class)).create().get();
        // Called directly, as FCM would on a token refresh; the same two checks as for Xiaomi
        // follow.
        service.onNewToken("fcm-80");
        assertEquals("fcm-80", TokenManager.getInstance().getToken());
        Views.until(() -> "fcm-80".equals(serverToken(me)));
    }

    @Test
    public void aMessageInTheBackgroundPostsANotificationThatOpensTheChat() throws Exception {
        StandInAccount peer = StandInAccount.smsLogin(standIn, "13800008103", "后台好友");
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class,
                AppLogin.signIn(standIn, "13800008104")).setup();
        // Waits until the IM SDK is connected as the signed-in account, so the peer's message can
        // reach it.
        AppLogin.waitUntil(() -> UserPrefs.getAccount().equals(ChatManager.Instance().getUserId())
                && ChatManager.Instance().mqttAndroidClient.isConnected());
        // Home: the sign-in screens have closed (Robolectric leaves them started) and the main screen stops.
        ReflectionHelpers.setField(RuntimeEnvironment.getApplication(), "activityCount", 1);
        shell.pause().stop();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The peer's connection is closed when the block ends, after the notification shows up.
        try (ImPeer im = ImPeer.connect(standIn, peer)) {
            im.send(0, UserPrefs.getAccount(), 1, "are you there?");
            // Screens.waitWithClock polls until the notification manager holds at least one
            // notification.
            Screens.waitWithClock(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        }
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("are you there?", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The intents saved in the notification's PendingIntent; the last one is taken as the
        // screen the tap opens, which the test builds as MainActivity.
        Intent[] tapped = shadowOf(posted.contentIntent).getSavedIntents();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tapped[tapped.length - 1]).setup().get();
        // MainActivity, started from the tap, goes on to ConversationActivity with the peer's id
        // as target.
        assertEquals(peer.accid, ScreenText.started(opened, ConversationActivity.class).getStringExtra("target"));
    }

    @Test
    public void aNotificationTapOpensTheConversation() throws Exception {
        StandInAccount peer = StandInAccount.smsLogin(standIn, "13800008101", "推送好友");
        AppLogin.signIn(standIn, "13800008102");
        Application app = RuntimeEnvironment.getApplication();

        // The vendor push opens the router with the conversation in its extras.
        PushRouterActivity router = Robolectric.buildActivity(PushRouterActivity.class,
                new Intent(app, PushRouterActivity.class).putExtra("convId", peer.accid).putExtra("convType", "0"))
                .setup().get();
        Intent routed = ScreenText.started(router, MainActivity.class);

        // Opening MainActivity with the routed intent is what starts the conversation screen.
        MainActivity shell = Robolectric.buildActivity(MainActivity.class, routed).setup().get();
        Intent chat = ScreenText.started(shell, ConversationActivity.class);
        assertEquals(peer.accid, chat.getStringExtra("target"));
        assertEquals(0, chat.getIntExtra("convType", -1));
    }
}
