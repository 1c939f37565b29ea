package com.jalrino.talk.testing;

import android.os.Looper;

import com.jalrino.talk.config.ConfigKeys;
import com.selbelia.mpImSdk.Bean.FriendRequestBean;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetFriendRequestListCallBack;
import com.selbelia.mpImSdk.Remote.ImSendMessageHelper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * Other users' IM actions, done through the SDK's one ChatManager before the app's own user signs
 * in (ChatManager is one per process): connect as the user, act, wait for the server, disconnect.
 */
public final class SdkPeer {
    private SdkPeer() {
    }

    private static ChatManager connect(StandInAccount user) throws Exception {
        ChatManager.init(RuntimeEnvironment.getApplication(), ConfigKeys.mqttServerUrlResolved,
                ConfigKeys.imServerUrlResolved, "https://oss-cn-hongkong.aliyuncs.com",
                ConfigKeys.chatBucketResolved, "lingxiim", ConfigKeys.imAppKeyResolved);
        ChatManager chat = ChatManager.Instance();
        hangUp();
        chat.connect(user.imToken);
        AppLogin.waitUntil(() -> user.accid.equals(chat.getUserId()));
        return chat;
    }

    /**
     * Ends the IM session of whoever is connected, once the work its connect started (the offline
     * sync 1 s on, and its receipt) is done: the SDK publishes that receipt from a thread of its own
     * and throws there if the client was closed meanwhile, which ends the app's process.
     */
    public static void hangUp() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Thread.sleep(1000);
        ChatManager.Instance().disconnect();
    }

    /** from sends a text to the user to; returns once the server has stored it. */
    public static void sendText(StandInAccount from, String to, String text) throws Exception {
        ChatManager chat = connect(from);
        ImSendMessageHelper.getInstance().sendTextMessage(RuntimeEnvironment.getApplication(), 0, to, text,
                null, false);
        AppLogin.waitUntil(() -> {
            for (QueryMessageBean m : chat.getHistoryMessages(to, 0, 20)) {
                if (text.equals(m.getContent()) && m.getStatus() == 1 && m.getMid() > 0) {
                    return true;
                }
            }
            return false;
        });
        hangUp();
    }

    /** a asks b to be friends and b agrees. */
    public static void befriend(StandInAccount a, StandInAccount b) throws Exception {
        AtomicReference<String> done = new AtomicReference<>();
        connect(a).sendFriendRequest(b.accid, "", callback(done));
        AppLogin.waitUntil(() -> "ok".equals(done.get()));
        AtomicReference<List<FriendRequestBean>> requests = new AtomicReference<>();
        ChatManager chat = connect(b);
        chat.getFriendRequestList(new GetFriendRequestListCallBack() {
            @Override
            public void onSuccess(List<FriendRequestBean> list) {
                requests.set(list);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                throw new AssertionError(errMsg);
            }
        });
        AppLogin.waitUntil(() -> requests.get() != null);
        done.set(null);
        chat.agreeFriendRequest(requests.get().get(0).getRequest_id(), callback(done));
        AppLogin.waitUntil(() -> "ok".equals(done.get()));
        hangUp();
    }

    private static GeneralCallback callback(AtomicReference<String> done) {
        return new GeneralCallback() {
            @Override
            public void onSuccess() {
                done.set("ok");
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                done.set(errCode + " " + errMsg);
            }
        };
    }
}
