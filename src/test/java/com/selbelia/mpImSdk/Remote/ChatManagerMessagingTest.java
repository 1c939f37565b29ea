package com.selbelia.mpImSdk.Remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalrino.talk.config.ConfigKeys;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.StandInAccount;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Mqtt.InterFace.ConnectionStatusListener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * Two users of the stand-in IM server through the SDK's one ChatManager: each signs in by SMS on
 * the stand-in, then connects to its MQTT broker in turn (ChatManager is one per process, so the
 * second user connects after the first has gone, and gets what was sent through its offline sync).
 * AppApplication is not in this build, so the plain Application runs and the test calls
 * ChatManager.init with the settings AppApplication passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatManagerMessagingTest {
    private static final long WAIT_MS = 10_000;
    private static StandIn standIn;
    private static int users;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    @Before
    public void initChatManager() {
        ChatManager.init(RuntimeEnvironment.getApplication(), ConfigKeys.mqttServerUrlResolved,
                ConfigKeys.imServerUrlResolved, "https://oss-cn-hongkong.aliyuncs.com",
                ConfigKeys.chatBucketResolved, "lingxiim", ConfigKeys.imAppKeyResolved);
    }

    @After
    public void disconnect() {
        ChatManager.Instance().disconnect();
    }

    private static StandInAccount newUser(String name) throws Exception {
        users++;
        // Unique within the one stand-in process that this JVM's tests share.
        String phone = "1397" + String.format("%07d", users);
        return StandInAccount.smsLogin(standIn, phone, name);
    }

    /**
     * Hears connections. Registered once and never removed: ChatManager walks its listener list
     * (a plain ArrayList) on the MQTT thread, so removing one from the test thread while it does
     * would throw there.
     */
    private static final AtomicReference<CountDownLatch> CONNECTED = new AtomicReference<>();
    private static final ConnectionStatusListener LISTENER = new ConnectionStatusListener() {
        @Override
        public void onConnectSuccess() {
            CountDownLatch latch = CONNECTED.get();
            if (latch != null) {
                latch.countDown();
            }
        }

        @Override
        public void onConnectFail() {
        }

        @Override
        public void ConnectionStatusChanged(int status, String reason) {
        }
    };
    private static boolean listening;

    /** Connects the one ChatManager as this user (dropping whoever was connected). */
    private static ChatManager connectAs(StandInAccount user) throws Exception {
        ChatManager chat = ChatManager.Instance();
        chat.disconnect();
        if (!listening) {
            chat.setConnectionStatusListener(LISTENER);
            listening = true;
        }
        CountDownLatch connected = new CountDownLatch(1);
        CONNECTED.set(connected);
        chat.connect(user.imToken);
        assertTrue(user.name + " did not connect", connected.await(WAIT_MS, TimeUnit.MILLISECONDS));
        assertEquals(user.accid, chat.getUserId());
        // The SDK asks for the offline sync 1 s after connecting: let that time pass now, so it
        // runs in this user's session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return chat;
    }

    /**
     * Polls until probe gives a value. Robolectric's clock only moves when told, so each round
     * moves it on as far as real time went, for the SDK's delayed work (its offline sync runs 1 s
     * after connecting) and runs the main looper.
     */
    private static <T> T await(String what, Supplier<T> probe) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = probe.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static QueryMessageBean find(List<QueryMessageBean> messages, String content) {
        for (QueryMessageBean m : messages) {
            if (content.equals(m.getContent())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void textSentByOneUserIsStoredForBothAndARecallReachesTheOther() throws Exception {
        StandInAccount alice = newUser("Alice");
        StandInAccount bob = newUser("Bob");
        String kept = "hello Bob " + System.nanoTime();
        String recalled = "take this back " + System.nanoTime();

        ChatManager chat = connectAs(alice);
        ImSendMessageHelper.getInstance().sendTextMessage(RuntimeEnvironment.getApplication(), 0, bob.accid,
                kept, null, false);
        // Alice's row is first stored as sending (2); the server's copy replaces it with its ids.
        QueryMessageBean sent = await("the server's copy in Alice's database", () -> {
            QueryMessageBean m = find(chat.getHistoryMessages(bob.accid, 0, 20), kept);
            return m != null && m.getStatus() == 1 && m.getMid() > 0 ? m : null;
        });
        assertEquals(alice.accid, sent.getFrom());
        assertEquals(1, sent.getDirection());

        ImSendMessageHelper.getInstance().sendTextMessage(RuntimeEnvironment.getApplication(), 0, bob.accid,
                recalled, null, false);
        QueryMessageBean toRecall = await("the second message's server copy", () -> {
            QueryMessageBean m = find(chat.getHistoryMessages(bob.accid, 0, 20), recalled);
            return m != null && m.getStatus() == 1 && m.getMsgId() > 0 ? m : null;
        });
        ImSendMessageHelper.getInstance().sendRecallMessage(RuntimeEnvironment.getApplication(), 0, bob.accid,
                alice.accid, toRecall.getMsgId());
        await("the recall in Alice's database", () ->
                find(chat.getHistoryMessages(bob.accid, 0, 20), recalled) == null ? Boolean.TRUE : null);

        // Bob was offline for all of it: his offline sync brings the text, and the recall instead
        // of the recalled text, into his own database.
        connectAs(bob);
        QueryMessageBean received = await("the text in Bob's database", () ->
                find(chat.getHistoryMessages(alice.accid, 0, 20), kept));
        assertEquals(alice.accid, received.getFrom());
        assertEquals(0, received.getDirection());
        assertEquals(sent.getMid(), received.getMid());
        QueryMessageBean recallRow = await("the recall in Bob's database", () -> {
            for (QueryMessageBean m : chat.getHistoryMessages(alice.accid, 0, 20)) {
                if (m.getMid() == toRecall.getMid()) {
                    return m;
                }
            }
            return null;
        });
        assertEquals(0, recallRow.getContent_type());
        assertFalse(recallRow.getContent().contains(recalled));
        assertNotNull(chat.getConversation(alice.accid));
        // Bob's database is his own: Alice's conversation with him is not in it.
        assertEquals(null, chat.getConversation(bob.accid));
    }

    @Test
    public void imRestCallRoundTripsTheEncryptedDataEnvelope() throws Exception {
        StandInAccount carol = newUser("Carol");
        StandInAccount dave = newUser("Dave");
        ChatManager chat = connectAs(carol);
        AtomicReference<FriendBean> info = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        chat.getRemoteFriendInfo(dave.accid, new GetFriendInfoCallBack() {
            @Override
            public void onSuccess(FriendBean friendBean) {
                info.set(friendBean);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                failure.set(errCode + " " + errMsg);
            }
        });
        // The stand-in opens the AES "data" body with the key ChatManager was given, answers for
        // the user named in it, and the SDK opens the encrypted reply.
        FriendBean dave1 = await("getFriendInfo's answer", () -> {
            if (failure.get() != null) {
                throw new AssertionError("getFriendInfo failed: " + failure.get());
            }
            return info.get();
        });
        assertEquals(dave.accid, dave1.getFriend_uid());
        assertEquals("Dave", dave1.getDisplay_name());
        assertNotNull(chat.getLocalFriendInfo(dave.accid));
    }
}
